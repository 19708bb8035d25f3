/*
 * A single test builds a visible home screen: it installs five fake apps, resolves and starts the
 * HOME activity, lets pending work run and draws the decor view into a PNG.
 */
package com.veldaren.rocketl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README): Robolectric plays the device. It installs a few apps, starts the
 * manifest's HOME activity to resumed and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        // Each entry is a package name and a label; all five are passed to installApp with the
        // same final argument.
        String[][] apps = {{"com.example.phone", "Phone"}, {"com.example.camera", "Camera"},
                {"com.example.browser", "Browser"}, {"com.example.mail", "Mail"}, {"com.example.maps", "Maps"}};
        for (String[] app : apps) {
            LauncherHomeTest.installApp(app[0], app[1], true);
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // The HOME activity is looked up through the package manager rather than named directly.
        // If none resolves, info is null and the next line throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> homeClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(homeClass, home).setup().get();
        // Idling the main looper runs tasks the activity posted during setup, so their results
        // appear in the snapshot.
        shadowOf(activity.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The bitmap uses the size the decor view got from layout during setup; a zero width or
        // height makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode from the class annotation is what makes draw produce real pixels.
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or FileOutputStream throws FileNotFoundException.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + homeClass.getName() + "; screen written to " + out.getAbsolutePath());
    }
}
