// Stand-in for the video-ad SDK's callback interface (no video-ad SDK is served here): the callbacks
// VideoDelegate implements.
package com.app.pokktsdk.delegates;

import com.app.pokktsdk.model.VideoResponse;

public interface VideoCampaignDelegate {
	void onDownloadCompleted(float isLowBandwidth);

	void onDownloadFailed(String errorMessage);

	void onVideoClosed(boolean isBackButtonPressed);

	void onVideoCompleted();

	void onVideoDisplayed();

	void onVideoGratified(VideoResponse postbackResponse);

	void onVideoSkipped();
}
