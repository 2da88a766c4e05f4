package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * Handles a server answer whose status is not 0: shows its URL-encoded "msg" as a toast.
 */
public class ErrorHandler {

    public static void handle(Context context, String json) {
        try {
            String msg = new JSONObject(json).optString("msg");
            if (context != null && !TextUtils.isEmpty(msg)) {
                ToastUtil.show(context, URLDecoder.decode(msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
