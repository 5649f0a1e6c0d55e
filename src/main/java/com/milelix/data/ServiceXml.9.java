package com.milelix.data;

import android.util.Log;
import com.milelix.util.XGlobalData;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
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
 * Static helpers that build GET URLs on XGlobalData.service with the session fields sid, ver, cid
 * and vid, then parse the XML reply. Each public method returns the parsed object, or null on any
 * encoding, network or parse failure.
 */
public class ServiceXml
{    



    
    public static XData.XCityList getbynameCityList(String name,int pageindex,int pagenum)
    {
        
        
        String page="browser/getbynamecitylist.jsp?";
        String uname="";
        
        try
        {
            // name must be non-null. A null makes URLEncoder throw NullPointerException, which
            // this catch does not handle.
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
            // The connection is disconnected on both the success path and the failure path, so no
            // connection is kept open after the call. Every failure inside this block returns
            // null.
            conn=sendGet(path);
            inputStream=conn.getInputStream();
            // parseCityList can itself return null without throwing, so a null result from this
            // method does not always mean a network error.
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
                // Any DOCTYPE makes parse throw, so no entity declared in the response is
                // resolved. If the platform parser rejects this feature, setFeature throws
                // ParserConfigurationException and parsing goes ahead without it.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
            }
            catch(ParserConfigurationException  pce)
            {
                // the platform parser does not support this feature
            }
            DocumentBuilder db=dbf.newDocumentBuilder();
            Document dt=db.parse(is);
            Element element=dt.getDocumentElement();

            // Only a root element named "xxtd" is accepted. Any other root returns null with
            // nothing logged.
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
                            // Integer.valueOf throws NumberFormatException on non-numeric text.
                            // The catch below turns that into a null result for the whole list.
                            xdataresult.pagecount=Integer.valueOf((node.getFirstChild().getNodeValue().trim()));
                        }
                    }
                    
                    if(Node.ELEMENT_NODE==node.getNodeType()&&("city".equals(node.getNodeName().trim())))
                    {
                        // A city element with no child node is skipped and never added. Fields
                        // missing inside an added city stay at their XData.Area defaults.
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

                // The result is assigned only after the whole loop finishes. An exception partway
                // through (for example a non-numeric pagecount) returns null, not a partial list.
                commnetlist=xdataresult;
            }
        }
        catch (Exception  e)
        {
            Log.v("ServiceXml::parseCityList",e.toString());
        }
        return commnetlist;
    }
    
    
    
    public static XData.XCityClassList searchClass(String  province,String classname,String city,int type,int pageindex, int pagenum,int pagecount)
    {
        String page="browser/searchclass.jsp?";
        // The server is always sent a pagecount of at least 1. For example, 0 goes out as
        // "pagecount=1", while negative values pass through unchanged.
        if(pagecount==0)
        {
            pagecount=1;
        }

        String ucity="";
        String uclassname="";
        String uprovince="";

        
        try
        {
            // city, classname and province must be non-null. URLEncoder throws
            // NullPointerException on null, which escapes this method instead of returning null.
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
    
        public static XData.XDataAddress GetAddressByLatLon(String lon,String lat) 
    {
        // The format arguments go in as lat then lon, although the method takes lon first. For
        // example, lon "116.4" and lat "39.9" give q=39.9,116.4. Neither value is URL-encoded, so
        // both must already be plain numeric text.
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
         * Checks direct children only, not deeper descendants. Names are trimmed before comparing,
         * the first match wins, and null means no child has that name.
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
            // getElementsByTagName searches all descendants, not only direct children. Only the
            // first Placemark is read; any later ones are ignored.
            NodeList  nlist=element.getElementsByTagName("Placemark");
            // A response without a Placemark returns null, the same as a parse failure, so callers
            // cannot tell the two apart.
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
                    if ("address".equals((tmpNode.getNodeName().trim())))
                    {
                        // An empty address element has no first child, so this throws. The catch
                        // below then makes the whole result null, even if other fields were
                        // already filled.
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
                        		// Locality is looked up directly under AdministrativeArea, and
                        		// Thoroughfare only under SubAdministrativeArea. A Thoroughfare
                        		// placed elsewhere is not read.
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
        
        // Reached only after an exception. A parse failure and an empty required node both produce
        // null here.
        return null;
        
    }
    

    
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

            // A root other than "xxtd" returns null. A valid root with no catcode or result
            // children returns a ClassCode with default fields.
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
                                
                                // A non-numeric result throws NumberFormatException. It is caught
                                // below, and the method then returns null rather than a partially
                                // filled ClassCode.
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
        // Reached after an exception or when the root element is not "xxtd".
        return null;
    }
    

    /**
     * Lets a caller stream a request body into os. IOException from the implementation goes back
     * to whoever invoked onDataWrite.
     */
    public static abstract class UploadCallBack
    {
        public abstract void onDataWrite(final OutputStream os) throws IOException;
    }
    
    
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
                        // As with cities, a class element with no child node is not added. Missing
                        // name, logurl, introduce or partnerurl fields stay at their defaults.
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

                // The result is set only when the whole response is read. Any exception before
                // this point makes the method return null.
                commnetlist=xdataresult;
            }
        }
        catch (Exception  e)
        {
            Log.v("ServiceXml::parseParnerClass",e.toString());
        }
        return commnetlist;
    }

    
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
            // Reuses the XGoodResult parser from commendPhoto, so both endpoints must reply in the
            // same XML shape.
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
