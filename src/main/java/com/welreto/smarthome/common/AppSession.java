/*
 * Lazily creates one shared session on the application context, wires in the device store and
 * rooms repository, and loads saved login data; later calls return it and ignore their context.
 */
package com.welreto.smarthome.common;

import android.content.Context;

import com.welreto.smarthome.d.AppDeviceStore;
import com.welreto.smarthome.rooms.RoomsRepositoryImpl;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppSession extends SessionState {

    private Context appContext;
    private static AppSession instance;

    private AppSession(Context context) {
        this.appContext = context;
    }

    public static AppSession getInstance(Context context) {
        if (instance == null) {
            // Suspends the caller's view-change notifier during setup, restoring it afterwards.
            final OnViewChangedNotifier parentToken = OnViewChangedNotifier.replaceNotifier(null);

            instance = new AppSession(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(parentToken);
        }
        return instance;
    }

    // Initialize appSession bean
    private void initialize() {
        deviceStore = AppDeviceStore.getInstance(appContext);
        roomsRepository = RoomsRepositoryImpl.getInstance(appContext);
        // Set before reload, which reads preferences through this context.
        context = appContext;
        reload();
    }
}
