/*
 * Builds a registration screen as a title bar over a list of input rows, and sends the entered
 * details to the server as an XML string. Pressing title index -2 reads the rows, rejects an empty
 * user name or password with a dialog, builds the XML with getPostString and passes it to
 * XTask.userRegist with a new TaskHandler. TaskHandler receives the result message, clears the
 * loading state, and on success stores the returned uid and profile in XGlobalData before opening
 * FindFriendPage. The avatar row opens CameraPage for a result, and onActivityResult puts the
 * scaled image back into that row, where the next submit reads it as Base64. Each of the five
 * account rows opens SetBlogPage with its own type value.
 */
package com.milelix.ui.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.milelix.activity.MainActivity;
import com.milelix.data.XData;
import com.milelix.image.XImage;
import com.milelix.task.XTask;
import com.milelix.ui.control.ITitleBarListener;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.control.XXTEditText;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.OptionItem.enOptionItemType;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.WhiteSpaceItem;
import com.milelix.ui.item.listener.OptionItemListener;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

//注册
public class RegistPage extends Page 
{

	/**
	 * Holds every row; onDestroy releases its bitmaps.
	 */
	protected XListView mListView;
	protected XTitleBarView mTitleBar;
	/**
	 * Kept as fields so the submit handler can read their values after mListView.updateEditor().
	 */
	OptionItem mUserNameItem;
	OptionItem mPwdItem;
	OptionItem mNickItem;
	OptionItem mMobileItem;
	OptionItem mHeadUrlItem;
	/**
	 * Passed to startNewPageForResult and matched again in onActivityResult.
	 */
	static int REQUEST_CODE_CAMERA = 1001;
	
	/**
	 * Values of the latest submit. They start empty so that getPostString's equals("") checks
	 * leave out unset optional tags; mHeadUrl is only overwritten when a new Base64 string is
	 * produced.
	 */
	String mPwd="";
	String mNickName="";
	String mHeadUrl="";
	String mUserName="";
	String mBuf="";
	String mMobile="";
	
	/**
	 * One hidden editor shared by the four input rows; the account rows get null instead.
	 */
	protected XXTEditText mEditView;
	
	//CDATA内容中的"]]>"需拆分，避免提前结束CDATA段
	private static String escapeCData(String value)
	{
		// For example "a]]>b" becomes "a]]]]><![CDATA[>b": the first section ends after "a]]" and
		// a new one starts with ">b", so a parser rejoins the text as "a]]>b".
		return value.replace("]]>", "]]]]><![CDATA[>");
	}
	
	//注册post string
	private String getPostString()
	{
		// User name and password are always sent; nickname, phone and headpic only when non-empty.
		// With user "amy", password "x1" and nothing else the result is
		// <regist><username><![CDATA[amy]]></username><password><![CDATA[x1]]></password></regist>.
		String buf="";
		buf += "<regist>";
		buf += "<username><![CDATA["+escapeCData(mUserName)+"]]>"+"</username>";
		buf += "<password><![CDATA["+escapeCData(mPwd)+"]]>"+"</password>";
		if(!mNickName.equals(""))
		    buf += "<nickname><![CDATA["+escapeCData(mNickName)+"]]>"+"</nickname>";
		if(!mMobile.equals(""))
		    buf += "<phone><![CDATA["+escapeCData(mMobile)+"]]>"+"</phone>";
		if(!mHeadUrl.equals(""))
		    buf += "<headpic><![CDATA["+escapeCData(mHeadUrl)+"]]>"+"</headpic>";
		buf += "</regist>";
		return buf;
	}
	
