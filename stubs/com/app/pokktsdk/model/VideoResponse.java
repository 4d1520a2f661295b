// Stand-in for the video-ad SDK's reward answer: only the coin status the app reads.
package com.app.pokktsdk.model;

public final class VideoResponse {
	private final String coinStatus;

	public VideoResponse(String coinStatus) {
		this.coinStatus = coinStatus;
	}

	public String getCoinStatus() {
		return coinStatus;
	}
}
