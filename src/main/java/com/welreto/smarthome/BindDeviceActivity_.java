/*
 * Extends DeviceBindingActivity with dependency setup, view lookup and a way to launch it. In
 * onCreate, the helper fields are filled while this instance's notifier is the current one, and
 * then the parent's onCreate runs. Each setContentView override ends by notifying that notifier,
 * so assigning a layout always leads into onViewChanged. Callers launch the screen through the
 * static intent factories; their builder picks a support fragment, a platform fragment or the
 * context to start it.
 */
package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BindDeviceActivity_
    extends DeviceBindingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This notifier belongs to this instance. onViewChanged is registered with it, and each
     * setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the old one.
        // The static registration in initInjections joins whichever notifier is current, so this
        // swap must happen before it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The injected fields are assigned before super.onCreate, so the parent's onCreate already
        // sees the progress overlay, the toast helper and the device service.
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The earlier notifier is put back. Registrations made later in the process then do not
        // attach to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the previous notifier is restored. The override below then
        // fires onViewChanged, which binds the views and calls showBindFragment.
        setContentView(R.layout.activity_bind_device);
    }

    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both helpers and the service are created with this activity as their context.
        visibilityToggle = ProgressOverlay.create(this);
        toastHelper = ContextToastHelper.create(this);
        deviceService = DeviceRestServiceWrapper_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after super.setContentView, so the views exist by the time
        // onViewChanged looks them up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled = true;
        // Up goes back through closeScreen. Every other item is passed to the parent, and the
        // parent's result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                closeScreen();
                break;
            default:
                _handled = super.onOptionsItemSelected(item);
                break;
        }
        return _handled;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the type its field needs. A view of another type under the same
        // id throws ClassCastException here.
        containerLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.bind_device_fragment));
        serialText = ((TextView) hasViews.internalFindViewById(R.id.found_device_text));
        statusText = ((TextView) hasViews.internalFindViewById(R.id.found_device_status));
        actionButton = ((Button) hasViews.internalFindViewById(R.id.bind_device_button));
        // showBindFragment runs only after all four fields are assigned. A view missing from the layout
        // leaves its field null.
        showBindFragment();
    }

    /**
     * Starts a builder bound to the given context. The builder's startForResult then uses the
     * activity branch or the plain start branch.
     */
    public static BindDeviceActivity_.BindDeviceIntentBuilder intent(Context context) {
        return new BindDeviceActivity_.BindDeviceIntentBuilder(context);
    }

    /**
     * Starts a builder bound to a support fragment, so a result is delivered to that fragment.
     */
    public static BindDeviceActivity_.BindDeviceIntentBuilder intentForFragment(android.support.v4.app.Fragment supportFragment) {
        return new BindDeviceActivity_.BindDeviceIntentBuilder(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked. A wrong T shows up as a ClassCastException where the caller
        // uses the returned view, not here.
        return ((T) findViewById(id));
    }

    public static class BindDeviceIntentBuilder
        extends ActivityIntentBuilder<BindDeviceActivity_.BindDeviceIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public BindDeviceIntentBuilder(Context context) {
            super(context, BindDeviceActivity_.class);
        }

        public BindDeviceIntentBuilder(android.support.v4.app.Fragment supportFragment) {
            // The fragment's host activity is read once, here, and becomes the builder's context.
            super(supportFragment.getActivity(), BindDeviceActivity_.class);
            this.supportFragment = supportFragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Branches are tried in this order: support fragment, platform fragment, Activity
            // context, other context. The support fragment branch drops lastOptions. The last
            // branch calls startActivity, so requestCode is ignored and no result comes back.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same context used for the launch.
            return new PostActivityStarter(context);
        }

    }

}
