package com.pelvorix.vbox.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvinor.android.SGameApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import userapi.UserApiServer;

/**
 * The start command (see the README), not one of the tests: starts the app in Robolectric as a
 * phone's launcher would, runs it until the home screen shows, prints the activity shown and the
 * texts on screen, and writes a screenshot to target/start-home.png. It starts the manifest's
 * Application itself (the tests start TestApplication, which restarts in one JVM), and the local
 * stand-in of the app's server first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = SGameApp.class)
public class StartApp {

    /** The stand-in of the app's user and VPN server, where the app's settings point. */
    @BeforeClass
    public static void startServer() throws IOException {
        UserApiServer.start("http://127.0.0.1:8080");
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = launch(intent);
        // Twelve seconds of the app's time in 100 ms steps; each screen it opens is started in turn.
        for (int step = 0; step < 120; step++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shown = launch(next);
            }
        }
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Activity shown: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/start-home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
