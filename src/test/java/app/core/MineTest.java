/*
 * Robolectric tests of the mine tab in MainActivity against a local test backend whose shared
 * State object the tests both seed and inspect. setUp fixes the balance, daily coins, flags and
 * six withdraw options before any page loads, and tearDown destroys the activity and restores the
 * API base property and remote config so every test starts alike. Server answers arrive
 * asynchronously, so the tests poll with WelfareTest's await and awaitStarted instead of asserting
 * right after a click. Activities the code under test starts are picked up with started or
 * awaitStarted, then built by hand when their own views are needed.
 */
package app.core;

import static app.core.WelfareTest.await;
import static app.core.WelfareTest.awaitStarted;
import static app.core.WelfareTest.idle;
import static app.core.WelfareTest.started;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import backend.BackendServer;
import com.alvaza.chargebao.main.MainActivity;
import com.alvaza.chargebao.main.alert.*;
import com.alvaza.chargebao.main.setting.SettingActivity;
import com.alvaza.chargebao.main.webview.WebViewActivity;
import com.alvaza.chargebao.main.withdraw.LoginActivity;
import com.alvaza.chargebao.main.withdraw.WithdrawRecordActivity;
import com.alvaza.chargebao.main.withdraw.WithdrawSuccessActivity;
import com.alvaza.chargebao.view.DailyWithdrawProgressView;
import com.alvaza.wifi.pal.R;
import java.util.HashMap;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private BackendServer server;
    /**
     * The state is read from other threads by the server, so the tests write it only inside
     * synchronized blocks on s.
     */
    private BackendServer.State s;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // A duration scale of 0 makes value animators finish at once, so count-up texts reach
        // their final values without waiting.
        android.animation.ValueAnimator.setDurationScale(0f);
        server = TestBackend.start();
        s = server.state;
        synchronized (s) {
            s.balance = 8000;
            s.dailyCoin = 300;
            s.dailyWithdrawn = false;
            s.alipayBound = false;
            s.newerRed = false;
            s.versionCode = 4;
            s.withdrawOptions.clear();
            for (String m : new String[] {"0.3", "1", "5", "10", "20", "50"}) {
                // Coins are money times 10000, so "0.3" costs 3000 and "1" costs 10000; only "0.3"
                // gets type 0. The HashMap copy is needed because Map.of gives an immutable map.
                s.withdrawOptions.add(new HashMap<String, Object>(Map.of("money", m, "coin", (int) (Double.parseDouble(m) * 10000), "type", m.equals("0.3") ? 0 : 1)));
            }
        }
        // Both flags on, so the game entries and the daily withdraw section are shown by default.
        config().applyJson("{\"game_enabled\":true,\"daily_withdraw\":true}");
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        // Points the API base back at this test's server.
        System.setProperty("app.api.base", "http://127.0.0.1:" + server.port());
        config().applyJson("{\"game_enabled\":true,\"daily_withdraw\":true}");
    }

    private static ICloudConfig config() {
        return MyFactory.Companion.getInstance().get(ICloudConfig.class);
    }

    private void launchMine() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager2 pager = main.get().findViewById(R.id.view_pager);
        // The last pager page is the mine tab; false jumps there without a smooth scroll.
        pager.setCurrentItem(pager.getAdapter().getItemCount() - 1, false);
        // Waits until the fragment is resumed, the balance matches the server and the withdraw
        // options have loaded.
        await(() -> mine().isResumed() && text(R.id.tv_balance).equals(String.valueOf(s.balance)) && adapter().getItemCount() > 0);
    }

    private MineFragment mine() {
        for (Object f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        // Fails the test if the mine tab was never created.
        throw new AssertionError("no mine tab");
    }

    private View view(int id) {
        return mine().requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private MineAdapter adapter() {
        return (MineAdapter) ((RecyclerView) view(R.id.recycle_view)).getAdapter();
    }

    private void clickOption(int position) {
        // Creating and binding a holder by hand lets the click run without laying out the
        // RecyclerView; 0 is the view type passed.
        MineAdapter.Holder h = adapter().createViewHolder((RecyclerView) view(R.id.recycle_view), 0);
        adapter().bindViewHolder(h, position);
        h.itemView.performClick();
    }

    private static boolean awaitToast(String text) {
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // Balance and cash text from the server; a resume after a gain plays the add-gold and counts up
    @Test
    public void balanceShownAndGainCountsUpOnResume() {
        launchMine();
        assertEquals("8000", text(R.id.tv_balance));
        // The cash text is the balance divided by 10000 with two decimals: 8000 gives 0.80.
        assertEquals("约0.80元", text(R.id.tv_cash));
        synchronized (s) { s.balance = 10000; }
        // Pausing and resuming makes the tab reload; the gain of 10000 - 8000 = 2000 is shown in
        // the add-gold layout's first child.
        main.pause().resume();
        ViewGroup add = (ViewGroup) view(R.id.mine_add_gold_layout);
        assertTrue(await(() -> ((TextView) add.getChildAt(0)).getText().toString().equals("+2000")));
        assertTrue(await(() -> text(R.id.tv_balance).equals("10000")));
        assertEquals("约1.00元", text(R.id.tv_cash));
    }

    // The server's options, three to a row; a withdraw succeeds and the balance falls
    @Test
    public void withdrawOptionSucceeds() {
        synchronized (s) { s.balance = 20000; }
        launchMine();
        assertEquals(6, adapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) view(R.id.recycle_view)).getLayoutManager()).getSpanCount());
        // Position 1 is the "1" option costing 10000 coins, so the balance of 20000 falls to
        // 10000.
        clickOption(1);
        assertEquals("1", awaitStarted(WithdrawSuccessActivity.class).getStringExtra("money"));
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
        // The server state is read directly; the success page is started only after the withdraw
        // request was answered.
        assertEquals(10000, s.balance);
        assertTrue(await(() -> text(R.id.tv_balance).equals("10000")));
    }

    // too few coins opens WithdrawShortAlert; another failure WithdrawFailAlert
    @Test
    public void withdrawFailuresOpenShortOrFailAlert() {
        // With no coins every option is short.
        synchronized (s) { s.balance = 0; }
        launchMine();
        clickOption(1);
        assertNotNull(awaitStarted(WithdrawShortAlert.class));
        // The server no longer lists the option at index 2 while the adapter keeps the list it
        // loaded, and the test expects the general failure alert instead of the short one.
        synchronized (s) { s.withdrawOptions.remove(2); }
        clickOption(2);
        assertNotNull(awaitStarted(WithdrawFailAlert.class));
    }

    // The record link, settings icon and withdraw title open their pages
    @Test
    public void linksOpenRecordsSettingsAndAgreement() {
        // One record is seeded, so the record page should show exactly one row.
        synchronized (s) { s.records.add(new HashMap<String, Object>(Map.of("money", "0.3", "time", "2026-01-01 10:00", "status", "提现成功"))); }
        launchMine();
        view(R.id.tv_withdraw_record).performClick();
        // Robolectric does not launch started activities, so the page is built from the intent the
        // click produced.
        WithdrawRecordActivity page = Robolectric.buildActivity(WithdrawRecordActivity.class, started(WithdrawRecordActivity.class)).setup().get();
        int n = s.records.size();
        // The row count is compared with the server's record count once the page has loaded it.
        assertTrue(await(() -> ((LinearLayout) page.findViewById(R.id.ll_records)).getChildCount() == n));
        view(R.id.iv_setting).performClick();
        assertNotNull(started(SettingActivity.class));
        view(R.id.tv_withdraw_title).performClick();
        Intent web = started(WebViewActivity.class);
        assertEquals("http://h5.example/h5/txgz.html", web.getStringExtra("url"));
        assertEquals("提现协议", web.getStringExtra("title"));
    }

    // The daily section's texts and progress; 去提现 below threshold opens the short alert
    @Test
    public void dailySectionBelowThreshold() {
        launchMine();
        assertTrue(await(() -> text(R.id.tv_current_gold).contains("300")));
        assertEquals(View.VISIBLE, view(R.id.layout_daily_withdraw).getVisibility());
        assertEquals(main.get().getString(R.string.daily_withdraw_current_gold, 300), text(R.id.tv_current_gold));
        // With 300 daily coins the progress view shows a fraction of 0.3.
        assertEquals(0.3f, ((DailyWithdrawProgressView) view(R.id.progress_view)).getFraction(), 0.001f);
        started(DailyWithdrawShortAlert.class);
        view(R.id.tv_take_cash).performClick();
        assertEquals(300, awaitStarted(DailyWithdrawShortAlert.class).getIntExtra("current_coin", 0));
    }

    // status 1: DailyWithdrawAlert's AliPay withdraw succeeds (no option toast: type filter); then status 2
    @Test
    public void dailyWithdrawAlertWithdrawsThenSuccessStatus() {
        synchronized (s) { s.dailyCoin = 1000; }
        launchMine();
        view(R.id.tv_take_cash).performClick();
        Intent alert = awaitStarted(DailyWithdrawAlert.class);
        DailyWithdrawAlert a = Robolectric.buildActivity(DailyWithdrawAlert.class, alert).setup().get();
        // Resetting clears earlier toasts, so any later toast came from this withdraw.
        ShadowToast.reset();
        a.findViewById(R.id.tv_withdraw_zfb).performClick();
        // Both pay buttons are disabled while the request runs, which keeps a second withdraw from
        // being sent.
        assertFalse(a.findViewById(R.id.tv_withdraw_zfb).isEnabled());
        assertFalse(a.findViewById(R.id.tv_withdraw_wx).isEnabled());
        assertNotNull(awaitStarted(DailyWithdrawSuccessAlert.class));
        assertTrue(a.isFinishing());
        assertTrue(s.dailyWithdrawn);
        assertNotEquals("提现成功", ShadowToast.getTextOfLatestToast());
        // Once the server marks the daily withdraw as done, the same button opens the success
        // alert.
        view(R.id.tv_take_cash).performClick();
        assertNotNull(awaitStarted(DailyWithdrawSuccessAlert.class));
    }

    // DailyWithdrawAlert failures: too few coins gives the short alert, already withdrawn the fail alert
    @Test
    public void dailyWithdrawAlertFailures() {
        synchronized (s) { s.dailyCoin = 0; }
        launchMine();
        // One intent with money 0.3 and source "mine" is reused for both attempts.
        Intent i = new Intent(main.get(), DailyWithdrawAlert.class).putExtra("money", 0.3f).putExtra("from", "mine");
        Robolectric.buildActivity(DailyWithdrawAlert.class, i).setup().get().findViewById(R.id.tv_withdraw_wx).performClick();
        assertNotNull(awaitStarted(WithdrawShortAlert.class));
        // The second attempt has already withdrawn set on the server and expects the failure alert
        // instead of the short one.
        synchronized (s) { s.dailyWithdrawn = true; }
        Robolectric.buildActivity(DailyWithdrawAlert.class, i).setup().get().findViewById(R.id.tv_withdraw_wx).performClick();
        assertNotNull(awaitStarted(WithdrawFailAlert.class));
    }

    // DailyWithdrawAttainAlert's button asks for the withdraw again (the home page answers)
    @Test
    public void attainAlertAsksWithdrawAgain() {
        synchronized (s) { s.dailyCoin = 1000; }
        launchMine();
        DailyWithdrawAttainAlert a = Robolectric.buildActivity(DailyWithdrawAttainAlert.class).setup().get();
        // The button finishes its own alert; with 1000 daily coins the home page answers by
        // starting DailyWithdrawAlert.
        a.findViewById(R.id.tv_make_gold).performClick();
        assertTrue(a.isFinishing());
        assertNotNull(awaitStarted(DailyWithdrawAlert.class));
    }

    // The game entries open through GameLauncher; with games or daily withdraw off they hide
    @Test
    public void gameEntriesOpenAndConfigHidesThem() {
        launchMine();
        int[] opened = new int[1];
        MyFactory.Companion.getInstance().get(GameLauncher.class).addListener(main.get(), new TaskResultListener() {
            // Every result counts, whether or not the launch reported success.
            public void onResult(boolean ok, String msg) { opened[0]++; }
            public void onStatus(int status) { }
        });
        view(R.id.ll_cy).performClick();
        view(R.id.iv_dzp).performClick();
        // 100 ms of idling lets both launch results reach the listener.
        idle(100);
        assertEquals(2, opened[0]);
        // The old activity is destroyed before relaunching; launchMine replaces main, so tearDown
        // destroys only the new one.
        main.pause().stop().destroy();
        // The changed config is applied before the relaunch so the new tab is built with games and
        // daily withdraw off.
        config().applyJson("{\"game_enabled\":false,\"daily_withdraw\":false}");
        launchMine();
        for (int id : new int[] {R.id.cl_game, R.id.iv_cy, R.id.iv_dzp, R.id.layout_daily_withdraw}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
    }

    // The login entry opens LoginActivity; AliPay there binds (flag kept), unbind clears it
    @Test
    public void aliPayBindAndUnbind() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The same value 2 is later passed to isBound and unbindAliPay, so all three calls concern
        // one binding.
        new AliPayBindPresenter().handleLoginEntry(host, 2);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        page.findViewById(R.id.tv_login_alipay).performClick();
        assertTrue(awaitToast("绑定成功"));
        GoldManager gold = MyFactory.Companion.getInstance().get(GoldManager.class);
        // Binding is checked on both sides: the local GoldManager flag and the server's state.
        assertTrue(gold.isBound(2));
        assertTrue(s.alipayBound);
        new AliPayBindPresenter().unbindAliPay(2);
        assertTrue(awaitToast("解绑成功"));
        assertFalse(gold.isBound(2));
        assertFalse(s.alipayBound);
    }

    // WithdrawShortAlert closes, and its task button opens MainActivity
    @Test
    public void withdrawShortAlertClosesOrOpensMain() {
        // Built with a default intent, so the alert needs no extras just to close.
        WithdrawShortAlert closed = Robolectric.buildActivity(WithdrawShortAlert.class).setup().get();
        closed.findViewById(R.id.iv_close).performClick();
        assertTrue(closed.isFinishing());
        WithdrawShortAlert task = Robolectric.buildActivity(WithdrawShortAlert.class).setup().get();
        task.findViewById(R.id.tv_take_gold_task).performClick();
        // The task button starts MainActivity and also finishes the alert.
        assertNotNull(started(MainActivity.class));
        assertTrue(task.isFinishing());
    }
}
