package com.welreto.smarthome;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zigberg.smarthome.R;

import org.a.a.b.c;

/**
 * Every setContentView overload hands this activity to viewInjector only after the superclass
 * call, so the views exist when a(hasViews) runs.
 */
public final class SubActivity_ extends PlaceholderActivity
    implements org.a.a.b.a_2, org.a.a.b.b
{

    private final c viewInjector = new c();

    public SubActivity_() {
    }

    private void injectFields(Bundle bundle) {
        c.a((org.a.a.b.b) this);
    }

    /**
     * Looks up sub_content_frame into rootView and then calls setup(). rootView is null if the
     * current layout lacks that id.
     */
    public void a(org.a.a.b.a_2 hasViews) {
        rootView = hasViews.b(R.id.sub_content_frame);
        setup();
    }

    /**
     * The cast is unchecked: the caller picks T, and a mismatched view type fails with
     * ClassCastException where the result is assigned.
     */
    public <T extends View> T b(int i) {
        return (T) findViewById(i);
    }

    public void onCreate(Bundle bundle) {
        // The value returned here goes back into c.a right after super.onCreate, so injectFields
        // and the superclass onCreate are bracketed by that pair of calls.
        c previousViewInjector = c.a(viewInjector);
        injectFields(bundle);
        super.onCreate(bundle);
        c.a(previousViewInjector);
        // The layout is set only after that restore, so the setContentView override below runs
        // with the value c.a was given back.
        setContentView(R.layout.activity_sub);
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
}
