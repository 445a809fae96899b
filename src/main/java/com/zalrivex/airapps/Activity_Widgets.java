package com.zalrivex.airapps;

import android.app.Activity;

public class Activity_Widgets extends Activity
{
}
