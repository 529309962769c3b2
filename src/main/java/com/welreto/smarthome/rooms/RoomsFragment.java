/*
 * Concrete rooms screen. onCreate injects the services, adapter, repository and session and
 * registers for view callbacks. onCreateView inflates the rooms layout when the base returns none,
 * and onViewCreated then fires onViewChanged, which binds the refresh layout and grid and runs
 * setupViews. startRefresh and onRoomsLoaded are moved to the UI thread and loadRooms to a
 * background thread. The edit and add menu items open their screens, and onDestroyView drops all
 * view references.
 */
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

import org.androidannotations.api.UiThreadExecutor;

/**
 * Create through createBuilder. onCreate injects the services and adapter, and the view-changed callback
 * then assigns the views and calls setupViews.
 */
public final class RoomsFragment
        extends RoomsFragmentBase
        implements
        org.androidannotations.api.view.HasViews,
        org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * The inflated root that internalFindViewById searches. It is null before onCreateView and
     * after onDestroyView.
     */
    private View rootView_;

    /**
     * This fragment's own notifier. Only listeners registered while it is current, as in onCreate,
     * receive its notifyViewChanged.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    public static RoomsFragmentBuilder createBuilder() {
        return new RoomsFragmentBuilder();
    }

    /**
     * Must run before super.onCreate, because setupViews later uses adapter and repository.
     */
    private void injectServices(Bundle bundle) {
        // Registers with whichever notifier is current, which onCreate has just set to this
        // fragment's own.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(getActivity());
        roomService = RoomRestServiceWrapper_.getInstance_(getActivity());
        // Built here but attached to the grid only later, in setupViews.
        adapter = RoomsAdapterImpl.build(getActivity());
        repository = RoomsRepositoryImpl.getInstance(getActivity());
        preferences = AppSession.getInstance(getActivity());
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    // runs on the UI thread
    @Override
    public void startRefresh(){
        // Hands super.startRefresh to the UI thread executor with no delay, so setRefreshing runs
        // on the UI thread even when onActivityResult or another thread calls it.
        // super.startRefresh calls loadRooms, which dispatches to this class's override, so the
        // load itself still leaves the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RoomsFragment.super.startRefresh();
            }
        }, 0L);
    }

    // runs in the background
    @Override
    public void loadRooms(){
        // Runs super.loadRooms as a background task. The repository then queues its own background
        // task before sending the request.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RoomsFragment.super.loadRooms();
                } catch (Throwable e) {
                    // Passes any failure to the default uncaught exception handler, so it is
                    // handled like a crash on any other thread rather than vanishing inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    // runs on the UI thread
    @Override
    public void onRoomsLoaded(){
        // The repository's success callback may arrive on a background thread, so the spinner and
        // adapter update are posted to the UI thread here.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                RoomsFragment.super.onRoomsLoaded();
            }
        }, 0L);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The base shows no onCreateView of its own, so this reaches Fragment's default, which
        // returns null, and the rooms layout is inflated below.
        rootView_ = super.onCreateView(layoutInflater, container, savedInstanceState);
        if (rootView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView_ = layoutInflater.inflate(com.zigberg.smarthome.R.layout.fragment_rooms, container, false);
        }
        return rootView_;
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        // Returns null before the view exists and after onDestroyView clears rootView_.
        return ((rootView_ == null)?null:((T) rootView_.findViewById(resId)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the edit and add items that onOptionsItemSelected handles.
        inflater.inflate(com.zigberg.smarthome.R.menu.rooms_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap both injection and super.onCreate so that the registration in injectServices
        // goes to this fragment's notifier, and the previous notifier is restored afterwards.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Edit and add consume the click and return true. Any other item goes to super, whose
        // result is returned.
        if (item.getItemId() == com.zigberg.smarthome.R.id.menu_item_edit) {
            result = true;
            openEditRooms();
        } else {
            if (item.getItemId() == com.zigberg.smarthome.R.id.menu_item_add) {
                result = true;
                openAddRoom();
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated so rootView_ is set and the lookups in internalFindViewById can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(com.zigberg.smarthome.R.id.rooms_swipe_refresh));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(com.zigberg.smarthome.R.id.roomsGrid));
        // setupViews needs both fields above plus the services injected in onCreate.
        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared after super so late callbacks such as rollback and onRoomsLoaded see null and
        // skip their view work.
        rootView_ = null;
        refreshLayout = null;
        recyclerView = null;
    }

    public static class RoomsFragmentBuilder
            extends org.androidannotations.api.builder.FragmentBuilder<RoomsFragmentBuilder, RoomsFragmentBase>
    {


        public RoomsFragmentBase build() {
            // Always produces this concrete class, typed as RoomsFragmentBase, with the arguments
            // collected by the builder attached.
            RoomsFragmentBase fragment_ = new RoomsFragment();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
