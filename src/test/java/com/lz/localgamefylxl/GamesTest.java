/*
 * Robolectric tests that play the six index games through their views. Each test either opens the
 * game from the index tile with the intent the tile gives (fromTile) or builds it directly with a
 * game_scene extra. It then plays five rounds with one deliberate mistake and checks the result
 * page, the best time stored in GamePrefs, restart and back. The choreographer is paused and time
 * moves only through Idle or the controllers, so every wait is in clock milliseconds. The index
 * controller is kept in a field so it can be destroyed after each test.
 */
package com.lz.localgamefylxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamefylxl.activity.ColorBhActivity;
import com.lz.localgamefylxl.activity.ColorCzActivity;
import com.lz.localgamefylxl.activity.ColorHxActivity;
import com.lz.localgamefylxl.activity.ColorTxActivity;
import com.lz.localgamefylxl.activity.CzVipActivity;
import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.activity.JsFyActivity;
import com.lz.localgamefylxl.activity.SetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import unnamed.GamePrefs;

/** The six games of the index, started with the intent its tiles give, played through their views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class GamesTest {
    /**
     * The five per-round result slots in round order. wrongSlot in assertResultThenRestartAndBack
     * is an index into this array, 0 to 4.
     */
    private static final int[] SLOTS = {R.id.tv_click_time1, R.id.tv_click_time2, R.id.tv_click_time3,
            R.id.tv_click_time4, R.id.tv_click_time5};

    private ActivityController<IndexActivity> index;

    @Before
    public void fresh() throws Exception {
        // Pauses the shadow choreographer so frame callbacks, and the animations driven by them,
        // move only as the looper clock is advanced.
        ShadowChoreographer.setPaused(true);
        new StartTest().fresh();
    }

    @After
    public void closeIndex() {
        // Only tests that went through fromTile set the field, so the other tests leave nothing to
        // close.
        if (index != null) index.destroy();
    }

    /** Starts the index (logged in, scene config loaded), clicks the tile and starts the game with the intent it gives. */
    private <T extends Activity> T fromTile(int tile, Class<T> type, String scene) throws Exception {
        // The server is started and the policy marked as agreed before the index is built. The
        // test then waits up to 30 s of clock for login and the scene configs.
        StandInServer.start();
        GamePrefs.getInstance(RuntimeEnvironment.getApplication()).setAgreedPolicy(true);
        index = Robolectric.buildActivity(IndexActivity.class).setup();
        assertTrue(Idle.until(() -> index.get().loggedIn && index.get().sceneConfigs != null, 30000));
        click(index.get(), tile);
        Intent intent = shadowOf(index.get()).getNextStartedActivity();
        // The tile must pass the scene as the "game_scene" extra; the game is then built from that
        // same intent.
        assertEquals(scene, intent.getStringExtra("game_scene"));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> ActivityController<T> started(Class<T> type, String scene) {
        // The intent names the component explicitly, with the scene extra the tiles would give.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("game_scene", scene)).setup();
    }

    private static <T extends Activity> T game(Class<T> type, String scene) {
        return started(type, scene).get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static long ms(String seconds) {
        // Seconds text to whole milliseconds, rounded half up: "0.512" gives 512 and "1.2345"
        // gives 1235.
        return Math.round(Double.parseDouble(seconds) * 1000);
    }

    private static int color(View v) {
        // Reads a plain colour background directly, and any other background as a
        // GradientDrawable's default colour. Any other drawable type throws ClassCastException.
        return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor()
                : ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    /** Result page with five times, the wrong one at least the 1 s penalty; the average kept as best; then restart and back. */
    private static void assertResultThenRestartAndBack(Activity a, String scene, int wrongSlot) throws Exception {
        // Waits up to 8 s for the result page and for the day's play counter to read "1".
        assertTrue(Idle.until(() -> shown(a, R.id.ll_pass_gk) && "1".equals(text(a, R.id.tv_day_wdxlcs)), 8000));
        // The deliberate mistake must show at least the 1 s penalty in its slot.
        assertTrue(ms(text(a, SLOTS[wrongSlot])) >= 1000);
        long average = 0;
        // Averages the five rounded slot times. For example 300, 310, 320, 330 and 1500 ms give
        // 2760 / 5 = 552 ms, so a shown average of 0.552 or 0.553 passes the 1 ms tolerance.
        for (int slot : SLOTS) average += ms(text(a, slot));
        assertTrue(Math.abs(average / 5 - ms(text(a, R.id.tv_pass_gk_xlys))) <= 1);
        // The best is stored under the scene and "3X3", in milliseconds.
        assertEquals(ms(text(a, R.id.tv_pass_gk_xlys)), GamePrefs.getInstance(a).getBestTime(scene, "3X3"));
        assertTrue(shown(a, R.id.iv_pass_gk_xjl));
        click(a, R.id.tv_btn_restart);
        assertFalse(shown(a, R.id.ll_pass_gk));
        assertTrue(shown(a, R.id.ll_gk_txt_js));
        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }

    private static void touch(View v) {
        // Both events go through dispatchTouchEvent at (0,0), so the view's own touch handling
        // decides the result.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Finds a cell by the number in its label and throws AssertionError if no cell shows it.
     */
    private static View cell(ViewGroup grid, String number) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            if (number.equals(((TextView) c.findViewById(R.id.iv_grid_sz)).getText().toString())) return c;
        }
        throw new AssertionError("no cell " + number);
    }

    @Test
    public void setfgTapsOneToNineWithAMistakeThenKeepsAndReportsTheTime() throws Exception {
        SetActivity a = fromTile(R.id.fl_index_set, SetActivity.class, "setfg");
        ViewGroup grid = a.findViewById(R.id.ll_gz_list);
        assertEquals(9, grid.getChildCount());
        click(a, R.id.fl_btn_start);
        // Touching 2 before 1 is the single mistake; the result page later counts it as "1".
        touch(cell(grid, "2"));
        for (int n = 1; n <= 9; n++) {
            // Each tap waits 100 ms, and the next-number label must already show the number about
            // to be tapped.
            Idle.run(100);
            assertEquals("" + n, text(a, R.id.tv_gameing_nextsz));
            touch(cell(grid, "" + n));
        }
        assertTrue(shown(a, R.id.ll_pass_gk));
        assertEquals("1", text(a, R.id.tv_pass_gk_cw));
        long time = ms(text(a, R.id.tv_pass_gk_xlys));
        assertTrue(time > 0);
        assertEquals(text(a, R.id.tv_pass_gk_xlys), text(a, R.id.tv_pass_gk_wdzj));
        // This game stores its best under "setfg3x3" and "3", not under the scene and "3X3" used
        // by the other games.
        assertEquals(time, GamePrefs.getInstance(a).getBestTime("setfg3x3", "3"));
        // The all-network best arrives from the server. It must not be slower than the time just
        // posted.
        assertTrue(Idle.until(() -> !"0".equals(text(a, R.id.tv_pass_gk_qwzj)), 10000));
        assertTrue(ms(text(a, R.id.tv_pass_gk_qwzj)) <= time);
        click(a, R.id.tv_btn_restart);
        assertFalse(shown(a, R.id.ll_pass_gk));
        // Restart hides the result page and sets the next number back to 1.
        assertEquals("1", text(a, R.id.tv_gameing_nextsz));
        click(a, R.id.tv_btn_bkindex);
        assertTrue(a.isFinishing());
    }

    @Test
    public void setfgGridSizeChoiceRebuildsTheGrid() throws Exception {
        SetActivity a = game(SetActivity.class, "setfg");
        click(a, R.id.ll_select_input);
        ViewGroup options = a.findViewById(R.id.ll_select_mtype);
        assertTrue(options.isShown());
        // Option 1 is the 16-cell board. The 400 ms wait lets the options panel close, and the
        // range and the other label follow the new size.
        options.getChildAt(1).performClick();
        Idle.run(400);
        assertFalse(options.isShown());
        assertEquals(16, ((ViewGroup) a.findViewById(R.id.ll_gz_list)).getChildCount());
        assertEquals("1~16", text(a, R.id.tv_sz_fanwei));
        assertEquals("15", text(a, R.id.tv_cktime));
    }

    @Test
    public void setfgSmallerBoardChosenMidRoundEndsTheRound() throws Exception {
        SetActivity a = game(SetActivity.class, "setfg");
        ViewGroup options = a.findViewById(R.id.ll_select_mtype), grid = a.findViewById(R.id.ll_gz_list);
        click(a, R.id.ll_select_input);
        options.getChildAt(1).performClick();
        Idle.run(400);
        click(a, R.id.fl_btn_start);
        // Tapping 1 to 10 on the 16-cell board leaves 11 as the next number.
        for (int n = 1; n <= 10; n++) {
            touch(cell(grid, "" + n));
            Idle.run(100);
        }
        assertEquals("11", text(a, R.id.tv_gameing_nextsz));
        click(a, R.id.ll_select_input);
        // Switching to the 9-cell board mid-round ends the round. A touch then isn't counted, and
        // the start button and intro text come back.
        options.getChildAt(0).performClick();
        Idle.run(400);
        assertEquals(9, grid.getChildCount());
        touch(cell(grid, "1"));
        assertTrue(shown(a, R.id.ll_gk_txt_js) && shown(a, R.id.fl_btn_start));
        click(a, R.id.fl_btn_start);
        // After starting again, tapping 1 moves the next number to 2.
        touch(cell(grid, "1"));
        assertEquals("2", text(a, R.id.tv_gameing_nextsz));
    }

    @Test
    public void setfgTimeRunsOnAfterAPauseAndRestartsFromZero() throws Exception {
        ActivityController<SetActivity> c = started(SetActivity.class, "setfg");
        SetActivity a = c.get();
        click(a, R.id.fl_btn_start);
        Idle.run(2000);
        // The timer text is hours:minutes:seconds, and 2 s of clock shows as 00:00:02.
        assertEquals("00:00:02", text(a, R.id.tv_time));
        // A pause and resume doesn't stop the timer: 2 more seconds give 00:00:04.
        c.pause().resume();
        Idle.run(2000);
        assertEquals("00:00:04", text(a, R.id.tv_time));
        click(a, R.id.tv_gameing_restart);
        Idle.run(1000);
        // The in-game restart sets the timer back to zero, so 1 s later it reads 00:00:01.
        assertEquals("00:00:01", text(a, R.id.tv_time));
    }

    @Test
    public void startButtonPulseStopsWithTheScreen() throws Exception {
        ActivityController<SetActivity> set = started(SetActivity.class, "setfg");
        click(set.get(), R.id.ll_select_input);
        ((ViewGroup) set.get().findViewById(R.id.ll_select_mtype)).getChildAt(1).performClick();
        Idle.run(400);
        ActivityController<ColorCzActivity> cz = started(ColorCzActivity.class, "czys");
        for (ActivityController<? extends Activity> c : Arrays.asList(set, cz)) {
            View start = c.get().findViewById(R.id.fl_btn_start);
            Idle.run(200);
            c.pause().stop().destroy();
            // The background is read after destroy. It must be the same object 500 ms later, so
            // the pulse no longer changes it.
            Drawable background = start.getBackground();
            Idle.run(500);
            assertSame(background, start.getBackground());
        }
    }

    @Test
    public void ysbhMissBeforeTheColourThenFourHits() throws Exception {
        ColorBhActivity a = game(ColorBhActivity.class, "ysbh");
        click(a, R.id.tv_btn_start);
        // The first click comes before any colour is shown, so round 1 is the miss in slot 0.
        click(a, R.id.iv_btn_click);
        for (int round = 2; round <= 5; round++) {
            final String r = "" + round;
            // Each later round waits until its number shows, no lost or ok mark is visible and
            // colorView's colour differs from 0xFFE2F0FD.
            assertTrue(Idle.until(() -> r.equals(text(a, R.id.tv_progress)) && !shown(a, R.id.ll_lost)
                    && !shown(a, R.id.iv_ok) && color(a.colorView) != 0xFFE2F0FD, 7000));
            click(a, R.id.iv_btn_click);
        }
        assertResultThenRestartAndBack(a, "ysbh", 0);
    }

    @Test
    public void czysFourRightCellsAndOneWrong() throws Exception {
        ColorCzActivity a = game(ColorCzActivity.class, "czys");
        // COLOR_MAP is a private static field, read by reflection; it is looked up by the prompt
        // text.
        Field f = ColorCzActivity.class.getDeclaredField("COLOR_MAP");
        f.setAccessible(true);
        Map<?, ?> colors = (Map<?, ?>) f.get(null);
        ViewGroup grid = a.findViewById(R.id.ll_gz_list);
        click(a, R.id.fl_btn_start);
        for (int round = 1; round <= 5; round++) {
            int want = (Integer) colors.get(text(a, R.id.tvColorPrompt));
            for (int i = 0; i < grid.getChildCount(); i++) {
                View c = grid.getChildAt(i);
                // Rounds 1 to 4 click the first cell whose colour equals the prompt's; round 5
                // clicks the first cell that differs, making slot 4 the wrong one.
                if ((color(c.findViewById(R.id.ll_grid_container)) == want) == (round < 5)) {
                    c.performClick();
                    break;
                }
            }
            // 1100 ms of clock between rounds.
            Idle.run(1100);
        }
        assertResultThenRestartAndBack(a, "czys", 4);
    }

    @Test
    public void jsfyFourTapsInTimeAndOneAfterTheCountdown() throws Exception {
        JsFyActivity a = game(JsFyActivity.class, "jsfy");
        click(a, R.id.tv_btn_click);
        for (int round = 1; round <= 5; round++) {
            if (round > 1) {
                // From round 2 on, the button first has to show the next-question label and be
                // clicked to open the question.
                Idle.run(1100);
                assertEquals("下一题", text(a, R.id.tv_btn_click));
                click(a, R.id.tv_btn_click);
            }
            // Rounds 1 to 4 tap 700 ms after starting; round 5 waits 5500 ms, past the countdown,
            // so slot 4 is the late one.
            Idle.run(round < 5 ? 700 : 5500);
            click(a, R.id.tv_btn_click);
        }
        assertResultThenRestartAndBack(a, "jsfy", 4);
        assertTrue(ms(text(a, R.id.tv_click_time1)) > 4000);
    }

    @Test
    public void yshxWrongJudgementThenFourRight() throws Exception {
        ColorHxActivity a = game(ColorHxActivity.class, "yshx");
        click(a, R.id.tv_btn_start);
        for (int round = 1; round <= 5; round++) {
            final String r = "" + round;
            assertTrue(Idle.until(() -> r.equals(text(a, R.id.tv_progress)) && shown(a, R.id.ll_btn_xuanze), 3000));
            // same is true when the prompt's colour equals the colour shown.
            boolean same = ColorHxActivity.COLOR_MAP.get(text(a, R.id.tvColorPrompt)) == color(a.findViewById(R.id.fl_color));
            // Round 1 gives the opposite answer and later rounds the true one, so slot 0 is the
            // wrong judgement.
            click(a, same == (round > 1) ? R.id.iv_btn_dui : R.id.iv_btn_cuo);
        }
        assertResultThenRestartAndBack(a, "yshx", 0);
    }

    @Test
    public void txydOneTapBeforeTheMatchAndHitsOnTheMatch() throws Exception {
        ColorTxActivity a = game(ColorTxActivity.class, "txyd");
        ImageView left = a.findViewById(R.id.iv_left_img), right = a.findViewById(R.id.iv_right_img);
        click(a, R.id.tv_btn_start);
        int wrongSlot = -1;
        for (int round = 1; round <= 5; round++) {
            final String r = "" + round;
            assertTrue(Idle.until(() -> r.equals(text(a, R.id.tv_progress)) && left.getDrawable() != null, 4000));
            // Two images match when their drawables were made from the same resource id.
            boolean match = shadowOf(left.getDrawable()).getCreatedFromResId() == shadowOf(right.getDrawable()).getCreatedFromResId();
            // The first round that opens on a mismatch is tapped at once as the mistake. Every
            // other round waits up to 11 s for a match before the tap.
            if (wrongSlot < 0 && !match) {
                wrongSlot = round - 1;
            } else {
                assertTrue(Idle.until(() -> shadowOf(left.getDrawable()).getCreatedFromResId()
                        == shadowOf(right.getDrawable()).getCreatedFromResId(), 11000));
            }
            click(a, R.id.iv_btn_click);
        }
        assertResultThenRestartAndBack(a, "txyd", wrongSlot);
    }

    @Test
    public void txydLeavingDuringTheTapAnimationStartsNoFurtherRound() throws Exception {
        ActivityController<ColorTxActivity> c = started(ColorTxActivity.class, "txyd");
        ColorTxActivity a = c.get();
        ImageView left = a.findViewById(R.id.iv_left_img);
        click(a, R.id.tv_btn_start);
        assertTrue(Idle.until(() -> left.getDrawable() != null, 4000));
        click(a, R.id.iv_btn_click);
        // The screen is left 200 ms into the tap animation. 3 s later the progress must still read
        // 1.
        Idle.run(200);
        c.pause().stop().destroy();
        Idle.run(3000);
        assertEquals("1", text(a, R.id.tv_progress));
    }

    @Test
    public void czysPlayLimitOffersVipOrAnAdAndStaysInForce() throws Exception {
        ColorCzActivity a = fromTile(R.id.fl_index_czys, ColorCzActivity.class, "czys");
        ViewGroup floats = a.findViewById(R.id.fl_float), grid = a.findViewById(R.id.ll_gz_list);
        int plays = 0;
        // Each loop clicks start, plays five rounds and restarts. It stops when a gate panel
        // appears or after nine plays.
        for (click(a, R.id.fl_btn_start); floats.getChildCount() == 0 && plays < 9; click(a, R.id.fl_btn_start)) {
            for (int round = 1; round <= 5; round++) {
                // Always the first cell, right or wrong; only the count of plays matters here.
                grid.getChildAt(0).performClick();
                Idle.run(1100);
            }
            assertTrue(Idle.until(() -> shown(a, R.id.ll_pass_gk), 2000));
            Idle.run(500);
            plays++;
            click(a, R.id.tv_btn_restart);
        }
        // The gate appears after exactly five plays, and the intro text stays shown behind it.
        assertEquals(5, plays);
        assertTrue(shown(a, R.id.ll_gk_txt_js));
        click(a, R.id.ll_czvip);
        assertEquals(CzVipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Closing the VIP page and starting again brings the gate back, so the limit stays in
        // force.
        click(a, R.id.iv_close);
        Idle.run(600);
        click(a, R.id.fl_btn_start);
        assertTrue(floats.getChildCount() > 0 && shown(a, R.id.ll_gk_txt_js));
        // The extra-chance option goes through the ad. Within 20 s the gate is gone and the game
        // view is shown.
        click(a, R.id.fl_more_chance);
        assertTrue(Idle.until(() -> floats.getChildCount() == 0 && shown(a, R.id.ll_gk_txt_gameing), 20000));
    }
}
