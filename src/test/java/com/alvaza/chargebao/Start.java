package com.alvaza.chargebao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The app's start (README): boots HApplication under Robolectric with the backend replacement
 * running, launches the launcher intent (or -Dstart.activity / -Dstart.tap), follows the activities
 * it starts, writes target/screen.png and prints the screen's texts. Not a test: surefire runs it
 * only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("app.api.base", "http://127.0.0.1:" + server.port());
        try {
            String name = System.getProperty("start.activity", SplashActivity.class.getName());
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.alvaza.wifi.pal", name);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            activity = follow(activity);
            for (String tap : System.getProperty("start.tap", "").split(",")) {
                if (tap.isEmpty()) continue;
                View v = activity.findViewById(activity.getResources()
                        .getIdentifier(tap, "id", "com.alvaza.wifi.pal"));
                System.out.println("tap " + tap + (v == null ? " (not found)" : ""));
                if (v != null) v.performClick();
                activity = follow(activity);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("screen: " + activity.getClass().getName());
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote target/screen.png");
        } finally {
            server.stop();
        }
    }

    /** Runs the loopers a while, then moves to the newest activity that the current one started. */
    private static Activity follow(Activity activity) throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                System.out.println(activity.getClass().getSimpleName() + " -> " + cls.getSimpleName());
                activity = Robolectric.buildActivity(cls, next).setup().get();
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }
}
