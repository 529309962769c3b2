/*
 * Extends the room editing screen with dependency wiring, view binding and a UI-thread hand-off.
 * onCreate registers the activity on its own notifier while injectDependencies fills both REST
 * services, the session and room stores, the notifier and the refresher. It then runs the
 * superclass onCreate and sets the layout, which fires onViewChanged to bind the room list and
 * call setupList. reloadList posts its superclass body to the main thread, and the nested builder
 * launches the screen from a support fragment.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoomsEditActivity_
    extends RoomsEditActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration inside injectDependencies
        // attaches to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier saved above, ending the swap.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // roomList is bound only after this call, so it is null while super.onCreate runs.
        setContentView(R.layout.activity_rooms_edit);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Follows super.setContentView so that internalFindViewById(int) resolves ids in the new layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Relies on the notifier swap in onCreate; called at any other time, the registration would
     * attach elsewhere.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        roomService = RoomRestServiceWrapper_.getInstance_(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        sessionStore = AppSession.getInstance(this);
        roomStore = RoomsRepositoryImpl.getInstance(this);
        notifier = ContextToastHelper.create(this);
        refresher = ProgressOverlay.create(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The Up item is consumed and calls closeScreen; other ids go to the superclass.
        if (id == android.R.id.home) {
            closeScreen();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; null for a missing id, ClassCastException at assignment for a wrong view
        // type.
        return ((T) findViewById(id));
    }

    /**
     * The only launcher here; the fragment's activity becomes the builder's context.
     */
    public static RoomsEditActivityIntentBuilder fragmentIntent(android.support.v4.app.Fragment supportFragment) {
        return new RoomsEditActivityIntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        roomList = ((RecyclerView) hasViews.internalFindViewById(R.id.roomsGrid));
        // Runs after roomList is bound, which is null if the layout lacks that id.
        setupList();
    }

    @Override
    public void reloadList() {
        // Posts the superclass reload to the main thread with zero delay, so any thread can
        // request it.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                com.welreto.smarthome.RoomsEditActivity_.super.reloadList();
            }
        }, 0);
    }

    public static class RoomsEditActivityIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<RoomsEditActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public RoomsEditActivityIntentBuilder(android.support.v4.app.Fragment fragment) {
            // fragment.getActivity() is evaluated first, so a null fragment throws NullPointerException.
            super(fragment.getActivity(), RoomsEditActivity_.class);
            // With this set, startForResult(int) always launches through the support fragment branch.
            supportFragment = fragment;
        }

        /**
         * Without a support fragment, tries the platform fragment, then an Activity context via
         * ActivityCompat, then startActivity, which ignores requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                // This branch passes no lastOptions.
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        android.support.v4.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Built from the fragment's activity, the context given to the constructor.
            return new PostActivityStarter(context);
        }

    }

}
