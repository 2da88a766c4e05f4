/*
 * Lets a helper reach the hosting page's Activity and Context without depending on that page's
 * class.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Gives JsBridge the activity and context of the page it serves.
 */
public interface ActivityInterface {
    Activity getActivity();

    Context getContext();
}
