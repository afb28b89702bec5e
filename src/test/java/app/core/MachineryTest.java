/*
 * Robolectric tests of factory-shared managers, a lifecycle-aware listener list, blocks and alerts
 * queued per page, a countdown timer, and several preference stores that share data. Delayed work
 * runs only when idle advances the main looper's clock, so assertions between idle calls see
 * exactly the work that is due by then. The manager tests go through the factories' shared
 * instances, so state such as queued blocks is held by one object reached under several class
 * names.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import cm.lib.core.im.CMObserver;
import com.alvaza.chargebao.core.alert.AlertMgrImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MachineryTest {

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // One manager under several names and factories; timers are new per call.
    @Test
    public void factoriesShareManagersAndMakeNewTimers() {
        // Different factories and different class keys return the very same object, so a manager
        // has one instance however it is looked up.
        assertSame(MyFactory.Companion.getInstance().createInstance(UrlManager.class),
                CMLogicFactory.Companion.getInstance().get(UrlManager.class));
        assertSame(LogicFactory.Companion.getInstance().getModel(LogicModel.class),
                CMLogicFactory.Companion.getInstance().create(ChargeLogic.class));
        assertSame(MyFactory.Companion.getInstance().get(ICloudConfig.class),
                CMLogicFactory.Companion.getInstance().getInstance(ConfigManager.class));
        assertSame(MyFactory.Companion.getInstance().get(DailyCoinView.class),
                CMWifiFactory.Companion.getInstance().get(WithdrawModel.class));
        // CountdownTimer is built anew for each get, so timers never share schedules.
        assertNotSame(MyFactory.Companion.getInstance().get(CountdownTimer.class),
                MyFactory.Companion.getInstance().get(CountdownTimer.class));
    }

    // Plain listeners stay until removed; owner-bound ones go on destroy.
    @Test
    public void lifecycleBoundListenerIsDroppedOnDestroy() {
        CMObserver<StringBuilder> observer = new CMObserver<>();
        // A one-element array lets the owner lambda return a registry that can only be built after
        // the owner itself exists.
        LifecycleRegistry[] registry = new LifecycleRegistry[1];
        LifecycleOwner owner = () -> registry[0];
        registry[0] = new LifecycleRegistry(owner);
        // The owner is resumed so that the bound listener is registered as live.
        registry[0].handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        StringBuilder bound = new StringBuilder();
        StringBuilder plain = new StringBuilder();
        observer.addListener(owner, bound);
        observer.addListener(plain);
        observer.notifyListeners(l -> { l.append("a"); });
        // Notifications are delivered through the main looper, so idle must run before checking
        // the builders.
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the owner drops the bound listener; the next notification reaches only plain.
        registry[0].handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        observer.notifyListeners(l -> { l.append("b"); });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a", bound.toString());
        assertEquals("ab", plain.toString());
        observer.removeListener(plain);
        observer.notifyListeners(l -> { l.append("c"); });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ab", plain.toString());
        // Adding a listener for an owner that is already destroyed is refused, and plain was
        // removed above, so the list ends empty.
        observer.addListener(owner, bound);
        assertTrue(observer.getListeners().isEmpty());
    }

    // A destroyed page drops its queued block or alert, not a newer page's under the same key.
    @Test
    public void destroyedOwnerLeavesNewerQueuedEntry() {
        // ran[0] tracks the blocks and ran[1] the alerts; 2 means the newer page's entry was the
        // one that ran.
        int[] ran = {0, 0};
        LifecycleRegistry[] old = new LifecycleRegistry[1];
        LifecycleOwner first = () -> old[0];
        old[0] = new LifecycleRegistry(first);
        old[0].handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UrlManager blocks = MyFactory.Companion.getInstance().get(UrlManager.class);
        blocks.registerBlock(null, first, 1000, () -> { ran[0] = 1; return Unit.INSTANCE; });
        // The page registers after first under the same 1000 ms delay, so its entry is the newer
        // one when first is destroyed.
        blocks.registerBlock(page, page, 1000, () -> { ran[0] = 2; return Unit.INSTANCE; });
        DialogHelper alerts = new AlertMgrImpl();
        alerts.addAlert(first, 5, () -> { ran[1] = 1; return Unit.INSTANCE; });
        alerts.addAlert(page, 5, () -> { ran[1] = 2; return Unit.INSTANCE; });
        old[0].handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // 1500 ms passes the 1000 ms block delay, so anything still queued has run.
        idle(1500);
        assertEquals(2, ran[0]);
        assertEquals(2, ran[1]);
    }

    // First tick after the delay, then one per period, none after stop; period 0 ticks once.
    @Test
    public void timerKeepsDelayAndPeriod() {
        List<Long> ticks = new ArrayList<>();
        CountdownTimer timer = MyFactory.Companion.getInstance().get(CountdownTimer.class);
        // With a delay of 1000 and a period of 300, ticks come at 1000, 1300 and 1600 ms carrying
        // 0, 1 and 2.
        timer.start(1000, 300, ticks::add);
        idle(999);
        assertTrue(ticks.isEmpty());
        // The first tick fires at exactly 1000 ms, not one millisecond before.
        idle(1);
        assertEquals(List.of(0L), ticks);
        // 600 ms more brings the clock to 1600, covering the ticks at 1300 and 1600.
        idle(600);
        assertEquals(List.of(0L, 1L, 2L), ticks);
        timer.stop();
        idle(2000);
        assertEquals(3, ticks.size());
        ticks.clear();
        // A period of 0 fires once after the 100 ms delay and never again in the remaining 900 ms.
        timer.schedule(100, 0, ticks::add);
        idle(1000);
        assertEquals(List.of(0L), ticks);
    }

    // Every store name reads back what another wrote.
    @Test
    public void storesReadBackWhatWasWritten() {
        // Each key is written through one helper and read through another, which only works while
        // they share one store.
        SpUtils.putBoolean("m_flag", true);
        assertTrue(SpUtils.getBoolean("m_flag", false));
        SpHelper.put("m_text", "v1");
        assertEquals("v1", SpUtils.getString("m_text", ""));
        PrefsHelper.putLong("m_time", 1234567890123L);
        assertEquals(1234567890123L, PrefsHelper.getLong("m_time", 0));
        WifiRecorder.record("pull_wifi_boost", 7);
        assertEquals(7, SettingsUtils.getValue("pull_wifi_boost"));
        WifiRecorder.recordConnected("home", "secret");
        assertEquals("secret", SettingsUtils.filter("home"));
        // recordFailed removes the saved entry for the network, so filter gives null.
        WifiRecorder.recordFailed("home");
        assertNull(SettingsUtils.filter("home"));
        // A key never written returns the default given.
        assertFalse(SpUtils.getBoolean("m_missing", false));
    }
}
