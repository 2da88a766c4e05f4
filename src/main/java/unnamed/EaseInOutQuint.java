/*
 * Quintic ease-in-out: time is scaled to 0..2 against half the duration, so it accelerates in the
 * first half and mirrors that in the second.
 */
package unnamed;

public class EaseInOutQuint extends BaseEaseEvaluator {
  @Override public Float ease(float currentTime, float startValue, float endValue, float duration) {
    currentTime /= duration / 2;
    if (currentTime < 1) return endValue / 2 * currentTime * currentTime * currentTime * currentTime * currentTime + startValue;
    // Shifting to -1..0 makes the second half rise from half the change to the full change.
    currentTime -= 2;
    return endValue / 2 * (currentTime * currentTime * currentTime * currentTime * currentTime + 2) + startValue;
  }
}
