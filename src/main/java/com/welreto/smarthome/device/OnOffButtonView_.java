/*
 * Adds a one-time child layout and view binding to OnOffButtonView. Each constructor registers the
 * view as a listener on its own private notifier. onFinishInflate inflates the button layout into
 * this view and fires that notifier. The notifier then calls onViewChanged, which binds the inner
 * and outer icon images and calls turnOff. The static create method runs the same path for a
 * button built in code, because no XML inflater calls onFinishInflate for such a view.
 */
package com.welreto.smarthome.device;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zigberg.smarthome.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnOffButtonView_
    extends OnOffButtonView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the children are added only on the first call; a second call would
     * otherwise inflate the layout again inside this view.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public OnOffButtonView_(Context context) {
        super(context);
        init_();
    }

    public OnOffButtonView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OnOffButtonView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public OnOffButtonView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    // Registers this view with its own notifier, then restores the previous one
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static OnOffButtonView create(Context context) {
        OnOffButtonView_ instance = new OnOffButtonView_(context);
        // A view built with new is not inflated from XML, so onFinishInflate is called here to add
        // the children and bind the fields before the caller gets the instance.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This runs only after inflate has attached the button layout, so both ids are looked up
        // among the children just added.
        iconView = ((ImageView) hasViews.internalFindViewById(R.id.button_inner_icon));
        backgroundView = ((ImageView) hasViews.internalFindViewById(R.id.button_outer_icon));
        turnOff();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
        // caller's cast or assignment, not here.
        return ((T) findViewById(id));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.activity_p2_switch_device_button, this);
            // The notifier fires after the layout is attached, so onViewChanged can find the
            // icons; super.onFinishInflate runs on every call, including later calls that skip
            // inflation.
            onViewChangedNotifier_.notifyViewChanged(((HasViews) this));
        }
        super.onFinishInflate();
    }

}
