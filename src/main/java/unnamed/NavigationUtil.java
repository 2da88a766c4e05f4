/*
 * Starts IndexActivity without extras, whatever page and extra are passed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.lz.localgamefylxl.activity.IndexActivity;

/** Opens a page of IndexActivity; this version's IndexActivity has one page and shows itself. */
public class NavigationUtil {

    public static void startPage(Context context, int page, String extra) {
        context.startActivity(new Intent(context, IndexActivity.class));
    }
}
