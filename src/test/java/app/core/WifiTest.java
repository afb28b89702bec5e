/*
 * Robolectric tests for the Wi-Fi tab and its screens, with WifiManager, ConnectivityManager and
 * TelephonyManager state faked through shadows. setUp starts the test backend, grants the
 * location, Wi-Fi and phone permissions, rebinds the shared ConnectModel and FeatureSwitch
 * factories, turns Wi-Fi on and makes mobile the active network. launch hosts WifiFragment in a
 * ViewPager2 on a bare AppCompatActivity, while connect, scan and supplicant feed it connection
 * info, scan results and supplicant broadcasts. Rows are read by creating and binding holders
 * straight from the adapter, and started activities are drained from the shadow application's
 * queue.
 */
package app.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.net.ConnectivityManager.*;
import static android.net.wifi.WifiManager.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.*;
import android.net.wifi.*;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.*;
import android.text.InputType;
import android.view.View;
import android.widget.*;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import cm.wifi.main.*;
import com.alvaza.chargebao.main.anim.*;
import com.alvaza.wifi.pal.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.net.InetAddress;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    /**
     * Capabilities for a secured result; rows built with it report WPA security.
     */
    private static final String WPA = "[WPA2-PSK-CCMP][ESS]";
    private Application app;
    private WifiManager wm;
    private ConnectivityManager cm;
    private ActivityController<AppCompatActivity> main;
    /**
     * -1 unless a test adds a network first; connect() copies it into the WifiInfo's network id.
     */
    private int netId = -1;

    @Before
    public void setUp() {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE", "android.permission.READ_PHONE_STATE");
        // static shared models: fresh ones on this test's application
        FactoryRegistry.bind(ConnectModel.class, WifiMgrImpl::new);
        // Bound before any view is built, so the tab picks up these instances.
        FactoryRegistry.bind(FeatureSwitch.class, FeatureSwitchImpl::new);
        wm = app.getSystemService(WifiManager.class);
        cm = app.getSystemService(ConnectivityManager.class);
        wm.setWifiEnabled(true);
        // Each test starts on mobile data; connect() switches the active network to Wi-Fi.
        network(TYPE_MOBILE);
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks first and stops early: at most 60 rounds of 100 ms looper time plus 25 ms sleep, then
     * returns one last check.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(25);
        }
        return done.getAsBoolean();
    }

    private void network(int type) {
        // Mobile gets subtype 13; other types get 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                type == TYPE_MOBILE ? 13 : 0, true, NetworkInfo.State.CONNECTED));
    }

    private void mobileData(boolean on) {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDataEnabled(on);
        // Registers the same manager for the default data subscription, so lookups by subscription
        // id see the same enabled flag.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
    }

    private void connect(String ssid, int rssi) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo s = shadowOf(info);
        s.setSSID(ssid);
        s.setRssi(rssi);
        s.setLinkSpeed(72);
        s.setInetAddress(InetAddress.getByName("192.168.1.23"));
        s.setNetworkId(netId);
        shadowOf(wm).setConnectionInfo(info);
        // The active network becomes Wi-Fi once the connection info is in place.
        network(TYPE_WIFI);
    }

    private static ScanResult res(String ssid, int level, String caps) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // The BSSID is derived from the level, e.g. -55 gives 02:00:00:00:00:55; results with the
        // same level share one.
        r.BSSID = "02:00:00:00:00:" + (-level);
        r.level = level;
        r.capabilities = caps;
        return r;
    }

    private void scan(ScanResult... results) {
        shadowOf(wm).setScanResults(asList(results));
    }

    private void supplicant(SupplicantState state, int error) {
        Intent i = new Intent(SUPPLICANT_STATE_CHANGED_ACTION).putExtra(EXTRA_NEW_STATE, (android.os.Parcelable) state);
        // The error extra is added only for values of 0 or more, so -1 sends a plain state change.
        if (error >= 0) i.putExtra(EXTRA_SUPPLICANT_ERROR, error);
        app.sendBroadcast(i);
        idle(300);
    }

    // the tab hosted as MainActivity does; a connected device's sticky broadcast
    private void launch() {
        main = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ViewPager2 pager = new ViewPager2(main.get());
        pager.setId(View.generateViewId());
        main.get().setContentView(pager);
        // One page, whose factory returns WifiFragment.Companion.getInstance().
        pager.setAdapter(new MainPagerAdapter(main.get(), 1, i -> WifiFragment.Companion.getInstance()));
        idle(500);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Only on Wi-Fi: the network info is sent sticky, so receivers registered after it was
        // sent still get it.
        if (ni.getType() == TYPE_WIFI) {
            app.sendStickyBroadcast(new Intent(NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
            idle(300);
        }
    }

    private void launchOn(String ssid, ScanResult... results) throws Exception {
        // Connects at -45 before scanning and launching, so the tab starts on a connected header.
        connect(ssid, -45);
        scan(results);
        launch();
    }

    private RecyclerView list() {
        // The pager has one page, so fragment 0 is the Wi-Fi tab.
        return main.get().getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.recycle_view);
    }

    private View row(int pos) {
        RecyclerView.Adapter a = list().getAdapter();
        // Binds the holder outside layout and returns its itemView, so rows off screen can be read
        // too.
        RecyclerView.ViewHolder h = a.onCreateViewHolder(list(), a.getItemViewType(pos));
        a.onBindViewHolder(h, pos);
        return h.itemView;
    }

    private int rowOf(int type, String name) {
        // The first position with the given view type and, when name is not null, that Wi-Fi name.
        for (int i = 0; ; i++) if (list().getAdapter().getItemViewType(i) == type && (name == null || name.equals(text(row(i), R.id.item_tv_wifi_name)))) return i;
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        // Type 3 rows are the scan list; their names in order.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) if (list().getAdapter().getItemViewType(i) == 3) out.add(text(row(i), R.id.item_tv_wifi_name));
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private Intent started(Class<?> cls) {
        Intent found = null;
        // Unlike WelfareTest this keeps the last match, and it skips intents without a component,
        // such as action-only intents.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found = i;
        }
        return found;
    }

    private int courseAfterClick(View root, int id) {
        // No component names Object, so this only drains the queue before the click.
        started(Object.class);
        root.findViewById(id).performClick();
        idle(100);
        Intent i = started(CourseAnimActivity.class);
        // -1 when no CourseAnimActivity was started, or its intent has no type extra.
        return i == null ? -1 : i.getIntExtra("course_anim_type", -1);
    }

    private <T extends Activity> T open(Class<T> cls) {
        Intent i = started(cls);
        assertNotNull("not started: " + cls.getSimpleName(), i);
        // Builds the activity from the intent that was started, so it sees the same extras.
        T a = Robolectric.buildActivity(cls, i).setup().get();
        idle(300);
        return a;
    }

    private WifiEditPassWordDialog passwordDialog() {
        ScanResult r = res("Cafe", -55, WPA);
        scan(r);
        // Sets the model's selected scan result to Cafe before the dialog opens.
        CMWifiFactory.Companion.getInstance().get(ConnectModel.class).setScanResult(r);
        WifiEditPassWordDialog.Companion.start(app, "Cafe");
        return open(WifiEditPassWordDialog.class);
    }

    private CourseAnimActivity connectAnimation() {
        launch();
        WifiEditPassWordDialog d = passwordDialog();
        ((EditText) d.findViewById(R.id.et_pw)).setText("secret12");
        d.findViewById(R.id.btn_sure).performClick();
        return open(CourseAnimActivity.class);
    }

    // Connected header; one row per SSID, strongest kept and first; a scan broadcast rescans
    @Test
    public void tabShowsConnectedHeaderAndScanList() throws Exception {
        // Home is the connected network, shown in the header. Cafe appears twice and only its -55
        // copy stays. The empty SSID is dropped, so the list reads Cafe (-55) then Office (-60),
        // strongest first.
        launchOn("Home", res("Home", -45, WPA), res("Cafe", -75, WPA), res("Office", -60, "[ESS]"), res("Cafe", -55, WPA), res("", -30, "[ESS]"));
        assertTrue(await(() -> names().equals(asList("Cafe", "Office"))));
        View top = row(0);
        assertEquals("已连接", text(top, R.id.item_tv_wifi_state));
        assertEquals("Home", text(top, R.id.item_tv_wifi_name));
        // -45 is stronger than -50, which signalLevelsAndSecurity maps to 100.
        assertEquals("100%", text(top, R.id.item_tv_wifi_level));
        scan(res("Home", -45, WPA), res("Park", -40, "[ESS]"), res("Office", -60, "[ESS]"));
        app.sendBroadcast(new Intent(SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue(await(() -> names().equals(asList("Park", "Office"))));
        // the tab's view made again: its new list is set up and follows the scans
        androidx.fragment.app.Fragment tab = main.get().getSupportFragmentManager().getFragments().get(0);
        // Rebuilds the tab's view; the scan below checks the new list still follows broadcasts.
        main.get().getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.get().getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        scan(res("Home", -45, WPA), res("Cafe", -55, WPA));
        app.sendBroadcast(new Intent(SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue(await(() -> names().equals(asList("Cafe"))));
    }

    // Wi-Fi off clears rows, a pull toasts; open Wi-Fi turns it on, rows come back unconnected
    @Test
    public void wifiOffHeaderPullToastAndOpenWifi() throws Exception {
        launchOn("Home", res("Home", -45, WPA), res("Cafe", -55, WPA));
        assertTrue(await(() -> names().equals(asList("Cafe"))));
        // Turns everything off: Wi-Fi disabled, empty connection info, no active network, mobile
        // data off, then the state broadcast.
        wm.setWifiEnabled(false);
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(cm).setActiveNetworkInfo(null);
        mobileData(false);
        app.sendBroadcast(new Intent(WIFI_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, WIFI_STATE_DISABLED));
        idle(1500);
        assertTrue(names().isEmpty());
        View top = row(0);
        assertEquals("WiFi已关闭", text(top, R.id.item_tv_wifi_state));
        assertEquals(app.getString(R.string.open_now), text(top, R.id.tv_wifi_boost));
        ((SmartRefreshLayout) ((View) list().getParent()).findViewById(R.id.refresh_layout)).autoRefresh();
        idle(2500);
        assertEquals(app.getString(R.string.plase_open_connect_wifi), ShadowToast.getTextOfLatestToast());
        top.findViewById(R.id.tv_wifi_boost).performClick();
        // The header button itself turns Wi-Fi on; the broadcast below makes the tab rescan.
        assertTrue(wm.isWifiEnabled());
        app.sendBroadcast(new Intent(WIFI_STATE_CHANGED_ACTION).putExtra(EXTRA_WIFI_STATE, WIFI_STATE_ENABLED));
        // Nothing is connected now, so Home comes back as an ordinary row.
        assertTrue(await(() -> names().equals(asList("Home", "Cafe"))));
        assertEquals("未连接", text(row(0), R.id.item_tv_wifi_state));
        assertEquals(app.getString(R.string.can_not_boost), text(row(0), R.id.tv_wifi_boost));
    }

    // The mobile-data header; move and safe open types 15 and 16
    @Test
    public void mobileHeaderAndItsButtons() throws Exception {
        wm.setWifiEnabled(false);
        launch();
        idle(1500);
        // The connectivity broadcast with a mobile network type makes the header show mobile data.
        app.sendBroadcast(new Intent(CONNECTIVITY_ACTION).putExtra(EXTRA_NETWORK_TYPE, TYPE_MOBILE));
        idle(500);
        View top = row(0);
        assertEquals(app.getString(R.string.network_connected), text(top, R.id.item_tv_wifi_state));
        assertEquals("4G 信号加速中", text(top, R.id.item_tv_wifi_name));
        assertEquals(15, courseAfterClick(top, R.id.tv_wifi_boost));
        assertEquals(16, courseAfterClick(top, R.id.item_top_net_safe));
    }

    // Header and clean-row buttons open optimize types, speed test and info
    @Test
    public void headerAndCleanButtonsOpenTheirScreens() throws Exception {
        launchOn("Home", res("Home", -45, WPA), res("Cafe", -55, WPA));
        assertTrue(await(() -> names().equals(asList("Cafe"))));
        View top = row(0);
        assertEquals(11, courseAfterClick(top, R.id.tv_wifi_boost));
        assertEquals(14, courseAfterClick(top, R.id.item_top_net_safe));
        // The row of view type 2 holds the clean, cool and deep-clean buttons.
        View clean = row(rowOf(2, null));
        assertEquals(3, courseAfterClick(clean, R.id.item_tv_boost));
        assertEquals(2, courseAfterClick(clean, R.id.item_tv_cool));
        assertEquals(0, courseAfterClick(clean, R.id.item_tv_deep_clean));
        top.findViewById(R.id.item_top_test_speed).performClick();
        assertNotNull(started(WifiTestSpeedActivity.class));
        top.findViewById(R.id.item_lin_wifi_name).performClick();
        assertEquals(1, started(WifiInfoActivity.class).getIntExtra("info_type", 0));
    }

    // A tapped row's info; connect asks the password, or with a saved one connects at once
    @Test
    public void infoOfTappedRowAndConnect() throws Exception {
        // Stores a password for Office, so its row shows the connect button and Cafe's does not.
        WifiRecorder.recordConnected("Office", "office-pw");
        launchOn("Home", res("Home", -45, WPA), res("Cafe", -55, WPA), res("Office", -60, "[ESS]"));
        assertTrue(await(() -> names().equals(asList("Cafe", "Office"))));
        assertEquals(View.VISIBLE, row(rowOf(3, "Office")).findViewById(R.id.item_tv_connect).getVisibility());
        assertEquals(View.GONE, row(rowOf(3, "Cafe")).findViewById(R.id.item_tv_connect).getVisibility());
        row(rowOf(3, "Cafe")).performClick();
        WifiInfoActivity info = open(WifiInfoActivity.class);
        assertEquals("Cafe", text(info, R.id.tv_name));
        // -55 shows as 80%, like -51 in signalLevelsAndSecurity.
        assertEquals("80%", text(info, R.id.tv_level));
        assertEquals("WPA", text(info, R.id.tv_pass_type));
        info.findViewById(R.id.wifi_info_tv_forget).performClick();
        // Cafe has no saved password, so this button asks for one in the password dialog.
        assertEquals("Cafe", started(WifiEditPassWordDialog.class).getStringExtra("wifi_name"));
        row(rowOf(3, "Office")).performClick();
        open(WifiInfoActivity.class).findViewById(R.id.wifi_info_tv_forget).performClick();
        idle(100);
        // With a saved password the network is added at once and the connect animation, type 12,
        // opens.
        assertEquals(12, started(CourseAnimActivity.class).getIntExtra("course_anim_type", -1));
        // Configured SSIDs are stored in quotes.
        assertEquals("\"Office\"", wm.getConfiguredNetworks().get(0).SSID);
    }

    // without location permission rows open nothing
    @Test
    public void withoutLocationRowsAreInert() throws Exception {
        launchOn("Home", res("Home", -45, WPA), res("Cafe", -55, WPA));
        assertTrue(await(() -> names().equals(asList("Cafe"))));
        // Revoked after the list is built, so the row exists but tapping it must start nothing.
        shadowOf(app).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Drains the queue so only intents from the tap are checked.
        started(Object.class);
        row(rowOf(3, "Cafe")).performClick();
        assertNull(started(WifiInfoActivity.class));
    }

    // Empty password toasts; the eye toggles; a password adds the network, opens type 12
    @Test
    public void passwordDialogConnects() throws Exception {
        WifiEditPassWordDialog d = passwordDialog();
        d.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入WiFi密码", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        EditText pw = d.findViewById(R.id.et_pw);
        d.findViewById(R.id.iv_eye).performClick();
        // Only the variation bits are compared, so other input-type flags do not matter.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pw.getInputType() & InputType.TYPE_MASK_VARIATION);
        d.findViewById(R.id.iv_eye).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pw.getInputType() & InputType.TYPE_MASK_VARIATION);
        pw.setText("secret12");
        d.findViewById(R.id.btn_sure).performClick();
        idle(100);
        WifiConfiguration c = wm.getConfiguredNetworks().get(0);
        assertEquals("\"Cafe\"", c.SSID);
        // A WPA scan result yields a WPA_PSK key management config.
        assertTrue(c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(12, started(CourseAnimActivity.class).getIntExtra("course_anim_type", -1));
        assertTrue(d.isFinishing());
    }

    // addNetwork refused, nothing saved: wrong-password toast, the dialog stays
    @Test
    public void refusedNetworkSaysWrongPassword() throws Exception {
        // addNetwork now fails, so nothing is saved.
        shadowOf(wm).setAddNetworkFailure();
        WifiEditPassWordDialog d = passwordDialog();
        ((EditText) d.findViewById(R.id.et_pw)).setText("secret12");
        d.findViewById(R.id.btn_sure).performClick();
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        assertNull(started(CourseAnimActivity.class));
    }

    // The connected network's info; forget: cancel only closes, sure opens Wi-Fi settings and closes the info
    @Test
    public void connectedInfoAndForgetDialog() throws Exception {
        // The returned id is kept so the connection info below names this configured network.
        netId = wm.addNetwork(WifiHelper.createConfiguration("Home", "", "no_pass"));
        connect("Home", -60);
        WifiInfoActivity.Companion.start(app, 1);
        WifiInfoActivity info = open(WifiInfoActivity.class);
        // -60 also shows as 80%.
        assertEquals(asList("Home", "80%", "no_pass", "72Mbps", "192.168.1.23"), asList(text(info, R.id.tv_name),
                text(info, R.id.tv_level), text(info, R.id.tv_pass_type), text(info, R.id.tv_speed), text(info, R.id.tv_ip)));
        info.findViewById(R.id.wifi_info_tv_forget).performClick();
        WifiForgetDialog f = open(WifiForgetDialog.class);
        f.findViewById(R.id.tv_cancel).performClick();
        assertTrue(f.isFinishing());
        assertFalse(info.isFinishing());
        info.findViewById(R.id.wifi_info_tv_forget).performClick();
        f = open(WifiForgetDialog.class);
        f.findViewById(R.id.tv_sure).performClick();
        idle(300);
        // The settings intent has only an action, so started() would skip it; it is read straight
        // from the queue.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(f.isFinishing());
        assertTrue(info.isFinishing());
    }

    // A report while on the target network succeeds and stores the password
    @Test
    public void connectSuccessStoresPassword() throws Exception {
        CourseAnimActivity anim = connectAnimation();
        // ASSOCIATING comes before the connection info names Cafe.
        supplicant(SupplicantState.ASSOCIATING, -1);
        connect("Cafe", -55);
        // The SCANNING report arrives while connected to Cafe, which ends the animation as a
        // success.
        supplicant(SupplicantState.SCANNING, -1);
        assertTrue(await(anim::isFinishing));
        // The password is stored under the SSID as key.
        assertEquals("secret12", SpUtils.getString("Cafe", ""));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(started(CompletePageActivity.class));
    }

    // A report before connecting is ignored; a failure toasts, closes, stores nothing
    @Test
    public void connectFailureToastsAndEarlyReportIgnored() throws Exception {
        CourseAnimActivity anim = connectAnimation();
        // Sent before any progress state, this failure is ignored and gives no toast.
        supplicant(SupplicantState.DISCONNECTED, ERROR_AUTHENTICATING);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Once a handshake state has been seen, the same failure below is taken as real.
        supplicant(SupplicantState.FOUR_WAY_HANDSHAKE, -1);
        supplicant(SupplicantState.DISCONNECTED, ERROR_AUTHENTICATING);
        assertEquals("WiFi连接失败", ShadowToast.getTextOfLatestToast());
        assertTrue(await(anim::isFinishing));
        assertNull(started(CompletePageActivity.class));
        // Nothing is stored, so the default empty string comes back.
        assertEquals("", SpUtils.getString("Cafe", ""));
    }

    // signal levels and security by capabilities
    @Test
    public void signalLevelsAndSecurity() {
        // Boundaries: -50 maps to 100, -51 to 80, and both -70 and -71 to 30.
        assertEquals(asList(100, 80, 30, 30), asList(WifiHelper.rssiToLevel(-50), WifiHelper.rssiToLevel(-51), WifiHelper.rssiToLevel(-70), WifiHelper.rssiToLevel(-71)));
        assertEquals("WEP", WifiHelper.getScanResultSecurity(res("a", -50, "[WEP][ESS]")));
        assertEquals("WPA", WifiHelper.getScanResultSecurity(res("a", -50, "[WPA-PSK-TKIP][ESS]")));
        WifiConfiguration wep = WifiHelper.createConfiguration("a", "12345", "WEP");
        // The WEP key is stored quoted in slot 0, and no pre-shared key is set.
        assertEquals("\"12345\"", wep.wepKeys[0]);
        assertNull(wep.preSharedKey);
        assertEquals("no_pass", WifiHelper.getScanResultSecurity(res("a", -50, "[ESS]")));
    }
}
