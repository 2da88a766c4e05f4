/*
 * Elastic ease-out: an exponentially decaying sine overshoots and settles on start + change, with
 * exact values returned at t = 0 and t = d.
 */
package unnamed;

public class EaseOutElastic extends BaseEaseEvaluator {
  @Override public Float ease(float currentTime, float startValue, float endValue, float duration) {
    if (currentTime == 0) return startValue;
    if ((currentTime /= duration) == 1) return startValue + endValue;
    // The period is 30% of the duration, and the quarter-period shift s starts the sine at its
    // lowest point.
    float p = duration * 0.3f;
    float a = endValue;
    float s = p / 4;
    return (a * (float)Math.pow(2,-10 * currentTime) * (float)Math.sin((currentTime * duration-s) * (2 * (float)Math.PI) / p) + endValue + startValue);
  }
}
