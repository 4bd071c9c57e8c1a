/*
 * Decides when the app's first working screen opens: ad consent is settled through the consent
 * SDK, then ads run, and only then is Take_Image started. Each accepted path, whether consent is
 * not required, no form exists, consent was obtained or a failure is tolerated, converges on
 * showAdThenContinue, which either skips ads or initialises them and passes openNextScreen to the
 * application's interstitial call. Failures that cannot be tolerated block on a non-cancelable
 * retry dialog. openNextScreen builds its intent from resolveIncomingImage only at that moment, so
 * any incoming image is copied after consent and ads. The consent callbacks share
 * consentInformation and the NOT_EEA preference, which is set when no consent form exists.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import app.media.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Start screen: shows the logo, asks for ad consent and shows an interstitial, then opens
 * Take_Image, passing on an image that was shared to the app or opened with it
 * (see resolveIncomingImage).
 */

@SuppressLint("CustomSplashScreen")
public class SplashScreen extends Activity {

    /**
     * Fetched in onCreate and read by every consent callback to check the current status.
     */
    private ConsentInformation consentInformation;
    /**
     * Uses READ_MEDIA_IMAGES on API 33 and above and WRITE_EXTERNAL_STORAGE below, checked against
     * the application context.
     */
    private boolean hasStoragePermission(){
        String permission;
        // Check that we have permission to read images from external storage.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        return ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Turns a share or view intent into a Take_Image intent: the image is copied into the file
     * from getExternalCameraFile and forwarded as a URI string in the IMAGE_PATH extra, keeping
     * the incoming action. Returns null for no action, no storage permission, another action, a
     * send without a stream extra, or a failed read; the caller then opens Take_Image with no
     * image. Read failures also show a toast.
     */
    private Intent resolveIncomingImage(Intent incomingIntent) {

        String intentAction = incomingIntent.getAction();

        if(intentAction != null) {
            if(!hasStoragePermission()){
                return null;
            }

            if (Intent.ACTION_SEND.equals(intentAction)){
                // Reads extras from getIntent() rather than the parameter; openNextScreen passes
                // getIntent(), so both are the same here.
                Bundle intentBundle = getIntent().getExtras();
                if(intentBundle != null && intentBundle.containsKey(Intent.EXTRA_STREAM)){
                    // Gets the shared image URI from the extras.
                    Uri intentData = null;
                    try {
                        intentData = (Uri) intentBundle.get(Intent.EXTRA_STREAM);
                        if (intentData == null) {
                            // Routes a null stream into the same catch as a wrong type, so both
                            // show the load error.
                            throw new NullPointerException();
                        }
                    } catch (ClassCastException | NullPointerException cce) {
                        Toast.makeText(this, getResources().getString(R.string.imageLoadError), Toast.LENGTH_LONG).show();
                        return null;
                    }
    
                    BitmapUtils bitmapUtils = new BitmapUtils(this);
                    final File photoFile = bitmapUtils.getExternalCameraFile();
                    Uri photoFileUri;
                    // On API 23 and above the copy is exposed through this app's FileProvider;
                    // earlier versions use a plain file URI.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        photoFileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                    }else
                        photoFileUri = Uri.fromFile(photoFile);
    
                    try {
                        // openInputStream can fail with FileNotFoundException or, for a URI this
                        // app may not read, SecurityException; both abort with a toast.
                        bitmapUtils.copyStreamToFile(getContentResolver().openInputStream(intentData),photoFile);
                    } catch (FileNotFoundException | SecurityException e) {
                        e.printStackTrace();
                        Toast.makeText(this, getResources().getString(R.string.imageLoadError), Toast.LENGTH_LONG).show();
                        return null;
                    }
                    Intent intent = new Intent(this, Take_Image.class);
                    intent.putExtra("IMAGE_PATH", photoFileUri.toString());
                    intent.setAction(getIntent().getAction());
    
                    return intent;
                }
            } else if(Intent.ACTION_VIEW.equals(intentAction)){
                // The image URI is the intent's data.
                Uri intentData = incomingIntent.getData();
                if(intentData == null){
                    Toast.makeText(this, getResources().getString(R.string.imageLoadError), Toast.LENGTH_LONG).show();
                    return null;
                }

                BitmapUtils bitmapUtils = new BitmapUtils(this);
                final File photoFile = bitmapUtils.getExternalCameraFile();
                Uri photoFileUri;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If the camera file lies outside the FileProvider's configured paths,
                    // getUriForFile throws IllegalArgumentException and a plain file URI is used
                    // instead.
                    try {
                        photoFileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                    }catch (IllegalArgumentException e){
                        photoFileUri = Uri.fromFile(photoFile);
                    }

                }else
                    photoFileUri = Uri.fromFile(photoFile);

                try {
                    bitmapUtils.copyStreamToFile(getContentResolver().openInputStream(intentData),photoFile);
                } catch (FileNotFoundException | SecurityException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.imageLoadError), Toast.LENGTH_LONG).show();
                    return null;
                }
                Intent intent = new Intent(this, Take_Image.class);
                intent.putExtra("IMAGE_PATH", photoFileUri.toString());
                intent.setAction(getIntent().getAction());

                return intent;
            } else {
                return null;
            }
        }

        // Reached for an intent with no action, and for a send without EXTRA_STREAM.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must precede setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // API 23 and above get a white status bar with dark icons; older versions go full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
        setContentView(R.layout.activity_splash);
        // Both flags are reset to false on every launch, before consent or ads are handled.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("isBusSubProHair", false)
                .apply();
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("isBusSubProEye", false)
                .apply();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        // A status already known as not required skips the info update and the form entirely.
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            showAdThenContinue();
            return;
        }

        // Consent is requested with the under-age tag off.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        // Success continues in onConsentCheckDone. Failure goes to onConsentInfoUpdateFailed.
        consentInformation.requestConsentInfoUpdate(this,
                params,
                this::onConsentCheckDone,
                this::onConsentInfoUpdateFailed);
    }

    /**
     * Loads the form and hands it to showConsentForm, or to onConsentFormLoadFailed on error. Also
     * re-entered after a dismissal without consent and from the retry button.
     */
    public void requestConsent() {
        UserMessagingPlatform.loadConsentForm(
                this,
                this::showConsentForm,
                this::onConsentFormLoadFailed
        );
    }

    /**
     * The form is stored on the application even when not shown. It is shown only while status is
     * REQUIRED; any other status continues straight to ads.
     */
    private void showConsentForm(ConsentForm form) {
        // Keep the consent form in the application
        ((AnalyticsApplication)this.getApplication()).setConsentForm(form);

        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            form.show(this, this::onConsentFormDismissed);
        } else {
            showAdThenContinue();
        }
    }

    /**
     * Any status other than OBTAINED reloads the form; showConsentForm then shows it again only if
     * status is still REQUIRED, otherwise the flow continues.
     */
    private void onConsentFormDismissed(FormError error) {
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
            showAdThenContinue();
        } else {
            requestConsent();
        }
    }

    /**
     * A load failure is tolerated when an earlier run found no form (NOT_EEA) or consent is
     * already obtained; otherwise a non-cancelable dialog offers only a retry of the form load.
     */
    private void onConsentFormLoadFailed(FormError formError) {
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NOT_EEA", false) || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
            showAdThenContinue();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.consentErrorTitle))
                .setMessage(getResources().getString(R.string.consentErrorMessage))
                .setPositiveButton(getResources().getString(R.string.tryAgain), (dialog, which) -> requestConsent())
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * No available form is recorded as NOT_EEA so later consent failures can proceed without
     * blocking.
     */
    private void onConsentCheckDone() {
        if (consentInformation.isConsentFormAvailable()) {
            requestConsent();
        } else {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("NOT_EEA", true)
                    .apply();
            showAdThenContinue();
        }
    }

    /**
     * Same tolerance rule as onConsentFormLoadFailed, but the retry recreates the activity,
     * restarting from onCreate.
     */
    private void onConsentInfoUpdateFailed(FormError formError) {
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NOT_EEA", false) || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED){
            showAdThenContinue();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.consentErrorTitle))
                .setMessage(getResources().getString(R.string.consentErrorMessage))
                .setPositiveButton(getResources().getString(R.string.tryAgain), (dialog, which) -> recreate())
                .setCancelable(false)
                .create()
                .show();

    }

    /**
     * Run 3000 ms after ads start, independently of ad progress.
     */
    private void showSplashLogo() {
        findViewById(R.id.card_logo_mn).setVisibility(View.VISIBLE);
    }

    /**
     * Passes openNextScreen as the callback so Take_Image opens only once the application's
     * interstitial handling completes.
     */
    private void showInterstitialThenMain(Application application) {
        ((AnalyticsApplication) application).showInterstitial(SplashScreen.this, this::openNextScreen);
    }

    private void showAdThenContinue() {
        // When AllNewMain.skipAdFlag is 1, ads and the logo delay are skipped and the next screen
        // opens at once.
        if(AllNewMain.skipAdFlag == 1) {
            openNextScreen();
            return;
        }
        // Posted to this thread's looper, so the logo appears even while ad initialisation is
        // still pending.
        new Handler()
                .postDelayed(this::showSplashLogo, 3000);
        Application application = this.getApplication();

        // Without AnalyticsApplication there is no ad helper, so the flow skips ads rather than
        // fail.
        if (!(application instanceof AnalyticsApplication)) {
            Log.e("Splash", "Failed to cast application to AnalyticsApplication.");
            openNextScreen();
            return;
        }

        ((AnalyticsApplication) this.getApplication()).initializeAds(this, () -> showInterstitialThenMain(application));
    }

    private void openNextScreen(){
        // The incoming image is resolved only now, after consent and ads; null means a plain
        // start.
        Intent loadIntent = resolveIncomingImage(getIntent());
        Intent i;
        if(loadIntent == null) {
            i = new Intent(SplashScreen.this, Take_Image.class);
        } else
            i = loadIntent;
        startActivity(i);
        finish();
        // Zero animations make the switch to the next screen appear without a transition.
        overridePendingTransition(0,0);
    }
}
