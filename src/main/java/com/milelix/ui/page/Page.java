/*
 * Gives the app's pages a shared activity base. onCreate hides the window title, can install an
 * absolute layout as the content view, can feed accelerometer readings to onSensorChanged, and
 * registers the page with MainActivity.main. Key presses are translated into game key codes and
 * routed to soft-key and key hooks, which subclasses override. Network task replies arrive through
 * TaskHandler and reach onHttpTaskCompleted. An optional memory label refreshes itself on a timer
 * until onDestroy.
 */
package com.milelix.ui.page;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.milelix.activity.MainActivity;
import com.milelix.task.XTask;
import com.milelix.util.XGlobalData;

public abstract class Page extends Activity implements IPage
{	
	//实际Page的容器。
	protected AbsoluteLayout mAbsLayout = null;
	/**
	 * Read only once, in onCreate, so a subclass that builds its own content view must clear this
	 * flag in its constructor, before onCreate runs.
	 */
	protected boolean mUseAbsLayout = true;
	
	public AbsoluteLayout getAbsLayout()
	{
		return mAbsLayout;
	}
	
	/**
	 * Returns the extras of the intent that started this page, which are null when the intent
	 * carries none.
	 */
	Bundle getBundle()
	{
		return getIntent().getExtras();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, because Android rejects window features requested
		// after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		if( mUseAbsLayout )
		{
			mAbsLayout = new AbsoluteLayout( this );
			setContentView( mAbsLayout );
		}
		
		if( mUseSensor )
		{
			// Runs only when a subclass set mUseSensor before onCreate; readings then arrive at
			// game rate through lsn.
			sensorMgr = (SensorManager)getSystemService(SENSOR_SERVICE);
	    	sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    	sensorMgr.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
		
		//用来掉起界面。
		if( null != MainActivity.main )
			MainActivity.main.pushPage(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the memory-label refresh loop; removing a callback that was never posted does
		// nothing, so pages without the label pass through here too.
		timerHandler.removeCallbacks(timerTask);
		super.onDestroy();
	}
	
	//加速度变化消息。
	protected boolean mUseSensor = false;
	private SensorManager sensorMgr = null;
	Sensor sensor = null;
	/**
	 * Splits each accelerometer event into its three axis values and forwards them to the
	 * overridable onSensorChanged(float, float, float).
	 */
	SensorEventListener lsn = new SensorEventListener()
    {
    	public void onAccuracyChanged(Sensor s, int accuracy){}
    	
    	public void onSensorChanged(SensorEvent event)
    	{
			float x = event.values[0];
    		float y = event.values[1];
    		float z = event.values[2];
    		Page.this.onSensorChanged(x, y, z);
    	} 
    };
    
    /**
     * Empty hook, overridden by subclasses that set mUseSensor.
     */
    public void onSensorChanged(float x, float y, float z)
    {
    	
    }
    
    @Override
	public final boolean onKeyUp(int keyCode, KeyEvent e)
	{
		return super.onKeyUp(keyCode, e);
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent e) 
	{
		// Volume keys bypass the game-key mapping: when EXTEND_VERSION is 3, volume up toggles the
		// memory display flag and is consumed; otherwise both volume keys get the default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_VOLUME_UP || keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			if(keyCode==KeyEvent.KEYCODE_VOLUME_UP && XGlobalData.EXTEND_VERSION==3)
			{
				XGlobalData.sShowMemory = !XGlobalData.sShowMemory;
				return true;
			}
			else
				return super.onKeyDown(keyCode, e);
		}
		
		// Example: DPAD_UP maps to -1 and reaches OnKeyPressed(-1); KEYCODE_5 maps to '5', which
		// is 53; an unmapped key maps to 0 and still reaches OnKeyPressed(0).
		int key = changeGameKey(keyCode);
		switch(key)
		{	
			// left soft key (menu)
			case -6:
				OnLeftSoft();
				break;
				
			// right soft key (back)
			case -7:
				OnRightSoft();
				break;
				
			default:			
				OnKeyPressed( changeGameKey(keyCode) );
				break;
		}
		// Every non-volume key is reported as handled, so the default back-key behaviour never
		// runs and closing a page is left to OnRightSoft.
		return true;
	}
	
	public void OnKeyPressed(int id)
	{	
		
	}
	
	public int getType()
	{
		return -1;
	}
	
	public void OnLeftSoft()
	{
		
	}
	public void OnRightSoft()
	{
		
	}
	
	public void releaseAllBitmap()
	{
		
	}
	
	//Convert the key.---------------------------------
	private static int changeGameKey(int keyCode)
	{
        // Codes -1 to -7 stand for the d-pad, menu and back keys, digit keys become the character
        // codes '0' to '9', and any other key yields 0.
        switch( keyCode )
   		{
   		case KeyEvent.KEYCODE_DPAD_UP:		return -1;
   		case KeyEvent.KEYCODE_DPAD_DOWN:	return -2;
   		case KeyEvent.KEYCODE_DPAD_LEFT:	return -3;
   		case KeyEvent.KEYCODE_DPAD_RIGHT:	return -4;
   		case KeyEvent.KEYCODE_DPAD_CENTER:	return -5;
   		case KeyEvent.KEYCODE_MENU:			return -6;
   		case KeyEvent.KEYCODE_BACK:			return -7;
   		case KeyEvent.KEYCODE_0:return '0';
   		case KeyEvent.KEYCODE_1:return '1';
   		case KeyEvent.KEYCODE_2:return '2';
   		case KeyEvent.KEYCODE_3:return '3';
   		case KeyEvent.KEYCODE_4:return '4';
   		case KeyEvent.KEYCODE_5:return '5';
   		case KeyEvent.KEYCODE_6:return '6';
   		case KeyEvent.KEYCODE_7:return '7';
   		case KeyEvent.KEYCODE_8:return '8';
   		case KeyEvent.KEYCODE_9:return '9';
   		}
		return 0;
	}
	
	/**
	 * Built with no looper argument, so it handles messages on the thread that created the page.
	 */
	class TaskHandler extends Handler
	{
		public TaskHandler()
		{
			
		}

		@Override
		public void handleMessage(Message msg)
		{
			XTask.XTaskData result = null;
			// The reply's XTaskData is read from the "result" entry; when that entry is absent,
			// null is passed on together with the task id from msg.what.
			Bundle data = msg.getData();
			if (data != null )
								result = (XTask.XTaskData) data.getSerializable("result");
			
			onHttpTaskCompleted(msg.what, result);
			
			super.handleMessage(msg);
		}
	}
	
	protected TaskHandler mTaskHandler = new TaskHandler() ;
	
	public void onHttpTaskCompleted(int task, XTask.XTaskData data) 
	{
		
	}
	
	//----------------------------------------------
	
	Handler timerHandler = new Handler();
	TextView timerLabel = null;
	
	/**
	 * Adds a full-width label 40 pixels high at y = 100 of the given layout and starts a 500 ms
	 * refresh loop that lasts until onDestroy.
	 */
	protected void addMemoryLabel(AbsoluteLayout mAbsLayout)
	{
		//add a label on the screen to tell information.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int PHO_SCR_WID = dm.widthPixels;
		
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				PHO_SCR_WID,
				40,
				0, 
				100);
		timerLabel = new TextView(this);
		timerLabel.setBackgroundColor(Color.BLACK);
		mAbsLayout.addView(timerLabel, params);
		timerLabel.setText(getSystemMemorySizeString());
		timerHandler.postDelayed(timerTask, 500);
	}
	
	Runnable timerTask = new Runnable()
    {
		public void run()
		{
			// Reposts itself after each update, so the label refreshes about twice a second.
			timerLabel.setText(getSystemMemorySizeString());
			timerHandler.postDelayed(timerTask, 500);
		}
    };
	
	private String getSystemMemorySizeString()
	{
		// Left is shown in raw bytes, while the other figures are megabytes; for example, a
		// 25165824-byte maximum shows as MAX:24.0. RES adds external allocations to the heap's
		// current total.
		long freeSize = Runtime.getRuntime().freeMemory();
		long totalSize = java.lang.Runtime.getRuntime().maxMemory();
		long total = Runtime.getRuntime().totalMemory();
		// 获得可用内存Mbyte数
		String availMemStr = " Left:" + freeSize
				+ " MAX:" + (float)totalSize / 1024 / 1024
				+ " TOTAL:" + (float)total / 1024 / 1024
				+ " RES:" + (float)(dalvik.system.VMRuntime.getRuntime().getExternalBytesAllocated() + total) / 1024 / 1024
				+ " EXT:" + (float)dalvik.system.VMRuntime.getRuntime().getExternalBytesAllocated() / 1024 / 1024;

		return availMemStr;
	}
}
