/*
 * Walks the app from the splash screen. Each screen is laid out at a fixed 720 by 1280 px, drawn
 * to a bitmap, saved as a PNG and its visible texts are printed. The next started intent, waited
 * for through TestServer, is then built into the following activity. The walk ends once no
 * activity is started within the wait.
 */
package com.tc.xty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tc.xty.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start: runs the back-end replacement and, with Robolectric as the host, the launcher activity,
 * following each activity it starts. Writes a PNG of every screen to target/screens/ and prints the
 * texts it shows. Run with: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // TestServer.start sets the HTTP proxy properties, so starting it first sends even the
        // splash screen's requests to the back end.
        Backend backend = TestServer.start();
        System.out.println("back-end replacement at " + backend.base());
        new File("target/screens").mkdirs();
        // setup runs create, start, postCreate, resume and visible, so the screen has its views
        // attached before it is drawn.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // n numbers the PNG files in visiting order. The loop ends when nextStarted gives null
        // after its 10 s wait.
        for (int n = 1; screen != null; n++) {
            show(screen, n);
            Intent next = TestServer.nextStarted();
            // The class comes from the intent's component name; building the activity with that
            // same intent lets it read its extras.
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        backend.stop();
    }

    private static void show(Activity activity, int n) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 720 x 1280 px matches the configured 360 x 640 dp at xhdpi (2x), so the layouts size as
        // they would on that screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, the first screen, SplashActivity, becomes
        // target/screens/1-SplashActivity.png.
        String name = "target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Only VISIBLE text views print, but the children of a hidden group are still visited
        // below.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint in brackets, so empty input fields still show
            // what they ask for; views with neither print nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
