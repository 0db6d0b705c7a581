/*
 * Runs through the test runner to render the launcher screen to a PNG. It starts the app at
 * 360x640 dp xhdpi, waits until every laid-out thumbnail has its image, then draws the window's
 * decor view into an ARGB_8888 bitmap.
 */
package com.quavalor.saludosamigos;

import static com.quavalor.saludosamigos.GalleryTest.awaitImages;
import static com.quavalor.saludosamigos.GalleryTest.startFromLauncher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app as the launcher does and writes its screen to target/gallery.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Gallery65202 gallery = startFromLauncher();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // Only tiles that are laid out are awaited; rows below the screen are neither loaded nor
        // drawn.
        View[] tiles = new View[recycler.getChildCount()];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = recycler.getChildAt(i).findViewById(R.id.thumbnail);
        }
        awaitImages(tiles);

        View screen = gallery.getWindow().getDecorView();
        // xhdpi is 2x, so a 360x640 dp screen gives about 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or the write throws.
        try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
