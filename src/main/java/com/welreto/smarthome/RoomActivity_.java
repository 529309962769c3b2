/*
 * Extends the room detail screen with dependency wiring, menu handling, view binding and thread
 * hand-offs. onCreate registers the activity on its own notifier while injectDependencies fills
 * the adapter, room service, refresher and room store. It then runs the superclass onCreate and
 * sets the layout, after which onViewChanged binds the devices list and room image and calls
 * setupDeviceList. loadDevices runs its superclass body on a background thread, while
 * onDevicesLoaded and handleError post theirs to the UI thread. The options menu maps four items
 * to edit, add, refresh and close actions.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.smarthome.common.ProgressOverlay;
import com.welreto.smarthome.common.ServiceException;
import com.welreto.smarthome.rooms.RoomsAdapterImpl;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoomActivity_
    extends RoomDetailActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Fired by each setContentView overload; because the activity registers on it in onCreate,
     * every layout change re-binds the views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saves the notifier that was current so it can be put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Before super.onCreate so that roomsAdapter, roomService, refresher and roomStore are ready
        // for the superclass.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views bind only here, after super.onCreate, so devicesList and roomImage are null
        // during it.
        setContentView(R.layout.activity_room);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Follows super.setContentView so that internalFindViewById(int) finds the new views.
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

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        roomsAdapter = RoomsAdapterImpl.build(this);
        roomService = RoomRestServiceWrapper_.getInstance_(this);
        refresher = ProgressOverlay.create(this);
        roomStore = RoomsRepositoryImpl.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The room menu is inflated before the superclass adds its own items, and the superclass
        // result decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.room_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Edit, add, refresh and Up each run their handler and return true to consume the event;
        // unknown ids fall to the superclass.
        if (id == R.id.menu_item_edit) {
            editRoomClicked();
            result = true;
        } else {
            if (id == R.id.menu_item_add) {
                addDeviceClicked();
                result = true;
            } else {
                if (id == R.id.menu_item_refresh) {
                    refreshDevices();
                    result = true;
                } else {
                    if (id == android.R.id.home) {
                        closeScreen();
                        result = true;
                    } else {
                        result = super.onOptionsItemSelected(item);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public<T extends android.view.View> T internalFindViewById(int id) {
        // Unchecked cast; null when the id is absent, ClassCastException at assignment for a wrong
        // view type.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        devicesList = ((RecyclerView) hasViews.internalFindViewById(R.id.roomDevicesGrid));
        roomImage = ((ImageView) hasViews.internalFindViewById(R.id.roomIcon));
        // Called after both views are bound; devicesList may still be null if the layout lacks it.
        setupDeviceList();
    }

    public static RoomActivityIntentBuilder intent(Context context) {
        return new RoomActivityIntentBuilder(context);
    }

    @Override
    public void loadDevices() {
        // Returns at once; the superclass loadDevices runs later on a background executor.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    com.welreto.smarthome.RoomActivity_.super.loadDevices();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught exception handler together
                    // with the background thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void handleError(final ServiceException error) {
        // error is final so the Runnable can capture it; the superclass handler runs on the main
        // thread with zero delay.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                com.welreto.smarthome.RoomActivity_.super.handleError(error);
            }
        }, 0);
    }

    @Override
    public void onDevicesLoaded() {
        // Posted to the main thread, so the superclass can touch views whichever thread reports
        // the load.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                com.welreto.smarthome.RoomActivity_.super.onDevicesLoaded();
            }
        }, 0);
    }

    public static class RoomActivityIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<RoomActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public RoomActivityIntentBuilder(Context context) {
            super(context, RoomActivity_.class);
        }

        /**
         * Launch order: support fragment, platform fragment, Activity context via ActivityCompat,
         * then plain startActivity, which cannot deliver a result. intent(Context) leaves both
         * fragment fields null, so only the context branches run.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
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
            return new PostActivityStarter(context);
        }

    }

}
