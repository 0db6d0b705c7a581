/*
 * Shows the photos bundled in the app's assets as a grid of thumbnails, and from each thumbnail's
 * long-press menu either sets that photo as wallpaper or shares it. onCreate sizes the cells from
 * the display and attaches PhotoAdapter, whose view holders open a content activity on tap and
 * build the context menu. That menu carries the photo index as the item id and the action as the
 * group id, which onContextItemSelected dispatches on. The wallpaper action may wait on a storage
 * permission request, so the index is kept in selectedPhotoIndex until onRequestPermissionsResult
 * calls setAsWallpaper. wallpaperPending is shared with WallpaperReceiver, which is registered in
 * onCreate and unregistered in onDestroy, so a success toast appears only for a wallpaper change
 * this screen started.
 */
package com.quavalor.saludosamigos;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery65202 extends AndromoActivity {

    /**
     * Static, so one helper is shared by every instance; here it is read only by
     * isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * onCreate fills this once from AdCounter.getAdCount, and only while it still holds -1.
     */
    int adCount = -1;  // Start at invalid number
    private int lastIndex = -1;
    protected RecyclerView.LayoutManager layoutManager = null;
    protected RecyclerView recyclerView;
    PhotoAdapter adapter;

    /**
     * Read once when the instance is built. It gates the wallpaper menu entry, the group 1 handler
     * and both branches of setAsWallpaper.
     */
    private boolean wallpaperEnabled = !WallpaperSettings.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private int selectedPhotoIndex;                         // Index of the photo the context menu was requested on

    /**
     * Set to true just before a stream goes to WallpaperManager and back to false when that fails.
     * WallpaperReceiver clears it after its toast, so each pending set gives at most one toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Set to 2 before each request. onRequestPermissionsResult matches that value in its case 2.
     */
    int permissionRequestCode;

    /**
     * Built with the instance. It must be registered and unregistered exactly once each, in
     * onCreate and onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Both are worked out in onCreate before the adapter is attached. PhotoViewHolder reads
     * thumbnailSize when it builds each cell.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 picks the grid with spacing decoration. Any other value falls to the linear list in
     * onCreate's switch.
     */
    private int layoutType = 1;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, iFilter);               // Listen for wallpaper changes to confirm a wallpaper was set

        // The instance field starts at -1, so this holds on every fresh onCreate.
        if (adCount == -1) {    // Determine adCount if not yet determined
            adCount = AdCounter.getAdCount(this);
        }
        setToolbarTitle(R.string.Gallery65202_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Set adapter and layout manage
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // The starting cell is a third of the shorter side, e.g. 1080x1920 gives min(360, 640)
            // = 360 and 1080 / 360 = 3 columns.
            thumbnailSize = Math.min(display.getWidth()/3,display.getHeight()/3);
            columnCount = display.getWidth() / thumbnailSize;
            // Integer division drops the remainder, so this rounds the column count up. For
            // 1920x1080 the cell is 360, and 1920 / 360 = 5 < 5.33, so there are 6 columns.
            if (columnCount < (double) display.getWidth() / thumbnailSize)
                columnCount += 1;
            // The cell is shrunk so the columns fill the width exactly, e.g. 1920 / 6 = 320, or
            // 1080 / 3 = 360 for portrait.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Created after thumbnailSize is final, because the holders this adapter creates read
            // that field for their layout params.
            adapter = new PhotoAdapter(this);
            // Spacing is added only in grid mode. A linear list gets no decoration.
            if (layoutType == 1)
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(this));
            recyclerView.setAdapter(adapter);

        }
        // Start lookup for the ad layout
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // Runs whether or not the recycler view was found in the layout.
        ContentAds.loadAd(this, contentAdLayout);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Activity class overrides
     */

    @Override
    public void onDestroy() {
        // Undoes the registerReceiver call made in onCreate.
        super.onDestroy();
        // Unregister broadcast receiver
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int photoIndex;
        boolean handled = true;

        // onCreateContextMenu put the adapter position into the item id, so this is the photo's
        // index into both file arrays.
        photoIndex = item.getItemId();
        // The item id carries the photo index from onCreateContextMenu and the group id picks the
        // action; NO_POSITION means the adapter position was unknown, so the app does not handle it.
        if (photoIndex != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {

                case 1:  // Set as Wallpaper

                    // When wallpaper is disabled, the group 1 item is not added to the menu, and
                    // this branch does nothing.
                    if (wallpaperEnabled) {
                        // Save index before dispatching request to handle responses properly since we go asynch here

                        permissionRequestCode = 2;
                        // Saved before the permission check because the request may finish later,
                        // in onRequestPermissionsResult.
                        selectedPhotoIndex = photoIndex;
                        // If the permission is granted, the wallpaper is set now. Otherwise it is
                        // requested, after a rationale dialog when the system advises one, and the
                        // result comes back through onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String rationale = getString(R.string.file_save_permission_request);
                                // Initialize dismiss dialog listener
                                DialogInterface.OnClickListener dismissDialogListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Only OK sends the permission request. Cancel or any
                                        // other button leaves the action dropped with no further
                                        // callback.
                                        switch (i) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery65202.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                            default:
                                                break;
                                        }
                                    }
                                };
                                // Show an explanation to the user *asynchronously*
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(rationale)
                                        .setPositiveButton(android.R.string.ok, dismissDialogListener)
                                        .setNegativeButton(android.R.string.cancel, dismissDialogListener)
                                        .create()
                                        .show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }

                        } else {
                            // Permission has already been granted
                            setAsWallpaper(selectedPhotoIndex);
                        }

                    }
                    break;
                // onCreateContextMenu never adds an item in group 2, so this case takes no action.
                case 2:
                    break;

                case 3:  // Share

                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (shareEnabled) {
                            // An empty entry in the photo files array gives "", and then no share
                            // intent is built.
                            String photoPath = getPhotoPath(photoIndex);
                            if (photoPath != "") {
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/jpeg");
                                // The stream is the asset-relative path placed after a content uri
                                // for the app's FileAssetProvider authority, so the receiving app
                                // reads it through that provider.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.quavalor.saludosamigos.provider.FileAssetProvider/" + photoPath));
                                // The chooser intent replaces the send intent, so startActivity
                                // below opens the app picker.
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // Group ids other than 1, 2 and 3 are passed to the parent activity.
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);   // Defer to super if item id is invalid
        }

        return handled;
    }

    /**
     * Copies an asset based photo to the public pictures directory and returns its file uri.
     */
    private Uri  copyPhotoToStorage(int photoIndex, boolean wallpaper) {
        Uri itemUri = null;
        File itemFile = null;
        String pathName = "";

        String photoPath = getPhotoPath(photoIndex);
        if (photoPath !=  "" && (itemUri = Uri.parse(photoPath)) != null) {
            // The last path segment is the bare asset file name, and its extension keeps the
            // leading dot, e.g. ".jpg".
            String filename = itemUri.getLastPathSegment();
            String uriPrefix = filename;
            String extension = filename.substring(filename.lastIndexOf("."));
            // setAsWallpaper is the only caller and always passes true, so the copy is named
            // "wallpaper" plus the asset's extension.
            if (wallpaper) {
                if (filename != null && !"".equals(filename)) {
                    extension = filename.substring(filename.lastIndexOf("."));
                    uriPrefix = "wallpaper";
                } else {
                    uriPrefix = "wallpaper";
                    extension = ".jpg";
                }
            } else if (filename == null || "".equals(filename)) {
                uriPrefix = "image";
                extension = ".jpg";
            }

            // Create destination directory if necessary
            File destinationDirectory = null;
            // From Froyo on, the public Pictures directory comes from the platform. Older versions
            // build the same path from the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                destinationDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Saludos Amigos");
            } else {
                destinationDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Saludos Amigos");
            }
            // mkdirs also creates any missing parent directories of the Saludos Amigos folder.
            if (!destinationDirectory.exists()) {
                destinationDirectory.mkdirs();
            }

            // Create unique file uri before copying
            if ((pathName = destinationDirectory.getAbsolutePath()) != null && (pathName = Gallery65202.uniqueFileUri( pathName, uriPrefix , extension)) != null ) {
                itemUri = Uri.parse(pathName);

                if (itemUri != null) {
                    itemFile = new File(itemUri.getPath());
                }

                if (itemFile != null) {
                    // Copy file
                    try {
                        AssetManager aMgr = getResources().getAssets();
                        // openFd only works on assets stored uncompressed in the package.
                        // Otherwise it throws, the copy is skipped, the failure is shown, and the
                        // destination uri is still returned.
                        AssetFileDescriptor afd = aMgr.openFd(photoPath);

                        Gallery65202.copyAsset(afd, itemFile);
                        // Asks the media scanner to index the new file. The scan runs on its own,
                        // so setAsWallpaper's MediaStore query may not find the file yet, and its
                        // insert branch covers that case.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, itemUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The same wallpaper failure text is shown for any copy error, since this
                        // copy only runs for the wallpaper action.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return itemUri;
    }

    /**
     * Maps a grid position to an asset path inside the gallery folder, or to "" when that array
     * entry is empty. The index must lie within the photo files array, or the array access throws.
     */
    private String getPhotoPath(int photoIndex) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery65202_photo_files);
        return photoFiles[photoIndex] != "" ? "Gallery65202/gallery_492282_533898_65202/" + photoFiles[photoIndex] : "";
    }

    /**
     * Only checks for existence and creates nothing. Suffixes count up from 1, e.g. a.jpg exists
     * gives a1.jpg, and a1.jpg exists too gives a2.jpg.
     */
    private static String uniqueFileUri(String directory, String name, String extension){
        int index = 0;
        String filename = name + extension;
        File aFile = new File(directory, filename);
        while (aFile.exists()) {
            filename = name + ++index + extension;
            aFile = new File(directory, filename);
        }
        return "file://" + directory + File.separator + filename;
    }

    /**
     * Copies the descriptor's bytes into dst, creating or overwriting it. Failures are logged and
     * rethrown to copyPhotoToStorage, which shows the failure toast.
     */
    private static void copyAsset(AssetFileDescriptor afd, File dst) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            // read returns -1 only at end of stream. Each pass writes just the len bytes read,
            // which may be fewer than the 8192-byte buffer.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;   // Need to pass through
        } finally {
            try {
                if (in != null)  in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;   // Need to pass through
            }
        }
    }

    /**
     * Before Gingerbread, and when WallpaperCompat needs no attach-data step, the asset is
     * streamed straight into WallpaperManager. Otherwise the photo is copied to shared storage,
     * given a MediaStore content uri, and offered to other apps through an ACTION_ATTACH_DATA
     * chooser.
     */
    private void setAsWallpaper(int photoIndex) {
        // Shared by both direct-set paths, so the single close at the end releases whichever
        // stream was opened.
        InputStream istr = null;
        if (wallpaperEnabled == true) {
            // Set the wallpaper directly on older devices
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.isAttachDataRequired()) {
                String photoPath = getPhotoPath(photoIndex);
                if (photoPath !=  "") {
                    try {
                        // Raised before setStream so the wallpaper-changed broadcast this set
                        // causes finds it raised and shows the success toast.
                        wallpaperPending = true;
                        AssetManager aMgr = getResources().getAssets();
                        istr = aMgr.open(photoPath);
                        WallpaperManager wMgr = WallpaperManager.getInstance(this);
                        wMgr.setStream(istr);
                        getActivityTitleForAnalytics();
                    } catch (IOException exception) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled == true) {
                String photoPath = getPhotoPath(photoIndex);
                if (photoPath !=  "") {
                    // wallpaperEnabled is true here, so the copy is named wallpaper.
                    Uri mediaStoreUri = copyPhotoToStorage(photoIndex, wallpaperEnabled);

                    /*   Construct the content URI form using the media ID */

                    Uri uri = null;
                    File storeFile = new File(mediaStoreUri.getPath());
                    String path=storeFile.getAbsolutePath();
                    // Looks up the row whose DATA equals the copied file's path and asks only for
                    // its _ID.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},MediaStore.Images.Media.DATA+"=? ", new String[]{path}, null);
                    if(cursor!=null && cursor.moveToFirst()){
                        // The id is appended to the images table uri, e.g. id 42 gives that uri
                        // followed by /42.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }else if(storeFile.exists()){
                        ContentValues value=new ContentValues();
                        value.put(MediaStore.Images.Media.DATA, path);
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // With no content uri, neither from the query nor from the insert, the request
                    // ends here with no toast.
                    if (uri != null) {

                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(uri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        wallpaperIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        // The chooser is started in a new task.
                        wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(wallpaperIntent);
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            // Try to use WallpaperManager directly
                            if (WallpaperCompat.hasWallpaperFallback()) {
                                // When no app accepts the chooser, WallpaperCompat's fallback is
                                // shown if it reports one. Otherwise the asset is streamed to
                                // WallpaperManager as on older devices.
                                WallpaperCompat.showWallpaperFallback(this);
                            } else {
                                try {
                                    if (photoPath !=  "") {
                                        try {
                                            wallpaperPending = true;
                                            AssetManager aMgr = getResources().getAssets();
                                            istr = aMgr.open(photoPath);
                                            WallpaperManager wMgr = WallpaperManager.getInstance(this);
                                            wMgr.setStream(istr);
                                            getActivityTitleForAnalytics();
                                        } catch (IOException exception) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException nullPointerException) {
                                }
                            }
                        }
                    }
                }
            }
        }
        // Closes the stream from either direct-set path. A close error is only logged.
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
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
        // onCreate looks up recycler and contentAdLayout in this layout. Without the recycler, no
        // grid is set up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Gets the class names for the parent hierarchy
     * @return an array with one or more class names which are parents to this activity
     */
    @Override
    public String[] getParentClassNamesArray() {
        // The parent names come from a string array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {

        return false;
    }

    /**
     * Gets the title of the current activity for analytics
     *
     * @return title of the current activity
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery65202_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper, passing the "material" key.
        return navigationHelper.canReachParent(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Case 2 is the code set in onContextItemSelected. It reuses selectedPhotoIndex, saved
        // before the request, because the result carries no photo index.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPhotoIndex);
                }
                break;
            }
            default:
                // Any other request code is handled by the parent activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * Adapter for the photo thumbnails
     */

    final public class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * Thumbnails come from the photo index files array, while getPhotoPath reads the photo
         * files array at the same position, so the two arrays must line up entry for entry.
         */
        int thumbnailFilesArrayId = R.array.Gallery65202_photo_index_files;
        private Context context;
        private ThumbnailLoader thumbnailLoader = null;
        private final LayoutInflater inflater;
        Resources resources = getResources();
        String[] thumbnailFiles = resources.getStringArray(thumbnailFilesArrayId);

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Fetched through getInstance, not constructed, so this adapter loads thumbnails
            // through that shared loader.
            this.thumbnailLoader = ThumbnailLoader.getInstance(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, since the RecyclerView adds the item view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            BitmapDrawable bitmapDrawable = null;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                String assetFile = "Gallery65202/gallery_492282_533898_65202/" + thumbnailFiles[position];

                ThumbnailLoadCallback cb = new ThumbnailLoadCallback(photoViewHolder.thumbnail, assetFile);
                // The tag records which asset the view is waiting for. It is cleared below when
                // the drawable comes back at once.
                photoViewHolder.thumbnail.setTag(assetFile);
                // A non-null result is applied now. On null this method sets no image and leaves
                // the view to cb, which was given the same view and path.
                bitmapDrawable = this.thumbnailLoader.loadDrawable(assetFile, cb);
                if (bitmapDrawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * getItemCount returns the size of the backing collection
         */
        @Override
        public int getItemCount() {
            // Follows the thumbnail array, so the grid has one cell per entry even when the
            // matching photo entry is empty.
            return thumbnailFiles.length;
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // The menu listener is attached only when at least one menu action is enabled, so
                // with both off, a long press opens no context menu here.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Every cell is a square of thumbnailSize pixels, as worked out in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            /**
             * Launches a new Activity based solely on subclass
             */
            @Override
            public void onClick(View view) {
                // Launch a content Activity based on a given index PhotoAdapter.PhotoViewHolder.
                int position = getAdapterPosition();
                try {
                    // The content activity is looked up by name. If the class is absent, the catch
                    // below swallows the error and a tap does nothing.
                    Class<?> contentClass = Class.forName("com.quavalor.saludosamigos.Gallery65202_Content");
                    Intent contentIntent = new Intent(Gallery65202.this, contentClass);
                    contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The content activity receives the tapped position as index_position. It can
                    // be NO_POSITION when the holder is not bound.
                    contentIntent.putExtra("index_position", position);
                    ActivityStarter.start(Gallery65202.this, contentIntent);
                } catch (ClassNotFoundException cnf) {
                }
            }

            // Method for context menu
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id. NO_POSITION makes
                // onContextItemSelected defer to the parent activity.
                int photoIndex = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group 1 is the wallpaper action and group 3 the share action, matching the
                    // cases in onContextItemSelected.
                    menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);
                }

            }
        }
    }

    /*
     * Inner class for handling annoucement of wallpaper completion
     */

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes made elsewhere arrive here too, but give no toast unless a set
            // from this screen is still pending.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
