/*
 * Builds the full request URLs for a set of server endpoints by appending a fixed path to the
 * active host and keeps them in static fields that the rest of the program reads. A static
 * initializer fills every URL from the domain host when the class loads. change() toggles the
 * active host between that domain and an IP chosen by the device's operator, and change(String)
 * replaces the domain; each rebuilds all URLs through init(). The remaining methods return some of
 * the URLs, giving null while the active host is empty.
 */
package com.alnedex.se.config;

import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

public class URLS {
    
    /**
     * Base domain host; change(String) and setHOST replace it, and change() compares the active
     * host against it to decide which way to toggle.
     */
    private static String HOST = "https://" + BuildConfig.APP_NAME + ".newsfeed.example/";
    private static String HOST_IP_CMCC = "https://203.0.113.10/";
    private static String HOST_IP_CTCC = "https://203.0.113.10/";
    private static String HOST_IP_CUCC = "https://203.0.113.20/";


    /**
     * Active host from which every URL below is built; it starts equal to HOST.
     */
    public static String CURRENT_HOST;
    
    static{
        // This static block sits above the URL field declarations but still runs at class load.
        // Those declarations have no initializers, so the values set here survive; adding an
        // initializer such as "= null" to them would overwrite these URLs once the block finishes.
        LogTools.showLogB("init static host");
        CURRENT_HOST = HOST;
        // This list must stay in step with init(), since a URL missing from either one would keep
        // a stale host or stay null.
        DATA_OBTAIN_URL = CURRENT_HOST+"q";
        GET_UID = CURRENT_HOST+"getuid";
        OBTAIN_NEWSDETAIL = CURRENT_HOST+"i";
        CONFIG = CURRENT_HOST+"getcfg";
        GET_INTERESTS = CURRENT_HOST+"geti";
        UPDATE_INTERESTS = CURRENT_HOST+"ui";
        UPDATE_FUNCTION = CURRENT_HOST+"upfun";
        UPDATE_AD = CURRENT_HOST+"uad";
        UPDATE_PERFOMANCE = CURRENT_HOST+"uper";
        UPDATE_INTO_PIFLOW_SCREEN = CURRENT_HOST+"ulau";
        GET_INTEREST_BYUSER = CURRENT_HOST+"getit";
        UPDATE_INFO_OPERATE = CURRENT_HOST+"unlike";
        UPDATE_INFO_REPORT = CURRENT_HOST+"uirep";
        UPDATE_COMMENT = CURRENT_HOST+"ucomm";
        UPDATE_PRAISE = CURRENT_HOST+"upr";
        OBTAIN_COMMENT = CURRENT_HOST+"qcomm";
        OBTAIN_COMMENT_HOT = CURRENT_HOST+"qcommh";
        UPDATE_COLLECT_DATA = CURRENT_HOST+"ucoll";
        OBTAIN_COLLECT_LIST = CURRENT_HOST+"qcoll";
        DELETE_COLLECT_LIST = CURRENT_HOST+"dcoll";
        USER_FEEDBACK = CURRENT_HOST+"feedback";
        DETAIL_DURATION = CURRENT_HOST+"ucltm";
        CHECK_VERSION = CURRENT_HOST + "cv";
        UPDATE_CLICK = CURRENT_HOST + "ucl";
        UPDATE_THIRD_ACCOUNT_MSG = CURRENT_HOST + "uac";
        OBTAIN_PUSH_INFO = CURRENT_HOST + "heart";
    }


    private static String DATA_OBTAIN_URL;
    public static String GET_UID;
    public static String OBTAIN_NEWSDETAIL;
    public static String CONFIG;
    public static String GET_INTERESTS;
    public static String UPDATE_INTERESTS;
    public static String UPDATE_FUNCTION;
    public static String UPDATE_AD;
    private static String UPDATE_PERFOMANCE;
    public static String UPDATE_INTO_PIFLOW_SCREEN;
    private static String GET_INTEREST_BYUSER;

    public static String UPDATE_INFO_OPERATE;
    public static String UPDATE_INFO_REPORT;
    public static String UPDATE_COMMENT;
    public static String UPDATE_PRAISE;
    public static String OBTAIN_COMMENT;
    public static String OBTAIN_COMMENT_HOT;
    public static String UPDATE_COLLECT_DATA;
    public static String OBTAIN_COLLECT_LIST;
    public static String DELETE_COLLECT_LIST;
    public static String USER_FEEDBACK;
    public static String DETAIL_DURATION;
    public static String CHECK_VERSION;
    public static String UPDATE_CLICK;

    private static String UPDATE_THIRD_ACCOUNT_MSG;
    public static String OBTAIN_PUSH_INFO;

