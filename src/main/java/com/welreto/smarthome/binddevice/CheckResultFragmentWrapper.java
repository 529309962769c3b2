/*
 * Runs the check-result screen so the device check starts as soon as its view is bound, with each
 * server round trip moving between threads. onCreate injects the overlay, messenger and device
 * service. onCreateView inflates the check-result layout, and onViewCreated fires onViewChanged,
 * which looks up the nine views, wires six click listeners and calls retryCheck. checkDevice and
 * bindDevice run the base request inside a BackgroundExecutor task, while showCheckResult and
 * onBindResult, which the base callbacks invoke, run the base body through UiThreadExecutor.
 */
package com.welreto.smarthome.binddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreto.server.api.mobile.device.service.interfaces.DeviceRestServiceWrapper_;
import com.welreto.server.api.mobile.device.shared.CheckedDeviceStatus;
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
 * This subclass supplies dependencies, binds views and click listeners, runs the requests inside
 * BackgroundExecutor tasks, and routes result callbacks through UiThreadExecutor.runTask Runnables.
 */
public final class CheckResultFragmentWrapper extends com.welreto.smarthome.binddevice.CheckResultFragment implements HasViews, OnViewChangedListener {

    /**
     * Root returned by onCreateView; internalFindViewById searches only under it, so it also marks
     * whether the view is alive.
     */
    private View rootView;
    /**
     * Per-fragment notifier: injectFields registers this fragment on it while onCreate has it
     * installed, and onViewCreated fires it to reach onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * build() returns a CheckResultFragmentWrapper, which is what gets the injected services and
     * bound views; a bare CheckResultFragment leaves those fields null.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * This runs from onCreate(Bundle) before super.onCreate, so the overlay, messenger and device service exist
     * before the view is bound and retryCheck issues the first request.
     */
    private void injectFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.progressDialog = ProgressOverlay.create(getActivity());
        this.messenger = ContextToastHelper.create(getActivity());
        this.deviceService = DeviceRestServiceWrapper_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from super.onCreateView wins; only when it is null is the layout inflated, not
        // attached to container because the fragment manager adds it.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_bind_device_check_result, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged(hasViews) below, which binds the views and starts the device check.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void showCheckResult(final String serialNumber, final boolean success, final CheckedDeviceStatus status, final Boolean configurable) {
        // The base method touches views, and its docs restrict it to the UI thread. Here its body
        // is handed to UiThreadExecutor.runTask as a Runnable with delay 0 instead of running on the caller's stack.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // Calling through CheckResultFragmentWrapper.super reaches the base body; a plain
                // showCheckResult call would re-enter this override and queue itself again.
                CheckResultFragmentWrapper.super.showCheckResult(serialNumber, success, status, configurable);
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier returned here is kept and restored after super.onCreate, so swapping in this
        // fragment's notifier lasts only for injection and creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the layout, which is why each
        // listener below is attached only to a non-null button.
        this.deviceText = (TextView) hasViews.internalFindViewById(R.id.found_device_text);
        this.statusText = (TextView) hasViews.internalFindViewById(R.id.found_device_status);
        this.bindButton = (Button) hasViews.internalFindViewById(R.id.bind_device_button);
        this.configureButton = (Button) hasViews.internalFindViewById(R.id.bind_device_start_configuration_button);
        this.scanAgainButton = (Button) hasViews.internalFindViewById(R.id.scan_again_button);
        this.networkCheckButton = (Button) hasViews.internalFindViewById(R.id.check_network_connection_button);
        this.reconfigureButton = (Button) hasViews.internalFindViewById(R.id.bind_device_reconfigure_button);
        this.closeButton = (Button) hasViews.internalFindViewById(R.id.close_button);
        this.qrImage = (ImageView) hasViews.internalFindViewById(R.id.qrImage);
        if (this.scanAgainButton != null) {
            this.scanAgainButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CheckResultFragmentWrapper.this.startScan();
                }
            });
        }
        if (this.reconfigureButton != null) {
            this.reconfigureButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CheckResultFragmentWrapper.this.onReconfigure();
                }
            });
        }
        if (this.networkCheckButton != null) {
            this.networkCheckButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Network check clears the result views and re-issues the check with the
                    // serial number held by the activity.
                    CheckResultFragmentWrapper.this.onCheckNetwork();
                }
            });
        }
        if (this.configureButton != null) {
            this.configureButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CheckResultFragmentWrapper.this.navigateToNetworkDetails();
                }
            });
        }
        if (this.bindButton != null) {
            this.bindButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Bind shows the overlay and calls bindDevice(false), which is the background
                    // override here, so on success onBindResult shows a toast, sets result 200 and
                    // finishes the activity.
                    CheckResultFragmentWrapper.this.onBindClicked();
                }
            });
        }
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Close finishes the hosting activity without setting a result.
                    CheckResultFragmentWrapper.this.finishActivity();
                }
            });
        }
        // Must come after the lookups, because resetViews writes to bindButton, deviceText,
        // statusText and qrImage, and the check it starts fills them in later. Since onViewChanged
        // runs for every new view, a recreated view triggers a fresh check.
        retryCheck();
    }

    @Override
    public void onBindResult(final boolean success, final boolean configure) {
        // Same routing as showCheckResult, so the fragment transaction, toast and finish() in the
        // base body run on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CheckResultFragmentWrapper.super.onBindResult(success, configure);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The lookup returns null before the view is created and after onDestroyView() clears rootView.
        if (this.rootView == null) {
            return null;
        }
        // Unchecked cast: the caller picks T, so a wrong type shows up as a ClassCastException at
        // the caller's assignment.
        return (T) this.rootView.findViewById(id);
    }

    @Override
    public void checkDevice(final String serialNumber) {
        // The base checkDevice only issues the request; wrapping it in a BackgroundExecutor task
        // keeps that call off the caller's thread, which is the UI thread when onViewChanged or a
        // click starts it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    CheckResultFragmentWrapper.super.checkDevice(serialNumber);
                } catch (Throwable th) {
                    // Any Throwable raised while issuing the request is handed to the thread's
                    // default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    public void bindDevice(final boolean configure) {
        // Started from onBindClicked with configure false; its callbacks reach onBindResult, which
        // finishes the activity on success or shows an error and hides the overlay on failure.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    CheckResultFragmentWrapper.super.bindDevice(configure);
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped after super.onDestroyView(). Any later callback that touches them sees
        // null until the view is created again.
        this.rootView = null;
        this.deviceText = null;
        this.statusText = null;
        this.bindButton = null;
        this.configureButton = null;
        this.scanAgainButton = null;
        this.networkCheckButton = null;
        this.reconfigureButton = null;
        this.closeButton = null;
        this.qrImage = null;
    }

    /**
     * Typed as CheckResultFragment for callers, while build() always creates this subclass and
     * copies the builder's arguments into it.
     */
    public static class Builder extends FragmentBuilder<Builder, CheckResultFragment> {
        public CheckResultFragment build() {
            CheckResultFragmentWrapper fragment_ = new CheckResultFragmentWrapper();
            fragment_.setArguments(this.args);
            return fragment_;
        }
    }
}
