package app.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cm.wifi.main.WifiEditPassWordDialog;
import cm.wifi.main.WifiForgetDialog;
import cm.wifi.main.WifiInfoActivity;
import cm.wifi.main.WifiTestSpeedActivity;
import com.alvaza.chargebao.main.anim.CompletePageActivity;
import com.alvaza.chargebao.main.anim.CourseAnimActivity;
import com.alvaza.wifi.pal.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    private static final String WPA = "[WPA2-PSK-CCMP][ESS]";
    private Application app;
    private WifiManager wm;
    private ConnectivityManager cm;
    private ActivityController<AppCompatActivity> main;
    private int netId = -1;

    @Before
    public void setUp() {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE");
        // shared models are static: a fresh one per test, on this test's application
        FactoryRegistry.bind(ConnectModel.class, WifiMgrImpl::new);
        FactoryRegistry.bind(FeatureSwitch.class, FeatureSwitchImpl::new);
        wm = app.getSystemService(WifiManager.class);
        cm = app.getSystemService(ConnectivityManager.class);
        wm.setWifiEnabled(true);
        network(ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean await(BooleanSupplier done) {
        for (int i = 0; i < 60; i++) {
            idle(100);
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    private void network(int type) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                type == ConnectivityManager.TYPE_MOBILE ? 13 : 0, true, NetworkInfo.State.CONNECTED));
    }

    private void mobileData(boolean on) {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDataEnabled(on);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
    }

    private void connect(String ssid, int rssi) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(info).setNetworkId(netId);
        shadowOf(wm).setConnectionInfo(info);
        network(ConnectivityManager.TYPE_WIFI);
    }

    private static ScanResult res(String ssid, int level, String caps) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "02:00:00:00:00:" + (-level);
        r.level = level;
        r.capabilities = caps;
        return r;
    }

    private void scan(ScanResult... results) {
        shadowOf(wm).setScanResults(asList(results));
    }

    private void send(String action, SupplicantState state, int error) {
        Intent i = new Intent(action).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state);
        if (error >= 0) i.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, error);
        app.sendBroadcast(i);
        idle(300);
    }

    /** The tab hosted as MainActivity hosts it: a ViewPager2 page through MainPagerAdapter. */
    private void launch() {
        main = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ViewPager2 pager = new ViewPager2(main.get());
        pager.setId(View.generateViewId());
        main.get().setContentView(pager);
        pager.setAdapter(new MainPagerAdapter(main.get(), 1, i -> WifiFragment.Companion.getInstance()));
        idle(500);
        // what a device's sticky broadcast tells a new receiver when connected
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
            idle(300);
        }
    }

    private WifiFragment tab() {
        for (Object f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof WifiFragment) return (WifiFragment) f;
        }
        throw new AssertionError("no wifi tab");
    }

    private RecyclerView list() {
        return tab().requireView().findViewById(R.id.recycle_view);
    }

    private View row(int pos) {
        RecyclerView.Adapter a = list().getAdapter();
        RecyclerView.ViewHolder h = a.onCreateViewHolder(list(), a.getItemViewType(pos));
        a.onBindViewHolder(h, pos);
        return h.itemView;
    }

    private int rowOf(int type, String name) {
        RecyclerView.Adapter a = list().getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            if (a.getItemViewType(i) == type && (name == null || name.equals(text(row(i), R.id.item_tv_wifi_name)))) return i;
        }
        return -1;
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter a = list().getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            if (a.getItemViewType(i) == 3) out.add(text(row(i), R.id.item_tv_wifi_name));
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The last started activity of cls since the last call, or null. */
    private Intent started(Class<?> cls) {
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found = i;
        }
        return found;
    }

    private int courseAfterClick(View root, int id) {
        started(Object.class);
        root.findViewById(id).performClick();
        idle(100);
        Intent i = started(CourseAnimActivity.class);
        return i == null ? -1 : i.getIntExtra("course_anim_type", -1);
    }

    private <T extends Activity> T open(Class<T> cls) {
        Intent i = started(cls);
        assertNotNull("not started: " + cls.getSimpleName(), i);
        T a = Robolectric.buildActivity(cls, i).setup().get();
        idle(300);
        return a;
    }

    private ScanResult cafe() {
        ScanResult r = res("Cafe", -55, WPA);
        scan(r);
        CMWifiFactory.Companion.getInstance().get(ConnectModel.class).setScanResult(r);
        return r;
    }

    private WifiEditPassWordDialog passwordDialog() {
        WifiEditPassWordDialog.Companion.start(app, "Cafe");
        return open(WifiEditPassWordDialog.class);
    }

    // job 1: connected header with name and signal; one row per SSID, the strongest kept, strongest first
    @Test
    public void tabShowsConnectedHeaderAndScanList() throws Exception {
        connect("Home", -45);
        scan(res("Home", -45, WPA), res("Cafe", -75, WPA), res("Office", -60, "[ESS]"), res("Cafe", -55, WPA), res("", -30, "[ESS]"));
        launch();
        assertTrue(await(() -> names().equals(asList("Cafe", "Office"))));
        View top = row(0);
        assertEquals("已连接", text(top, R.id.item_tv_wifi_state));
        assertEquals("Home", text(top, R.id.item_tv_wifi_name));
        assertEquals("100%", text(top, R.id.item_tv_wifi_level));
        // a scan broadcast rescans the list
        scan(res("Home", -45, WPA), res("Park", -40, "[ESS]"), res("Office", -60, "[ESS]"));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue(await(() -> names().equals(asList("Park", "Office"))));
    }

    // job 1: Wi-Fi off clears the rows and a pull only toasts; open Wi-Fi turns it on and the on-but-unconnected header lists rows
    @Test
    public void wifiOffHeaderPullToastAndOpenWifi() throws Exception {
        connect("Home", -45);
        scan(res("Home", -45, WPA), res("Cafe", -55, WPA));
        launch();
        assertTrue(await(() -> names().equals(asList("Cafe"))));
        wm.setWifiEnabled(false);
        shadowOf(wm).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf(cm).setActiveNetworkInfo(null);
        mobileData(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle(1500);
        assertTrue(names().isEmpty());
        View top = row(0);
        assertEquals("WiFi已关闭", text(top, R.id.item_tv_wifi_state));
        assertEquals(app.getString(R.string.open_now), text(top, R.id.tv_wifi_boost));
        ((SmartRefreshLayout) tab().requireView().findViewById(R.id.refresh_layout)).autoRefresh();
        idle(2500);
        assertEquals(app.getString(R.string.plase_open_connect_wifi), ShadowToast.getTextOfLatestToast());
        assertTrue(names().isEmpty());
        top.findViewById(R.id.tv_wifi_boost).performClick();
        assertTrue(wm.isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertTrue(await(() -> names().equals(asList("Home", "Cafe"))));
        assertEquals("未连接", text(row(0), R.id.item_tv_wifi_state));
        assertEquals(app.getString(R.string.can_not_boost), text(row(0), R.id.tv_wifi_boost));
    }

    // job 1+2: on mobile data the header shows the mobile state; move and safe open types 15 and 16
    @Test
    public void mobileHeaderAndItsButtons() {
        wm.setWifiEnabled(false);
        mobileData(true);
        launch();
        idle(1500);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE));
        idle(500);
        View top = row(0);
        assertEquals(app.getString(R.string.network_connected), text(top, R.id.item_tv_wifi_state));
        assertEquals("4G 信号加速中", text(top, R.id.item_tv_wifi_name));
        assertEquals(15, courseAfterClick(top, R.id.tv_wifi_boost));
        assertEquals(16, courseAfterClick(top, R.id.item_top_net_safe));
    }

    // job 2: header and clean-row buttons open the optimize flow, the speed test and the info screen
    @Test
    public void headerAndCleanButtonsOpenTheirScreens() throws Exception {
        connect("Home", -45);
        scan(res("Home", -45, WPA), res("Cafe", -55, WPA));
        launch();
        assertTrue(await(() -> names().equals(asList("Cafe"))));
        View top = row(0);
        assertEquals(11, courseAfterClick(top, R.id.tv_wifi_boost));
        assertEquals(14, courseAfterClick(top, R.id.item_top_net_safe));
        View clean = row(rowOf(2, null));
        assertEquals(3, courseAfterClick(clean, R.id.item_tv_boost));
        assertEquals(2, courseAfterClick(clean, R.id.item_tv_cool));
        assertEquals(0, courseAfterClick(clean, R.id.item_tv_deep_clean));
        top.findViewById(R.id.item_top_test_speed).performClick();
        assertNotNull(started(WifiTestSpeedActivity.class));
        top.findViewById(R.id.item_lin_wifi_name).performClick();
        assertEquals(1, started(WifiInfoActivity.class).getIntExtra("info_type", 0));
        top.findViewById(R.id.item_top_wifi_level).performClick();
        assertEquals(1, started(WifiInfoActivity.class).getIntExtra("info_type", 0));
    }

    // job 3: info of the connected network; forget opens the forget dialog
    @Test
    public void infoOfConnectedNetwork() throws Exception {
        WifiConfiguration c = WifiHelper.createConfiguration("Home", "", "no_pass");
        netId = wm.addNetwork(c);
        connect("Home", -60);
        WifiInfoActivity.Companion.start(app, 1);
        WifiInfoActivity info = open(WifiInfoActivity.class);
        assertEquals("Home", text(info, R.id.tv_name));
        assertEquals("80%", text(info, R.id.tv_level));
        assertEquals("no_pass", text(info, R.id.tv_pass_type));
        assertEquals("72Mbps", text(info, R.id.tv_speed));
        assertEquals("192.168.1.23", text(info, R.id.tv_ip));
        info.findViewById(R.id.wifi_info_tv_forget).performClick();
        assertNotNull(started(WifiForgetDialog.class));
    }

    // job 3: a tapped row shows its info; connect asks the password, or with a saved one connects at once
    @Test
    public void infoOfTappedRowAndConnect() throws Exception {
        connect("Home", -45);
        WifiRecorder.recordConnected("Office", "office-pw");
        scan(res("Home", -45, WPA), res("Cafe", -55, WPA), res("Office", -60, "[ESS]"));
        launch();
        assertTrue(await(() -> names().equals(asList("Cafe", "Office"))));
        // the saved network offers connect, the unsaved one doesn't
        assertEquals(View.VISIBLE, row(rowOf(3, "Office")).findViewById(R.id.item_tv_connect).getVisibility());
        assertEquals(View.GONE, row(rowOf(3, "Cafe")).findViewById(R.id.item_tv_connect).getVisibility());
        row(rowOf(3, "Cafe")).performClick();
        WifiInfoActivity info = open(WifiInfoActivity.class);
        assertEquals("Cafe", text(info, R.id.tv_name));
        assertEquals("80%", text(info, R.id.tv_level));
        assertEquals("WPA", text(info, R.id.tv_pass_type));
        assertEquals(View.GONE, info.findViewById(R.id.lin_ip).getVisibility());
        info.findViewById(R.id.wifi_info_tv_forget).performClick();
        assertEquals("Cafe", started(WifiEditPassWordDialog.class).getStringExtra("wifi_name"));
        row(rowOf(3, "Office")).performClick();
        info = open(WifiInfoActivity.class);
        assertEquals("no_pass", text(info, R.id.tv_pass_type));
        info.findViewById(R.id.wifi_info_tv_forget).performClick();
        idle(100);
        assertEquals(12, started(CourseAnimActivity.class).getIntExtra("course_anim_type", -1));
        assertEquals("\"Office\"", wm.getConfiguredNetworks().get(0).SSID);
    }

    // without location permission rows open nothing and a scan broadcast only gives the permission tip
    @Test
    public void withoutLocationRowsAreInert() throws Exception {
        connect("Home", -45);
        scan(res("Home", -45, WPA), res("Cafe", -55, WPA));
        launch();
        assertTrue(await(() -> names().equals(asList("Cafe"))));
        shadowOf(app).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        started(Object.class);
        row(rowOf(3, "Cafe")).performClick();
        assertNull(started(WifiInfoActivity.class));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(300);
        assertEquals(app.getString(R.string.permission_tip), ShadowToast.getTextOfLatestToast());
    }

    // job 4: empty password toasts; the eye toggles visibility; a password adds the network and opens the connect animation
    @Test
    public void passwordDialogConnects() {
        cafe();
        WifiEditPassWordDialog d = passwordDialog();
        d.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入WiFi密码", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        EditText pw = d.findViewById(R.id.et_pw);
        d.findViewById(R.id.iv_eye).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pw.getInputType() & InputType.TYPE_MASK_VARIATION);
        d.findViewById(R.id.iv_eye).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pw.getInputType() & InputType.TYPE_MASK_VARIATION);
        pw.setText("secret12");
        d.findViewById(R.id.btn_sure).performClick();
        idle(100);
        WifiConfiguration c = wm.getConfiguredNetworks().get(0);
        assertEquals("\"Cafe\"", c.SSID);
        assertTrue(c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(12, started(CourseAnimActivity.class).getIntExtra("course_anim_type", -1));
        assertTrue(d.isFinishing());
    }

    // addNetwork refused: a saved configuration of the SSID is used, without one the dialog says the password is wrong
    @Test
    public void addNetworkFailureFallsBackToSavedConfig() {
        cafe();
        shadowOf(wm).setAddNetworkFailure();
        WifiEditPassWordDialog d = passwordDialog();
        ((EditText) d.findViewById(R.id.et_pw)).setText("secret12");
        d.findViewById(R.id.btn_sure).performClick();
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
        assertNull(started(CourseAnimActivity.class));
    }

    // job 5: cancel only closes; sure opens the system Wi-Fi settings and closes the info screen too
    @Test
    public void forgetDialogCancelAndSure() throws Exception {
        connect("Home", -45);
        WifiInfoActivity.Companion.start(app, 1);
        WifiInfoActivity info = open(WifiInfoActivity.class);
        info.findViewById(R.id.wifi_info_tv_forget).performClick();
        WifiForgetDialog f = open(WifiForgetDialog.class);
        f.findViewById(R.id.tv_cancel).performClick();
        idle(100);
        assertTrue(f.isFinishing());
        assertFalse(info.isFinishing());
        assertNull(started(Object.class));
        info.findViewById(R.id.wifi_info_tv_forget).performClick();
        f = open(WifiForgetDialog.class);
        started(Object.class);
        f.findViewById(R.id.tv_sure).performClick();
        idle(300);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(f.isFinishing());
        assertTrue(info.isFinishing());
    }

    private CourseAnimActivity connectAnimation() {
        launch();
        cafe();
        WifiEditPassWordDialog d = passwordDialog();
        ((EditText) d.findViewById(R.id.et_pw)).setText("secret12");
        d.findViewById(R.id.btn_sure).performClick();
        return open(CourseAnimActivity.class);
    }

    // job 6: once connecting, a supplicant report while on the target network ends in success and stores the password
    @Test
    public void connectSuccessStoresPassword() throws Exception {
        CourseAnimActivity anim = connectAnimation();
        send(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, SupplicantState.ASSOCIATING, -1);
        connect("Cafe", -55);
        send(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, SupplicantState.SCANNING, -1);
        assertTrue(await(anim::isFinishing));
        assertEquals("secret12", SpUtils.getString("Cafe", ""));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(started(CompletePageActivity.class));
    }

    // job 6: a report before connecting is ignored; a failure while connecting toasts and stores nothing
    @Test
    public void connectFailureToastsAndEarlyReportIgnored() {
        CourseAnimActivity anim = connectAnimation();
        send(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
        assertNull(ShadowToast.getTextOfLatestToast());
        send(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, SupplicantState.FOUR_WAY_HANDSHAKE, -1);
        send(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, SupplicantState.DISCONNECTED, WifiManager.ERROR_AUTHENTICATING);
        assertEquals("WiFi连接失败", ShadowToast.getTextOfLatestToast());
        assertTrue(await(anim::isFinishing));
        assertNull(started(CompletePageActivity.class));
        assertEquals("", SpUtils.getString("Cafe", ""));
    }

    // signal levels and security by capabilities
    @Test
    public void signalLevelsAndSecurity() {
        assertEquals(100, WifiHelper.rssiToLevel(-50));
        assertEquals(80, WifiHelper.rssiToLevel(-51));
        assertEquals(80, WifiHelper.rssiToLevel(-69));
        assertEquals(30, WifiHelper.rssiToLevel(-71));
        assertEquals("WPA", WifiHelper.getScanResultSecurity(res("a", -50, WPA)));
        assertEquals("WEP", WifiHelper.getScanResultSecurity(res("a", -50, "[WEP][ESS]")));
        assertEquals("no_pass", WifiHelper.getScanResultSecurity(res("a", -50, "[ESS]")));
    }
}
