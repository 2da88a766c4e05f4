/*
 * Checks under Robolectric that layouts inflate. The lzadutis library's layouts must resolve
 * inside the app's own package with the ids its code expects. Every XML file under
 * src/main/res/layout must inflate with AppTheme applied.
 */
package com.lz.localgamefylxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void lzadutisLayoutInflatesWithItsFixedIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.lz.fylxl", context.getPackageName());
        // The entry name must resolve from the library id, so the id is present in the merged
        // resource table.
        assertEquals("view_kp", context.getResources().getResourceEntryName(com.lz.lzadutis.R$layout.view_kp));
        View view = View.inflate(context, com.lz.lzadutis.R$layout.view_kp, null);
        assertTrue(view.findViewById(com.lz.lzadutis.R$id.ll_djs).getLayoutParams() instanceof FrameLayout.LayoutParams);
        View page = View.inflate(context, com.lz.lzadutis.R$layout.activity_reward_video, null);
        assertTrue(page.findViewById(com.lz.lzadutis.R$id.fl_container) instanceof FrameLayout);
    }

    @Test
    public void everyLayoutOfTheAppInflates() throws Exception {
        // AppTheme is wrapped around the application so layouts that use theme attributes can
        // resolve them.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The basedir property falls back to "."; if the directory is missing, list() returns null
        // and the loop throws NullPointerException.
        for (String file : new File(System.getProperty("basedir", "."), "src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                // A missing R.layout field throws NoSuchFieldException, which is not a
                // RuntimeException, so it fails the test without the layout wrapper.
                LayoutInflater.from(context).inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException e) {
                // Names the failing layout so one bad file is easy to find among all the layouts.
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
