/*
 * Robolectric tests of SDK pieces: the news detail page, the mini-app volume command, a service
 * locator, config items kept in preferences, an OAID binder proxy and the install status listener.
 * The news tests share openNews, which starts DPNewsDetailActivity with a filled NewsDetailParams
 * and records the listener's callbacks in reports by event name. The other tests build their
 * inputs directly and check each piece alone.
 */
package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.*;
import android.view.View;
import android.widget.TextView;

import com.alvaza.chargebao.InstallCallback;
import com.alvaza.chargebao.InstallStatusListener;
import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.IDPNewsListener;
import com.bytedance.sdk.dp.act.DPNewsDetailActivity;
import com.kwad.sdk.core.config.ConfigManager;
import com.kwad.sdk.core.config.item.ConfigItem;
import com.tt.miniapphost.AppbrandContext;

import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPiecesTest {
    /**
     * Fixed URLs let the tests compare what each web view last loaded.
     */
    static final String NEWS = "http://h5.example/news/7", COMMENT = "http://h5.example/comment/7";
    Application app;
    /**
     * LinkedHashMap keeps insertion order, so the order of events can be checked; a repeated event
     * would overwrite its map but keep its first place.
     */
    final Map<String, Map<String, Object>> reports = new LinkedHashMap<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Helpers such as the copy toast read resources through the factory's application, so it
        // is set up before each test.
        MyFactory.Companion.init(app);
    }

    ActivityController<DPNewsDetailActivity> openNews() {
        NewsDetailParams params = new NewsDetailParams();
        NewsItem item = params.item = new NewsItem();
        item.groupId = 7;
        item.title = "标题";
        item.source = "来源";
        item.newsUrl = NEWS;
        item.commentUrl = COMMENT;
        params.category = "__all__";
        params.widgetParams = new DPWidgetNewsParams();
        params.widgetParams.mNewsFirstAdCodeId = "ad1";
        params.widgetParams.mListener = new IDPNewsListener() {
            public void onDPNewsDetailEnter(Map<String, Object> map) { reports.put("enter", map); }
            public void onDPNewsOtherA(Map<String, Object> map) { reports.put("percent", map); }
            public void onDPNewsDetailExit(Map<String, Object> map) { reports.put("exit", map); }
        };
        DPNewsDetailActivity.start(app, params);
        // The activity is built without an intent of its own; the test expects it to show the item
        // passed to start.
        return Robolectric.buildActivity(DPNewsDetailActivity.class).setup();
    }

    static NewsDetailTextFragment page(ActivityController<DPNewsDetailActivity> c) {
        // Assumes the text fragment is the only, or at least the first, fragment the activity
        // adds.
        return (NewsDetailTextFragment) c.get().getSupportFragmentManager().getFragments().get(0);
    }

    @Test // shows and loads the item, title tap copies its URL, listener hears enter/percent/exit
    public void newsDetailShowsLoadsAndReports() {
        ActivityController<DPNewsDetailActivity> c = openNews();
        NewsDetailTextFragment f = page(c);
        assertEquals("标题 来源", f.titleView.getText() + " " + f.sourceView.getText());
        assertEquals(NEWS, shadowOf(f.newsWebView).getLastLoadedUrl());
        assertEquals(COMMENT, shadowOf(f.commentWebView).getLastLoadedUrl());
        f.titleView.performClick();
        // Tapping the title puts the news URL on the clipboard.
        assertEquals(NEWS, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // Destroying the page is what sends the exit report.
        c.pause().stop().destroy();
        // group_id is expected as a long, 7L, so a report carrying an int would not be equal.
        Map<String, Object> ids = Map.of("group_id", 7L, "category_name", "__all__", "enter_from", "click_headline");
        assertEquals(List.of("enter", "percent", "exit"), List.copyOf(reports.keySet()));
        assertEquals(ids, reports.get("enter"));
        assertEquals(ids, reports.get("exit"));
        // No scrolling happens in this test, and the percent report carries 0.
        assertEquals(0, reports.get("percent").get("percent"));
    }

    @Test // retry reloads only online; an arriving ad fills its slot, hidden on error
    public void newsDetailRetriesAndPlacesAds() {
        NewsDetailTextFragment f = page(openNews());
        // The simulated load error leaves the status view showing the retry state.
        f.newsWebListener.onError(NEWS, -2, "offline");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Loading about:blank first makes a reload of the news URL visible as a change of the last
        // loaded URL.
        f.newsWebView.loadUrl("about:blank");
        // While offline, the retry tap does not reload, so about:blank stays the last URL.
        f.newsStatusView.performClick();
        assertEquals("about:blank", shadowOf(f.newsWebView).getLastLoadedUrl());
        shadowOf(cm).setActiveNetworkInfo(online);
        f.newsStatusView.performClick();
        assertEquals(NEWS, shadowOf(f.newsWebView).getLastLoadedUrl());

        TextView content = new TextView(app);
        // Cleared before the event so that this test's ad view is the one placed in the slot.
        f.ad1Loaded = false;
        f.firstAdView = new AdView() {
            public View getView() { return content; }
            // show reports an error at once, which makes the page hide the container after adding
            // the view.
            public void show(android.app.Activity a, Listener l) { l.onError(1, "no fill"); }
        };
        AdEventBus.getInstance().register(f.adLoadListener);
        // The event's id matches mNewsFirstAdCodeId, so it is taken as the first ad's load.
        AdEventBus.getInstance().post(new AdLoadEvent("ad1"));
        assertSame(content, f.ad1Container.getChildAt(0));
        assertEquals(View.GONE, f.ad1Container.getVisibility());
    }

    @Test // an open reply panel takes back
    public void replyPanelTakesBack() {
        ActivityController<DPNewsDetailActivity> c = openNews();
        JsBridge bridge = (JsBridge) shadowOf(page(c).commentWebView).getJavascriptInterface("JsBridge");
        // The message uses single quotes, which org.json accepts; jumpToPage with replyDetail
        // opens the reply panel.
        bridge.call("{'func':'jumpToPage','params':{'pageName':'replyDetail','url':'about:blank','pageMeta':{}}}");
        ShadowLooper.idleMainLooper();
        assertNotNull(page(c).replyFragment);
        // The first back closes the reply panel and leaves the activity running; only the second
        // back finishes it.
        c.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(c.get().isFinishing());
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
    }

    String volume(String params) throws Exception {
        String[] result = new String[1];
        // The command's callback stores the result JSON, and idling the main looper lets it run
        // before the result is read.
        new VolumeControlStreamCommand("ev", 1, new ApiArgs(params, (e, id, r) -> result[0] = r)).execute();
        ShadowLooper.idleMainLooper();
        // Returns errMsg without its command prefix, such as "ok" or a "fail ..." reason.
        return new JSONObject(result[0]).getString("errMsg").replace("setVolumeControlStream:", "");
    }

    @Test // 1/2 reach the host proxy as 3841/3842; other cases fail
    public void volumeControlStreamCommand() throws Exception {
        MiniAppActivity activity = Robolectric.buildActivity(MiniAppActivity.class).setup().get();
        activity.setActivityProxy(new HostActivityProxy(activity));
        AppbrandContext.getInst().setCurrentActivity(activity);
        // Stream types 1 and 2 reach the host proxy as the values asserted below; other values
        // fail to transform.
        assertEquals("ok", volume("{\"streamType\":1}"));
        assertEquals(3841, activity.getVolumeControlStream());
        volume("{\"streamType\":2}");
        assertEquals(3842, activity.getVolumeControlStream());
        assertEquals("fail param streamType is missing", volume("{}"));
        assertEquals("fail transform streamType failed", volume("{\"streamType\":3}"));
        // A proxy without the host's handling gives the no-proxy failure.
        activity.setActivityProxy(new ActivityProxy() { });
        assertEquals("fail no activity proxy", volume("{\"streamType\":1}"));
        // With no current activity the command fails before reaching any proxy.
        AppbrandContext.getInst().setCurrentActivity(null);
        assertEquals("fail no activity", volume("{\"streamType\":1}"));
    }

    static class Services extends BaseServiceLocator {
        /**
         * Counts registerServices calls, so the test can show the locator builds lazily and only
         * once.
         */
        int registrations;
        final UiService ui = new UiService() { };
        public void registerServices() { registrations++; registerService(UiService.class, ui); }
    }

    @Test // built once on first use, subclass entries win, app from BdpManager
    public void serviceLocatorBuildsOnce() {
        // ApplicationHolder takes the application from BdpManager's ContextService, so this
        // registration must come first.
        BdpManager.getInst().registerService(ContextService.class, () -> app);
        Services services = new Services();
        assertSame(app, ApplicationHolder.getApplication());
        // Creating the locator does not register anything yet.
        assertEquals(0, services.registrations);
        // The first lookup triggers registration, and the subclass's own entry is returned.
        assertSame(services.ui, services.getService(UiService.class));
        // A service the subclass does not register falls back to the default NetworkServiceImpl.
        assertTrue(services.getService(NetworkService.class) instanceof NetworkServiceImpl);
        // The second lookup did not register again.
        assertEquals(1, services.registrations);
    }

    static class IntItem extends ConfigItem<Integer> {
        IntItem(String key, int value) { super(key, value); }
        public void writeTo(SharedPreferences.Editor editor) { editor.putInt(getKey(), getValue()); }
        /**
         * -1 is returned when the key is missing from preferences.
         */
        public void readFrom(SharedPreferences preferences) { setValue(preferences.getInt(getKey(), -1)); }
        /**
         * optInt gives 0 for a missing key, so an item left alone by fillFromJson shows that
         * absent keys are skipped.
         */
        public void parseJson(JSONObject json) { setValue(json.optInt(getKey())); }
    }

    @Test // saved to and loaded from ksadsdk_config; JSON fills only its keys
    public void configManagerPreferencesAndJson() throws Exception {
        IntItem a = new IntItem("a", 5), b = new IntItem("b", 2);
        ConfigManager.register(a);
        ConfigManager.register(b);
        assertTrue(ConfigManager.saveToPreferences(app));
        assertEquals(5, app.getSharedPreferences("ksadsdk_config", 0).getInt("a", 0));
        // Zeroing the value first proves that loadFromPreferences is what restores 5.
        a.setValue(0);
        ConfigManager.loadFromPreferences(app);
        assertEquals(5, (int) a.getValue());
        // The JSON has only "a", so b keeps 2 instead of the 0 that parsing would give.
        ConfigManager.fillFromJson(new JSONObject().put("a", 7));
        assertEquals(7, (int) a.getValue());
        assertEquals(2, (int) b.getValue());
    }

    static Binder oaidBinder(boolean fail) {
        return new Binder() {
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface rejects calls whose interface token does not match this
                // descriptor.
                data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                // Failure writes an exception into the reply; success writes "oaid-" plus the
                // transaction code, so the test can see which code was used.
                if (fail) reply.writeException(new SecurityException());
                else { reply.writeNoException(); reply.writeString("oaid-" + code); }
                return true;
            }
        };
    }

    @Test // OAID through transaction 1, "" on failure
    public void oaidThroughBinder() {
        // The result "oaid-1" shows that the proxy read the id through transaction 1.
        assertEquals("oaid-1", new OpenDeviceIdentifierProxy(oaidBinder(false)).getOaid());
        // An exception in the reply gives an empty string instead of an error.
        assertEquals("", new OpenDeviceIdentifierProxy(oaidBinder(true)).getOaid());
    }

    @Test // each status is posted to the main thread
    public void installStatusGoesToMainThread() {
        InstallStatusListener listener = new InstallStatusListener(new InstallCallback());
        for (Runnable status : new Runnable[]{() -> listener.onFailed(1, "x"), () -> listener.onProgress(1, 2), () -> listener.onSuccess(0)}) {
            status.run();
            // Each callback only posts to the main looper, so work is pending until it is idled.
            assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
            ShadowLooper.idleMainLooper();
        }
    }
}