    /**
     * Rebuilds every URL from the current CURRENT_HOST, so it must run after each host change. A
     * new endpoint needs a line both here and in the static block.
     */
    private static void init(){
        DATA_OBTAIN_URL = CURRENT_HOST+"q"; 
        GET_UID = CURRENT_HOST+"getuid";
        OBTAIN_NEWSDETAIL = CURRENT_HOST +"i";
        CONFIG=CURRENT_HOST +"getcfg";
        GET_INTERESTS=CURRENT_HOST+"geti";
        UPDATE_INTERESTS =CURRENT_HOST+"ui";
        UPDATE_FUNCTION =CURRENT_HOST+"upfun";
        UPDATE_AD =CURRENT_HOST+"uad";
        UPDATE_PERFOMANCE =CURRENT_HOST+"uper";
        UPDATE_INTO_PIFLOW_SCREEN=CURRENT_HOST+"ulau";
        CHECK_VERSION = CURRENT_HOST + "cv";
        UPDATE_CLICK=CURRENT_HOST + "ucl";
        UPDATE_THIRD_ACCOUNT_MSG=CURRENT_HOST + "uac";
        GET_INTEREST_BYUSER = CURRENT_HOST + "getit";
        UPDATE_INFO_OPERATE = CURRENT_HOST + "unlike";
        UPDATE_COMMENT = CURRENT_HOST + "ucomm";
        UPDATE_PRAISE = CURRENT_HOST + "upr";
        UPDATE_INFO_REPORT = CURRENT_HOST + "uirep";
        OBTAIN_COMMENT = CURRENT_HOST + "qcomm";
        OBTAIN_COMMENT_HOT = CURRENT_HOST + "qcommh";
        UPDATE_COLLECT_DATA = CURRENT_HOST + "ucoll";
        OBTAIN_COLLECT_LIST = CURRENT_HOST + "qcoll";
        DELETE_COLLECT_LIST = CURRENT_HOST + "dcoll";
        USER_FEEDBACK = CURRENT_HOST + "feedback";
        DETAIL_DURATION = CURRENT_HOST + "ucltm";
        OBTAIN_PUSH_INFO = CURRENT_HOST + "heart";
    }
    
    // Toggles between the domain host and the operator-specific IP host.
    public static void change(){
        // Repeated calls alternate between hosts: a first call switches the domain to an IP and a
        // second call switches back.
        if(CURRENT_HOST.equals(HOST)){
            LogTools.showLogB("当前使用的为域名，换成ip");
            if("CMCC".equals(DeviceConfig.operator)){
                CURRENT_HOST = HOST_IP_CMCC;
            }else if("CTCC".equals(DeviceConfig.operator)){
                CURRENT_HOST = HOST_IP_CTCC;
            }else if("CUCC".equals(DeviceConfig.operator)){
                CURRENT_HOST = HOST_IP_CUCC;
            }else{
                // An operator value that matches none of the three codes, including null, falls
                // back to the CMCC IP.
                CURRENT_HOST = HOST_IP_CMCC;
            }
            
            init();
        }else{
            LogTools.showLogB("当前使用的为ip，重新换回域名");
            CURRENT_HOST = HOST;
            init();
        }
    }
    
    public static void change(String host){
        // A null or empty host is ignored, and the URLs keep their current host.
        if(StringTools.isNotEmpty(host)){
            // Because HOST is replaced as well, a later change() treats this host as the domain
            // and toggles back to it.
            HOST = host;
            CURRENT_HOST = HOST;
            
            init();
            LogTools.showLogB("change CURRENT_HOST："+CURRENT_HOST+" DATA_OBTAIN_URL:"+DATA_OBTAIN_URL);
        }
    }

    /**
     * Returns null while the active host is null or empty; otherwise returns the URL built by the
     * last host change.
     */
    public static String getUpdatePerformance() {
        return (CURRENT_HOST == null || "".equals(CURRENT_HOST)) ? null : UPDATE_PERFOMANCE;
    }
    public static String getInterestByUserUrl(){
        return StringTools.isEmpty(CURRENT_HOST) ? null : GET_INTEREST_BYUSER;
    }

    public static String getUpdateThirdAccount(){
        // Only the empty string gives null here. A null CURRENT_HOST still returns the stored URL.
        return "".equals(CURRENT_HOST) ? null : UPDATE_THIRD_ACCOUNT_MSG;
    }
    
    public static String getData(){
        return StringTools.isEmpty(CURRENT_HOST) ? null : DATA_OBTAIN_URL;
    }
    
    public static String getHOST() {
        return HOST;
    }

    /**
     * Changes only HOST and leaves CURRENT_HOST and the URLs as they were. Once CURRENT_HOST no
     * longer equals HOST, the next change() takes its second branch and rebuilds every URL from
     * this new value.
     */
    public static void setHOST(String hOST) {
        HOST = hOST;
    }

    public static String getCURRENT_HOST() {
        return CURRENT_HOST;
    }
    
}
