/*
 * Takes a seller's portfolio through its screen and checks each step against getPortofolio through
 * held(). User 2 starts with two images. Cancelling the crop leaves two, and returning a cropped
 * JPEG from the cache as the crop result adds a third. Tapping close on the first image removes
 * it, and the entry with id "2" moves to the front. open() and click() come from
 * ProfessionalProfileJobsTest.
 */
package com.bravonor.learnme;

import static com.bravonor.learnme.ProfessionalProfileJobsTest.click;
import static com.bravonor.learnme.ProfessionalProfileJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.bravonor.learnme.commons.activity.ViewImageActivity;
import com.bravonor.learnme.seller.PortofolioActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** The portfolio, opened from the professional profile: list, upload a cropped image, view one, remove one. */
public class PortfolioJobsTest extends LearnMeTest {

    /**
     * Reads user 2's portfolio directly from the backend, apart from whatever the screen shows.
     */
    static JSONArray held() throws Exception {
        return api("getPortofolio", "user_id", "2").getJSONArray("portofolios");
    }

    @Test
    public void sellerUploadsViewsAndRemovesPortfolioImages() throws Exception {
        signedIn("2", "seller", "Sam", "Teach", "samteach");
        Activity profile = open();
        click(profile, R.id.tv_add_portofolio);
        Activity a = Robolectric.buildActivity(PortofolioActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ViewGroup images = a.findViewById(R.id.lin_portofolio_container);
        waitUntil(() -> images.getChildCount() == 2);

        click(a, R.id.imv_uplaod);
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // A cancelled crop must upload nothing, so the backend still holds two images.
        shadowOf(a).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertEquals(2, held().length());

        File cropped = new File(a.getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            // An 8x8 bitmap compressed to JPEG gives the screen a real image file to read and
            // upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        // The upload finishes asynchronously, so the test waits for the third row before it asks
        // the backend.
        waitUntil(() -> images.getChildCount() == 3);
        assertEquals(3, held().length());

        images.getChildAt(2).findViewById(R.id.imv_portofolio).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
        // The viewer's "image" extra must equal the URL of the backend's third entry, the one just
        // uploaded.
        assertEquals(held().getJSONObject(2).getString("image"), view.getStringExtra("image"));
        // Building the viewer only checks that it starts from this intent without throwing.
        Robolectric.buildActivity(ViewImageActivity.class, view).setup();

        images.getChildAt(0).findViewById(R.id.imv_close).performClick();
        waitUntil(() -> images.getChildCount() == 2);
        // With the first image removed, the entry now at index 0 has id "2".
        assertEquals("2", held().getJSONObject(0).getString("id"));
    }
}
