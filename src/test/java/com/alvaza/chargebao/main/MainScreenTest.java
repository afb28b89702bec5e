/*
 * Robolectric tests for the main screen and what it depends on. They cover pages and tabs chosen
 * by cloud config JSON, simple mode, intents to the running screen, the float view following
 * inspire-video counts held in the test backend's state, ads, the wheel and card web pages, the
 * application's wiring and splash routing. setUp turns animations off, starts the backend, marks
 * the agreement as accepted and refreshes the cloud config. main() applies a test's JSON before
 * building MainActivity, because the page set follows the config present at creation. idle()
 * advances main-looper time, while await() also sleeps for real so background requests can finish.
 */
package com.alvaza.chargebao.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.core.AdEventManager;
import app.core.AdManager;
import app.core.BigWheelFragment;
import app.core.IMediationConfig;
import app.core.SimpleMediationListener;
import backend.BackendServer;
import app.core.CMWifiFactory;
import app.core.GuideEventSource;
import app.core.ICloudConfig;
import app.core.MineAdapter;
import app.core.MineFragment;
import app.core.MyFactory;
import app.core.SceneTypesKt;
import app.core.ScrapingCardFragment;
import app.core.SpUtils;
import app.core.ThirdPartyFactory;
import app.core.UrlManager;
import app.core.WifiFragment;
import app.core.WifiMgr;
import com.alvaza.chargebao.HApplication;
import com.alvaza.chargebao.SplashActivity;
import com.alvaza.chargebao.main.alert.HomeTakeCashAlert;
import com.alvaza.chargebao.main.anim.CourseAnimActivity;
import com.alvaza.chargebao.main.webview.BigWheelActivity;
import com.alvaza.chargebao.main.webview.LuckJS;
import com.alvaza.chargebao.view.MainFloatView;
import com.alvaza.wifi.pal.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The three runtime permissions that the splash tests grant or deny together.
     */
    private static final String[] PERMS = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};

    private Application app;

    @Before
    public void setUp() {
        // Like turning device animations off: running animators end at once instead of posting
        // frames while the looper is idled.
        ValueAnimator.setDurationScale(0f);
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Stored as already agreed, which lets the splash tests below go on to MainActivity
        // without the agreement alert.
        SpUtils.putBoolean("agreement_guide_key", true);
        MyFactory.Companion.getInstance().get(ICloudConfig.class).refresh();
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Up to 100 rounds, each with 50 ms of real sleep for background threads and 100 ms of looper
     * time, so at most about 5 s of wall time. It stops early once done is true, and the final
     * assert fails the test if it never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static UrlManager urls() {
        return MyFactory.Companion.getInstance().get(UrlManager.class);
    }

    /**
     * The wheel and card tests read getDzp or getGgk from the URL bean, so they call this first to
     * have it loaded.
     */
    private static void loadConfig() throws InterruptedException {
        urls().requestConfig();
        await(() -> urls().getUrlBean() != null);
    }

    /**
     * The config is refreshed and the JSON applied before setup(), because the tests show the page
     * count changing with the JSON the activity was created under. One second of idling lets work
     * posted during setup run.
     */
    private static ActivityController<MainActivity> main(String json) {
        MyFactory.Companion.getInstance().get(ICloudConfig.class).refresh();
        MyFactory.Companion.getInstance().get(ICloudConfig.class).applyJson(json);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1);
        return c;
    }

    private static FragmentStateAdapter pages(Activity a) {
        return (FragmentStateAdapter) ((ViewPager2) a.findViewById(R.id.view_pager)).getAdapter();
    }

    /**
     * Takes recorded starts off the queue until one matches, so the non-matching starts before it
     * are lost to later calls. Returns null when the queue runs out.
     */
    private static Intent started(Activity a, Class<?> cls) {
        ShadowActivity s = shadowOf(a);
        for (Intent i; (i = s.getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    // Page order per config, tabs switch pages, the card page can't be swiped.
    @Test
    public void pagesFollowConfigAndTabsSwitchThem() {
        // Both features on give 5 pages, with the card at 2, the wheel at 3 and mine last. Only
        // the wheel gives 4, with the wheel at 2 and mine at 3, and {} gives 3. There is one tab
        // per page.
        MainActivity a = main("{\"big_wheel\":true,\"scraping_card\":true}").get();
        FragmentStateAdapter p = pages(a);
        assertEquals(5, p.getItemCount());
        assertTrue(p.createFragment(2) instanceof ScrapingCardFragment);
        assertTrue(p.createFragment(3) instanceof BigWheelFragment);
        assertTrue(p.createFragment(4) instanceof MineFragment);
        ViewGroup tabs = a.findViewById(R.id.layout_tab);
        ViewPager2 pager = a.findViewById(R.id.view_pager);
        assertEquals(5, tabs.getChildCount());
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The card page turns swiping off, and moving to the wheel page turns it back on.
        assertFalse(pager.isUserInputEnabled());
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(pager.isUserInputEnabled());

        MainActivity wheel = main("{\"big_wheel\":true}").get();
        assertEquals(4, pages(wheel).getItemCount());
        assertTrue(pages(wheel).createFragment(2) instanceof BigWheelFragment);
        assertTrue(pages(wheel).createFragment(3) instanceof MineFragment);
        assertEquals(3, pages(main("{}").get()).getItemCount());
    }

    // Simple mode shows the Wi-Fi list alone, without the tab bar, and asks for the config.
    @Test
    public void simpleModeShowsWifiAloneWithoutTabs() throws InterruptedException {
        // simple_mode wins over big_wheel: one Wi-Fi page despite the flag.
        MainActivity a = main("{\"simple_mode\":true,\"big_wheel\":true}").get();
        await(() -> urls().getUrlBean() != null);
        assertEquals(1, pages(a).getItemCount());
        assertTrue(pages(a).createFragment(0) instanceof WifiFragment);
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.layout_tab).getVisibility());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.view_float).getVisibility());
    }

    // MainActivity.start's extra_to_index moves the running screen to that page; extra_request_config asks for the config.
    @Test
    public void startWithIndexMovesToThatPage() throws InterruptedException {
        // The returned server's state is shared with the server's threads, so the test changes it
        // only while holding its lock.
        BackendServer server = TestBackend.start();
        ActivityController<MainActivity> c = main("{}");
        MainFloatView floatView = c.get().findViewById(R.id.view_float);
        // Waits until the float view reports counts are available, so the later change to FALSE
        // can only come from the new request.
        await(() -> Boolean.TRUE.equals(floatView.getMHasGetCount()));
        // Robolectric only records this start; the test delivers the recorded intent to the
        // running activity through newIntent.
        MainActivity.Companion.start(c.get(), 2);
        Intent intent = started(c.get(), MainActivity.class);
        assertEquals(2, intent.getIntExtra("extra_to_index", -1));
        try {
            // With done equal to total, the next config request reports the videos as used up, so
            // the float view turning FALSE proves extra_request_config made a request. The finally
            // block puts the count back to 0 for later tests.
            synchronized (server.state) { server.state.inspireDone = server.state.inspireTotal; }
            c.newIntent(intent.putExtra("extra_request_config", true));
            await(() -> Boolean.FALSE.equals(floatView.getMHasGetCount()));
        } finally {
            synchronized (server.state) { server.state.inspireDone = 0; }
        }
        // The running screen, not a new one, shows page 2 taken from extra_to_index.
        assertEquals(2, ((ViewPager2) c.get().findViewById(R.id.view_pager)).getCurrentItem());
    }

    // Choosing the last page (mine), even again, clears its selected withdraw option.
    @Test
    public void lastPageRefreshesMinePage() throws InterruptedException {
        MainActivity a = main("{}").get();
        ViewGroup tabs = a.findViewById(R.id.layout_tab);
        // With {} there are 3 pages, so tab 2 is mine. Clicking tabs 1 and then 2 makes the
        // manager's third fragment the mine page, which the lookup below relies on.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(2).performClick();
        idle(1);
        RecyclerView list = a.getSupportFragmentManager().getFragments().get(2).requireView().findViewById(R.id.recycle_view);
        await(() -> list.getAdapter().getItemCount() > 0);
        ((MineAdapter) list.getAdapter()).setSelectedPosition(0);
        // The mine tab is already current, yet clicking it again must clear the selection. A
        // freshly bound holder at position 0 then shows it unselected.
        tabs.getChildAt(2).performClick();
        RecyclerView.ViewHolder h = list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(h, 0);
        assertFalse(h.itemView.isSelected());
    }

    // The server's config, stored at one start, reaches the cloud config and the Wi-Fi speed config at the next.
    @Test
    public void cloudConfigStoredAtOneStartAppliesAtTheNext() throws InterruptedException {
        HApplication h = (HApplication) app;
        // The first initData(true) fetches the server config and stores it under config_json. The
        // test waits for that before the second run, which is expected to apply what was stored.
        h.initData(true);
        await(() -> !SpUtils.getString("config_json", "").isEmpty());
        h.initData(true);
        assertTrue(CMWifiFactory.Companion.getInstance().get(WifiMgr.class).getSpeedConfig().contains("\"scraping_card\":true"));
        // Five pages means the stored config turned on both the wheel and the card.
        assertEquals(5, pages(Robolectric.buildActivity(MainActivity.class).setup().get()).getItemCount());
    }

    // With videos used up the float view toasts the limit; while some remain it opens HomeTakeCashAlert.
    @Test
    public void floatViewFollowsInspireVideoCounts() throws InterruptedException {
        BackendServer server = TestBackend.start();
        MainActivity a = main("{}").get();
        MainFloatView floatView = a.findViewById(R.id.view_float);
        try {
            // Marks every inspire video as used before asking for the config again, and the
            // finally block restores 0.
            synchronized (server.state) { server.state.inspireDone = server.state.inspireTotal; }
            urls().requestConfig();
            await(() -> Boolean.FALSE.equals(floatView.getMHasGetCount()));
            floatView.performClick();
            idle(1);
            assertEquals("视频观看次数已达上限", ShadowToast.getTextOfLatestToast());
            assertNull(started(a, HomeTakeCashAlert.class));
        } finally {
            synchronized (server.state) { server.state.inspireDone = 0; }
        }
        // With the count back at 0, a new request reports videos available and a click opens
        // HomeTakeCashAlert.
        urls().requestConfig();
        await(() -> Boolean.TRUE.equals(floatView.getMHasGetCount()));
        floatView.performClick();
        assertNotNull(started(a, HomeTakeCashAlert.class));
    }

    // The preloads and AdEventManager's show requests reach AdManager; back shows the exit ad and leaves.
    @Test
    public void adsReachAdManagerAndBackLeavesMainScreen() {
        MainActivity a = main("{}").get();
        AdManager ads = AdManager.Companion.getInstance();
        // The bubble ad is already loaded by the time main() returns, so the preload happened
        // during setup.
        assertTrue(ads.isAdLoaded("page_ad_bubble"));
        List<String> shown = new ArrayList<>();
        ads.addListener(new SimpleMediationListener() {
            @Override
            public void onAdShow(IMediationConfig config, Object ad) {
                shown.add(config.getAdKey());
            }
        }, a);
        // The Kotlin callback must return Unit, hence Unit.INSTANCE.
        MyFactory.Companion.getInstance().get(AdEventManager.class).notifyListeners(l -> {
            l.onShowAd("page_ad_bubble", "bubble");
            return Unit.INSTANCE;
        });
        a.onBackPressed();
        idle(1);
        // The order matters: the bubble comes from the event above, and the exit ad comes from the
        // back press.
        assertEquals(Arrays.asList("page_ad_bubble", "page_ad_exit"), shown);
        assertTrue(a.isFinishing());
    }

    // The wheel page loads the config's URL, bridges luck, goes back in history, retries after a 500.
    @Test
    public void bigWheelLoadsUrlBridgesLuckAndHandlesBackAndErrors() throws InterruptedException {
        loadConfig();
        // Started from the application context, so the start is recorded on the application's
        // shadow and the test builds the activity from that intent.
        BigWheelActivity.Companion.start(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        BigWheelActivity a = Robolectric.buildActivity(BigWheelActivity.class, intent).setup().get();
        idle(1);
        BigWheelFragment f = (BigWheelFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        WebView web = f.getWebView();
        assertEquals(urls().getUrlBean().getDzp(), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("luck") instanceof LuckJS);

        // After five simulated seconds the page's callback is evaluated with the same number, 1,
        // that was passed to showAlert.
        LuckJS.Companion.getInstance().showAlert(1);
        idle(5);
        assertEquals("window.onAlertClose && onAlertClose(1)", shadowOf(web).getLastEvaluatedJavascript());

        // A simulated HTTP 500 on the main frame must show the error layout. The retry button then
        // reloads the page exactly once.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request(web.getUrl()),
                new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));
        View error = a.findViewById(R.id.ll_page_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        a.findViewById(R.id.tv_page_retry).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // When the web view can go back, back moves one step in its history and keeps the
        // activity; when it cannot, back finishes the activity.
        shadowOf(web).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(web).setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // On the wheel tab, back on the focused web view goes back in the page, and on the home URL leaves.
    @Test
    public void bigWheelTabBackGoesBackInPage() throws InterruptedException {
        loadConfig();
        MainActivity a = main("{\"big_wheel\":true}").get();
        ((ViewGroup) a.findViewById(R.id.layout_tab)).getChildAt(2).performClick();
        // The test waits until the fragment returned for page 2 is resumed before touching its web
        // view.
        BigWheelFragment f = (BigWheelFragment) pages(a).createFragment(2);
        await(() -> f.isResumed());
        WebView web = f.getWebView();
        String home = urls().getUrlBean().getDzp();
        // History is home followed by a second page, with shouldOverrideUrlLoading telling the
        // fragment's client about the navigation first.
        shadowOf(web).pushEntryToHistory(home);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h5.example/h5/next.html");
        shadowOf(web).pushEntryToHistory("http://h5.example/h5/next.html");
        // Reads the key listener the fragment set on the web view from View's private listener
        // holder, since View has no getter for it.
        View.OnKeyListener back = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // On the second page, back is consumed and goes back once to the home URL.
        assertTrue(back.onKey(web, KeyEvent.KEYCODE_BACK, down));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(home, web.getUrl());
        assertFalse(a.isFinishing());
        // On the home URL, back does not go back again (the count stays at 1) and finishes the
        // activity instead.
        back.onKey(web, KeyEvent.KEYCODE_BACK, down);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(a.isFinishing());
    }

    // The scraping card tab loads the config's card page with the luck bridge.
    @Test
    public void scrapingCardTabLoadsCardPage() throws InterruptedException {
        loadConfig();
        MainActivity a = main("{\"scraping_card\":true}").get();
        ScrapingCardFragment f = (ScrapingCardFragment) pages(a).createFragment(2);
        await(() -> f.getView() != null);
        WebView web = f.getWebView();
        assertEquals(urls().getUrlBean().getGgk(), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("luck") instanceof LuckJS);
    }

    // The SDKs start with both ids stored; notification opens the splash; navigator opens the course; guide success toasts and stores its flag.
    @Test
    public void applicationWiresNotificationNavigatorAndGuide() {
        // Six simulated seconds let the application's delayed start-up run before the first posted
        // notification is checked to open the splash.
        idle(6);
        assertTrue(((HApplication) app).getAppInitialized());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // The type passed to openCourse, 3 here, must arrive unchanged as course_anim_type.
        CMWifiFactory.Companion.getInstance().get(WifiMgr.class).getNavigator().openCourse(app, 3, "wifi");
        Intent course = shadowOf(app).getNextStartedActivity();
        assertEquals(CourseAnimActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(3, course.getIntExtra("course_anim_type", -1));

        GuideEventSource guide = ThirdPartyFactory.Companion.getInstance().get(GuideEventSource.class);
        // A failed guide result leaves the flag unset; only a successful one shows the toast and
        // stores the flag.
        guide.notifyResult(false);
        idle(1);
        assertFalse(SpUtils.getBoolean("has_show_guide_page", false));
        guide.notifyResult(true);
        idle(1);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SpUtils.getBoolean("has_show_guide_page", false));
    }

    // A scene intent opens MainActivity and then the course at the scene's index.
    @Test
    public void splashWithSceneOpensCourse() {
        shadowOf(app).grantPermissions(PERMS);
        // The expected course type is whatever codeForScene gives for the same scene name.
        Intent in = new Intent(app, SplashActivity.class).putExtra("intent_extra_scene", "page_boost");
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, in).setup().get();
        idle(6);
        Intent course = started(s, CourseAnimActivity.class);
        assertNotNull(started(s, MainActivity.class));
        assertEquals(SceneTypesKt.codeForScene("page_boost"), course.getIntExtra("course_anim_type", -1));
        assertTrue(s.isFinishing());
    }

    // An intent LogicModel handles finishes without MainActivity; denied permissions still go on.
    @Test
    public void splashHandledIntentFinishesAndDeniedPermissionsGoOn() {
        shadowOf(app).grantPermissions(PERMS);
        // A splash launched with extra_request_config finishes without ever recording a
        // MainActivity start.
        Intent in = new Intent(app, SplashActivity.class).putExtra("extra_request_config", true);
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, in).setup().get();
        idle(6);
        assertTrue(s.isFinishing());
        assertNull(started(s, MainActivity.class));

        // With the permissions denied, the splash requests them. The test answers every requested
        // permission with DENIED under the splash's own request code, and MainActivity must still
        // start.
        shadowOf(app).denyPermissions(PERMS);
        SplashActivity denied = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle(6);
        assertNotNull(started(denied, MainActivity.class));
    }

    /**
     * Builds a main-frame GET request for the given URL, with no redirect, no gesture and no
     * headers, for the simulated HTTP error.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
