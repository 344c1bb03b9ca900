package com.welderix.assist;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.welderix.assist.app.api.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.WebApiServer;

/**
 * The start command (README, "Start"): `mvn -B -q test -Dtest=StartApp`. Robolectric is the app's
 * host here: it creates OlioApplication (onCreate runs whole) and the launcher activity that the
 * manifest names, SetupActivity. The splash's own 2 s timer runs in real time, then the charge
 * screen shows. After each step the texts on screen are printed and a PNG of the screen is saved
 * as target/start-N-name.png. Its name matches none of surefire's default test patterns, so
 * `mvn -B test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Starts the stand-ins of the servers (stubs/) before the app: the web API stand-in, so that
     * signing up, logging in and the EULA page reach this machine. The watch stand-in is only met
     * once a watch is paired, which a new user has not done yet.
     */
    static void startStandIns() {
        System.out.println("Web API stand-in: " + WebApiServer.start());
    }

    @Test
    public void start() throws Exception {
        startStandIns();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // created and resumed; the main looper has run nothing yet, so the splash is still up even
        // when this host took longer than its 2 s to get here
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher, launch).create().start().postCreate(null).resume();
        Activity activity = controller.get();
        show(activity, 1, "splash");

        // the splash moves on from its own timer thread; the main looper's clock follows real time
        controller.visible();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && screen(activity).equals("SplashFragment")) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        show(activity, 2, "charge");
        // the record store's database stays open for the process's life, as on a phone; closed
        // here, so that the host's teardown does not report it as leaked
        try (ContentProviderClient store =
                context.getContentResolver().acquireContentProviderClient("com.galteria.olios.model.Data")) {
            store.getLocalContentProvider().shutdown();
        }
    }

    private static String screen(Activity activity) {
        Fragment fragment = AppDriver.screen((FragmentActivity) activity);
        return fragment == null ? "-" : fragment.getClass().getSimpleName();
    }

    private static void show(Activity activity, int step, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
        List<String> texts = AppDriver.texts(root);
        String png = "target/start-" + step + "-" + name + ".png";
        System.out.println("Step " + step + ": " + activity.getClass().getSimpleName() + " / " + screen(activity));
        System.out.println("  texts: " + (texts.isEmpty() ? "(none)" : String.join(" | ", texts)));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen: " + png);
    }
}
