package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(String msg) {
        try {
            // Without a context, gets the current Application through
            // ActivityThread.currentApplication by reflection. A failed lookup only prints the
            // trace and shows nothing.
            show((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null), msg);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
