package com.milelix.data;

import android.util.Log;
import com.milelix.data.XData.XDataCommentItem;
import com.milelix.data.XData.XDataCommentList;
import com.milelix.data.XData.XDataImage;
import com.milelix.data.XData.XDataMedia;
import com.milelix.data.XData.XDataPersonnalRoom;
import com.milelix.data.XData.XGoodResult;
import com.milelix.data.XData.XLandDataPersonnalRoom;
import com.milelix.util.XGlobalData;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers that call the browser endpoints under XGlobalData.service, always sending the
 * session values sid, ver, uid, cid and vid, and reading XML replies whose root must be xxtd.
 * Every public method returns null on any failure, so callers must check for null.
 */
public class ServiceXml {
	/**
	 * 获取个人空间xml
	 * url参数：sid/ver/uid/cid/vid, uid2, pid, 分页参数, method
	 */
	public static XLandDataPersonnalRoom landPersonalRoom(String pid,String uid2,int pageindex, int pagenum,int method) {
		String branchUrl = "browser/v3_personalroom.jsp?";
		String urlString = XGlobalData.service + branchUrl 
				+ "sid="+ XGlobalData.sid + "&" 
				+ "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" 
				+ "cid=" + XGlobalData.cid + "&" 
				+ "vid=" + XGlobalData.vid + "&"
				+ "uid2=" + uid2 + "&"
				+ "pid=" + pid
				+ selectPageParm( pageindex, pagenum)+ "&"//分页参数
				+ "method=" + String.valueOf(method);
			
		HttpURLConnection dataFirstconn = null;
		// Replaced by the parsed result, which is itself null when the reply is rejected. The
		// caller cannot tell a network failure from a bad reply.
		XLandDataPersonnalRoom commnetlist = new XLandDataPersonnalRoom();
		try {
			dataFirstconn = ServiceXml.sendGet(urlString);
			// getInputStream throws IOException on a network error or an HTTP error status. The
			// catch then disconnects and returns null, just as for a reply that cannot be parsed.
			commnetlist = parseLandPersonalRoom(dataFirstconn.getInputStream());
			if (dataFirstconn != null)
				dataFirstconn.disconnect();
		} catch (Exception e) {
			if (dataFirstconn != null)
				dataFirstconn.disconnect();
			Log.v("ServiceXml::landPersonalRoom", e.toString());
			commnetlist = null;
		}
		return commnetlist;
	}

