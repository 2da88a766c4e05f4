/*
 * Parses the answer with org.json. msg may be absent, and status reads as 0 when it is missing.
 * Any parse or decode exception is printed and swallowed, so a malformed body shows no toast and
 * opens no page.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lz.localgamefylxl.activity.IndexActivity;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * Handles a server answer whose status is not 0: shows its URL-encoded "msg" as a toast. Status 2
 * (the user is unknown or the token stale) also brings IndexActivity to the front with the extra
 * type=login, which opens its login page.
 */
public class ErrorHandler {

    public static void handle(Context context, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String msg = obj.optString("msg");
            if (context != null && !TextUtils.isEmpty(msg)) {
                // The single-argument URLDecoder.decode uses the platform default charset and
                // turns '+' into a space.
                ToastUtil.show(context, URLDecoder.decode(msg));
            }
            if (context != null && obj.optInt("status") == 2) {
                Intent intent = new Intent(context, IndexActivity.class).putExtra("type", "login");
                // Starting an activity from a context that is not an Activity, such as the
                // application, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
