/*
 * Adapts easing formulas to Android's TypeEvaluator. evaluate turns the animator's fraction into
 * elapsed time using the duration field and calls the subclass's ease. It then reports the result
 * to every registered ValueUpdateListener before returning it.
 */
package unnamed;

import android.animation.TypeEvaluator;

import java.util.ArrayList;

public abstract class BaseEaseEvaluator implements TypeEvaluator<Number> {
  public ArrayList<ValueUpdateListener> listeners = new ArrayList<>();
  public float duration;

  public void addListener(ValueUpdateListener... vul) {
    for (ValueUpdateListener vu : vul) {
      listeners.add(vu);
    }
  }

  public interface ValueUpdateListener {
    void onUpdate(float currentTime, float currentValue, float startValue, float endValue, float duration);
  }

  public abstract Float ease(float currentTime, float startValue, float endValue, float duration);

  @Override
  public final Float evaluate(float fraction, Number startValue, Number endValue) {
    float time = fraction * duration;
    float start = startValue.floatValue();
    // ease receives the change, not the target: for start 10 and end 30 it gets 20, and with
    // duration 1000 and fraction 0.5 the time is 500.
    float end = endValue.floatValue() - start;
    float current = ease(time, start, end, duration);
    for (ValueUpdateListener vu : listeners) {
      vu.onUpdate(time, current, start, end, duration);
    }
    return current;
  }
}
