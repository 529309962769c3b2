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

import org.a.a.b_2;

/**
 * This subclass injects the overlay, messenger and device service, binds the done and close
 * buttons, runs the bind request inside an org.a.a.a_2 task, and routes onConfigured through
 * b_2.a.
 */
public final class DoneFragmentWrapper extends com.welreto.smarthome.binddevice.ConfiguredDoneFragment implements org.a.a.b.a_2, org.a.a.b.b {

    private View rootView;
    private final org.a.a.b.c onViewChangedNotifier_ = new org.a.a.b.c();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This runs from d(Bundle) before super.d, so deviceService is set before the done button can
     * start a bind.
     */
    private void injectFields(Bundle savedInstanceState) {
        org.a.a.b.c.a((org.a.a.b.b) this);
        this.progressDialog = ProgressOverlay.create(d());
        this.messenger = ContextToastHelper.create(d());
        this.deviceService = DeviceRestServiceWrapper_.getInstance_(d());
    }

    @Override
    public void bindConfiguredDevice() {
        // The bind request runs inside an org.a.a.a_2 task, not on the click's stack. Any
        // Throwable goes to the default uncaught-exception handler.
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0L, "") {

            @Override
            public void a() {
                try {
                    DoneFragmentWrapper.super.bindConfiguredDevice();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.a(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            // The fragment_bind_device_done layout is inflated only when the superclass returns no
            // view. Passing false leaves attaching the view to the container.
            this.rootView = inflater.inflate(R.layout.fragment_bind_device_done, container, false);
        }
        return this.rootView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        this.onViewChangedNotifier_.a((org.a.a.b.a_2) this);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        // The swapped-in notifier is restored after super.d, so the swap lasts only for this call.
        org.a.a.b.c previousNotifier = org.a.a.b.c.a(this.onViewChangedNotifier_);
        injectFields(savedInstanceState);
        super.d(savedInstanceState);
        org.a.a.b.c.a(previousNotifier);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        this.bindButton = (Button) hasViews.b(R.id.bind_device_button);
        // The close button is kept only as a local with its listener, so o() has no field to clear
        // for it.
        View closeButton = hasViews.b(R.id.close_button);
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
    public <T extends View> T b(int id) {
        // The lookup returns null before the view exists and after o().
        if (this.rootView == null) {
            return null;
        }
        return (T) this.rootView.findViewById(id);
    }

    @Override
    public void onConfigured(final boolean success) {
        // The base method's body is queued as a Runnable through b_2.a with delay 0, not run on
        // the request callback's stack.
        b_2.a("", new Runnable() {

            @Override
            public void run() {
                DoneFragmentWrapper.super.onConfigured(success);
            }
        }, 0L);
    }

    @Override
    public void o() {
        super.o();
        this.rootView = null;
        this.bindButton = null;
    }

    public static class Builder extends org.a.a.a.c<Builder, ConfiguredDoneFragment> {
        public ConfiguredDoneFragment a() {
            DoneFragmentWrapper fragment_ = new DoneFragmentWrapper();
            fragment_.b(this.a);
            return fragment_;
        }
    }
}
