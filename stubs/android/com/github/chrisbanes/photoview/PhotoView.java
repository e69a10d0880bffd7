package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for PhotoView 2.x (zoomable image view), which no registry here serves: a plain image
 * view, so the slideshow shows its images without pinch zoom.
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Only the layout constructor exists here, unlike the library's PhotoView, which also has
     * (Context) and three-argument constructors.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
