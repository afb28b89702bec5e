/*
 * Starts the local backend server, points the app's API base at it and launches one activity under
 * Robolectric, by default the splash, through a launcher-style intent. follow() then drives the
 * main looper and builds each activity the top one starts, keeping its own back stack so results
 * and pause/resume calls reach the right activity. Taps named in -Dstart.tap run one after
 * another, each followed by another follow() on whatever is on top. At the end the top activity's
 * visible texts are printed and its decor view is drawn to target/screen.png. The three static
 * collections carry state across follow() calls and belong to a single run.
 */
package com.alvaza.chargebao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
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
        // The base URL below is built from server.port() rather than from the argument, so the app
        // talks to whatever port the server actually serves.
        BackendServer server = BackendServer.start(0);
        // Set before any activity is built, so code that reads app.api.base during setup already
        // sees the local server.
        System.setProperty("app.api.base", "http://127.0.0.1:" + server.port());
        try {
            // the device's "animations off": the welfare tab's endless animator would keep the
            // looper busy for ever
            android.animation.ValueAnimator.setDurationScale(0f);
            // a new user who allows what the app asks for
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS");
            // The class is loaded with Class.forName below, so a -Dstart.activity value must be a
            // fully qualified activity class on the test classpath.
            String name = System.getProperty("start.activity", SplashActivity.class.getName());
            // The component uses the app's package name, which differs from the Java package of
            // the classes, so the intent matches the manifest's package.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.alvaza.wifi.pal", name);
            ActivityController<? extends Activity> first = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class), intent).setup();
            Activity activity = first.get();
            // Registering the first controller lets follow() pause it when a child covers it and
            // resume it when that child finishes.
            controllers.put(activity, first);
            activity = follow(activity);
            // start.tap is a comma-separated list of view id names; an unset property splits into
            // one empty string, which the continue skips. For example, -Dstart.tap=a,b taps a,
            // follows, then taps b on whatever activity is then on top.
            for (String tap : System.getProperty("start.tap", "").split(",")) {
                if (tap.isEmpty()) continue;
                View v = activity.findViewById(activity.getResources()
                        .getIdentifier(tap, "id", "com.alvaza.wifi.pal"));
                System.out.println("tap " + tap + (v == null ? " (not found)" : ""));
                if (v != null) v.performClick();
                activity = follow(activity);
            }
            // The decor view is the window's root, so the printed texts and the picture cover
            // everything in the window.
            View root = activity.getWindow().getDecorView();
            System.out.println("screen: " + activity.getClass().getName());
            printTexts(root);
            // Bitmap.createBitmap rejects a zero width or height, which a view that was never laid
            // out would report, so both sides are at least 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote target/screen.png");
        } finally {
            // Runs even when the launch, a tap or the drawing throws, so the server does not
            // outlive the run.
            server.stop();
        }
    }

    /**
     * The back stack as follow() sees it; the head is the activity treated as on screen.
     */
    private static final java.util.ArrayDeque<Activity> stack = new java.util.ArrayDeque<>();
    /**
     * Maps each activity follow() built to the recorded start that produced it, so its result can
     * be sent back to its opener when it finishes.
     */
    private static final java.util.Map<Activity, ShadowActivity.IntentForResult> startedFor = new java.util.HashMap<>();
    /**
     * Lifecycle controllers by activity, used to pause an opener and resume it later.
     */
    private static final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    /**
     * Runs the loopers a while like a user waiting, opens what the top activity starts, and hands a
     * finished activity's result back to the one that started it. Returns the activity on top.
     */
    private static Activity follow(Activity activity) throws Exception {
        // Pushed only when it is not already the head, so passing back the activity follow()
        // returned does not add it twice.
        if (stack.isEmpty() || stack.peek() != activity) stack.push(activity);
        // 20 rounds of 500 ms looper time plus 50 ms real sleep give about 10 simulated seconds.
        // The real sleep gives background threads, such as network calls to the local server, time
        // to post their results.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            Activity top = stack.peek();
            // Each call takes one recorded start from the queue, so at most one new activity opens
            // per round. Later starts wait for the next round, taken from the new top.
            ShadowActivity.IntentForResult next = Shadows.shadowOf(top).getNextStartedActivityForResult();
            // Starts with no explicit component, such as implicit view intents, are taken off the
            // queue and dropped.
            if (next != null && next.intent.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                System.out.println(top.getClass().getSimpleName() + " -> " + cls.getSimpleName());
                // Mirrors Android pausing the activity that a new one covers.
                if (controllers.containsKey(top)) controllers.get(top).pause();
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next.intent).setup();
                Activity started = c.get();
                controllers.put(started, c);
                startedFor.put(started, next);
                stack.push(started);
            } else if (top.isFinishing() && stack.size() > 1) {
                stack.pop();
                ShadowActivity.IntentForResult from = startedFor.remove(top);
                Activity back = stack.peek();
                System.out.println(top.getClass().getSimpleName() + " finished, back to " + back.getClass().getSimpleName());
                // A requestCode below zero marks a plain start, which gets no result; only
                // for-result starts have the finished activity's code and data delivered to the
                // opener.
                if (from != null && from.requestCode >= 0) {
                    Shadows.shadowOf(back).receiveResult(from.intent, Shadows.shadowOf(top).getResultCode(),
                            Shadows.shadowOf(top).getResultIntent());
                }
                // An opener that finished itself, for example while handling the result just
                // delivered, is not resumed; a later round pops it instead.
                if (controllers.containsKey(back) && !back.isFinishing()) controllers.get(back).resume();
            }
        }
        while (stack.size() > 1 && stack.peek().isFinishing()) stack.pop();
        return stack.peek();
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, and TextViews with empty text print nothing.
     */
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
