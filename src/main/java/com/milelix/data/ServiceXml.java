/*
 * Wraps the app's calls to an HTTP server that answers in XML, turning each reply into XData
 * objects for the rest of the app. An endpoint method builds a query string from
 * XGlobalData.service, a page name and the session values held in XGlobalData, opens the request
 * through sendGet or sendPost (or its own POST for streamed uploads), passes the reply stream to a
 * private DOM parser and then disconnects. Most parsers accept only a document whose root element
 * is xxtd and copy the trimmed text of known child elements into fields, turning some into ints or
 * booleans. Failures are mostly turned into a null return rather than an exception. The static
 * currentTempFilePath is shared: update sets it and getUserphoto writes to it.
 */
package com.milelix.data;

import android.util.Log;
import com.milelix.data.XData.XAddressData;
import com.milelix.data.XData.XAddressDataList;
import com.milelix.data.XData.XDataCommentItem;
import com.milelix.data.XData.XDataCommentList;
import com.milelix.data.XData.XDataImage;
import com.milelix.data.XData.XDataMedia;
import com.milelix.data.XData.XDataMediaList;
import com.milelix.data.XData.XDataMediaListCount;
import com.milelix.data.XData.XDataPersonnalRoom;
import com.milelix.data.XData.XDataResult;
import com.milelix.data.XData.XDataUserCountList;
import com.milelix.data.XData.XDataUserList;
import com.milelix.data.XData.XGoodResult;
import com.milelix.data.XData.XLandDataPersonnalRoom;
import com.milelix.data.XData.XLoginResult;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers that call the browser endpoints under XGlobalData.service plus a page name, always
 * sending the session values sid, ver, uid, cid and vid, and reading XML replies whose root must be
 * xxtd. Every public method returns null on any failure, so callers must check for null.
 */
public class ServiceXml {
	/**
	 * Target file for getUserphoto. update replaces it with the absolute path of the file it just
	 * downloaded, so a getUserphoto call made after update writes into that downloaded file
	 * instead of this default.
	 */
	static String currentTempFilePath = "/sdcard/temptest.xxp";
	
	
	
	/****************************************************************************
	  	Function : sendGet
		@param path 要访问的服务器地址
	  	return HttpURLConnection
	*****************************************************************************/
	public static HttpURLConnection sendGet(String path){

		// Opens a GET connection to path with text/xml and UTF-8 headers and returns it unread, so
		// the caller owns it and must read its input stream and disconnect it. A malformed URL or
		// a failure while opening disconnects whatever was opened and returns null. The endpoint
		// methods do not test for that null: their next call, getInputStream, throws
		// NullPointerException, and their catch turns that into a null result.
		HttpURLConnection conn = null;
		try{
	    		URL url = new URL(path);
	    		conn = (HttpURLConnection) url.openConnection();
	    		
	    		conn.setDoInput(true);
	    		conn.setDoOutput(true);
	    		conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("Charset", "UTF-8");

		}catch(Exception e){
			if(conn!=null)
				conn.disconnect();
			Log.v("ServiceXml::sendGet", e.toString());
			return null;
		}
		
		// Runs only when the connection was set up. getContentLength connects if needed and
		// reports the length declared in the reply header, or -1 when the server declares none.
		// That declared figure, not a count of bytes actually read, is added to XGlobalData.sFlux.
		if (conn != null) {
			XGlobalData.sFlux += conn.getContentLength();
		}
		
		return conn;
	}

	/****************************************************************************
	  	Function : sendpost
		@param outString POST数据
		@param path 要访问的服务器地址
	  	return HttpURLConnection
	*****************************************************************************/
	private static HttpURLConnection sendPost(String outString, String path){

		// Opens a POST connection, writes outString to the request body as UTF-8 and closes the
		// writer before returning. The request body is therefore complete when the caller asks for
		// the reply. Any failure, including a write error, disconnects, sets conn to null and
		// returns that null. The caller's getInputStream then throws, and its catch produces the
		// null result.
		HttpURLConnection conn = null;
		try{
	    		URL url = new URL(path);
	    		conn = (HttpURLConnection) url.openConnection();
	    		
	    		conn.setDoInput(true);
	    		conn.setDoOutput(true);
	    		conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("Charset", "UTF-8");
			// The writer's charset decides the bytes on the wire. The Charset request property
			// only labels them, so these two values must be kept in step.
			OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(),  "utf-8");
			out.write(outString);
			out.flush();
			// Closing the writer also closes the connection's output stream. After this point only
			// the reply can be read.
			out.close();

		}catch(Exception e){
			if(conn!=null)
				conn.disconnect();
			Log.v("ServiceXml::sendPost", e.toString());
			conn = null;
		}
		
		return conn;
	}
	
	/****************************************************************************
  	Function : getDataCommnetItem
	@param nodeList node of media
  	return vector of XDataCommentItem
*****************************************************************************/
private static Vector<XData.XDataCommentItem> getDataCommnetItem(NodeList nodeList){
	// Builds one XDataCommentItem for each element in nodeList, keeping list order. It copies the
	// trimmed text of the time, userid, content, nickname and tid children into time, uid,
	// commContent, commNick and tid. A child element with no text node leaves its field at the
	// default. The XDataCommentList object only carries the vector, and that vector is what is
	// returned. Any exception returns null, and callers store that null in place of a list.
	XData.XDataCommentList commnetlist = new XData.XDataCommentList();
	commnetlist.commentList = new Vector<XData.XDataCommentItem>();
	try{
    		for(int i=0; i<nodeList.getLength(); i++){
    			// Both callers pass a list from getElementsByTagName, which holds only Element
    			// nodes, so this cast holds.
    			Element elemnet = (Element)nodeList.item(i);
    			XData.XDataCommentItem commnetitem = new XData.XDataCommentItem();
    			NodeList chilidnList = elemnet.getChildNodes();
    			for(int y=0; y<chilidnList.getLength(); y++){
    				Node node = chilidnList.item(y);
		    	// Node type 1 is ELEMENT_NODE. Whitespace text and other non-element children
		    	// between tags are skipped here.
		    	if (1 == node.getNodeType()){ // 元素Element
					if ("time".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetitem.time = value.trim();
					}
					if ("userid".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						String value = node.getFirstChild().getNodeValue();
						commnetitem.uid = value.trim();
					}
					if ("content".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						String value = node.getFirstChild().getNodeValue();
						commnetitem.commContent = value.trim();
					}
					if ("nickname".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						String value = node.getFirstChild().getNodeValue();
						commnetitem.commNick = value.trim();
					}	
					if ("tid".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						String value = node.getFirstChild().getNodeValue();
						commnetitem.tid = value.trim();
					}	
		    	}
    			}
    			// An item is added even when none of the known children were present. Its fields
    			// then all keep their defaults.
    			commnetlist.commentList.add(commnetitem);
		}
	}
	catch(Exception e){
		Log.v("ServiceXml::getDataCommnetItem", e.toString());
		return null;
	}
	return commnetlist.commentList;
}
	
	
/****************************************************************************
  	Function : getCareMediaData
	@param nodeList of media。Element of media。
  	return XDataImage
*****************************************************************************/
private static XData.XDataImage getCareMediaData(NodeList chilidnList, Element element){
	// Reads one media entry for the multi-message feed. A mediaid child becomes pid and a picurl
	// child becomes url, both trimmed. Any other child tag is ignored. An exception makes the
	// result null, and parseMutilDyyamicMain adds that null to the message's image list as is.
	XData.XDataImage commnetmedia = new XData.XDataImage();
	
		try{
   			for(int y=0; y<chilidnList.getLength(); y++){
   				Node node = chilidnList.item(y);
		    	if (1 == node.getNodeType()){ // 元素Element
					if ("mediaid".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.pid = value.trim();
					}
					if ("picurl".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						String value = node.getFirstChild().getNodeValue();
						commnetmedia.url = value.trim();
					}
		    	}
   			}
		}
		catch(Exception e){
			Log.v("ServiceXml::getCareMediaData", e.toString());
			commnetmedia = null;
		}
	return commnetmedia;
}
	
	

	/****************************************************************************
		Function : getMediaData
		@param nodeList of media。Element of media。
		return XDataMedia
	*****************************************************************************/
	private static XData.XDataMedia getMediaData(NodeList chilidnList, Element element){
		// Fills one XDataMedia from the direct children of a media element. Each known tag sets
		// one field from its trimmed first text node; unknown tags are ignored. The two vectors
		// are created first, so a media with no comments or pictures yields empty lists rather
		// than null. Any exception, such as non-numeric count text, makes the whole media null.
		// The list-building callers add that null entry without checking.
		XData.XDataMedia commnetmedia = new XData.XDataMedia();
		commnetmedia.commItemList = new Vector<XData.XDataCommentItem>();
		commnetmedia.picUrls = new Vector<String>();
		try{
   			for(int y=0; y<chilidnList.getLength(); y++){
   				Node node = chilidnList.item(y);
		    	if (1 == node.getNodeType()){ // 元素Element
					
					if ("nickname".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.nickName = value.trim();
					}

					// The travelid tag fills trid. The field name differs from the tag, so search
					// by tag when tracing a value from the XML.
					if ("travelid".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.trid = value.trim();
					}
					
					if ("traveltitle".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.travelTitle = value.trim();
					}
					
					if ("username".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.username = value.trim();
					}
					if ("mediaid".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.mediaid = value.trim();
					}
					if ("mediacontent".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.mediacontent = value.trim();
					}
					// The headerurl tag fills strHeaderUrl, while picurl fills picUrl. The two
					// URLs come from different tags.
					if ("headerurl".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.strHeaderUrl = value.trim();
					}
					if ("picurl".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.picUrl = value.trim();
					}
					if ("dis".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.dis = value.trim();
					}
					if ("time".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.time = value.trim();
					}	
					
					if ("title".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.title = value.trim();
					}	
					
					if ("address".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.address = value.trim();
					}	
					if ("userid".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						String value = node.getFirstChild().getNodeValue();
						/*trim()去除首尾空格*/
						commnetmedia.uid = value.trim();
					}
					// Integer.valueOf accepts only a plain integer after trimming: "12" stores 12,
					// but "12a" or "" throws NumberFormatException. That exception reaches the
					// outer catch and drops the entire media to null, not just this field.
					if ("zancount".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						
						String temp=node.getFirstChild().getNodeValue().trim();
						commnetmedia.zanCount = Integer.valueOf(temp);
						
						
					}
					// Read like zancount. A bad number here also discards the whole media.
					if ("pingluncount".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						
						String temp = node.getFirstChild().getNodeValue().trim();
						commnetmedia.pingLunCount = Integer.valueOf(temp);
					
						
					}
					// Maps the numeric flag to a boolean. "0" gives zhanFlag true, and any other
					// number, such as "1" or "2", gives false. Non-numeric text throws and nulls
					// the media.
					if ("zanflag".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
				
						String temp=node.getFirstChild().getNodeValue().trim();
						int zanflag = Integer.valueOf(temp);
						//0代表可赞
						if(zanflag==0){
							commnetmedia.zhanFlag = true;
						}
						else{
							commnetmedia.zhanFlag = false;
						}
					}
					// The search runs over the whole media element passed in, not only this
					// commentlist child. Any item element at any depth below the media therefore
					// becomes a comment. The result replaces the empty vector made above, and it
					// is null if getDataCommnetItem failed.
					if ("commentlist".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						NodeList commnetnode = element.getElementsByTagName("item");
						commnetmedia.commItemList =  getDataCommnetItem(commnetnode);;
					}
					
					// Like commentlist, this searches the whole media element for pic elements.
					// Each one adds its trimmed url attribute, in document order. A pic without a
					// url attribute adds an empty string, since DOM getAttribute returns "" for a
					// missing attribute.
					if ("picurls".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						NodeList commnetnode = element.getElementsByTagName("pic");
						 for (int i = 0; i < commnetnode.getLength(); i++) {
				                Element personElement = (Element) commnetnode.item(i);
				               
				                commnetmedia.picUrls.add(personElement.getAttribute("url").trim());
				                 
				           
				             }  
						
					}
					
		    	}
   			}
		}
		catch(Exception e){
			Log.v("ServiceXml::getMediaData", e.toString());
			return null;
		}
		return commnetmedia;
	}
	
	/* 赞。线程返回的数据*/
	private static XData.XGoodResult parseGoodResult(InputStream is){   
		// Parses the short status reply used by the action endpoints (praise, comment, delete,
		// upload and others). It reads the integer text of the result child under an xxtd root
		// into result. A different root, unparsable XML or non-numeric result text returns null. A
		// reply with no result child returns the object with result at its default.
		XData.XGoodResult xdataresult  = new XData.XGoodResult();;
		try   
		{   
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();   
				// 禁止DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder db = dbf.newDocumentBuilder();   
				Document doc = db.parse(is);    
			    Element rootElement = doc.getDocumentElement();
	            // compareTo equal to zero is an exact, case-sensitive match, so a root named XXTD
	            // is rejected.
	            if(rootElement.getNodeName().compareTo("xxtd")==0){
	            	NodeList nList = rootElement.getChildNodes();
	            	for(int i=0;i<nList.getLength();i++){
	            		Node node = nList.item(i);

	            		if (1 == node.getNodeType()){ // 元素Element
							if ("result".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
								/*下一个元素的值*/
								String temp = node.getFirstChild().getNodeValue().trim();
								xdataresult.result = Integer.valueOf(temp);

							}
						}
	            	}
	            }else{
	            	return null;
	            }
        	
			} catch (Exception e){
				Log.v("ServiceXml::parseGoodResult", e.toString());
				return null;
			}
			return xdataresult ;
    }  
	/*登录的线程返回的数据或者其他一些返回result desc 和 blogname。 ，普通返回数据 */
	private static XData.XDataResult parseXdataresult(InputStream is){   
		// Parses the general status reply for userRegister and recordGoodFriend. From direct
		// children of xxtd it copies result and desc as trimmed text, along with username and
		// nickname. Unlike parseGoodResult, result stays a String here, so "0" and "ok" both pass.
		// Each child of blogs adds its name attribute to xblogName. A wrong root or any exception
		// yields null.
		XData.XDataResult xdataresult  = new XData.XDataResult();;
		try   
		{   
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();   
				// 禁止DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder db = dbf.newDocumentBuilder();   
				Document doc = db.parse(is);    
			    Element rootElement = doc.getDocumentElement();
	            if(rootElement.getNodeName().compareTo("xxtd")==0){
	            	NodeList nList = rootElement.getChildNodes();
	            	for(int i=0;i<nList.getLength();i++){
	            		Node node = nList.item(i);

	            		if (1 == node.getNodeType()){ // 元素Element

							if ("result".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
								/*下一个元素的值*/
								String temp = node.getFirstChild().getNodeValue().trim();
								xdataresult.result = temp.trim();
							}
							if ("desc".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
								/*下一个元素的值*/
								xdataresult.desc = node.getFirstChild().getNodeValue().trim();
							}
							//返回username
							if ("username".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
								/*下一个元素的值*/
								xdataresult.username = node.getFirstChild().getNodeValue().trim();
							}
							//返回nickname
							if ("nickname".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
								/*下一个元素的值*/
								xdataresult.nickname = node.getFirstChild().getNodeValue().trim();
							}
							// blogs is matched even when it has no children. The vector is created
							// only on a match, so without a blogs element xblogName keeps its
							// default, while an empty blogs element gives an empty vector.
							if ("blogs".equals(node.getNodeName().trim())) 
							{
								NodeList yList = node.getChildNodes();
								xdataresult.xblogName = new Vector<String>();
				           	for(int y=0;y<yList.getLength();y++){
				           		 Element yelement = (Element)yList.item(y);
				           		    // The null test covers item returning null. Each remaining
				           		    // child adds its trimmed name attribute, or "" when the
				           		    // attribute is missing.
				           		    if(yelement!=null){
				           		    	 xdataresult.xblogName.add(yelement.getAttribute("name").trim());
				           		    }
				           	}
							}
						}
	            	}
	            }else{
	            	xdataresult = null;
	            }
			} catch (Exception e){
				Log.v("ServiceXml::parseUserRegister", e.toString());
				xdataresult = null;
			}
			return xdataresult ;
    }  
	/* 返回 第几页 页面上有几个*/
	private static  String selectPageParm(int pageindex,int pagenum){
		// Builds the optional paging suffix, treating zero as "leave this parameter out".
		// selectPageParm(2, 10) gives "&pageindex=2&pagenum=10". selectPageParm(0, 10) gives
		// "&pagenum=10", selectPageParm(3, 0) gives "&pageindex=3", and (0, 0) gives "". Because
		// the suffix begins with "&" or is empty, callers append it directly after another
		// parameter.
		String path = "";
		if(pageindex!=0&&pagenum!=0){
			path = "&pageindex="+String.valueOf(pageindex)+"&pagenum="+String.valueOf(pagenum);
		}else if(pageindex!=0){
			path = "&pageindex="+String.valueOf(pageindex);
		}else if(pagenum!=0){
			path = "&pagenum="+String.valueOf(pagenum);
		}
		return path;
	}
	/* 返回所有users的信息 */
	private static XData.XDataUserList getUserList(Element rootElement){
		// Collects one XDataUser for each user element anywhere below rootElement, in document
		// order. From its direct children it copies userid, nickname, username, headerurl and
		// weiboid as trimmed text and turns guanzhu into a boolean. Any exception returns null, so
		// a single bad guanzhu value loses the whole list.
		XData.XDataUserList commnetlist = new XData.XDataUserList();
    	commnetlist.userList = new Vector<XData.XDataUser>();
    	NodeList nodeList = rootElement.getElementsByTagName("user");
    	try{
    		for(int i=0; i<nodeList.getLength(); i++){
    			// getElementsByTagName returns only Element nodes, so this cast holds.
    			Element elemnet = (Element)nodeList.item(i);
    			NodeList chilidnList = elemnet.getChildNodes();
    			XData.XDataUser commnetitem = new XData.XDataUser();
    			for(int y=0; y<chilidnList.getLength(); y++){
    				Node node = chilidnList.item(y);
    				if (1 == node.getNodeType()){ // 元素Element
				    	if ("userid".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
				    		/*下一个元素的值*/
						commnetitem.userId = node.getFirstChild().getNodeValue().trim();
				    	}
				    	if ("nickname".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
				    		/*下一个元素的值*/
						commnetitem.nickName = node.getFirstChild().getNodeValue().trim();
				    	}
				    	if ("username".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
				    		/*下一个元素的值*/
						commnetitem.userName = node.getFirstChild().getNodeValue().trim();
				    	}
				    	// guanzhu "1" gives guanZhu true, and any other number gives false, so "0"
				    	// and "2" both read as false. Non-numeric text throws into the catch.
				    	if ("guanzhu".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
				    		/*下一个元素的值*/
				    		String temp = node.getFirstChild().getNodeValue().trim();
						int guanzhu = Integer.valueOf(temp);
						if(guanzhu==1){
							commnetitem.guanZhu = true;
						}
						else{
							commnetitem.guanZhu = false;
						}
				    	}
				    	if ("headerurl".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
				    		/*下一个元素的值*/
						commnetitem.headerUrl = node.getFirstChild().getNodeValue().trim();
				    	}
				    	if ("weiboid".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
				    		/*下一个元素的值*/
						commnetitem.weiboid = node.getFirstChild().getNodeValue().trim();
				    	}
				    }
    			}
    			commnetlist.userList.add(commnetitem);
    		}
		}
		catch(Exception e){
			Log.v("ServiceXml::getUserList", e.toString());
			return null;
		}
    	return commnetlist;
	}
	
	/* 返回用户列表及页数 */
	private static XData.XDataUserCountList parseUserCountList(InputStream is){   
		// Parses a paged user list. An integer pagecount child sets pageCount, and a userlist
		// child is handed to getUserList. Without a userlist child the empty vector made here is
		// returned. If getUserList returns null, reading its userList throws, and the whole result
		// becomes null.
		XData.XDataUserCountList xdataresult  = new XData.XDataUserCountList();
		XData.XDataUserList userlist = new XData.XDataUserList();
		userlist.userList = new Vector<XData.XDataUser>();
		xdataresult.userList = new Vector<XData.XDataUser>();
		try   
		{   
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();   
				// 禁止DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder db = dbf.newDocumentBuilder();   
				Document doc = db.parse(is);    
			    Element rootElement = doc.getDocumentElement();
	            if(rootElement.getNodeName().compareTo("xxtd")==0){
	            	NodeList nList = rootElement.getChildNodes();
	            	for(int i=0;i<nList.getLength();i++){
	            		Node node = nList.item(i);
	            		if (1 == node.getNodeType()){ // 元素Element
	            			//返回页数
							if ("pagecount".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
								/*下一个元素的值*/
								String temp = node.getFirstChild().getNodeValue().trim();
								// pagecount must be integer text. "3" stores 3, and anything else
								// makes the whole reply null.
								xdataresult.pageCount = Integer.valueOf(temp);
							}
							//返回用户列表
							if ("userlist".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
								/*下一个元素的值*/
								Element  element = (Element) nList.item(i);
								// getUserList searches below this userlist element only, so user
								// elements elsewhere in the reply are not collected.
								xdataresult.userList = getUserList(element).userList;
							}
						}
	            	}
	            }else{
	            	return null;
	            }
			} catch (Exception e){
				Log.v("ServiceXml::parseUserCountList", e.toString());
				return null;
			}
			return xdataresult ;
    }  
	
	/*获取分类数据*/
	private static XData.XDataClass getClass(Element elemnet){
			// Copies a category element's catcode, title and pic children into clsid, title and
			// imgurl. Each must be an element with a text child. An exception returns null, which
			// the callers add to their lists as is.
			XData.XDataClass dataclass = new XData.XDataClass();
			
	    	NodeList classList = elemnet.getChildNodes();
	    	
	    	try{
	    			for(int x=0; x<classList.getLength(); x++){
	    				Node classnode = classList.item(x);
				    	if (1 == classnode.getNodeType() && "catcode".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null){
				    		dataclass.clsid = classnode.getFirstChild().getNodeValue().trim();
				    	}
				    	if (1 == classnode.getNodeType()&&"title".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null){
				    		dataclass.title = classnode.getFirstChild().getNodeValue().trim();
				    	}
				    	if (1 == classnode.getNodeType()&&"pic".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null){
				    		dataclass.imgurl = classnode.getFirstChild().getNodeValue().trim();
				    	}
	    		
	    			}
			}
			catch(Exception e){
				Log.v("ServiceXml::getClass", e.toString());
				return null;
			}
	    	
	    	return dataclass;
	}

