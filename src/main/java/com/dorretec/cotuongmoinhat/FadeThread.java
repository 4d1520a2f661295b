/*
 * Fades a FadeText: full alpha for the first half of duration, then a linear drop over the second
 * half, checked every 50 ms until visible is cleared.
 */
package com.dorretec.cotuongmoinhat;

final class FadeThread extends Thread {
	private FadeText owner;
	private final int duration;

	FadeThread(FadeText owner, int duration) {
		this.owner = owner;
		this.duration = duration;
	}

	public final void run() {
		if(!Thread.interrupted()) {
			try {
				long startTime = System.currentTimeMillis();
				// 512/duration per ms removes 255 over duration/2 ms; with 2000 ms the rate is
				// 0.256, so at 1500 ms alpha is 255 - 0.256*500 = 127.
				float alphaRate = 512.0f / duration;
				
				// Fade out during the second half of the duration
				while(owner.visible) {
					long elapsed = System.currentTimeMillis() - startTime;
					if(elapsed >= duration) {
						owner.visible = false;
					} else if(elapsed >= duration / 2) {
						int alpha = (int)(255.0f - alphaRate * (elapsed - duration / 2));
						// Near the end the computed alpha can reach 0 or below; such values are
						// not applied, and visible is cleared once duration has passed.
						if(alpha > 0) {
							owner.paint.setAlpha(alpha);
						}
						owner.view.throttleRedraw(50L);
					}
					sleep(50L);
				}
				owner.visible = false;
				owner.view.throttleRedraw(50L);
			} catch(InterruptedException e) {
				// A newer show or startFade that interrupted this thread keeps its text visible.
				if(owner.animThread == this) {
					owner.visible = false;
				}
				owner.view.throttleRedraw(50L);
				e.printStackTrace();
			}
		} else if(owner.animThread == this) {
			owner.visible = false;
			owner.view.throttleRedraw(50L);
		}
	}
}
