// Stand-in for the image slider library, which no registry serves: one slide, an image address.
package com.denzcoskun.imageslider.models;

import com.denzcoskun.imageslider.constants.ScaleTypes;

public class SlideModel {

    private final String image_url;

    /**
     * scale_type is dropped here.
     */
    public SlideModel(String image_url, ScaleTypes scale_type) {
        this.image_url = image_url;
    }

    public String getImageUrl() {
        return image_url;
    }
}
