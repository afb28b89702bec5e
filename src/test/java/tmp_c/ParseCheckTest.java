package tmp_c;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.core.CoinType;
import app.core.ExposureReporter;
import app.core.MyFactory;
import app.core.UrlManager;
import app.core.ChargeObserver;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ParseCheckTest {
    @Test
    public void check() throws Exception {
        TestBackend.start();
        Map<String, Object> p = new HashMap<>();
        p.put("type", 6); p.put("subtype", 2); p.put("coin", 100); p.put("source_id", 0);
        final String[] out = new String[1];
        ExposureReporter.INSTANCE.request(app.core.ApiManager.getInstance().receiveGoldUrl(), p, r -> {
            out[0] = r.code + " " + (r.buffer == null ? "null" : new String(r.buffer));
            return kotlin.Unit.INSTANCE;
        });
        UrlManager m = MyFactory.Companion.getInstance().createInstance(UrlManager.class);
        final String[] got = new String[1];
        m.addListener(new ChargeObserver() {
            public void onBubblesUpdated() {} public void onBubblesChanged() {} public void onTasksUpdated() {} public void onTasksChanged() {}
            public void onChargeConfigUpdated() {} public void onWifiInfoLoaded() {} public void onUrlBeanUpdated() {} public void onAdRefresh() {}
            public void onChargeConfigFailed() {} public void onLoadFailed() {}
            public void onReceiveGold(boolean success, CoinType type, int subtype, int coin, int id) { got[0] = success + " " + type + " " + subtype + " " + coin + " " + id; }
            public void onReceiveCoin(boolean success, CoinType type, int subtype, int coin, int id) {}
            public void onReward(boolean success, CoinType type, int subtype, int coin, int id) {}
            public void onInspireVideoUpdated(com.alvaza.chargebao.bean.InspireVideo v) {} public void onInspireVideo(com.alvaza.chargebao.bean.InspireVideo v) {} public void onVideoLoaded(com.alvaza.chargebao.bean.InspireVideo v) {}
        });
        Object parsed = new com.google.gson.Gson().fromJson("{\"code\":0,\"msg\":\"ok\",\"data\":{\"coin\":150,\"coin_detail_id\":1001}}", new app.core.TypeHolder<com.alvaza.chargebao.bean.BaseBean<com.alvaza.chargebao.bean.ReceiveGoldBean>>() {}.getType());
        System.out.println("PARSED: " + parsed);
        try {
            Class<?> c = Class.forName("com.alvaza.chargebao.core.charge.ChargeMgrImpl$requestReceiveGold$1$result$1");
            java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor(); k.setAccessible(true);
            app.core.TypeHolder<?> h = (app.core.TypeHolder<?>) k.newInstance();
            System.out.println("TYPE: " + h.getType());
            System.out.println("PARSED2: " + new com.google.gson.Gson().fromJson("{\"code\":0,\"msg\":\"ok\",\"data\":{\"coin\":150,\"coin_detail_id\":1001}}", h.getType()));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        m.requestReward(CoinType.MAIN_CLEAN_TYPE, 2, 100, 0);
        for (int i = 0; i < 50 && (out[0] == null || got[0] == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("RAW: " + out[0]);
        System.out.println("GOT: " + got[0]);
    }
}
