// Stands in for Android Image Cropper's CropImage (not served by any registry): starts CropImageActivity, which lets
// the person pick an image, crops it and answers request code 203 with the cropped file's Uri, or code 204 and the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_ERROR = "crop_error";

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static class ActivityBuilder {

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            // Guidelines are ignored; no crop view is shown.
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
