/*
 * Runs one piece-move animation off the UI thread and hands the end of the move back to GameView.
 * speedX and speedY are pixels per millisecond, so each position is start plus speed times
 * elapsed. The thread shares GameView.sourceHighlight, view.animating and view.inputLocked with
 * the UI thread.
 */
package com.dorretec.cotuongmoinhat;

import android.graphics.Bitmap;

/**
 * Slides a piece linearly to the target over the duration, half transparent while moving. It then
 * snaps the piece, moves the shared highlight and reports finishMove.
 */
final class MoveAnimThread extends Thread {
	private GameView view;
	private final Sprite piece;
	private final long startTime;
	private final long duration;
	private final int startX;
	private final float speedX;
	private final int startY;
	private final float speedY;
	private final Bitmap bitmap;
	private final int toX;
	private final int toY;
	private final boolean finishing;

	MoveAnimThread(GameView view, Sprite piece, long startTime, long duration, int startX, float speedX, int startY, float speedY, Bitmap bitmap, int toX, int toY, boolean finishing) {
		this.view = view;
		this.piece = piece;
		this.startTime = startTime;
		this.duration = duration;
		this.startX = startX;
		this.speedX = speedX;
		this.startY = startY;
		this.speedY = speedY;
		this.bitmap = bitmap;
		this.toX = toX;
		this.toY = toY;
		this.finishing = finishing;
	}

	public final void run() {
		// Interrupted before starting: nothing moves and animating is left as it was.
		if(!Thread.interrupted()) {
			try {
				piece.setAlpha(0.5f);
				while(true) {
					// Setting inputLocked ends the slide early. The piece still snaps, but
					// finishMove is skipped.
					if(!view.inputLocked && System.currentTimeMillis() - startTime < duration) {
						long elapsed = System.currentTimeMillis() - startTime;
						// Example: startX 100 and speedX 0.4 px/ms at 250 ms give x = 100 + 100 =
						// 200.
						piece.setX((int)(startX + speedX * elapsed));
						piece.setY((int)(startY + speedY * elapsed));
						piece.updateRects();
						view.postInvalidate();
						// postInvalidate is used because this is not the UI thread; 25 ms steps
						// give about 40 frames a second.
						sleep(25L);
					} else {
						// The highlight is created once, then moved and given the new bitmap on
						// later moves.
						if(GameView.sourceHighlight == null) {
							GameView.sourceHighlight = new Sprite(0, bitmap, toX, toY, view.pieceSize);
							GameView.sourceHighlight.setAlpha(0.5f);
						} else {
							GameView.sourceHighlight.setDirty(false);
							GameView.sourceHighlight.setX(toX);
							GameView.sourceHighlight.setY(toY);
							GameView.sourceHighlight.setBitmap(bitmap);
							GameView.sourceHighlight.updateRects();
						}
						// Snapping to toX/toY removes any offset left by the int casts during the
						// slide.
						piece.setX(toX);
						piece.setY(toY);
						piece.setAlpha(1.0f);
						piece.updateRects();
						
						if(!view.inputLocked) {
							GameView.finishMove(view, finishing);
						}
						break;
					}
				}
				// Cleared only after finishMove, so messages 1 and 5 keep re-posting until then.
				view.animating = false;
				// With autoReplay the side is toggled after every animated move.
				if(GameState2.autoReplay) {
					view.toggleSide();
				}
				view.postInvalidate();
			} catch(InterruptedException e) {
				// An interrupt does the same end-of-move work, but clears animating before
				// finishMove, and with autoReplay it toggles without calling postInvalidate.
				if(GameView.sourceHighlight == null) {
					GameView.sourceHighlight = new Sprite(0, bitmap, toX, toY, view.pieceSize);
					GameView.sourceHighlight.setAlpha(0.5f);
				} else {
					GameView.sourceHighlight.setDirty(false);
					GameView.sourceHighlight.setX(toX);
					GameView.sourceHighlight.setY(toY);
					GameView.sourceHighlight.setBitmap(bitmap);
					GameView.sourceHighlight.updateRects();
				}
				piece.setX(toX);
				piece.setY(toY);
				piece.setAlpha(1.0f);
				piece.updateRects();
				
				view.animating = false;
				if(!view.inputLocked) {
					GameView.finishMove(view, finishing);
				}
				if(GameState2.autoReplay) {
					view.toggleSide();
				} else {
					view.postInvalidate();
				}
				e.printStackTrace();
			}
		}
	}
}
