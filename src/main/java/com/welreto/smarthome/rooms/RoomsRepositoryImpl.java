/*
 * Process-wide repository. getInstance creates it once from the application context and gives it
 * the room service. Each load is then moved to a background task before the base class sends the
 * request and swaps in the results.
 */
package com.welreto.smarthome.rooms;

import android.content.Context;

import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper;
import com.welreto.server.api.mobile.room.service.interfaces.RoomRestServiceWrapper_;

public final class RoomsRepositoryImpl
        extends RoomsRepository
{

    private static RoomsRepositoryImpl instance;

    private Context context;

    private RoomsRepositoryImpl(Context context) {
        this.context = context;
    }

    public static RoomsRepositoryImpl getInstance(Context context) {
        if (instance == null) {
            // Clears the current notifier while the instance is built so nothing made here
            // registers with a view's notifier, then restores it.
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, so the shared instance does
            // not hold an activity after it finishes.
            instance = new RoomsRepositoryImpl(context.getApplicationContext());
            instance.initService();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void initService() {
        service = RoomRestServiceWrapper_.getInstance_(context);
    }

    // runs in the background
    @Override
    public void loadDevicesByRooms(final RoomRestServiceWrapper.GetDevicesByRoomsCallback callback) {
        // Tasks sharing the serial "refreshRoomsList" run one at a time in submission order, so
        // overlapping refresh calls start their requests one after another.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "refreshRoomsList") {
            @Override
            public void execute() {
                try {
                    RoomsRepositoryImpl.super.loadDevicesByRooms(callback);
                } catch (Throwable e) {
                    // Sends failures to the default uncaught exception handler instead of letting
                    // them vanish inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
