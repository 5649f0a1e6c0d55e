package com.milelix.data;

import android.util.Log;
import com.milelix.util.XGlobalData;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each public call builds a URL from XGlobalData.service plus a page name and the shared sid, ver,
 * uid, cid and vid query fields, then parses the XML reply. A null return means the request or the
 * parse failed, so callers must check for null before using the result.
 */
public class ServiceXml {

	//提交用户信息
    public static XData.XGoodResult updateUserInfo(String Outs){

        String page = "browser/updateuserinfo?";
        // Query values are joined as raw strings with no URL encoding. Each field must already be
        // safe to place in a query string.
        String path = XGlobalData.service+page+
        		"sid="+XGlobalData.sid+"&"+
        		"ver="+XGlobalData.ver+"&"+
        		"uid="+XGlobalData.uid+"&"+
        		"cid="+XGlobalData.cid+"&"+
        		"vid="+XGlobalData.vid;
        
        HttpURLConnection conn = null;
        XData.XGoodResult data = new XData.XGoodResult();
        // The same null return covers three cases: a connection failure, a non-XML body, and a
        // parse that returned null. Callers cannot tell these apart.
        try {
			// Outs is passed to sendPost as the request body. The path carries only the identity
			// fields.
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
			// The contact list reply is read with parseArticlePraiseList, so it must follow that
			// parser's format.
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

    	// A page count of 0 is sent as 1. Negative values are passed through unchanged.
    	if(pageCount == 0) pageCount = 1;
        String page = "browser/getweibofriends.jsp?";
        // The text returned by selectPageParm is joined directly after the pagecount value, with
        // no "&" added here.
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
			// This listing uses GET with every parameter in the URL, while the contact upload
			// above uses POST.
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
    
    /**
     * Reads a list of notify entries and an optional pagecount from an "xxtd" root. notifyList is
     * created before parsing, so a valid reply with no entries gives an empty list rather than
     * null.
     */
    private static XData.XDataNotifyList parseGetNotify(InputStream is){

		XData.XDataNotifyList xdataresult = new XData.XDataNotifyList();
        xdataresult.notifyList = new Vector<XData.XDataNotify>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();
			Node node;

			// The root must be named exactly "xxtd", compared case-sensitively. Any other root
			// makes the parser return null, which the public callers pass on unchanged.
			if (rootElement.getNodeName().compareTo("xxtd") != 0) return null;

			NodeList nList = rootElement.getChildNodes();
			for (int i = 0; i < nList.getLength(); ++i) {
				node = nList.item(i);
				Element elemnet = (Element)nList.item(i);
				XData.XDataNotify msg = new XData.XDataNotify();
				if (Node.ELEMENT_NODE == node.getNodeType()) {
					
					if ("pagecount".equals(node.getNodeName().trim()) &&node.getFirstChild() != null) {
						// Integer.valueOf throws on text that is not a number. The catch below
						// then discards everything parsed so far and returns null, not a partial
						// list.
						xdataresult.pagecount = Integer.valueOf(node.getFirstChild().getNodeValue().trim());
					}
					// An empty notify element has no first child and is skipped, so it adds
					// nothing to the list.
					if ("notify".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						NodeList classList = elemnet.getChildNodes();
						for (int x = 0; x < classList.getLength(); x++) {
							Node classnode = classList.item(x);
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "title".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								// Only the first child of each field is read. The field's text
								// must come directly inside the tag, or getNodeValue yields null
								// and trim throws, which fails the whole parse.
								msg.title = classnode.getFirstChild().getNodeValue().trim();
							}
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "content".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.content = classnode.getFirstChild().getNodeValue().trim();
							}
							if (Node.ELEMENT_NODE == classnode.getNodeType()&& "time".equals(classnode.getNodeName().trim())&&classnode.getFirstChild() != null) {
								msg.time = classnode.getFirstChild().getNodeValue().trim();
							}
						}
						// A notify element is added even when none of title, content or time was
						// found, so list entries can have unset fields. A repeated field inside
						// one notify overwrites the earlier value.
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
    
    /**
     * Same layout as parseDyyamicMain. The differences are that each message collects its media
     * entries into lstImages instead of reading mediaid and picurl.
     */
    private static XData.XMultiDataMsgList parseMutilDyyamicMain(InputStream is){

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
				// lstImages is created for every message, so callers get an empty vector, never
				// null, when there is no medias element.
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
								// A non-numeric type aborts the whole parse, just as a non-numeric
								// pagecount does.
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
									if (Node.ELEMENT_NODE == classnode.getNodeType()&& "media".equals(mediaNode.getNodeName().trim())&&mediaNode.getFirstChild() != null) {
										NodeList chilidnList = mediaNode.getChildNodes();
										// Each media element with at least one child is turned
										// into an image entry by getCareMediaData and appended in
										// document order.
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
    
    

    
    /**
     * Parses message entries for both the caring feed and the main feed. Messages are appended in
     * document order, and pagecount keeps whatever default XDataMsgList gives it if the element is
     * absent.
     */
    private static XData.XDataMsgList parseDyyamicMain(InputStream is){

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
					
					// A message element with no children is skipped. A message with children but
					// no known fields is still added with all fields unset.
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
								// type is the only numeric field in a message. All other fields
								// are kept as trimmed strings.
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

        String page = "browser/sys_delmail.jsp?";
        // tid goes into the query unencoded, and type is sent as its decimal string, for example
        // type 2 becomes "type=2".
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
  
   
}
