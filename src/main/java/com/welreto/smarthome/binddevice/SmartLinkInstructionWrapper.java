/*
 * Shows the smart link instruction screen that WifiCredentialsFragment opens after storing the
 * binding state. The view is inflated from the instruction layout, and once onViewCreated fires
 * the notifier, onViewChanged wires the start-sending button to openSmartLinkConfiguration, which
 * replaces the bind_device_fragment container with WifiSendingFragment. Unlike the other wrappers,
 * it injects nothing and keeps no view field besides the root.
 */
package com.welreto.smarthome.binddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zigberg.smarthome.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SmartLinkInstructionWrapper extends com.welreto.smarthome.binddevice.ConfigurationChoiceFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only registers this fragment as a view listener, since ConfigurationChoiceFragment declares
     * no fields to fill.
     */
    private void injectFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the instruction layout only when the base returns no view.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_smart_link_configuration_instruction, container, false);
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
        // Installs this fragment's notifier for injection and super.onCreate, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Kept as a local because onViewChanged is its only user; if the layout lacks the id, no
        // listener is set and nothing opens the next screen from here.
        View startSendingButton = hasViews.internalFindViewById(R.id.start_sending_button);
        if (startSendingButton != null) {
            startSendingButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SmartLinkInstructionWrapper.this.openSmartLinkConfiguration();
                }
            });
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (this.rootView == null) {
            return null;
        }
        return (T) this.rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root makes internalFindViewById return null until the view is created
        // again.
        this.rootView = null;
    }

    /**
     * build() always produces this subclass, carrying the builder's arguments.
     */
    public static class Builder extends FragmentBuilder<Builder, ConfigurationChoiceFragment> {
        public ConfigurationChoiceFragment build() {
            SmartLinkInstructionWrapper fragment_ = new SmartLinkInstructionWrapper();
            fragment_.setArguments(this.args);
            return fragment_;
        }
    }
}
