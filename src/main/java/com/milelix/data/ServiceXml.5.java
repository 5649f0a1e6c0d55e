package com.milelix.data;

import android.util.Log;
import com.milelix.util.XGlobalData;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceXml {
	/**
	 * 上传普通内容，数据由回调写入请求体
	 */
	public static XData.XGoodResult uploadCommon(UploadCallBack callback, int type, String uid2) {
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
				Node node = (Node) nList.item(i);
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
				Node node = (Node) nList.item(i);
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
				Node node = (Node) nList.item(i);
				Element element = (Element) nList.item(i);
				XData.XDataMedia mediaInfo = new XData.XDataMedia();
				if (1 == node.getNodeType() && "pagecount".equals(node.getNodeName().trim())
						&& node.getFirstChild() != null) {
					xdataresult.pageCount = Integer.valueOf(node.getFirstChild().getNodeValue().trim());
				}
				if (1 == node.getNodeType() && "medias".equals(node.getNodeName().trim())) {
					NodeList mediaNodes = node.getChildNodes();
					for (int j = 0; j < mediaNodes.getLength(); j++) {
						Node mediaNode = (Node) mediaNodes.item(j);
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
				Node node = (Node) nList.item(i);
				Element element = (Element) nList.item(i);
				XData.XDataMedia mediaInfo = new XData.XDataMedia();
				if ("travel".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
					Element travelElement = (Element) nTravelList.item(i);
					NodeList chilidnList = travelElement.getChildNodes();
					for (int y = 0; y < chilidnList.getLength(); y++) {
						Node activitynode = (Node) chilidnList.item(y);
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
				Node node = (Node) nList.item(i);
				Element elemnet = (Element) nList.item(i);
				XData.XDataMail mail = new XData.XDataMail();
				if (1 == node.getNodeType()) {
					if ("pagecount".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						xdataresult.pagecount = Integer.valueOf(node.getFirstChild().getNodeValue().trim());
					}
					if ("mail".equals(node.getNodeName().trim()) && node.getFirstChild() != null) {
						NodeList classList = elemnet.getChildNodes();

						for (int x = 0; x < classList.getLength(); x++) {
							Node classnode = (Node) classList.item(x);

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
	
	public abstract static class UploadCallBack {
		abstract public void onDataWrite(OutputStream out) throws IOException;
	}

}
