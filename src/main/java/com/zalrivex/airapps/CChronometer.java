package com.zalrivex.airapps;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Class enhances TextView to show a
 * counting timer up. Also it offers 
 * functions to start, stop and reset.
 */
public class CChronometer extends TextView {
    /**
     * Elapsed time is measured from this point; pauses are subtracted separately through
     * mTimePaused, so the base itself never moves on resume.
     */
    private long mBase; // Start Point of the timer
    public boolean mStarted; // Determines if timer is running
    private boolean mVisible; // Determines if this TextView is visible
 	/**
 	 * Set on the first start and cleared only by reset(), so a later start() counts as a resume.
 	 */
 	boolean mStartedSinceReset = false;
    /**
     * Tick messages are queued only while this is true, which requires both mStarted and mVisible.
     */
    private boolean mRunning; // Determines if timer is running and visible
    private OnChronometerTickListener mOnChronometerTickListener; // Listener
    private static final int TICK_WHAT = 2; // Message id of a tick
    private long mPauseStart = 0; // Time of the pause start
    private long mTimePaused = 0; // Time passed while the timer was paused
    private long timeElapsed; // Elapsed Time

    /**
     * Class will be created dynamically
     * @param pContext Context
     * @param pAttrs AttrubuteSet
     * @param defStyle No Style
     */
    public CChronometer(Context pContext, AttributeSet pAttrs, int defStyle) {
	// Call superclass
	super(pContext, pAttrs, defStyle);
	// Set text
	init();
    }

    /**
     * Class will be created dynamically
     * @param pContext Context
     */
    public CChronometer(Context pContext) {
		this(pContext, null, 0);
    }

    /**
     * Class will be created dynamically
     * @param pContext Context
     * @param pAttrs AttrubuteSet
     */
    public CChronometer(Context pContext, AttributeSet pAttrs) {
		this(pContext, pAttrs, 0);
    }

    /**
     * Sets the text of this TextView
     */
    private void init() { 
		mBase  = SystemClock.elapsedRealtime(); 
		updateText(mBase); 
    }

    /**
     * Sets the value of BASE.
     * Sets TEXT by updateText()
     * @param base new base
     */
    public void setBase(long base) {
		mBase = base;
		dispatchChronometerTick();
		updateText(SystemClock.elapsedRealtime());
    }

    /**
     * Returns the BASE as long
     * @return Value of BASE
     */
    public long getBase() {
		return mBase;
    }

    /**
     * Allows to set a listener,
     * which will be called every tick 
     * @param listener Listener
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
		mOnChronometerTickListener = listener;
    }

    /**
     * Returns the current listener
     * @return OnTickListener
     */
    public OnChronometerTickListener getOnChronometerTickListener() {
		return mOnChronometerTickListener;
    }
	
    /**
     * Start the timer and
     * sets BASE on the first start after a reset
     */
    public void start() {
		// The first start after a reset takes a new base; a later start after a stop adds the
		// length of that stop to mTimePaused, and a start while running changes nothing.
		if (!mStartedSinceReset) {
			mBase = SystemClock.elapsedRealtime();
			mStartedSinceReset = true;
		} else if (!mStarted) {
			// mPauseStart is set only by stop().
			mTimePaused += (SystemClock.elapsedRealtime() - mPauseStart);
		}
		mStarted = true;
		updateRunning();
    }

    /**
     * Stops the timer.
     */
    public void stop() {
		// The paused interval is added to mTimePaused on the next start(), not here.
		mPauseStart = SystemClock.elapsedRealtime(); // Current start point
		mStarted = false;
		updateRunning();
    }


    /**
     * Resets the timer
     */
    public void reset() {
		// reset() does not remove queued ticks. The text shows zero from a new base until start()
		// sets the next one.
		mPauseStart = 0;
		mStarted = false;
		mTimePaused = 0;
		mStartedSinceReset = false;
		mRunning = false;
		timeElapsed = 0;
		init();
    }

    /**
     * Updates the text and schedules the next tick while running
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message m) {

		    // A tick that arrives after mRunning turns false ends the loop without queuing
		    // another.
		    if (mRunning) {
		    	
		    	updateText(SystemClock.elapsedRealtime());
		    	dispatchChronometerTick();
		    	// Each tick queues the next one about 100 ms later, so the tenths digit can change
		    	// on every tick.
		    	sendMessageDelayed(Message.obtain(this, TICK_WHAT),100);
		    }
		}
    };

    /**
     * Sets whether the timer is started
     * @param isStarted
     */
    public void setStarted(boolean isStarted) {
		mStarted = isStarted;
		updateRunning();
    }

    /**
     * Marks this view as invisible
     */
    protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mVisible = false;
		updateRunning();
    }

    /**
     * Checks this window if (in)visible
     * @param visibility new visibility of the window
     */
    protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Any value other than VISIBLE, including INVISIBLE, stops the ticking. The elapsed time
		// itself keeps counting.
		mVisible = (visibility == VISIBLE);
		updateRunning();
    }

    /**
     * Calculates the elapsed Time
     * @param now Point of current time
     */
    private synchronized void updateText(long now) {
		// For example, now=10000, mBase=2000 and mTimePaused=1500 give 6500 ms, which displays as
		// "00:06.5".
		timeElapsed = now - mBase - mTimePaused;

		// Format
		DecimalFormat df = new DecimalFormat("00");

		// Time
		int hour = (int) (timeElapsed / (60 * 60 * 1000));
		int min = (int) (timeElapsed % (60 * 60 * 1000) / (60 * 1000));
		int sec = (int) (timeElapsed % (60 * 60 * 1000) % (60 * 1000) / 1000);
		// The cast binds before the modulo, so the long is narrowed to int first. The result is
		// tenths of a second, from 0 to 9.
		int milliSec = (int) timeElapsed % 1000 / 100;

		// Assign
		String text = "";

		// The hours field is shown only from one hour on, for example "01:02:03.4" against
		// "02:03.4".
		if (hour > 0) {
		    text += df.format(hour) + ":";
		}

		text += df.format(min) + ":";
		text += df.format(sec) + ".";
		text += Integer.toString(milliSec);

		setText(text);
    }

    /**
     * Updates the current state of running
     */
    private void updateRunning() {
		// Acts only on a change of state, so repeated calls never queue a second tick chain.
		boolean running = mVisible && mStarted;
		if (running != mRunning) {
		    if (running) {
		    	updateText(SystemClock.elapsedRealtime());
		    	dispatchChronometerTick();
		    	mHandler.sendMessageDelayed(Message.obtain(mHandler,TICK_WHAT),100);
		    } else {
		        // Removes any pending tick so that a stopped or hidden view stops redrawing.
		        mHandler.removeMessages(TICK_WHAT);
		    }
		    mRunning = running;
		}
    }

    /**
     * Notify listeners
     */
    void dispatchChronometerTick() {
		if (mOnChronometerTickListener != null) {
		    mOnChronometerTickListener.onChronometerTick(this);
		}
    }

    /**
     * Getter methods for timeElapsed
     */
    public long getTimeElapsed() {
    	return timeElapsed;
    }

    /**
     * Return the current state of timer
     * @return isStarted
     */
    public boolean isStarted() {
    	return mStarted;
    }
    
    /**
     * Used to interact with this instance
     */
    public interface OnChronometerTickListener {

	    void onChronometerTick(CChronometer chronometer);
    }

}
