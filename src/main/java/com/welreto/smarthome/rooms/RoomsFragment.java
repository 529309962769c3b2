package com.welreto.smarthome.rooms;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;

import org.a.a.b_2;

/**
 * Create through createBuilder. d injects the services and adapter, and the view-changed callback
 * then assigns the views and calls setupViews.
 */
public final class RoomsFragment
        extends RoomsFragmentBase
        implements
        org.a.a.b.a_2,
        org.a.a.b.b
{

    private View rootView_;

    private final org.a.a.b.c onViewChangedNotifier_ = new org.a.a.b.c();

    public static RoomsFragmentBuilder createBuilder() {
        return new RoomsFragmentBuilder();
    }

    /**
     * Must run before super.d, because setupViews later uses adapter and repository.
     */
    private void injectServices(Bundle bundle) {
        org.a.a.b.c.a((org.a.a.b.b) this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(d());
        roomService = RoomRestServiceWrapper_.getInstance_(d());
        adapter = RoomsAdapterImpl.build(d());
        repository = RoomsRepositoryImpl.getInstance(d());
        preferences = AppSession.getInstance(d());
        b(true);
    }

    // runs on the UI thread
    @Override
    public void startRefresh(){
        // Only the spinner change is posted here; super.startRefresh then calls the overridden
        // loadRooms, which moves the request to the background.
        b_2.a("", new Runnable() {
            @Override
            public void run() {
                RoomsFragment.super.startRefresh();
            }
        }, 0L);
    }

    // runs in the background
    @Override
    public void loadRooms(){
        // Throwables from the worker are passed to the default uncaught handler, so they are not
        // silently lost.
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0L, "") {
            @Override
            public void a() {
                try {
                    RoomsFragment.super.loadRooms();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    // runs on the UI thread
    @Override
    public void onRoomsLoaded(){
        b_2.a("", new Runnable() {
            @Override
            public void run() {
                RoomsFragment.super.onRoomsLoaded();
            }
        }, 0L);
    }

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView_ = super.a(layoutInflater, container, savedInstanceState);
        // When super returns no view, this fragment's own layout is inflated. The container is
        // only used for layout params and is not attached to.
        if (rootView_ == null) {
            rootView_ = layoutInflater.inflate(com.zigberg.smarthome.R.layout.fragment_rooms, container, false);
        }
        return rootView_;
    }

    @Override
    public <T extends View> T b(int resId) {
        // Returns null before the view exists and after o clears rootView_.
        return ((rootView_ == null)?null:((T) rootView_.findViewById(resId)));
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.zigberg.smarthome.R.menu.rooms_menu, menu);
        super.a(menu, inflater);

    }

    @Override
    public void d(Bundle savedInstanceState) {
        // The swap must wrap both injection and super.d so that the registration in injectServices
        // goes to this fragment's notifier, and the previous notifier is restored afterwards.
        org.a.a.b.c previousNotifier = org.a.a.b.c.a(onViewChangedNotifier_);
        injectServices(savedInstanceState);
        super.d(savedInstanceState);
        org.a.a.b.c.a(previousNotifier);
    }

    @Override
    public boolean a(MenuItem item) {
        boolean result;
        if (item.getItemId() == com.zigberg.smarthome.R.id.menu_item_edit) {
            result = true;
            openEditRooms();
        } else {
            if (item.getItemId() == com.zigberg.smarthome.R.id.menu_item_add) {
                result = true;
                openAddRoom();
            } else {
                result = super.a(item);
            }
        }
        return result;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // Runs after super.a so rootView_ is set and the lookups in b can find the views.
        onViewChangedNotifier_.a((org.a.a.b.a_2) this);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        refreshLayout = ((SwipeRefreshLayout) hasViews.b(com.zigberg.smarthome.R.id.rooms_swipe_refresh));
        recyclerView = ((RecyclerView) hasViews.b(com.zigberg.smarthome.R.id.roomsGrid));
        // setupViews needs both fields above plus the services injected in d.
        setupViews();
    }

    @Override
    public void o() {
        super.o();

        // Nulling these makes late callbacks, which check refreshLayout and recyclerView for null,
        // skip a view that is gone.
        rootView_ = null;
        refreshLayout = null;
        recyclerView = null;
    }

    public static class RoomsFragmentBuilder
            extends org.a.a.a.c<RoomsFragmentBuilder, RoomsFragmentBase>
    {


        public RoomsFragmentBase a() {
            RoomsFragmentBase fragment_ = new RoomsFragment();
            fragment_.b(a);
            return fragment_;
        }
    }

}
