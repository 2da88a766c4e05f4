/*
 * Dialog whose show and cancel are handed to a DialogHelper built from the activity and this
 * dialog.
 */
package unnamed;

import android.app.Activity;

public class LoadingDialog extends BaseDialog {
  public final DialogHelper helper;

  public LoadingDialog(Activity activity) {
    helper = new DialogHelper(activity, this);
  }

  @Override
  public void cancel() {
    helper.cancel();
  }

  @Override
  public void show() {
    helper.show();
  }
}
