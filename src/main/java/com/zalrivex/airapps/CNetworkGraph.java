package com.zalrivex.airapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.TrafficStats;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public class CNetworkGraph extends View {
	Context mContext;
	
	Paint mPaint;
	Canvas mCanvas = null;
	
	// Listener
	OnNewValueListener mOnNewValueListener = null;
	
	// Data structures for drawing graph
	ArrayList<Point> mRData, mTData;

	// Values needed to identify traffic
	long mLastTTrafficValue, mLastRTrafficValue;

	Runnable mUpdater;
	
	// Scaling
	long mFactor = 1;
	/**
	 * Set when the scale factor grows. onDraw then draws that frame in red and clears the flag.
	 */
	boolean mRefactored = false;
	
	// True if tracking has started
	boolean mIsRunning = false;
	
	// Preferences
	final int mYOffset = 20;
	/**
	 * Horizontal spacing in pixels between samples. mWidth / mValueOffset is the maximum number of
	 * points kept.
	 */
	final int mValueOffset = 25;
	final int mLineThickness = 2;
	
	final int mRefreshRate = 500;
	/**
	 * Both stay -1 until onSizeChanged or the first onDraw. mHeight is set only in onDraw.
	 */
	int mHeight = -1, mWidth = -1;
	
	public CNetworkGraph(Context pContext) {
		this(pContext, null);
	}
	
	public CNetworkGraph(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		mContext = pContext;
		
		// Create a new paint
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE); // Set Color
		mPaint.setAntiAlias(true); // Set AA
		mPaint.setStrokeWidth(mLineThickness); //set Line width in pixels
		mPaint.setStyle(Paint.Style.STROKE);
		
		// Create data lists
		mRData = new ArrayList<Point>();
		mTData = new ArrayList<Point>();
		
		// Create updater Runnable
		mUpdater = new Runnable() {

			@Override
			public void run() {
				mPaint.setColor(Color.WHITE);
				// The first run only records baseline byte counters. Differences start on the next
				// tick.
				if (mRData.isEmpty()){
					mRData.add(new Point(0, 0));
					mLastRTrafficValue = TrafficStats.getTotalRxBytes();

					mTData.add(new Point(0, 0));
					mLastTTrafficValue = TrafficStats.getTotalTxBytes();
					
					postDelayed(mUpdater, mRefreshRate);
				} else {
					// Calculate R and T differences
					long currentRTrafficValue = TrafficStats.getTotalRxBytes();
					// These are bytes per 500 ms interval, not per second.
					long difR = currentRTrafficValue - mLastRTrafficValue;
					mLastRTrafficValue = currentRTrafficValue;

					long currentTTrafficValue = TrafficStats.getTotalTxBytes();
					long difT = currentTTrafficValue  - mLastTTrafficValue;
					mLastTTrafficValue = currentTTrafficValue;
					
					// Once the first draw has given the area's height, scale the graph accordingly
					if (mHeight > mYOffset && difR/mFactor >= mHeight - mYOffset) {
						// For example, difR=900 with mHeight-mYOffset=180 gives scale 5 and a
						// factor of 6, so 900/6=150 fits inside the area.
						int scale = (int) (difR / (mHeight - mYOffset));
						mFactor = scale + 1;
						mRefactored = true;
					}
					if (mHeight > mYOffset && difT/mFactor >= mHeight - mYOffset) {
						int scale = (int) (difT / (mHeight - mYOffset));
						mFactor = scale + 1;
						mRefactored = true;
					}
					
					// Setup data points
					mRData.add(new Point(0, Integer.parseInt(difR + "")));
					mTData.add(new Point(0, Integer.parseInt(difT + "")));

					// Shift x values
					
					int maximaleAnzahlAnPunkten = mWidth / mValueOffset;
					if (mRData.size() > maximaleAnzahlAnPunkten) {
						int overflow = mRData.size() - maximaleAnzahlAnPunkten;
						// Removes one point fewer than the overflow, so the lists stay one point
						// above the maximum.
						for (int i = 0; i < overflow - 1; i++) {
							if (!mRData.isEmpty()) {
								mRData.remove(0);
								mTData.remove(0);
							}
						}
					}
					invalidate();
					
					if (mOnNewValueListener != null) {
						mOnNewValueListener.onNewValue(difR, difT, mRefreshRate);
					}
					
					postDelayed(mUpdater, mRefreshRate);
				}
			}
			
		};
		
		startTracking();
	}
	
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		invalidate();
		// mHeight is not updated on resize, so the vertical scale keeps the first measured height.
		mWidth = xNew;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the update loop so that no callbacks run after the view is detached.
		removeCallbacks(mUpdater);
	}
	
	public void startTracking() {
		Log.d("CNetworkGraph", "startTracking() called");
		mIsRunning = true;
		postDelayed(mUpdater, mRefreshRate);
	}
	
	public void stopTracking() {
		Log.d("CNetworkGraph", "stopTracking() called");
		removeCallbacks(mUpdater);
		resetTrackingData();
		mIsRunning = false;
	}

	public void resetTrackingData() {
		mRData.clear();
		mTData.clear();
		// With zeroed counters and empty lists, the next tick records a new baseline.
		mLastRTrafficValue = 0;
		mLastTTrafficValue = 0;
		mFactor = 1;
		mRefactored = false;
		invalidate();
		// Notify value listeners of 0 traffic
		if (mOnNewValueListener != null) {
			mOnNewValueListener.onNewValue(0, 0, mRefreshRate);
		}
	}
	
	public void resetScalingFactor() {
		mFactor = 1;
	}
	
	public boolean isTracking() {
		return mIsRunning;
	}
	
	protected void onDraw(Canvas pCanvas) {
		// Store canvas
		mCanvas = pCanvas;
		
		if (mHeight == -1) {
			mHeight = pCanvas.getHeight();
			mWidth = pCanvas.getWidth();
			Toast.makeText(mContext, mWidth + "/" + mHeight, Toast.LENGTH_SHORT).show();
		}
		
		// Zeichne die Kurve red, wenn refactored
		if (mRefactored) {
			mPaint.setColor(Color.RED);
		}
		mPaint.setStrokeWidth(mLineThickness);
		
		Path pathR = new Path();
		Path pathT = new Path();
		
		if (!mRData.isEmpty()) {
			// X positions start at 0 and advance by mValueOffset for each sample.
			pathR.moveTo(getXWithOffset(0), getYWithOffset((int)(mRData.get(0).y / mFactor)));
			pathT.moveTo(getXWithOffset(0), getYWithOffset((int)(mTData.get(0).y / mFactor)));
		}
		
		// For each dataset, move to next value
		for (int i = 0; i < mRData.size() - 1; i++) {
			Point pointR = mRData.get(i); // first x_1, after that x_2
			pathR.lineTo(getXWithOffset(i*mValueOffset), getYWithOffset((int) (pointR.y / mFactor)));

			Point pointT = mTData.get(i); // first x_1, after that x_2
			pathT.lineTo(getXWithOffset(i*mValueOffset), getYWithOffset((int) (pointT.y / mFactor) - 2));
		}
		
		// In case it wasn't refactored, use the normal colors
		// In case it was refactored, the paint is already red
		if (!mRefactored) {
			mPaint.setColor(Color.parseColor("#33b5e5"));
		}
		pCanvas.drawPath(pathR, mPaint);
		if (!mRefactored) {
			mPaint.setColor(Color.GREEN);
		}
		pCanvas.drawPath(pathT, mPaint);
		
		// Draw axis
		if (!mRefactored) {
			mPaint.setColor(Color.WHITE);
		}
		mPaint.setStrokeWidth(4);
		
		pCanvas.drawLine(0, mHeight, mWidth, mHeight, mPaint);
		pCanvas.drawLine(0, mHeight, 0, 0, mPaint);
		
		// Required for refactoring
		mRefactored = false;
	}
	
	// Converts X point to offsetX
	public int getXWithOffset(int pX) {
		return pX;
	}
	
	// Converts Y point to offsetY
	public int getYWithOffset(int pY) {
		// Depends on mCanvas, so it can only be used during or after the first onDraw.
		return mCanvas.getHeight() - pY - mYOffset;
	}
	
	public void setOnNewValueListener(OnNewValueListener pListener) {
		mOnNewValueListener = pListener;
	}
	
	abstract class OnNewValueListener {
		// Triggers, when a new delta time is registered between 2 datasets, which has the RX & TX delta values and the interval length in milliseconds
		public abstract void onNewValue(long pRDelta, long pTDelta, long pInterval);
	}

}
