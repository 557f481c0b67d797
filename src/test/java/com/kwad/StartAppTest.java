/*
 * Boots the app the way the home screen would and checks that the login form appears. launch
 * starts the backend first, resolves the package's only MAIN/LAUNCHER activity from the manifest
 * and drives it through setup to a resumed, visible state. screenshot then lays the window out at
 * a fixed 480x800 and writes it as a PNG; the native graphics mode is what makes the drawn pixels
 * real.
 */
package com.kwad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.kwad.whatsbumpin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (README): starts the backend stand-in, launches the manifest's launcher activity
 * as Android would, and saves a screenshot of what shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    /** Starts the activity that the manifest names as MAIN/LAUNCHER, the way the home screen does. */
    static Activity launch() throws Exception {
        // Must run before the activity is built, so that the app's settings already point at the
        // backend when its classes initialise.
        TestApp.backend();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Zero or several launchers would make the choice ambiguous, so the test fails here
        // instead.
        assertEquals(1, launchers.size());
        // The resolved class name is loaded and narrowed to Activity so buildActivity accepts it;
        // passing main lets getIntent see the MAIN/LAUNCHER intent.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force 480x800 whatever the content asks for; measure and layout must come
        // before draw or the views have no size and nothing is painted.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when it is missing; the result is not checked, so a failure surfaces as
        // FileOutputStream throwing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Activity activity = launch();
        // All three ids must be present in the launched activity's view hierarchy.
        assertNotNull(activity.findViewById(R.id.usernameField));
        assertNotNull(activity.findViewById(R.id.passwordField));
        assertNotNull(activity.findViewById(R.id.loginButton));
        screenshot(activity, new File("target/start.png"));
    }
}
