/*
 * Cubic ease-in: change × (t/d)³ + start, so halfway through it has covered one eighth of the
 * change.
 */
package unnamed;

public class EaseInCubic extends BaseEaseEvaluator {
  @Override public Float ease(float currentTime, float startValue, float endValue, float duration) {
    return endValue * (currentTime /= duration) * currentTime * currentTime + startValue;
  }
}
