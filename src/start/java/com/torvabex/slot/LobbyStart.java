package com.torvabex.slot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.lobby.activities.LobbyActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * The start: LobbyActivity of the flavour given by -Dflavor, launched under Robolectric as its users launch it, with
 * the stand-ins of stubs/ up. It runs for -Dstart.seconds (15), prints what the screen shows and writes a PNG of the
 * window to -Dstart.png. Run it with: mvn test -Pstart -Dflavor=BUSINESS (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LobbyStart {

    public static final String ANDROID_ID = "5d41402abc4b2a76";

    /**
     * Gives the emulated device what a real one has and Robolectric's lacks: a memory figure (2 GB) and an ANDROID_ID.
     */
    public static void prepareDevice() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 2L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    /**
     * Lets the app run for millis of wall-clock time, the main looper's clock following, so that its background
     * threads, the stand-ins and its delayed calls all go on together.
     */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the screen shows: title, credits, the visible texts of the window, then those of each open dialog. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder();
        View bar = activity.getActionBar() == null ? null : activity.getActionBar().getCustomView();
        sb.append("title: ").append(activity.getTitle()).append('\n');
        if (bar != null) {
            sb.append("credits: ").append(((TextView) bar.findViewById(R.id.creditsValue)).getText()).append('\n');
        }
        sb.append("screen:");
        texts(activity.getWindow().getDecorView(), sb);
        sb.append('\n');
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                sb.append("dialog:");
                texts(dialog.getWindow().getDecorView(), sb);
                sb.append('\n');
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    @Test
    public void start() throws Exception {
        StandIns.start();
        prepareDevice();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LobbyActivity activity = Robolectric.buildActivity(LobbyActivity.class, launcher).setup().get();
        run(Long.getLong("start.seconds", 15) * 1000);

        System.out.println("---- lobby " + BuildConfig.FLAVOR_TYPE_ENUM + " ----");
        System.out.print(describe(activity));
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(System.getProperty("start.png", "lobby.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: " + System.getProperty("start.png", "lobby.png"));
    }
}
