/*
 * Runs one activity under Robolectric with native graphics on a fixed 360x720dp xhdpi screen,
 * after making sure StandInServer is up so the app's requests reach it. start builds the Intent
 * from system properties, drives the activity through setup and idles for the configured time. It
 * then walks the decor view with collectTexts and draws it into a bitmap. If a dialog is showing,
 * its texts are appended and its view is drawn centred on top. Both output files are named after
 * the activity's simple class name.
 */
package com.lz.localgamefylxl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (see README): the host's part. Starts an activity (start.activity, default the
 * launcher) with the extras of start.extras ("key=value,key2=value2"), lets it run start.seconds of
 * clock time with no clicks, writes the texts on the screen to target/start/NAME.txt and saves the screen
 * as target/start/NAME.png.
 * It runs only when asked for with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first so that the hosts property is set before the activity sends its first
        // request.
        StandInServer.start();
        String name = System.getProperty("start.activity", "com.lz.localgamefylxl.activity.IndexActivity");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        // Each comma-separated pair splits at its first '=', so "a=b=c" gives key a and value
        // "b=c". Pairs with no '=' or a leading '=' (eq <= 0) are skipped, which also covers the
        // empty default.
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // start.seconds counts whole seconds, so the default "8" idles 8000 ms; a non-numeric
        // value throws NumberFormatException.
        Idle.run(Long.parseLong(System.getProperty("start.seconds", "8")) * 1000);

        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder("== " + name + " texts:\n");
        collectTexts(screen, texts);
        // Only the most recent dialog is used, and only while it is showing; older dialogs under
        // it are neither listed nor drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            texts.append("== dialog texts:\n");
            collectTexts(dialogView, texts);
        }
        // The size comes from the decor view after layout; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialogView != null) {
            // Shifts the canvas by half the size difference so the dialog lands centred. For
            // example, a 600 px wide dialog on a 720 px wide screen is drawn from x = 60.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File out = new File(System.getProperty("basedir", "."), "target/start/" + type.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        texts.append("== screen saved as ").append(out.getAbsolutePath()).append('\n');
        // The text file sits next to the PNG, ends with the PNG's absolute path, and is
        // overwritten on each run.
        Files.write(new File(out.getParentFile(), type.getSimpleName() + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Depth-first walk in layout order. A view that is not VISIBLE is skipped together with its
     * whole subtree, so INVISIBLE and GONE branches add nothing. Each non-empty text of a
     * TextView, including its subclasses, becomes one line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
