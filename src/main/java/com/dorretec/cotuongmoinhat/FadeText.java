/*
 * Centered text overlay drawn on the GameView canvas for status and result messages. The
 * constructor and reset build a Paint whose size makes the glyph bounds textSize pixels tall. show
 * and startFade compute the draw origin from the current bounds and ask the view to redraw.
 * startFade also hands the object to a FadeThread, which reads visible, paint and animThread
 * directly to fade the alpha. Both calls first interrupt any running animation thread, so at most
 * one is current.
 */
package com.dorretec.cotuongmoinhat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class FadeText {
	private int centerX;
	private int centerY;
	private String text;
	private int textX;
	private int textY;
	Paint paint;
	private boolean flipped;
	Thread animThread;
	GameView view;
	/**
	 * Written by show, startFade, hide and FadeThread; the fade loop runs only while it stays
	 * true, so hide also ends an active fade.
	 */
	boolean visible = false;

	public FadeText(GameView view, String text, int x, int y, int width, int textSize, int color, boolean flip) {
		this.view = view;
		centerX = x;
		centerY = y;
		this.text = text;
		flipped = flip;
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(color);
		
		fitTextSize(paint, this.text, textSize);
	}

	// Scales the paint's text size so the text is the given height in pixels
	private static float fitTextSize(Paint paint, String text, int height) {
		paint.setTextSize(100);
		paint.setTextScaleX(1);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		
		// Measured at size 100 and scaled linearly: glyphs 70 px tall at size 100 with height 35
		// give a size of 35/70*100 = 50.
		float textSize = (float) height / (bounds.bottom - bounds.top) * 100f;
		paint.setTextSize(textSize);
		return textSize;
	}

	private static int textHeight(String text, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.bottom - bounds.top;
	}

	private static int textWidth(String text, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.right - bounds.left;
	}

	private void stopThread() {
		if(animThread != null) {
			Thread t = animThread;
			animThread = null;
			t.interrupt();
		}
	}

	public final void show() {
		stopThread();
		// textX centers the text horizontally; textY puts the baseline half the glyph height below
		// centerY.
		textX = centerX - textWidth(text, paint) / 2;
		textY = centerY + textHeight(text, paint) / 2;
		// show starts no thread, so the text stays at alpha 200 until hide or another call.
		paint.setAlpha(200);
		visible = true;
		view.throttleRedraw(50L);
	}

	public final void startFade(int duration) {
		stopThread();
		textX = centerX - textWidth(text, paint) / 2;
		textY = centerY + textHeight(text, paint) / 2;
		// Starts fully opaque; FadeThread holds this for half the duration before lowering it.
		paint.setAlpha(255);
		visible = true;
		view.throttleRedraw(50L);
		
		// stopThread has already cleared animThread, so the old thread sees it is no longer
		// current and leaves visible alone.
		animThread = new FadeThread(this, duration);
		animThread.setDaemon(true);
		animThread.start();
	}

	/**
	 * textX and textY are not recomputed here; the new position takes effect on the next show or
	 * startFade.
	 */
	public final void setPosition(int x, int y, int width, int textSize) {
		centerX = x;
		centerY = y;
		fitTextSize(paint, text, textSize);
	}

	public final void draw(Canvas canvas) {
		if(flipped) {
			// Rotating 180 degrees about the center draws the text upside down in place.
			canvas.save();
			canvas.rotate(180.0f, centerX, centerY);
			canvas.drawText(text, textX, textY, paint);
			canvas.restore();
		} else {
			canvas.drawText(text, textX, textY, paint);
		}
	}

	public final void reset(GameView view, String text, int x, int y, int width, int textSize, int color, boolean flip) {
		this.view = view;
		centerX = x;
		centerY = y;
		this.text = text;
		flipped = flip;
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(color);
		
		fitTextSize(paint, this.text, textSize);
	}

	public final void setText(String text, int color) {
		this.text = text;
		paint.setColor(android.graphics.Color.GRAY);
	}

	public final void setFlipped(boolean flip) {
		flipped = false;
	}

	public final void hide() {
		visible = false;
		view.throttleRedraw(50L);
	}

	public final boolean isVisible() {
		return visible;
	}
}
