/*
 * Robolectric tests of the level-based games: the rules panel, level 1 played with right answers
 * and exactly one wrong one, the score page and the move to the next level. It also covers the
 * intro screen, the ad and VIP gates, and levels out of range. Each game is driven by a Consumer
 * that playToEnd calls every 100 ms of clock. The Consumer reads the game view's fields to pick
 * its answer and sends it through answer(), which checks the score change and sets wrongGiven.
 * wrongNow holds back the single mistake until the score is above 0, so its penalty can be seen.
 */
package com.lz.localgamefylxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamefylxl.activity.ColorBhActivity;
import com.lz.localgamefylxl.activity.ColorHxActivity;
import com.lz.localgamefylxl.activity.ColorTxActivity;
import com.lz.localgamefylxl.activity.CzVipActivity;
import com.lz.localgamefylxl.activity.HxzlActivity;
import com.lz.localgamefylxl.activity.JiSuanFanYingActivity;
import com.lz.localgamefylxl.activity.SbkxActivity;
import com.lz.localgamefylxl.activity.SxzyActivity;
import com.lz.localgamefylxl.activity.WanFaIntroActivity;
import com.lz.localgamefylxl.view.HxzlItem;
import com.lz.localgamefylxl.view.HxzlView;
import com.lz.localgamefylxl.view.SbkxView;
import com.lz.localgamefylxl.view.ScoreEndPageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import unnamed.LevelConfig;
import unnamed.TiliAdManager;

