// Stand-in for the app's OAID helper over the MSA OAID SDK, which is not served: the id is empty.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OaidHelper {
  public interface Callback {
    void onOaid(String oaid);
  }

  private final Callback callback;

  public OaidHelper(Callback callback) {
    this.callback = callback;
  }

  /** Answers an empty id on the main thread. */
  public void start(Context context, String cert) {
    new Handler(Looper.getMainLooper()).post(() -> callback.onOaid(""));
  }
}
