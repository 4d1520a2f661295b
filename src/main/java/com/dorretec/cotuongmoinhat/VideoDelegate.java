package com.dorretec.cotuongmoinhat;

import android.widget.Toast;

import com.app.pokktsdk.delegates.VideoCampaignDelegate;
import com.app.pokktsdk.model.VideoResponse;

/**
 * Receives the video SDK's callbacks. Every callback uses the static videoActivity as its toast
 * context.
 */
public class VideoDelegate implements VideoCampaignDelegate {
	
	/**
	 * Must be assigned before the SDK delivers any callback.
	 */
	public static MainActivity videoActivity;

	/**
	 * Video download finished; the video is shown.
	 */
	@Override
	public void onDownloadCompleted(float isLowBandwidth) {
		Toast.makeText(videoActivity,"Video download completed! video vc is: " + isLowBandwidth,Toast.LENGTH_LONG).show();
		// Playback starts as soon as the download finishes.
		videoActivity.showPOKKTVideo();
	}

	/**
	 * Download failed; the error message is shown.
	 */
	@Override
	public void onDownloadFailed(String errorMessage) {
		Toast.makeText(videoActivity,"Video download error: " + errorMessage,Toast.LENGTH_LONG).show();
	}

	/**
	 * 
	 * @param isBackButtonPressed
	 *            - Show whether the close was induced by backbutton
	 */
	@Override
	public void onVideoClosed(boolean isBackButtonPressed) {
		if (isBackButtonPressed) {
			Toast.makeText(videoActivity,"Video Closed with Back Button", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(videoActivity,"Video Closed", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onVideoCompleted() {
		Toast.makeText(videoActivity,"Video Completed", Toast.LENGTH_LONG).show();
	}

	/**
	 * Video is shown to User.
	 */
	@Override
	public void onVideoDisplayed() {
		Toast.makeText(videoActivity,"Video Displayed", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Runs only when the coin status is "1". The body is empty here, and the class is open for
	 * subclasses to override it.
	 */
	public void reward() {}

	/**
	 * @param postbackResponse
	 *            - helpful to figure out the state of coins (granted/denotion)
	 */
	@Override
	public void onVideoGratified(VideoResponse postbackResponse) {
		
		// Coin status "1" means the reward was granted
		if ("1".equalsIgnoreCase(postbackResponse.getCoinStatus())) {
			reward();
		}
	}

	/**
	 * Video is skipped by User.
	 */
	@Override
	public void onVideoSkipped() {
		Toast.makeText(videoActivity,"Video Skipped", Toast.LENGTH_LONG).show();
	}

}