	//监听标题栏点击
	class ITitleBarClickerListener implements ITitleBarListener
	{
		@Override
		public void OnTitleBarItemClicked(int index) 
		{
			// Index -1 closes the page without sending; -2 submits; any other index does nothing.
			if(index==-1)
			{
				MainActivity.main.finishPage(RegistPage.this);
			}
			else if(index==-2)
			{
				//提交注册信息
				mListView.updateEditor();
				
				//读取值，进行检查
				mUserName = mUserNameItem.getValue();
				// The user name is checked before the password is read; each early return shows a
				// dialog before the loading state is set, so nothing is sent.
				if(mUserName.equals(""))
				{
					showDialog("用户名不能为空！");
					return;
				}
				mPwd = mPwdItem.getValue();
				if(mPwd.equals(""))
				{
					showDialog("密码不能为空！");
					return;
				}
				
				//获取注册选项
				mNickName = mNickItem.getValue();
				// Optional values; empty ones are left out of the XML.
				mMobile = mMobileItem.getValue();
				
				//如果用户头像被更改则传递参数
				String str_data = Util.imageToBase64(mHeadUrlItem.getImage());
				// A null result keeps whatever mHeadUrl already held.
				if ( str_data != null )
				{
					mHeadUrl = str_data;
				}
				
				//执行注册事件
				mBuf = getPostString();
				// The loading state is cleared when TaskHandler handles the result.
				mTitleBar.setLoadState(true);
				// The result comes back to TaskHandler as a Message whose Bundle carries the
				// XTaskData under the key "result".
				XTask.userRegist(mBuf, new TaskHandler(), null);
				
			}
		}
	}
	
