/*
 * Shows a long toast with a custom text layout and a background drawable, error and info differing
 * only in background; a previous toast still on screen is cancelled first so the new one replaces
 * it. The context must be set by a subclass such as ContextToastHelper.
 */
package com.welreto.smarthome.common;

import android.content.Context;
import android.widget.Toast;

import com.zigberg.smarthome.R;

public class ToastHelper {
    Context context;

    private Toast lastToast;

    public Toast showError(int resId) {
        // An unknown resource id throws Resources.NotFoundException.
        return showToast(context.getResources().getString(resId), R.drawable.toast_error_background);
    }

    public Toast showError(String text) {
        return showToast(text, R.drawable.toast_error_background);
    }

    public Toast showInfo(int textResId) {
        return showToast(context.getResources().getString(textResId), R.drawable.toast_background);
    }

    public Toast showInfo(String text) {
        return showToast(text, R.drawable.toast_background);
    }

    public Toast showToast(String text, int resId) {

        if (lastToast != null && lastToast.getView().isShown()) {
            lastToast.cancel();
        }

        ToastTextLayout toastLayout =
                ToastTextLayoutImpl.create(context);

        toastLayout.setText(text);
        toastLayout.setBackgroundResource(resId);

        Toast toast = new Toast(context);

        toast.setView(toastLayout);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
        lastToast = toast;

        return toast;
    }
}
