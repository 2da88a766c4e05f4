/*
 * Linear easing: start plus change × t/d, so at t = d/4 the value is a quarter of the way.
 */
package unnamed;

public class EaseLinear extends BaseEaseEvaluator {
  @Override public Float ease(float currentTime, float startValue,
      float endValue, float duration) {
    return endValue * currentTime / duration + startValue;
  }
}
