/*
 * Robolectric tests of the gallery grid, the photo screen and the thumbnail path between them.
 * Native graphics mode is on so that decoded bitmaps can be compared pixel by pixel. The static
 * helpers are shared with the other test classes: startFromLauncher starts the launcher activity,
 * awaitImages waits for thumbnails that load in the background by polling view tags, and asset
 * decodes the expected image straight from the assets.
 */
package com.quavalor.saludosamigos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    static final String ASSETS = "Gallery65202/gallery_492282_533898_65202/";

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    static Gallery65202 startFromLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launch intent, so the cast below fails if the
        // launcher entry stops naming Gallery65202.
        Class<? extends Activity> launcherClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Gallery65202 gallery = (Gallery65202) Robolectric.buildActivity(launcherClass, launch).setup().get();
        // Runs the main-thread work posted during setup before any test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /** Idles the main thread until no thumbnail is waiting for its drawable. */
    static void awaitImages(View... views) throws Exception {
        // Decodes run on ThumbnailLoader's own thread, so each round idles the main looper to
        // deliver posted callbacks and then checks the tags. After 500 rounds of 10 ms, about 5 s,
        // it returns anyway and the caller's asserts fail.
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean waiting = false;
            for (View view : views) {
                waiting |= view.getTag() != null;
            }
            if (!waiting) {
                return;
            }
            Thread.sleep(10);
        }
    }

    static Bitmap asset(String file) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(ASSETS + file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static RecyclerView recycler(Gallery65202 gallery) {
        return gallery.findViewById(R.id.recycler);
    }

    static ImageView tile(Gallery65202 gallery, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws for off-screen tiles.
        return (ImageView) recycler(gallery).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    static ImageButton upButton(Toolbar toolbar) {
        // The first ImageButton child is taken as the up button; null means none is shown.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "w1000dp-h1920dp-mdpi")
    public void launcherOpensGalleryWithTitleAndGridSizedFromScreen() throws Exception {
        Gallery65202 gallery = startFromLauncher();

        Toolbar toolbar = gallery.findViewById(R.id.toolbar);
        assertEquals("Gallery", toolbar.getTitle());
        // The launcher screen has no parent, so it shows no up arrow.
        assertNull(upButton(toolbar));
        // 1000x1920: tiles start at 333, so 4 columns of 250
        RecyclerView recycler = recycler(gallery);
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(4, recycler.getChildCount());
        ViewGroup.LayoutParams params = tile(gallery, 0).getLayoutParams();
        // At mdpi one dp is one pixel, so 250 is true in both units.
        assertEquals(250, params.width);
        assertEquals(250, params.height);
    }

    @Test
    public void eachTileShowsItsOwnThumbnail() throws Exception {
        Gallery65202 gallery = startFromLauncher();
        // Every entry needs a laid-out tile at the default screen size, or tile() throws.
        String[] thumbnails = gallery.getResources().getStringArray(R.array.Gallery65202_photo_index_files);
        ImageView[] tiles = new ImageView[thumbnails.length];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = tile(gallery, i);
        }
        awaitImages(tiles);

        for (int i = 0; i < tiles.length; i++) {
            Bitmap shown = ((BitmapDrawable) tiles[i].getDrawable()).getBitmap();
            // sameAs compares size, config and pixels, so a tile showing another position's image
            // fails with its index.
            assertTrue("tile " + i, asset(thumbnails[i]).sameAs(shown));
        }
        assertTrue(recycler(gallery).getItemDecorationCount() > 0);
    }

    @Test
    public void reusedViewKeepsItsNewContent() throws Exception {
        // Simulates a recycled view that was rebound to photo2 before photo1's late decode
        // arrives.
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ColorDrawable newContent = new ColorDrawable(0xff00ff00);
        view.setImageDrawable(newContent);
        view.setTag(ASSETS + "photo2_thumb.jpg");

        new ThumbnailLoadCallback(view, ASSETS + "photo1_thumb.jpg").onDrawableLoaded(new BitmapDrawable(view.getResources(), asset("photo1_thumb.jpg")));

        // The stale callback must leave the new binding's drawable and tag untouched.
        assertSame(newContent, view.getDrawable());
        assertEquals(ASSETS + "photo2_thumb.jpg", view.getTag());
    }

    @Test
    public void tapOpensThatPhotoAndUpReturnsToGallery() throws Exception {
        Gallery65202 gallery = startFromLauncher();
        // Position 1 is the second photo, so the photo screen must open photo2.jpg with index 1.
        recycler(gallery).findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent contentIntent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery65202_Content.class.getName(), contentIntent.getComponent().getClassName());
        assertEquals(1, contentIntent.getIntExtra("index_position", -1));

        // Robolectric records started activities instead of launching them, so the captured intent
        // is started by hand.
        Gallery65202_Content content = Robolectric.buildActivity(Gallery65202_Content.class, contentIntent).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        awaitImages(photo);
        assertTrue(asset("photo2.jpg").sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));

        ImageButton up = upButton(content.findViewById(R.id.toolbar));
        assertNotNull(up);
        up.performClick();
        assertEquals(Gallery65202.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }
}
