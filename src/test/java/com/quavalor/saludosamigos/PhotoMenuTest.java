/*
 * Robolectric tests of the long-press menu on gallery tiles and of its two actions. The helpers
 * long-press a tile, read the menu's items and click the first item with a given group id, idling
 * the main looper after each step. The wallpaper tests cover the storage permission flow, copying
 * the photo into the Pictures subfolder with a MediaStore row and an ACTION_ATTACH_DATA chooser,
 * and setting the wallpaper directly when no activity handles that action. The share test follows
 * the FileAssetProvider stream back to the asset bytes.
 */
package com.quavalor.saludosamigos;

import static com.quavalor.saludosamigos.GalleryTest.ASSETS;
import static com.quavalor.saludosamigos.GalleryTest.recycler;
import static com.quavalor.saludosamigos.GalleryTest.startFromLauncher;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * The first copy in a test is expected as wallpaper.jpg here, and the next one as
     * wallpaper1.jpg.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Saludos Amigos");

    private static AlertDialog longPress(Gallery65202 gallery, int position) {
        recycler(gallery).findViewHolderForAdapterPosition(position).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is returned, so a test that opens two menus gets the newer one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static MenuItem item(AlertDialog menu, int index) {
        // The list adapter holds MenuItem objects, so titles, group ids and item ids are read from
        // it.
        return (MenuItem) menu.getListView().getAdapter().getItem(index);
    }

    /**
     * Items are picked by group id: 1 is "Set as wallpaper" and 3 is "Share". When no item
     * matches, nothing is clicked and the caller's later asserts fail.
     */
    private static void choose(AlertDialog menu, int groupId) {
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (item(menu, i).getGroupId() == groupId) {
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /**
     * A device lets this app (target 28, legacy storage) insert MediaStore rows by _data, which
     * Robolectric's scoped-storage media fake refuses: MediaStore calls go to Robolectric's plain
     * content resolver instead, which records inserts and answers queries with no row.
     */
    @Before
    public void useLegacyMediaStore() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    private byte[] assetBytes(String file) throws Exception {
        try (InputStream in = application.getAssets().open(ASSETS + file)) {
            return in.readAllBytes();
        }
    }

    /**
     * Both actions go through a chooser, and the real intent is unwrapped from EXTRA_INTENT.
     */
    private static Intent chosen(Gallery65202 gallery) {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPhoto() throws Exception {
        AlertDialog menu = longPress(startFromLauncher(), 2);

        assertEquals("Photo", shadowOf(menu).getTitle());
        assertEquals(2, menu.getListView().getAdapter().getCount());
        assertEquals("Set as wallpaper", item(menu, 0).getTitle());
        assertEquals(1, item(menu, 0).getGroupId());
        assertEquals("Share", item(menu, 1).getTitle());
        assertEquals(3, item(menu, 1).getGroupId());
        assertEquals(2, item(menu, 1).getItemId());
    }

    @Test
    public void wallpaperWithoutPermissionAsksAndResumesOnGrant() throws Exception {
        Gallery65202 gallery = startFromLauncher();
        choose(longPress(gallery, 1), 1);

        // Request code 2 ties the later result to the pending wallpaper action, and the shadow
        // records the system permission screen as a started activity.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());

        shadowOf(application).grantPermissions(WRITE);
        // Robolectric does not deliver the result itself; the grant must resume the action for
        // position 1 and copy photo2.jpg.
        gallery.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(gallery).getAction());
        assertArrayEquals(assetBytes("photo2.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
    }

    @Test
    public void rationaleDialogAsksOnOkOnly() throws Exception {
        Gallery65202 gallery = startFromLauncher();
        // With a rationale required, choosing the wallpaper item shows an explanation dialog
        // instead of asking at once.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);

        choose(longPress(gallery, 0), 1);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        choose(longPress(gallery, 0), 1);
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{WRITE}, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void wallpaperCopiesPhotoAndOpensSetAsChooser() throws Exception {
        shadowOf(application).grantPermissions(WRITE);
        Gallery65202 gallery = startFromLauncher();

        choose(longPress(gallery, 2), 1);
        assertArrayEquals(assetBytes("photo3.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
        Intent attach = chosen(gallery);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // No MediaStore row answers the query, so the copy is inserted and the new row's URI is
        // attached.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        ContentValues inserted = shadowOf(application.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(new File(folder, "wallpaper.jpg").getPath(), inserted.getAsString(MediaStore.Images.Media.DATA));

        // Once the scanner has its row, the row is used
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
        row.setResults(new Object[][]{{7}});
        // Every image query now returns one row with _ID 7, so the second copy must reuse that id
        // and close the cursor.
        shadowOf(application.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        choose(longPress(gallery, 0), 1);
        assertArrayEquals(assetBytes("photo1.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", chosen(gallery).getData().toString());
        assertTrue(row.isClosed());
    }

    @Test
    public void withoutSetAsAppWallpaperIsSetDirectlyAndOnlyThatChangeIsConfirmed() throws Exception {
        shadowOf(application).grantPermissions(WRITE);
        // Starting an intent that no registered activity matches now fails, and none matches
        // ACTION_ATTACH_DATA, so the app must use WallpaperManager directly.
        shadowOf(application).checkActivities(true);
        Gallery65202 gallery = startFromLauncher();
        // A wallpaper change the app did not cause must not show a toast.
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        choose(longPress(gallery, 0), 1);
        assertNotNull(shadowOf(WallpaperManager.getInstance(application)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Two broadcasts after one set still give one toast.
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareSendsStreamThatReadsThePhoto() throws Exception {
        Gallery65202 gallery = startFromLauncher();
        choose(longPress(gallery, 3), 3);

        Intent send = chosen(gallery);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider authority followed by the asset path, which FileAssetProvider
        // opens after dropping the leading slash.
        assertEquals("content://com.quavalor.saludosamigos.provider.FileAssetProvider/" + ASSETS + "photo4.jpg", stream.toString());
        try (InputStream in = application.getContentResolver().openInputStream(stream)) {
            // Reading through the resolver shows that the URI reaches the provider and returns the
            // asset bytes unchanged.
            assertArrayEquals(assetBytes("photo4.jpg"), in.readAllBytes());
        }
    }
}
