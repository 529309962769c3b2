/*
 * Adds service wiring, view binding, background execution and an intent builder to
 * CurtainControlActivity. onCreate installs a private notifier, injects the device service, rooms
 * repository and session, and runs the superclass onCreate. It then restores the previous notifier
 * and sets the curtain switch layout. Every setContentView overload fires the notifier, and
 * onViewChanged binds the buttons container and calls setupView. setAttribute pushes the
 * superclass call onto BackgroundExecutor, and the home menu item calls closeActivity. Callers
 * start the screen with intent(context) and its builder.
 */
package com.welreto.smarthome.device;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.smarthome.common.AppSession;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;
import com.zigberg.smarthome.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class P2CurtainSwitchDeviceActivity_
    extends CurtainControlActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Starting through this builder targets this subclass, not CurtainControlActivity, so the
     * wiring and binding here actually run.
     */
    public static P2CurtainSwitchDeviceActivity_.CurtainSwitchIntentBuilder intent(Context context) {
        return new P2CurtainSwitchDeviceActivity_.CurtainSwitchIntentBuilder(context);
    }

    /**
     * The listener is registered while onCreate has the private notifier installed, so later
     * setContentView calls reach onViewChanged. The three fields are assigned before
     * super.onCreate, so they are already set when the superclass runs.
     */
    private void injectServices_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
        deviceRepository = RoomsRepositoryImpl.getInstance(this);
        session = AppSession.getInstance(this);
    }

    // Runs the superclass implementation on a background thread
    @Override
    public void setAttribute(final String name, final String value) {
        // Returns at once and runs the superclass work on a BackgroundExecutor thread, so callers
        // cannot assume it has finished. Because it runs off the main thread, that work must not
        // change Android views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    P2CurtainSwitchDeviceActivity_.super.setAttribute(name, value);
                } catch (Throwable e) {
                    // A failure inside the task goes to the process default uncaught-exception
                    // handler, so it is reported the same way as a crash on any other thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers around injection and super.onCreate sends registrations made in that
        // window to this activity's notifier. Restoring the previous notifier afterwards leaves
        // any enclosing notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectServices_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so the services and the superclass state exist by the time
        // onViewChanged calls setupView.
        setContentView(R.layout.activity_p2_curtain_switch_device);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the content is in place lets onViewChanged find the new views. Any later
        // setContentView call rebinds the views and runs setupView again.
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item is consumed here and returns true. Every other item returns whatever
        // the superclass decides.
        boolean result_ = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.closeActivity();
                break;
            }
            default: {
                result_ = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result_;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no buttonsContainer, container is null when setupView runs.
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.buttonsContainer));
        setupView();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static class CurtainSwitchIntentBuilder
        extends ActivityIntentBuilder<P2CurtainSwitchDeviceActivity_.CurtainSwitchIntentBuilder>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment supportFragment_;

        public CurtainSwitchIntentBuilder(Context context) {
            super(context, P2CurtainSwitchDeviceActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in order: the support fragment, then the platform fragment,
            // then the context.
            if (supportFragment_!= null) {
                supportFragment_.startActivityForResult(intent, requestCode );
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity can receive a result. For any other context the activity
                    // starts plainly, and requestCode has no effect.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
