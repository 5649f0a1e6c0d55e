/*
 * Plain data holders with no methods, each nested as a static class that extends XBaseData and so
 * carries an int tag that starts at 0. Comment banners group them into registration, home,
 * messages, media and area, activity, address, user page, comment and personal sections. Lists use
 * java.util.Vector, and several holders nest others. For example, XDataMediaList holds XDataMedia,
 * which in turn holds XDataCommentItem entries and picture URL strings. Most fields are public for
 * direct access. The package-private ones are the two pageCount fields, picUrlList and
 * XAddressDataList.userList.
 */
package com.milelix.data;

import java.util.Vector;

/**
 * The outer class has no members of its own and only serves to group the nested types.
 */
public class XData {
	//---------------------------Regist---------------------------
	public static class XBaseData {
		/**
		 * This class sets no other value, so every holder starts with tag 0.
		 */
		public int tag = 0;
	}
	
	public static class XGoodResult extends XBaseData {
		/**
		 * Starts at -1 rather than the int default of 0, so an unassigned result can be told apart
		 * from an assigned 0.
		 */
		public int result = -1;
	}
	
	/**
	 * XDataResult and XLoginResult declare identical fields, but their only shared parent is
	 * XBaseData, so neither can be assigned to the other.
	 */
	public static class XDataResult extends XBaseData {
		public String result;
		public String desc;
		public Vector<String> xblogName;
		public String nickname;
		public String username;
	}
	
	public static class XLoginResult extends XBaseData {
		public String result;
		public String desc;
		public Vector<String> xblogName;
		public String nickname;
		public String username;
	}
	
	/**
	 * Every profile value, including birthday and sex, is kept as an unparsed string.
	 */
	public static class XDataUserInfo extends XBaseData {
		public String username;
		public String password;
		public String website;
		public String feeling;
		public String nickname;
		public String email;
		public String sex;
		public String mobile;
		
		public String birthday;
		public String province;
		public String city;
		public String factorydetail;
	}
	
	public static class XUpdateResult extends XBaseData {
		public int result;
		public String path;
	}
	
	//---------------------------home----------------------------
	
	public static class Location extends XBaseData {
		/**
		 * The coordinates are strings and must be parsed before any arithmetic.
		 */
		public String latitude;// 纬度
		public String longitude;// 经度
		public String city;
		public String province;
		public String area;
	}
	
	public static class XDataFirstConn extends XBaseData {
		public String uid;
		public boolean reg;
		public String updateVer;
		public String updateUrl;
		/**
		 * This is a long, so a size above the int range still fits.
		 */
		public long updateFilesize;
		public String updatecontent;
		
		public String username;
		public String nickname;
		
		public Vector<String> xblogName;
		
		/**
		 * Uses the same element type as XDataClasses.classList.
		 */
		public Vector<XDataClass> xdataclass;
	}
	
	public static class XTravalResult extends XBaseData {
		public String tid;
	}
	
	public static class XDataClasses extends XBaseData {
		public Vector<XDataClass> classList;
	}
	
	public static class XDataClass extends XBaseData {
		public String clsid;
		public String title;
		public String imgurl;
	}
	
	//---------------------------Msg-----------------------------
	public static class XDataMsgList extends XBaseData {
		public int pagecount;
		public Vector<XDataMessage> msgList;
	}
	
	/**
	 * Unlike XDataMessage, this class has no picUrl or meidaid field and carries an XDataImage
	 * list instead.
	 */
	public static class XMultiDataMsgList extends XBaseData {
		public int pagecount;
		public Vector<XMultiDataMessage> msgList;
	}
	public static class XDataMessage extends XBaseData {
		public String username;
		public String nickname;
		public String uid;
		public String time;
		public String content;
		public String picUrl;// url
		public String meidaid;
		public int type;/*
						 * 1 ------》 新人关注 2 ------》 通知消息 3、4 --》 评论或文章消息
						 */
		public String username2;
		public String nickname2;
		public String uid2;
		public String picUrl2;// url
	}
	public static class XMultiDataMessage extends XBaseData {
		public String username;
		public String nickname;
		public String uid;
		public String time;
		public String content;
		
		
		/*
		 * 1 ------》 新人关注 2 ------》 通知消息 3、4 --》 评论或文章消息
		 */
		public int type;
		public String username2;
		public String nickname2;
		public String uid2;
		public String picUrl2;// url
		public Vector<XDataImage> lstImages;// 评论或文章消息 图片列表
	}
	public static class XDataParner extends XBaseData {
		public int pagecount;
		/**
		 * Holds the XDataParnerClass entries for one page, alongside pagecount.
		 */
		public Vector<XDataParnerClass> parner;
	}

