/*
 * Maps an animation fraction to a value by linear interpolation between evenly spaced keyframes.
 * It returns 0 for f <= 0 and 1 for f >= 1, whatever the keyframes hold.
 */
package unnamed;

import android.view.animation.Interpolator;

public abstract class KeyframeInterpolator implements Interpolator {
    public final float[] keyframes;
    public final float stepSize;

    public KeyframeInterpolator(float[] keyframes) {
        this.keyframes = keyframes;
        // Distance between keyframes on the 0–1 axis, so at least two keyframes are needed.
        this.stepSize = 1.0f / (keyframes.length - 1);
    }

    @Override
    public float getInterpolation(float f) {
        if (f >= 1.0f) {
            return 1.0f;
        }
        if (f <= 0.0f) {
            return 0.0f;
        }
        // Example with five keyframes and f = 0.6: index = (int)(4 × 0.6) = 2 and step is 0.25, so
        // the result is frames[2] + 0.4 × (frames[3] − frames[2]). The min keeps index within the
        // last segment.
        int index = Math.min((int) ((this.keyframes.length - 1) * f), this.keyframes.length - 2);
        float step = this.stepSize;
        float[] frames = this.keyframes;
        float start = frames[index];
        return (((f - (index * step)) / step) * (frames[index + 1] - start)) + start;
    }
}
