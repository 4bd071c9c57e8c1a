/*
 * Home screen activity that gets a photo from the camera or from a picker and opens it in
 * AllNewMain, passing its URI as the IMAGE_PATH extra. A camera or gallery tap first checks the
 * storage permission; if a request is needed, the tap ends there and onRequestPermissionsResult
 * resumes the same action, chosen by request code. Camera output goes to a URI kept in a static
 * field that onActivityResult reads back, while a picked image is first copied into a file from
 * fileManager. The screen also hosts an optional banner ad, rate and share actions, and a
 * double-press back exit.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import app.media.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class Take_Image extends Activity
{

    /**
     * Request codes shared by the permission request and the activity result, so one number
     * identifies the pending action through both callbacks.
     */
    private static final int REQ_CAPTURE = 3276;
    private static final int REQ_GALLERY = 2730;

    /**
     * Static, so the output URI set before the camera starts is still readable when its result
     * arrives, even if this instance was recreated within the same process.
     */
    private static String capturedImageUri;
    String selectedImagePath = "";
    /**
     * True only during the two-second window after a first back press; see onBackPressed.
     */
    private boolean backPressedOnce;
    private AdView adView;
    BitmapUtils fileManager;

    /**
     * Reset to false on every onCreate. StartScreenFragment sets it to true just before starting
     * SaveActivity.
     */
    static boolean savePending;

    /**
     * The URI is stored before the camera starts because, with EXTRA_OUTPUT set, the camera writes
     * to that URI and the result intent need not carry the image.
     */
    private void launchCamera()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try
        {
            File file = fileManager.getExternalCameraFile();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            }
            else
            {
                uri = Uri.fromFile(file);
            }
            capturedImageUri = uri.toString();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(takePictureIntent,
                    REQ_CAPTURE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    getResources().getString(StringResources.cameraError),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void launchGalleryPicker()
    {
        Intent gallery_intent = new Intent();
        gallery_intent.setType("image/*");
        gallery_intent.setAction(Intent.ACTION_GET_CONTENT);
        gallery_intent.putExtra("return-data", true);
        startActivityForResult(
                gallery_intent, REQ_GALLERY);
    }

    /**
     * Android 13 (TIRAMISU) and later ask for READ_MEDIA_IMAGES, earlier versions for
     * WRITE_EXTERNAL_STORAGE; hasStoragePermission picks the same one, so the check and the
     * request always agree.
     */
    private void requestStoragePermission(int requestCode)
    {
        String storagePermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            storagePermission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        else
        {
            storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{storagePermission},
                requestCode);
    }

    private boolean hasStoragePermission()
    {
        String storagePermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            storagePermission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        else
        {
            storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        return ContextCompat.checkSelfPermission(
                getApplicationContext(),
                storagePermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs for any intent whose action is non-null; it forwards its IMAGE_PATH extra to
     * AllNewMain, or returns silently if the storage permission is not granted.
     */
    private void openImageFromIntent(Intent intent)
    {
        String action = intent.getAction();
        if (action != null)
        {
            if (!hasStoragePermission())
            {
                return;
            }
            String imagePath = intent.getStringExtra("IMAGE_PATH");
            Intent mainIntent = new Intent(getApplicationContext(), AllNewMain.class);
            mainIntent.putExtra("IMAGE_PATH", imagePath);
            startActivity(mainIntent);
        }
    }

    private static void dismissDialog(androidx.appcompat.app.AlertDialog.Builder builder, DialogInterface dialog, int which)
    {
        builder.create().cancel();
    }

    /**
     * Tries the market: scheme first and falls back to the web listing when no installed app
     * handles it.
     */
    private void openPlayStore(androidx.appcompat.app.AlertDialog.Builder builder, DialogInterface dialog, int which)
    {
        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        builder.create().cancel();
    }

    private void resetBackPressed()
    {
        backPressedOnce = false;
    }

    /**
     * ensureStoragePermission returning true means a permission request was just made, so the
     * camera is launched later from onRequestPermissionsResult instead.
     */
    private void onCameraClick(View event)
    {
        if (ensureStoragePermission(REQ_CAPTURE))
        {
            return;
        }
        launchCamera();
    }

    private void onGalleryClick(View event)
    {
        if (ensureStoragePermission(REQ_GALLERY))
        {
            return;
        }
        launchGalleryPicker();
    }

    private void onRateClick(View event)
    {
        showRateDialog();
    }

    private void shareApp(View event)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is a newline, the share message, a blank line, then the Play Store web
        // link for this package.
        String intro = "\n" + getResources().getString(StringResources.shareMessage) + "\n\n";
        String shareText = intro + "http://play.google.com/store/apps/details?id=" + getPackageName();
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringResources.shareSubject));
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, getResources().getString(StringResources.shareVia)));
    }

    private void openAbout(View event)
    {
        Intent aboutIntent = new Intent(this, AboutPreferencesActivity.class);
        startActivity(aboutIntent);
    }

    // permission rationale dialogs
    private void onPermissionRetry(int requestCode, DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        requestStoragePermission(requestCode);
    }

    private void openAppSettings(DialogInterface dialogInterface, int i)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // NEW_TASK opens the system app-details screen for this package in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private static void ignoreDialog(DialogInterface dialogInterface, int i)
    {
    }

    /**
     * Returns true only when a request was issued and the caller must stop; false means go ahead.
     * Below Android M it always returns false, since those versions grant permissions at install
     * time.
     */
    public boolean ensureStoragePermission(int requestCode)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (hasStoragePermission())
            {
                return false;
            }
            requestStoragePermission(requestCode);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Intent editorIntent;
        File f;
        Uri fileUri;
        super.onActivityResult(requestCode, resultCode, intent);
        // Anything other than RESULT_OK is ignored.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQ_GALLERY)
            {
                // A picker that reports success without a data URI gets a toast and no editor.
                Uri pickedUri = intent.getData();
                if (pickedUri == null)
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(StringResources.noImageSelected), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The picked image is copied into a file from fileManager, and the editor receives
                // that file's URI rather than the picked one.
                f = fileManager.getExternalCameraFile();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    try
                    {
                        fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f);
                    }
                    catch (IllegalArgumentException e)
                    {
                        fileUri = Uri.fromFile(f);
                    }
                }
                else
                {
                    fileUri = Uri.fromFile(f);
                }
                try
                {
                    InputStream inputStream = getContentResolver().openInputStream(pickedUri);
                    fileManager.copyStreamToFile(inputStream, f);
                }
                catch (FileNotFoundException | IllegalArgumentException ex)
                {
                    ex.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(StringResources.openImageFailed), Toast.LENGTH_SHORT).show();
                    return;
                }

                editorIntent = new Intent(this, AllNewMain.class);
                editorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                editorIntent.putExtra("IMAGE_PATH", fileUri.toString());
                startActivity(editorIntent);
                overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
            }
            else if (requestCode == REQ_CAPTURE)
            {
                // The path comes from the static field set in launchCamera, not from the result
                // intent.
                selectedImagePath = capturedImageUri;
                try
                {
                    // An empty or missing path means launchCamera never stored a URI in this process.
                    if (selectedImagePath == null || selectedImagePath.equals(""))
                    {
                        Toast.makeText(this, getResources().getString(StringResources.imageNotFound), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Uri imageUri = Uri.parse(selectedImagePath);
                    if (imageUri != null)
                    {
                        try
                        {
                            Intent cameraResultIntent = new Intent(getApplicationContext(), AllNewMain.class);
                            cameraResultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            cameraResultIntent.putExtra("IMAGE_PATH", selectedImagePath);
                            startActivity(cameraResultIntent);
                            overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Log.e("CATCH", getResources().getString(StringResources.openImageFailed));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Exits on the second press only if it comes within 2000 ms of the first; for example, a press
     * at 0 ms shows the toast, one at 1500 ms exits, but one at 2500 ms only shows the toast
     * again, because the posted reset has already cleared the flag.
     */
    @Override
    public void onBackPressed()
    {
        if (backPressedOnce)
        {
            super.onBackPressed();
        }
        else
        {
            backPressedOnce = true;
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> resetBackPressed(), 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the window rejects feature
        // requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(LayoutIds.takeImageLayout);
        // Created before the click listeners are attached, since launchCamera and the gallery
        // result both use it.
        fileManager = new BitmapUtils(this);
        savePending = false;
        // adView is only assigned here, so when ads are off it stays null and the lifecycle
        // methods below skip it.
        if (((AnalyticsApplication) getApplicationContext()).shouldShowAds())
        {
            adView = findViewById(ViewIds.adView);
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    findViewById(ViewIds.adContainer).setVisibility(View.GONE);
                    findViewById(ViewIds.adContainer).startAnimation(AnimationUtils.loadAnimation(Take_Image.this, AnimRes.fadeOut));
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdLoaded()
                {
                    findViewById(ViewIds.adContainer).setVisibility(View.GONE);
                    findViewById(ViewIds.adContainer).startAnimation(AnimationUtils.loadAnimation(Take_Image.this, AnimRes.fadeOut));
                    super.onAdLoaded();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad container is shown with a fade-in before loading starts, and hidden again
            // with a fade-out if loading fails.
            findViewById(ViewIds.adContainer).setVisibility(View.VISIBLE);
            findViewById(ViewIds.adContainer).startAnimation(AnimationUtils.loadAnimation(this, AnimRes.fadeIn));
            adView.loadAd(adRequest);
        }
        findViewById(ViewIds.cameraButton).setOnClickListener(Take_Image.this::onCameraClick);
        findViewById(ViewIds.galleryButton).setOnClickListener(Take_Image.this::onGalleryClick);
        findViewById(ViewIds.rateButton).setOnClickListener(Take_Image.this::onRateClick);
        findViewById(ViewIds.shareButton).setOnClickListener(Take_Image.this::shareApp);
        findViewById(ViewIds.aboutButton).setOnClickListener(Take_Image.this::openAbout);
    }

    @Override
    public void onDestroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        openImageFromIntent(intent);
    }

    @Override
    public void onPause()
    {
        if (adView != null)
        {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Handles only the two request codes used here; an empty result array, as from a cancelled
     * request, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CAPTURE || requestCode == REQ_GALLERY)
        {
            if (grantResults.length <= 0)
            {
                return;
            }
            boolean permissionsGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // A grant resumes the action the user tapped, chosen by request code: REQ_CAPTURE
            // opens the camera, REQ_GALLERY the picker.
            if (permissionsGranted)
            {
                if (requestCode == REQ_CAPTURE)
                {
                    launchCamera();
                }
                else
                {
                    launchGalleryPicker();
                }
            }
            else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES) :
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)))
            {
                new AlertDialog.Builder(this).setMessage("You need to allow this permission for save Image.").setPositiveButton("OK", (dialog, which) ->
                {
                    onPermissionRetry(requestCode, dialog, which);
                }).create().show();
            }
            else
            {
                // No rationale while the permission is still denied is the state Android reports
                // after the user chose not to be asked again; a new request would show no prompt,
                // so only the Settings route is offered.
                boolean isPermanentlyDenied = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES) :
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) && ContextCompat.checkSelfPermission
                        (this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                                        Manifest.permission.READ_MEDIA_IMAGES :
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
                if (isPermanentlyDenied)
                {
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setTitle("Permissions Required")
                            .setMessage("You have forcefully denied some of the required permissions " +
                                    "for this action. Please open settings, go to permissions and allow them.")
                            .setPositiveButton("Settings",
                                    (dialog, which) ->
                                    {
                                        openAppSettings(dialog, which);
                                    })
                            .setNegativeButton("Cancel", Take_Image::ignoreDialog)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null)
        {
            adView.resume();
        }
        // Clearing the intent after handling it gives later resumes an intent with a null action,
        // so openImageFromIntent does not open the editor again for the same intent.
        if (getIntent() != null)
        {
            openImageFromIntent(getIntent());
            setIntent(new Intent());
        }
    }

    public void showRateDialog()
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(StringResources.rateTitle));
        builder.setMessage(getResources().getString(StringResources.rateMessage));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(StringResources.rateNow), (dialog, which) -> openPlayStore(builder, dialog, which));
        builder.setNegativeButton(getResources().getString(android.R.string.cancel), (dialog, which) -> dismissDialog(builder, dialog, which));
        builder.show();
    }
}
