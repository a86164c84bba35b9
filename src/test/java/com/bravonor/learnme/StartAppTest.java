/*
 * Resolves this package's MAIN/LAUNCHER activity through the package manager, as a device launch
 * would, builds it, then builds whichever activity it started with that same intent. launch
 * returns that second screen. With no one signed in the screen must be JoinActivity, whose decor
 * view is drawn into a bitmap and saved as a PNG. A signed-in seller is routed to the seller home,
 * or to WelcomeProfile once the session's profile flag is "0".
 */
package com.bravonor.learnme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bravonor.learnme.commons.activity.JoinActivity;
import com.bravonor.learnme.seller.HomeSellerActivity;
import com.bravonor.learnme.seller.WelcomeProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): opens the manifest's launcher activity as the device would, follows it to the screen it
 * shows and writes a picture of that screen to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends LearnMeTest {

    static Activity launch() throws Exception {
        // setPackage limits resolution to this app's own launcher entry.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // The launcher activity is expected to start the next screen during setup. Its intent is
        // reused so the extras reach that screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void freshStartShowsJoinAndWritesItsPicture() throws Exception {
        Activity shown = launch();
        assertEquals(JoinActivity.class, shown.getClass());
        View screen = shown.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void signedInSellerStartsAtSellerHomeOrOnboarding() throws Exception {
        signedIn("2", "seller", "Sam", "Teach", "samteach");
        assertEquals(HomeSellerActivity.class, launch().getClass());
        // Changing only the profile flag on the same session moves the route from the seller home
        // to WelcomeProfile.
        SignInJobsTest.session().setIsProfile("0");
        assertEquals(WelcomeProfile.class, launch().getClass());
    }
}
