// Stand-in for the image slider library, which no registry serves. It loads nothing from the
// network: it shows the current slide as a plain placeholder ("1 / 3"), and a click on it reports
// that slide's index to the listener.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

public class ImageSlider extends TextView {

    public interface OnSlideClickListener {
        void onSlideClick(int index);
    }

    private final List<SlideModel> slides = new ArrayList<>();
    private int current_slide;
    private OnSlideClickListener slide_click_listener;

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#90CAF9"));
        setTextColor(Color.parseColor("#0D47A1"));
        setOnClickListener(view -> {
            if (slide_click_listener != null && !slides.isEmpty()) {
                slide_click_listener.onSlideClick(current_slide);
            }
        });
    }

    /**
     * scale_type is ignored here, while the real slider scales each image by it.
     */
    public void setImageList(List<SlideModel> image_list, ScaleTypes scale_type) {
        slides.clear();
        slides.addAll(image_list);
        current_slide = 0;
        setText(slides.isEmpty() ? "" : (current_slide + 1) + " / " + slides.size());
        setContentDescription(slides.isEmpty() ? null : slides.get(current_slide).getImageUrl());
    }

    public void setItemClickListener(OnSlideClickListener listener) {
        slide_click_listener = listener;
    }
}
