package com.milelix.data;

import android.util.Log;
import com.milelix.util.XGlobalData;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceXml
{  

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
}
