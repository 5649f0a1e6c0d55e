package com.milelix.data;

import android.util.Log;
import com.milelix.data.XData.XAddressData;
import com.milelix.data.XData.XAddressDataList;
import com.milelix.data.XData.XDataMedia;
import com.milelix.data.XData.XDataMediaList;
import com.milelix.data.XData.XDataMediaListCount;
import com.milelix.data.XData.XDataResult;
import com.milelix.data.XData.XDataUserCountList;
import com.milelix.data.XData.XDataUserList;
import com.milelix.data.XData.XGoodResult;
import com.milelix.data.XData.XLoginResult;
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

public class ServiceXml {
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
}
