/*
 * Reacts to a full-screen ad for a PhotoCropFragment, whose hostContext must be an AllNewMain. On
 * dismissal it hides the loading indicator, runs a SaveFileTask on the cropped image through
 * taskRunner with the result going to onFinished, then shows the indicator again. A failed show
 * only hides it.
 */
package ultimate.hairandeyecolorchanger.labs;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class CropCallback extends FullScreenContentCallback {
	
	final PhotoCropFragment fragment;

    CropCallback(PhotoCropFragment fragment) {
    	super();
    	this.fragment = fragment;
    }
    
	@Override
	public void onAdDismissedFullScreenContent() {
		super.onAdDismissedFullScreenContent();
		((AllNewMain) fragment.hostContext).hideLoading();
		final SaveFileTask saveFile = new SaveFileTask(fragment.hostContext, 
				fragment.cropView.getCroppedImage(), fragment);
		fragment.taskRunner.execute(saveFile, result -> saveFile.onFinished((Void) result));
		((AllNewMain) fragment.hostContext).showLoading();
	}

	@Override
	public void onAdFailedToShowFullScreenContent(AdError adError) {
		super.onAdFailedToShowFullScreenContent(adError);
		((AllNewMain) fragment.hostContext).hideLoading();
	}
}
