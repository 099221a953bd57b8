/*
 * Runs the app's launch path under Robolectric. It resolves the launcher activity through the
 * package manager, lets it run until it starts another activity, then builds that activity and
 * reports what it shows. The main looper's idle calls between the steps let posted and delayed
 * work run. The run ends with a recursive walk of the texts and a PNG drawn from the decor view.
 */
package com.quanerix.passportsizephoto.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The app's start in its host, Robolectric (not a test; `mvn test -Dtest=AppStart` runs it): it
 * launches the activity that the manifest names as launcher, lets it open the next screen, prints
 * the texts shown there and saves the screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app, so launcher activities of other installed
        // packages are not matched.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        // Only the first match is used; with no launcher in the manifest, get(0) throws
        // IndexOutOfBoundsException.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        System.out.println("Launcher: " + launcher.getName());

        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // layout exists before the looper runs.
        Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs the messages the splash posted with delays of up to ten seconds of looper time, not
        // wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // This is null if the launcher started nothing in that time, and the next line then fails
        // with NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Opened: " + next.getComponent().getClassName());
        // The started intent is passed on, so the next screen sees the extras the launcher put in
        // it.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = screen.getWindow().getDecorView();
        System.out.println("Texts shown:");
        printTexts(root);
        // The size comes from the layout done in setup, at the 411x891 dp screen of the config
        // qualifiers; a zero size would make createBitmap throw IllegalArgumentException.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start-screen.png");
        // The result of mkdirs is not checked; if the folder cannot be made, the stream below
        // throws FileNotFoundException.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first in child order. The visibility check comes first, so a hidden
     * group skips its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
