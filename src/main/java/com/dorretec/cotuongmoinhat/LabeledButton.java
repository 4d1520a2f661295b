/*
 * Draws a menu button as a stretched background image with a square icon above a text label. The
 * constructor and update both store the geometry and text, then call layoutText, which works out
 * the bounds, the icon square, the text position and the horizontal text scale once. Later calls
 * to draw only paint with those cached values, so any change to size, position or label must go
 * through update or setLabel to be laid out again.
 */
package com.dorretec.cotuongmoinhat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Button with text label below an icon.
 */
public final class LabeledButton {
	
    private Bitmap icon;    
    private Bitmap image;
    
    private String label;
    
    private int x;
    private int y;
    private int width, height;
    
    private Rect bounds;
    private Rect iconBounds;
    
    private Paint bgPaint;
    private Paint textPaint;    
	private Paint iconPaint;
	
	private int id;
	private float textSize;
	private int textX;
	private int textY;

	public LabeledButton(int id, String label, Bitmap img, Bitmap icon, int x, int y,
			int width, int height, float textSize) {
		
		this.image = img;
		this.icon = icon;
		
		this.x = x;
		this.y = y;
		
		this.height = height;
		this.width = width;
		
		this.id = id;
		this.label = label;
		this.textSize = textSize;
		
	    iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    iconPaint.setFilterBitmap(true);
	    iconPaint.setDither(true);
	    
	    bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    bgPaint.setFilterBitmap(true);
	    bgPaint.setDither(true);
	    // The background is drawn at alpha 180 of 255, so it is partly see-through.
	    bgPaint.setAlpha(180);
	    
	    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    textPaint.setDither(true);
	    textPaint.setColor(Color.WHITE);
	    
	    layoutText();
	}
	
	private void layoutText() {
		// Layout icon and label
		String txt = label;
	    textPaint.setTextScaleX(1.0f);
	    textPaint.setTextSize(textSize);
	    
	    Rect bounds = new Rect();
	    textPaint.getTextBounds(txt, 0, txt.length(), bounds); //get bounds for particular String
	    // h is the label height plus 2 pixels of padding, i.e. the strip left for text at the
	    // bottom.
	    int h = (bounds.bottom - bounds.top) + 2;
	    
	    // The icon is a square whose side is the smaller of the width and the height left above
	    // the text; e.g. width 100, height 120 and text 18 tall give h 20 and side 100.
	    int iw = width < (height - h) ? width : (height - h);
	    
	    if (this.bounds == null)
	    	this.bounds = new Rect(x, y, x + width, y + height);
	    else
	    	this.bounds.set(x, y, x + width, y + height);
	    
	    // The icon square is centred horizontally and touches the top edge; with width 100 and
	    // side 80 it spans x+10 to x+90.
	    if (this.iconBounds == null)
	    	this.iconBounds = new Rect(x + (width - iw) / 2, y, x + width / 2 + iw / 2, y + iw);
	    else
	    	this.iconBounds.set(x + (width - iw) / 2, y, x + width / 2 + iw / 2, y + iw);
	    
	    int w = width;
	    float dx = x;

	    textPaint.setTextScaleX(1.0f);
	    
	    bounds = new Rect();
	    textPaint.getTextBounds(txt, 0, txt.length(), bounds); //get bounds for particular String

	    int strWidth = bounds.right - bounds.left;

	    // The text is fitted to the width less 2 pixels; an empty label gives strWidth 0, the
	    // float division gives Infinity, and the centred branch is taken.
	    float scaleX = (float) (w - 2) / strWidth;
	    
	    // Text that fits is centred at full width, e.g. width 100 and text 60 wide start at x+20.
	    if (scaleX >= 1.0f) {
		    textPaint.setTextScaleX(1.0f);
		    dx += (w - strWidth) / 2;
	    } else {
		    // Wider text is squeezed horizontally and starts at x; e.g. width 100 and text 130
		    // wide give scale about 0.75.
		    textPaint.setTextScaleX(scaleX);
	    }

        this.textX = (int) (dx);
        // The baseline sits 2 pixels above the bottom edge.
        this.textY = y + this.height - 2; 
	}
	
	public int getX() {
		return x;
	}

	public void update(int id, String text, Bitmap bgImage, Bitmap icon, int x, int y, int width, int height, float textSize) {
		
		this.image = bgImage;
		this.icon = icon;
		
		this.x = x;
		this.y = y;
		
		this.height = height;
		this.width = width;
		
		this.id = id;
		this.label = text;
		this.textSize = textSize;

		layoutText();
	}
	
	/**
	 * The icon bounds do not depend on the bitmap, so changing the icon needs no new layout.
	 */
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
    public void draw(Canvas canvas) {
    	// A null source rectangle draws the whole bitmap, stretched to fit the destination.
    	canvas.drawBitmap(image, null, bounds, bgPaint);
    	canvas.drawBitmap(icon, null, iconBounds, iconPaint);
    	canvas.drawText(label, textX, textY, textPaint);
    }

	public int getY() {
		return y;
	}  

	/**
	 * A new label can change the text width, so the layout is recomputed.
	 */
	public void setLabel(String label) {
		this.label = label;
		
		layoutText();
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
	
	public int getId() {
		return id;
	}
}
