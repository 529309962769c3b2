package com.welreto.smarthome.binddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.smarthome.common.ContextToastHelper;
import com.welreto.smarthome.common.ProgressOverlay;
import com.zigberg.smarthome.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * This subclass injects the overlay, messenger and device service, binds the done and close
 * buttons, runs the bind request inside a BackgroundExecutor task, and routes onConfigured through
 * UiThreadExecutor.runTask.
 */
public final class DoneFragmentWrapper extends com.welreto.smarthome.binddevice.ConfiguredDoneFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This runs from onCreate(Bundle) before super.onCreate, so deviceService is set before the done button can
     * start a bind.
     */
    private void injectFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.progressDialog = ProgressOverlay.create(getActivity());
        this.messenger = ContextToastHelper.create(getActivity());
        this.deviceService = DeviceRestServiceWrapper_.getInstance_(getActivity());
    }

    @Override
    public void bindConfiguredDevice() {
        // The bind request runs inside a BackgroundExecutor task, not on the click's stack. Any
        // Throwable goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DoneFragmentWrapper.super.bindConfiguredDevice();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            // The fragment_bind_device_done layout is inflated only when the superclass returns no
            // view. Passing false leaves attaching the view to the container.
            this.rootView = inflater.inflate(R.layout.fragment_bind_device_done, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swapped-in notifier is restored after super.onCreate, so the swap lasts only for this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.bindButton = (Button) hasViews.internalFindViewById(R.id.bind_device_button);
        // The close button is kept only as a local with its listener, so onDestroyView() has no field to clear
        // for it.
        View closeButton = hasViews.internalFindViewById(R.id.close_button);
        if (this.bindButton != null) {
            this.bindButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DoneFragmentWrapper.this.onDoneClicked();
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DoneFragmentWrapper.this.finishActivity();
                }
            });
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The lookup returns null before the view exists and after onDestroyView().
        if (this.rootView == null) {
            return null;
        }
        return (T) this.rootView.findViewById(id);
    }

    @Override
    public void onConfigured(final boolean success) {
        // The base method's body is queued as a Runnable through UiThreadExecutor.runTask with delay 0, not run on
        // the request callback's stack.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DoneFragmentWrapper.super.onConfigured(success);
            }
        }, 0L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
        this.bindButton = null;
    }

    public static class Builder extends FragmentBuilder<Builder, ConfiguredDoneFragment> {
        public ConfiguredDoneFragment build() {
            DoneFragmentWrapper fragment_ = new DoneFragmentWrapper();
            fragment_.setArguments(this.args);
            return fragment_;
        }
    }
}
