// Stands in for Android Image Cropper's CropImageView (not served by any registry): only its guideline setting,
// which the plain crop of CropImageActivity does not draw.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        /**
         * Only ON here; the library's enum also has OFF and ON_TOUCH.
         */
        ON
    }
}
