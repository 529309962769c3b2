package com.welreto.smarthome.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose children are clipped to a rectangle of its current size with corners
 * rounded at radius 10.
 */
public class RoundedRelativeLayout extends RelativeLayout {

    /**
     * Reused on every size change, so no new objects are allocated during layout.
     */
    private RectF bounds = new RectF();
    private Path clipPath = new Path();

    /**
     * Class constructor taking only a context. Use this constructor to create {@link RoundedRelativeLayout} objects from your own code.
     *
     * @param context The context.
     */
    public RoundedRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Class constructor taking a context and an attribute set. This constructor is used by the layout engine to construct a {@link RoundedRelativeLayout} from a set of XML attributes.
     *
     * @param context An implementation of Context to access global information about an application environment.
     * @param attrs   An AttributeSet from an XML tag to construct the layout from.
     */
    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Class contructor taking a context, an attribute set, and the default style to use. This constructor is used by the layout engine to construct a {@link RoundedRelativeLayout} from a specific
     * XML tag in the XML resource layout file. For example, when you add a {@link RoundedRelativeLayout} to your layout XML the corresponding {@link RoundedRelativeLayout} object is created using
     * this constructor.
     *
     * @param context      An implementation of Context to access global information about an application environment.
     * @param attrs        An AttributeSet from an XML tag to construct the layout from.
     * @param defStyleAttr A reference to a style resource that supplies defaults values for the layout. Can be 0 to not look for defaults.
     */
    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Class contructor taking a context, an attribute set, a default style, and default style resource to use. You will probaby never need to use this constructor personally. This constructor is
     * there for when using inheritance in custom layouts.
     *
     * @param context      An implementation of Context to access global information about an application environment.
     * @param attrs        An AttributeSet from an XML tag to construct the layout from.
     * @param defStyleAttr A reference to a style resource that supplies defaults values for the layout. Can be 0 to not look for defaults.
     * @param defStyleRes  A resource identifier of a style resource that supplies default values for the layout, used only if defStyle is 0 (no always looked in the theme) or can not be found in the
     *                     theme. Can be 0 to not look for defaults.
     */
    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is applied only to the children and is undone before returning, so later
        // drawing is not clipped.
        int saveCount = canvas.save();

        // Before the first onSizeChanged the path is empty, so nothing from the children is drawn.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The path is rebuilt on each size change; without reset, earlier outlines would pile up.
        // For example, a 200 x 80 view gets a 200 x 80 rectangle with both corner radii set to 10
        // pixels.
        clipPath.reset();
        bounds.set(0, 0, w, h);
        clipPath.addRoundRect(bounds, 10.0f, 10.0f, Path.Direction.CW);
        clipPath.close();
    }
}
