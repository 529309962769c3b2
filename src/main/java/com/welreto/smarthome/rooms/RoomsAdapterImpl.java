/*
 * Sets up RoomsAdapter. The private constructor sets repository to the shared RoomsRepositoryImpl
 * and context to the given context, so build is the only way to create one.
 */
package com.welreto.smarthome.rooms;

import android.content.Context;

public final class RoomsAdapterImpl
        extends RoomsAdapter
{

private Context context_;

    private RoomsAdapterImpl(Context context) {
        context_ = context;
        init_();
    }

    public static RoomsAdapterImpl build(Context context) {
        RoomsAdapterImpl instance = new RoomsAdapterImpl(context);
        return instance;
    }

    private void init_() {
        repository = RoomsRepositoryImpl.getInstance(context_);
        context = context_;
    }

}
