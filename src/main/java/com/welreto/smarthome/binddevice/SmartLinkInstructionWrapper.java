package com.welreto.smarthome.binddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zigberg.smarthome.R;

/**
 * This subclass only inflates the instruction layout and wires the start-sending button. It
 * injects no dependencies.
 */
public final class SmartLinkInstructionWrapper extends com.welreto.smarthome.binddevice.ConfigurationChoiceFragment implements org.a.a.b.a_2, org.a.a.b.b {

    private View rootView;
    private final org.a.a.b.c onViewChangedNotifier_ = new org.a.a.b.c();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This only registers with the active notifier, because the base class has no injected fields.
     */
    private void injectFields(Bundle savedInstanceState) {
        org.a.a.b.c.a((org.a.a.b.b) this);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.a(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            // The instruction layout is inflated only when the superclass returns no view.
            this.rootView = inflater.inflate(R.layout.fragment_smart_link_configuration_instruction, container, false);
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
        org.a.a.b.c previousNotifier = org.a.a.b.c.a(this.onViewChangedNotifier_);
        injectFields(savedInstanceState);
        super.d(savedInstanceState);
        org.a.a.b.c.a(previousNotifier);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        // If the button is missing from the layout, nothing is wired and the user cannot move on
        // from this screen.
        View startSendingButton = hasViews.b(R.id.start_sending_button);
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
    public <T extends View> T b(int id) {
        if (this.rootView == null) {
            return null;
        }
        return (T) this.rootView.findViewById(id);
    }

    @Override
    public void o() {
        super.o();
        // Only rootView is cleared, because this fragment holds no other view references.
        this.rootView = null;
    }

    public static class Builder extends org.a.a.a.c<Builder, ConfigurationChoiceFragment> {
        public ConfigurationChoiceFragment a() {
            SmartLinkInstructionWrapper fragment_ = new SmartLinkInstructionWrapper();
            fragment_.b(this.a);
            return fragment_;
        }
    }
}
