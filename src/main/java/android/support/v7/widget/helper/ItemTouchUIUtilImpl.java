/*
 * Draws an item that ItemTouchHelper is swiping or dragging, in one of three variants. Gingerbread
 * hides the real view and paints it through the RecyclerView canvas at the offset, with drags
 * drawn in onDrawOver. Honeycomb moves the view with translation properties. Lollipop extends
 * Honeycomb and also lifts an active view above its siblings by elevation. In each variant
 * clearView undoes what onSelected and onDraw left on the view, so it has to run when the
 * interaction ends.
 */
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemTouchUIUtilImpl {

  static class Gingerbread implements ItemTouchUIUtil {
    /**
     * The save and restore pair keeps the translation local to this one child; without restore,
     * every later drawing on the canvas would also be shifted by dx and dy.
     */
    private void draw(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy) {
      canvas.save();
      canvas.translate(dx, dy);
      recyclerView.drawChild(canvas, view, 0);
      canvas.restore();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int state,
        boolean active) {
      // A drag is drawn only by onDrawOver, so each state is drawn by exactly one of the two methods.
      if (state != ItemTouchHelper.ACTION_STATE_DRAG) {
        draw(canvas, recyclerView, view, dx, dy);
      }
    }

    @Override
    public void clearView(View view) {
      // onSelected sets View.INVISIBLE, which hides the view but keeps its layout space.
      view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int state,
        boolean active) {
      if (state == ItemTouchHelper.ACTION_STATE_DRAG) {
        draw(canvas, recyclerView, view, dx, dy);
      }
    }

    @Override
    public void onSelected(View view) {
      view.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Passes dx and dy straight to ViewCompat for the view and draws nothing; onDrawOver and onSelected are empty.
   */
  static class Honeycomb implements ItemTouchUIUtil {
    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int state,
        boolean active) {
      // Translation moves the drawn view without a new layout pass; for example, dx 40 and dy -10
      // show it 40 px right of its slot and 10 px above it.
      ViewCompat.setTranslationX(view, dx);
      ViewCompat.setTranslationY(view, dy);
    }

    @Override
    public void clearView(View view) {
      ViewCompat.setTranslationX(view, 0.0f);
      ViewCompat.setTranslationY(view, 0.0f);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int state,
        boolean active) {
    }

    @Override
    public void onSelected(View view) {
    }
  }


  public static class Lollipop extends Honeycomb {
    // Highest elevation among the other children of the RecyclerView
    private float findMaxElevation(RecyclerView recyclerView, View view) {
      int childCount = recyclerView.getChildCount();
      // Starting at 0 means an empty list, or siblings with lower elevations, still yields 0, so
      // the raised view gets at least 1.
      float maxElevation = 0.0f;
      for (int i = 0; i < childCount; i++) {
        View childAt = recyclerView.getChildAt(i);
        // The moving view is skipped so its own raised elevation never feeds the maximum; for
        // example, siblings at 2 and 4 give 4.
        if (childAt != view) {
          float elevation = ViewCompat.getElevation(childAt);
          if (elevation > maxElevation) {
            maxElevation = elevation;
          }
        }
      }
      return maxElevation;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int state,
        boolean active) {
      // The tag marks that the original elevation is already saved, so only the first active frame
      // raises the view and the saved value is never overwritten with the raised one; with
      // siblings at 4, the view goes to 5.
      if (active && view.getTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation) == null) {
        Float previousElevation = ViewCompat.getElevation(view);
        ViewCompat.setElevation(view, 1.0f + findMaxElevation(recyclerView, view));
        view.setTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation, previousElevation);
      }
      super.onDraw(canvas, recyclerView, view, dx, dy, state, active);
    }

    @Override
    public void clearView(View view) {
      Object tag = view.getTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation);
      // Elevation is restored only when a Float was saved, and the tag is then cleared so the next
      // activation records a fresh value.
      if (!(tag == null || !(tag instanceof Float))) {
        ViewCompat.setElevation(view, ((Float) tag).floatValue());
      }
      view.setTag(android.support.v7.recyclerview.R.id.item_touch_helper_previous_elevation, null);
      super.clearView(view);
    }
  }
}
