/*
 * Shows a floating calculator window with a single pager page. onShow inflates the page and
 * connects it to the pager and indicator. It then gives every child of the key container one
 * shared listener that keeps the running value, the pending operator and a typing flag. calculate
 * applies one operator to the running value. Operators are evaluated strictly left to right with
 * no precedence, so 2 + 3 x 4 = gives 20.
 */
package com.zalrivex.airapps;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

public class Window_Calculator extends StandOutWindow
{
	@Override
	public String getAppName()
	{
		return getResources().getString(R.string.calculator_appname);
	}

	@Override
	public int getAppIcon()
	{
		return R.drawable.appicon_calculator;
	}

	@Override
	public Class<? extends StandOutWindow> getThisClass()
	{
		return getClass();
	}

	@Override
	public String getPersistentNotificationMessage(int id)
	{
		return getResources().getString(R.string.window_notificationmessage);
	}

	@Override
	public Intent getPersistentNotificationIntent(int id)
	{
		return StandOutWindow.getCloseAllIntent(getApplicationContext(), getThisClass());
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame)
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_calculator_main, frame, true);
	}

	@Override
	public boolean onShow(int id, Window window)
	{
		// Collapse open system dialogs (e.g. the notification shade) so the window is visible
		Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		sendBroadcast(it);

		View page0 = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_calculator_page0, null);
		List<View> list = Arrays.asList(page0);
		ViewPagerAdapter pageAdapter = new ViewPagerAdapter(list);
		final ViewPager v_viewpager = (ViewPager)window.findViewById(R.id.v_viewpager);
		v_viewpager.setAdapter(pageAdapter);
		UnderlinePageIndicator v_viewpagerindicator = (UnderlinePageIndicator)window.findViewById(R.id.v_viewpagerindicator);
		v_viewpagerindicator.setViewPager(v_viewpager);

		final TextView v_display = (TextView)page0.findViewById(R.id.v_display);
		View.OnClickListener listener = new View.OnClickListener()
		{
			// The value so far, the operator waiting for the next number (' ' for none), and
			// whether a number is being typed.
			double mValue = 0;
			char mOperator = ' ';
			boolean mTyping = false;

			@Override
			public void onClick(View pView)
			{
				// Each key is read by its label: 0-9, '.', + - x /, '=' and 'C'.
				char key = ((Button)pView).getText().charAt(0);
				String display = v_display.getText().toString();
				if (Character.isDigit(key) || key == '.')
				{
					// The first key after an operator or '=' starts a fresh number instead of
					// appending to the shown result.
					if (!mTyping)
						display = "0";
					// A second '.' in the same number is ignored. A leading "0" is replaced by a
					// digit but kept before '.', so typing 0 then 7 shows "7", while '.' then 5
					// shows "0.5".
					if (key != '.' || display.indexOf('.') < 0)
						display = (display.equals("0") && key != '.' ? "" : display) + key;
					v_display.setText(display);
					mTyping = true;
				}
				else if (key == 'C')
				{
					mValue = 0;
					mOperator = ' ';
					mTyping = false;
					v_display.setText("0");
				}
				else
				{
					// An operator or '=' applies the pending operator to the number typed, left
					// to right, and shows the result.
					if (mTyping)
					{
						mValue = calculate(mValue, mOperator, Double.parseDouble(display));
						// Ten decimals at most, without trailing zeros: 30.0 shows as 30.
						v_display.setText(String.format(Locale.US, "%.10f", mValue).replaceAll("\\.?0+$", ""));
					}
					// After '=' no operator is pending, so the next number typed replaces mValue
					// through calculate's default branch.
					mOperator = key == '=' ? ' ' : key;
					mTyping = false;
				}
			}
		};

		ViewGroup v_keys = (ViewGroup)page0.findViewById(R.id.v_keys);
		// The listener casts each view to Button and reads its first character, so v_keys may hold
		// only buttons whose labels begin with a key character.
		for (int i = 0; i < v_keys.getChildCount(); i++)
		{
			v_keys.getChildAt(i).setOnClickListener(listener);
		}

		// Returning false lets StandOut go on showing the window.
		return false;
	}

	/**
	 * The default branch covers ' ', where no operator is pending, so the number typed becomes the
	 * value. Division by zero follows double rules and yields Infinity or NaN, which the display
	 * shows as text.
	 */
	static double calculate(double pValue, char pOperator, double pNumber)
	{
		switch (pOperator)
		{
			case '+': return pValue + pNumber;
			case '-': return pValue - pNumber;
			case 'x': return pValue * pNumber;
			case '/': return pValue / pNumber;
			default: return pNumber;
		}
	}
}
