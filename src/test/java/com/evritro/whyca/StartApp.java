package com.evritro.whyca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import standin.gmail.GmailStandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: launches the app from its launcher activity as a user does the first time, on the device
 * stand-in and the Gmail stand-in server, and prints each screen's activity and texts, with a PNG of it
 * under target/screens.
 * Run with {@code mvn -B -q test-compile exec:exec} (see README); the test command does not run it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends WhycaTestBase {
    private int screen;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        prefs.edit().putString("gmailRootUrl", GmailStandInServer.start(new File("stubs/data/mailbox.json"))).commit();
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup().get();
        show(splash);
        Activity intro = launch(Intro2Activity2.class, nextStarted());
        show(intro);
        // The user walks the intro to its finish button and grants what the app asks for.
        View button;
        while ((button = withText(root(intro), "NEXT")) != null) {
            button.performClick();
            settle();
        }
        show(intro);
        withText(root(intro), "FINISH").performClick();
        grantRequested(intro);
        splash = Robolectric.buildActivity(SplashScreen.class, nextStarted()).setup().get();
        show(splash);
        grantRequested(splash);
        settle();
        show(launch(MainViewpager.class, nextStarted()));
        GmailStandInServer.stop();
    }

    private void grantRequested(Activity activity) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        grantAll();
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) results[i] = PackageManager.PERMISSION_GRANTED;
        System.out.println("  grants " + String.join(", ", asked));
        activity.onRequestPermissionsResult(code, asked, results);
        settle();
    }

    private void show(Activity activity) throws IOException {
        View root = root(activity);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (++screen) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
