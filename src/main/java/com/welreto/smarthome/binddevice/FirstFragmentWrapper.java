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

/**
 * This subclass injects dependencies, binds views, wires the open-camera button to startScan and
 * then calls onViewReady.
 */
public final class FirstFragmentWrapper extends com.welreto.smarthome.binddevice.ScanPromptFragment implements org.a.a.b.a_2, org.a.a.b.b {

    private View rootView;
    private final org.a.a.b.c onViewChangedNotifier_ = new org.a.a.b.c();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This runs before super.d, so the fields exist before the view is bound. No shown code in
     * this class reads them.
     */
    private void injectFields(Bundle savedInstanceState) {
        org.a.a.b.c.a((org.a.a.b.b) this);
        this.progressDialog = ProgressOverlay.create(d());
        this.messenger = ContextToastHelper.create(d());
        this.deviceService = DeviceRestServiceWrapper_.getInstance_(d());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.a(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            // The fragment_bind_device_first layout is inflated only when the superclass supplies
            // no view.
            this.rootView = inflater.inflate(R.layout.fragment_bind_device_first, container, false);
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
        // The previous notifier is restored after super.d, limiting the swap to creation.
        org.a.a.b.c previousNotifier = org.a.a.b.c.a(this.onViewChangedNotifier_);
        injectFields(savedInstanceState);
        super.d(savedInstanceState);
        org.a.a.b.c.a(previousNotifier);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        this.bindButton = (Button) hasViews.b(R.id.bind_device_button);
        // The open-camera button is kept only as a local with its listener, so o() has nothing to
        // clear for it.
        View openCameraButton = hasViews.b(R.id.open_camera_button);
        if (openCameraButton != null) {
            openCameraButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FirstFragmentWrapper.this.startScan();
                }
            });
        }
        // The hook is called after the listener is attached, so it sees bound views.
        onViewReady();
    }

    @Override
    public <T extends View> T b(int id) {
        if (this.rootView == null) {
            return null;
        }
        return (T) this.rootView.findViewById(id);
    }

    @Override
    public void o() {
        super.o();
        // The root and the bind button are cleared after super.o(), so b(id) returns null until
        // the view is created again.
        this.rootView = null;
        this.bindButton = null;
    }

    public static class Builder extends org.a.a.a.c<Builder, ScanPromptFragment> {
        public ScanPromptFragment a() {
            FirstFragmentWrapper fragment_ = new FirstFragmentWrapper();
            fragment_.b(this.a);
            return fragment_;
        }
    }
}
