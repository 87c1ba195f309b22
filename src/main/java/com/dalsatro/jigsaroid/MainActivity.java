/*
 * Home screen that lets the user choose an image source (device gallery, camera, web search
 * dialogs or saved data) and passes the resulting file path and rotation to
 * SelectOrientationActivity. onClick maps each button to a managed dialog id shown through
 * showDialog/onCreateDialog, or starts an activity for a result that onActivityResult turns into a
 * path. The first onResume of each instance runs the startup, default-settings and update-notice
 * checks. Every onResume may then offer to resume a temporary save, refreshes billing and ads, and
 * applies the preference that hides internet search. The class also serves as the account-manager
 * callback that stores the auth token on AppInstance.
 */
package com.dalsatro.jigsaroid;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalsatro.common.ToastUtils;
import com.dalsatro.jigsaroid.bill.PayState;
import com.dalsatro.jigsaroid.puzzle.view.PuzzleSettingsActivity;
import com.dalsatro.jigsaroid.puzzle.view.PuzzleSettingsActivityLandscape;
import com.dalsatro.jigsaroid.searchgallery.view.SearchSettings;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity implements AccountManagerCallback,
        OnClickListener {

    // Request codes for startActivityForResult
    static final int REQUEST_PICK = 1;
    static final int REQUEST_CAMERA = 2;
    /**
     * Results with this request code go to the billing service whatever their result code, before
     * any RESULT_OK handling.
     */
    static final int REQUEST_BILLING = 10001;

    // Dialog ids
    static final int NO_SAVEDATA_DIALOG = 2;
    static final int UPDATE_NOTICE_DIALOG = 3;
    static final int INPUT_DIALOG = 4;
    static final int GOOGLE_IMAGE_SEARCH_DIALOG = 5;
    /**
     * The search dialog ids also act as galleryType values, which applyInputText compares to
     * choose the dialog that receives typed text.
     */
    static final int PICASA_SEARCH_DIALOG = 6;
    static final int LOADDATA_DIALOG = 8;
    static final int CONTACT_DIALOG = 9;
    static final int FLICKR_SEARCH_DIALOG = 10;
    static final int STARTUP_DIALOG = 11;
    static final int PURCHASE_DIALOG = 12;
    static final int DEVIANTART_SEARCH_DIALOG = 13;
    static final int GALLERY_INPUT_URL = 14;
    static final int UPDATE_DIALOG = 15;
    static final int PUZZLE_RESUME_DIALOG = 16;
    static final int PUZZLE_RESUME_CANCEL_DIALOG = 17;
    static final int DOWNLOAD_CAPTURE_DIALOG = 18;
    static final int ABOUT_DIALOG = 77;
    static final int HELP_DIALOG = 100;

    /**
     * Compared with the stored "udpateNoticeVersion". A stored 0 means first run and triggers the
     * defaults; any smaller nonzero value, such as 45, shows the update notice.
     */
    static final int CURRENT_NOTICE_VERSION = 46;

    /**
     * Created lazily the first time LOADDATA_DIALOG is requested.
     */
    private SaveDataListDialog loadDataDialog;

    /**
     * Shared text-entry dialog; its galleryType and mode fields tell applyInputText where the
     * entered text goes.
     */
    SearchDialog inputDialog;

    private GoogleSearchDialog imageDialog;

    /**
     * The prebuilt search dialogs are created in onCreate and returned as they are by
     * onCreateDialog.
     */
    PicasaSearchDialog picasaDialog;

    FlickrSearchDialog flickrDialog;

    DeviantArtSearchDialog deviantArtDialog;

    private Button imageSearchButton;

    private Button picasaSearchButton;

    private Button localGalleryButton;

    private ImageButton cameraButton;

    private Button puzzleSettingsButton;

    private Button searchSettingsButton;

    private Button loadDataButton;

    private Button webBrowserButton;

    private Button flickrButton;

    private Button deviantArtButton;

    /**
     * Created lazily the first time GALLERY_INPUT_URL is requested.
     */
    CustomSearchDialog galleryInputDialog;

    /**
     * Set in onCreate and cleared by the first onResume, so the startup checks run once per
     * activity instance rather than on every resume.
     */
    private boolean firstResume;

    AdController adController;

    /**
     * Created and set up in onCreate. onResume dereferences it without a null check, so it must
     * exist before the first resume.
     */
    BillingHelper billingHelper;

    Button purchaseButton;

    String[] cachedStrings = null;

    /**
     * Reads the flag that AppInstance.saveTempSaveState sets, and shows the resume dialog only
     * while that flag is true.
     */
    final void promptTempSaveResume() {
        SharedPreferences pref = getSharedPreferences("pref_tempsave",
                Context.MODE_PRIVATE);
        if (pref.getBoolean(":state", false)) {
            showDialog(PUZZLE_RESUME_DIALOG);
        }
    }

    /**
     * Returns clockwise degrees for the EXIF orientation tag. A missing tag defaults to NORMAL,
     * and it, the mirrored values and an unreadable file all yield 0.
     */
    private static int getExifRotation(String path) {
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int attributeInt = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (attributeInt) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            String msg = "Failed to getOrientationFromPhoto() path:" + path;
        }
        return orientation;
    }

    private static Intent createPickImageIntent() {
        Intent pickImageIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pickImageIntent = new Intent(Intent.ACTION_PICK);
        } else {
            pickImageIntent = new Intent(Intent.ACTION_PICK);
            pickImageIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        pickImageIntent.setType("image/*");
        return pickImageIntent;
    }

    /**
     * Builds a timestamped JPEG file under a folder named after the package on external storage.
     * The URI is stored in AppInstance before launch because the REQUEST_CAMERA result is resolved
     * from that stored URI, not from the returned intent.
     */
    void launchCameraIntent(Intent intent) {
        String fileDir = Environment.getExternalStorageDirectory().getPath()
                + "/" + getPackageName();
        // "hh" is the 12-hour field, so captures twelve hours apart on the same day at the same
        // minute and second get the same file name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_hhmmss");
        String format = df.format(new Date());
        String fileName = "camera_" + format + ".jpg";
        File file = new File(fileDir, fileName);
        file.getParentFile().mkdirs();
        Uri uri = Uri.fromFile(file);
        AppInstance app = AppInstance.getInstance();
        app.setPendingUri(uri);
        // Tells the camera app to write the full image to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Passes the path, the rotation and the saved toolbar position (default 1) to
     * SelectOrientationActivity. A null path shows the missed-open toast instead.
     */
    final void openImage(String imagePath, int orientation) {
        if (imagePath != null) {
            int toolbarPosition;
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "NewPuzzleSetting", MODE_PRIVATE);
            toolbarPosition = sharedPreferences.getInt("toolbarPosition", 1);
            Intent intent = new Intent();
            intent.setClass(this, SelectOrientationActivity.class);
            intent.putExtra("imagePath", imagePath);
            intent.putExtra("imageOrientation", orientation);
            intent.putExtra("toolbarPosition", toolbarPosition);
            startActivity(intent);
        } else {
            Resources resources = getResources();
            String message = resources
                    .getString(R.string.missed_open_image);
            ToastUtils.makeToast(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores CURRENT_NOTICE_VERSION, after which applyDefaultSettingsIfNeeded takes neither branch
     * until that constant is raised.
     */
    final void saveNoticeVersion() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "NewPuzzleSetting", MODE_PRIVATE);
        sharedPreferences.edit().putInt("udpateNoticeVersion",
                CURRENT_NOTICE_VERSION).commit();
    }

    /**
     * Returns true only when it has shown the update notice. A stored 0 (no value yet) is treated
     * as a first run: it writes the full default puzzle settings, stamps the version and returns
     * false. A stored 45 shows UPDATE_NOTICE_DIALOG and returns true, while a stored 46 or higher
     * does nothing.
     */
    final boolean applyDefaultSettingsIfNeeded() {
        Context ctx = this;
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(
                "NewPuzzleSetting", MODE_PRIVATE);
        int version = sharedPreferences.getInt("udpateNoticeVersion", 0);
        boolean showUpdateDialog = false;
        if (version == 0) {
            ctx = getApplicationContext();
            Resources res = ctx.getResources();
            String[] marginValues = res.getStringArray(R.array.fix_margin_values);
            // Index 1 of fix_margin_values is the default margin. It must parse as an integer, or
            // Integer.valueOf throws NumberFormatException.
            String margin = marginValues[1];
            // Written through the application context, but the file name matches the one read
            // above, so the defaults land in the same preferences file.
            ctx.getSharedPreferences("NewPuzzleSetting", MODE_PRIVATE)
                    .edit()
                    .putInt("puzzleOrientation", 0)
                    .putInt("pieceRowCount", 9)
                    .putBoolean("pieceRotate", true)
                    .putBoolean("pieceJoin", true)
                    .putInt("fixMargin", Integer.valueOf(margin))
                    .putInt("toolbarPosition", 1)
                    .putBoolean("backgroundImageShown", true)
                    .putInt("colorFreePiece", 0xFFFFFFFF)
                    .putInt("colorFixedPiece", 0xFF000000)
                    .putInt("colorActivePiece", 0xFFFFFF00)
                    .putInt("colorBackground", 0xFF888888)
                    .putInt("colorTrayFrame", Color.argb(255, 0, 168, 0))
                    .putInt("colorTrayBackground", Color.rgb(96, 96, 96))
                    .putBoolean("backgourndStripeShown", true)
                    .putFloat("thumbnailScale", 0.24f)
                    .putBoolean("thumbnailDefaultVisibility", true)
                    .putInt("puzzleImageQuality", 1600)
                    .putFloat("pieceFrameWidth", 1.0f)
                    .putBoolean("showPieceShadow", true).putInt("pieceShape", 1)
                    .putBoolean("trayOrientation", true)
                    .putBoolean("useSmallTray", false)
                    .putBoolean("enableTrayEdgeOpen", false)
                    .putInt("trayHandleArea", 1).putInt("trayCount", 2)
                    .putInt("doubleTapAction", 0)
                    .putBoolean("enableMultiTouchOperation", true)
                    .putBoolean("enableZoomOperation", true)
                    .putBoolean("enablePieceGrouping", true)
                    .putBoolean("enableGroupButton", true)
                    .putBoolean("enableSoundEffect", false)
                    .putFloat("effectVolume", 0.5f)
                    .putBoolean("removeSaveWithoutConfirm", true)
                    .putBoolean("showSnsButtonWhenFinish", true).commit();

            // Stamped after the defaults, so later launches skip both this branch and the update
            // notice.
            saveNoticeVersion();
        } else if (version < CURRENT_NOTICE_VERSION) {
            showDialog(UPDATE_NOTICE_DIALOG);
            showUpdateDialog = true;
        }
        return showUpdateDialog;
    }

    /**
     * Copies the text entered in the input dialog into the dialog that requested it.
     */
    void applyInputText() {
        String text = this.inputDialog.editText.getText().toString();
        SearchDialogBase targetDialog = null;
        // galleryType holds the showDialog id of the dialog that opened the input.
        // GALLERY_INPUT_URL writes directly into the custom search dialog and ignores mode.
        if (this.inputDialog.galleryType == PICASA_SEARCH_DIALOG) {
            targetDialog = this.picasaDialog;
        } else if (this.inputDialog.galleryType == FLICKR_SEARCH_DIALOG) {
            targetDialog = this.flickrDialog;
        } else if (this.inputDialog.galleryType == DEVIANTART_SEARCH_DIALOG) {
            targetDialog = this.deviantArtDialog;
        } else if (this.inputDialog.galleryType == GALLERY_INPUT_URL) {
            this.galleryInputDialog.searchTagButton.setText(text);
        }
        if (targetDialog != null) {
            int targetField = this.inputDialog.mode;
            // Mode 1 fills the tag button and 2 the author button; any other value is ignored.
            if (targetField == 1) {
                targetDialog.tagButton.setText(text);
            } else if (targetField == 2) {
                targetDialog.authorButton.setText(text);
            }
        }
    }

    /**
     * Math.random() lies in [0, 1), so the index stays within the array: with 5 words, 0.99 gives
     * index 4. An empty array would throw ArrayIndexOutOfBoundsException.
     */
    String getRandomWord() {
        String[] words = getResources().getStringArray(R.array.ramdom_words);
        return words[(int) (Math.random() * words.length)];
    }

    /**
     * Delegates to the billing helper created in onCreate, passing this activity to start the
     * purchase flow.
     */
    void startPurchase() {
        this.billingHelper.launchPurchase(this);
    }

    /**
     * Shows or hides the ad and the purchase button according to the pay state.
     */
    void updatePurchaseViews() {
        // Does nothing until both the ad controller and the purchase button exist. For an unpaid
        // state, the button keeps its current visibility unless billing is unsupported.
        if (this.adController != null && this.purchaseButton != null) {
            if (this.billingHelper.payState == PayState.PAYSTATE_DONE) {
                this.adController.hide();
                this.purchaseButton.setVisibility(View.GONE);
            } else {
                this.adController.show();
                if (this.billingHelper.payState == PayState.PAYSTATE_NOT_SUPPORT) {
                    this.purchaseButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Billing results are forwarded regardless of the result code. Other requests act only on
     * RESULT_OK; cancellations are silent and any other code shows a toast.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCose, final Intent data) {

        if (requestCode == REQUEST_BILLING) {
            if (this.billingHelper != null) {
                this.billingHelper.service.handleActivityResult(requestCode, resultCose, data);
            }
        } else if (resultCose == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK:
                    // A result without a data URI counts as a failed pick and shows the long
                    // toast.
                    if (data != null && data.getData() != null) {
                        Uri pickedDataUri = data.getData();
                        String imagePath = null;
                        int orientation = 0;

                        Cursor cursor = null;
                        try {
                            // Asks the media store for the file path and its stored rotation. A
                            // provider without a file path leaves imagePath null.
                            String[] projection = {MediaStore.Images.Media.DATA,
                                    MediaStore.Images.Media.ORIENTATION};
                            cursor = MediaStore.Images.Media.query(
                                    getContentResolver(), pickedDataUri,
                                    projection);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor
                                            .getColumnIndex(MediaStore.Images.Media.DATA);
                                    int orientationColumnIndex = cursor
                                            .getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                                    imagePath = cursor.getString(columnIndex);
                                    orientation = cursor.getInt(orientationColumnIndex);
                                }
                            }

                            // When no path came back, ImageOrientationTask works from the URI
                            // itself, given whatever orientation was read (0 if no row).
                            if (imagePath != null) {
                                openImage(imagePath, orientation);
                            } else {
                                new ImageOrientationTask(MainActivity.this,
                                        pickedDataUri, orientation).execute();
                            }

                        } catch (SQLiteException e) {
                            // A media-store query failure is logged and reported with a toast; no
                            // image is opened.
                            e.printStackTrace();
                            Context ctx = getApplicationContext();
                            ToastUtils.makeToast(ctx, R.string.msg_cant_get_media, Toast.LENGTH_LONG)
                                    .show();
                        } finally {
                            // Runs on every path, including the exception, so the cursor is always
                            // released.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                    } else {
                        Resources resources = getResources();
                        String message = resources
                                .getString(R.string.missed_open_image);
                        ToastUtils.makeToast(this, message, Toast.LENGTH_LONG).show();
                    }
                    break;
                // The path comes from the URI that launchCameraIntent stored, and the rotation
                // comes from the saved file's EXIF data. A null URI drops the result silently.
                case REQUEST_CAMERA:
                    AppInstance appInstance = AppInstance.getInstance();
                    Uri destinationUri = appInstance.getPendingUri();
                    if (destinationUri != null) {
                        String imagePath = destinationUri.getPath();
                        if (imagePath != null) {
                            int orientation = getExifRotation(imagePath);
                            openImage(imagePath, orientation);
                        }
                    }
                    break;
            }
        } else if (resultCose != RESULT_CANCELED) {
            // Only codes other than RESULT_OK and RESULT_CANCELED reach here, such as custom codes
            // from the picker.
            String message = getResources().getString(
                    R.string.missed_open_image);
            ToastUtils.makeToast(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches the clicked view by identity against the button fields set in onCreate; any other
     * view does nothing.
     */
    @Override
    public void onClick(final View view) {
        if (view == imageSearchButton) {
            showDialog(GALLERY_INPUT_URL);
        } else if (view == picasaSearchButton) {
            showDialog(PICASA_SEARCH_DIALOG);
        } else if (view == localGalleryButton) {
            Intent intent = createPickImageIntent();
            startActivityForResult(intent, REQUEST_PICK);
        } else if (view == searchSettingsButton) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SearchSettings.class);
            startActivity(intent);
        } else if (view == puzzleSettingsButton) {
            Intent intent = new Intent();
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            // Any orientation other than portrait, including undefined, opens the landscape
            // settings screen.
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                intent.setClass(getApplicationContext(),
                        PuzzleSettingsActivity.class);
            } else {
                intent.setClass(getApplicationContext(),
                        PuzzleSettingsActivityLandscape.class);
            }
            startActivity(intent);
        } else if (view == loadDataButton) {
            showDialog(LOADDATA_DIALOG);
        } else if (view == webBrowserButton) {
            Resources resources = getResources();
            String string = resources.getString(R.string.google_image_search_url);
            Uri uri = Uri.parse(string);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (view == flickrButton) {
            showDialog(FLICKR_SEARCH_DIALOG);
        } else if (view == purchaseButton) {
            showDialog(PURCHASE_DIALOG);
        } else if (view == deviantArtButton) {
            showDialog(DEVIANTART_SEARCH_DIALOG);
        } else if (view == cameraButton) {
            // If the remote camera app is installed, it is targeted explicitly. Otherwise the
            // saved "camera_app" choice decides what happens.
            PackageManager packageManager = getPackageManager();
            boolean installedRemocon = false;
            try {
                String packageName = "com.dalsatro.remotecamera";
                int flags = PackageManager.GET_META_DATA;
                // The lookup throws when the package is absent, and any exception is treated as
                // "not installed".
                packageManager.getApplicationInfo(packageName, flags);
                installedRemocon = true;
            } catch (Exception e) {
            }
            if (installedRemocon) {
                String action = "android.media.action.IMAGE_CAPTURE";
                Intent intent = new Intent(action);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage("com.dalsatro.remotecamera");
                launchCameraIntent(intent);
            } else {
                SharedPreferences pref = getSharedPreferences("NewPuzzleSetting", MODE_PRIVATE);
                // 1 sends IMAGE_CAPTURE to any capable app; any other value, including the default
                // 0, shows the download dialog instead.
                int cameraSelect = pref.getInt("camera_app", 0);

                if (cameraSelect == 1) {
                    String action = "android.media.action.IMAGE_CAPTURE";
                    Intent intent = new Intent(action);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    launchCameraIntent(intent);
                } else {
                    showDialog(DOWNLOAD_CAPTURE_DIALOG);
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the home screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.firstResume = true;
        // done doubles as a "no failure yet" flag. The first OutOfMemoryError sees true, flips it
        // to false, collects garbage, waits 100 ms and loops. A second failure sees false, shows a
        // toast and finishes the activity before any view lookup.
        boolean done = true;

        // Retry once after a GC if the layout runs out of memory.
        do {
            try {
                setContentView(R.layout.main_activity_layout);
                done = true;
            } catch (OutOfMemoryError e) {
                if (done) {
                    done = false;
                    System.gc();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException exception) {
                    }
                } else {
                    ToastUtils.makeToast(getApplicationContext(),
                            R.string.outofmemory_to_finish_main,
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
        } while (!done);

        // The lookups are used without null checks, so every one of these ids must exist in
        // main_activity_layout.
        imageSearchButton = findViewById(R.id.imageSearchButton);
        picasaSearchButton = findViewById(R.id.picasaSearchButton);
        localGalleryButton = findViewById(R.id.openLocalGalleryButton);
        puzzleSettingsButton = findViewById(R.id.puzzleSettingsButton);
        searchSettingsButton = findViewById(R.id.searchSettingsButton);
        loadDataButton = findViewById(R.id.loadDataButton);
        webBrowserButton = findViewById(R.id.webbrowserButton);
        flickrButton = findViewById(R.id.flickrButton);
        purchaseButton = findViewById(R.id.purchaseButton);
        deviantArtButton = findViewById(R.id.deviantartButton);
        cameraButton = findViewById(R.id.cameraButton);

        imageSearchButton.setOnClickListener(this);
        picasaSearchButton.setOnClickListener(this);
        localGalleryButton.setOnClickListener(this);
        puzzleSettingsButton.setOnClickListener(this);
        searchSettingsButton.setOnClickListener(this);
        loadDataButton.setOnClickListener(this);
        webBrowserButton.setOnClickListener(this);
        flickrButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        deviantArtButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

        // Must be created here, because onPause dereferences it without a check.
        this.adController = new AdController(this);

        this.inputDialog = new SearchDialog(this, this);

        this.imageDialog = new GoogleSearchDialog(this, this);

        this.picasaDialog = new PicasaSearchDialog(this, this);

        this.flickrDialog = new FlickrSearchDialog(this, this);

        this.deviantArtDialog = new DeviantArtSearchDialog(this, this);

        // A token is requested only when none is cached on the application object; the result
        // arrives in run().
        String authToken = AppInstance.getInstance().authToken;
        if (authToken == null) {
            SearchSettings.requestAuthToken(this, this);
        }
        // Created after all the dialogs, and set up before the first onResume queries the purchase
        // state.
        this.billingHelper = new BillingHelper(this);
        this.billingHelper.setup();
    }

    /**
     * The framework calls this once per id on the first showDialog and reuses the returned dialog
     * afterwards. The prebuilt search dialogs are therefore shared instances, and unknown ids
     * yield null.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case GALLERY_INPUT_URL:
                if (this.galleryInputDialog == null) {
                    this.galleryInputDialog = new CustomSearchDialog(this, this);
                }
                dialog = this.galleryInputDialog;
                break;
            case INPUT_DIALOG:
                dialog = this.inputDialog;
                break;
            case PICASA_SEARCH_DIALOG:
                dialog = this.picasaDialog;
                break;
            case FLICKR_SEARCH_DIALOG:
                dialog = this.flickrDialog;
                break;
            case LOADDATA_DIALOG:
                if (this.loadDataDialog == null) {
                    this.loadDataDialog = new SaveDataListDialog(this, this);
                }
                dialog = this.loadDataDialog;
                break;
            case DOWNLOAD_CAPTURE_DIALOG:
                dialog = new DownloadCameraDialog(this, this);
                // Sets the dialog to 95% of the display width: 1080 px gives 1026 px.
                Display display = getWindowManager().getDefaultDisplay();
                int screenWidth = display.getWidth();
                Window win = dialog.getWindow();
                WindowManager.LayoutParams params = win.getAttributes();
                params.width = (int) (screenWidth * 0.95f);
                win.setAttributes(params);
                break;
            case NO_SAVEDATA_DIALOG:
                Resources resources = getResources();
                String message = resources.getString(R.string.no_saved_image_msg);
                String text = resources.getString(R.string.dialog_positive_button);

                Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the user must dismiss it with the positive button.
                dialog = builder.setMessage(message).setCancelable(false)
                        .setPositiveButton(text, new DialogCancelClickListener(this)).create();
                break;
            case HELP_DIALOG:
                dialog = new HelpDialog(this, 1);
                break;
            case GOOGLE_IMAGE_SEARCH_DIALOG:
                dialog = this.imageDialog;
                break;
            case UPDATE_NOTICE_DIALOG:
                String noticeMessage = getString(R.string.msg_latest_update);

                // Non-cancelable update notice whose OK button uses ResetClickListener.
                dialog = new AlertDialog.Builder(this).setMessage(noticeMessage)
                        .setTitle(R.string.update_dialog_titile).setCancelable(false)
                        .setPositiveButton(R.string.ok_button, new ResetClickListener(this))
                        .create();
                break;
            case CONTACT_DIALOG:
                dialog = new ContactDialog(this);
                break;
            case ABOUT_DIALOG:
                dialog = new AboutDialog(this);
                break;
            case PUZZLE_RESUME_DIALOG:
                dialog = new TempSaveResumeDialog(this, this);
                break;
            case STARTUP_DIALOG:
                dialog = new StartupDialog(this, this);
                break;
            case PURCHASE_DIALOG:
                dialog = new PurchaseDialog(this, this);
                break;
            case PUZZLE_RESUME_CANCEL_DIALOG:
                // Not cancelable, so the user must choose one of the two buttons.
                dialog = new AlertDialog.Builder(this).setMessage(R.string.tempsave_resume_cancel)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_button, new ExitClickListener(this))
                        .setNegativeButton(R.string.cancel_button,
                                new ShowDialogClickListener(this)).create();
                break;
            case UPDATE_DIALOG:
                String updateTitle = getString(R.string.update_dialog_titile);
                String updateMessage = getString(R.string.msg_latest_update);
                String startupMessage = getString(R.string.startup_dialog_message);

                // Joins the update title, the update notice and the startup message, with a dashed
                // separator before the startup part.
                String format = String.format("%s\n\n%s\n\n   --------------------  \n\n%s", updateTitle, updateMessage, startupMessage);

                dialog = new AlertDialog.Builder(this).setMessage(format)
                        .setTitle(R.string.notice_dialog_titile)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_button, new DialogDismissClickListener(this)).create();
                break;
            case DEVIANTART_SEARCH_DIALOG:
                dialog = this.deviantArtDialog;
                break;
            // Returning null for an unknown id makes the framework's showDialog fail for that id.
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Releases the ad controller before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (this.adController != null) {
            this.adController.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        String packageString = null;
        switch (item.getItemId()) {
            // Wipes the whole "history" preferences file.
            case R.id.clear_history_menu:
                Context context = getApplicationContext();
                SharedPreferences historyPref = context.getSharedPreferences("history", Context.MODE_PRIVATE);
                historyPref.edit().clear().commit();
                break;
            case R.id.notice_menu:
                showDialog(UPDATE_DIALOG);
                break;
            case R.id.about_menu:
                showDialog(ABOUT_DIALOG);
                break;
            case R.id.help_menu:
                showDialog(HELP_DIALOG);
                break;
            case R.id.contact_menu:
                showDialog(CONTACT_DIALOG);
                break;
            case R.id.privacy_policy_menu:
                String format = getString(R.string.privacy_policy);
                Uri privacyPolicyUri = Uri.parse(format);
                Intent ppIntent = new Intent(Intent.ACTION_VIEW);
                ppIntent.setData(privacyPolicyUri);
                this.startActivity(ppIntent);
                break;
            // Looks for an app set as the default handler for the pick intent and opens its
            // app-details settings page. With fewer than two handlers the search is skipped,
            // packageString stays null and the toast is shown.
            case R.id.clear_default_gallery:
                context = getApplicationContext();
                Intent intent = createPickImageIntent();


                boolean hasDefault = false;
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

                // With two or more handlers, each candidate package is asked for its preferred
                // activities.
                if (list.size() >= 2) {
                    List<IntentFilter> outFilters = new ArrayList<IntentFilter>();
                    List<ComponentName> outActivities = new ArrayList<ComponentName>();
                    for (ResolveInfo resolveInfo : list) {
                        packageString = resolveInfo.activityInfo.packageName;
                        packageManager.getPreferredActivities(outFilters,
                                outActivities, packageString);

                        if (outActivities.size() > 0) {
                            for (int i = 0; i < outFilters.size(); i++) {
                                IntentFilter intentFilter = outFilters.get(i);
                                // The first preferred filter matching ACTION_PICK ends both loops,
                                // leaving packageString on that package.
                                if (intentFilter.matchAction(intent.getAction())) {
                                    hasDefault = true;
                                    break;
                                }
                            }
                        }

                        if (hasDefault) {
                            break;
                        }
                    }
                    // Without a match, packageString is reset so the last package checked is not
                    // opened by mistake.
                    if (!hasDefault) {
                        packageString = null;
                    }
                }

                if (packageString != null) {
                    Uri packageUri = Uri.parse("package:" + packageString);
                    Intent detailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                    // The settings page is started with NEW_TASK because it is launched through
                    // the application context path.
                    detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(detailsIntent);
                } else {
                    ToastUtils.makeToast(context, R.string.msg_no_default_gallery_app, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Assumes onCreate completed; adController is dereferenced without a null check.
        this.adController.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        boolean showDialog = false;

        super.onResume();

        // The startup dialog, or else the defaults/update check, runs only on the first resume.
        // The temp-save resume prompt is offered only when neither opened a dialog, so two dialogs
        // never appear at once; later resumes always check it.
        if (this.firstResume) {
            this.firstResume = false;

            SharedPreferences sharedPreferences = getSharedPreferences(
                    "NewPuzzleSetting", MODE_PRIVATE);
            boolean needToShowDialog = sharedPreferences.getBoolean("showStartupDialog", true);
            if (needToShowDialog) {
                showDialog(STARTUP_DIALOG);
                showDialog = true;
            } else {
                showDialog = applyDefaultSettingsIfNeeded();
            }
        }
        if (!showDialog) {
            promptTempSaveResume();
        }

        // The purchase state is refreshed before deciding on ads, so a paid state never resumes
        // the ad controller.
        this.billingHelper.checkPurchaseState();
        this.billingHelper.consumeOrderedItems();
        if (this.billingHelper.payState != PayState.PAYSTATE_DONE) {
            if (this.adController != null) {
                this.adController.resume();
            }
        }

        // The "hide_internet_search" preference hides the online-source buttons and the purchase
        // button. INVISIBLE keeps their layout space.
        SharedPreferences pref = getSharedPreferences("searchSetting", MODE_PRIVATE);
        boolean hideInetSearch = pref.getBoolean("hide_internet_search", false);
        int visibility = hideInetSearch ? View.INVISIBLE : View.VISIBLE;
        // Clearing the preference restores the search buttons, but nothing here makes the purchase
        // button visible again.
        if (hideInetSearch) {
            this.purchaseButton.setVisibility(View.INVISIBLE);
        }
        this.imageSearchButton.setVisibility(visibility);
        this.picasaSearchButton.setVisibility(visibility);
        this.webBrowserButton.setVisibility(visibility);
        this.flickrButton.setVisibility(visibility);
        this.deviantArtButton.setVisibility(visibility);
    }

    /**
     * AccountManager callback for the request made in onCreate. It stores the "authtoken" entry on
     * AppInstance.
     */
    @Override
    public void run(final AccountManagerFuture future) {
        try {
            // getResult blocks until the request finishes and throws on cancellation or on
            // authenticator or I/O errors. Those are only logged, leaving the token null, so the
            // next onCreate requests it again.
            Bundle bundleResult = (Bundle) future.getResult();
            String authToken = bundleResult.getString("authtoken");
            AppInstance appInstance = AppInstance.getInstance();
            appInstance.authToken = authToken;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
