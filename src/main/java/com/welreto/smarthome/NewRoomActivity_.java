/*
 * Extends the new-room screen with dependency wiring, view binding and thread hand-offs. onCreate
 * registers the activity on its own notifier, fills the services, helpers and icon adapter, runs
 * the superclass onCreate and then sets the layout. Setting the layout fires onViewChanged, which
 * binds the icon grid and name field, hooks the submit button to createRoom and calls
 * setupIconGrid. createRoom runs its superclass body on a background thread, and onRoomCreated
 * posts its superclass body to the UI thread. The nested builder launches the screen from a
 * support fragment.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.welreto.smarthome.roomicon.ContextRoomIconAdapter;
import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewRoomActivity_
    extends NewRoomActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Fired by every setContentView overload; the activity is registered on it during onCreate, so
     * each layout change re-runs onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier that was current is saved and put back after super.onCreate, so the swap
        // only spans the registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that deviceService, roomService, iconAdapter and
        // session are already set when the superclass uses them.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is applied after super.onCreate, so iconGrid and roomNameField are still
        // unbound during it.
        setContentView(R.layout.activity_new_room);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Follows super.setContentView so that lookups through internalFindViewById(int) see the new layout.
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
     * Must run while this instance's notifier is current, or the registration would attach to a
     * different notifier and onViewChanged would never run.
     */
    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        roomService = RoomRestServiceWrapper_.getInstance_(this);
        messageNotifier = ContextToastHelper.create(this);
        loadingIndicator = ProgressOverlay.create(this);
        iconAdapter = ContextRoomIconAdapter.create(this);
        session = AppSession.getInstance(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Ids map as written: menu_item_edit goes to onCancel, menu_item_add to onRefresh and the
        // Up item to onCancelClick. Each of these is consumed with true, and anything else goes to
        // the superclass.
        if (id == R.id.menu_item_edit) {
            onCancel();
            result = true;
        } else {
            if (id == R.id.menu_item_add) {
                onRefresh();
                result = true;
            } else {
                if (id == android.R.id.home) {
                    onCancelClick();
                    result = true;
                } else {
                    result = super.onOptionsItemSelected(item);
                }
            }
        }
        return result;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked generic cast; null when the id is absent, ClassCastException at the assignment
        // if the view has another type.
        return ((T) findViewById(id));
    }

    /**
     * The only launcher here takes a support fragment, whose activity becomes the builder's
     * context.
     */
    public static NewRoomActivityIntentBuilder fragmentIntent(android.support.v4.app.Fragment supportFragment) {
        return new NewRoomActivityIntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Neither field is null-checked, so they stay null if the layout lacks those ids.
        iconGrid = ((RecyclerView) hasViews.internalFindViewById(R.id.roomsGrid));
        roomNameField = ((EditText) hasViews.internalFindViewById(R.id.roomName));
        {
            View view = hasViews.internalFindViewById(R.id.new_room_submit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Calls the overridden createRoom, so a click starts the background task
                        // below rather than running the superclass body on the UI thread.
                        com.welreto.smarthome.NewRoomActivity_.this.createRoom();
                    }

                });
            }
        }
        // setupIconGrid runs after iconGrid and roomNameField are bound.
        setupIconGrid();
    }

    @Override
    public void onRoomCreated() {
        // Zero-delay post to the main thread, so the superclass handling runs there whatever
        // thread calls this.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                com.welreto.smarthome.NewRoomActivity_.super.onRoomCreated();
            }
        }, 0);
    }

    @Override
    public void createRoom() {
        // Returns at once; the superclass createRoom runs later on a background executor.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    com.welreto.smarthome.NewRoomActivity_.super.createRoom();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught exception handler with the
                    // current background thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class NewRoomActivityIntentBuilder
        extends org.androidannotations.api.builder.ActivityIntentBuilder<NewRoomActivityIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public NewRoomActivityIntentBuilder(android.support.v4.app.Fragment fragment) {
            // fragment.getActivity() is called first, so a null fragment throws NullPointerException here.
            super(fragment.getActivity(), NewRoomActivity_.class);
            // Because supportFragment is set, startForResult(int) always takes its first branch.
            supportFragment = fragment;
        }

        /**
         * Falls back from the support fragment to the platform fragment, then to an Activity
         * context via ActivityCompat, and finally to plain startActivity, which drops requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                // Passes no lastOptions, so options set on the builder are not used on this path.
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
            // Built from the context, which here is the fragment's activity.
            return new PostActivityStarter(context);
        }

    }

}
