/*
 * Shows a round on/off button with an icon and a circular background but no label. setStatus dims
 * the icon and shows the plain circle for off, or clears the tint and shows the active circle for
 * on. iconView and backgroundView are not set here and stay null until bound, so setIcon and
 * setStatus need that binding first. The four constructors cover creation in code and inflation
 * from XML with attributes and styles.
 */
package com.welreto.smarthome.device;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zigberg.smarthome.R;

public class OnOffButtonView extends LinearLayout {

    ImageView iconView;

    ImageView backgroundView;

    public OnOffButtonView(Context context) {
        super(context);
    }

    public OnOffButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnOffButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnOffButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void turnOff() {
        setStatus(false);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setStatus(boolean on) {
        if (!on) {
            // The tint applies only on API 21 and later; older versions change only the
            // background.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveOnOffButton)));
            }
            backgroundView.setImageResource(R.drawable.button_onoff_circle);
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconView.setImageTintList(null);
            }
            backgroundView.setImageResource(R.drawable.button_onoff_circle_active);
        }
    }
}
