/*
 * Makes an AnimatorSet last until its latest-ending child finishes, by adding an int animator from
 * 0 to 0 whose duration is the largest start delay plus duration.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.util.List;

/** @noinspection unused*/
public abstract class AnimatorUtils {

    public static void playWithTailDelay(AnimatorSet animatorSet, List animators) {
        int animatorsSize = animators.size();

        long lastEndTime = 0;
        // For delay 100 with duration 200 and delay 0 with duration 500, lastEndTime becomes
        // max(300, 500) = 500.
        for (int i = 0; i < animatorsSize; i++) {
            Animator animator = (Animator) animators.get(i);
            lastEndTime = Math.max(lastEndTime, animator.getStartDelay() + animator.getDuration());
        }

        // Add an empty animator so that the AnimatorSet's duration includes the delay.
        ValueAnimator emptyDelayAnim = ValueAnimator.ofInt(0, 0);
        emptyDelayAnim.setDuration(lastEndTime);

        // The caller's list is changed in place, so it must accept add.
        animators.add(0, emptyDelayAnim);

        animatorSet.playTogether(animators);
    }
}
