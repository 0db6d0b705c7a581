/*
 * Full-size photo screen, opened from the gallery grid with the tapped position in the
 * "index_position" extra. Its hooks ask the base class for a toolbar with an up arrow and set the
 * photo layout. Up navigation uses the activity_001_classes array. The image comes from the shared
 * ThumbnailLoader, either at once from its cache or later through a ThumbnailLoadCallback.
 */
package com.quavalor.saludosamigos;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of the gallery large: the one at the extra "index_position".
 */
public class Gallery65202_Content extends AndromoActivity {

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // A missing extra means 0, the first photo; an index outside the array leaves the view
        // empty instead of throwing.
        int photoIndex = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery65202_photo_files);
        ImageView photo = findViewById(R.id.photo);
        if (photoIndex >= 0 && photoIndex < photoFiles.length) {
            String assetFile = "Gallery65202/gallery_492282_533898_65202/" + photoFiles[photoIndex];
            // The tag names the asset this view waits for: the callback draws only while it still
            // matches, and a null tag means nothing is pending.
            photo.setTag(assetFile);
            BitmapDrawable bitmapDrawable = ThumbnailLoader.getInstance(this).loadDrawable(assetFile, new ThumbnailLoadCallback(photo, assetFile));
            // Non-null is a cache hit, set now; null means decoding started and the callback will
            // set the image and clear the tag.
            if (bitmapDrawable != null) {
                photo.setImageDrawable(bitmapDrawable);
                photo.setTag(null);
            }
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_001_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean isParentReachable() {
        // True when some class named in activity_001_classes can be loaded.
        return navigationHelper.canReachParent(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
}
