package com.welreto.smarthome.binddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zigberg.smarthome.R;

public final class WifiSendingFragment extends WifiLinkFragment implements org.a.a.b.a_2, org.a.a.b.b {

    private View contentView;

    // Runs the native broadcast off the UI thread.
    @Override
    public void sendWifiConfig(){
        org.a.a.a_2.a(new org.a.a.a_2.a_3("", 0L, "") {
            @Override
            public void a() {
                try {
                    // Calls the parent's body. Calling sendWifiConfig() here would queue another
                    // task instead.
                    WifiSendingFragment.super.sendWifiConfig();
                } catch (Throwable e) {
                    // Errors from the native calls go to the default uncaught handler rather than
                    // ending silently on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.a(inflater, container, savedInstanceState);

        if ((contentView == null)) {
            // Inflated only when the parent returns no view.
            contentView = inflater.inflate(R.layout.fragment_smart_link_configuration_sending, container, false);
        }
        return contentView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        injectionHelper.a((org.a.a.b.a_2) this);
    }

    @Override
    public void a(org.a.a.b.a_2 hasViews) {
        View view = hasViews.b(R.id.done_button);
        if ((view != null)) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    proceedToNext();
                }
            });
        }
        // Called once the done button is wired. The parent's version does nothing.
        onWifiReady();
    }

    @Override
    public <T extends View> T b(int id) {
        // Returns null before contentView is set and after it is cleared.
        return ((contentView) == null) ? null : ((T) contentView.findViewById(id));
    }

    @Override
    public void d(Bundle savedInstanceState) {
        // Keeps the helper that was current and restores it after the parent's call, so this
        // fragment's helper does not stay current afterwards.
        org.a.a.b.c previousNotifier = org.a.a.b.c.a(injectionHelper);
        setupDependencies(savedInstanceState);
        super.d(savedInstanceState);
        org.a.a.b.c.a(previousNotifier);
    }

    private void setupDependencies(Bundle savedInstanceState) {
        org.a.a.b.c.a((org.a.a.b.b) this);
    }

    @Override
    public void o() {
        super.o();
        // Clears the view reference so it is not held after this call.
        contentView = null;
    }

    public static WifiSendingFragmentBuilder createBuilder() {
        return new WifiSendingFragmentBuilder();
    }

    public static class WifiSendingFragmentBuilder extends org.a.a.a.c<WifiSendingFragmentBuilder, WifiLinkFragment> {

        public WifiLinkFragment a() {
            // The builder returns the concrete subclass typed as WifiLinkFragment.
            WifiSendingFragment fragment = new WifiSendingFragment();
            fragment.b(a);
            return fragment;
        }

    }

    private final org.a.a.b.c injectionHelper = new org.a.a.b.c();
}
