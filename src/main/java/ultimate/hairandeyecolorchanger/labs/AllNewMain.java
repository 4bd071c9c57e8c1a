package ultimate.hairandeyecolorchanger.labs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import app.media.AdManager;
import app.media.BitmapUtils;
import app.media.ProgressDialogHelper;

import java.io.File;

/**
 * Editor activity. Its fragments are stacked in ViewIds.fragmentContainer, starting with the crop
 * screen for the "IMAGE_PATH" extra. It keeps the working image (BitmapUtils' internal temp file)
 * for the fragments and offers them the app's interstitial and rewarded ads.
 */
public class AllNewMain extends AppCompatActivity {

    /**
     * 1 makes SplashScreen skip its logo delay and the ads.
     */
    public static int skipAdFlag;
    private Bitmap sourceBitmap;
    /**
     * Carries on after an interstitial offered by shouldContinue was closed or failed to show.
     */
    private FullScreenContentCallback afterInterstitialCallback;

    private AdManager getAdManager() {
        return ((AnalyticsApplication) getApplication()).getAdManager();
    }

    /**
     * Decodes the working image. It is null while storage is not mounted or the file holds no
     * image yet.
     */
    private Bitmap loadWorkingImage() {
        File file = new BitmapUtils(this).getInternalTempFile();
        if (file == null) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    public void showLoading() {
        ProgressDialogHelper.showProgress(this, null, getString(StringResources.pleaseWait));
    }

    public void hideLoading() {
        ProgressDialogHelper.dismissProgress();
    }

    public void setAfterInterstitialCallback(FullScreenContentCallback cb) {
        afterInterstitialCallback = cb;
    }

    /**
     * Offers the interstitial for key. Returns true when none was shown, so the caller goes on
     * itself; after a shown one the callback of setAfterInterstitialCallback goes on instead.
     */
    public boolean shouldContinue(String key) {
        getAdManager().setInterstitialCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onInterstitialFinished();
                afterInterstitialCallback.onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                onInterstitialFinished();
                afterInterstitialCallback.onAdFailedToShowFullScreenContent(adError);
            }
        });
        return !getAdManager().showInterstitial(key, this);
    }

    /**
     * cb runs only when an interstitial was shown. Without one, the caller's own flow goes on
     * (StartScreenFragment opens SaveActivity from its "saved" dialog).
     */
    public void showInterstitialAd(FullScreenContentCallback cb) {
        getAdManager().setInterstitialCallback(cb);
        getAdManager().showInterstitial("save", this);
    }

    /**
     * Drops the shown interstitial and asks for the next one.
     */
    public void onInterstitialFinished() {
        ((AnalyticsApplication) getApplication()).requestNextInterstitial();
    }

    /**
     * The edits saved into the working file become the kept image the next editor starts from.
     */
    public void applyPendingChanges() {
        sourceBitmap = loadWorkingImage();
    }

    /**
     * The start screen was closed, so its working image is no longer kept.
     */
    public void onFragmentClosed() {
        sourceBitmap = null;
    }

    /**
     * Reads the working image, keeps it and hands it to the fragment when that takes a bitmap.
     */
    public void setActiveFragment(Action fragment) {
        sourceBitmap = loadWorkingImage();
        if (fragment instanceof SourceBitmapCallback) {
            ((SourceBitmapCallback) fragment).onBitmapReady(sourceBitmap);
        }
    }

    public Bitmap getSourceBitmap(SourceBitmapCallback callback) {
        return sourceBitmap;
    }

    public void setTitleText(String text) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(text);
        }
    }

    /**
     * Shows the rewarded ad. Returns true when it could not be shown, which callers treat as a
     * failure.
     */
    public boolean launchPurchase(OnUserEarnedRewardListener l) {
        return !getAdManager().showRewarded(this, l);
    }

    public void reconnectBilling() {
        getAdManager().preloadRewarded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_new_main);
        // After recreation the fragment manager restores the stacked fragments itself.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("IMAGE_PATH", getIntent().getStringExtra("IMAGE_PATH"));
            Fragment cropFragment = new PhotoCropFragment();
            cropFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragmentContainer, cropFragment, "crop")
                    .commit();
        }
    }

    /**
     * Back goes to the top fragment of the container when it handles it.
     */
    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
        if (top instanceof Action) {
            ((Action) top).perform();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Done on the share screen (started by StartScreenFragment with request code 52) ends the
        // editor.
        if (requestCode == 52 && resultCode == RESULT_OK) {
            finish();
            overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
        }
    }
}
