/*
 * Tests the splash's first-launch agreement flow under Robolectric. Robolectric only records
 * activity starts, so each test builds AgreementGuideAlert itself from the recorded intent and
 * hands its result back to the splash with receiveResult. Agreeing leads to MainActivity after six
 * simulated seconds, and a second launch goes there without asking. Refusing finishes the splash
 * and never opens MainActivity, and each of the two links in the agreement text opens
 * WebViewActivity. setUp starts the test backend and grants the runtime permissions before every
 * test.
 */
package com.alvaza.chargebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alvaza.chargebao.main.MainActivity;
import com.alvaza.chargebao.main.alert.AgreementGuideAlert;
import com.alvaza.chargebao.main.webview.WebViewActivity;
import com.alvaza.wifi.pal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestBackend.start();
        // Granted up front so the splash does not stop at a runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION");
    }

    private static SplashActivity launch() {
        // setup() runs the activity through create, start and resume, so the splash has already
        // recorded its first start when this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void firstLaunchAsksForAgreementThenOpensMainAndNotAgain() {
        SplashActivity splash = launch();
        // The agreement alert is started for result; Robolectric records the start and the test
        // builds the alert itself below.
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(AgreementGuideAlert.class.getName(), asked.intent.getComponent().getClassName());

        AgreementGuideAlert alert = Robolectric.buildActivity(AgreementGuideAlert.class, asked.intent).setup().get();
        alert.findViewById(R.id.tv_agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
        // Only the result code matters on the agree path, so no data intent is sent.
        shadowOf(splash).receiveResult(asked.intent, Activity.RESULT_OK, null);
        // Six simulated seconds let any delayed post of up to that length run, including the start
        // of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A second splash in the same application goes straight to MainActivity, which shows the
        // earlier agreement was kept.
        SplashActivity again = launch();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingClosesTheSplashWithoutMain() {
        SplashActivity splash = launch();
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        AgreementGuideAlert alert = Robolectric.buildActivity(AgreementGuideAlert.class, asked.intent).setup().get();
        alert.findViewById(R.id.tv_un_agree).performClick();
        assertTrue(alert.isFinishing());
        // The alert's own result code is forwarded rather than assumed, so the test covers what
        // the refuse button actually sets.
        shadowOf(splash).receiveResult(asked.intent, shadowOf(alert).getResultCode(), null);
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // Drains every recorded start; the loop ends when the queue returns null, and none of them
        // may be MainActivity.
        for (android.content.Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        AgreementGuideAlert alert = Robolectric.buildActivity(AgreementGuideAlert.class).setup().get();
        android.widget.TextView text = alert.findViewById(R.id.tv_agreement);
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        android.text.style.ClickableSpan[] links =
                spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class);
        // Exactly two clickable spans are expected. Each click must record one WebViewActivity
        // start, which getNextStartedActivity takes off the queue in the same iteration.
        assertEquals(2, links.length);
        for (android.text.style.ClickableSpan link : links) {
            link.onClick(text);
            android.content.Intent page = shadowOf(alert).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        }
    }
}
