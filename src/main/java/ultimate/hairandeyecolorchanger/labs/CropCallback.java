package ultimate.hairandeyecolorchanger.labs;

import callbacks.TaskListener;
import callbacks.CropStateCallback;

class CropCallback extends CropStateCallback {
	
	final CropFragment2 fragment;

    CropCallback(CropFragment2 fragment) {
    	super();
    	this.fragment = fragment;
    }
    
	@Override
	public void onComplete() {
		// Loading is hidden, the save starts on the fragment's runner, then loading is shown again
		// while the save runs.
		super.onComplete();
		((AllNewMain) fragment.hostContext).hideLoading();
		final SaveFileTask saveFile = new SaveFileTask(fragment.hostContext, 
				fragment.cropView.getCroppedImage(), fragment);
		fragment.taskRunner.execute(saveFile, result -> saveFile.onFinished(result));
		((AllNewMain) fragment.hostContext).showLoading();
	}

	@Override
	public void onError(TaskListener objectOfIdentity) {
		super.onError(objectOfIdentity);
		((AllNewMain) fragment.hostContext).hideLoading();
	}
}
