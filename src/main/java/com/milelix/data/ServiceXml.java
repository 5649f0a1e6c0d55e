package com.milelix.data;

import android.util.Log;
import com.milelix.util.XGlobalData;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceXml {
	static String currentTempFilePath = "/sdcard/temptest.xxp";
	
	
	
	/****************************************************************************
	  	Function : sendGet
		@param path 要访问的服务器地址
	  	return HttpURLConnection
	*****************************************************************************/
	public static HttpURLConnection sendGet(String path){

		HttpURLConnection conn = null;
		try{
	    		URL url = new URL(path);
	    		// openConnection does not connect yet, which is why the method and headers can
	    		// still be set below.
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
			// On any setup failure the connection is released and null is returned, so callers
			// must check for null.
			return null;
		}
		
		if (conn != null) {
			// getContentLength() connects and reads the response headers, so the GET is actually
			// sent here. It returns -1 when the server gives no length, and that -1 is added to
			// sFlux as it stands.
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

		HttpURLConnection conn = null;
		try{
	    		URL url = new URL(path);
	    		conn = (HttpURLConnection) url.openConnection();
	    		
	    		conn.setDoInput(true);
	    		conn.setDoOutput(true);
	    		conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml");
			conn.setRequestProperty("Charset", "UTF-8");
			// getOutputStream commits the request, so the method and headers must be set before
			// it. The body is encoded as UTF-8 to match the Charset header.
			OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(),  "utf-8");
			out.write(outString);
			out.flush();
			out.close();

		}catch(Exception e){
			if(conn!=null)
				conn.disconnect();
			Log.v("ServiceXml::sendPost", e.toString());
			// On failure the connection is disconnected and null is returned, the same as in
			// sendGet.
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
	XData.XDataCommentList commnetlist = new XData.XDataCommentList();
	commnetlist.commentList = new Vector<XData.XDataCommentItem>();
	try{
    		for(int i=0; i<nodeList.getLength(); i++){
    			// The list comes from getElementsByTagName, so every entry is an Element and the
    			// cast holds.
    			Element elemnet = (Element)nodeList.item(i);
    			XData.XDataCommentItem commnetitem = new XData.XDataCommentItem();
    			NodeList chilidnList = elemnet.getChildNodes();
    			for(int y=0; y<chilidnList.getLength(); y++){
    				Node node = chilidnList.item(y);
		    	if (1 == node.getNodeType()){ // 元素Element
					// An empty element has no first child and leaves the field at its default.
					// Only the first child's text is read.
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
    			// Every item is added even when none of its fields matched, so its fields keep
    			// their defaults.
    			commnetlist.commentList.add(commnetitem);
		}
	}
	catch(Exception e){
		Log.v("ServiceXml::getDataCommnetItem", e.toString());
		// One failing item discards the whole list, not just that item.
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
			// Any failure while reading the fields gives null instead of a partly filled image.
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
					if ("zancount".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						
						String temp=node.getFirstChild().getNodeValue().trim();
						// A non-numeric zancount, and likewise pingluncount or zanflag, makes the
						// whole media entry null.
						commnetmedia.zanCount = Integer.valueOf(temp);
						
						
					}
					if ("pingluncount".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						
						String temp = node.getFirstChild().getNodeValue().trim();
						commnetmedia.pingLunCount = Integer.valueOf(temp);
					
						
					}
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
					if ("commentlist".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
						/*下一个元素的值*/
						NodeList commnetnode = element.getElementsByTagName("item");
						// getDataCommnetItem returns null when any item fails, which replaces the
						// empty vector set above.
						commnetmedia.commItemList =  getDataCommnetItem(commnetnode);;
					}
					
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
			// One bad field discards the whole media entry.
			return null;
		}
		return commnetmedia;
	}
	
	/* 赞。线程返回的数据*/
	private static XData.XGoodResult parseGoodResult(InputStream is){   
		XData.XGoodResult xdataresult  = new XData.XGoodResult();;
		try   
		{   
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();   
				// 禁止DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
				try {
					// With this feature on, a reply that carries a DOCTYPE fails to parse, and the
					// method returns null.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder db = dbf.newDocumentBuilder();   
				Document doc = db.parse(is);    
			    Element rootElement = doc.getDocumentElement();
	            // Only a root element named "xxtd" is accepted. Any other root, like any parse
	            // error, gives null.
	            if(rootElement.getNodeName().compareTo("xxtd")==0){
	            	NodeList nList = rootElement.getChildNodes();
	            	for(int i=0;i<nList.getLength();i++){
	            		Node node = nList.item(i);

	            		if (1 == node.getNodeType()){ // 元素Element
							if ("result".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
								/*下一个元素的值*/
								String temp = node.getFirstChild().getNodeValue().trim();
								// Integer.valueOf throws on non-numeric or empty-after-trim text.
								// The catch below then returns null for the whole reply, not a
								// result with a default value.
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
	            // Any other root name gives null, the same as a parse failure.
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
							if ("blogs".equals(node.getNodeName().trim())) 
							{
								NodeList yList = node.getChildNodes();
								// xblogName is set only when a blogs element is present. A second
								// blogs element replaces the earlier list.
								xdataresult.xblogName = new Vector<String>();
				           	for(int y=0;y<yList.getLength();y++){
				           		 // Every child of blogs must be an element. A text child, such as
				           		 // whitespace between tags, fails the cast, and the outer catch
				           		 // turns the whole result into null.
				           		 Element yelement = (Element)yList.item(y);
				           		    if(yelement!=null){
				           		    	 xdataresult.xblogName.add(yelement.getAttribute("name").trim());
				           		    }
				           	}
							}
						}
	            	}
	            }else{
	            	// A null result means either a wrong root element or a parse failure. Callers
	            	// cannot tell the two apart.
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
		// Zero means "not given", so that parameter is left out. For example, (2, 10) gives
		// "&pageindex=2&pagenum=10", (0, 10) gives "&pagenum=10", and (0, 0) gives "". The leading
		// "&" assumes the caller's path already has a query string.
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
		XData.XDataUserList commnetlist = new XData.XDataUserList();
    	commnetlist.userList = new Vector<XData.XDataUser>();
    	// Users are collected at any depth below rootElement, not only as direct children.
    	NodeList nodeList = rootElement.getElementsByTagName("user");
    	try{
    		for(int i=0; i<nodeList.getLength(); i++){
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
				    	if ("guanzhu".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
				    		/*下一个元素的值*/
				    		String temp = node.getFirstChild().getNodeValue().trim();
						int guanzhu = Integer.valueOf(temp);
						// Only exactly 1 sets guanZhu. Any other number clears it.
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
    			// Every user element adds an entry, even when none of its fields matched.
    			commnetlist.userList.add(commnetitem);
    		}
		}
		catch(Exception e){
			Log.v("ServiceXml::getUserList", e.toString());
			// One failing user discards the whole list.
			return null;
		}
    	return commnetlist;
	}
	
	/* 返回用户列表及页数 */
	private static XData.XDataUserCountList parseUserCountList(InputStream is){   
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
								xdataresult.pageCount = Integer.valueOf(temp);
							}
							//返回用户列表
							if ("userlist".equals(node.getNodeName().trim())&&node.getFirstChild() != null){
								/*下一个元素的值*/
								Element  element = (Element) nList.item(i);
								// getUserList returns null on failure. Reading userList from it
								// then throws NullPointerException, and the outer catch makes the
								// whole reply null.
								xdataresult.userList = getUserList(element).userList;
							}
						}
	            	}
	            }else{
	            	return null;
	            }
			} catch (Exception e){
				Log.v("ServiceXml::parseUserCountList", e.toString());
				// Any failure, including a bad pagecount, makes the whole list null.
				return null;
			}
			return xdataresult ;
    }  
	
	/*获取分类数据*/
	private static XData.XDataClass getClass(Element elemnet){
			// This static getClass(Element) overloads Object.getClass() and does not override it,
			// because the parameter lists differ.
			XData.XDataClass dataclass = new XData.XDataClass();
			
	    	NodeList classList = elemnet.getChildNodes();
	    	
	    	try{
	    			for(int x=0; x<classList.getLength(); x++){
	    				Node classnode = classList.item(x);
				    	// When catcode, title or pic is repeated, the last one wins.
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
		String page = "browser/firstconnect.jsp?";
		
		// The path is XGlobalData.service followed directly by page, and the query values are
		// joined as they stand, without encoding.
		String path = XGlobalData.service+page+"sid="+XGlobalData.sid+"&"+"ver="+XGlobalData.ver+"&"+"uid="+XGlobalData.uid+"&"+"cid="+XGlobalData.cid+"&"+"vid="+XGlobalData.vid;
		
		HttpURLConnection conn = null;
		XData.XDataFirstConn datafirstconn = new XData.XDataFirstConn();
		try{

			conn = sendGet(path);
			// sendGet returns null when the URL or connection setup fails. The
			// NullPointerException from getInputStream then lands in the catch below, so this
			// method returns null.
			datafirstconn = parseGetFirstconnect(conn.getInputStream());
			// The connection is released only after parsing, because the parser reads straight
			// from its input stream.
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

}
