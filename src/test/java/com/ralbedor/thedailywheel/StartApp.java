/*
 * Walks the app from its launcher activity through each activity the app starts by itself, at most
 * ten screens. Each screen is built and resumed. The main looper is then advanced in half-second
 * steps until the screen starts another activity or twenty steps pass. The window is drawn to a
 * PNG and its visible texts are printed. The intent that was started becomes the next screen, and
 * a null intent ends the walk.
 */
package com.ralbedor.thedailywheel;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, as the README's start command does: the launcher activity, then
 * each activity the app itself starts, letting the main looper run through the app's own delays.
 * Each screen is saved as target/screens/N-Name.png and its visible texts are printed. It stops
 * where the app waits for the user. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.ralbedor.thedailywheel");
        // Takes the first launcher match for the package; get(0) throws if the manifest declares
        // none.
        Class<? extends Activity> launcher = Class.forName(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name).asSubclass(Activity.class);
        Intent next = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), launcher);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The cap of ten stops the walk if screens keep starting one another in a cycle.
        for (int screen = 1; next != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Up to 20 steps of 500 ms of looper time, ten seconds in all, each followed by 50 ms
            // of real sleep so background threads can post their results. peek does not consume
            // the intent, so getNextStartedActivity below still returns it.
            for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(50);
            }
            String name = screen + "-" + activity.getClass().getSimpleName();
            View root = activity.getWindow().getDecorView();
            // The decor view's size follows the @Config qualifiers, 360×640 dp at xhdpi.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("== " + name + " (target/screens/" + name + ".png)" + texts);
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("== The app waits for the user here.");
    }

    /**
     * Depth-first walk that skips a hidden view together with its whole subtree, and skips empty
     * texts.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
