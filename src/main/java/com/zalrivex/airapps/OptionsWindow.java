/*
 * Inflates a layout into a drop-down popup and shows it under the anchor as soon as it is built.
 * When asked, its seekbar drives the alpha of the root view's body; otherwise the seekbar and its
 * divider are taken out. With ANIM_ROTATE the anchor turns 90 degrees while the popup opens and
 * turns back when the popup is dismissed. get hands out the inflated children by index.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

public class OptionsWindow extends PopupWindow
{
	static final int ANIM_NONE = 0;
	static final int ANIM_ROTATE = 1;
	
	Animation animIn = null;
	Animation animOut = null;
	
	Context context;
	LinearLayout content;
	
	public OptionsWindow(Context pContext, final View pAnchor, int pLayout, boolean pSeekbar, int pAnimMode)
	{
		context = pContext;
        LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content = (LinearLayout) inflater.inflate(pLayout, null);
        
        if(pSeekbar)
        {
        	SeekBar seekbar = (SeekBar) content.findViewById(R.id.v_seekbar);
        	// Progress is alpha times 255 minus 100, the inverse of the listener's mapping: full
        	// alpha 1.0 gives 155, and progress 0 maps back to 100/255, about 0.39.
        	seekbar.setProgress((int) (pAnchor.getRootView().findViewById(R.id.body).getAlpha()*255 - 100));
        	final View root = pAnchor.getRootView().findViewById(R.id.body);
        	seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        	{
            	public void onStartTrackingTouch(SeekBar seekBar){}
            	public void onStopTrackingTouch(SeekBar seekBar){}
            	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
            	{
        		 // Only user drags change the body's alpha; progress changes made in code are
        		 // ignored.
        		 if(fromUser) root.setAlpha((100+progress)/255.0f);
            			
            	}
        	});
        }
        else
        {
        	SeekBar seekbar = (SeekBar) content.findViewById(R.id.v_seekbar);
        	View divider = content.findViewById(R.id.v_divider);
        	// The divider is removed only together with a seekbar that was found.
        	if( seekbar != null)
        	{
        	 content.removeView(seekbar);
        	 if(divider != null) content.removeView(divider);
        	}
        }
        
        setContentView(content);
        
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.animation_popup);
        Drawable background = pContext.getResources().getDrawable(R.drawable.bg_window);
        setBackgroundDrawable(background);
        showAsDropDown(pAnchor);
        
        if(pAnimMode != ANIM_NONE)
        {
	        switch(pAnimMode)
	        {
		        case(ANIM_ROTATE):
		        	
			        animIn = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			        // fillAfter holds the anchor at 90 degrees until animOut turns it back.
			        animIn.setFillAfter(true);
			        animIn.setDuration(250);
			        animIn.setInterpolator(pContext, android.R.interpolator.overshoot);
			        
			        animOut = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			        animOut.setFillAfter(true);
			        animOut.setDuration(250);
			        animOut.setInterpolator(pContext, android.R.interpolator.overshoot);
			        
			        break;
	        }
	        setOnDismissListener(new OnDismissListener() 
	        {
				@Override
				public void onDismiss()
				{
					pAnchor.startAnimation(animOut);
				}
        	});
	        
	        pAnchor.startAnimation(animIn);
        }
        
	}
	
	/**
	 * Indices count the children left after inflation, so removing the seekbar and divider shifts
	 * the later items up.
	 */
	public View get(int pPosition)
	{
		return content.getChildAt(pPosition);
	}
}
