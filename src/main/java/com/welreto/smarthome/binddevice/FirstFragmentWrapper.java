/*
 * Runs the scan prompt screen. onCreate injects the overlay, messenger and device service into the
 * ScanPromptFragment fields, onCreateView inflates the first bind-device layout, and onViewCreated
 * fires onViewChanged. That step looks up the bind button and the open-camera button, wires the
 * camera button to startScan, which launches ScanDeviceActivity for a result with request code 1,
 * and then calls the onViewReady hook. View references last only until onDestroyView.
 */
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

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FirstFragmentWrapper extends com.welreto.smarthome.binddevice.ScanPromptFragment implements HasViews, OnViewChangedListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; internalFindViewById searches only under
     * it.
     */
    private View rootView;
    /**
     * Fired from onViewCreated; injectFields registers this fragment on it while onCreate has it
     * installed.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * build() returns this subclass, which is what fills the base fields and binds the views.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * This runs before super.onCreate, so the fields exist before the view is bound. Nothing in
     * this class reads them.
     */
    private void injectFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.progressDialog = ProgressOverlay.create(getActivity());
        this.messenger = ContextToastHelper.create(getActivity());
        this.deviceService = DeviceRestServiceWrapper_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the base returns no view, and is not attached to
        // container since the fragment manager adds it.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_bind_device_first, container, false);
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
        // The previous notifier is restored after super.onCreate, limiting the swap to creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The bind button is stored in the base field but gets no listener here.
        this.bindButton = (Button) hasViews.internalFindViewById(R.id.bind_device_button);
        // The open-camera button is kept only as a local with its listener, so onDestroyView() has nothing to
        // clear for it.
        View openCameraButton = hasViews.internalFindViewById(R.id.open_camera_button);
        if (openCameraButton != null) {
            openCameraButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FirstFragmentWrapper.this.startScan();
                }
            });
        }
        // Called after the lookups, so an override of onViewReady can use the bound views;
        // ScanPromptFragment's own version has an empty body.
        onViewReady();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups made then return null
        // instead of failing.
        if (this.rootView == null) {
            return null;
        }
        return (T) this.rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root and the bind button are cleared after super.onDestroyView(), so internalFindViewById(id) returns null until
        // the view is created again.
        this.rootView = null;
        this.bindButton = null;
    }

    /**
     * Typed as ScanPromptFragment for callers; build() copies the builder's arguments into a new
     * FirstFragmentWrapper.
     */
    public static class Builder extends FragmentBuilder<Builder, ScanPromptFragment> {
        public ScanPromptFragment build() {
            FirstFragmentWrapper fragment_ = new FirstFragmentWrapper();
            fragment_.setArguments(this.args);
            return fragment_;
        }
    }
}
