/*
 * Turns finger drags into strokes and keeps the picture as whole-view snapshots. While a finger is
 * down, onTouchEvent grows mPath; when the finger lifts, the view's drawing cache is copied into
 * mBitmapList and the path is emptied. That lets onDraw paint just the newest snapshot plus the
 * stroke in progress. undo pops snapshots, clear empties them and load replaces them with a
 * decoded file. save writes the current drawing cache as a PNG under the external-storage folder
 * that doesExist and delete also use.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CPaintView extends View
{
	/**
	 * Snapshot cap: when a sixth would be added, the oldest is recycled and dropped, so with five
	 * held, undo can step back at most four times.
	 */
	final int LIST_LIMIT = 5;
	
	boolean mBlurIsEnabled = false;
	int mStrokeWidth = 5;
	int mAlpha = 255;
	int mColor = Color.TRANSPARENT;
	
	Path mPath;
	List<Bitmap> mBitmapList = new ArrayList<Bitmap>();
	Context mContext;
	
	Canvas mDrawCanvas;
	
    public CPaintView(Context pContext, AttributeSet pAttributeSet) 
    {
    	super(pContext, pAttributeSet);
    	mContext = pContext;
        mPath = new Path();
        invalidate();
    }
    
    @Override 
    protected void onDraw(Canvas canvas) 
    {
    	mDrawCanvas = canvas;
    	// Each snapshot captures the full view with earlier strokes included, so drawing only the
    	// last one rebuilds the whole picture.
    	if(!mBitmapList.isEmpty()) mDrawCanvas.drawBitmap(mBitmapList.get(mBitmapList.size()-1), 0,0, getBitmapPaint());
    	mDrawCanvas.drawPath(mPath, getPathPaint());
    	
    }
    
    @Override public boolean onTouchEvent(MotionEvent pMotionEvent) 
    {
        float x = pMotionEvent.getX();
        float y = pMotionEvent.getY();

        switch (pMotionEvent.getAction()) 
        {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                
                break;
                
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
                
            case MotionEvent.ACTION_UP:
            	// Building the cache renders the view through onDraw, which gives the newest
            	// snapshot with the just-finished stroke on top.
            	setDrawingCacheEnabled(true);
            	buildDrawingCache(true);
            	
            	if(mBitmapList.size()==LIST_LIMIT)
            	{
            		mBitmapList.get(0).recycle();
            		mBitmapList.remove(0);
            	}

            	// Copied because disabling the cache below releases the cached bitmap.
            	mBitmapList.add(Bitmap.createBitmap(getDrawingCache(false)));
            	Log.d("BITMAP-LIST SIZE", ""+mBitmapList.size());
            	setDrawingCacheEnabled(false);
            	// Emptied so the stroke, now part of the snapshot, is not drawn again on top of
            	// it.
            	mPath.rewind();
            	break;
            	
            // Other actions, such as cancel or extra pointers, are reported as unhandled and leave
            // the path as it is.
            default:
            	return false;
        }
        invalidate();
        return true;
        
    }
    
    public void clear()
    {
    	mBitmapList.clear();
    	mPath.rewind();
    	invalidate();
    }
    
    public void undo()
    {
    	// The first snapshot is never removed; with only one left, undo just redraws.
    	if(!mBitmapList.isEmpty())
    	{
    		if(mBitmapList.size()==1)
        	{
        		invalidate();
        	}
        	else if(mBitmapList.size()>1)
        	{
        		mBitmapList.remove(mBitmapList.size()-1);
        		invalidate();
        	}
    	}
    	
    }
    
    public void setTransparency(int pAlpha)
    {
    	mAlpha = pAlpha;
    }
    
    public void setStrokeWidth(int pStrokeWidth)
    {
    	mStrokeWidth = pStrokeWidth;
    }
    
    public void setBlurEnabled(boolean pEnabled)
    {
    	mBlurIsEnabled = pEnabled;
    }

    public void setColor(int pColor)
    {
    	mColor = pColor;
    }
    
    private Paint getPathPaint()
    {
    	Paint paint = new Paint();
    	paint.setDither(true);
        paint.setColor(mColor);
        // setAlpha comes after setColor and replaces the color's own alpha: with mColor at
        // Color.TRANSPARENT and mAlpha at 255, strokes come out opaque black.
        paint.setAlpha(mAlpha);
        // SOLID keeps the inside of the stroke sharp and adds a blurred halo of radius 20 outside
        // it.
        if(mBlurIsEnabled) paint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.SOLID));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        
        return paint;
    }
    
    
    private Paint getBitmapPaint()
    {
    	Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        
        return paint;
    }
    
    
    public boolean save(String pName)
	{
		boolean didSave = true;
		File folder = new File(Environment.getExternalStorageDirectory().getPath()+"/AIRAPPS/PAINT");
		if (!folder.exists()) folder.mkdirs();
	
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/AIRAPPS/PAINT/"+pName+".png");
		// An existing file is never overwritten; the method returns false instead.
		if (!file.exists())
		{
			try (FileOutputStream out = new FileOutputStream(file))
			{
				setDrawingCacheEnabled(true);
				getDrawingCache().compress(Bitmap.CompressFormat.PNG, 100, out);
			} 
			catch (Exception e) 
			{
				Log.e("Error--------->", e.toString());
				didSave = false;
			}
		} 
		else didSave = false;
	
		return didSave;
	}
    
    /**
     * Takes a full path, unlike save, doesDelete and doesExist, which take a bare name. It
     * replaces all snapshots with the decoded image, so undo cannot go back past it; a file that
     * is no image changes nothing.
     */
    public void load(String pFile)
    {
    	File file = new File(pFile);
    	Bitmap bitmap = BitmapFactory.decodeFile(pFile);
		if (file.exists() && bitmap != null)
		{
			mBitmapList.clear();
			mBitmapList.add(bitmap);
        	invalidate();
        }
    }
	
	public boolean doesExist(String pName)
	{
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/AIRAPPS/PAINT/"+pName+".png");
		return file.exists();
	}
	
	public void delete(String pName)
	{
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/AIRAPPS/PAINT/"+pName+".png");
		// The boolean from File.delete is dropped, so a missing file passes unnoticed.
		file.delete();
	}
    
}
