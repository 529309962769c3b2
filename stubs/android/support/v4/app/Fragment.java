// Stand-in for the Android support library's Fragment: the framework android.app.Fragment does the work.
package android.support.v4.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class Fragment extends android.app.Fragment {

    public Fragment() {
    }

    /** As in the support library, the host activity gets the result first and hands it to this fragment. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        ((FragmentActivity) getActivity()).startActivityFromFragment(this, intent, requestCode, options);
    }

    /** Support fragments play view animations (R.anim) on a change; the framework only inflates animators. */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            return null;
        }
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animation.getDuration());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                if (getView() != null) {
                    getView().startAnimation(animation);
                }
            }
        });
        return animator;
    }
}
