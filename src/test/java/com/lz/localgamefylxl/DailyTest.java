/*
 * Robolectric tests for the daily challenge screen, the ranking page, the false-start check and
 * the skills page. Each test starts from StartTest's reset. Tests that need the server go through
 * call(), which registers a user and reads or writes challenge state, then drive the activities
 * through their views and compare what they show with the server's JSON. tapAll and collect act as
 * a player who taps everything. The sensor helpers add a shadow gyroscope before the activity is
 * built, then push readings to its listeners. Time moves only when a test advances the main
 * looper.
 */
package com.lz.localgamefylxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.lz.localgamefylxl.activity.CzVipActivity;
import com.lz.localgamefylxl.activity.IndexActivity;
import com.lz.localgamefylxl.activity.MrtzActivity;
import com.lz.localgamefylxl.activity.QpfyjcActivity;
import com.lz.localgamefylxl.activity.RankActivity;
import com.lz.localgamefylxl.activity.SkillsAboutActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class DailyTest {
    /**
     * The challenge endpoint for every query and update action below; the action is passed as the
     * "action" key.
     */
    private static final String FYLXL = "https://app.example//miniapp/fylxl/fylxl.ashx";

    @Before
    public void fresh() throws Exception {
        // Reuses StartTest's setup so every test here begins from the same state as the start
        // tests.
        new StartTest().fresh();
    }

    private static JSONObject call(String url, String... keyValues) throws Exception {
        // StandInServer answers with a string; parsing it as a JSONObject makes any non-object
        // body throw and fail the test.
        return new JSONObject(StandInServer.call(url, keyValues));
    }

    /** Signs a new user in at the stand-in and returns today's challenge, as the host does before starting it. */
    private static String newUserToday() throws Exception {
        // The registration's reply is ignored. The call is needed so the query that follows
        // belongs to a fresh user, and getString throws if the reply has no "mtype".
        call("https://app.example//webservice/base/UserReg.ashx");
        return call(FYLXL, "action", "queryMrtzToday").getString("mtype");
    }

    /** A player who taps everything: swipes over the views that take touches, else clicks every clickable view. */
    private static void tapAll(View game) {
        // Two lists are kept so that views taking raw touches are preferred over plain clickable
        // ones.
        List<View> touch = new ArrayList<>(), click = new ArrayList<>();
        collect(game, touch, click);
        for (View v : touch) {
            // The listener is called directly instead of going through dispatch, so a parent's
            // interception can't swallow it. DOWN at x 0 and UP at x 60 make a 60 px rightward
            // swipe at event time 0.
            shadowOf(v).getOnTouchListener().onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(v).getOnTouchListener().onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 0, 0));
        }
        // Clicks happen only when no view takes touches, so a swipe game is never also clicked.
        if (touch.isEmpty()) for (View v : click) v.performClick();
    }

    private static void collect(View v, List<View> touch, List<View> click) {
        // An invisible view is skipped together with its whole subtree, because the return comes
        // before the recursion.
        if (v.getVisibility() != View.VISIBLE) return;
        // A view with both a touch and a click listener goes into the touch list only.
        if (shadowOf(v).getOnTouchListener() != null) touch.add(v);
        else if (v.hasOnClickListeners()) click.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), touch, click);
        }
    }

    @Test
    public void todaysChallengePlayedToTheEndPageIsRecorded() throws Exception {
        // Every media source reports a 300 ms duration and no preparation delay, so sounds in the
        // game finish quickly under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        String mtype = newUserToday();
        // The server's mtype is passed on, so the screen plays the same challenge the server
        // recorded for today.
        MrtzActivity activity = Robolectric.buildActivity(MrtzActivity.class, new Intent().putExtra("mtype", mtype)).setup().get();
        View game = activity.findViewById(R.id.fl_container);
        TextView best = activity.findViewById(R.id.tv_all_best_des);
        activity.findViewById(R.id.iv_help).performClick();
        // The help button puts exactly one panel into the floating container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fl_float)).getChildCount());
        // Each 100 ms step taps everything once and then checks whether the best-score label has
        // been filled, for up to 200 s of clock time. The mtype is the failure message, so it
        // names the game that stalled.
        assertTrue(mtype, Idle.until(() -> {
            tapAll(game);
            return best.getText().length() > 0;
        }, 200000));
        // The whole label is compared exactly, so any value appended after the prefix would fail
        // this check.
        assertEquals("全网最佳: ", best.getText().toString());
        // The success flag is read back from the server to prove the finished run was posted.
        assertEquals("1", call(FYLXL, "action", "queryMrtzToday").getString("tz_success"));
        activity.findViewById(R.id.ll_go_rank).performClick();
        assertEquals(RankActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idle(long ms) {
        // idleFor moves the looper clock forward and runs every task that comes due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theDirectionGameTakesNoSwipeOnceItsTimeIsUp() {
        MrtzActivity activity = Robolectric.buildActivity(MrtzActivity.class, new Intent().putExtra("mtype", "sxzy")).setup().get();
        idle(64_000); // the countdown and the 60 s, unanswered: the last round opens as the time runs out
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_finish_page).getVisibility());
        TextView score = activity.sxzyView.findViewById(R.id.tv_score);
        String shown = score.getText().toString();
        int d = ReflectionHelpers.getField(activity.sxzyView, "expectedDirection");
        View pad = activity.sxzyView.findViewById(R.id.fl_level_content);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The swipe starts at (100,100). Direction 1 ends at y 40 (up), 2 at y 160 (down), 3 at x
        // 40 (left) and 4 at x 160 (right); any other value ends where it started. For example d =
        // 4 gives UP at (160,100), a 60 px swipe to the right.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, d == 3 ? 40 : d == 4 ? 160 : 100, d == 1 ? 40 : d == 2 ? 160 : 100, 0));
        // The score must not change right after the late swipe, nor after another 10 s of clock.
        assertEquals(shown, score.getText().toString());
        idle(10_000);
        assertEquals(shown, score.getText().toString());
    }

    @Test
    public void leavingTheShapeGameWhileItsCardsMoveStartsNoNewRound() {
        ActivityController<MrtzActivity> screen = Robolectric.buildActivity(MrtzActivity.class, new Intent().putExtra("mtype", "txyd")).setup();
        MrtzActivity activity = screen.get();
        // 4 s of clock lets the opening countdown pass so round 1 is on screen.
        idle(4000);
        TextView progress = activity.findViewById(R.id.tv_current_progress);
        assertEquals("1", progress.getText().toString());
        activity.findViewById(R.id.iv_btn_click).performClick(); // right or wrong, the cards animate
        activity.findViewById(R.id.iv_back).performClick();
        // The screen is left and torn down while the tap animation runs. 5 s later the progress
        // must still read 1, so nothing from the animation advanced a round.
        screen.pause().stop().destroy();
        idle(5000);
        assertEquals("1", progress.getText().toString());
    }

    @Test
    public void rankingListsWhatTheStandInHolds() throws Exception {
        String mtype = newUserToday();
        call(FYLXL, "action", "updateMrtzSuccess", "mtype", mtype, "cj", "900");
        // A second newUserToday registers another user, so the two results below belong to
        // different users.
        newUserToday();
        call(FYLXL, "action", "updateMrtzSuccess", "mtype", mtype, "cj", "1500");
        JSONObject held = call(FYLXL, "action", "queryMrtzRanking");
        JSONArray items = held.getJSONArray("items");
        RankActivity activity = Robolectric.buildActivity(RankActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Waits until the adapter holds as many rows as the server's items and at least one row
        // has been laid out.
        assertTrue(Idle.until(() -> list.getAdapter().getItemCount() == items.length() && list.getChildCount() > 0, 10000));
        // A cjtype of "0" switches the expected result text from points to seconds.
        boolean time = "0".equals(held.getString("cjtype"));
        // Row i is matched with item i, which holds while the list sits at its first position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            long cj = items.getJSONObject(i).getLong("cj");
            assertEquals(items.getJSONObject(i).getString("rank"), ((TextView) row.findViewById(R.id.tv_rank)).getText().toString());
            // For example cj 1500 reads "1.500s" in time mode and "1500分" otherwise; String.format
            // follows the default locale.
            assertEquals(time ? String.format("%.3fs", cj / 1000d) : cj + "分", ((TextView) row.findViewById(R.id.tv_result)).getText().toString());
        }
        assertEquals(held.getString("total_user_cnt"), ((TextView) activity.findViewById(R.id.tv_today_total_cnt)).getText().toString());
        assertEquals(held.getJSONObject("myinfo").getString("user_rank"), ((TextView) activity.findViewById(R.id.tv_my_rank)).getText().toString());
    }

    /**
     * Shared by startFalseStartCheck and move. Each test creates a new sensor, so events always go
     * to the one added for the current activity.
     */
    private static Sensor gyroscope;

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static QpfyjcActivity startFalseStartCheck() {
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // The sensor is added before the activity is built, so it already exists whenever the
        // activity asks the manager for a gyroscope.
        shadowOf(sensors()).addSensor(gyroscope);
        QpfyjcActivity activity = Robolectric.buildActivity(QpfyjcActivity.class).setup().get();
        // The bottom button starts the check, and its text then steps through the start sequence.
        activity.findViewById(R.id.tv_bottom_btn).performClick();
        return activity;
    }

    private static void move(float speed) {
        // Only the second value (the y axis) carries the speed; the timestamp is always 1.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setValues(new float[]{0, speed, 0}).setTimestamp(1).build());
    }

    /**
     * Advances 1 ms at a time with no step limit, so the text must appear at some point or the
     * test hangs.
     */
    private static void stepUntil(TextView view, String text) {
        while (!text.contentEquals(view.getText())) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    private static String text(QpfyjcActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void falseStartCheckPlotsTheGyroscopeAndTimesTheStart() throws Exception {
        QpfyjcActivity activity = startFalseStartCheck();
        TextView button = activity.findViewById(R.id.tv_bottom_btn);
        stepUntil(button, "跑！");
        // A small reading, then 50 ms of real time, then a strong one. The ≥ 0.05 s check at the
        // end relies on this real sleep between the two events.
        move(0.01f);
        Thread.sleep(50);
        move(-0.4f);
        stepUntil(button, "开始");
        List<Entry> plotted = activity.chart.getData().getDataSetByIndex(0).getValues();
        // Both readings are plotted as points; the second one, from the -0.4 reading, is expected
        // at y 20.
        assertEquals(2, plotted.size());
        assertEquals(20f, plotted.get(1).getY(), 0.001f);
        assertTrue(Float.parseFloat(text(activity, R.id.tv_time)) >= 0.05f);
        // The best time shown matches the time just measured.
        assertEquals("历史最佳成绩：" + text(activity, R.id.tv_time) + "s", text(activity, R.id.tv_best_history));
    }

    @Test
    public void aMoveBeforeTheSignalIsAFalseStartAndNoBest() throws Exception {
        QpfyjcActivity activity = startFalseStartCheck();
        TextView button = activity.findViewById(R.id.tv_bottom_btn);
        stepUntil(button, "预备");
        // The strong reading arrives while the button still shows the pre-signal text, which makes
        // it a false start.
        move(-0.4f);
        Thread.sleep(10);
        stepUntil(button, "开始");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_qiangpao).getVisibility());
        // After a false start no best time is stored, so the placeholder stays.
        assertEquals("历史最佳成绩：--", text(activity, R.id.tv_best_history));
    }

    @Test
    public void falseStartCheckIsGatedOnceThePlaysAreUsedUp() throws Exception {
        IndexActivity index = StartTest.index();
        // The index must have loaded the "tl_qpjc" scene before the play limit can apply to this
        // screen.
        assertTrue(Idle.until(() -> index.findSceneBean("tl_qpjc") != null, 10000));
        QpfyjcActivity activity = Robolectric.buildActivity(QpfyjcActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.tv_bottom_btn);
        // Five full runs, each waiting until the button shows the start text again, use up the
        // plays.
        for (int i = 0; i < 5; i++) {
            button.performClick();
            assertTrue(Idle.until(() -> "开始".contentEquals(button.getText()), 10000));
        }
        // The sixth click doesn't start a run: the label stays unchanged and a gate panel opens in
        // mFlFloat.
        button.performClick();
        assertEquals("开始", button.getText().toString());
        activity.mFlFloat.findViewById(R.id.ll_czvip).performClick();
        assertEquals(CzVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skillsPageOpensTheIndexAndGoesBack() throws Exception {
        SkillsAboutActivity activity = Robolectric.buildActivity(SkillsAboutActivity.class).setup().get();
        activity.findViewById(R.id.tv_start_xl).performClick();
        assertEquals(IndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_back).performClick();
        // The back button finishes the skills page.
        assertTrue(activity.isFinishing());
    }
}