	public static class XDataParnerClass extends XBaseData {
		public String name;
		public String logurl;
		public String introduce;
		public String partnerurl;
	}

	//---------------------------Media and Area---------------------
	
	public static class ClassCode extends XBaseData {
		public String catcode;
		/**
		 * Defaults to 0, unlike XGoodResult.result, which starts at -1.
		 */
		public int result;
	}
	public static class Area extends XBaseData {
		public String province;
		public String city;
	}

	public static class XDataUrl extends XBaseData {
		public String url;
	}
	
	public static class XDataImage extends XBaseData {
		public String pid;
		public String url;
	}
	
	public static class XDataMediaList extends XBaseData {
		public String adviseUrl;
		public String adviseImageUrl;
		public Vector<XDataMedia> mediaList;
	}
	
	public static class XDataMediaListCount extends XBaseData {
		public Vector<XDataMedia> mediaList;
		/**
		 * pageCount has package access only, unlike the public pagecount fields elsewhere; code
		 * outside com.milelix.data cannot read or set it.
		 */
		int pageCount;
	}
	
	/**
	 * Pairs one XActivity with its media list.
	 */
	public static class XDataTravalMediaListCount extends XBaseData {
		public XActivity travalmedia;
		public Vector<XDataMedia> mediaList;
	}
	
	public static class XDataMedia extends XBaseData {
		public String mediaid;
		public String uid;
		public String time;
		public String mediacontent;
		public String title;
		public String nickName;
		public String travelTitle;
		public String trid;
		/**
		 * Counts are ints that start at 0, and zhanFlag starts false.
		 */
		public int pingLunCount;
		public int zanCount;
		public String picUrl;
		public String username;
		public String dis;// 距离
		public String address;
		public String strHeaderUrl;// 头像地址
		public Vector<XDataCommentItem> commItemList;
		public Vector<String> picUrls;
		public boolean zhanFlag;// 表明是否已经支持了。
	}
	public static class XDataMail extends XBaseData
	{
		public String uid;//用户ID
		public String nickName;//昵称
		public String picUrl;//照片地址
		public String picurl2;//对方的地址
		public String time;//留言的时间
		/**
		 * Initialised to "", so it is non-null even when unset, while the other String fields here
		 * start null.
		 */
		public String conent="";//内容
		public String  tid ;//对应的编号
		public Vector<String> picUrls;
	}
	
	public static class XDataMailList  extends XBaseData
	{
	   public Vector<XDataMail> mailList;
	   public int  pagecount;
	}
	//---------------------------Activity----------------------------
	public static class XDataArticlePicList extends XBaseData {
		/**
		 * Package access only, so this list is reachable only from com.milelix.data.
		 */
		Vector<String> picUrlList;
	}
	
	/**
	 * Shared as the element or member type by XDataTravalMediaListCount, XActivityList and
	 * XCityClassList.
	 */
	public static class XActivity extends XBaseData {
		public String title;
		public String id;// 唯一标识符
		public String detail;
		public String imgurl;
		public String name;// 活动名字
		public String time;
		public int uploadflag;// 0 为不允许上传 1 为允许上传
	}
	
	public static class XActivityList extends XBaseData {
		public int pagecount;
		public Vector<XActivity> activityList;
	}
	
	public static class XCityList extends XBaseData {
		public int pagecount;
		/**
		 * Elements are Area holders, each with a province and a city.
		 */
		public Vector<Area> citylist;
	}
	