	/**
	 * Parses a personal room reply into XDataPersonnalRoom, including its media list. Returns null
	 * on any parse error, a bad number, or a root other than xxtd.
	 */
	private static XDataPersonnalRoom parsePersonalRoom(InputStream is) {
		XDataPersonnalRoom commnetlist = new XDataPersonnalRoom();
		// Created up front so that a reply with no medias element, or an empty one, still gives an
		// empty list rather than null.
		commnetlist.mediaList =new Vector<XData.XDataMedia>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// With this feature on, any reply carrying a DOCTYPE fails in parse, so the method
				// returns null. If the parser rejects the feature, parsing goes on with its
				// default settings.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				// 解析器不支持该特性时保持默认设置
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dt = db.parse(is);

			Element root = dt.getDocumentElement();
			// A root other than xxtd is treated like a parse failure: the method returns null and
			// logs nothing.
			if (root.getNodeName().compareTo("xxtd") != 0)
				return null;

			NodeList nodeList = root.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				Element elemnet = (Element) nodeList.item(i);
				if (Node.ELEMENT_NODE == node.getNodeType()) {
					if ("userid".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						// Only the first child node's text is read. If the same tag appears more
						// than once under root, the last one wins, because each match overwrites
						// the field.
						commnetlist.uid = node.getFirstChild().getNodeValue().trim();
					}
					
					if ("nickname".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						commnetlist.nickName = node.getFirstChild().getNodeValue().trim();
					}
					
					if ("homepage".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						commnetlist.website =node.getFirstChild().getNodeValue().trim();
					}
					
					if ("factorydetail".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						commnetlist.introduce =node.getFirstChild().getNodeValue().trim();
					}
					
					if ("username".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						commnetlist.userName =node.getFirstChild().getNodeValue().trim();
					}
					
					if ("photo".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						commnetlist.PhotoheadUrl =node.getFirstChild().getNodeValue().trim();
					}
					
					if ("fensicount".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						// Integer.valueOf throws NumberFormatException on text such as "12a", or
						// on an element holding only whitespace. The outer catch then drops the
						// whole object and returns null, never a partial result. The same applies
						// to the other counts.
						commnetlist.fensiCount=Integer.valueOf(temp);
					}
					
					if ("guanzhucount".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						commnetlist.guanZhuCount=Integer.valueOf(temp);
					}
					if ("piccount".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						commnetlist.picCount=Integer.valueOf(temp);
					}
					if ("userlevel".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						commnetlist.userLevel=Integer.valueOf(temp);
					}
					if ("guanzhuflag".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						// Only the exact number 1 sets the flag. "0", "2" or "-1" all clear it.
						// Text that is not a number throws, and the whole parse returns null.
						if(Integer.valueOf(temp)==1){//已关注
							commnetlist.guanZhuFlag=true;
						}else{//未关注
							commnetlist.guanZhuFlag=false;
						}
						
					}
					if ("shield".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						if(Integer.valueOf(temp)==1){//已屏蔽
							commnetlist.shieldflag=true;
						}else{//未屏蔽
							commnetlist.shieldflag=false;
						}
						
					}
					
					if ("showpicflag".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						if(Integer.valueOf(temp)==1){
							commnetlist.showpicflag=true;
						}else{
							commnetlist.showpicflag=false;
						}
						
					}
					
					// An empty medias element has no first child, so it is skipped and mediaList
					// stays empty.
					if ("medias".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						// getElementsByTagName searches every descendant of medias, not only its
						// direct children, so a media element at any depth is collected. Items are
						// added in document order, and duplicates are kept.
						NodeList medianodeList = elemnet.getElementsByTagName("media");
						for (int j = 0; j < medianodeList.getLength(); j++) {
							XDataMedia commnetitem = new XDataMedia();
							Element mediaelemnet = (Element) medianodeList.item(j);
							NodeList meidachilidnList = mediaelemnet.getChildNodes();
							
							commnetitem=getMediaData(meidachilidnList,mediaelemnet);

							
							commnetlist.mediaList.add(commnetitem);
						}
					}
					
					
				}
			}
			return commnetlist;
		}catch (Exception ioe) {
			Log.v("ServiceXml::parsePersonalRoom", ioe.toString());
			return null;
		}
	}
	/**
	 * 解析个人空间xml
	 */
	private static XLandDataPersonnalRoom parseLandPersonalRoom(
			InputStream is) {
		// Parses a personal room reply into XLandDataPersonnalRoom with its image list. The
		// failure rules match parsePersonalRoom: any exception, or a root other than xxtd, gives
		// null.
		XLandDataPersonnalRoom commnetlist = new XLandDataPersonnalRoom();
		// Created up front so that a reply with no imagelist, or an empty one, still gives an
		// empty image list rather than null.
		commnetlist.lstImages = new Vector<XDataImage>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				// 解析器不支持该特性时保持默认设置
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dt = db.parse(is);

			Element root = dt.getDocumentElement();
			if (root.getNodeName().compareTo("xxtd") != 0)
				return null;

			NodeList nodeList = root.getChildNodes();
			// Only direct children of root are inspected. Unknown tags are ignored, and the order
			// of tags in the reply does not matter.
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				Element elemnet = (Element) nodeList.item(i);
				if (Node.ELEMENT_NODE == node.getNodeType()) {
					if ("userid".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						commnetlist.uid = node.getFirstChild().getNodeValue().trim();
					}
					
					if ("nickname".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						commnetlist.nickName = node.getFirstChild().getNodeValue().trim();
					}
					
					if ("username".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						commnetlist.userName =node.getFirstChild().getNodeValue().trim();
					}
					
					if ("homepage".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						commnetlist.website =node.getFirstChild().getNodeValue().trim();
					}
					
					if ("factorydetail".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						commnetlist.introduce =node.getFirstChild().getNodeValue().trim();
					}
					if ("photo".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						commnetlist.PhotoheadUrl =node.getFirstChild().getNodeValue().trim();
					}
					
					if ("fensicount".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						commnetlist.fensiCount=Integer.valueOf(temp);
					}
					
					if ("guanzhucount".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						commnetlist.guanZhuCount=Integer.valueOf(temp);
					}
					if ("piccount".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						commnetlist.picCount=Integer.valueOf(temp);
					}
					if ("userlevel".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						commnetlist.userLevel=Integer.valueOf(temp);
					}
					if ("guanzhuflag".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						if(Integer.valueOf(temp)==1){//已关注
							commnetlist.guanZhuFlag=true;
						}else{//未关注
							commnetlist.guanZhuFlag=false;
						}
						
					}
					if ("shield".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						if(Integer.valueOf(temp)==1){//已屏蔽
							commnetlist.shieldflag=true;
						}else{//未屏蔽
							commnetlist.shieldflag=false;
						}
						
					}
					if ("showpicflag".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						String temp =node.getFirstChild().getNodeValue().trim();
						if(Integer.valueOf(temp)==1){
							commnetlist.showpicflag=true;
						}else{
							commnetlist.showpicflag=false;
						}
						
					}
					

					// An empty imagelist has no first child, so it is skipped. Only img elements
					// are read, at any depth below imagelist.
					if ("imagelist".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						NodeList imgList = elemnet.getElementsByTagName("img");
						for (int y = 0; y < imgList.getLength(); y++) {
							XDataImage commnetitem = new XDataImage();
							Element imgnode = (Element) imgList.item(y);
							// getAttribute returns an empty string, not null, when the attribute
							// is absent. So url and pid are never null, but they may be empty.
							commnetitem.url= imgnode.getAttribute("url").trim();
							commnetitem.pid= imgnode.getAttribute("pid").trim();
							commnetlist.lstImages.add(commnetitem);
						}
					}
				}
			}
			return commnetlist;
		} catch (Exception e) {
			Log.v("ServiceXml::parseLandPersonalRoom", e.toString());
			return null;
		}
	}
	
	/**
	 * 点赞
	 */
	public static XGoodResult articlePraise(String pid, int action) {
		String branchUrl = "browser/v3_articlepraise.jsp?";
		String urlString = XGlobalData.service + branchUrl 
				+ "sid="+ XGlobalData.sid + "&" 
				+ "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" 
				+ "cid=" + XGlobalData.cid + "&" 
				+ "vid=" + XGlobalData.vid + "&"
				+ "pid=" + pid + "&"
				+ "action=" + String.valueOf(action);
		HttpURLConnection dataFirstconn = null;
		// Replaced by parseGoodResult's result, or set to null by the catch. Callers never get the
		// empty default object back.
		XGoodResult datafirstconn = new XGoodResult();
		try {
			dataFirstconn = ServiceXml.sendGet(urlString);
			datafirstconn = parseGoodResult(dataFirstconn.getInputStream());
			if (dataFirstconn != null) dataFirstconn.disconnect();
		} catch (Exception e) {
			if (dataFirstconn != null) dataFirstconn.disconnect();
			Log.v("ServiceXml::articlePraise", e.toString());
			datafirstconn = null;
		}
		return datafirstconn;
	}
	
	/**
	 * 评论
	 */
	public static XGoodResult articleComment(String outString, String pid, String uid3) {
		String branchUrl = "browser/v3_articlecomment.jsp?";
		String urlString = XGlobalData.service + branchUrl 
				+ "sid="+ XGlobalData.sid + "&" 
				+ "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" 
				+ "cid=" + XGlobalData.cid + "&" 
				+ "vid=" + XGlobalData.vid + "&"
				+ "pid=" + pid + "&"
				+ "uid3=" + uid3;
		XGoodResult datafirstconn = new XGoodResult();
		HttpURLConnection dataFirstconn = null;
		try {
			// The comment text goes to sendPost along with the URL. pid and uid3 still travel in
			// the query string.
			dataFirstconn = ServiceXml.sendPost(outString, urlString);
			datafirstconn = parseGoodResult(dataFirstconn.getInputStream());
			if (dataFirstconn != null) dataFirstconn.disconnect();
		} catch (Exception e) {
			if (dataFirstconn != null) dataFirstconn.disconnect();
			Log.v("ServiceXml::articleComment", e.toString());
			datafirstconn = null;
		}
		return datafirstconn;
	}
	
	/**
	 * 举报
	 */
	public static XGoodResult reportIllegal(String outString, String tid) {
		String branchUrl = "browser/v3_reportillegal.jsp?";
		String urlString = XGlobalData.service + branchUrl 
				+ "sid="+ XGlobalData.sid + "&" 
				+ "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" 
				+ "cid=" + XGlobalData.cid + "&" 
				+ "vid=" + XGlobalData.vid + "&"
				+ "tid=" + tid;
		XGoodResult datafirstconn = new XGoodResult();
		HttpURLConnection dataFirstconn = null;
		try {
			dataFirstconn = ServiceXml.sendPost(outString, urlString);
			datafirstconn = parseGoodResult(dataFirstconn.getInputStream());
			if (dataFirstconn != null) dataFirstconn.disconnect();
		} catch (Exception e) {
			if (dataFirstconn != null) dataFirstconn.disconnect();
			Log.v("ServiceXml::articleComment", e.toString());
			datafirstconn = null;
		}
		return datafirstconn;
	}
	
	/**
	 * 屏蔽用户
	 */
	public static XGoodResult shieldUser(String uid2) {
		String branchUrl = "browser/shielduser.jsp?";
		String urlString = XGlobalData.service + branchUrl
				+ "sid=" + XGlobalData.sid + "&"
				+ "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&"
				+ "cid=" + XGlobalData.cid + "&"
				+ "vid=" + XGlobalData.vid + "&"
				+ "uid2=" + uid2;
		XGoodResult datafirstconn = new XGoodResult();
		HttpURLConnection dataFirstconn = null;
		try {
			dataFirstconn = ServiceXml.sendGet(urlString);
			datafirstconn = parseGoodResult(dataFirstconn.getInputStream());
			if (dataFirstconn != null) dataFirstconn.disconnect();
		} catch (Exception e) {
			if (dataFirstconn != null) dataFirstconn.disconnect();
			Log.v("ServiceXml::shieldUser", e.toString());
			datafirstconn = null;
		}
		return datafirstconn;
	}
	
	/**
	 * 删除微博
	 */
	public static XGoodResult deleteArticle(String pid) {
		String branchUrl = "browser/v3_deletearticle.jsp?";
		String urlString = XGlobalData.service + branchUrl 
				+ "sid="+ XGlobalData.sid + "&" 
				+ "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&"
				+ "cid=" + XGlobalData.cid + "&"
				+ "vid=" + XGlobalData.vid + "&"
				+ "pid=" + pid;
		HttpURLConnection dataFirstconn = null;
		XGoodResult datafirstconn = new XGoodResult();
		try {
			dataFirstconn = ServiceXml.sendGet(urlString);
			datafirstconn = parseGoodResult(dataFirstconn.getInputStream());
			if (dataFirstconn != null) dataFirstconn.disconnect();
		} catch (Exception e) {
			if (dataFirstconn != null) dataFirstconn.disconnect();
			Log.v("ServiceXml::deleteArticle", e.toString());
			datafirstconn = null;
		}
		return datafirstconn;
	}
	
	/**
	 * 删除旅记
	 */
	public static XGoodResult delTraval(String tid) {
		String branchUrl = "browser/deltravel.jsp?";
		String urlString = XGlobalData.service + branchUrl
				+ "sid=" + XGlobalData.sid + "&"
				+ "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&"
				+ "cid=" + XGlobalData.cid + "&"
				+ "vid=" + XGlobalData.vid + "&"
				+ "tid=" + tid;
		HttpURLConnection dataFirstconn = null;
		XGoodResult datafirstconn = new XGoodResult();
		try {
			dataFirstconn = ServiceXml.sendGet(urlString);
			datafirstconn = parseGoodResult(dataFirstconn.getInputStream());
			if (dataFirstconn != null) dataFirstconn.disconnect();
		} catch (Exception e) {
			if (dataFirstconn != null) dataFirstconn.disconnect();
			Log.v("ServiceXml::delTraval", e.toString());
			datafirstconn = null;
		}
		return datafirstconn;
	}
	
	/**
	 * 获取微博评论
	 * url参数：sid/ver/uid/cid/vid, pid, pageindex, pagenum
	 */
	public static XDataCommentList articleCommentList(String pid,int pageIndex,int pageNum) {
		String branchUrl = "browser/v3_articlecommentlist.jsp?";
		String urlString = XGlobalData.service + branchUrl 
				+ "sid="+ XGlobalData.sid + "&" 
				+ "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" 
				+ "cid=" + XGlobalData.cid + "&"
				+ "vid=" + XGlobalData.vid + "&"
				+ "pid=" + pid
				+"&pageindex="+pageIndex
				+"&pagenum="+pageNum;
			
		HttpURLConnection dataFirstconn = null;
		XDataCommentList commnetlist = new XDataCommentList();
		try {
			dataFirstconn = ServiceXml.sendGet(urlString);
			commnetlist = parseArticleCommentList(dataFirstconn.getInputStream());
			if (dataFirstconn != null) dataFirstconn.disconnect();
		} catch (Exception e) {
			if (dataFirstconn != null) dataFirstconn.disconnect();
			Log.v("ServiceXml::articleCommentList", e.toString());
			commnetlist = null;
		}
		return commnetlist;
	}
	
	/**
	 * 解析微博评论列表
	 */
	private static XDataCommentList parseArticleCommentList(InputStream is) {
		XDataCommentList commnetlist = new XDataCommentList();
		commnetlist.commentList = new Vector<XDataCommentItem>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				// 解析器不支持该特性时保持默认设置
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dt = db.parse(is);

			Element root = dt.getDocumentElement();
			if (root.getNodeName().compareTo("xxtd") != 0)
				return null;

			// Collects comment elements at any depth under root, in document order, including a
			// comment nested inside another element.
			NodeList nodeList=root.getElementsByTagName("comment");
				commnetlist.commentList =getDataCommnetItem(nodeList);
			return commnetlist;
		} catch (Exception ioe) {
			Log.v("ServiceXml::parseArticleCommentList", ioe.toString());
			return null;
		}
	}
	
	/**
	 * 上传微博
	 */
	public static XGoodResult uploadWeibo(String pid) {
		String branchUrl = "browser/v3_uploadweibo.jsp?";
		String urlString = XGlobalData.service + branchUrl 
				+ "sid="+ XGlobalData.sid + "&" 
				+ "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" 
				+ "cid=" + XGlobalData.cid + "&" 
				+ "vid=" + XGlobalData.vid + "&"
				+ "pid=" + pid;
			
		HttpURLConnection dataFirstconn = null;
		XGoodResult datafirstconn = new XGoodResult();
		try {
			dataFirstconn = ServiceXml.sendGet(urlString);
			datafirstconn = parseGoodResult(dataFirstconn.getInputStream());
			if (dataFirstconn != null) dataFirstconn.disconnect();
		} catch (Exception e) {
			if (dataFirstconn != null) dataFirstconn.disconnect();
			Log.v("ServiceXml::uploadWeibo", e.toString());
			datafirstconn = null;
		}
		return datafirstconn;
	}
}
