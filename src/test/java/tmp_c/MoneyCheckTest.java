package tmp_c;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.core.*;
import com.alvaza.chargebao.bean.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class MoneyCheckTest {
    static final List<String> log = new ArrayList<>();

    static void pump() throws Exception {
        for (int i = 0; i < 20; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
    }

    @Test
    public void check() throws Exception {
        TestBackend.start();
        GoldManager gold = MyFactory.Companion.getInstance().createInstance(GoldManager.class);
        WithdrawModel wm = MyFactory.Companion.getInstance().createInstance(WithdrawModel.class);
        gold.addListener((b, m) -> log.add("balance " + b + " " + m));
        wm.addListener(new WithdrawListener() {
            public void onDailyCoin(DailyCoinBean b) { log.add("daily " + b); }
            public void onDailyWithdraw(DailyWithdrawBean b, String from) { log.add("dailyW " + b + " " + from); }
            public void onWithdrawList(ArrayList<MineWithdrawBean> l) { log.add("list " + l); }
            public void onWithdrawRecords(List<WithdrawRecordBean> l, boolean more) { log.add("records " + l + " " + more); }
            public void onWithdrawResult(boolean s, String money, String d, int type, boolean isShort) { log.add("result " + s + " " + money + " " + d + " " + type + " " + isShort); }
        });
        gold.refreshBalance(); wm.requestDailyCoin(); wm.requestWithdraw("home"); pump();
        wm.withdraw("1", 1, 1, new android.app.Activity()); pump();
        wm.withdraw("0.3", 0, 1, new android.app.Activity()); pump();
        wm.requestWithdrawRecords(); pump();
        LogicManager lm = CMLogicFactory.Companion.getInstance().createInstance(LogicManager.class);
        lm.addListener((info, code) -> log.add("update " + info + " " + code));
        lm.checkUpdate(1); pump();
        new AliPayBindPresenter().handleLoginEntry(new com.alvaza.chargebao.main.withdraw.LoginActivity(), 2); pump();
        log.add("bound " + gold.isBound(2) + " canShow " + wm.canShowDailyWithdrawAlert());
        for (String s : log) System.out.println("LOG " + s);
    }
}
