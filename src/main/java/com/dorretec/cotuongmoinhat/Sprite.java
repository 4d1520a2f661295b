/*
 * Draws one bitmap stretched into a destination rectangle with a filtered, dithered paint.
 * Position and size are plain fields, and srcRect and dstRect are only recomputed in updateRects,
 * which the constructor and reset call, so callers must change x, y or size first and then call
 * updateRects or reset. The dirty flag is only stored for callers to use; reset clears it and
 * restores full opacity.
 */
package com.dorretec.cotuongmoinhat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bitmap drawn on the screen.
 *
 */
public final class Sprite {
    private Bitmap bitmap;
    
    private int x;
    private int y;
    
    private Rect srcRect;
    private Rect dstRect;
    
    private int width, height;
    
    private int columns;
    private int rows;
    
    private boolean dirty = false;

	private int id;
	
    private int frameWidth;
    private int frameHeight;
    private int frameIndex = 0;

	private Paint paint = new Paint();
    
    public Sprite(int id, Bitmap bitmap, int x, int y, int size) {
    	this(id, bitmap, x, y, size, size);
    }
    
    public Sprite(int id, Bitmap bitmap, int x, int y, int frameWidth, int frameHeight) {
    	this(id, bitmap, x, y, frameWidth, frameHeight, 1, 1);
    }
    
    private Sprite(int id, Bitmap bitmap, int x, int y, int width, int height, int columns, int rows) {
        this.bitmap = bitmap;
        // Columns and rows are always 1, so one frame is the whole bitmap.
        this.columns = 1;
        this.rows = 1;
        
        this.id = id;
        
        // Attention: the columns and rows must be set before calculating the width and height
        this.frameWidth =  this.bitmap.getWidth() / this.columns;
        this.frameHeight = this.bitmap.getHeight() / this.rows;

        this.x = x;
        this.y = y;
        
        this.width = width;
        this.height = height;

        this.dirty = false;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setFilterBitmap(true);
        this.paint.setDither(true);
        
        updateRects();
    }

	public int getX() {
		return x;
	}
	
	public void setAlpha(float alpha){
		// Alpha is scaled from 0..1 to 0..255 and truncated; 0.5 gives 127.
		paint.setAlpha((int)(255*alpha));
	}

	public void setX(int x) {
		this.x = x;
	}

	/**
	 * The frame size is updated here, but srcRect only changes at the next updateRects.
	 */
	public void setBitmap(Bitmap bitmap) {
	    this.bitmap = bitmap;
	    this.frameWidth =  this.bitmap.getWidth() / columns;
	    this.frameHeight = this.bitmap.getHeight() / rows;		
	}
    
	public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    /**
     * dirty is never read inside this class.
     */
    public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
     * Resets the dirty flag and the alpha, and updates the rectangles.
     */
    public void reset() {
        // Full opacity is restored with alpha 255.
        dirty = false;
        paint.setAlpha(255);
        updateRects(); 
    }

	public void setHeight(int height) {
		this.height = height;
	}

	public Rect getDstRect() {
		return dstRect;
	}

	/**
	 * Sets both sides to the same value; like the other setters it needs updateRects before it
	 * shows.
	 */
	public void setSize(int size) {
		this.width = size;
		this.height = size;
	}

	public Paint getPaint() {
		return paint;
	}

	public void updateRects() {
        // Copy the first frame of the image
        int sx = frameWidth * (0 % columns);
        int sy = frameHeight * (0 / columns);
        
        if (srcRect == null)
        	srcRect = new Rect(sx, sy, sx + frameWidth, sy + frameHeight);
        else
        	srcRect.set(sx, sy, sx + frameWidth, sy + frameHeight);
        
        // Existing Rect objects are reused, so a Rect returned by getDstRect stays current.
        if (dstRect == null)
        	dstRect = new Rect(x, y, x + width, y + height);
        else
        	dstRect.set(x, y, x + width, y + height);
    }

	public Bitmap getBitmap() {
		return bitmap;
	}
}
