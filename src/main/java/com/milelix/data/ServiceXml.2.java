package com.milelix.data;

import android.util.Log;
import com.milelix.util.XGlobalData;

import java.io.File;
import java.io.FileOutputStream;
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
    static String currentTempFilePath = "/sdcard/temptest.xxp";

    private static XData.XDataFirstConn parseGetFirstconnect(InputStream is) {
        XData.XDataFirstConn datafirstconn = new XData.XDataFirstConn();
        datafirstconn.xdataclass = new Vector<XData.XDataClass>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();
            if (rootElement.getNodeName().compareTo("xxtd") == 0) {
                datafirstconn.uid = rootElement.getAttribute("uid").trim();
                datafirstconn.reg = Integer.parseInt(rootElement.getAttribute("reg").trim()) == 1;
                NodeList nList = rootElement.getElementsByTagName("update");
                for (int i = 0; i < nList.getLength(); i++) {
                    Element element = (Element) (nList.item(i));
                    datafirstconn.updateUrl = element.getAttribute("url").trim();
                    datafirstconn.updateVer = element.getAttribute("ver").trim();
                    if (element.getAttribute("filesize").trim().length() != 0) {
                        datafirstconn.updateFilesize = Long.parseLong(element.getAttribute("filesize").trim());
                    }
                }
                NodeList cList = rootElement.getElementsByTagName("class");
                int i = 0;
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
                        if (yelement.getAttribute("name").trim().length() > 0) {
                            datafirstconn.xblogName.add(yelement.getAttribute("name").trim());
                        }
                    }

                }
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
        XData.XTravalResult xdataresult = new XData.XTravalResult();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();
            if (rootElement.getNodeName().compareTo("xxtd") == 0) {
                NodeList nList = rootElement.getChildNodes();
                for (int i = 0; i < nList.getLength(); i++) {
                    Node node = (Node) nList.item(i);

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
                File myFileTemp = new File(currentTempFilePath);
                if (!myFileTemp.exists()) {
                    myFileTemp.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(myFileTemp);
                byte buf[] = new byte[1024 * 10];
                do {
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

}