@RunWith(RobolectricTestRunner.class)
public class LevelGamesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set once a wrong answer has been sent. JUnit builds a new instance for each test, so it
     * starts false every time.
     */
    private boolean wrongGiven;

    @Before
    public void fresh() throws Exception {
        new StartTest().fresh();
        // Every media source reports a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A player's click, later than the 500 ms double-click guards. */
    private static void click(View v) {
        idle(600);
        v.performClick();
    }

    private static int score(View game) {
        String s = ((TextView) game.findViewById(R.id.tv_score)).getText().toString();
        // Any text that is not all digits, such as an empty label, counts as 0.
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }

    /** The one wrong answer of a level comes once the score is above 0, so its penalty shows. */
    private boolean wrongNow(View game) {
        return !wrongGiven && score(game) > 0;
    }

    /** One answer: a right one raises the score, a wrong one costs the penalty. */
    private void answer(View game, Runnable move, boolean right, int penalty) {
        int before = score(game);
        move.run();
        // A wrong answer must cost the penalty, floored at 0. For example 3 minus 5 expects 0, and
        // 12 minus 5 expects 7.
        if (right) assertTrue(score(game) > before);
        else assertEquals(Math.max(0, before - penalty), score(game));
        wrongGiven |= !right;
    }

    /** Plays until the score page shows, and checks that it shows the game's score. */
    private ScoreEndPageView playToEnd(Activity activity, View game, Consumer<View> player) {
        ScoreEndPageView end = activity.findViewById(R.id.view_finish_page);
        // Gives up after 300 s of clock, that is 3000 player turns.
        for (int t = 0; end.getVisibility() != View.VISIBLE; t += 100) {
            assertTrue("no score page", t < 300_000);
            player.accept(game);
            idle(100);
        }
        assertEquals(((TextView) game.findViewById(R.id.tv_score)).getText(), end.scoreText.getText());
        return end;
    }

    /** Rules, level 1 played with right and wrong answers, the score page, then the next level. */
    private void playLevelOne(Class<? extends Activity> type, String mtype, int gameId, Consumer<View> player) {
        // Level 1 comes from the "current_level" extra.
        Activity activity = Robolectric.buildActivity(type, new Intent().putExtra("current_level", 1)).setup().get();
        ViewGroup floats = activity.findViewById(R.id.fl_float);
        click(activity.findViewById(R.id.iv_help));
        idle(100);
        // The help button opens one panel. Its optional second page is visited, and the confirm
        // button must empty the floating container.
        assertEquals(1, floats.getChildCount());
        View next = floats.findViewById(R.id.tv_next_page);
        if (next != null) click(next);
        idle(1000);
        click(floats.findViewById(R.id.tv_know));
        assertEquals(0, floats.getChildCount());

        ScoreEndPageView end = playToEnd(activity, activity.findViewById(gameId), player);
        // The level must have included the mistake and still been passed.
        assertTrue(wrongGiven);
        assertEquals(View.VISIBLE, end.successIcons.getVisibility());
        // Passing level 1 raises the front level to 2; the next-level button then makes 2 the
        // current level and hides the score page.
        assertEquals(2, LevelConfig.getFrontLevel(app, mtype));
        click(end.nextLevelButton);
        assertEquals(2, LevelConfig.getLevel(app, mtype));
        assertEquals(View.GONE, end.getVisibility());
    }

    private static WanFaIntroActivity intro(String mtype) {
        return Robolectric.buildActivity(WanFaIntroActivity.class, new Intent().putExtra("mtype", mtype)).setup().get();
    }

    @Test
    public void introShowsLevelsAndStartsTheCurrentOne() {
        // With level 3 saved, child 3 stands for level 4. Clicking it leaves "Lv 3", while child 1
        // selects "Lv 2", which the start button then passes on.
        LevelConfig.saveLevel(app, "ysbh", 3);
        WanFaIntroActivity intro = intro("ysbh");
        assertTrue(((TextView) intro.findViewById(R.id.tv_top_des)).getText().length() > 0);
        assertEquals("反应速度", ((TextView) intro.findViewById(R.id.tv_skill1)).getText().toString());
        assertNotNull(((ImageView) intro.findViewById(R.id.iv_skill1)).getDrawable());
        assertNotNull(((ImageView) intro.findViewById(R.id.iv_top_icon)).getDrawable());
        TextView level = intro.findViewById(R.id.tv_level_ggbz);
        assertEquals("Lv 3", level.getText().toString());
        assertEquals(LevelConfig.getMaxLevel("ysbh"), intro.levelProgress.getChildCount());
        click(intro.levelProgress.getChildAt(3));
        assertEquals("Lv 3", level.getText().toString());
        click(intro.levelProgress.getChildAt(1));
        assertEquals("Lv 2", level.getText().toString());
        click(intro.startButton);
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(ColorBhActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("current_level", 0));
    }

    @Test
    public void hxzlLevel() {
        playLevelOne(HxzlActivity.class, "hxzl", R.id.view_hxzl, game -> {
            HxzlView v = (HxzlView) game;
            // The player acts only while the view is answering. Items with answerType 0 are the
            // right taps; any other item is tapped once as the mistake.
            if (!v.answering) return;
            HxzlItem item = v.items.get(v.currentIndex);
            if (item.answerType == 0) answer(game, item::performClick, true, 0);
            else if (wrongNow(game)) answer(game, item::performClick, false, 5);
        });
    }

    private final Consumer<View> sbkxPlayer = game -> {
        SbkxView v = (SbkxView) game;
        if (!v.awaitingAnswer) return;
        // questionIndex - 1 is the question on screen. Green is the right button when its type
        // equals the category, and the wrong answer picks the other one.
        boolean wrong = wrongNow(game), same = v.questionPool.get(v.questionIndex - 1).type == v.category;
        answer(game, (same != wrong ? v.greenButton : v.redButton)::performClick, !wrong, 5);
    };

    @Test
    public void sbkxLevel() {
        playLevelOne(SbkxActivity.class, "sbkx", R.id.view_sbkx, sbkxPlayer);
    }

    @Test
    public void replayAfterTheFreePlaysGoesThroughTheAdGate() throws Exception {
        // The index is started first so the play limit and the ad gate apply.
        StartTest.index();
        SbkxActivity a = Robolectric.buildActivity(SbkxActivity.class, new Intent().putExtra("current_level", 1)).setup().get();
        for (int i = 1; i <= 5; i++) {
            // After each play the again button is clicked. The gate panel appears only after the
            // fifth play.
            click(playToEnd(a, a.sbkxView, sbkxPlayer).againButton);
            assertEquals(i < 5 ? 0 : 1, a.flFloat.getChildCount());
        }
        // The ad option hides the score page within 20 s and grants tili for "tl_sbkx".
        click(a.flFloat.findViewById(R.id.fl_more_chance));
        assertTrue(Idle.until(() -> a.finishPage.getVisibility() == View.GONE, 20000));
        assertEquals(0, a.flFloat.getChildCount());
        assertTrue(TiliAdManager.hasTili(a, "tl_sbkx"));
    }

    @Test
    public void lockedTrainingsStartBehindTheirAdOrVipGate() throws Exception {
        StartTest.index();
        // yshx is locked behind an ad: starting it shows the ad, unlocks the game and opens its
        // screen.
        WanFaIntroActivity byAd = intro("yshx");
        assertEquals("看广告解锁开始训练", byAd.startButton.getText().toString());
        click(byAd.startButton);
        assertTrue(Idle.until(() -> StartTest.prefs().isGameUnlocked("yshx"), 20000));
        assertEquals(ColorHxActivity.class.getName(), shadowOf(byAd).getNextStartedActivity().getComponent().getClassName());

        WanFaIntroActivity byVip = intro("txyd");
        assertEquals("升级VIP开始训练", byVip.startButton.getText().toString());
        click(byVip.startButton);
        // The VIP page is opened for a result with request code 1, and its result is handed back
        // to the intro, which then starts the game.
        ShadowActivity.IntentForResult vipPage = shadowOf(byVip).getNextStartedActivityForResult();
        assertEquals(1, vipPage.requestCode);
        CzVipActivity vip = Robolectric.buildActivity(CzVipActivity.class, vipPage.intent).setup().get();
        StartTest.prefs().setVip(true); // the paid order, as VipTest gets it through WeChat's answer
        vip.finish();
        shadowOf(byVip).receiveResult(vipPage.intent, shadowOf(vip).getResultCode(), shadowOf(vip).getResultIntent());
        assertEquals(ColorTxActivity.class.getName(), shadowOf(byVip).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sxzyLevel() {
        playLevelOne(SxzyActivity.class, "sxzy", R.id.view_sxzy, game -> {
            int dir = ReflectionHelpers.getField(game, "expectedDirection");
            // Nothing is sent while there is no expected direction (0) or the view is inactive.
            if (dir == 0 || !(boolean) ReflectionHelpers.getField(game, "isActive")) return;
            boolean wrong = wrongNow(game);
            // The wrong swipe turns to the next direction around: 4 becomes 1 and 2 becomes 3.
            int d = wrong ? dir % 4 + 1 : dir;
            View pad = game.findViewById(R.id.fl_level_content);
            answer(game, () -> {
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
                // The same swipe geometry as in DailyTest: from (100,100), 1 up to y 40, 2 down to
                // y 160, 3 left to x 40, 4 right to x 160.
                pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, d == 3 ? 40 : d == 4 ? 160 : 100, d == 1 ? 40 : d == 2 ? 160 : 100, 0));
            }, !wrong, 5);
        });
    }

    /** A level the game does not have closes its screen, and no game plays on to a score page. */
    private static void closesUnplayed(ActivityController<? extends Activity> screen) {
        Activity activity = screen.setup().get();
        // The screen finishes during setup. 120 s of clock later no score page is shown.
        assertTrue(activity.isFinishing());
        idle(120_000);
        assertEquals(View.GONE, activity.findViewById(R.id.view_finish_page).getVisibility());
        screen.destroy();
    }

    @Test
    public void aLevelOutsideTheGameClosesTheScreenUnplayed() {
        // Levels 0, one above the maximum and -1 are all out of range.
        closesUnplayed(Robolectric.buildActivity(SbkxActivity.class, new Intent().putExtra("current_level", 0)));
        closesUnplayed(Robolectric.buildActivity(JiSuanFanYingActivity.class,
                new Intent().putExtra("current_level", LevelConfig.getMaxLevel("jisuan_fy") + 1)));
        closesUnplayed(Robolectric.buildActivity(HxzlActivity.class, new Intent().putExtra("current_level", -1)));
    }

    private static int id(String name) {
        // Looks up an R.id field by name, for the numbered cell and option ids.
        return ReflectionHelpers.getStaticField(R.id.class, name);
    }

    @Test
    public void jiSuanFanYingLevel() {
        playLevelOne(JiSuanFanYingActivity.class, "jisuan_fy", R.id.view_jisuanfanying, game -> {
            // Does nothing while the view doesn't accept clicks.
            if (!(boolean) ReflectionHelpers.getField(game, "canClick")) return;
            List<TextView> cells = new ArrayList<>();
            List<Integer> numbers = new ArrayList<>();
            // Collects the numbered cells that hold text, up to 20 cells.
            for (int i = 1; i <= 20; i++) {
                TextView cell = game.findViewById(id("tv_gezi" + i));
                if (cell.getText().length() > 0) {
                    cells.add(cell);
                    numbers.add(Integer.parseInt(cell.getText().toString()));
                }
            }
            List<Integer> sorted = new ArrayList<>(numbers);
            Collections.sort(sorted);
            // Before the answer page shows, cells are tapped in ascending order, picking by
            // clickCount. For example numbers 7, 3 and 9 sort to 3, 7, 9, and a clickCount of 1
            // taps 7.
            if (game.findViewById(R.id.ll_dt_page).getVisibility() != View.VISIBLE) {
                int n = sorted.get((int) ReflectionHelpers.getField(game, "clickCount"));
                answer(game, cells.get(numbers.indexOf(n))::performClick, true, 0);
                return;
            }
            // On the answer page the right option is the sum of the numbers shown; the mistake
            // takes the first option that doesn't equal it.
            int sum = 0;
            for (int n : numbers) sum += n;
            boolean wrong = wrongNow(game);
            for (int i = 1; i <= 4; i++) {
                TextView option = game.findViewById(id("tv_answer" + i));
                if (option.getText().toString().equals("" + sum) != wrong) {
                    // The option's parent is what takes the click, and a wrong answer costs 8.
                    answer(game, ((View) option.getParent())::performClick, !wrong, 8);
                    return;
                }
            }
        });
    }
}
