/*
 * Base class for an on/off button with an icon, a circular background and a status label.
 * setStatus switches all three together: an inactive tint, the plain circle and the off text, or
 * no tint, the active circle and the on text. The three view fields are bound by a subclass and
 * stay null until then.
 */
package com.welreto.smarthome.device;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zigberg.smarthome.R;

public class LabeledOnOffButtonView extends LinearLayout {

    ImageView iconView;

    ImageView backgroundView;

    TextView statusText;

    public LabeledOnOffButtonView(Context context) {
        super(context);
    }

    public void turnOff() {
        setStatus(false);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setStatus(boolean on) {
        if (!on) {
            // Image tint lists exist from API 21 on; on older versions the icon keeps its own
            // colors and only the background and text change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveOnOffButton)));
            }
            backgroundView.setImageResource(R.drawable.button_onoff_circle);
            statusText.setText(R.string.component_power_status_off);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A null tint list removes the inactive tint set in the off branch.
                iconView.setImageTintList(null);
            }
            backgroundView.setImageResource(R.drawable.button_onoff_circle_active);
            statusText.setText(R.string.component_power_status_on);
        }
    }
}
