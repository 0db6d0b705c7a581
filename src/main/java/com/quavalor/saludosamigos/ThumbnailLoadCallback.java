package com.quavalor.saludosamigos;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Puts a loaded drawable on its view, unless the view has since been bound to another asset.
 */
public class ThumbnailLoadCallback {

    private final ImageView imageView;
    private final String assetFile;

    public ThumbnailLoadCallback(ImageView imageView, String assetFile) {
        this.imageView = imageView;
        this.assetFile = assetFile;
    }

    public void onDrawableLoaded(BitmapDrawable drawable) {
        if (assetFile.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