	//消息提示框
	private void showDialog(String mess) 
	{
		// The dismiss button's listener is empty; the dialog closes by default and nothing else
		// happens.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(mess)
				.setNegativeButton("确定", 
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{

							}
						}).show();
	}
	
	//处理注册结果
	class TaskHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A missing Bundle, missing task data or missing resultData all end the same way:
			// loading cleared and a generic error toast, before msg.what is looked at.
			XTask.XTaskData taskData = null;
			Bundle b = msg.getData();
			if(b!=null)
			{
				taskData = (XTask.XTaskData)b.getSerializable("result");
			}
			if(taskData == null || taskData.resultData == null)
			{
				mTitleBar.setLoadState(false);
				Toast.makeText(RegistPage.this, Util.getErrorMessage(1), Toast.LENGTH_SHORT).show();
				return;	
			}
			
			switch ( msg.what )
			{
			// A result of "-1" shows the server's desc and stays on the page. Any other result
			// counts as success; only a value that is neither "0" after trimming nor empty is
			// stored as the new uid.
			case XTask.XTASK_ID_USER_REGIST:
				mTitleBar.setLoadState(false);
				XData.XDataResult lResult = (XData.XDataResult)taskData.resultData;
				if(lResult.result.compareTo("-1")==0)
				{
					showDialog( lResult.desc);	
				}
				else
				{
					// For example " 0 " trims to "0" and keeps the old uid, while "12345" becomes
					// XGlobalData.uid and is written through writeUid and writeRegist.
					if(lResult.result.trim().equals("0") || lResult.result.length()<=0)
					{
						
					}
					else
					{
						XGlobalData.uid = lResult.result;
						MainActivity.main.writeUid(XGlobalData.uid);
						XGlobalData.sRegistFlag = true;
						MainActivity.main.writeRegist(XGlobalData.sRegistFlag);
					}
					// Also set in memory on the "0" or empty path, where writeRegist is not
					// called.
					XGlobalData.sRegistFlag = true;
				    if ( lResult.nickname != null )
				    	XGlobalData.sNickName = lResult.nickname;
				    if ( lResult.username != null )
				    	XGlobalData.sUserName = lResult.username;
				    // A null list empties the existing set rather than replacing it, so the field
				    // never becomes null here.
				    if ( lResult.xblogName == null )
				    	XGlobalData.sSetBlogNames.clear();
				    else
				    	XGlobalData.sSetBlogNames = lResult.xblogName;
				    
				    // Runs only after the globals are set, so the next page sees the new profile.
				    MainActivity.main.startNewPage(RegistPage.this, FindFriendPage.class, null);
				}
				break;
			default:
				break;
			}
		    // Reached for every message id, including unmatched ones; the early error return skips
		    // it.
		    super.handleMessage(msg);
		}
	}
	
	@Override
	public void OnRightSoft() 
	{
		// Same as title index -1: closes the page without sending.
		MainActivity.main.finishPage(this);
	}
	
	@Override
	protected void onDestroy() 
	{
		// Guards against onCreate not having created the list.
		if(mListView!=null)
		    mListView.releaseBitmapStrong();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The list gets what is left after the system bar and the 44-pixel title: with
		// heightPixels 800 and SYS_TASK_BAR_HEIGHT 25, height is 775 and the list is 775 - 44 =
		// 731 high.
		int height = dm.heightPixels - Util.SYS_TASK_BAR_HEIGHT;
		int top = 0;
		int titleHeight = 44;
		
		mTitleBar = new XTitleBarView(this,new ITitleBarClickerListener());
		mTitleBar.setButtonTexts("返回", true, "完成");
		mTitleBar.setTitle("注册");
		mTitleBar.postInvalidate();
		
		// Width -1 is MATCH_PARENT; the title sits at x 0, y top.
		AbsoluteLayout.LayoutParams absLayoutParams = new AbsoluteLayout.LayoutParams(-1,titleHeight,0,top);
		mAbsLayout.addView(mTitleBar, absLayoutParams);

		mListView = new XListView(this);
		// Moves the list's y to just below the title.
		top += titleHeight;
		
		absLayoutParams = new AbsoluteLayout.LayoutParams(-1,height-top,0,top);
		mAbsLayout.addView(mListView, absLayoutParams);
		
		mListView.setBackgroundColor(Util.uiColorLight());
		
		mListView.addItem(new WhiteSpaceItem(mListView,20,0));
		
		mEditView = new XXTEditText(this);
		// Stays hidden; the input rows share it rather than being separate views.
		mEditView.setVisibility(View.GONE);
		
		mUserNameItem = new OptionItem(mListView,mEditView, enOptionItemType.OIT_INPUT, null, "用户名:", "邮箱名可找回密码", "",
	            false,null, null);
		mListView.addItem(mUserNameItem);
		
		mNickItem = new OptionItem(mListView,mEditView, enOptionItemType.OIT_INPUT, null, "昵称:", "可选项", "",
	            false,null, null);
		mListView.addItem(mNickItem);
		
		mPwdItem = new OptionItem(mListView,mEditView, enOptionItemType.OIT_PASSINPUT, null, "密码:", "", "",
	            false,null, null);
		mListView.addItem(mPwdItem);
		
		mMobileItem = new OptionItem(mListView,mEditView, enOptionItemType.OIT_INPUT, null, "手机号:", "可选项", "",
	            false,null, null);
		mListView.addItem(mMobileItem);

		// The only row wired to mHeaderClickListener, whose onHeaderClicked opens the camera.
		mHeadUrlItem = new OptionItem(mListView,mEditView, enOptionItemType.OIT_HEADER, null, "头像:", "", "",
	            false,null, mHeaderClickListener);
		mListView.addItem(mHeadUrlItem);
		
		//增加添加围脖账户项目
		mListView.addItem(new WhiteSpaceItem(mListView,20,0));
		
		//第三方帐号直接登录
		mListView.addItem(new OptionItem(mListView,null,enOptionItemType.OIT_NORMAL,new XImage("icon_qq.png",false,false,this),"qq帐号直接登录","","",true, null, new OptionKjBlogItemListener() ) );
		mListView.addItem(new OptionItem(mListView,null,enOptionItemType.OIT_NORMAL,new XImage("icon_sina.png",false,false,this),"新浪微博帐号直接登录","","",true, null, new OptionSinaBlogItemListener() ) );
		mListView.addItem(new OptionItem(mListView,null,enOptionItemType.OIT_NORMAL,new XImage("icon_tx.png",false,false,this),"腾讯微博帐号直接登录","","",true, null, new OptionQQBlogItemListener() ) );
		mListView.addItem(new OptionItem(mListView,null,enOptionItemType.OIT_NORMAL,new XImage("icon_kx.png",false,false,this),"开心网帐号直接登录","","",true, null, new OptionKaiXinBlogItemListener() ) );
		mListView.addItem(new OptionItem(mListView,null,enOptionItemType.OIT_NORMAL,new XImage("icon_rr.png",false,false,this),"人人网帐号直接登录","","",true, null, new OptionRenBlogItemListener() ) );
		mListView.addItem(new WhiteSpaceItem(mListView,20,0));
		
		//加一段关于图兜
		StaticItem si = new StaticItem(mListView, "这些只是在你开始使用前的一些简单步骤。注册后，你便可以在\"图兜\"里找到您的好友，拍摄并分享您的照片，浏览来自全球的快照。", 10, 10, 10, 10, StaticItem.AlignType.center);
		mListView.addItem(si);
	}
	
	//点击头像事件
	OptionItemListener mHeaderClickListener = new OptionItemListener()
    {

		@Override
		public void onButtonClicked(OptionItem item) 
		{
			
		}

		@Override
		public void onEditClicked(OptionItem item) 
		{
			
		}

		@Override
		public void onHeaderClicked(OptionItem item)
		{
			Bundle args = new Bundle();
            // Argument read by CameraPage; its value is passed as is.
            args.putInt("startForResult", 2);
            MainActivity.main.startNewPageForResult(RegistPage.this, CameraPage.class,REQUEST_CODE_CAMERA,args);
		}

		@Override
		public void onItemClicked(OptionItem item) 
		{
			
		}
    };
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Results with no data are ignored entirely, and super is then not called.
		if (data != null)
		{
			if ( requestCode == REQUEST_CODE_CAMERA )
			{				
				String strPath  = null;
				Bundle b = data.getExtras();
				if ( b != null )
				{
					strPath = b.getString("result");
				}
				if ( strPath != null )
				{
					XImage img = new XImage();
					img.LoadImage(strPath);
					// Always scaled to 120 by 120 pixels, so a non-square picture is stretched.
					Bitmap bm = Bitmap.createScaledBitmap(img.getBitmap(),  120, 120, true);
					if ( bm == null ) return;
					
					// The submit handler later reads this image through getImage and turns it into
					// Base64 for mHeadUrl.
					mHeadUrlItem.setImage(new XImage(bm));
					mListView.postInvalidate();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Opens SetBlogPage with type 2; its other callbacks do nothing.
	 */
	class OptionSinaBlogItemListener extends OptionItemListener
	{
		@Override
		public void onItemClicked(OptionItem item)
		{
			Bundle cmd = new Bundle();
			cmd.putInt("type", 2);
			MainActivity.main.startNewPage(RegistPage.this, SetBlogPage.class, cmd);
		}
		
		@Override
		public void onEditClicked(OptionItem item)
		{
			
		}

		@Override
		public void onHeaderClicked(OptionItem item) 
		{
			
		}

		@Override
		public void onButtonClicked(OptionItem item) 
		{
			
		}
	}
	
	/**
	 * Opens SetBlogPage with type 4.
	 */
	class OptionQQBlogItemListener extends OptionItemListener
	{
		@Override
		public void onItemClicked(OptionItem item)
		{
			Bundle cmd = new Bundle();
			cmd.putInt("type", 4);
			MainActivity.main.startNewPage(RegistPage.this, SetBlogPage.class, cmd);
		}
		@Override
		public void onEditClicked(OptionItem item)
		{
			
		}
		@Override
		public void onHeaderClicked(OptionItem item) 
		{
			
		}

		@Override
		public void onButtonClicked(OptionItem item) 
		{
			
		}
	}
	
	/**
	 * Opens SetBlogPage with type 8.
	 */
	class OptionRenBlogItemListener extends OptionItemListener
	{
		@Override
		public void onItemClicked(OptionItem item)
		{
			Bundle cmd = new Bundle();
			cmd.putInt("type", 8);
			MainActivity.main.startNewPage(RegistPage.this, SetBlogPage.class, cmd);
		}
		
		@Override
		public void onEditClicked(OptionItem item)
		{
			
		}
		@Override
		public void onHeaderClicked(OptionItem item) 
		{
			
		}

		@Override
		public void onButtonClicked(OptionItem item) 
		{
			
		}
	}
	
	/**
	 * Opens SetBlogPage with type 6.
	 */
	class OptionKaiXinBlogItemListener extends OptionItemListener
	{
		@Override
		public void onItemClicked(OptionItem item)
		{
			Bundle cmd = new Bundle();
			cmd.putInt("type", 6);
			MainActivity.main.startNewPage(RegistPage.this, SetBlogPage.class, cmd);
		}
		@Override
		public void onEditClicked(OptionItem item)
		{
			
		}
		@Override
		public void onHeaderClicked(OptionItem item) 
		{
			
		}

		@Override
		public void onButtonClicked(OptionItem item) 
		{
			
		}
	}
	
	/**
	 * Opens SetBlogPage with type 10.
	 */
	class OptionKjBlogItemListener extends OptionItemListener
	{
		@Override
		public void onItemClicked(OptionItem item)
		{
			Bundle cmd = new Bundle();
			cmd.putInt("type", 10);
			MainActivity.main.startNewPage(RegistPage.this, SetBlogPage.class, cmd);
		}
		
		@Override
		public void onEditClicked(OptionItem item)
		{
			
		}
		
		@Override
		public void onHeaderClicked(OptionItem item) 
		{
			
		}

		@Override
		public void onButtonClicked(OptionItem item) 
		{
			
		}
	}
}
