package com.welreto.smarthome.cloudfiles;

import android.content.Context;

public final class CloudFileRepository extends CloudFileStore {

    private Context context;

    private static CloudFileRepository instance;

    private CloudFileRepository(Context context) {
        this.context = context;
    }

    // Lazily creates the single application-wide instance.
    public static CloudFileRepository getInstance(Context context) {
        if (instance == null) {

            // The helper is set to null while the instance is built, then the previous one is
            // restored.
            org.a.a.b.c previousNotifier = org.a.a.b.c.a((org.a.a.b.c) null);
            // Stores the application context, so the shared instance holds no reference to the
            // caller's context.
            instance = new CloudFileRepository(context.getApplicationContext());
            instance.initialize();
            org.a.a.b.c.a(previousNotifier);
        }
        return instance;
    }

    private void initialize() {

    }

}
