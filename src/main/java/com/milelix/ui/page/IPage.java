/*
 * Callbacks a page implements: type, bitmap release, finished HTTP tasks, sensor readings, soft
 * keys and key presses.
 */
package com.milelix.ui.page;

import com.milelix.task.XTask;

public interface IPage 
{
	int getType();
	void releaseAllBitmap();
	void onHttpTaskCompleted( int mTaskId, XTask.XTaskData taskData );
	void onSensorChanged( float x, float y, float z );
	void OnLeftSoft();
	void OnRightSoft();
	void OnKeyPressed( int keyCode );
}
