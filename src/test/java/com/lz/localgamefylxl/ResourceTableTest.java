package com.lz.localgamefylxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void lzadutisLayoutInflatesWithItsFixedIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.lz.fylxl", context.getPackageName());
        assertEquals("view_kp", context.getResources().getResourceEntryName(com.lz.lzadutis.R$layout.view_kp));
        View view = View.inflate(context, com.lz.lzadutis.R$layout.view_kp, null);
        assertTrue(view.findViewById(com.lz.lzadutis.R$id.ll_djs).getLayoutParams() instanceof FrameLayout.LayoutParams);
        View page = View.inflate(context, com.lz.lzadutis.R$layout.activity_reward_video, null);
        assertTrue(page.findViewById(com.lz.lzadutis.R$id.fl_container) instanceof FrameLayout);
    }
}