public static XData.XDataFirstConn getFirstconnect(){
		// Sends the session handshake GET to firstconnect.jsp with the five session values from
		// XGlobalData and parses the reply with parseGetFirstconnect. The method returns null when
		// the connection could not be made, when reading fails, or when the parser returns null.
		String page = "browser/firstconnect.jsp?";
		
		String path = XGlobalData.service+page+"sid="+XGlobalData.sid+"&"+"ver="+XGlobalData.ver+"&"+"uid="+XGlobalData.uid+"&"+"cid="+XGlobalData.cid+"&"+"vid="+XGlobalData.vid;
		
		HttpURLConnection conn = null;
		XData.XDataFirstConn datafirstconn = new XData.XDataFirstConn();
		try{

			conn = sendGet(path);
			datafirstconn = parseGetFirstconnect(conn.getInputStream());
			if(conn!=null)
				conn.disconnect();
		}
		catch(Exception e){
			if(conn!=null)
				conn.disconnect();
			Log.v("ServiceXml::getFirstconnect", e.toString());
			return null;
		}
		return datafirstconn;
	}


    private static XData.XDataFirstConn parseGetFirstconnect(InputStream is) {
        // Parses the handshake reply. From attributes of the xxtd root it reads uid and the reg
        // flag. From update elements anywhere below the root it reads the update url, ver and
        // filesize. Every class element anywhere below becomes an XDataClass, and every blog
        // element with a non-empty name adds to xblogName. username, nickname and updatecontent
        // are read from direct children only. A wrong root skips the early return and falls
        // through to null.
        XData.XDataFirstConn datafirstconn = new XData.XDataFirstConn();
        datafirstconn.xdataclass = new Vector<XData.XDataClass>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();
            if (rootElement.getNodeName().compareTo("xxtd") == 0) {
                datafirstconn.uid = rootElement.getAttribute("uid").trim();
                // reg must be integer text. "1" gives true and "0" or "2" gives false. A missing
                // reg attribute reads as "", which makes parseInt throw and the whole result null.
                datafirstconn.reg = Integer.parseInt(rootElement.getAttribute("reg").trim()) == 1;
                NodeList nList = rootElement.getElementsByTagName("update");
                // Each update element overwrites the same three fields, so when several are
                // present the last one in document order wins.
                for (int i = 0; i < nList.getLength(); i++) {
                    Element element = (Element) (nList.item(i));
                    datafirstconn.updateUrl = element.getAttribute("url").trim();
                    datafirstconn.updateVer = element.getAttribute("ver").trim();
                    // filesize is parsed only when present. With no filesize attribute,
                    // updateFilesize keeps its default instead of failing. Text such as "12KB"
                    // throws and nulls the whole result.
                    if (element.getAttribute("filesize").trim().length() != 0) {
                        datafirstconn.updateFilesize = Long.parseLong(element.getAttribute("filesize").trim());
                    }
                }
                NodeList cList = rootElement.getElementsByTagName("class");
                int i = 0;
                // Walks all class elements from the first. getClass may return null, and that null
                // is still added, so the vector can hold null entries.
                for (int x = i; x < cList.getLength(); x++) {
                    Element celement = (Element) (cList.item(x));
                    XData.XDataClass dataclass = new XData.XDataClass();
                    dataclass = getClass(celement);
                    datafirstconn.xdataclass.add(dataclass);
                }
                // 标签名称列表
                NodeList yList = rootElement.getElementsByTagName("blog");

                datafirstconn.xblogName = new Vector<String>();
                for (int y = 0; y < yList.getLength(); y++) {
                    Element yelement = (Element) (yList.item(y));
                    if (yelement != null) {
                        // Blog elements whose name is missing or only whitespace are skipped, so
                        // xblogName holds only non-empty names.
                        if (yelement.getAttribute("name").trim().length() > 0) {
                            datafirstconn.xblogName.add(yelement.getAttribute("name").trim());
                        }
                    }

                }
                // Only direct children of the root are checked for these three text values. A
                // nested username elsewhere in the reply does not count.
                NodeList xxtdlist = rootElement.getChildNodes();
                for (int y = 0; y < xxtdlist.getLength(); y++) {
                    Node yelement = xxtdlist.item(y);
                    if (yelement != null) {
                        if (Node.ELEMENT_NODE == yelement.getNodeType()) {
                            if ("username".equals(yelement.getNodeName().trim()) && yelement.getFirstChild() != null) {
                                datafirstconn.username = yelement.getFirstChild().getNodeValue().trim();
                            }
                        }

                        if (Node.ELEMENT_NODE == yelement.getNodeType()) {
                            if ("nickname".equals(yelement.getNodeName().trim()) && yelement.getFirstChild() != null) {
                                datafirstconn.nickname = yelement.getFirstChild().getNodeValue().trim();
                            }
                        }
                        if (Node.ELEMENT_NODE == yelement.getNodeType()) {
                            if ("updatecontent".equals(yelement.getNodeName().trim()) && yelement.getFirstChild() != null) {
                                datafirstconn.updatecontent = yelement.getFirstChild().getNodeValue().trim();
                            }
                        }
                    }

                }

                return datafirstconn;
            }
        }
        catch (Exception e) {
            Log.v("ServiceXml::parseGetFirstconnect", e.toString());
        }

        return null;
    }

    public static XData.XDataResult userRegister(String outString) {
        // Posts the registration body outString to userregister (no .jsp suffix) with the session
        // values and reads the reply with parseXdataresult. A null from the parser is returned as
        // is, so null means a network failure, a wrong root or a parse error alike.
        String page = "browser/userregister?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&" + "uid="
                + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid;

        XData.XDataResult xdataresult = new XData.XDataResult();
        HttpURLConnection conn = null;
        try {
            conn = sendPost(outString, path);
            xdataresult = parseXdataresult(conn.getInputStream());
            if (conn != null) {
                conn.disconnect();
            }
            return xdataresult;
        }
        catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Log.v("ServiceXml::userRegister", e.toString());
        }

        return null;
    }

    public static XData.XTravalResult addtravel(String outString) {
        // Posts a new travel record and reads back its tid through parseTravlResult. The tid is
        // what uploadTravel, getTravalPhoto and delTraval later take.
        String page = "browser/addtravel.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&" + "uid="
                + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid;

        XData.XTravalResult xdataresult = new XData.XTravalResult();
        HttpURLConnection conn = null;
        try {
            conn = sendPost(outString, path);
            xdataresult = parseTravlResult(conn.getInputStream());
            if (conn != null) {
                conn.disconnect();
            }
            return xdataresult;
        }
        catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Log.v("ServiceXml::addtravel", e.toString());
        }

        return null;
    }

    private static XData.XTravalResult parseTravlResult(InputStream is) {
        // Reads only the tid direct child of an xxtd root as trimmed text. Without one, the object
        // is returned with tid at its default. A wrong root or a parse error gives null.
        XData.XTravalResult xdataresult = new XData.XTravalResult();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();
            if (rootElement.getNodeName().compareTo("xxtd") == 0) {
                NodeList nList = rootElement.getChildNodes();
                for (int i = 0; i < nList.getLength(); i++) {
                    Node node = nList.item(i);

                    if (Node.ELEMENT_NODE == node.getNodeType()) {
                        // tid
                        if ("tid".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
                            xdataresult.tid = node.getFirstChild().getNodeValue().trim();
                        }
                    }
                }
            }
            else {
                return null;
            }
        }
        catch (Exception ioe) {
            Log.v("ServiceXml::parseTravlResult", ioe.toString());
            return null;
        }

        return xdataresult;
    }

    public static XData.XGoodResult uploadTravel(String tid, String outString) {
        // Posts outString to uploadtravelphoto.jsp with tid appended raw to the query. tid must
        // therefore be URL-safe text, normally a value returned by addtravel.
        String page = "browser/uploadtravelphoto.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&" + "uid="
                + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&" + "tid=" + tid;
        XData.XGoodResult xdataresult = new XData.XGoodResult();
        HttpURLConnection conn = null;
        try {
            conn = sendPost(outString, path);
            xdataresult = parseGoodResult(conn.getInputStream());
            if (conn != null) {
                conn.disconnect();
            }
            return xdataresult;
        }
        catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Log.v("ServiceXml::updatetravel", e.toString());
        }

        return null;
    }

    /**
     * Fetches the praise list page. pagecount 0 is sent as 1, and the paging pair uses
     * selectPageParm. type chooses the parser: 2 yields an XDataMediaListCount, 1 yields an
     * XDataPhotoMain, and any other value returns null after disconnecting without an exception.
     * The declared return is XBaseData, so callers cast according to the type they passed.
     * Example: GoodPhoto(2, 20, 0, 2) appends "&pagecount=1&pageindex=2&pagenum=20&type=2".
     */
    public static XData.XBaseData GoodPhoto(int pageindex, int pagenum, int pagecount, int type)// type
                                                                                           // 获取类型1：获取头像;2:获取最新发布;
    {
        if (pagecount == 0) {
            pagecount = 1;
        }
        String page = "browser/getpraiselist.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&" + "uid="
                + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&" + "pagecount="
                + String.valueOf(pagecount) + selectPageParm(pageindex, pagenum) + "&" + "type=" + String.valueOf(type);
        XData.XBaseData data = null;
        XData.XDataPhotoMain photoMain = null;
        XData.XDataMediaListCount commnetlist = null;
        HttpURLConnection conn = null;
        try {
            conn = sendGet(path);
            // getInputStream is called only inside the chosen branch. For an unknown type no reply
            // is read, and the null data set above is returned.
            if (type == 2) {
                commnetlist = parseUserMedialist(conn.getInputStream());
                data = commnetlist;

            } else if (type == 1) {
                photoMain = parsePhotoMain(conn.getInputStream());
                data = photoMain;
            }
            if (conn != null) {
                conn.disconnect();
            }

            return data;
        }
        catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Log.v("ServiceXml::GoodPhoto", e.toString());

        }

        return null;
    }

    /**
     * Same flow as GoodPhoto against getarticlelist.jsp. pagecount 0 becomes 1, type 2 parses a
     * media list with a page count, type 1 parses an image grid, and other types return null.
     */
    public static XData.XBaseData msgPhoto(int pageindex, int pagenum, int pagecount, int type)// type
    // 获取类型1：获取头像;2:获取最新发布;
    {
        if (pagecount == 0) {
            pagecount = 1;
        }
        String page = "browser/getarticlelist.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&" + "uid="
                + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&" + "pagecount="
                + String.valueOf(pagecount) + selectPageParm(pageindex, pagenum) + "&" + "type=" + String.valueOf(type);
        XData.XBaseData data = null;
        XData.XDataPhotoMain photoMain = null;
        XData.XDataMediaListCount commnetlist = null;
        HttpURLConnection conn = null;
        try {
            conn = sendGet(path);
            if (type == 2) {
                commnetlist = parseUserMedialist(conn.getInputStream());
                data = commnetlist;

            } else if (type == 1) {
                photoMain = parsePhotoMain(conn.getInputStream());
                data = photoMain;
            }
            if (conn != null) {
                conn.disconnect();
            }

            return data;
        }
        catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Log.v("ServiceXml::msgPhoto", e.toString());

        }

        return null;
    }

    /**
     * Fetches one page of system media for category catcode, appended raw. pagecount 0 becomes 1,
     * and the reply is read as an image grid by parsePhotoMain. Any failure, including a null from
     * the parser, gives null.
     */
    public static XData.XDataPhotoMain SysMeidaListh(String catcode, int pageindex, int pagenum, int pagecount) {
        if (pagecount == 0) {
            pagecount = 1;
        }
        String page = "browser//v3_sysmedialisth.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&" + "uid="
                + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&" + "pagecount="
                + String.valueOf(pagecount) + selectPageParm(pageindex, pagenum) + "&" + "catcode=" + catcode;

        XData.XDataPhotoMain commnetlist = new XData.XDataPhotoMain();
        HttpURLConnection conn = null;
        try {
            conn = sendGet(path);
            commnetlist = parsePhotoMain(conn.getInputStream());
            if (conn != null) {
                conn.disconnect();
            }

        }
        catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Log.v("ServiceXml::SysMeidaListh", e.toString());
            commnetlist = null;
        }

        return commnetlist;
    }

    /**
     * Fetches the main photo grid with only the session values as parameters and parses it with
     * parsePhotoMain.
     */
    public static XData.XDataPhotoMain photoMain() {
        String page = "browser/v3_photomain.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&" + "uid="
                + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid;

        XData.XDataPhotoMain commnetlist = new XData.XDataPhotoMain();
        HttpURLConnection conn = null;
        try {
            conn = sendGet(path);
            commnetlist = parsePhotoMain(conn.getInputStream());
            if (conn != null) {
                conn.disconnect();
            }

        }
        catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Log.v("ServiceXml::photoMain", e.toString());
            commnetlist = null;
        }

        return commnetlist;
    }

    /**
     * Collects images from every imagelist element anywhere below an xxtd root, reading each img
     * element below it. The url and pid attributes are trimmed, and a missing attribute gives "".
     * Order follows the document: all images of the first imagelist, then the next. A wrong root
     * or a parse error returns null.
     */
    private static XData.XDataPhotoMain parsePhotoMain(InputStream is) {
        XData.XDataPhotoMain commnetlist = new XData.XDataPhotoMain();
        commnetlist.lstImages = new Vector<XData.XDataImage>();

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();
            if (rootElement.getNodeName().compareTo("xxtd") == 0) {
                NodeList nList = rootElement.getElementsByTagName("imagelist");

                for (int i = 0; i < nList.getLength(); i++) {
                    Element element = (Element) (nList.item(i));

                    NodeList chilidnList = element.getElementsByTagName("img");
                    for (int y = 0; y < chilidnList.getLength(); y++) {
                        XData.XDataImage commnetitem = new XData.XDataImage();
                        Element node = (Element) (chilidnList.item(y));
                        commnetitem.url = node.getAttribute("url").trim();
                        commnetitem.pid = node.getAttribute("pid").trim();
                        commnetlist.lstImages.add(commnetitem);
                    }

                }
            }
            else {
                return null;
            }
        }
        catch (Exception ioe) {
            Log.v("ServiceXml::parsePhotoMain", ioe.toString());
            return null;
        }

        return commnetlist;
    }

    /**
     * Fetches the detail of one media item by pid and type and parses it with parseShowMedia.
     */
    public static XData.XDataMedia showMedia(int type, String pid) {
        String page = "browser/v3_showmedia.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&" + "uid="
                + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&" + "pid=" + pid + "&"
                + "type=" + String.valueOf(type);

        XData.XDataMedia commnetlist = new XData.XDataMedia();
        HttpURLConnection conn = null;
        try {
            conn = sendGet(path);
            commnetlist = parseShowMedia(conn.getInputStream());
            if (conn != null) {
                conn.disconnect();
            }
        }
        catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Log.v("ServiceXml::parseShowMedia", e.toString());
            commnetlist = null;
        }

        return commnetlist;
    }

    /**
     * Looks for media elements anywhere under the xxtd root and converts each with getMediaData.
     * Each conversion replaces the previous one, so only the last media found is returned. With no
     * media element, the prepared object with empty vectors comes back, and a conversion failure
     * returns null.
     */
    private static XData.XDataMedia parseShowMedia(InputStream is) {
        XData.XDataMedia commnetmedia = new XData.XDataMedia();
        commnetmedia.commItemList = new Vector<>();
        commnetmedia.picUrls = new Vector<>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();
            if (rootElement.getNodeName().compareTo("xxtd") == 0) {
                NodeList nList = rootElement.getElementsByTagName("media");

                for (int i = 0; i < nList.getLength(); i++) {
                    Element elemnet = (Element) (nList.item(i));
                    NodeList chilidnList = elemnet.getChildNodes();
                    commnetmedia = getMediaData(chilidnList, elemnet);
                }

            }
            else {
                return null;
            }
        }
        catch (Exception ioe) {
            Log.v("ServiceXml::parseShowMedia", ioe.toString());
            return null;
        }

        return commnetmedia;
    }

    /**
     * Downloads the user photo reply straight into the file at currentTempFilePath, creating the
     * file when it does not exist. It returns true once the copy loop ends. A null stream or any
     * exception gives false, with the connection disconnected in each case.
     */
    public static boolean getUserphoto() {
        String page = "browser/getuserphoto.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&" + "uid="
                + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid;
        HttpURLConnection conn = null;
        try {
            int numread;
            conn = sendGet(path);
            InputStream is = conn.getInputStream();
            if (is != null) {
                // The path is read at call time. If update has run before, this is the path of the
                // file update downloaded.
                File myFileTemp = new File(currentTempFilePath);
                if (!myFileTemp.exists()) {
                    myFileTemp.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(myFileTemp);
                // A 10 KB buffer. Each read copies up to 10240 bytes, so a 25000-byte reply takes
                // three writes: 10240, 10240 and 4520.
                byte buf[] = new byte[1024 * 10];
                do {
                    // read returns -1 at the end of the stream. The loop also stops on 0, which a
                    // blocking stream read into a non-empty buffer does not return.
                    numread = is.read(buf);
                    if (numread <= 0) {
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (true);
            }
            else {
                if (conn != null) {
                    conn.disconnect();
                }
                Log.v("ServiceXml::getUserphoto", "is null");
                return false;
            }

            if (conn != null) {
                conn.disconnect();
            }
            return true;

        }
        catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Log.v("ServiceXml::getUserphoto", e.toString());

        }

        return false;
    }

    /**
     * Fetches the users who praised item pid, with optional paging, and parses the list with
     * parseArticlePraiseList.
     */
    public static XData.XDataUserList articlePraiseList(String pid, int pageindex, int pagenum) {
        String page = "browser/v3_articlepraiselist.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&" + "uid="
                + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&" + "pid=" + pid
                + selectPageParm(pageindex, pagenum);
        XData.XDataUserList commnetlist = new XData.XDataUserList();
        HttpURLConnection conn = null;
        try {
            conn = sendGet(path);
            commnetlist = parseArticlePraiseList(conn.getInputStream());
            if (conn != null) {
                conn.disconnect();
            }
        }
        catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Log.v("ServiceXml::articlePraiseList", e.toString());
            commnetlist = null;
        }

        return commnetlist;
    }

    /**
     * Shared parser for every flat user list here (praise list, recommended users, user search and
     * contact lists). It checks for the xxtd root and collects all user elements anywhere below it
     * through getUserList. A wrong root, a parse error or a null from getUserList yields null.
     */
    private static XData.XDataUserList parseArticlePraiseList(InputStream is) {
        XData.XDataUserList commnetlist = new XData.XDataUserList();
        commnetlist.userList = new Vector<>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();
            if (rootElement.getNodeName().compareTo("xxtd") == 0) {
                commnetlist = getUserList(rootElement);
            }
            else {
                commnetlist = null;
            }

            return commnetlist;
        }
        catch (Exception ioe) {
            Log.v("ServiceXml::parseArticlePraiseList", ioe.toString());
        }

        return null;
    }

    /**
     * Fetches a user's personal space: the profile of uid2 plus a paged list of media. The method
     * parameter is passed to the server unchanged. The reply is read by parsePersonalRoom into
     * full XDataMedia entries.
     */
    public static XData.XDataPersonnalRoom personalRoom(String pid, String uid2, int pageindex, int pagenum, int method) {
        String page = "browser/v3_personalroom.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&" + "uid="
                + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&" + "uid2=" + uid2
                + "&" + "pid=" + pid + selectPageParm(pageindex, pagenum) + "&" + "method=" + String.valueOf(method);

        XData.XDataPersonnalRoom commnetlist = new XData.XDataPersonnalRoom();
        HttpURLConnection conn = null;
        try {
            conn = sendGet(path);
            commnetlist = parsePersonalRoom(conn.getInputStream());
            if (conn != null) {
                conn.disconnect();
            }
        }
        catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            Log.v("ServiceXml::personalRoom", e.toString());
            commnetlist = null;
        }

        return commnetlist;
    }

	/**
	 * 获取个人空间xml
	 * url参数：sid/ver/uid/cid/vid, uid2, pid, 分页参数, method
	 */
	public static XLandDataPersonnalRoom landPersonalRoom(String pid,String uid2,int pageindex, int pagenum,int method) {
		// Sends exactly the same request as personalRoom, but reads the reply with
		// parseLandPersonalRoom. The profile fields come back together with a flat image list from
		// imagelist instead of full media entries.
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
		XLandDataPersonnalRoom commnetlist = new XLandDataPersonnalRoom();
		try {
			dataFirstconn = ServiceXml.sendGet(urlString);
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
	 * Reads the profile fields from direct children of an xxtd root. Counts are parsed with
	 * Integer.valueOf, and guanzhuflag, shield and showpicflag map "1" to true and any other
	 * number to false. Under medias, every media element below it becomes an XDataMedia through
	 * getMediaData. A wrong root, a parse error or a non-numeric count returns null.
	 */
	private static XDataPersonnalRoom parsePersonalRoom(InputStream is) {
		XDataPersonnalRoom commnetlist = new XDataPersonnalRoom();
		commnetlist.mediaList =new Vector<XData.XDataMedia>();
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
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				Element elemnet = (Element) nodeList.item(i);
				if (Node.ELEMENT_NODE == node.getNodeType()) {
					if ("userid".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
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
					
					// fensicount, guanzhucount, piccount and userlevel all need integer text. A
					// value like "1.5" makes the whole room null.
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
					
					if ("medias".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						// Searches every media element below this medias element, nested ones
						// included, and adds one entry per media even when getMediaData returned
						// null.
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
		// Reads the same profile fields as parsePersonalRoom and the same three flags ("1" gives
		// true). In place of medias it collects images from the imagelist child: each img element
		// below it adds its trimmed url and pid attributes. A wrong root or a parse error returns
		// null.
		XLandDataPersonnalRoom commnetlist = new XLandDataPersonnalRoom();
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
					

					if ("imagelist".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						// img elements at any depth under imagelist count, in document order. A
						// missing url or pid attribute becomes "".
						NodeList imgList = elemnet.getElementsByTagName("img");
						for (int y = 0; y < imgList.getLength(); y++) {
							XDataImage commnetitem = new XDataImage();
							Element imgnode = (Element) imgList.item(y);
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
		// Sends a praise action for item pid as a GET, with action appended as a number, and reads
		// the status reply through parseGoodResult.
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
		// Posts a comment body for item pid, with uid3 added to the query raw, and reads the
		// status reply.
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
		// Posts a report body about tid and reads the status reply. The body text travels in
		// outString; only tid goes into the query.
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
		// Asks the server to shield user uid2 for the session user and returns the parsed status.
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
		// Deletes item pid through a GET and returns the parsed status.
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
		// Deletes the travel record tid and returns the parsed status.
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
		// Fetches one page of comments for item pid. Unlike the selectPageParm callers, pageindex
		// and pagenum are always sent, zero included. (pid, 0, 10) therefore appends
		// "&pageindex=0&pagenum=10" rather than dropping the index.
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
		// Collects every comment element anywhere below an xxtd root into comment items through
		// getDataCommnetItem. If that helper fails, its null replaces the list inside a non-null
		// wrapper object, so callers check commentList as well.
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
		// Asks the server to upload item pid and returns the parsed status.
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
	/**
	 * Posts the login body out to login (no .jsp suffix) with the current session values and
	 * parses the reply into an XLoginResult. Any failure returns null.
	 */
	public static XLoginResult Login(String out) {
		String url = "browser/login?";
		url = XGlobalData.service + url;
		url = url + "sid=" + XGlobalData.sid + "&";
		url = url + "ver=" + XGlobalData.ver + "&";
		url = url + "uid=" + XGlobalData.uid + "&";
		url = url + "cid=" + XGlobalData.cid + "&";
		url = url + "vid=" + XGlobalData.vid;
		XLoginResult data = new XLoginResult();
		HttpURLConnection conn = null;
		try {
			conn = ServiceXml.sendPost(out, url);
			data = ServiceXml.parseLoginResult(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
			return data;
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::Login", e.toString());
			return null;
		}
	}

	/**
	 * Shared parser for login-style replies from Login, weiboLogin and the *AuthSecond methods.
	 * From direct children of xxtd it copies result, desc, username and nickname as trimmed text,
	 * and the name attribute of each blogs child into xblogName. A wrong root or any exception
	 * yields null.
	 */
	private static XLoginResult parseLoginResult(InputStream is) {
		XLoginResult data = new XLoginResult();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element root = doc.getDocumentElement();
			if (root.getNodeName().compareTo("xxtd") == 0) {
				NodeList nList = root.getChildNodes();
				for (int i = 0; i < nList.getLength(); i++) {
					Node node = nList.item(i);
					if (Node.ELEMENT_NODE == node.getNodeType()) {
						if (("result").equals(node.getNodeName().trim())
								&& node.getFirstChild() != null) {
							data.result = node.getFirstChild().getNodeValue()
									.trim();
						}
						if (("desc").equals(node.getNodeName().trim())
								&& node.getFirstChild() != null) {
							data.desc = node.getFirstChild().getNodeValue()
									.trim();
						}
						if (("username").equals(node.getNodeName().trim())
								&& node.getFirstChild() != null) {
							data.username = node.getFirstChild().getNodeValue()
									.trim();
						}
						if (("nickname").equals(node.getNodeName().trim())
								&& node.getFirstChild() != null) {
							data.nickname = node.getFirstChild().getNodeValue()
									.trim();
						}
						// xblogName is created only when a blogs element exists, so its absence
						// leaves the field at its default.
						if (("blogs").equals(node.getNodeName().trim())) {
							NodeList yList = node.getChildNodes();
							data.xblogName = new Vector();
							for (int y = 0; y < yList.getLength(); y++) {
								Element yelement = (Element) yList
										.item(y);
								if (yelement != null)
									data.xblogName.add(yelement.getAttribute(
											"name").trim());
							}
						}
					}
				}
			} else {
				data = null;
			}
		} catch (Exception e) {
			Log.v("ServiceXml::parseLoginResult", e.toString());
			data = null;
		}
		return data;
	}

	/**
	 * Posts an address-book body and returns the parsed status, or null on failure.
	 */
	public static XGoodResult uploadAddressBook(String Outs) {
		String url = "browser/uploadaddressbook.jsp?";
		url = XGlobalData.service + url;
		url = url + "sid=" + XGlobalData.sid + "&";
		url = url + "ver=" + XGlobalData.ver + "&";
		url = url + "uid=" + XGlobalData.uid + "&";
		url = url + "cid=" + XGlobalData.cid + "&";
		url = url + "vid=" + XGlobalData.vid;
		HttpURLConnection conn = null;
		XGoodResult data = new XGoodResult();
		try {
			conn = ServiceXml.sendPost(Outs, url);
			data = ServiceXml.parseGoodResult(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
			conn = null;
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::uploadaddressbook", e.toString());
			return null;
		}
		return data;
	}

	/**
	 * Fetches the stored address book with optional paging and parses it with
	 * parseShowAddressBook.
	 */
	public static XAddressDataList showAddressBook(int pageindex, int pagenum) {
		String url = "browser/showaddressbook.jsp?";
		url = XGlobalData.service + url;
		url = url + "sid=" + XGlobalData.sid + "&";
		url = url + "ver=" + XGlobalData.ver + "&";
		url = url + "uid=" + XGlobalData.uid + "&";
		url = url + "cid=" + XGlobalData.cid + "&";
		url = url + "vid=" + XGlobalData.vid;
		url = url + selectPageParm(pageindex, pagenum);
		HttpURLConnection conn = null;
		XAddressDataList data = new XAddressDataList();
		try {
			conn = ServiceXml.sendGet(url);
			data = ServiceXml.parseShowAddressBook(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
			conn = null;
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::showAddressBook", e.toString());
			return null;
		}
		return data;
	}

	/**
	 * Builds one XAddressData per user element anywhere below an xxtd root, copying username and
	 * phone text. Entries are added even when both fields are missing. A wrong root sets data to
	 * null, and a parse error returns null.
	 */
	private static XAddressDataList parseShowAddressBook(InputStream is) {
		XAddressDataList data = new XAddressDataList();
		data.userList = new Vector();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element root = doc.getDocumentElement();
			if (root.getNodeName().compareTo("xxtd") == 0) {
				NodeList nodeList = root.getElementsByTagName("user");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element elemnet = (Element) nodeList.item(i);
					NodeList chilidnList = elemnet.getChildNodes();
					XAddressData data2 = new XAddressData();
					for (int y = 0; y < chilidnList.getLength(); y++) {
						Node node2 = chilidnList.item(y);
						if (Node.ELEMENT_NODE == node2.getNodeType()) {
							if (("username").equals(node2.getNodeName().trim())
									&& node2.getFirstChild() != null) {
								data2.username = node2.getFirstChild()
										.getNodeValue().trim();
							}
							if (("phone").equals(node2.getNodeName().trim())
									&& node2.getFirstChild() != null) {
								data2.phone = node2.getFirstChild()
										.getNodeValue().trim();
							}
						}
					}
					data.userList.add(data2);
				}
			} else
				data = null;
		} catch (Exception e) {
			Log.v("ServiceXml::parseShowAddressBook", e.toString());
			return null;
		}
		return (data);
	}

	/**
	 * Sends a friend action to recordgoodfriend with only sid, ver, uid, uid2 and action. cid and
	 * vid are not included. action is appended as given, so it must already be URL-safe. The reply
	 * is read with parseXdataresult.
	 */
	public static XDataResult recordGoodFriend(String uid2, String action) {
		String url = "browser/recordgoodfriend?";
		url = XGlobalData.service + url;
		url = url + "sid=" + XGlobalData.sid + "&";
		url = url + "ver=" + XGlobalData.ver + "&";
		url = url + "uid=" + XGlobalData.uid + "&";
		url = url + "uid2=" + uid2 + "&";
		url = url + "action=" + action;
		XDataResult data = new XDataResult();
		HttpURLConnection conn = null;
		try {
			conn = ServiceXml.sendGet(url);
			data = ServiceXml.parseXdataresult(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
			return data;
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::recordGoodFriend", e.toString());
			return null;
		}
	}

	/**
	 * Fetches a random set of recommended users and reads them as a flat user list.
	 */
	public static XDataUserList randRecommendUser() {
		String url = "browser/v3_randrecommenduser.jsp?";
		url = XGlobalData.service + url;
		url = url + "sid=" + XGlobalData.sid + "&";
		url = url + "ver=" + XGlobalData.ver + "&";
		url = url + "uid=" + XGlobalData.uid + "&";
		url = url + "cid=" + XGlobalData.cid + "&";
		url = url + "vid=" + XGlobalData.vid;
		XDataUserList data = new XDataUserList();
		HttpURLConnection conn = null;
		try {
			conn = ServiceXml.sendGet(url);
			data = ServiceXml.parseArticlePraiseList(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
			conn = null;
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::randRecommendUser", e.toString());
			return null;
		}
		return data;
	}

	/**
	 * Posts a search body and reads the matching users as a flat user list.
	 */
	public static XDataUserList searchUserPost(String out) {
		String url = "browser/searchuser?";
		url = XGlobalData.service + url;
		url = url + "sid=" + XGlobalData.sid + "&";
		url = url + "ver=" + XGlobalData.ver + "&";
		url = url + "uid=" + XGlobalData.uid + "&";
		url = url + "cid=" + XGlobalData.cid + "&";
		url = url + "vid=" + XGlobalData.vid;
		HttpURLConnection conn = null;
		XDataUserList data = new XDataUserList();
		try {
			conn = ServiceXml.sendPost(out, url);
			data = ServiceXml.parseArticlePraiseList(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
			conn = null;
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::searchUserPost", e.toString());
			return null;
		}
		return data;
	}

	/**
	 * Fetches one page of the subscription feed for pid. pid is placed before vid in the query,
	 * and the paging suffix comes last. The reply is parsed with parserSubscibeMain.
	 */
	public static XDataMediaList subscibeMain(String pid, int pageindex,
			int pagenum) {
		String url = "browser/v3_subscibemain.jsp?";
		url = XGlobalData.service + url;
		url = url + "sid=" + XGlobalData.sid + "&";
		url = url + "ver=" + XGlobalData.ver + "&";
		url = url + "uid=" + XGlobalData.uid + "&";
		url = url + "cid=" + XGlobalData.cid + "&";
		url = url + "pid=" + pid + "&";
		url = url + "vid=" + XGlobalData.vid;
		url = url + selectPageParm(pageindex, pagenum);
		HttpURLConnection conn = null;
		XDataMediaList data = new XDataMediaList();
		try {
			conn = ServiceXml.sendGet(url);
			data = ServiceXml.parserSubscibeMain(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
			conn = null;
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::subscibeMain", e.toString());
			return null;
		}
		return data;
	}

	/**
	 * Reads the feed's logurl and url texts from the root's direct children into adviseImageUrl
	 * and adviseUrl. Every media element anywhere below the root then becomes an XDataMedia
	 * through getMediaData. A wrong root or an exception gives null.
	 */
	private static XDataMediaList parserSubscibeMain(InputStream is) {
		XDataMediaList data = new XDataMediaList();
		data.mediaList = new Vector();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element root = doc.getDocumentElement();
			if (root.getNodeName().compareTo("xxtd") == 0) {
				NodeList firstlist = root.getChildNodes();
				for (int i = 0; i < firstlist.getLength(); i++) {
					Element el = (Element) firstlist.item(i);
					if (el.getNodeName().equals("logurl")) {
						if (el.getFirstChild() != null)
							data.adviseImageUrl = el.getFirstChild()
									.getNodeValue().trim();
					} else if (el.getNodeName().equals("url")
							&& el.getFirstChild() != null) {
						data.adviseUrl = el.getFirstChild().getNodeValue()
								.trim();
					}
				}
				// The search also finds media nested inside other elements. A null from
				// getMediaData is still added.
				NodeList nodeList = root.getElementsByTagName("media");
				for (int i = 0; i < nodeList.getLength(); i++) {

					XDataMedia xdata2 = new XDataMedia();
					Element elemnet = (Element) nodeList.item(i);

					NodeList chilidnList = elemnet.getChildNodes();
					xdata2 = getMediaData(chilidnList, elemnet);

					data.mediaList.add(xdata2);
				}
			} else
				data = null;
		} catch (Exception e) {
			Log.v("ServiceXml::parserSubscibeMain", e.toString());
			data = null;
		}
		return data;
	}

	public static XGoodResult guanZhuMoreUser(String Outs) {
		// This page name has no browser/ prefix, so the request goes to guanzhumoreuser.jsp
		// directly under XGlobalData.service.
		String url = "guanzhumoreuser.jsp?";
		url = XGlobalData.service + url;
		url = url + "sid=" + XGlobalData.sid + "&";
		url = url + "ver=" + XGlobalData.ver + "&";
		url = url + "uid=" + XGlobalData.uid + "&";
		url = url + "cid=" + XGlobalData.cid + "&";
		url = url + "vid=" + XGlobalData.vid;
		HttpURLConnection conn = null;
		XGoodResult data = new XGoodResult();
		try {
			conn = ServiceXml.sendPost(Outs, url);
			data = ServiceXml.parseGoodResult(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
			conn = null;
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::guanZhuMoreUser", e.toString());
			return null;
		}
		return data;
	}

	public static XDataUserCountList personalFensiList(String uid2,
			int pageindex, int pagenum) {
		// Fetches one page of uid2's fans and reads pagecount plus the user list through
		// parseUserCountList.
		String url = "browser/v3_personalfensilist.jsp?";
		url = XGlobalData.service + url;
		url = url + "sid=" + XGlobalData.sid + "&";
		url = url + "ver=" + XGlobalData.ver + "&";
		url = url + "uid=" + XGlobalData.uid + "&";
		url = url + "cid=" + XGlobalData.cid + "&";
		url = url + "vid=" + XGlobalData.vid + "&";
		url = url + "uid2=" + uid2;
		url = url + selectPageParm(pageindex, pagenum);
		HttpURLConnection conn = null;
		XDataUserCountList data = new XDataUserCountList();
		try {
			conn = ServiceXml.sendGet(url);
			data = ServiceXml.parseUserCountList(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
			conn = null;
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::personalFensiList", e.toString());
			return null;
		}
		return data;
	}

	public static XDataUserCountList personalGuanZhuList(String uid2,
			int pageindex, int pagenum, int pagecount) {
		// Fetches one page of the users uid2 follows. pagecount 0 becomes 1 and is sent before
		// uid2.
		String url = "browser/v3_personalguanzhulist.jsp?";
		if (pagecount == 0)
			pagecount = 1;
		url = XGlobalData.service + url;
		url = url + "sid=" + XGlobalData.sid + "&";
		url = url + "ver=" + XGlobalData.ver + "&";
		url = url + "uid=" + XGlobalData.uid + "&";
		url = url + "cid=" + XGlobalData.cid + "&";
		url = url + "vid=" + XGlobalData.vid + "&";
		url = url + "pagecount=" + String.valueOf(pagecount) + "&";
		url = url + "uid2=" + uid2;
		url = url + selectPageParm(pageindex, pagenum);
		HttpURLConnection conn = null;
		XDataUserCountList data = new XDataUserCountList();

		try {
			conn = ServiceXml.sendGet(url);
			data = ServiceXml.parseUserCountList(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
			conn = null;
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::personalGuanZhuList", e.toString());
			return null;
		}
		return data;
	}

	public static XDataMediaListCount userMedialist(String pid, int pageindex,
			int pagenum, int pagecount) {
		// Fetches one page of media posted by pid. pagecount 0 becomes 1. When
		// XGlobalData.EXTEND_VERSION is 3, "&super=1" is appended. Example: (p, 1, 20, 0) yields
		// "...&pagecount=1&pageindex=1&pagenum=20&pid=p", plus "&super=1" under that version.
		String url = "browser/v3_usermedialist.jsp?";
		if (pagecount == 0)
			pagecount = 1;
		url = XGlobalData.service + url;
		url = url + "sid=" + XGlobalData.sid + "&";
		url = url + "ver=" + XGlobalData.ver + "&";
		url = url + "uid=" + XGlobalData.uid + "&";
		url = url + "cid=" + XGlobalData.cid + "&";
		url = url + "vid=" + XGlobalData.vid + "&";
		url = url + "pagecount=" + String.valueOf(pagecount);
		url = url + selectPageParm(pageindex, pagenum) + "&";
		url = url + "pid=" + pid;
		if (XGlobalData.EXTEND_VERSION == 3)
			url = url + "&super=1";
		HttpURLConnection conn = null;
		XDataMediaListCount data = new XDataMediaListCount();

		try {
			conn = ServiceXml.sendGet(url);
			data = ServiceXml.parseUserMedialist(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
			conn = null;
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::userMedialist", e.toString());
			return null;
		}
		return data;
	}

	/**
	 * Shared parser for paged media lists: userMedialist, GoodPhoto and msgPhoto with type 2,
	 * getActivityMediaList and getCityMediaList. From direct children of xxtd, pagecount is read
	 * as an int and each media element with content becomes an XDataMedia through getMediaData. A
	 * wrong root or an exception gives null.
	 */
	private static XDataMediaListCount parseUserMedialist(InputStream is) {
		XDataMediaListCount data = new XDataMediaListCount();
		data.mediaList = new Vector();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element root = doc.getDocumentElement();
			if (root.getNodeName().compareTo("xxtd") == 0) {

				NodeList nList = root.getChildNodes();
				for (int i = 0; i < nList.getLength(); i++) {
					Node node = nList.item(i);
					Element elemnet = (Element) nList.item(i);
					XDataMedia media = new XDataMedia();

					if (Node.ELEMENT_NODE == node.getNodeType()
							&& ("pagecount").equals(node.getNodeName().trim())
							&& node.getFirstChild() != null) {
						data.pageCount = Integer.valueOf(node.getFirstChild()
								.getNodeValue().trim());
					}
					// A media element with no child nodes at all is skipped. A media whose
					// conversion failed is still added as null.
					if (Node.ELEMENT_NODE == node.getNodeType()
							&& ("media").equals(node.getNodeName().trim())
							&& node.getFirstChild() != null) {
						NodeList chilidnList = elemnet.getChildNodes();
						media = getMediaData(chilidnList, elemnet);
						data.mediaList.add(media);
					}
				}
			} else {
				data = null;
			}
		} catch (Exception e) {
			Log.v("ServiceXml::parseUserMedialist", e.toString());
			data = null;
		}
		return data;
	}
	/**
	 * 上传普通内容，数据由回调写入请求体
	 */
	public static XData.XGoodResult uploadCommon(UploadCallBack callback, int type, String uid2) {
		// Uploads a body that the caller streams, without building a String. It opens its own POST
		// with the same headers as sendPost, lets callback write the request body, then reads the
		// status reply. The callback must write the complete body; it is the only writer. An
		// IOException thrown by the callback, like any other failure, gives null.
		String parm = "browser/uploadcommon?";
		String path = XGlobalData.service + parm + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
				+ "uid2=" + uid2 + "&" + "type=" + String.valueOf(type);

		HttpURLConnection conn = null;
		XData.XGoodResult datafirstconn = new XData.XGoodResult();
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("Charset", "UTF-8");
			// The stream is handed over before any read. getInputStream on the next line sends
			// whatever the callback wrote and waits for the reply.
			callback.onDataWrite(conn.getOutputStream());
			datafirstconn = parseGoodResult(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
		} catch (Exception e) {

			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::uploadCommon", e.toString());
			return null;
		}
		return datafirstconn;
	}

	/**
	 * Same streamed POST as uploadCommon against uploadmedia, with no uid2 or type in the query.
	 * The callback supplies the whole body.
	 */
	public static XData.XGoodResult uploadMedia(UploadCallBack callback) {
		String parm = "browser/uploadmedia?";
		String path = XGlobalData.service + parm + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid;

		HttpURLConnection conn = null;
		XData.XGoodResult datafirstconn = new XData.XGoodResult();
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("Charset", "UTF-8");
			callback.onDataWrite(conn.getOutputStream());
			datafirstconn = parseGoodResult(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::uploadMedia", e.toString());
			return null;
		}
		return datafirstconn;
	}

	/**
	 * 显示群组成员多张图片
	 */
	public static XData.XDataArticlePicList showGroupImage(String pid) {
		// Fetches the picture URLs of a group item pid and parses them with parseShowGroupImage.
		String parm = "browser/v3_showgroupimage.jsp?";
		String path = XGlobalData.service + parm + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
				+ "pid=" + pid;
		HttpURLConnection conn = null;
		XData.XDataArticlePicList datafirstconn = new XData.XDataArticlePicList();
		try {
			conn = sendGet(path);
			datafirstconn = parseShowGroupImage(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::showGroupImage", e.toString());
			return null;
		}
		return datafirstconn;
	}

	/**
	 * 1 图片url 列表 <xxtd> <picurl>xxx.jpg</picurl> <picurl>xxx.jpg2</picurl>
	 * </xxtd>
	 */
	private static XData.XDataArticlePicList parseShowGroupImage(InputStream is) {
		// Adds the trimmed text of each direct picurl child in document order. Empty picurl
		// elements are skipped. A wrong root or a parse error returns null.
		XData.XDataArticlePicList xdataresult = new XData.XDataArticlePicList();
		xdataresult.picUrlList = new Vector<String>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();
			if (rootElement.getNodeName().compareTo("xxtd") != 0) {
				return null;
			}

			NodeList nList = rootElement.getChildNodes();

			for (int i = 0; i < nList.getLength(); i++) {
				Node node = nList.item(i);
				Element elemnet = (Element) nList.item(i);
				if (1 == node.getNodeType()) {
					if ("picurl".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						xdataresult.picUrlList.add(node.getFirstChild().getNodeValue().trim());
					}
				}
			}

		} catch (Exception e) {
			Log.v("ServiceXml::parseShowGroupImage", e.toString());
			return null;
		}
		return xdataresult;
	}

	/**
	 * 网站栏目列表
	 */
	public static XData.XDataClasses catCodeMoreList() {
		// Fetches the full category list and parses it with parseCatCodeMorelist.
		String parm = "browser/catcodemorelist.jsp?";
		String path = XGlobalData.service + parm + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid;

		HttpURLConnection conn = null;
		XData.XDataClasses datafirstconn = new XData.XDataClasses();
		try {
			conn = sendGet(path);
			datafirstconn = parseCatCodeMorelist(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::catCodeMoreList", e.toString());
			return null;
		}
		return datafirstconn;
	}

	private static XData.XDataClasses parseCatCodeMorelist(InputStream is) {
		// Converts each direct class child with content into an XDataClass through getClass,
		// keeping order. A null from getClass is added as is. A wrong root or a parse error
		// returns null.
		XData.XDataClasses xdataresult = new XData.XDataClasses();
		xdataresult.classList = new Vector<XData.XDataClass>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();
			if (rootElement.getNodeName().compareTo("xxtd") != 0) {
				return null;
			}

			NodeList nList = rootElement.getChildNodes();

			for (int i = 0; i < nList.getLength(); i++) {
				Node node = nList.item(i);
				Element elemnet = (Element) nList.item(i);
				XData.XDataClass dataclass = new XData.XDataClass();
				if (1 == node.getNodeType()) {
					if ("class".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						dataclass = getClass(elemnet);
						xdataresult.classList.add(dataclass);
					}
				}
			}

		} catch (Exception e) {
			Log.v("ServiceXml::parseCatCodeMorelist", e.toString());
			return null;
		}
		return xdataresult;
	}

	/**
	 * 按栏目分页获取系统媒体列表
	 */
	public static XData.XDataMediaListCount sysMedialist(int pageindex, int pagenum, int pagecount, String catcode) {
		// Fetches one page of system media for category catcode. pagecount 0 becomes 1, and the
		// reply is read with parseSysMedialist, which expects the media wrapped in a medias
		// element.
		String parm = "browser/v3_sysmedialist.jsp?";
		if (pagecount == 0)
			pagecount = 1;
		String path = XGlobalData.service + parm + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
				+ "pagecount=" + String.valueOf(pagecount) + selectPageParm(pageindex, pagenum) + "&" + "catcode="
				+ catcode;

		HttpURLConnection conn = null;
		XData.XDataMediaListCount commnetlist = new XData.XDataMediaListCount();
		try {
			conn = sendGet(path);
			commnetlist = parseSysMedialist(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::sysMedialist", e.toString());
			return null;
		}
		return commnetlist;
	}

	//分页获取旅行内容及其媒体列表
	public static XData.XDataTravalMediaListCount getTravalPhoto(int pageindex, int pagenum, int pagecount, String tid) {
		// Fetches one page of a travel record tid: the travel's own details plus its media.
		// pagecount 0 becomes 1, and the reply is read with parseTravalMedialist.
		String parm = "browser/gettravelcontent.jsp?";
		if (pagecount == 0)
			pagecount = 1;
		String path = XGlobalData.service + parm + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
				+ "pagecount=" + String.valueOf(pagecount) + selectPageParm(pageindex, pagenum) + "&" + "tid=" + tid;

		HttpURLConnection conn = null;
		XData.XDataTravalMediaListCount commnetlist = new XData.XDataTravalMediaListCount();
		try {
			conn = sendGet(path);
			commnetlist = parseTravalMedialist(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::getTravalPhoto", e.toString());
			return null;
		}
		return commnetlist;
	}

	/**
	 * 解析媒体列表
	 * <xxtd>
	 *     <pagecount></pagecount>
	 * 		<medias>
	 *           <media .../>
	 *     </medias>
	 *</xxtd>
	 */
	private static XData.XDataMediaListCount parseSysMedialist(InputStream is) {
		// Reads pagecount as an int. Each media child of medias that has child nodes is converted
		// with getMediaData and appended, null results included. A wrong root or any exception
		// returns null.
		XData.XDataMediaListCount xdataresult = new XData.XDataMediaListCount();
		xdataresult.mediaList = new Vector<XData.XDataMedia>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();
			if (rootElement.getNodeName().compareTo("xxtd") != 0) {
				return null;
			}
			NodeList nList = rootElement.getChildNodes();
			for (int i = 0; i < nList.getLength(); i++) {
				Node node = nList.item(i);
				Element element = (Element) nList.item(i);
				XData.XDataMedia mediaInfo = new XData.XDataMedia();
				if (1 == node.getNodeType() && "pagecount".equals(node.getNodeName().trim())
						&& node.getFirstChild() != null) {
					xdataresult.pageCount = Integer.valueOf(node.getFirstChild().getNodeValue().trim());
				}
				if (1 == node.getNodeType() && "medias".equals(node.getNodeName().trim())) {
					NodeList mediaNodes = node.getChildNodes();
					for (int j = 0; j < mediaNodes.getLength(); j++) {
						Node mediaNode = mediaNodes.item(j);
						if (1 == node.getNodeType() && "media".equals(mediaNode.getNodeName().trim())
								&& mediaNode.getFirstChild() != null) {
							NodeList chilidnList = mediaNode.getChildNodes();
							mediaInfo = getMediaData(chilidnList, (Element) mediaNode);
							xdataresult.mediaList.add(mediaInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.v("ServiceXml::parseSysMedialist", e.toString());
			return null;
		}
		return xdataresult;
	}
	
	//解析旅行信息及其媒体列表
	
	private static XData.XDataTravalMediaListCount parseTravalMedialist(InputStream is) {
		// Reads one travel record and its media from an xxtd reply. The travel child fills
		// travalmedia, and each direct media child with content adds an XDataMedia. The travel
		// object and the media vector are created up front, so a reply without them still gives
		// empty values rather than nulls.
		XData.XDataTravalMediaListCount xdataresult = new XData.XDataTravalMediaListCount();
		xdataresult.mediaList = new Vector<XData.XDataMedia>();
		xdataresult.travalmedia = new XData.XActivity();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();
			NodeList nTravelList = rootElement.getChildNodes();
			if (rootElement.getNodeName().compareTo("xxtd") != 0) {
				return null;
			}
			NodeList nList = rootElement.getChildNodes();
			for (int i = 0; i < nList.getLength(); i++) {
				Node node = nList.item(i);
				Element element = (Element) nList.item(i);
				XData.XDataMedia mediaInfo = new XData.XDataMedia();
				// Maps the travel's children onto XActivity fields: uid to id, nickname to name,
				// title to title, detail to detail and workdate to time. When several travel
				// elements appear, later ones overwrite the same object.
				if ("travel".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
					Element travelElement = (Element) nTravelList.item(i);
					NodeList chilidnList = travelElement.getChildNodes();
					for (int y = 0; y < chilidnList.getLength(); y++) {
						Node activitynode = chilidnList.item(y);
						if( 1 == activitynode.getNodeType()) {
							if ("uid".equals(activitynode.getNodeName().trim()) && activitynode.getFirstChild() != null) {
								xdataresult.travalmedia.id = activitynode.getFirstChild().getNodeValue().trim();
							}
							if ("nickname".equals(activitynode.getNodeName().trim()) && activitynode.getFirstChild() != null) {
								xdataresult.travalmedia.name = activitynode.getFirstChild().getNodeValue().trim();
							}
							if ("title".equals(activitynode.getNodeName().trim()) && activitynode.getFirstChild() != null) {
								xdataresult.travalmedia.title = activitynode.getFirstChild().getNodeValue().trim();
							}
							if ("detail".equals(activitynode.getNodeName().trim()) && activitynode.getFirstChild() != null) {
								xdataresult.travalmedia.detail = activitynode.getFirstChild().getNodeValue().trim();
							}
							if ("workdate".equals(activitynode.getNodeName().trim()) && activitynode.getFirstChild() != null) {
								xdataresult.travalmedia.time = activitynode.getFirstChild().getNodeValue().trim();
							}
						}
					}
				}
				if ("media".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
					NodeList mediaNodes = node.getChildNodes();
					// getMediaData receives this media element itself, so its searches for item
					// and pic elements stay inside this one media.
					mediaInfo = getMediaData(mediaNodes, element);
					xdataresult.mediaList.add(mediaInfo);
				}
			}
		} catch (Exception e) {
			Log.v("ServiceXml::parseSysMedialist", e.toString());
			return null;
		}
		return xdataresult;
	}
	
	/**
	* 删除回复内容
	*/
	public static XData.XGoodResult deleteArticleComment(String tid) {
		// Deletes the comment tid and returns the parsed status.
		String par = "browser/v3_deletearticlecomment.jsp?";
		String path = XGlobalData.service + par + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
				+ "tid=" + tid;		
		HttpURLConnection conn = null;
		XData.XGoodResult datafirstconn = new XData.XGoodResult();
		try {

			conn = sendGet(path);
			datafirstconn = parseGoodResult(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::deleteArticleComment", e.toString());
			return null;
		}
		return datafirstconn;
	}

	/**
	* 返回收件箱内容
	*/
	public static XData.XDataMailList sysMailRecv(int pageIndex, int pageNum) {
		// Fetches one page of received mail. pageindex and pagenum are always sent, zero included,
		// and the reply is parsed with parseSysMailRecv.
		String par = "browser/sys_mail_recv.jsp?";

		String path = XGlobalData.service + par + "sid=" + XGlobalData.sid + "&" + "ver=" + XGlobalData.ver + "&"
				+ "uid=" + XGlobalData.uid + "&" + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&pageindex="
				+ pageIndex + "&pagenum=" + pageNum;

		HttpURLConnection conn = null;
		XData.XDataMailList datafirstconn = new XData.XDataMailList();
		try {
			conn = sendGet(path);
			datafirstconn = parseSysMailRecv(conn.getInputStream());
			if (conn != null)
				conn.disconnect();
		} catch (Exception e) {
			if (conn != null)
				conn.disconnect();
			Log.v("ServiceXml::sysMailRecv", e.toString());
			return null;
		}
		return datafirstconn;
	}

	private static XData.XDataMailList parseSysMailRecv(InputStream is) {
		// Reads pagecount as an int. Each direct mail child becomes an XDataMail with uid, time,
		// tid, nickName, conent, picUrl and picurl2 taken from the tags userid, time, tid,
		// nickname, content, picurl and picurl2. A wrong root or any exception returns null.
		XData.XDataMailList xdataresult = new XData.XDataMailList();
		xdataresult.mailList = new Vector<XData.XDataMail>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();
			if (rootElement.getNodeName().compareTo("xxtd") != 0) {
				return null;
			}
			NodeList nList = rootElement.getChildNodes();

			for (int i = 0; i < nList.getLength(); i++) {
				Node node = nList.item(i);
				Element elemnet = (Element) nList.item(i);
				XData.XDataMail mail = new XData.XDataMail();
				if (1 == node.getNodeType()) {
					if ("pagecount".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						xdataresult.pagecount = Integer.valueOf(node.getFirstChild().getNodeValue().trim());
					}
					if ("mail".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						NodeList classList = elemnet.getChildNodes();

						for (int x = 0; x < classList.getLength(); x++) {
							Node classnode = classList.item(x);

							if (1 == classnode.getNodeType() && "userid".equals(classnode.getNodeName().trim())
									&& classnode.getFirstChild() != null) {
								mail.uid = classnode.getFirstChild().getNodeValue().trim();
							}
							if (1 == classnode.getNodeType() && "time".equals(classnode.getNodeName().trim())
									&& classnode.getFirstChild() != null) {
								mail.time = classnode.getFirstChild().getNodeValue().trim();
							}
							if (1 == classnode.getNodeType() && "tid".equals(classnode.getNodeName().trim())
									&& classnode.getFirstChild() != null) {
								mail.tid = classnode.getFirstChild().getNodeValue().trim();
							}
							if (1 == classnode.getNodeType() && "nickname".equals(classnode.getNodeName().trim())
									&& classnode.getFirstChild() != null) {
								mail.nickName = classnode.getFirstChild().getNodeValue().trim();
							}
							if (1 == classnode.getNodeType() && "content".equals(classnode.getNodeName().trim())
									&& classnode.getFirstChild() != null) {
								mail.conent = classnode.getFirstChild().getNodeValue().trim();
							}
							if (1 == classnode.getNodeType() && "picurl".equals(classnode.getNodeName().trim())
									&& classnode.getFirstChild() != null) {
								mail.picUrl = classnode.getFirstChild().getNodeValue().trim();
							}
							if (1 == classnode.getNodeType() && "picurl2".equals(classnode.getNodeName().trim())
									&& classnode.getFirstChild() != null) {
								mail.picurl2 = classnode.getFirstChild().getNodeValue().trim();
							}
							// picUrls is created only for a mail that has a picurls element, so
							// other mails keep its default. Each child adds its trimmed url
							// attribute, "" when absent.
							if (1 == classnode.getNodeType() && "picurls".equals(classnode.getNodeName().trim())
									&& classnode.getFirstChild() != null) {
								NodeList nl = classnode.getChildNodes();
								mail.picUrls = new Vector<String>();
								for(int z = 0; z < nl.getLength(); z++) {
									Element n = (Element)nl.item(z);
									if(n != null && n.getAttribute("url").trim() != null) {
										mail.picUrls.add(n.getAttribute("url").trim());
									}
								}
							}
						}
						xdataresult.mailList.add(mail);
					}
				}
			}

		} catch (Exception e) {
			Log.v("ServiceXml::parseSysMailRecv", e.toString());
			return null;
		}
		return xdataresult;
	}
	

	//提交用户信息
    public static XData.XGoodResult updateUserInfo(String Outs){

        // Posts the edited profile body Outs and returns the parsed status, or null on failure.
        String page = "browser/updateuserinfo?";
        String path = XGlobalData.service+page+
        		"sid="+XGlobalData.sid+"&"+
        		"ver="+XGlobalData.ver+"&"+
        		"uid="+XGlobalData.uid+"&"+
        		"cid="+XGlobalData.cid+"&"+
        		"vid="+XGlobalData.vid;
        
        HttpURLConnection conn = null;
        XData.XGoodResult data = new XData.XGoodResult();
        try {
			conn = sendPost(Outs,path);
			data = parseGoodResult(conn.getInputStream());
			
			if(conn!=null) conn.disconnect();
        } catch (Exception e) {
        	if(conn!=null) conn.disconnect();
            Log.v("ServiceXml::updateUserInfo", e.toString());
            return null;
        }
        
        return data;
    }
    
    
    public static XData.XGoodResult weiboAuth(String Outs,String type){
    	
        // Posts an authorisation body to v3_weiboauth.jsp. type is appended raw to the query, so
        // it must be URL-safe.
        String page = "browser/v3_weiboauth.jsp?";
        String path = XGlobalData.service+page+
        		"sid="+XGlobalData.sid+"&"+
        		"ver="+XGlobalData.ver+"&"+
        		"uid="+XGlobalData.uid+"&"+
        		"cid="+XGlobalData.cid+"&"+
        		"vid="+XGlobalData.vid+"&"+
        		"type="+type;
        
        HttpURLConnection conn = null;
        XData.XGoodResult data = new XData.XGoodResult();
        try {
			conn = sendPost(Outs,path);
			data = parseGoodResult(conn.getInputStream());
			
			if(conn!=null) conn.disconnect();
        } catch (Exception e) {
        	if(conn!=null) conn.disconnect();
            Log.v("ServiceXml::weiboAuth", e.toString());
            return null;
        }
        
        return data;
        
    }
    
    //获得联系人列表
    public static XData.XDataUserList getContactFriend(String Outs){

        // Posts a contact body to showphoneuser.jsp and reads the matching users as a flat user
        // list.
        String page = "browser/showphoneuser.jsp?";
        String path = XGlobalData.service+page+
        		"sid="+XGlobalData.sid+"&"+
        		"ver="+XGlobalData.ver+"&"+
        		"uid="+XGlobalData.uid+"&"+
        		"cid="+XGlobalData.cid+"&"+
        		"vid="+XGlobalData.vid;
        
        HttpURLConnection conn = null;
        XData.XDataUserList data = new XData.XDataUserList();
        try {
			conn = sendPost(Outs,path);
			data = parseArticlePraiseList(conn.getInputStream());
			
			if(conn!=null) conn.disconnect();
        } catch (Exception e) {
        	if(conn!=null) conn.disconnect();
            Log.v("ServiceXml::getContactFriend", e.toString());
            return null;
        }
        
        return data;
        
    }
    
    
    public static XData.XDataUserList getQQWeboContactFriend(int pageIndex,int pageNum,int pageCount,String type){

    	// Fetches one page of friends for the account kind named by type. pageCount 0 becomes 1,
    	// and the paging pair uses selectPageParm. The result is read as a flat user list, so the
    	// page count in the reply is not kept.
    	if(pageCount == 0) pageCount = 1;
        String page = "browser/getweibofriends.jsp?";
        String path = XGlobalData.service+page+
        		"sid="+XGlobalData.sid+"&"+
        		"ver="+XGlobalData.ver+"&"+
        		"uid="+XGlobalData.uid+"&"+
        		"cid="+XGlobalData.cid+"&"+
        		"vid="+XGlobalData.vid+"&"+
        		"pagecount="+String.valueOf(pageCount)+selectPageParm(pageIndex,pageNum)+"&"
        		+"type="+type;

        HttpURLConnection conn = null;
        XData.XDataUserList data = new XData.XDataUserList();
        try {
			conn = sendGet(path);
			data = parseArticlePraiseList(conn.getInputStream());
			if(conn!=null) conn.disconnect();
        } catch (Exception e) {
        	if(conn!=null) conn.disconnect();
            Log.v("ServiceXml::getQQWeboContactFriend", e.toString());
            return null;
        }
        
        return data;
        
    }
    

   //获取通知消息
    public static XData.XDataNotifyList getNotify(int pageIndex,int pageNum){

        // Fetches one page of system notices. pageindex and pagenum are always sent, and the reply
        // is parsed with parseGetNotify.
        String page = "browser/getsystemnotify.jsp?";
        String path = XGlobalData.service+page+
        		"sid="+XGlobalData.sid+"&"+
        		"ver="+XGlobalData.ver+"&"+
        		"uid="+XGlobalData.uid+"&"+
        		"cid="+XGlobalData.cid+"&"+
        		"vid="+XGlobalData.vid+"&"+"pageindex="+pageIndex+"&"+"pagenum="+pageNum;
        
        HttpURLConnection conn = null;
        XData.XDataNotifyList data = new XData.XDataNotifyList();
        try {
			conn = sendGet(path);
			data = parseGetNotify(conn.getInputStream());
			if(conn!=null) conn.disconnect();
        } catch (Exception e) {
        	if(conn!=null) conn.disconnect();
            Log.v("ServiceXml::getNotify", e.toString());
            return null;
        }
        return data;
    }
    
    private static XData.XDataNotifyList parseGetNotify(InputStream is){

		// Reads pagecount as an int. Each direct notify child becomes an XDataNotify with title,
		// content and time text; missing tags leave defaults. A wrong root or an exception returns
		// null.
		XData.XDataNotifyList xdataresult = new XData.XDataNotifyList();
        xdataresult.notifyList = new Vector<XData.XDataNotify>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();
			Node node;

			if (rootElement.getNodeName().compareTo("xxtd") != 0) return null;

			NodeList nList = rootElement.getChildNodes();
			for (int i = 0; i < nList.getLength(); ++i) {
				node = nList.item(i);
				Element elemnet = (Element)nList.item(i);
				XData.XDataNotify msg = new XData.XDataNotify();
				if (Node.ELEMENT_NODE == node.getNodeType()) {
					
					if ("pagecount".equals(node.getNodeName().trim()) &&node.getFirstChild() != null) {
						xdataresult.pagecount = Integer.valueOf(node.getFirstChild().getNodeValue().trim());
					}
					if ("notify".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						NodeList classList = elemnet.getChildNodes();
						for (int x = 0; x < classList.getLength(); x++) {
							Node classnode = classList.item(x);
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "title".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.title = classnode.getFirstChild().getNodeValue().trim();
							}
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "content".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.content = classnode.getFirstChild().getNodeValue().trim();
							}
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "time".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.time = classnode.getFirstChild().getNodeValue().trim();
							}
						}
						xdataresult.notifyList.add(msg);
					}
				}
			}
			
		} catch (Exception ioe) {
			Log.v("ServiceXml::parseGetNotify", ioe.toString());
			return null;
		}
		return xdataresult;
	}
    
    //关心@动态
    public static XData.XDataMsgList careDyyamicMain(int pageIndex,int pageNum){

        // Fetches one page of caring messages from getcaring.jsp. The reply is read with the same
        // parser as dyyamicMain, so it yields XDataMessage entries with a single picture URL each.
        String page = "browser/getcaring.jsp?";
        String path = XGlobalData.service+page+
        		"sid="+XGlobalData.sid+"&"+
        		"ver="+XGlobalData.ver+"&"+
        		"uid="+XGlobalData.uid+"&"+
        		"cid="+XGlobalData.cid+"&"+
        		"vid="+XGlobalData.vid+
        		"&pageindex="+pageIndex+"&pagenum="+pageNum;
        
        HttpURLConnection conn = null;
        XData.XDataMsgList data = new XData.XDataMsgList();
        try {
			conn = sendGet(path);
			data = parseDyyamicMain(conn.getInputStream());
			if(conn!=null) conn.disconnect();
        } catch (Exception e) {
        	if(conn!=null) conn.disconnect();
            Log.v("ServiceXml::careDyyamicMain", e.toString());
            return null;
        }
        
        return data;
    }
    
    
    //关心@动态
    public static XData.XMultiDataMsgList careMultiDyyamicMain(){

        // Fetches the multi-picture caring feed from getcaringto.jsp. It sends iver=2 and no
        // paging, and parses the reply with parseMutilDyyamicMain, which keeps several images per
        // message.
        String page = "browser/getcaringto.jsp?";
        String path = XGlobalData.service+page+
        		"sid="+XGlobalData.sid+"&"+
        		"ver="+XGlobalData.ver+"&"+
        		"uid="+XGlobalData.uid+"&"+
        		"cid="+XGlobalData.cid+"&"+
        		"vid="+XGlobalData.vid+"&"
				+ "iver=" + String.valueOf(2);
        
        HttpURLConnection conn = null;
        XData.XMultiDataMsgList data = new XData.XMultiDataMsgList();
        try {
			conn = sendGet(path);
			data = parseMutilDyyamicMain(conn.getInputStream());
			if(conn!=null) conn.disconnect();
        } catch (Exception e) {
        	if(conn!=null) conn.disconnect();
            Log.v("ServiceXml::careMultiDyyamicMain", e.toString());
            return null;
        }
        
        return data;
    }
    
    //动态
    public static XData.XDataMsgList dyyamicMain(int pageIndex,int pageNum){

        // Fetches one page of the dynamic feed with pageindex, pagenum and iver=2, and parses it
        // with parseDyyamicMain.
        String page = "browser/v3_dynamicmain.jsp?";
        String path = XGlobalData.service+page+
        		"sid="+XGlobalData.sid+"&"+
        		"ver="+XGlobalData.ver+"&"+
        		"uid="+XGlobalData.uid+"&"+
        		"cid="+XGlobalData.cid+"&"+
        		"vid="+XGlobalData.vid+
        		"&pageindex="+pageIndex+"&pagenum="+pageNum+"&"
        		+"iver="+String.valueOf(2);
        
        HttpURLConnection conn = null;
        XData.XDataMsgList data = new XData.XDataMsgList();
        try {
			conn = sendGet(path);
			data = parseDyyamicMain(conn.getInputStream());
			if(conn!=null) conn.disconnect();
        } catch (Exception e) {
        	if(conn!=null) conn.disconnect();
            Log.v("ServiceXml::dyyamicMain", e.toString());
            return null;
        }
        
        return data;
    }
    
    private static XData.XMultiDataMsgList parseMutilDyyamicMain(InputStream is){

		// Reads pagecount as an int. Each direct message child becomes an XMultiDataMessage with
		// the first and second user ids, nicknames and usernames, an int type, time, content and
		// picurl2. Its medias child is converted into XDataImage entries through getCareMediaData.
		// Non-numeric type or pagecount text, a wrong root or a parse error returns null.
		XData.XMultiDataMsgList xdataresult = new XData.XMultiDataMsgList();
        xdataresult.msgList = new Vector<XData.XMultiDataMessage>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();
			Node node;

			if (rootElement.getNodeName().compareTo("xxtd") != 0) return null;

			NodeList nList = rootElement.getChildNodes();
			for (int i = 0; i < nList.getLength(); ++i) {
				node = nList.item(i);
				Element elemnet = (Element)nList.item(i);
				XData.XMultiDataMessage msg = new XData.XMultiDataMessage();
				// Created for each message before any check, so a message without medias still
				// carries an empty image list.
				msg.lstImages = new Vector<XData.XDataImage>();
				if (Node.ELEMENT_NODE == node.getNodeType()) {
					
					if ("pagecount".equals(node.getNodeName().trim()) &&node.getFirstChild() != null) {
						xdataresult.pagecount = Integer.valueOf(node.getFirstChild().getNodeValue().trim());
					}
					
					if ("message".equals(node.getNodeName().trim()) &&node.getFirstChild() != null) {
						NodeList classList = elemnet.getChildNodes();
						for (int x = 0; x < classList.getLength(); x++) {
							Node classnode = classList.item(x);
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "userid".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.uid = classnode.getFirstChild().getNodeValue().trim();
							}
							//nickname
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "nickname".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.nickname = classnode.getFirstChild().getNodeValue().trim();
							}
							//username
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "username".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.username = classnode.getFirstChild().getNodeValue().trim();
							}
							//userid2
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "userid2".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.uid2 = classnode.getFirstChild().getNodeValue().trim();
							}
							//nickname2
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "nickname2".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.nickname2 = classnode.getFirstChild().getNodeValue().trim();
							}
							//username2
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "username2".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.username2 = classnode.getFirstChild().getNodeValue().trim();
							}
							//type
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "type".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.type = Integer.valueOf(classnode.getFirstChild().getNodeValue().trim());
							}
							//time
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "time".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.time = classnode.getFirstChild().getNodeValue().trim();
							}
							//lstImages
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "medias".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								NodeList mediaNodes = classnode.getChildNodes();
								for (int j=0;j<mediaNodes.getLength();j++){
									Node mediaNode = mediaNodes.item(j);
									// Only media children with child nodes are read. Each yields a
									// pid and url image, or null if getCareMediaData failed.
									if (Node.ELEMENT_NODE == classnode.getNodeType()&& "media".equals(mediaNode.getNodeName().trim())&&mediaNode.getFirstChild() != null) {
										NodeList chilidnList = mediaNode.getChildNodes();
										XData.XDataImage media = getCareMediaData(chilidnList,(Element)mediaNode);
										msg.lstImages.add(media);
									}
								}
							}
							//content
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "content".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.content = classnode.getFirstChild().getNodeValue().trim();
							}
							//picurl2
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "picurl2".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.picUrl2 = classnode.getFirstChild().getNodeValue().trim();
							}
						}
						xdataresult.msgList.add(msg);
					}
				}
			}
			
		} catch (Exception ioe) {
			Log.v("ServiceXml::parseDyyamicMain", ioe.toString());
			return null;
		}
		return xdataresult;
	}
    
    

    
    private static XData.XDataMsgList parseDyyamicMain(InputStream is){

		// Same walk as parseMutilDyyamicMain, but each message keeps a mediaid as meidaid and
		// single picurl and picurl2 texts instead of an image list. pagecount and type must be
		// integer text; otherwise the whole result is null.
		XData.XDataMsgList xdataresult = new XData.XDataMsgList();
        xdataresult.msgList = new Vector<XData.XDataMessage>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();
			Node node;

			if (rootElement.getNodeName().compareTo("xxtd") != 0) return null;

			NodeList nList = rootElement.getChildNodes();
			for (int i = 0; i < nList.getLength(); ++i) {
				node = nList.item(i);
				Element elemnet = (Element)nList.item(i);
				XData.XDataMessage msg = new XData.XDataMessage();
				if (Node.ELEMENT_NODE == node.getNodeType()) {
					
					if ("pagecount".equals(node.getNodeName().trim()) &&node.getFirstChild() != null) {
						xdataresult.pagecount = Integer.valueOf(node.getFirstChild().getNodeValue().trim());
					}
					
					if ("message".equals(node.getNodeName().trim()) &&node.getFirstChild() != null) {
						NodeList classList = elemnet.getChildNodes();
						for (int x = 0; x < classList.getLength(); x++) {
							Node classnode = classList.item(x);
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "userid".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.uid = classnode.getFirstChild().getNodeValue().trim();
							}
							//nickname
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "nickname".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.nickname = classnode.getFirstChild().getNodeValue().trim();
							}
							//username
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "username".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.username = classnode.getFirstChild().getNodeValue().trim();
							}
							//userid2
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "userid2".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.uid2 = classnode.getFirstChild().getNodeValue().trim();
							}
							//nickname2
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "nickname2".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.nickname2 = classnode.getFirstChild().getNodeValue().trim();
							}
							//username2
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "username2".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.username2 = classnode.getFirstChild().getNodeValue().trim();
							}
							//type
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "type".equals(classnode.getNodeName().trim())&& classnode.getFirstChild() != null) {
								msg.type = Integer.valueOf(classnode.getFirstChild().getNodeValue().trim());
							}
							//time
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "time".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.time = classnode.getFirstChild().getNodeValue().trim();
							}
							//mediaid
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "mediaid".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.meidaid = classnode.getFirstChild().getNodeValue().trim();
							}
							//content
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "content".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.content = classnode.getFirstChild().getNodeValue().trim();
							}
							//picUrl
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "picurl".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.picUrl = classnode.getFirstChild().getNodeValue().trim();
							}
							//picurl2
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "picurl2".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.picUrl2 = classnode.getFirstChild().getNodeValue().trim();
							}
						}
						xdataresult.msgList.add(msg);
					}
				}
			}
			
		} catch (Exception ioe) {
			Log.v("ServiceXml::parseDyyamicMain", ioe.toString());
			return null;
		}
		return xdataresult;
	}
    
  //删除邮件
    public static XData.XGoodResult delMail(String tid,int type){

        // Deletes mail tid, with type sent as a number, and returns the parsed status.
        String page = "browser/sys_delmail.jsp?";
        String path = XGlobalData.service+page+
        		"sid="+XGlobalData.sid+"&"+
        		"ver="+XGlobalData.ver+"&"+
        		"uid="+XGlobalData.uid+"&"+
        		"cid="+XGlobalData.cid+"&"+
        		"vid="+XGlobalData.vid+"&"+"tid="+tid+"&"+"type="+String.valueOf(type);
        
        HttpURLConnection conn = null;
        XData.XGoodResult data = new XData.XGoodResult();
        try {
			conn = sendGet(path);
			data = parseGoodResult(conn.getInputStream());
			
			if(conn!=null) conn.disconnect();
        } catch (Exception e) {
        	if(conn!=null) conn.disconnect();
            Log.v("ServiceXml::delMail", e.toString());
            return null;
        }
        
        return data;
    }
  
   

    //当通过qq认证成功输出信息
    public static XData.XLoginResult qqWeiboAuthSecond(String Outs, int type)
    {
        // Completes an external login step. Outs is appended directly after the type value with no
        // separator, so it must start with its own "&", unlike kjAuthSecond and sinaAuthSecond
        // which add one. The reply is read as a login result.
        String page = "browser/v3_qqweiboauthsecond.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + XGlobalData.uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
                + "type=" + String.valueOf(type) + Outs;
        HttpURLConnection conn = null;
        XData.XLoginResult datafirstconn = new XData.XLoginResult();
        try {
            conn = sendGet(path);
            datafirstconn = parseLoginResult(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::weiboLogin", e.toString());
            return null;
        }
        return datafirstconn;
    }

    //当认证成功输出信息
    public static XData.XLoginResult renrenAuthSecond(String Outs, int type)
    {
        // Same as qqWeiboAuthSecond against v3_rrweiboauthsecond.jsp. Outs must begin with "&"
        // because none is inserted before it.
        String page = "browser/v3_rrweiboauthsecond.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + XGlobalData.uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
                + "type=" + String.valueOf(type) + Outs;
        HttpURLConnection conn = null;
        XData.XLoginResult datafirstconn = new XData.XLoginResult();
        try {
            conn = sendGet(path);
            datafirstconn = parseLoginResult(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::renrenAuthSecond", e.toString());
            return null;
        }
        return datafirstconn;
    }

    //当认证成功输出信息
    public static XData.XLoginResult kjAuthSecond(String Outs, int type)
    {
        // Same login-step flow against v3_qqkjauthsecond.jsp, but an "&" is inserted before Outs.
        // Outs should therefore begin directly with a parameter name.
        String page = "browser/v3_qqkjauthsecond.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + XGlobalData.uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
                + "type=" + String.valueOf(type) + "&" + Outs;
        HttpURLConnection conn = null;
        XData.XLoginResult datafirstconn = new XData.XLoginResult();
        try {
            conn = sendGet(path);
            datafirstconn = parseLoginResult(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::kjAuthSecond", e.toString());
            return null;
        }
        return datafirstconn;
    }

    //当认证成功输出信息
    public static XData.XLoginResult sinaAuthSecond(String Outs, int type)
    {
        // Same as kjAuthSecond against v3_sinaweiboauthsecond.jsp. The "&" before Outs is added
        // here.
        String page = "browser/v3_sinaweiboauthsecond.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + XGlobalData.uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
                + "type=" + String.valueOf(type) + "&" + Outs;
        HttpURLConnection conn = null;
        XData.XLoginResult datafirstconn = new XData.XLoginResult();
        try {
            conn = sendGet(path);
            datafirstconn = parseLoginResult(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::sinaAuthSecond", e.toString());
            return null;
        }
        return datafirstconn;
    }

    //当认证成功输出信息
    public static XData.XLoginResult kaixinAuthSecond(String Outs, int type)
    {
        // Same as qqWeiboAuthSecond against v3_kxweiboauthsecond.jsp, with Outs appended right
        // after type and no separator.
        String page = "browser/v3_kxweiboauthsecond.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + XGlobalData.uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
                + "type=" + String.valueOf(type) + Outs;
        HttpURLConnection conn = null;
        XData.XLoginResult datafirstconn = new XData.XLoginResult();
        try {
            conn = sendGet(path);
            datafirstconn = parseLoginResult(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::kaixinAuthSecond", e.toString());
            return null;
        }
        return datafirstconn;
    }
    /**
     * Reads the url child of an xxtd root as trimmed text into an XDataUrl. A wrong root or a
     * parse error returns null, and with no url child the field keeps its default.
     */
    private static XData.XDataUrl parseQqWeiboAuthSecond(InputStream is)
    {
        XData.XDataUrl xdataresult = new XData.XDataUrl();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();
            if (0 == rootElement.getNodeName().compareTo("xxtd")) {
                NodeList nList = rootElement.getChildNodes();
                for (int i = 0; i < nList.getLength(); i++) {
                    Node node = nList.item(i);
                    if (Node.ELEMENT_NODE == node.getNodeType()) {
                        if ("url".equals(node.getNodeName().trim()) && null != node.getFirstChild())
                            xdataresult.url = node.getFirstChild()
                                    .getNodeValue().trim();
                    }
                }
            } else
                return null;
        } catch (Exception ioe) {
            Log.v("ServiceXml::parseQqWeiboAuthFirst", ioe.toString());
            return null;
        }
        return xdataresult;
    }

    //找回密码
    public static XData.XGoodResult findPassword(String mail)
    {
        // Requests a password reset for mail and returns the parsed status. mail is appended
        // unencoded, so characters such as "&" or "+" must already be percent-encoded by the
        // caller.
        String page = "browser/findpassword.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + XGlobalData.uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
                + "mail=" + mail;
        HttpURLConnection conn = null;
        XData.XGoodResult datafirstconn = new XData.XGoodResult();
        try {
            conn = sendGet(path);
            datafirstconn = parseGoodResult(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::findPassword", e.toString());
            return null;
        }
        return datafirstconn;
    }
    //发布到微博
    public static XData.XGoodResult SendWeiboComment(String type, String SendUserData)
    {
        // Asks the server to post to an external account of kind type. SendUserData goes into the
        // username parameter raw, so it must already be URL-safe.
        String page = "browser/v3_weibocomment.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + XGlobalData.uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid+"&"+
                "type="+type+"&"+"username="+SendUserData;
        HttpURLConnection conn = null;
        XData.XGoodResult datafirstconn = new XData.XGoodResult();
        try {
            conn = sendGet(path);
            datafirstconn = parseGoodResult(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::SendWeiboComment", e.toString());
            return null;
        }
        return datafirstconn;
    }
    public static XData.XLoginResult weiboLogin(String Outs)
    {
        // Posts a login body with sid, ver, cid and vid only. The session uid is not part of this
        // query.
        String page = "browser/weibologin.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "cid=" + XGlobalData.cid + "&"
                + "vid=" + XGlobalData.vid;
        HttpURLConnection conn = null;
        XData.XLoginResult datafirstconn = new XData.XLoginResult();
        try {
            conn = sendPost(Outs, path);
            datafirstconn = parseLoginResult(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::weiboLogin", e.toString());
            return null;
        }
        return datafirstconn;
    }

    //查看用户信息
    public static XData.XDataUserInfo viewUserInfo(String uid)
    {
        // Fetches a user profile. The uid argument takes the place of XGlobalData.uid in the
        // query, so any user can be looked up without changing the session.
        String page = "browser/viewuserinfo.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid;
        HttpURLConnection conn = null;
        XData.XDataUserInfo datafirstconn = new XData.XDataUserInfo();
        try {
            conn = sendGet(path);
            datafirstconn = parseViewUserInfo(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::viewUserInfo", e.toString());
            return null;
        }
        return datafirstconn;
    }

    private static XData.XDataUserInfo parseViewUserInfo(InputStream is)
    {
        // Copies the profile's text children of xxtd, including username, nickname, password,
        // mobile, province, city, sex, birthday, feeling, email and factorydetail. homepage lands
        // in website. Missing tags leave defaults. A wrong root or a parse error returns null.
        XData.XDataUserInfo xdataresult = new XData.XDataUserInfo();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();
            if (0 == rootElement.getNodeName().compareTo("xxtd")) {
                NodeList nList = rootElement.getChildNodes();
                for (int i = 0; i < nList.getLength(); i++) {
                    Node node = null;
                    node = nList.item(i);
                    if (Node.ELEMENT_NODE == node.getNodeType()) {
                        if ("username".equals(node.getNodeName().trim()) && null != node.getFirstChild()) {
                            xdataresult.username = node.getFirstChild()
                                    .getNodeValue().trim();
                        }

                        if ("nickname".equals(node.getNodeName().trim()) && null != node.getFirstChild()) {
                            xdataresult.nickname = node.getFirstChild()
                                    .getNodeValue().trim();
                        }
                        if ("password".equals(node.getNodeName().trim()) && null != node.getFirstChild()) {
                            xdataresult.password = node.getFirstChild()
                                    .getNodeValue().trim();
                        }

                        if ("mobile".equals(node.getNodeName().trim()) && null != node.getFirstChild()) {
                            xdataresult.mobile = node.getFirstChild()
                                    .getNodeValue().trim();
                        }
                        if ("province".equals(node.getNodeName().trim()) && null != node.getFirstChild()) {
                            xdataresult.province = node.getFirstChild()
                                    .getNodeValue().trim();
                        }
                        if ("city".equals(node.getNodeName().trim()) && null != node.getFirstChild()) {
                            xdataresult.city = node.getFirstChild()
                                    .getNodeValue().trim();
                        }
                        if ("sex".equals(node.getNodeName().trim()) && null != node.getFirstChild()) {
                            xdataresult.sex = node.getFirstChild()
                                    .getNodeValue().trim();
                        }
                        if ("birthday".equals(node.getNodeName().trim()) && null != node.getFirstChild()) {
                            xdataresult.birthday = node.getFirstChild()
                                    .getNodeValue().trim();
                        }
                        if ("feeling".equals(node.getNodeName().trim()) && null != node.getFirstChild()) {
                            xdataresult.feeling = node.getFirstChild()
                                    .getNodeValue().trim();
                        }
                        if ("email".equals(node.getNodeName().trim()) && null != node.getFirstChild()) {
                            xdataresult.email = node.getFirstChild()
                                    .getNodeValue().trim();
                        }
                        if ("factorydetail".equals(node.getNodeName().trim()) && null != node.getFirstChild()) {
                            xdataresult.factorydetail = node.getFirstChild()
                                    .getNodeValue().trim();
                        }
                        if ("homepage".equals(node.getNodeName().trim()) && null != node.getFirstChild()) {
                            xdataresult.website = node.getFirstChild()
                                    .getNodeValue().trim();
                        }
                    }
                }
            } else
                return null;
        } catch (Exception ioe) {
            Log.v("ServiceXml::parseViewUserInfo", ioe.toString());
            return null;
        }
        return xdataresult;
    }

    //协议
    public static XData.XDataAbout agreementinfo()
    {
        // Fetches the agreement text. It uses the same parser as aboutInfo, so the text arrives in
        // the content field.
        String page = "browser/agreement.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + XGlobalData.uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid;
        HttpURLConnection conn = null;
        XData.XDataAbout datafirstconn = new XData.XDataAbout();
        try {
            conn = sendGet(path);
            datafirstconn = parseAboutInfo(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::agreementinfo", e.toString());
            return null;
        }
        return datafirstconn;
    }

    public static XData.XDataAbout aboutInfo()
    {
        // Fetches the about text with only the session values and parses it with parseAboutInfo.
        String page = "browser/about.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + XGlobalData.uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid;
        HttpURLConnection conn = null;
        XData.XDataAbout datafirstconn = new XData.XDataAbout();
        try {
            conn = sendGet(path);
            datafirstconn = parseAboutInfo(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::aboutInfo", e.toString());
            return null;
        }
        return datafirstconn;
    }

    private static XData.XDataAbout parseAboutInfo(InputStream is)
    {
        // Reads the content child of an xxtd root as trimmed text. A wrong root or a parse error
        // returns null, and with no content child the field keeps its default.
        XData.XDataAbout xdataresult = new XData.XDataAbout();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();
            if (0 == rootElement.getNodeName().compareTo("xxtd")) {
                NodeList nList = rootElement.getChildNodes();
                for (int i = 0; i < nList.getLength(); i++) {
                    Node node = nList.item(i);
                    if (Node.ELEMENT_NODE == node.getNodeType()) {
                        if ("content".equals(node.getNodeName().trim()) && null != node.getFirstChild())
                            xdataresult.content = node.getFirstChild()
                                    .getNodeValue().trim();
                    }
                }
            } else
                return null;
        } catch (Exception ioe) {
            Log.v("ServiceXml::parseAboutInfo", ioe.toString());
            return null;
        }
        return xdataresult;
    }

    //该组加入反馈信息
    public static XData.XGoodResult recordFeedBack(String outString)
    {
        // Posts a feedback body and returns the parsed status, or null on failure.
        String page = "browser/recordfeedback?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + XGlobalData.uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid;
        HttpURLConnection conn = null;
        XData.XGoodResult datafirstconn = new XData.XGoodResult();
        try {
            conn = sendPost(outString, path);
            datafirstconn = parseGoodResult(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::recordFeedBack", e.toString());
            return null;
        }
        return datafirstconn;
    }

    //下载文件到 photobag 目录
    public static XData.XUpdateResult update(String path)
    {
        // Downloads the file at path into a photobag folder on external storage, keeping the file
        // name. On success it sets result 0 and path, and records the file in currentTempFilePath.
        // A null stream gives result -1. Any exception returns null, so result -1 is returned only
        // when the stream is null. Example: a path ending in "/pkg/app.APK" gives extension "apk",
        // name "app" and the file photobag/app.apk.
        XData.XUpdateResult datafirstconn = new XData.XUpdateResult();
        try {
            int bufferSize = 10240;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            // 得到文件的扩展名和名称
            String fileEx = path
                    .substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
            String fileNa = path.substring(path.lastIndexOf("/") + 1,
                    path.lastIndexOf("."));
            // 链接网路文件
            URL myURL = new URL(path);

            URLConnection conn = myURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            // This try/finally closes the reply stream and disconnects on every exit from the
            // block: after a full copy, on the null branch, and when a write fails.
            try {
                if (is != null) {
                    File myTempFile = new File(
                            Util.getSDCardPath() +"/photobag/", fileNa + "." + fileEx);
                    // Creates the missing parent folders for the target file before it is opened
                    // for writing.
                    Util.makeDirectorys(myTempFile.getAbsolutePath());
                    // Shared state: the next getUserphoto call writes into this same file.
                    currentTempFilePath = myTempFile.getAbsolutePath();
                    FileOutputStream fos = new FileOutputStream(myTempFile);
                    try {
                        // Copies in 10240-byte blocks until read returns -1. The inner finally
                        // closes the file even when a write throws.
                        while ((len = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                    datafirstconn.result = 0;
                    datafirstconn.path = myTempFile.getPath();
                    return datafirstconn;
                } else {
                    datafirstconn.result = -1;
                    return datafirstconn;
                }
            } finally {
                if (is != null) {
                    is.close();
                }
                // Only HttpURLConnection, HTTPS included, has disconnect. Other URL schemes just
                // have their stream closed.
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            }
        } catch (Exception e) {
            Log.v("ServiceXml::update", e.toString());
            datafirstconn.result = -1;
            return null;
        }
    }

    //cancel wei bo
    public static XData.XGoodResult cancelWeibo(String type)
    {
        // Removes the link to an external account of kind type and returns the parsed status.
        String page = "browser/cancelweibo.jsp?";
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + XGlobalData.uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
                + "type=" + type;
        HttpURLConnection conn = null;
        XData.XGoodResult datafirstconn = new XData.XGoodResult();
        try {
            conn = sendGet(path);
            datafirstconn = parseGoodResult(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::cancelWeibo", e.toString());
            return null;
        }
        return datafirstconn;
    }

    //获取活动列表
    public static XData.XActivityList getActivityList(int pageindex, int pagenum, int pagecount)
    {
        // Fetches one page of activities. pagecount 0 becomes 1, and pageindex and pagenum are
        // always sent, so zeros are passed through. The reply is read with parseActidvityList.
        String page = "browser/getactivitylist.jsp?";
        if (0 == pagecount) pagecount = 1;
        String path = XGlobalData.service + page + "sid=" + XGlobalData.sid + "&"
                + "ver=" + XGlobalData.ver + "&" + "uid=" + XGlobalData.uid + "&"
                + "cid=" + XGlobalData.cid + "&" + "vid=" + XGlobalData.vid + "&"
                + "pageindex=" + String.valueOf(pageindex) + "&"
                + "pagenum=" + String.valueOf(pagenum) + "&"
                + "pagecount=" + String.valueOf(pagecount);
        HttpURLConnection conn = null;
        XData.XActivityList datafirstconn = new XData.XActivityList();
        try {
            conn = sendGet(path);
            datafirstconn = parseActidvityList(conn.getInputStream());
            if (null != conn) {
                conn.disconnect();
            }
        } catch (Exception e) {
            if (null != conn) {
                conn.disconnect();
            }
            Log.v("ServiceXml::getActivityList", e.toString());
            return null;
        }
        return datafirstconn;
    }


    /**
     * Reads pagecount as an int. Each direct activity child with content becomes an XActivity with
     * id, name and imgurl text and an int uploadflag from upload_flag. Non-numeric numbers, a
     * wrong root or a parse error return null.
     */
    private static XData.XActivityList parseActidvityList(InputStream is){
        XData.XActivityList xdataresult = new XData.XActivityList();
    	try {
    		xdataresult.activityList = new Vector<XData.XActivity>();
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
    		DocumentBuilder db = dbf.newDocumentBuilder(); 
    		Element rootElement = db.parse(is).getDocumentElement();
    		if(rootElement.getNodeName().compareTo("xxtd")==0){
    			NodeList nList = rootElement.getChildNodes();
    			for (int i = 0; i < nList.getLength(); i++) {
    				Node node = nList.item(i);
    				if (1 == node.getNodeType()) {
    					if ("pagecount".equals(node.getNodeName().trim())){
    						if (node.getFirstChild() != null) {
    							String temp = node.getFirstChild().getNodeValue().trim();
    							xdataresult.pagecount = Integer.valueOf(temp);
    						}
    					}
    					//------------activity
    					if ("activity".equals(node.getNodeName().trim())){
    						if (node.getFirstChild() != null) {
    							Element element = (Element) nList.item(i);
    							NodeList chilidnList = element.getChildNodes();
    							XData.XActivity commnetitem = new XData.XActivity();
    							for (int y = 0;y<chilidnList.getLength();y++){
    								Node activitynode = chilidnList.item(y);
    								if(1 == activitynode.getNodeType()){
    									if ("id".equals(activitynode.getNodeName().trim())){
    										if (activitynode.getFirstChild() != null) {
    											commnetitem.id = activitynode.getFirstChild().getNodeValue().trim();
    										}
    									}
    									if ("name".equals(activitynode.getNodeName().trim())){
    										if (activitynode.getFirstChild() != null) {
    											commnetitem.name = activitynode.getFirstChild().getNodeValue().trim();
    										}
    									}
    									if ("imgurl".equals(activitynode.getNodeName().trim())){
    										if (activitynode.getFirstChild() != null) {
    											commnetitem.imgurl = activitynode.getFirstChild().getNodeValue().trim();
    										}
    									}
    	    							if ("upload_flag".equals(activitynode.getNodeName().trim())){
    	        		    					if (activitynode.getFirstChild() != null) {
    	        		        					String temp = activitynode.getFirstChild().getNodeValue().trim();
    	        		        					commnetitem.uploadflag = Integer.valueOf(temp);
    	        		                 	   }
    	        		                 	}
    								}
    							}
    							xdataresult.activityList.add(commnetitem);
    						}
    					}

    				}
    			}
    		} else {
    			return null;
    		}
    	} catch (Exception e) {
    		Log.v("ServiceXml::parseActidvityList",e.toString());
    		return null;
    	}
    	return xdataresult;
    }
    /**
     * Fetches one page of media for activity pid, sorted by sort, for category classname near lon
     * and lat. Only classname is URL-encoded, so it must not be null: URLEncoder.encode rejects
     * null, and only UnsupportedEncodingException is caught. pid, lon and lat go in raw. The reply
     * is read with parseUserMedialist.
     */
    public static XData.XDataMediaListCount getActivityMediaList (String pid,int sort,String classname,String lon,String lat,int pageindex,int pagenum,int pagecount){
    	String page = "browser/getactivitymedialist.jsp?";
    	if (pagecount == 0){
    	    pagecount = 1;
    	}
    	String uclassname ;
    	try {
    		uclassname = URLEncoder.encode(classname,"UTF-8");
    	}catch (UnsupportedEncodingException e) {
    		Log.v("ServiceXml::getActivityMediaList",e.toString());
    		return null;
    	}
    	StringBuilder path = new StringBuilder();
    	path.append(XGlobalData.service).append(page).append("sid=").append(XGlobalData.sid).append("&")
    	.append("ver=").append(XGlobalData.ver).append("&").append("uid=").append(XGlobalData.uid).append("&")
    	.append("cid=").append(XGlobalData.cid).append("&").append("vid=").append(XGlobalData.vid).append("&")
    	.append("sort=").append(String.valueOf(sort)).append("&").append("class=").append(uclassname).append("&")
    	.append("pid=").append(pid).append("&").append("lon=").append(lon).append("&").append("lat=").append(lat).append("&")
    	.append("pagecount=").append(String.valueOf(pagecount)).append(selectPageParm(pageindex,pagenum));
    	
    	HttpURLConnection conn = null;
       	XData.XDataMediaListCount commnetlist = new XData.XDataMediaListCount();
    	try {
    		conn = sendGet(path.toString());
    		commnetlist = parseUserMedialist(conn.getInputStream());         
    		if(conn!=null){
             	conn.disconnect();
    		}
    	} catch (Exception e) {
    		if(conn!=null){
             conn.disconnect();
    		}
    		Log.v("ServiceXml::getActivityMediaList",e.toString());
    		return null;
    	}
    	return commnetlist;
    }

    /**
     * Fetches the popular image grid for a province, city and category, with sort and position.
     * province, city and classname are UTF-8 URL-encoded and must not be null. pagecount 0 becomes
     * 1. The reply is read with parsePhotoMain.
     */
    public static XData.XDataPhotoMain getCityPopular (String province,String city,int sort,String classname,String lon,String lat,int pageindex,int pagenum,int pagecount){
    	String page = "browser/getclassmedialist.jsp?";
    	if (pagecount == 0){
    	    pagecount = 1;
    	}
    	String ucity ;
    	String uclassname ;
    	String uprovince ;
    	try {
    		ucity = URLEncoder.encode(city,"UTF-8");
    		uclassname = URLEncoder.encode(classname,"UTF-8");
    		uprovince= URLEncoder.encode(province,"UTF-8");
    	}catch (UnsupportedEncodingException e) {
    		Log.v("ServiceXml::getCityPopular",e.toString());
    		return null;
    	}
    	StringBuilder path = new StringBuilder();
    	path.append(XGlobalData.service).append(page).append("sid=").append(XGlobalData.sid).append("&")
    	.append("ver=").append(XGlobalData.ver).append("&").append("uid=").append(XGlobalData.uid).append("&")
    	.append("cid=").append(XGlobalData.cid).append("&").append("vid=").append(XGlobalData.vid).append("&")
    	.append("sort=").append(String.valueOf(sort)).append("&").append("city=").append(ucity).append("&")
    	.append("province=").append(uprovince).append("&").append("class=").append(uclassname).append("&")
    	.append("lon=").append(lon).append("&").append("lat=").append(lat).append("&")
    	.append("pagecount=").append(String.valueOf(pagecount)).append(selectPageParm(pageindex,pagenum));
    	
    	HttpURLConnection conn = null;
       	XData.XDataPhotoMain commnetlist = new XData.XDataPhotoMain();
    	try {
    		conn = sendGet(path.toString());
    		commnetlist = parsePhotoMain(conn.getInputStream());         
    		if(conn!=null){
             	conn.disconnect();
    		}
    	} catch (Exception e) {
    		if(conn!=null){
             conn.disconnect();
    		}
    		Log.v("ServiceXml::getCityPopular",e.toString());
    		return null;
    	}
    	return commnetlist;
    }
    /**
     * Uses the same page as getActivityMediaList but sends no pid, and reads the reply as an image
     * grid through parsePhotoMain instead of a media list.
     */
    public static XData.XDataPhotoMain getActivityPopular (int sort,String classname,String lon,String lat,int pageindex,int pagenum,int pagecount){
    	String page = "browser/getactivitymedialist.jsp?";
    	if (pagecount == 0){
    	    pagecount = 1;
    	}
    	String uclassname ;
    	try {
    		uclassname = URLEncoder.encode(classname,"UTF-8");
    	}catch (UnsupportedEncodingException e) {
    		Log.v("ServiceXml::getActivityMediaList",e.toString());
    		return null;
    	}
    	StringBuilder path = new StringBuilder();
    	path.append(XGlobalData.service).append(page).append("sid=").append(XGlobalData.sid).append("&")
    	.append("ver=").append(XGlobalData.ver).append("&").append("uid=").append(XGlobalData.uid).append("&")
    	.append("cid=").append(XGlobalData.cid).append("&").append("vid=").append(XGlobalData.vid).append("&")
    	.append("sort=").append(String.valueOf(sort)).append("&").append("class=").append(uclassname).append("&")
    	.append("lon=").append(lon).append("&").append("lat=").append(lat).append("&")
    	.append("pagecount=").append(String.valueOf(pagecount)).append(selectPageParm(pageindex,pagenum));
    	
    	HttpURLConnection conn = null;
       	XData.XDataPhotoMain commnetlist = new XData.XDataPhotoMain();
    	try {
    		conn = sendGet(path.toString());
    		commnetlist = parsePhotoMain(conn.getInputStream());         
    		if(conn!=null){
             	conn.disconnect();
    		}
    	} catch (Exception e) {
    		if(conn!=null){
             conn.disconnect();
    		}
    		Log.v("ServiceXml::getActivityPopular",e.toString());
    		return null;
    	}
    	return commnetlist;
    }
    /**
     * Same query as getCityPopular plus pid, read as a paged media list through
     * parseUserMedialist. province, city and classname are encoded and must not be null.
     */
    public static XData.XDataMediaListCount getCityMediaList (String pid,String province,int sort,String city,String classname,String lon,String lat,int pageindex,int pagenum,int pagecount){
    	String page = "browser/getclassmedialist.jsp?";
    	if (pagecount == 0){
    	    pagecount = 1;
    	}
    	String ucity ;
    	String uclassname ;
    	String uprovince ;
    	try {
    		ucity = URLEncoder.encode(city,"UTF-8");
    		uclassname = URLEncoder.encode(classname,"UTF-8");
    		uprovince= URLEncoder.encode(province,"UTF-8");
    	}catch (UnsupportedEncodingException e) {
    		Log.v("ServiceXml::getCityPopular",e.toString());
    		return null;
    	}
    	StringBuilder path = new StringBuilder();
    	path.append(XGlobalData.service).append(page).append("sid=").append(XGlobalData.sid).append("&")
    	.append("ver=").append(XGlobalData.ver).append("&").append("uid=").append(XGlobalData.uid).append("&")
    	.append("cid=").append(XGlobalData.cid).append("&").append("vid=").append(XGlobalData.vid).append("&")
    	.append("sort=").append(String.valueOf(sort)).append("&").append("city=").append(ucity).append("&")
    	.append("province=").append(uprovince).append("&").append("pid=").append(pid).append("&")
    	.append("class=").append(uclassname).append("&")
    	.append("lon=").append(lon).append("&").append("lat=").append(lat).append("&")
    	.append("pagecount=").append(String.valueOf(pagecount)).append(selectPageParm(pageindex,pagenum));
    	
    	HttpURLConnection conn = null;
       	XData.XDataMediaListCount commnetlist = new XData.XDataMediaListCount();
    	try {
    		conn = sendGet(path.toString());
    		commnetlist = parseUserMedialist(conn.getInputStream());         
    		if(conn!=null){
             	conn.disconnect();
    		}
    	} catch (Exception e) {
    		if(conn!=null){
             conn.disconnect();
    		}
    		Log.v("ServiceXml::getCityMediaList",e.toString());
    		return null;
    	}
    	return commnetlist;
    }
    /**
     * Fetches one page of displayable categories changed since time. A null time sends an empty
     * lasttime. pageindex and pagenum are always sent. The reply is read with parseClassList.
     */
    public static XData.XCityClassList getAllShowClassList(String time,int pageindex,int pagenum){
    	String page = "browser/getallshowclass.jsp?";
    	String path;
    	String utime= "";
    	try {
    		if (time != null){
    			utime = URLEncoder.encode(time,"UTF-8");
    		}
        	path = XGlobalData.service + page + "sid="+XGlobalData.sid+"&ver="+XGlobalData.ver+"&uid="+XGlobalData.uid+"&cid="+XGlobalData.cid+"&vid="+
    		XGlobalData.vid+"&pageindex="+String.valueOf(pageindex)+"&pagenum="+String.valueOf(pagenum)+"&lasttime="+utime;
    	}catch (UnsupportedEncodingException e) {
    		Log.v("ServiceXml::getCityClassList",e.toString());
    		return null;
    	}
    	HttpURLConnection conn = null;
       	XData.XCityClassList datafirstconn = new XData.XCityClassList();
    	try {
    		conn = sendGet(path.toString());
    		datafirstconn = parseClassList (conn.getInputStream());         
    		if(conn!=null){
             	conn.disconnect();
    		}
    	} catch (Exception e) {
    		if(conn!=null){
             conn.disconnect();
    		}
    		Log.v("ServiceXml::getAllShowClassList",e.toString());
    		return null;
    	}
    	return datafirstconn;
    	
    }
    /**
     * Fetches one page of travel records for user uid. The argument replaces the session uid in
     * the query, and the reply is read with parseTravalList.
     */
    public static XData.XCityClassList getTravalList(String uid,int pageindex,int pagenum){
    	String page = "browser/getusertravellist.jsp?";
   	String path = XGlobalData.service + page + "sid="+XGlobalData.sid+"&ver="+XGlobalData.ver+"&uid="+uid+"&cid="+XGlobalData.cid+"&vid="+
		XGlobalData.vid+"&pageindex="+String.valueOf(pageindex)+"&pagenum="+String.valueOf(pagenum);
    	HttpURLConnection conn = null;
       	XData.XCityClassList datafirstconn = new XData.XCityClassList();
    	try {
    		conn = sendGet(path.toString());
    		datafirstconn = parseTravalList (conn.getInputStream());         
    		if(conn!=null){
             	conn.disconnect();
    		}
    	} catch (Exception e) {
    		if(conn!=null){
             conn.disconnect();
    		}
    		Log.v("ServiceXml::getTravalPhoto",e.toString());
    		return null;
    	}
    	return datafirstconn;
    }
    /**
     * Fetches one page of every user's travel records with the session uid and reads them with
     * parseTravalList.
     */
    public static XData.XCityClassList getAllTravalPhoto(int pageindex,int pagenum){
    	String page = "browser/getalltravellist.jsp?";
      	String path = XGlobalData.service + page + "sid="+XGlobalData.sid+"&ver="+XGlobalData.ver+"&uid="+XGlobalData.uid+"&cid="+XGlobalData.cid+"&vid="+
    		XGlobalData.vid+"&pageindex="+String.valueOf(pageindex)+"&pagenum="+String.valueOf(pagenum);
    	HttpURLConnection conn = null;
       	XData.XCityClassList datafirstconn = new XData.XCityClassList();
    	try {
    		conn = sendGet(path.toString());
    		datafirstconn = parseTravalList (conn.getInputStream());         
    		if(conn!=null){
             	conn.disconnect();
    		}
    	} catch (Exception e) {
    		if(conn!=null){
             conn.disconnect();
    		}
    		Log.v("ServiceXml::getAllTravalPhoto",e.toString());
    		return null;
    	}
    	return datafirstconn;
    }
    /**
     * Each direct travel child with content becomes an XActivity with id, name, imgurl and time
     * text. There is no pagecount or upload_flag here, unlike parseClassList. A wrong root or a
     * parse error returns null.
     */
    private static XData.XCityClassList parseTravalList(InputStream is){
        XData.XCityClassList xdataresult = new XData.XCityClassList();
        XData.XActivity commnetitem;
        Element travalitem;
    	try {
    		xdataresult.activityList = new Vector<XData.XActivity>();
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
    		DocumentBuilder db = dbf.newDocumentBuilder(); 
    		Element rootElement = db.parse(is).getDocumentElement();
    		if(rootElement.getNodeName().compareTo("xxtd")==0){
    			NodeList nTravelList = rootElement.getChildNodes();
    			xdataresult.activityList = new Vector<XData.XActivity>();
    			for (int i = 0; i < nTravelList.getLength(); i++) {
    				Node travelNode = nTravelList.item(i);
    				if (1 == travelNode.getNodeType()) {
    					if ("travel".equals(travelNode.getNodeName().trim())){
    						if (travelNode.getFirstChild() != null) {
    	    					commnetitem = new XData.XActivity();    							
    							travalitem = (Element) nTravelList.item(i);
    							NodeList chilidnList = travalitem.getChildNodes();
    							for (int y = 0;y<chilidnList.getLength();y++){
    								Node activitynode = chilidnList.item(y);
    								if(1 == activitynode.getNodeType()){
    									if ("id".equals(activitynode.getNodeName().trim())){
    										if (activitynode.getFirstChild() != null) {
    											commnetitem.id = activitynode.getFirstChild().getNodeValue().trim();
    										}
    									}
    									if ("name".equals(activitynode.getNodeName().trim())){
    										if (activitynode.getFirstChild() != null) {
    											commnetitem.name = activitynode.getFirstChild().getNodeValue().trim();
    										}
    									}
    									if ("imgurl".equals(activitynode.getNodeName().trim())){
    										if (activitynode.getFirstChild() != null) {
    											commnetitem.imgurl = activitynode.getFirstChild().getNodeValue().trim();
    										}
    									}
    	    							if ("time".equals(activitynode.getNodeName().trim())){
    	    								if (activitynode.getFirstChild() != null) {
    	    									commnetitem.time = activitynode.getFirstChild().getNodeValue().trim();
    	    								}
    	        		                 	}
    								}
    							}
    							xdataresult.activityList.add(commnetitem);
    						}
    					}
    				}
    			}
    		} else {
    			return null;
    		}
    	} catch (Exception e) {
    		Log.v("ServiceXml::parseTravalList",e.toString());
    		return null;
    	}
    	return xdataresult;    	
    }
    /**
     * Fetches one page of categories for a province and city at the given level, changed since
     * time. province and city are encoded and must not be null; only time is checked for null. The
     * reply is read with parseClassList.
     */
    public static XData.XCityClassList getCityClassList(String time,String province,String city,String parent,int level,int pageindex,int pagenum){
    	String page = "browser/getcityclass.jsp?";
    	String uprovince ;
    	String ucity ;
    	String path;
    	String utime= "";
    	try {
    		uprovince = URLEncoder.encode(province,"UTF-8");
    		ucity = URLEncoder.encode(city,"UTF-8");
    		if (time != null){
    			utime = URLEncoder.encode(time,"UTF-8");
    		}
        	path = XGlobalData.service + page + "sid="+XGlobalData.sid+"&ver="+XGlobalData.ver+"&uid="+XGlobalData.uid+"&cid="+XGlobalData.cid+"&vid="+
    		XGlobalData.vid+"&province="+uprovince+"&city="+ucity+"&level="+String.valueOf(level)+"&pageindex="+
    		String.valueOf(pageindex)+"&pagenum="+String.valueOf(pagenum)+"&lasttime="+utime;
    	}catch (UnsupportedEncodingException e) {
    		Log.v("ServiceXml::getCityClassList",e.toString());
    		return null;
    	}
    	HttpURLConnection conn = null;
       	XData.XCityClassList datafirstconn = new XData.XCityClassList();
    	try {
    		conn = sendGet(path.toString());
    		datafirstconn = parseClassList (conn.getInputStream());         
    		if(conn!=null){
             	conn.disconnect();
    		}
    	} catch (Exception e) {
    		if(conn!=null){
             conn.disconnect();
    		}
    		Log.v("ServiceXml::getCityClassList",e.toString());
    		return null;
    	}
    	return datafirstconn;
    	
    }
    /**
     * Shared parser for getAllShowClassList, getCityClassList and searchClass. pagecount is read
     * as an int. Each direct class child with content becomes an XActivity with id, name, imgurl
     * and time text and an int uploadflag. Non-numeric numbers, a wrong root or a parse error
     * return null.
     */
    private static XData.XCityClassList parseClassList(InputStream is){
        XData.XCityClassList xdataresult = new XData.XCityClassList();
    	try {
    		xdataresult.activityList = new Vector<XData.XActivity>();
    		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
    		DocumentBuilder db = dbf.newDocumentBuilder(); 
    		Element rootElement = db.parse(is).getDocumentElement();
    		if(rootElement.getNodeName().compareTo("xxtd")==0){
    			NodeList nList = rootElement.getChildNodes();
    			for (int i = 0; i < nList.getLength(); i++) {
    				Node node = nList.item(i);
    				if (1 == node.getNodeType()) {
    					if ("pagecount".equals(node.getNodeName().trim())){
    						if (node.getFirstChild() != null) {
    							String temp = node.getFirstChild().getNodeValue().trim();
    							xdataresult.pagecount = Integer.valueOf(temp);
    						}
    					}
    					//------------class
    					if ("class".equals(node.getNodeName().trim())){
    						if (node.getFirstChild() != null) {
    							Element classitem = (Element) nList.item(i);
    							NodeList chilidnList = classitem.getChildNodes();
    							XData.XActivity commnetitem = new XData.XActivity();
    							for (int y = 0;y<chilidnList.getLength();y++){
    								Node activitynode = chilidnList.item(y);
    								if(1 == activitynode.getNodeType()){
    									if ("id".equals(activitynode.getNodeName().trim())){
    										if (activitynode.getFirstChild() != null) {
    											commnetitem.id = activitynode.getFirstChild().getNodeValue().trim();
    										}
    									}
    									if ("name".equals(activitynode.getNodeName().trim())){
    										if (activitynode.getFirstChild() != null) {
    											commnetitem.name = activitynode.getFirstChild().getNodeValue().trim();
    										}
    									}
    									if ("imgurl".equals(activitynode.getNodeName().trim())){
    										if (activitynode.getFirstChild() != null) {
    											commnetitem.imgurl = activitynode.getFirstChild().getNodeValue().trim();
    										}
    									}
    									if ("time".equals(activitynode.getNodeName().trim())){
    										if (activitynode.getFirstChild() != null) {
    											commnetitem.time = activitynode.getFirstChild().getNodeValue().trim();
    										}
    									}
    	    							if ("upload_flag".equals(activitynode.getNodeName().trim())){
    	        		    					if (activitynode.getFirstChild() != null) {
    	        		        					String temp = activitynode.getFirstChild().getNodeValue().trim();
    	        		        					commnetitem.uploadflag = Integer.valueOf(temp);
    	        		                 	   }
    	        		                 	}
    								}
    							}
    							xdataresult.activityList.add(commnetitem);
    						}
    					}

    				}
    			}
    		} else {
    			return null;
    		}
    	} catch (Exception e) {
    		Log.v("ServiceXml::parseClassList",e.toString());
    		return null;
    	}
    	return xdataresult;
    }
    /**
     * Fetches one page of cities with sid, ver, cid and vid only, with no uid, and parses them
     * with parseCityList.
     */
    public static XData.XCityList getCityList(int pageindex,int pagenum){
    	String page = "browser/getcitylist.jsp?";
    	String path;
    	path = XGlobalData.service + page + "sid="+XGlobalData.sid+"&ver="+XGlobalData.ver+"&cid="+XGlobalData.cid+"&vid="+
		XGlobalData.vid+"&pageindex="+String.valueOf(pageindex)+"&pagenum="+String.valueOf(pagenum);
    	HttpURLConnection conn = null;
       	XData.XCityList commnetlist = new XData.XCityList();
    	try {
    		conn = sendGet(path.toString());
    		commnetlist = parseCityList (conn.getInputStream());         
    		if(conn!=null){
             	conn.disconnect();
    		}
    	} catch (Exception e) {
    		if(conn!=null){
             conn.disconnect();
    		}
    		Log.v("ServiceXml::getCityList",e.toString());
    		return null;
    	}
    	return commnetlist;
    }



    
    /**
     * Fetches cities matching name, which is UTF-8 encoded, with the same session values as
     * getCityList. A null name throws from URLEncoder.encode, because only
     * UnsupportedEncodingException is caught.
     */
    public static XData.XCityList getbynameCityList(String name,int pageindex,int pagenum)
    {
        
        
        String page="browser/getbynamecitylist.jsp?";
        String uname="";
        
        try
        {
            uname=URLEncoder.encode(name,"UTF-8");
        }
        catch(UnsupportedEncodingException  e)
        {
            Log.v("ServiceXml::getbynameCityList",e.toString());
            return null;
        }
        
        String path=XGlobalData.service+page+
        "sid="+XGlobalData.sid+"&"+
        "ver="+XGlobalData.ver+"&"+
        "cid="+XGlobalData.cid+"&"+
        "vid="+XGlobalData.vid+"&"+
        "name="+uname+ "&"+
        "pageindex="+String.valueOf(pageindex)+ "&"+
        "pagenum="+String.valueOf(pagenum);
        
        
        
        InputStream inputStream = null;
        HttpURLConnection conn=null;
        XData.XCityList commnetlist=new XData.XCityList();
        try
        {
            conn=sendGet(path);
            inputStream=conn.getInputStream();
            commnetlist=parseCityList(inputStream);
            if(conn!=null)
            {
                conn.disconnect();
            }
        }
        catch(Exception e)
        {
            if(conn!=null)
            {
                conn.disconnect();
            }
            Log.v("ServiceXml::getCityList",e.toString());
            return null;
        }
        return commnetlist;
    }
    
    /**
     * Reads pagecount as an int. Each direct city child with content becomes an Area from
     * province_name and city_name. The result is assigned to commnetlist only after the whole walk
     * succeeds, so a wrong root or any exception leaves null.
     */
    private static XData.XCityList parseCityList(final InputStream is)
    {
        XData.XCityList commnetlist=null; 
        XData.XCityList xdataresult=new XData.XCityList();
        xdataresult.citylist=new Vector<XData.Area>();

        try
        { 
            DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
            try
            {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
            }
            catch(ParserConfigurationException  pce)
            {
                // the platform parser does not support this feature
            }
            DocumentBuilder db=dbf.newDocumentBuilder();
            Document dt=db.parse(is);
            Element element=dt.getDocumentElement();

            if(element.getNodeName().compareTo("xxtd")==0)
            {
                Node node=null;
                NodeList nList=element.getChildNodes();
                for(int i=0;i<nList.getLength();i++)
                {
                    node=nList.item(i);
                    element=(Element)nList.item(i);
                    
                    if(Node.ELEMENT_NODE==node.getNodeType()&&("pagecount".equals(node.getNodeName().trim())))
                    {
                        if(node.getFirstChild()!=null)
                        {
                            xdataresult.pagecount=Integer.valueOf((node.getFirstChild().getNodeValue().trim()));
                        }
                    }
                    
                    if(Node.ELEMENT_NODE==node.getNodeType()&&("city".equals(node.getNodeName().trim())))
                    {
                        if(node.getFirstChild()!=null)
                        {
                            element=(Element)nList.item(i);
                            NodeList chilidnList=element.getChildNodes();
                            Node citynode;
                            XData.Area commnetitem=new XData.Area();

                            for(int y=0;y<chilidnList.getLength();y++)
                            {
                                citynode=chilidnList.item(y);
                                if(Node.ELEMENT_NODE==citynode.getNodeType())
                                {

                                    if("province_name".equals(citynode.getNodeName().trim()))
                                    {
                                        if(citynode.getFirstChild()!=null)
                                        {
                                            commnetitem.province=citynode.getFirstChild().getNodeValue().trim();
                                        }
                                    }

                                    if("city_name".equals(citynode.getNodeName().trim()))
                                    {
                                        if(citynode.getFirstChild()!=null)
                                        {
                                            commnetitem.city=citynode.getFirstChild().getNodeValue().trim(); 
                                        }
                                    }
                                }
                            }

                            xdataresult.citylist.add(commnetitem);
                        }
                    }
                }

                commnetlist=xdataresult;
            }
        }
        catch (Exception  e)
        {
            Log.v("ServiceXml::parseCityList",e.toString());
        }
        return commnetlist;
    }
    
    
    
    /**
     * Searches categories by classname, sent as the name parameter, together with type, city and
     * province. The three strings are URL-encoded and must not be null, and pagecount 0 becomes 1.
     * The reply is read with parseClassList.
     */
    public static XData.XCityClassList searchClass(String  province,String classname,String city,int type,int pageindex, int pagenum,int pagecount)
    {
        String page="browser/searchclass.jsp?";
        if(pagecount==0)
        {
            pagecount=1;
        }

        String ucity="";
        String uclassname="";
        String uprovince="";

        
        try
        {
            ucity=URLEncoder.encode(city,"UTF-8");
            uclassname=URLEncoder.encode(classname,"UTF-8");
            uprovince=URLEncoder.encode(province,"UTF-8");
        }
        catch(UnsupportedEncodingException  e)
        {
            Log.v("ServiceXml::getCityPopular",e.toString());
            return null;
        }
        
        String path=XGlobalData.service+page+
        "sid="+XGlobalData.sid+"&"+
        "ver="+XGlobalData.ver+"&"+
        "uid="+XGlobalData.uid+"&"+
        "cid="+XGlobalData.cid+"&"+
        "vid="+XGlobalData.vid+"&"+
        "pageindex="+String.valueOf(pageindex)+ "&"+
        "pagenum="+String.valueOf(pagenum)+ "&"+
        "pagecount="+String.valueOf(pagecount)+"&"+
        "name="+uclassname+"&"+
        "type="+String.valueOf(type)+"&"+
        "city="+ucity+"&"+
        "province="+uprovince;

        InputStream inputStream = null;
        HttpURLConnection conn=null;
        
        XData.XCityClassList datafirstconn=new XData.XCityClassList();
        try
        {
            conn=sendGet(path);
            inputStream=conn.getInputStream();
            datafirstconn=parseClassList(inputStream);
            if(conn!=null)
            {
                conn.disconnect();
            }
        }
        catch(Exception e)
        {
            if(conn!=null)
            {
                conn.disconnect();
            }
            Log.v("ServiceXml::searchClass",e.toString());
            return null;
        }
        return datafirstconn;
    }
    
        /**
         * Looks up a street address for a position using an external geocoding service that
         * returns XML, then parses it with parseAddress. Any failure, including no Placemark in
         * the reply, gives null.
         */
        public static XData.XDataAddress GetAddressByLatLon(String lon,String lat) 
    {
        // The q value is built as lat then lon, the reverse of the argument order.
        String path= String.format("http://ditu.google.com/maps/geo?q=%s,%s&output=xml&oe=utf8&sensor=true&key=aaa&hl=zh-CN",lat,lon);
        InputStream inputStream = null;
        HttpURLConnection conn=null;
        
        XData.XDataAddress commnetlist=new XData.XDataAddress();
        try
        {
            
            conn=sendGet(path);
            
            inputStream=conn.getInputStream();
            commnetlist=parseAddress(inputStream);
            if(conn!=null)
            {
                conn.disconnect();
            }
        }
        catch(Exception e)
        {
            if(conn!=null)
            {
                conn.disconnect();
            }
            Log.v("ServiceXml::SetClassCode",e.toString());
            
            return null;
        }
        return commnetlist;
    } 
    
    
  
        /**
         * Walks only the direct children of parent, through the sibling chain, and returns the
         * first whose trimmed node name equals strNodeName, or null. Deeper descendants are not
         * searched. Example: for a Country node with children CountryNameCode and CountryName,
         * asking for "CountryName" returns the second child.
         */
        public static Node  findFirstChildNode(Node parent,String strNodeName)
    {
    	for (Node childNode = parent.getFirstChild(); childNode != null;childNode = childNode.
                getNextSibling()) {
                if (strNodeName.equals((childNode.getNodeName().trim()))) {
                    return childNode;
                    
                }
            }
            
           return null;
    }
    
    /**
     * Reads the first Placemark in the geocoding reply. The address text is copied, and the
     * AddressDetails chain is followed: Country, then AdministrativeArea, then Locality or
     * SubAdministrativeArea, then Thoroughfare, each level found through findFirstChildNode. The
     * names at each level fill the matching fields. No Placemark gives null, and a matched tag
     * without a text child throws, making the whole result null.
     */
    public static XData.XDataAddress   parseAddress(final InputStream is)
    {
        XData.XDataAddress address=new XData.XDataAddress();
        try
        { 
            DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
            try
            {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
            }
            catch(ParserConfigurationException  pce)
            {
                // the platform parser does not support this feature
            }
            DocumentBuilder db=dbf.newDocumentBuilder();
            Document document=db.parse(is);
            Element element=document.getDocumentElement();
            NodeList  nlist=element.getElementsByTagName("Placemark");
            // Only the first Placemark is read; any later matches are ignored.
            if(nlist==null||nlist.getLength()==0)
            {
            	return null;
            }

            if(nlist.getLength()>0)
            {
            	Node tmpPlacemarkNode=nlist.item(0);
            	Node tmpNode;
            	for(tmpNode = tmpPlacemarkNode.getFirstChild(); tmpNode != null;
                tmpNode = tmpNode.getNextSibling())
                {
                    // These tests are chained with else if, because one child cannot be both
                    // address and AddressDetails.
                    if ("address".equals((tmpNode.getNodeName().trim())))
                    {
                        address.address = tmpNode.getFirstChild().getNodeValue().trim();
                    }
                    else if ("AddressDetails".equals((tmpNode.getNodeName().trim())))
                    {
                    	Node tmpNode2 =findFirstChildNode(tmpNode,"Country");
                        
                        if(tmpNode2!=null)
                        {
                        	//CountryNameCode               
                        	Node tmpNode3=findFirstChildNode(tmpNode2,"CountryNameCode");
                        	if(tmpNode3!=null)
                        	{
                        		address.CountryNameCode=tmpNode3.getFirstChild().getNodeValue().trim();
                        	}
                        	//CountryName
                        	tmpNode3=findFirstChildNode(tmpNode2,"CountryName");
                        	if(tmpNode3!=null)
                        	{
                        		address.CountryName=tmpNode3.getFirstChild().getNodeValue().trim();
                        	}
                        	//<AdministrativeArea>
                        	tmpNode3=findFirstChildNode(tmpNode2,"AdministrativeArea");
                        	if(tmpNode3!=null)
                        	{
                        		Node tmpNode4=findFirstChildNode(tmpNode3,"AdministrativeAreaName");
                        		if(tmpNode4!=null)
                        		{
                        			address.AdministrativeAreaName=tmpNode4.getFirstChild().getNodeValue().trim();
                        		}
                        		tmpNode4=findFirstChildNode(tmpNode3,"Locality");
                        		if(tmpNode4!=null)
                        		{
                        			Node locTmpNode=findFirstChildNode(tmpNode4,"LocalityName");
                        			if(locTmpNode!=null)
                        			{
                        				address.LocalityName=locTmpNode.getFirstChild().getNodeValue().trim();
                        			}
                        		}
                        		tmpNode4=findFirstChildNode(tmpNode3,"SubAdministrativeArea");
                        		if(tmpNode4!=null)
                        		{
                        			Node locTmpNode=findFirstChildNode(tmpNode4,"SubAdministrativeAreaName");
                        			if(locTmpNode!=null)
                        			{
                        				address.SubAdministrativeAreaName=locTmpNode.getFirstChild().getNodeValue().trim();
                        			}
                        			locTmpNode=findFirstChildNode(tmpNode4,"Thoroughfare");
                        			if(locTmpNode!=null)
                        			{
                        				locTmpNode=findFirstChildNode(locTmpNode,"ThoroughfareName");
                        				if(locTmpNode!=null)
                        				{
                        					address.ThoroughfareName=locTmpNode.getFirstChild().getNodeValue().trim();
                        				}
                        			}
                        		}
                        	}
                        }
                    }
                }
            }
            return address;
        }
        catch (Exception  e)
        {
            Log.v("ServiceXml::parseClassName",e.toString());
        }
        
        return null;
        
    }
    

    
    /**
     * Creates a category named name under parent for a province and city. The three names are
     * UTF-8 encoded and must not be null, while parent is appended raw. The reply is read with
     * parseClassName.
     */
    public static XData.ClassCode SetClassCode(String parent,String province,String city,String name) 
    {
        String page="browser/addcatcode.jsp?";
        
        String ucity="",uprovince="",uname="";
        try
        {
            ucity=URLEncoder.encode(city,"UTF-8");
            uprovince=URLEncoder.encode(province,"UTF-8");
            uname=URLEncoder.encode(name,"UTF-8");
        }
        catch(UnsupportedEncodingException  e2)
        {
            Log.v("ServiceXml::SetClassCode",e2.toString());
            return null;
        }
      
        
        String path=XGlobalData.service+page+
        "sid="+XGlobalData.sid+"&"+
        "ver="+XGlobalData.ver+"&"+
        "uid="+XGlobalData.uid+"&"+
        "cid="+XGlobalData.cid+"&"+
        "vid="+XGlobalData.vid+"&"+
        "province="+uprovince+"&"+
        "city="+ucity+"&"+
        "parent="+parent+"&"+
        "name="+uname;
        
        
        InputStream inputStream = null;
        HttpURLConnection conn=null;
        XData.ClassCode commnetlist=new XData.ClassCode();
        try
        {
            
             conn=sendGet(path);
            inputStream=conn.getInputStream();
            commnetlist=parseClassName(inputStream);
            if(conn!=null)
            {
                conn.disconnect();
            }
        }
        catch(Exception e)
        {
            if(conn!=null)
            {
                conn.disconnect();
            }
            Log.v("ServiceXml::SetClassCode",e.toString());
            return null;
        }
        return commnetlist;
    }

    
    
    
    
    
    /**
     * Reads the catcode text and the integer result from direct children of an xxtd root. A wrong
     * root falls through to null, and so do a non-numeric result and a parse error.
     */
    private static XData.ClassCode parseClassName(final InputStream is)
    {

        XData.ClassCode commnetlist=new XData.ClassCode();

        try
        { 
            DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
            try
            {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
            }
            catch(ParserConfigurationException  pce)
            {
                // the platform parser does not support this feature
            }
            DocumentBuilder db=dbf.newDocumentBuilder();
            Document dt=db.parse(is);
            Element element=dt.getDocumentElement();

            if(element.getNodeName().compareTo("xxtd")==0)
            {
            	String tmpStr;
                Node node=null;
                NodeList chilidnList=element.getChildNodes();
                for(int y=0;y<chilidnList.getLength();y++)
                {
                    node=chilidnList.item(y);
                    element=(Element)chilidnList.item(y);
                    if(Node.ELEMENT_NODE==node.getNodeType())
                    {

                        if("catcode".equals(node.getNodeName().trim()))
                        {
                            if(node.getFirstChild()!=null)
                            {
                                commnetlist.catcode=node.getFirstChild().getNodeValue().trim();
                            }
                        }

                        if("result".equals(node.getNodeName().trim()))
                        {
                            if(node.getFirstChild()!=null)
                            {
                            	tmpStr=node.getFirstChild().getNodeValue().trim();
                                
                                commnetlist.result=Integer.valueOf(tmpStr);
                            }
                        }
                    }
                }
                return commnetlist;
            }
        }
        catch (Exception  e)
        {
            Log.v("ServiceXml::parseClassName",e.toString());
        }
        return null;
    }
    

    /**
     * Supplies the request body for uploadCommon and uploadMedia. onDataWrite gets the
     * connection's output stream and must write the complete body before returning. An IOException
     * it throws makes the upload return null.
     */
    public static abstract class UploadCallBack
    {
        public abstract void onDataWrite(final OutputStream os) throws IOException;
    }
    
    
    /**
     * Recommends media pid and returns the parsed status, or null on failure.
     */
    public static XData.XGoodResult commendPhoto(String pid) {
        
        
        String page="browser/v3_recommendmedia.jsp?";
      
        
        String path=XGlobalData.service+page+
        "sid="+XGlobalData.sid+"&"+
        "ver="+XGlobalData.ver+"&"+
        "uid="+XGlobalData.uid+"&"+
        "cid="+XGlobalData.cid+"&"+
        "vid="+XGlobalData.vid+"&"+
        "pid="+pid;
        
        InputStream inputStream = null;
        HttpURLConnection conn=null;
        
        XData.XGoodResult datafirstconn=new XData.XGoodResult();
        try{
            conn=sendGet(path);
            inputStream=conn.getInputStream();
            datafirstconn=parseGoodResult(inputStream);
            if(conn!=null)
            {
                conn.disconnect();
            }
        }catch(Exception e){
            if(conn!=null)
            {
                conn.disconnect();
            }
            Log.v("ServiceXml::commendPhoto",e.toString());
            return null;
        }
        return datafirstconn;
    }
    
    
    
    /**
     * Fetches one page of partners. The type parameter is always sent as "1", and the argument
     * goes into typetwo. uid comes before ver in this query. The reply is read with
     * parseParnerClass.
     */
    public static XData.XDataParner GetParner(int pageindex, int pagenum,int type) {

        
        String page="browser/getpartner.jsp?";
        
        
        String path=XGlobalData.service+page+
        "sid="+XGlobalData.sid+"&"+
        "uid="+XGlobalData.uid+"&"+
        "ver="+XGlobalData.ver+"&"+
        "cid="+XGlobalData.cid+"&"+
        "vid="+XGlobalData.vid+"&"+
        "pageindex="+String.valueOf(pageindex)+"&"+
        "pagenum="+String.valueOf(pagenum)+"&"+
        "type="+"1"+"&"+
        "typetwo="+type;

        InputStream inputStream = null;
        HttpURLConnection conn=null;
        
        XData.XDataParner dataparner=new XData.XDataParner();
        try
        {
            conn=sendGet(path);
            inputStream=conn.getInputStream();
            dataparner=parseParnerClass(inputStream);
            if(conn!=null)
            {
                conn.disconnect();
            }
        }
        catch(Exception e)
        {
            if(conn!=null)
            {
                conn.disconnect();
            }
            Log.v("ServiceXml::GetParner",e.toString());
            return null;
        }
        return dataparner;
    }
    
    /**
     * Reads pagecount as an int. Each direct class child with content becomes an XDataParnerClass
     * with name, logurl, introduce and partnerurl text. The result is assigned only after the
     * whole walk, so a wrong root or any exception yields null.
     */
    private static XData.XDataParner parseParnerClass(final InputStream is)
    {
        XData.XDataParner commnetlist=null; 
        XData.XDataParner xdataresult=new XData.XDataParner();
        xdataresult.parner=new Vector<XData.XDataParnerClass>();

        try
        { 
            DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
            try
            {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
            }
            catch(ParserConfigurationException  pce)
            {
                // the platform parser does not support this feature
            }
            DocumentBuilder db=dbf.newDocumentBuilder();
            Document dt=db.parse(is);
            Element element=dt.getDocumentElement();

            if(element.getNodeName().compareTo("xxtd")==0)
            {
            	Node node=null;
            	
            	 NodeList nList=element.getChildNodes();
                for(int i=0;i<nList.getLength();i++)
                {
                	node=nList.item(i);
                	element=(Element)nList.item(i);
                    if(Node.ELEMENT_NODE==node.getNodeType()&&("pagecount".equals(node.getNodeName().trim())))
                    {
                        if(node.getFirstChild()!=null)
                        {
                        	xdataresult.pagecount=Integer.valueOf((node.getFirstChild().getNodeValue().trim()));
                        }
                    }
                    if(Node.ELEMENT_NODE==node.getNodeType()&&("class".equals(node.getNodeName().trim())))
                    {
                        if(node.getFirstChild()!=null)
                        {
                            element=(Element)nList.item(i);
                            NodeList chilidnList=element.getChildNodes();
                            Node citynode;
                            XData.XDataParnerClass commnetitem=new XData.XDataParnerClass();

                            for(int y=0;y<chilidnList.getLength();y++)
                            {
                                citynode=chilidnList.item(y);
                                if(Node.ELEMENT_NODE==citynode.getNodeType())
                                {

                                    if("name".equals(citynode.getNodeName().trim()))
                                    {
                                        if(citynode.getFirstChild()!=null)
                                        {
                                        	commnetitem.name=citynode.getFirstChild().getNodeValue().trim();
                                        }
                                    }

                                    if("logurl".equals(citynode.getNodeName().trim()))
                                    {
                                        if(citynode.getFirstChild()!=null)
                                        {
                                        	commnetitem.logurl=citynode.getFirstChild().getNodeValue().trim(); 
                                        }
                                    }
                                    
                                    if("introduce".equals(citynode.getNodeName().trim()))
                                    {
                                        if(citynode.getFirstChild()!=null)
                                        {
                                        	commnetitem.introduce=citynode.getFirstChild().getNodeValue().trim(); 
                                        }
                                    }
                                    
                                    if("partnerurl".equals(citynode.getNodeName().trim()))
                                    {
                                        if(citynode.getFirstChild()!=null)
                                        {
                                        	commnetitem.partnerurl=citynode.getFirstChild().getNodeValue().trim(); 
                                        }
                                    }
                                }
                               
                            }

                            xdataresult.parner.add(commnetitem);
                        }
                    }
                }

                commnetlist=xdataresult;
            }
        }
        catch (Exception  e)
        {
            Log.v("ServiceXml::parseParnerClass",e.toString());
        }
        return commnetlist;
    }

    
    /**
     * Recommends user uid. The argument is sent as uid2, and the session uid stays in uid. Returns
     * the parsed status, or null on failure.
     */
    public static XData.XGoodResult recommendUser(String uid) {
        
        String page="browser/recommenduser.jsp?";
      
        
        String path=XGlobalData.service+page+
        "sid="+XGlobalData.sid+"&"+
        "ver="+XGlobalData.ver+"&"+
        "uid="+XGlobalData.uid+"&"+
        "cid="+XGlobalData.cid+"&"+
        "vid="+XGlobalData.vid+"&"+
        "uid2="+uid;
        
        InputStream inputStream = null;
        HttpURLConnection conn=null;
        
        XData.XGoodResult datafirstconn=new XData.XGoodResult();
        try{
            conn=sendGet(path);
            inputStream=conn.getInputStream();
            datafirstconn=parseGoodResult(inputStream);
            if(conn!=null)
            {
                conn.disconnect();
            }
        }catch(Exception e){
            if(conn!=null)
            {
                conn.disconnect();
            }
            Log.v("ServiceXml::commendPhoto",e.toString());
            return null;
        }
        return datafirstconn;
    }
}
