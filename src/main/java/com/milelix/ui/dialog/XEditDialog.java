/*
 * Asks the user for free text in a multi-line box, with two buttons below it; all views are built
 * in code in onCreate. The caller passes a title and an opaque data object, shows the dialog, and
 * after dismissal reads getReturnCode, getValue and getData. Pressing Enter in the box goes
 * through onClick as if the confirm button were hit, so both ways share the empty-text check.
 */
package com.milelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class XEditDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener{

	EditText mEditView = null;
	Button mOKButton = null, mCancelButton = null;
	LinearLayout mOutLineLayout = null;
	LinearLayout mButtonsLayout = null;
	/**
	 * 1 after a confirm with non-empty text; otherwise 0, which covers cancel or a dialog closed
	 * any other way.
	 */
	int retCode = 0;
	Object mExtData = null;
	String mTitle = "";
	
	public XEditDialog(Context context, String title, Object data) {
		super(context);
		mExtData = data;
		mTitle = title;
	}
 
	/**
	 * Returns "" before onCreate, because the edit box only exists once onCreate has run.
	 */
	public String getValue(){
		return mEditView != null ? mEditView.getText().toString() : "";
	}
	
	public int getReturnCode(){
		return retCode;
	}
	
	public Object getData(){
		return mExtData;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
        
		setTitle(mTitle);
		
		mOutLineLayout = new LinearLayout(this.getContext());
		mButtonsLayout = new LinearLayout(this.getContext());
		mButtonsLayout.setGravity(Gravity.CENTER);
		
		mOKButton = new Button(this.getContext());
		mCancelButton = new Button(this.getContext());
		
		mOKButton.setText("确定");
		mCancelButton.setText("取消");
		
		
		mOKButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		
		mOKButton.setWidth(100);
		mCancelButton.setWidth(100);
		
		mEditView = new EditText(this.getContext());
		mEditView.setSingleLine(false);
		mEditView.setGravity(Gravity.TOP);
		mEditView.setHeight(100);
		mEditView.setOnKeyListener(new OnEditKeyListener());
		
		mOutLineLayout.setOrientation(LinearLayout.VERTICAL);
		mButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		mButtonsLayout.addView(mOKButton);
		mButtonsLayout.addView(mCancelButton);
		
		mOutLineLayout.addView(mEditView);
		mOutLineLayout.addView(mButtonsLayout);
		
		
		setContentView(mOutLineLayout);
		
		// The window is resized after setContentView: full width, with height following the
		// content.
		Window mWindow = getWindow(); 
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setAttributes(lp);
	}

	// Enter in the edit box confirms like the OK button
	class OnEditKeyListener implements View.OnKeyListener{

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_ENTER){
				// Only ACTION_UP confirms, so one Enter press fires once. Returning true for both
				// down and up consumes the key, so no newline reaches the box.
				if(event.getAction() == KeyEvent.ACTION_UP){
					XEditDialog.this.onClick(mOKButton);
				}
				return true;
			}
			return false;
		}
		
	}

	@Override
	public void onClick(View v) {
		if(mCancelButton == v){
			retCode = 0;
			dismiss();
		}else if(mOKButton == v){
			// Empty text shows a toast and leaves the dialog open with retCode unchanged.
			if(getValue().length() == 0){
				Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_LONG).show();
			}else{
				retCode = 1;
				dismiss();
			}
		}
		
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	
	
}
