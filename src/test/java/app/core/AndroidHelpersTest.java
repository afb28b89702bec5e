/*
 * Robolectric tests of small Android helpers: decoding Base64 and XOR-masked text, resetting a
 * view's transforms, the visibility extension functions, and reading resources through the
 * application given to MyFactory. Each test builds its own input and compares the helper's output
 * with values computed in the test or read straight from the platform.
 */
package app.core;

import static app.core.ResourceUtilsKt.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.util.Base64;
import android.view.View;

import com.alvaza.wifi.pal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidHelpersTest {

    @Test // own sample: trimmed Base64, Base64 XORed with a repeating key; empty gives null
    public void textDecoderDecodesOwnSample() throws Exception {
        // The key is applied by cycling over its three characters, so byte i is XORed with key
        // character i % 3; decodeXorFromJson has to undo exactly this pattern.
        String plain = "Plain text 42", key = "k3y";
        // Flag 0 is Base64.DEFAULT, whose output ends in a newline, and the leading space is added
        // here, so decodeBase64 must trim both ends before decoding.
        assertEquals(plain, TextDecoder.decodeBase64(" " + Base64.encodeToString(plain.getBytes(), 0)));
        byte[] bytes = plain.getBytes();
        for (int i = 0; i < bytes.length; i++) bytes[i] ^= key.charAt(i % 3);
        String encoded = Base64.encodeToString(bytes, 0);
        assertEquals(plain, TextDecoder.decodeXorFromJson(new JSONObject().put("f", encoded), "f", key));
        // A JSON object without the field gives null instead of throwing.
        assertNull(TextDecoder.decodeXorFromJson(new JSONObject(), "f", key));
        // An empty key gives null rather than the unmasked bytes.
        assertNull(TextDecoder.decodeXor(encoded, ""));
    }

    @Test // transforms and start delay reset, pivot centred; visibility helpers
    public void viewResetAndVisibility() {
        View v = new View(RuntimeEnvironment.getApplication());
        v.setAlpha(0.5f);
        v.setRotation(30f);
        v.animate().setStartDelay(100);
        // Measuring at exactly 100 by 40 is what makes the centred pivot 50 and 20.
        v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        ViewResetHelper.INSTANCE.resetViewTransform(v);
        // Joining alpha, rotation, both pivots and the start delay into one string lets a single
        // failure report every value at once.
        assertEquals("1.0 0.0 50.0 20.0 0", v.getAlpha() + " " + v.getRotation() + " " + v.getPivotX() + " " + v.getPivotY() + " " + v.animate().getStartDelay());
        ViewVisibilityKt.gone(v);
        assertEquals(View.GONE, v.getVisibility());
        ViewVisibilityKt.invisible(v);
        assertEquals(View.INVISIBLE, v.getVisibility());
        ViewVisibilityKt.visible(v);
        assertEquals(View.VISIBLE, v.getVisibility());
    }

    @Test // resources of the factory's application, text checks, toast, theme colours
    public void resourceUtilsReadAppResources() {
        Application app = RuntimeEnvironment.getApplication();
        // The theme is set before init so that getThemeColor can resolve colorPrimary from
        // AppTheme.
        app.setTheme(R.style.AppTheme);
        // The resource helpers read through the factory's application, so init must come before
        // the first getString.
        MyFactory.Companion.init(app);
        assertEquals("复制成功", getString(R.string.ttdp_str_copy_success));
        assertEquals(0xFF2979FF, getColor(R.color.blueMain));
        // A delta of 0 demands that the helper return exactly the platform's value.
        assertEquals(app.getResources().getDimension(android.R.dimen.app_icon_size), getDimension(android.R.dimen.app_icon_size), 0f);
        assertTrue(isEmpty(null) && isNotEmpty("a") && !isNotEmpty(""));
        showToast("你好", 0);
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // Given a colour resource id, getThemeColor returns that colour; given a theme attribute,
        // it returns the colour the theme assigns to it.
        assertEquals(0xFF2979FF, getThemeColor(R.color.blueMain));
        assertEquals(0xFF1E88E5, getThemeColor(R.attr.colorPrimary));
    }
}
