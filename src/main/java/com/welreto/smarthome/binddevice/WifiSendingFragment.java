/*
 * Screen shown while the Wi-Fi settings are broadcast. It runs the inherited native send on a
 * background thread and shows the sending layout. onCreate registers the fragment with its own
 * notifier, and once the view is created that notifier calls onViewChanged, which hooks the done
 * button to proceedToNext and then calls onWifiReady. Because the parent's onStart calls
 * sendWifiConfig, each start schedules a new background send, while onStop stops native listening
 * on the calling thread.
 */
package com.welreto.smarthome.binddevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zigberg.smarthome.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WifiSendingFragment extends WifiLinkFragment implements HasViews, OnViewChangedListener {

    private View contentView;

    // Runs the native broadcast off the UI thread.
    @Override
    public void sendWifiConfig(){
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Calls the parent body directly. Calling sendWifiConfig() here would re-enter
                    // this override and keep scheduling new tasks.
                    WifiSendingFragment.super.sendWifiConfig();
                } catch (Throwable e) {
                    // Any failure, including one thrown from the native calls, is handed to the
                    // default uncaught-exception handler instead of being lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        // The sending layout is inflated only when the parent supplies no view.
        if ((contentView == null)) {
            contentView = inflater.inflate(R.layout.fragment_smart_link_configuration_sending, container, false);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The button may be absent from the layout, so the listener is set only when the lookup
        // finds it.
        View view = hasViews.internalFindViewById(R.id.done_button);
        if ((view != null)) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    proceedToNext();
                }
            });
        }
        onWifiReady();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, when contentView is unset.
        return ((contentView) == null) ? null : ((T) contentView.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While injectionHelper is the current notifier, the registration in setupDependencies
        // attaches to it. The caller's notifier is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        setupDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void setupDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view; the next onCreateView sets it again.
        contentView = null;
    }

    public static WifiSendingFragmentBuilder createBuilder() {
        return new WifiSendingFragmentBuilder();
    }

    public static class WifiSendingFragmentBuilder extends FragmentBuilder<WifiSendingFragmentBuilder, WifiLinkFragment> {

        /**
         * Copies the builder's arguments onto a new fragment.
         */
        public WifiLinkFragment build() {
            WifiSendingFragment fragment = new WifiSendingFragment();
            fragment.setArguments(args);
            return fragment;
        }

    }

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();
}
