/*
 * Robolectric tests that drive the welfare tab of MainActivity against an in-process test backend,
 * whose shared State each test seeds under its lock before launching. setUp writes the defaults,
 * launch builds the activity and waits for the first load, and small helpers find views inside the
 * WelfareFragment's view. Background work is moved forward by idling the main looper in 100 ms
 * steps, with short real sleeps so backend replies can arrive. Started activities are read from
 * the shadow application's queue of started intents, which each read drains. Assertions check both
 * the screen and server-side State fields such as balance.
 */
package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import cm.logic.update.UpdateAppDialog;
import com.alvaza.chargebao.bean.TaskBean;
import com.alvaza.chargebao.main.MainActivity;
import com.alvaza.chargebao.main.alert.*;
import com.alvaza.chargebao.main.anim.CourseAnimActivity;
import com.alvaza.chargebao.main.webview.BigWheelActivity;
import com.alvaza.chargebao.view.DailyWithdrawProgressView;
import com.alvaza.wifi.pal.R;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class WelfareTest {

    /**
     * Started fresh for each test; s is its State, and tests change several of its fields inside
     * synchronized (s) so they are set together.
     */
    private BackendServer server;
    private BackendServer.State s;
    /**
     * Stays null until launch(); a test that destroys the activity itself sets it back to null so
     * tearDown does not destroy it twice.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // animations end at once, else the tab's repeating float keeps the looper busy for ever
        android.animation.ValueAnimator.setDurationScale(0f);
        server = TestBackend.start();
        s = server.state;
        synchronized (s) {
            // Defaults every test starts from. A test that needs another start overwrites fields
            // under the same lock before launch(); e.g. dailyCoin 300 here is the 300 of 1000 that
            // dailyWithdrawHeaderBelowThreshold expects as fraction 0.3.
            s.accruedBase = 30;
            s.upperCoin = 300;
            s.accrualStart = System.currentTimeMillis();
            s.newerRed = false;
            s.versionCode = 4;
            s.updateType = 2;
            s.dailyCoin = 300;
            s.dailyWithdrawn = false;
            s.lastSignTime = System.currentTimeMillis();
            // The amount receiveGrantsChargeIncomeAndShowsGoldAlert expects in the TakeGoldAlert
            // intent and on the balance.
            s.singleReceiveCoin = 100;
        }
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        // Restores the API base, so a test that pointed it at an unreachable port cannot affect
        // later tests in the same JVM.
        System.setProperty("app.api.base", "http://127.0.0.1:" + server.port());
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due;
     * main-thread timers only move when this is called.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls at most 80 times: each round runs 100 ms of looper time, then sleeps 25 ms of real
     * time for backend threads. That is up to 8 s of looper time. It returns false instead of
     * failing, so a false result only costs time unless the caller asserts on it.
     */
    static boolean await(BooleanSupplier done) {
        for (int i = 0; i < 80; i++) {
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

    // the first started activity of cls since the last call, or null
    static Intent started(Class<?> cls) {
        // Drains the whole queue even after a match, so a later call sees only starts made after
        // this one; calls whose result is ignored are there to clear stale intents.
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (found == null && i.getComponent().getClassName().equals(cls.getName())) found = i;
        }
        return found;
    }

    static Intent awaitStarted(Class<?> cls) {
        // A one-slot array, because the lambda cannot assign a local; stays null if nothing
        // matched within await's limit.
        Intent[] hit = new Intent[1];
        await(() -> (hit[0] = started(cls)) != null);
        return hit[0];
    }

    /**
     * Makes the given connection type the active, connected network, using a fixed subtype of 13.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 13, true, NetworkInfo.State.CONNECTED));
    }

    private void launch() {
        // setup() takes the activity through create, start and resume. The wait ends once the
        // state overlay is gone and the task list holds more than four rows. Its result is not
        // checked, so a load that never finishes shows up as later failures.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> stateView() != null && stateView().getVisibility() == View.GONE && adapter().getData().size() > 4);
    }

    private WelfareFragment welfare() {
        // Searches the activity's fragments for the welfare tab and fails the test if none is
        // attached.
        for (Object f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof WelfareFragment) return (WelfareFragment) f;
        }
        throw new AssertionError("no welfare tab");
    }

    private View view(int id) {
        return welfare().requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private TaskListAdapter adapter() {
        return (TaskListAdapter) ((RecyclerView) view(R.id.recycle_view)).getAdapter();
    }

    private StateView stateView() {
        // The fragment root's last child is taken as the StateView overlay when it is one;
        // otherwise null.
        ViewGroup root = (ViewGroup) welfare().requireView();
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof StateView ? (StateView) last : null;
    }

    private View errorView() {
        // Child 1 of the overlay is treated as the error view, and is returned only while visible.
        View error = stateView().getChildAt(1);
        return error.getVisibility() == View.VISIBLE ? error : null;
    }

    private static UrlManager welfareModel() {
        // The UrlManager held by the factory singleton, so the tests call that instance directly.
        return MyFactory.Companion.getInstance().get(UrlManager.class);
    }

    // With a network the tab loads, shows its label and counts the coins up on the speed timer
    @Test
    public void tabShowsNetworkAndCountsCoinsUp() {
        network(ConnectivityManager.TYPE_WIFI);
        launch();
        assertEquals("WiFi网络", text(R.id.tv_network_type));
        int before = Integer.parseInt(text(R.id.tv_unreceive_coin));
        // Three seconds of looper time must add at least 2 coins to the shown count.
        idle(3000);
        assertTrue(Integer.parseInt(text(R.id.tv_unreceive_coin)) >= before + 2);
        assertEquals(View.GONE, view(R.id.tv_max_gold_tips).getVisibility());
        network(ConnectivityManager.TYPE_MOBILE);
        // Only the broadcast makes the tab read the new network type; no relaunch is needed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals("移动网络", text(R.id.tv_network_type));
    }

    // upper limit: the tip shows, counting stops, and receiving with no coins only toasts
    @Test
    public void upperLimitStopsCountingAndEmptyReceiveToasts() {
        synchronized (s) {
            // With accruedBase and upperCoin both 0 the tab starts already at the limit.
            s.accruedBase = 0;
            s.upperCoin = 0;
        }
        launch();
        assertEquals(View.VISIBLE, view(R.id.tv_max_gold_tips).getVisibility());
        idle(3000);
        assertEquals("0", text(R.id.tv_unreceive_coin));
        // Read before the click, so the equality at the end shows the server granted nothing.
        long balance = s.balance;
        view(R.id.btn_receive).performClick();
        idle(500);
        assertEquals("金币不足，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(started(TakeGoldAlert.class));
        assertEquals(balance, s.balance);
    }

    // a pull whose reload fails shows the error state; retry reloads into data
    @Test
    public void failedReloadShowsErrorAndRetryReloads() {
        launch();
        network(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Port 1 on loopback is used so that the pull's reload fails; the base is restored before
        // the retry click.
        System.setProperty("app.api.base", "http://127.0.0.1:1");
        ((com.scwang.smart.refresh.layout.api.RefreshLayout) view(R.id.refresh_layout)).autoRefresh();
        assertTrue(await(() -> stateView().getVisibility() == View.VISIBLE && errorView() != null));
        System.setProperty("app.api.base", "http://127.0.0.1:" + server.port());
        errorView().performClick();
        assertTrue(await(() -> stateView().getVisibility() == View.GONE));
    }

    // Receive runs the ad stand-in, the server grants the income, TakeGoldAlert shows it
    @Test
    public void receiveGrantsChargeIncomeAndShowsGoldAlert() {
        // Leaves coins to receive; the grant itself is singleReceiveCoin, 100.
        synchronized (s) { s.accruedBase = 200; }
        launch();
        long balance = s.balance;
        view(R.id.btn_receive).performClick();
        assertEquals(100, awaitStarted(TakeGoldAlert.class).getIntExtra("coin", 0));
        assertEquals(balance + 100, s.balance);
    }

    // Four of five bubbles show; type 1 receives (server's detail id), type 2 opens LuckyGoldAlert
    @Test
    public void bubblesReceiveOrOpenLuckyGold() {
        synchronized (s) {
            s.bubbles.clear();
            // Each triple is id, type, coin. Five bubbles are served, but only the four views
            // bubble1 to bubble4 exist to show them.
            for (int[] x : new int[][] {{1, 1, 20}, {2, 2, 88}, {3, 3, 30}, {4, 1, 15}, {5, 1, 10}}) {
                s.bubbles.add(new HashMap<String, Object>(Map.of("id", x[0], "type", x[1], "coin", x[2])));
            }
        }
        launch();
        // Waiting for the last view is enough, since the check below then sees all four.
        await(() -> view(R.id.bubble4).getVisibility() == View.VISIBLE);
        for (int id : new int[] {R.id.bubble1, R.id.bubble2, R.id.bubble3, R.id.bubble4}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertEquals("20", text(R.id.bubble1));
        long balance = s.balance;
        view(R.id.bubble1).performClick();
        Intent gold = awaitStarted(TakeGoldAlert.class);
        assertEquals(20, gold.getIntExtra("coin", 0));
        // The id extra is the server's coinDetailId, not the bubble's own id 1.
        assertEquals(s.coinDetailId, gold.getIntExtra("id", 0));
        assertEquals(balance + 20, s.balance);
        view(R.id.bubble2).performClick();
        Intent lucky = awaitStarted(LuckyGoldAlert.class);
        assertEquals(88, lucky.getIntExtra("coin", 0));
        // For type 2 the alert gets the bubble's own id, 2, and its coin, 88.
        assertEquals(2, lucky.getIntExtra("id", 0));
    }

    private int rowOf(int type) {
        List<TaskBean> data = adapter().getData();
        // Objects.equals boxes the int before comparing, so this works for a boxed or a primitive
        // getType.
        for (int i = 0; i < data.size(); i++) if (Objects.equals(data.get(i).getType(), type)) return i;
        return -1;
    }

    private void clickRow(int type) {
        // Binds a fresh holder outside layout rather than using an on-screen child. Adapter
        // positions run one ahead of getData() indexes, so data row i binds at position i + 1.
        ItemHolder h = adapter().createViewHolder((RecyclerView) view(R.id.recycle_view), 0);
        adapter().bindViewHolder(h, rowOf(type) + 1);
        h.itemView.findViewById(R.id.ll_item).performClick();
    }

    // Server tasks and tool tasks under title rows; each type opens its page, a tool task leaves
    @Test
    public void taskListOpensEachTaskType() {
        launch();
        List<Integer> types = new ArrayList<>();
        for (TaskBean t : adapter().getData()) types.add(t.getType());
        // 99 marks the title rows: server tasks 1 to 3, then tool tasks 11 to 14, nine rows in
        // all.
        assertEquals(List.of(99, 1, 2, 3, 99, 11, 12, 13, 14), types);
        int[] results = new int[1];
        // Counts results that GameLauncher reports to main; a type 1 row should produce exactly
        // one.
        MyFactory.Companion.getInstance().get(GameLauncher.class).addListener(main.get(), new TaskResultListener() {
            public void onResult(boolean ok, String msg) { results[0]++; }
            public void onStatus(int status) { }
        });
        clickRow(1);
        idle(100);
        assertEquals(1, results[0]);
        clickRow(2);
        // Each started() call drains the queue, so every check below sees only the click just
        // before it.
        assertEquals("http://h5.example/h5/dzp.html", started(BigWheelActivity.class).getStringExtra("url"));
        clickRow(3);
        int cash = started(HomeTakeCashAlert.class).getIntExtra("coin", 0);
        // The cash amount is taken from the range 60 to 99, so only the bounds are checked.
        assertTrue(cash >= 60 && cash <= 99);
        clickRow(11);
        assertNotNull(started(CourseAnimActivity.class));
        idle(1000);
        // A second after its page opens, the tool task's row is gone and the list shrinks from 9
        // rows to 8.
        assertEquals(-1, rowOf(11));
        assertEquals(8, adapter().getData().size());
    }

    // Daily texts and progress, the warn row's gap; cash-out below threshold opens the short alert
    @Test
    public void dailyWithdrawHeaderBelowThreshold() {
        launch();
        // 700 is 1000 minus the seeded 300, so this waits for the daily header to load.
        await(() -> text(R.id.tv_warn_withdraw).contains("700"));
        assertEquals(main.get().getString(R.string.daily_withdraw_current_gold, 300), text(R.id.tv_current_gold));
        // 300 of 1000 gives 0.3.
        assertEquals(0.3f, ((DailyWithdrawProgressView) view(R.id.progress_withdraw)).getFraction(), 0.001f);
        assertEquals("当前已赚300金币，再赚700金币就可以领现金", text(R.id.tv_warn_withdraw));
        // Clears earlier intents so awaitStarted below sees only this click.
        started(DailyWithdrawShortAlert.class);
        view(R.id.btn_cash_out).performClick();
        Intent alert = awaitStarted(DailyWithdrawShortAlert.class);
        assertEquals(1000, alert.getIntExtra("total_coin", 0));
        assertEquals(300, alert.getIntExtra("current_coin", 0));
        // the tab's view made again: one reply opens one alert
        WelfareFragment tab = welfare();
        // Detach then attach gives the fragment a new view, while the old view's observers should
        // no longer open alerts.
        main.get().getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.get().getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        idle(500);
        started(DailyWithdrawShortAlert.class);
        // Calls the model directly, so every observer still registered gets the reply.
        MyFactory.Companion.getInstance().get(WithdrawModel.class).requestWithdraw("home");
        // peek does not consume, so the loop below still counts every start.
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        int alerts = 0;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) alerts++;
        assertEquals(1, alerts);
    }

    // status choice: at threshold 去提现 opens DailyWithdrawAlert; once withdrawn the success alert
    @Test
    public void dailyCashOutByServerStatus() {
        // 1000 reaches the threshold, which switches the warn row to the withdraw text.
        synchronized (s) { s.dailyCoin = 1000; }
        launch();
        assertTrue(await(() -> text(R.id.tv_warn_withdraw).contains("去提现")));
        started(DailyWithdrawAlert.class);
        view(R.id.rl_warn_withdraw).performClick();
        // The money extra for this status is 0.3.
        assertEquals(0.3f, awaitStarted(DailyWithdrawAlert.class).getFloatExtra("money", 0f), 0.001f);
        // The next status reply reports withdrawn, so the same button now opens the success alert.
        synchronized (s) { s.dailyWithdrawn = true; }
        view(R.id.btn_cash_out).performClick();
        assertNotNull(awaitStarted(DailyWithdrawSuccessAlert.class));
        // The pause and resume make the tab reload its daily status and show the withdrawn text.
        main.pause().resume();
        assertTrue(await(() -> text(R.id.tv_current_gold).equals(main.get().getString(R.string.daily_withdrawn_text))));
        assertEquals(View.GONE, view(R.id.rl_warn_withdraw).getVisibility());
    }

    // Queued alerts show highest id first, one per resume, none once the page is gone
    @Test
    public void queuedAlertsShowHighestFirstAndNotAfterDestroy() {
        synchronized (s) {
            // Makes four alerts due at once: new user, sign-in, update (version 99, type 1) and
            // the daily one.
            s.newerRed = true;
            s.lastSignTime = 0;
            s.versionCode = 99;
            s.updateType = 1;
        }
        launch();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Only the highest alert shows on the first resume; the new-user alert waits for the next
        // one.
        assertNull(started(NewUserAlert.class));
        main.pause().resume();
        assertNotNull(awaitStarted(NewUserAlert.class));
        main.pause().stop().destroy();
        // Destroyed here, so tearDown must skip it.
        main = null;
        // Three seconds with no page: alerts still queued must not start.
        idle(3000);
        assertNull(started(SignInAlert.class));
        assertNull(started(DailyWithdrawShortAlert.class));
    }

    // the new-user alert grants the server's amount and is not offered again
    @Test
    public void newUserAlertGrantsOnce() {
        synchronized (s) { s.newerRed = true; }
        launch();
        Intent newUser = awaitStarted(NewUserAlert.class);
        long balance = s.balance;
        // Builds the alert from the exact intent the tab started, as the system would, then
        // presses its button.
        Robolectric.buildActivity(NewUserAlert.class, newUser).setup().get().findViewById(R.id.tv_ok).performClick();
        assertNotNull(awaitStarted(RedPackageDetailAlert.class));
        assertEquals(balance + s.newUserCoin, s.balance);
        main.pause().resume();
        idle(2000);
        // After a resume and two idle seconds, the new-user alert is not queued again.
        assertNull(started(NewUserAlert.class));
    }

    // not signed today: the sign-in alert is queued and its button signs in at the server
    @Test
    public void signInAlertSignsIn() {
        // A last sign time of 0 means not signed today, so the sign-in alert is queued.
        synchronized (s) { s.lastSignTime = 0; }
        launch();
        // Queued alerts show on resume, so one pause and resume brings this one up.
        main.pause().resume();
        Intent signIn = awaitStarted(SignInAlert.class);
        int days = s.checkinedDays;
        long balance = s.balance;
        Robolectric.buildActivity(SignInAlert.class, signIn).setup().get().findViewById(R.id.tv_ok).performClick();
        // The sign-in reaches the server asynchronously, so the day count is awaited rather than
        // read at once.
        assertTrue(await(() -> s.checkinedDays == days + 1));
        assertEquals(balance + s.generalCoin, s.balance);
    }

    // five-second config window: an unforced repeat is skipped, a forced one goes out
    @Test
    public void configWindowSkipsUnforcedRepeat() {
        launch();
        UrlManager m = welfareModel();
        s.singleReceiveCoin = 88;
        // true forces the request; the wait ends once the new single_receive_coin of 88 is seen.
        m.requestChargeConfig(true);
        assertTrue(await(() -> m.getWifiInfo().getSingle_receive_coin() == 88));
        s.singleReceiveCoin = 77;
        m.requestChargeConfig(false);
        // assertFalse only returns after all 80 rounds, so this line spends the whole wait proving
        // no request went out.
        assertFalse(await(() -> m.getWifiInfo().getSingle_receive_coin() == 77));
        m.requestChargeConfig(true);
        assertTrue(await(() -> m.getWifiInfo().getSingle_receive_coin() == 77));
    }

    // task building: no tool tasks when the config disables them
    @Test
    public void noToolTasksWhenConfigDisables() {
        ICloudConfig config = MyFactory.Companion.getInstance().get(ICloudConfig.class);
        // Turns tool tasks off, and finally turns them back on so later tests in the same JVM
        // still get them.
        config.applyJson("{\"tool_task\":false}");
        try {
            assertTrue(welfareModel().buildTaskList().isEmpty());
        } finally {
            config.applyJson("{\"tool_task\":true}");
        }
    }

    // ChargeEndAlert shows the unreceived amount; take runs the callback, close does not
    @Test
    public void chargeEndAlertRunsCallbackOnlyOnTake() {
        synchronized (s) {
            // Equal base and limit make the unreceived amount exactly 123.
            s.accruedBase = 123;
            s.upperCoin = 123;
        }
        launch();
        int[] runs = new int[1];
        // A static callback on the companion; it counts runs, returning Unit as the Kotlin
        // function type requires.
        ChargeEndAlert.Companion.setReceiveCallback(() -> { runs[0]++; return kotlin.Unit.INSTANCE; });
        ChargeEndAlert closed = Robolectric.buildActivity(ChargeEndAlert.class).setup().get();
        assertEquals("+123 金币", ((TextView) closed.findViewById(R.id.tv_amount)).getText().toString());
        closed.findViewById(R.id.iv_close).performClick();
        // Closing finishes the alert without running the callback.
        assertTrue(closed.isFinishing());
        assertEquals(0, runs[0]);
        ChargeEndAlert taken = Robolectric.buildActivity(ChargeEndAlert.class).setup().get();
        taken.findViewById(R.id.tv_take).performClick();
        assertTrue(taken.isFinishing());
        assertEquals(1, runs[0]);
    }
}
