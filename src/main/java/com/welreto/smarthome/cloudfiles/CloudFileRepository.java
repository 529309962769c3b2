/*
 * Single shared holder of the cloud-file list. It is created on first use from the application
 * context, so it is not tied to any one activity.
 */
package com.welreto.smarthome.cloudfiles;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CloudFileRepository extends CloudFileStore {

    private Context context;

    private static CloudFileRepository instance;

    private CloudFileRepository(Context context) {
        this.context = context;
    }

    // Lazily creates the single application-wide instance.
    public static CloudFileRepository getInstance(Context context) {
        if (instance == null) {

            // No notifier is current while the instance is built and initialised, so no
            // registration during setup attaches to the caller's notifier. The caller's notifier
            // is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new CloudFileRepository(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void initialize() {

    }

}
