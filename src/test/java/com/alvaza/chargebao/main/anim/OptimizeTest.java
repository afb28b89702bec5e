/*
 * Robolectric tests for the Wi-Fi speed test, the optimize animation, the result page, the
 * wallpaper guide and two custom views. Each test builds activities from the intents that earlier
 * steps recorded, then drives the main looper by hand and checks texts, extras and started
 * activities. Work that finishes on other threads is awaited through waitFor, which polls for up
 * to 20 seconds. Expected figures come from SpeedFormatter and the speed-info service rather than
 * fixed numbers, so they match whatever the run measured.
 */
package com.alvaza.chargebao.main.anim;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.core.CMWifiFactory;
import app.core.ICloudConfig;
import app.core.MyFactory;
import app.core.SpeedFormatter;
import app.core.WifiHelper;
import app.core.WifiSpeedInfo;
import backend.SpeedTestHandler;
import com.sun.net.httpserver.HttpServer;
import cm.scene2.ui.simple.BaiduNewsFragment;
import cm.scene2.ui.simple.DisChargeActivity;
import cm.wifi.main.WifiTestSpeedActivity;
import cm.wifi.view.MyProgressView;
import cm.wifi.view.MyToolbar;
import cm.wifi.view.SpotTextView;
import com.airbnb.lottie.LottieAnimationView;
import com.alvaza.chargebao.main.GuideWallPagerActivity;
import com.alvaza.chargebao.main.MainActivity;
import com.alvaza.chargebao.main.alert.TakeGoldAlert;
import com.alvaza.wifi.pal.R;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class OptimizeTest {
    /**
     * A formatted speed as split() builds it plus "/s": a whole number for bytes, or one decimal
     * for KB, MB or GB, e.g. "1.5KB/s".
     */
    private static final String SPEED = "\\d+(\\.\\d)?(B|KB|MB|GB)/s";
    /**
     * A bare activity whose shadow records the intents that the companion start methods fire, so
     * course() and complete() can pick them up.
     */
    private Activity host;

    @Before
    public void setUp() {
        // The backend is started before every test, so the screens below have a server to call.
        TestBackend.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle(long ms) {
        // Runs the main-thread work posted or due within ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms of real time so other threads can progress, then advances the
        // looper by 100 ms so their posted results run. It returns false after 20 real seconds,
        // which the caller's assertTrue turns into a failure.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(100);
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    private static Intent awaitStarted(Activity a) throws InterruptedException {
        // The peek only checks and leaves the intent queued. The get then removes it, so a later
        // getNextStartedActivity() sees only what follows.
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void shows(Activity a, int id, int res) {
        assertEquals(a.getString(res), text(a, id));
    }

    private static void opens(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    private static String title(Activity a) {
        return ((MyToolbar) a.findViewById(R.id.my_toolbar)).getTitle();
    }

    private ActivityController<CourseAnimActivity> course(int type, String scene) {
        // The start call only records an intent on host. The controller built from it is returned
        // without any lifecycle step, so each test chooses how far to drive the page.
        CourseAnimActivity.Companion.start(host, type, true, scene, "home");
        return Robolectric.buildActivity(CourseAnimActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private CompletePageActivity complete(int type, boolean coin) {
        CompletePageActivity.Companion.start(host, type, coin, "home");
        return Robolectric.buildActivity(CompletePageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    // Figures, then result page 13 with the bandwidth.
    @Test
    public void speedTestShowsFiguresAndOpensResultPage() throws Exception {
        WifiTestSpeedActivity a = Robolectric.buildActivity(WifiTestSpeedActivity.class).setup().get();
        Intent next = awaitStarted(a);
        opens(CompletePageActivity.class, next);
        assertEquals(13, next.getIntExtra("optimize_type", -1));
        assertTrue(text(a, R.id.tv_upload_speed).matches(SPEED));
        shows(a, R.id.tv_tip, R.string.test_speed_finish);
        // The bandwidth is in bytes per second, and formatBandwidth expects hundredths of a byte,
        // hence the ×100. For example, 2621440 becomes 262144000, which is 20971520 bits, which is
        // 20 MiB, giving "相当于20M带宽".
        double bw = CMWifiFactory.Companion.getInstance().get(WifiSpeedInfo.class).getBandwidth();
        String[] s = SpeedFormatter.INSTANCE.split((long) bw);
        assertEquals(s[0] + s[1] + "/s", text(a, R.id.tv_download_speed));
        String info = "相当于" + SpeedFormatter.INSTANCE.formatBandwidth((long) (bw * 100)) + "带宽";
        // The result page is built from the very intent the speed page fired, so its title and
        // info line use the extras that were passed on.
        CompletePageActivity result = Robolectric.buildActivity(CompletePageActivity.class, next).setup().get();
        assertEquals(info, text(result, R.id.tv_optimize_info));
        assertEquals(s[0] + s[1] + "/s", title(result));
    }

    // The delay shown is the ping's measured round trip (a host 60 ms away).
    @Test
    public void speedTestShowsMeasuredDelay() throws Exception {
        // Port 0 lets the system choose a free port. The handler waits 60 ms before answering, so
        // every round trip takes at least that long.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            try { Thread.sleep(60); } catch (InterruptedException e) { throw new IOException(e); }
            new SpeedTestHandler().handle(ex);
        });
        slow.start();
        String base = System.getProperty("app.api.base");
        // The speed page reads its server address from this property. It is pointed at the slow
        // server for this test only and set back in finally.
        System.setProperty("app.api.base", "http://127.0.0.1:" + slow.getAddress().getPort());
        try {
            WifiTestSpeedActivity a = Robolectric.buildActivity(WifiTestSpeedActivity.class).setup().get();
            // The delay view only becomes visible once the ping has been measured, so it is waited
            // on before its text is parsed.
            assertTrue(waitFor(() -> a.findViewById(R.id.tv_net_delay).getVisibility() == View.VISIBLE));
            assertTrue(Integer.parseInt(text(a, R.id.tv_net_delay).replace("ms", "")) >= 60);
        } finally {
            System.setProperty("app.api.base", base);
            slow.stop(0);
        }
    }

    // The button stops a test (late results dropped), then restarts.
    @Test
    public void speedButtonStopsThenRestarts() throws Exception {
        // Only create() is run. The test then moves the page through its two clicks.
        WifiTestSpeedActivity a = Robolectric.buildActivity(WifiTestSpeedActivity.class).create().get();
        View button = a.findViewById(R.id.tv_test_speed);
        // After this click the button offers the test again, which marks the test as stopped.
        button.performClick();
        shows(a, R.id.tv_test_speed, R.string.test_speed_again);
        // Waits one real second and one looper second so any late result could arrive. The
        // download figure must still show its initial text, and no page may have started.
        Thread.sleep(1000);
        idle(1000);
        shows(a, R.id.tv_download_speed, R.string.init_net_speed);
        assertNull(shadowOf(a).getNextStartedActivity());
        // The second click restarts the test. Its button reads the stop text, and a finished run
        // opens the result page.
        button.performClick();
        shows(a, R.id.tv_test_speed, R.string.stop_test_speed);
        opens(CompletePageActivity.class, awaitStarted(a));
    }

    // Gauge angle per KB/s.
    @Test
    public void speedToAngle() {
        // Each pair is {KB/s, degrees}. The last two pairs show the angle capped at 270 past
        // 20480.
        int[][] cases = {{0, 0}, {128, 22}, {256, 45}, {512, 90}, {1024, 135},
                {5120, 180}, {10240, 225}, {15360, 247}, {20480, 270}, {20481, 270}};
        for (int[] c : cases) assertEquals("kb " + c[0], c[1], WifiHelper.INSTANCE.toAngle(c[0]));
    }

    // Battery title, tips by progress, then the result page.
    @Test
    public void courseAnimBatteryTipsThenCompletePage() throws Exception {
        ActivityController<CourseAnimActivity> c = course(3, "").create().start();
        CourseAnimActivity a = c.get();
        // The tips follow the animation's progress, so the composition must be loaded before
        // setProgress can move them.
        LottieAnimationView lottie = loaded(a);
        assertEquals(a.getString(R.string.battery_saver_text), title(a));
        lottie.setProgress(0.3f);
        shows(a, R.id.tv_anim_tip, R.string.save_battery_animation_2);
        lottie.setProgress(0.6f);
        shows(a, R.id.tv_anim_tip, R.string.save_battery_animation_3);
        // The page is only resumed and made visible after the progress checks, so it runs on to
        // the result page only then.
        c.resume().visible();
        Intent next = awaitStarted(a);
        opens(CompletePageActivity.class, next);
        assertEquals(3, next.getIntExtra("optimize_type", -1));
        assertTrue(next.getBooleanExtra("extra_add_coin", false) && a.isFinishing());
    }

    // Type table: title, cleaning for 0/2/4, result page type.
    @Test
    public void courseAnimTypeTable() throws Exception {
        // Each row is {type, expected title or 0 for an empty title, 1 if the page must delete
        // cache files}.
        int[][] types = {{0, R.string.clean_text, 1}, {1, R.string.boost_text, 0}, {4, R.string.deep_clean_text, 1},
                {10, 0, 0}, {18, R.string.network_optimize, 0}};
        for (int[] t : types) {
            // Each type gets its own file in host's cache dir. Its removal shows that the page
            // cleaned the cache.
            File junk = new File(host.getCacheDir(), "junk" + t[0]);
            assertTrue(junk.createNewFile());
            CourseAnimActivity a = course(t[0], "").setup().get();
            assertEquals("type " + t[0], t[1] == 0 ? "" : a.getString(t[1]), title(a));
            assertEquals(t[0], awaitStarted(a).getIntExtra("optimize_type", -1));
            // Cleaning types must delete the file within the wait. For the others the file must
            // survive, and it is deleted here so nothing is left behind.
            if (t[2] == 1) assertTrue("type " + t[0], waitFor(() -> !junk.exists()));
            else assertTrue("type " + t[0], junk.exists() && junk.delete());
        }
    }

    // Network type: boost items ticked off at 0.45 and 0.9.
    @Test
    public void courseAnimNetworkBoostItems() throws Exception {
        CourseAnimActivity a = course(11, "").create().start().get();
        LottieAnimationView lottie = loaded(a);
        ViewGroup boost = a.findViewById(R.id.network_boost_layout);
        // The boost list has four rows. Rows are marked done by replacing their last text.
        assertTrue(boost.getVisibility() == View.VISIBLE && boost.getChildCount() == 4);
        String done = a.getString(R.string.boost_item_done);
        // At 0.45 the third row is done but the fourth is not. By 0.95 the fourth is done too.
        lottie.setProgress(0.45f);
        assertEquals(done, lastText(boost.getChildAt(2)));
        assertFalse(done.equals(lastText(boost.getChildAt(3))));
        lottie.setProgress(0.95f);
        assertEquals(done, lastText(boost.getChildAt(3)));
    }

    private static LottieAnimationView loaded(Activity a) throws InterruptedException {
        LottieAnimationView lottie = a.findViewById(R.id.lottie_scan);
        assertTrue(waitFor(() -> lottie.getComposition() != null));
        return lottie;
    }

    private static String lastText(View row) {
        // The done mark is read from the row's last child, which must be a TextView.
        ViewGroup g = (ViewGroup) row;
        return ((TextView) g.getChildAt(g.getChildCount() - 1)).getText().toString();
    }

    // Back closes quietly, also when the page resumes from the cancel ad; page_charge ends in DisChargeActivity.
    @Test
    public void courseAnimBackAndChargeScene() throws Exception {
        ActivityController<CourseAnimActivity> c = course(1, "").create().start();
        CourseAnimActivity a = c.get();
        // Back is pressed before the page is resumed, then resume runs as it would after the
        // cancel ad. Half a second later the page must be finishing with nothing started.
        a.onBackPressed();
        c.resume();
        idle(500);
        assertTrue(a.isFinishing() && shadowOf(a).getNextStartedActivity() == null);

        // With the page_charge scene the run ends in DisChargeActivity with extra_done set, and
        // starts nothing else.
        CourseAnimActivity b = course(1, "page_charge").setup().get();
        Intent next = awaitStarted(b);
        opens(DisChargeActivity.class, next);
        assertTrue(next.getBooleanExtra("extra_done", false) && shadowOf(b).getNextStartedActivity() == null);
    }

    // Title, icon and text per type.
    @Test
    public void completePageTexts() {
        // Each row is {type, title, icon drawable, info text}.
        int[][] types = {{0, R.string.clean_text, R.drawable.icon_clean_wancheng, R.string.complete_info_over},
                {2, R.string.cooler_text, R.drawable.icon_cool_wancheng, R.string.text_cool_complete},
                {15, R.string.mobile_boost_text, R.drawable.ic_complete_default, R.string.mobile_boost_result_text}};
        for (int[] t : types) {
            CompletePageActivity a = complete(t[0], false);
            assertEquals(a.getString(t[1]), title(a));
            // The shadow drawable tells which resource it was made from, so the icon is checked by
            // its res id rather than by its pixels.
            assertEquals(t[2], shadowOf(((ImageView) a.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId());
            assertEquals(a.getString(t[3]), text(a, R.id.tv_optimize_info));
        }
    }

    // extra_add_coin: the server's reward in TakeGoldAlert.
    @Test
    public void completePageRewardShowsGold() throws Exception {
        Intent next = awaitStarted(complete(1, true));
        opens(TakeGoldAlert.class, next);
        // The reward that was passed on must equal boostCoin in the backend's state.
        assertEquals(TestBackend.start().state.boostCoin, next.getIntExtra("coin", 0));
    }

    // News feed only when the config enables it.
    @Test
    public void completePageNewsFeed() {
        ICloudConfig config = MyFactory.Companion.getInstance().get(ICloudConfig.class);
        try {
            for (boolean on : new boolean[] {false, true}) {
                // The switch is set through the shared config, so the second loop pass sees it on.
                config.applyJson("{\"baidu_news\":" + on + "}");
                CompletePageActivity a = complete(0, false);
                // The news fragment may be added late, so the looper is run for two seconds before
                // the frame is checked.
                idle(2000);
                assertEquals(on, a.getSupportFragmentManager().findFragmentById(R.id.fl_bd) instanceof BaiduNewsFragment);
            }
        } finally {
            // The switch is left off for the tests that come after, even if an assertion failed.
            config.applyJson("{\"baidu_news\":false}");
        }
    }

    // Set opens the target; close gives RESULT_OK; back stays.
    @Test
    public void guideWallpaperButtons() {
        GuideWallPagerActivity a = Robolectric.buildActivity(GuideWallPagerActivity.class).setup().get();
        a.findViewById(R.id.btn_set_wallpaper).performClick();
        assertTrue(a.isFinishing());
        // Setting the wallpaper closes the guide and opens MainActivity.
        opens(MainActivity.class, shadowOf(a).getNextStartedActivity());

        GuideWallPagerActivity b = Robolectric.buildActivity(GuideWallPagerActivity.class).setup().get();
        b.onBackPressed();
        // Back leaves the guide open. Only the close button finishes it, with RESULT_OK.
        assertFalse(b.isFinishing());
        b.findViewById(R.id.btn_close).performClick();
        assertTrue(b.isFinishing() && shadowOf(b).getResultCode() == Activity.RESULT_OK);
    }

    // White arc of angle + 20 over the translucent track.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressViewDrawsArc() {
        MyProgressView v = new MyProgressView(host, null);
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        v.measure(spec, spec);
        v.layout(0, 0, 200, 200);
        Bitmap bm = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        v.setAngle(160f);
        v.draw(new Canvas(bm));
        // At angle 160, the point (25, 100) is covered by the opaque white arc.
        assertEquals(0xFFFFFFFF, bm.getPixel(25, 100));
        // The bitmap is cleared so the second draw is read on its own.
        bm.eraseColor(0);
        v.setAngle(0f);
        v.draw(new Canvas(bm));
        // At angle 0 the same point shows only the track, with alpha 0x88. The point (100, 175)
        // stays empty.
        assertEquals(0x88, bm.getPixel(25, 100) >>> 24);
        assertEquals(0, bm.getPixel(100, 175) >>> 24);
    }

    // Dots cycle while attached, stop when detached.
    @Test
    public void spotTextCyclesWhileAttached() {
        SpotTextView dots = new SpotTextView(host, null);
        host.setContentView(dots);
        String seen = "";
        for (int i = 0; i < 4; i++) {
            // The first read comes at once, then one every 500 ms. The dots go from one to three
            // and back to one.
            idle(i == 0 ? 0 : 500);
            seen += dots.getText() + " ";
        }
        assertEquals(". .. ... . ", seen);
        ((ViewGroup) dots.getParent()).removeView(dots);
        // Once the view is detached, a further second of looper time leaves its text at a single
        // dot.
        idle(1000);
        assertEquals(".", dots.getText().toString());
    }
}
