/*
 * Holds app-wide settings as mutable public static fields: the version code, the debug switch,
 * service addresses, local file names and network limits.
 */
package com.welvonex.worker.Helper;

public class Config {

    //系统
    public static String App_Verb = "220";
    public static boolean IsDebug = false;
    public static String SosPhone = "13000000000";
    public static String Yzn_WWW = "http://www.service-site.example";
    public static String App_Charset_Name = "UTF-8";
    public static String Sys_Main_Color = "#1fc8ab";

    //本地存储
    public static String File_Banner = "banner";
    /**
     * Name of the private file holding the worker JSON, which RefAuthor writes and AuthorInfo
     * reads.
     */
    public static String File_Worker = "worker";
    public static String File_Lancher = "lancher";

    //远程URL
    public static String Worker_Study_Url = "http://ws.service-site.example/worker/index";
    public static String getWorker_Study_Detail="http://ws.service-site.example/worker/Detail";
    public static String GetWay_Url = "http://i.service-site.example/";
    /**
     * The value that RefAuthor and CheckUpgrade compare gateway replies against to detect a failed
     * call.
     */
    public static String GetWay_DataError="-1";
    public static int Getway_TimeOut=30;
    public static String Net_Process="数据处理中...";
    public static int Order_Attach_Count=10;

}