	/**
	 * Declares the same fields as XActivityList, but the two are separate types.
	 */
	public static class XCityClassList extends XBaseData {
		public int pagecount;
		public Vector<XActivity> activityList;
	}
	
	//-------------------------------
	public static class XAddressData extends XBaseData {
		public String username;
		public String phone;
	}
	
	public static class XAddressDataList extends XBaseData {
		/**
		 * Package access only, unlike the other list fields in this section.
		 */
		Vector<XAddressData> userList;
	}
	public static class XDataAddress extends XBaseData {
		/**
		 * These field names start with a capital letter, unlike the rest of the file, so any
		 * name-based mapping must match that exact case.
		 */
		public String AdministrativeAreaName;
		public String address;
		public String  CountryName;//国家名
		public String  CountryNameCode;  //国家编号
		public String  DependentLocalityName;//都市
		public String  LocalityName; //城市
		public String SubAdministrativeAreaName;//区域名称
		public String ThoroughfareName;         //大概位置
	}
	
	//------------------------------UserPage----------------------
	public static class XDataUser extends XBaseData {
		public String nickName;
		public String userName;
		public String headerUrl;
		/**
		 * Defaults to false until it is set.
		 */
		public boolean guanZhu;// 是否已经关注
		public String userId;
		public String weiboid;
	}
	
	public static class XDataUserList extends XBaseData {
		public Vector<XDataUser> userList;
	}
	
	public static class XDataUserCountList extends XBaseData {
		/**
		 * Package access only; code outside com.milelix.data cannot read this count.
		 */
		int pageCount;
		/**
		 * The list is public while its pageCount is package-private.
		 */
		public Vector<XDataUser> userList;
	}
	
	public static class XDataAbout extends XBaseData {
		public String content;
	}
	
	//------------------------------Comment-------------------------
	public static class XDataCommentList extends XBaseData {
		public Vector<XDataCommentItem> commentList;
	}
	
	/**
	 * Used both in XDataCommentList and in XDataMedia.commItemList.
	 */
	public static class XDataCommentItem extends XBaseData {
		public String tid;
		public String uid;
		public String time;
		public String commNick;
		public String commContent;
	}
	
	//-----------------------------Personnal---------------------------
	public static class XDataPersonnalRoom extends XBaseData {
		public String nickName;
		public String userName;
		public String introduce;
		public String PhotoheadUrl;// 头像地址
		public String website;
		public String uid;
		public int picCount;
		public int userLevel;// 会员等级
		public int guanZhuCount;
		public int fensiCount;
		public boolean guanZhuFlag;
		public Vector<XDataMedia> mediaList;
		public boolean showpicflag;// 表明是用户点击的资源还是带图片的。
		/*
		 * true 为带图片
		 */
		public boolean shieldflag = false;//屏蔽(true) or 取消屏蔽(false)
	}
	
	/**
	 * Declares the same fields as XDataPersonnalRoom except that its picture list holds XDataImage
	 * entries instead of XDataMedia.
	 */
	public static class XLandDataPersonnalRoom extends XBaseData {
		public String nickName;
		public String userName;
		public String introduce;
		public String PhotoheadUrl;// 头像地址
		public String website;
		public String uid;
		public int picCount;
		public int userLevel;// 会员等级
		public int guanZhuCount;
		public int fensiCount;
		public boolean guanZhuFlag;
		public Vector<XDataImage> lstImages;
		public boolean showpicflag; // 表明是用户点击的资源还是带图片的。true 为带图片
		/**
		 * The explicit false matches the boolean default.
		 */
		public boolean shieldflag = false;//屏蔽(true) or 取消屏蔽(false)
	}
	
	public static class XDataNotify extends XBaseData {
		public String title;
		public String time;
		public String content;
	}
	
	public static class XDataNotifyList extends XBaseData {
		public int pagecount;
		public Vector<XDataNotify> notifyList;
	}
	/**
	 * Carries only a list of images and no page count.
	 */
	public static class XDataPhotoMain extends XBaseData {
		public Vector<XDataImage> lstImages;
	}
}
