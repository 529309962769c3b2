package com.welreto.smarthome;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.b.k;
import android.view.View;
import android.view.ViewGroup;

import com.zigberg.smarthome.R;

import org.a.a.a.e;
import org.a.a.b.c;

public final class UpdateRequiredActivity_ extends UpdateRequiredActivity
    implements org.a.a.b.a_2, org.a.a.b.b
{
    public static class IntentBuilder
        extends org.a.a.a.a_2<UpdateRequiredActivity_.IntentBuilder>
    {

        /**
         * Dispatch order is support fragment, then platform fragment, then an Activity context.
         * Only these branches pass the request code i; the final startActivity drops it, so no
         * result comes back in that case.
         */
        public e a(int i) {
            if (supportFragment != null) {
                supportFragment.a(c, i);
            } else
            if (fragment != null) {
                fragment.startActivityForResult(c, i, a);
            } else
            if ((b instanceof Activity)) {
                // Used when the builder's context is an Activity, so the started screen's result
                // returns to that Activity.
                android.support.v4.b.a_2.a((Activity)b, c, i, a);
            } else {
                b.startActivity(c, a);
            }
            return new e(b);
        }

        private Fragment fragment;
        private k supportFragment;

        public IntentBuilder(Context context) {
            super(context, UpdateRequiredActivity_.class);
        }
    }


    public UpdateRequiredActivity_() {
        viewInjector = new c();
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    private void injectFields(Bundle bundle) {
        c.a((org.a.a.b.b) this);
    }

    /**
     * The click listener is attached only if the current layout has open_google_play_button; a
     * layout without it leaves no handler and raises no error.
     */
    public void a(org.a.a.b.a_2 hasViews) {
        View view = hasViews.b(R.id.open_google_play_button);
        if (view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view1) {
                    UpdateRequiredActivity_.this.openGooglePlay();
                }

            });
    }

    public <T extends View> T b(int i) {
        return (T) findViewById(i);
    }

    public void onCreate(Bundle bundle) {
        // As in onCreate elsewhere, the value returned here is restored after super.onCreate, and
        // the layout is set last so the view lookup sees the inflated button.
        c previousViewInjector = c.a(viewInjector);
        injectFields(bundle);
        super.onCreate(bundle);
        c.a(previousViewInjector);
        setContentView(R.layout.activity_update_required);
    }

    public void setContentView(int i) {
        super.setContentView(i);
        viewInjector.a((org.a.a.b.a_2) this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.a((org.a.a.b.a_2) this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutparams) {
        super.setContentView(view, layoutparams);
        viewInjector.a((org.a.a.b.a_2) this);
    }

    /**
     * Final and assigned in the constructor, so every setContentView overload can use it without a
     * null check.
     */
    private final c viewInjector;

}
