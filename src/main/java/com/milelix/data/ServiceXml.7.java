package com.milelix.data;

import android.util.Log;

import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceXml
{
    static String currentTempFilePath = "/sdcard/temptest.xxp";

    //当通过qq认证成功输出信息
    public static XData.XLoginResult qqWeiboAuthSecond(String Outs, int type)
    {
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
            if (is != null) {
                File myTempFile = new File(
                        Util.getSDCardPath() +"/photobag/", fileNa + "." + fileEx);
                Util.makeDirectorys(myTempFile.getAbsolutePath());
                currentTempFilePath = myTempFile.getAbsolutePath();
                FileOutputStream fos = new FileOutputStream(myTempFile);
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                datafirstconn.result = 0;
                datafirstconn.path = myTempFile.getPath();
                return datafirstconn;
            } else {
                datafirstconn.result = -1;
                return datafirstconn;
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

}
