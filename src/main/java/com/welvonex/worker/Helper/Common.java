/*
 * Static helpers used across the app, resting on the Context that InitCfg stores, which must run
 * before any file or network-state helper. Files live in the app's private files directory:
 * writeFile stores text or bytes, and readFile returns text or an empty string. AuthorInfo parses
 * the worker JSON saved there, and RefAuthor refreshes that JSON from the gateway on a background
 * thread. CheckUpgrade asks the gateway for a newer version code and, through handler, opens a
 * progress dialog. The dialog's download thread saves the package to external storage and hands it
 * to the installer only when its signatures match the installed app's.
 */
package com.welvonex.worker.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.ProgressBar;

import com.welvonex.worker.Entity.Worker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class Common {
    /**
     * If InitCfg has not run, isConnectInternet throws NullPointerException. The file helpers
     * catch it instead and act as if the read or write failed, so readFile returns an empty
     * string.
     */
    public static Context ctx;

    public static void InitCfg(Context _ctx){
        ctx=_ctx;
    }

    /**
     * Returns false when there is no active network, and otherwise whether the active one is
     * available.
     */
    public static boolean isConnectInternet(){
        ConnectivityManager conManager=(ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);        //获取网络的连接情况
        NetworkInfo networkInfo=conManager.getActiveNetworkInfo();
        if (networkInfo!=null){
            return networkInfo.isAvailable();
        }
        else
            return false;
    }

    /**
     * fileName must be at least three characters long, since createTempFile needs a prefix of that
     * length; a shorter name throws, the exception is printed, and nothing is written. The text is
     * encoded with the platform default charset, the same one readFile decodes with.
     */
    public static void writeFile (String fileName,String writestr){
        try{
            // Written beside the file and then renamed over it, so a reader at the same moment
            // finds the old content or the new, never an empty or half-written file.
            File tmp = File.createTempFile(fileName, ".tmp", ctx.getFilesDir());
            FileOutputStream fout = new FileOutputStream(tmp);

            byte [] bytes = writestr.getBytes();
            fout.write(bytes);
            fout.close();
            tmp.renameTo(new File(ctx.getFilesDir(), fileName));
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the file directly in private mode, without the temporary file that the String
     * overload uses.
     */
    public static void writeFile (String fileName,byte[] bytes){
        try{
            FileOutputStream fout = ctx.openFileOutput(fileName,Context.MODE_PRIVATE);
            fout.write(bytes);
            fout.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string for a missing file or for any failure, so an empty file and an
     * absent one look the same; AuthorInfo treats both as no stored worker.
     */
    public static String readFile (String fileName){
        String res="";

        try{
            File f = new File(ctx.getFilesDir(), fileName);
            if(f.exists() == false){
                res="";
            }
            else{
                FileInputStream fin = ctx.openFileInput(fileName);
                int length = fin.available();

                byte [] buffer = new byte[length];
                fin.read(buffer);

                fin.close();
                res=new String(buffer);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Does nothing when the file is absent; any failure is only printed.
     */
    public static void delFile(String fileName){
        try{
            File f = new File(ctx.getFilesDir(), fileName);
            if(f.exists()){
                f.delete();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Accepts exactly eleven digits: a 1, then 3, 4, 5, 7 or 8, then nine more digits. For example
     * "13912345678" matches and "12912345678" does not. A null argument throws
     * NullPointerException.
     */
    public static boolean isMobileNO(String mobiles){
        String telRegex = "[1][34578]\\d{9}";//1[34578]\d{9}

        if(mobiles.isEmpty()) return false;
        else return mobiles.matches(telRegex);
    }

    /**
     * Logs only when Config.IsDebug is set, at error level, after two separator lines. Prepending
     * the empty string turns a null content into the text "null".
     */
    public static void Log(String type, String content){
        if (Config.IsDebug){
            Log.e("Splite", "=====================================================================");
            Log.e("Splite", "=====================================================================");
            Log.e(type, "" + content);
        }
    }

    /**
     * Returns null when the stored text is empty or parsing fails. That includes a missing key,
     * because JSONObject.getString throws for an absent name.
     */
    public static Worker AuthorInfo(){
        Worker worker;
        try{
            String authorString = Common.readFile(Config.File_Worker);
            if (!authorString.isEmpty()){
                worker=new Worker();

                JSONObject json=new JSONObject(authorString);
                worker.UserName= json.getString("UserName");
                worker.RealName= json.getString("RealName");
                worker.ServicesType= json.getString("ServicesType");
                worker.MoneyType= json.getString("MoneyType");
                worker.CreateDate= json.getString("CreateDate");
                worker.Address= json.getString("Address");
                worker.LastPayMoneyDate= json.getString("LastPayMoneyDate");
                worker.BankUser= json.getString("BankUser");
                worker.BankCard= json.getString("BankCard");
                worker.BankAddress= json.getString("BankAddress");
                worker.BankType= json.getString("BankType");
                worker.Auth= json.getString("Auth");
                worker.WorkerAreas= json.getString("WorkerAreas");
                worker.CategoryIDS= json.getString("CategoryIDS");
                if (json.getString("CerIsUpload").equals("1"))
                    worker.CerIsUpload=true;
                else
                    worker.CerIsUpload=false;
                worker.Order_Count_All= json.getString("Order_Count_All");
                worker.Order_Count_Working= json.getString("Order_Count_Working");
                worker.Order_Count_Wait= json.getString("Order_Count_Wait");
                worker.Order_Count_Over= json.getString("Order_Count_Over");
                worker.Money_Order= json.getString("Money_Order");
                worker.Money_Bills_All= json.getString("Money_Bills_All");
                worker.Money_Bills_Over= json.getString("Money_Bills_Over");
                worker.Money_Bills_Wait= json.getString("Money_Bills_Wait");
            }
            else
                worker=null;
        }
        catch (Exception e){
            worker=null;
            Common.Log("Author Common", e.getMessage());
        }
        return worker;
    }

    /**
     * Example: "13912345678" becomes "139-1234-5678". The first insert at index 3 shifts the later
     * digits one place right, so index 8 falls after the next four digits. Numbers that fail
     * isMobileNO come back unchanged.
     */
    public static String FormatPhone(String phone){
        String formatPhone=phone;

        if (isMobileNO(phone)){
            StringBuilder sb = new StringBuilder();
            sb.append(phone);
            sb.insert(3, "-");
            sb.insert(8, "-");
            formatPhone=sb.toString();
        }

        return  formatPhone;
    }

    /**
     * Runs the Refresh call on a new thread. callBack runs on that same thread, not the UI thread,
     * whether or not the refresh succeeded.
     */
    public static void RefAuthor(final Runnable callBack){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = Getway.Do(false, "Refresh", null, null);
                // A failed refresh keeps the stored worker.
                if (!result.equals(Config.GetWay_DataError))
                    writeFile(Config.File_Worker, result);
                if (callBack != null)
                    callBack.run();
            }
        }).start();
    }

    /**
     * The result reflects the state before any request is made. When the permission is missing, it
     * is requested with request code 1 and false is returned; the user's answer arrives later
     * through the activity's permission callback.
     */
    public static boolean PermissionsApply(String permissions, Activity activity){

        boolean hasPermission=true;
        int permission = ActivityCompat.checkSelfPermission(activity.getBaseContext(), permissions);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            try {
                ActivityCompat.requestPermissions(activity, new String[]{permissions}, 1);
            }
            catch (Exception e) {
                Common.Log("control", e.getMessage());
            }

            if (permission != PackageManager.PERMISSION_GRANTED )
                hasPermission=false;
        }

        return hasPermission;
    }


    /**
     * Created when Common is first initialized, so it posts to the looper of that thread;
     * CheckUpgrade shows its dialog there.
     */
    private static Handler handler=new Handler();
    public static void CheckUpgrade(final Context cnt){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A reply of "0" or the gateway error value means there is nothing to check. Any
                // other reply must be JSON carrying Android_Verb, Android_Url and Android_Intro,
                // or the catch below logs the failure and no dialog appears.
                String result = Getway.Do(false, "Verb", null, null);
                if (!result.equals("0") && !result.equals(Config.GetWay_DataError)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int verCode = json.getInt("Android_Verb");
                        // Compares whole numbers: a server code of 221 against App_Verb "220"
                        // opens the dialog, while 220 does not.
                        if (verCode > Integer.parseInt(Config.App_Verb)) {
                            final String downloaUrl=json.getString("Android_Url");
                            final String intro=json.getString("Android_Intro");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShowUpgradeDig(cnt,intro,downloaUrl);
                                }
                            });
                        }
                    }
                    catch (Exception e){
                        Log.e("upgrade","" + e.getMessage());
                    }
                }
            }
        }).start();
    }

    private static void ShowUpgradeDig(final Context cnt,String intro,final String downloadurl){
        ShowDownloadDig(downloadurl,cnt);
    }

    static ProgressDialog downloadDig;
    /**
     * Clears beenCancel first, so a cancel from an earlier attempt does not stop this download.
     * The method shows a dialog and therefore must run on a thread with a looper.
     */
    private static void ShowDownloadDig(final String apkUrl,final Context cnt){

        beenCancel=false;
        downloadDig=new ProgressDialog(cnt);
        downloadDig.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDig.setTitle("新版本更新");
        downloadDig.setMessage("当前进度");
        downloadDig.setIcon(android.R.drawable.ic_dialog_alert);
        // Progress is measured in percent, matching the 0 to 100 values that downloadApp computes.
        downloadDig.setMax(100);
        downloadDig.setButton(Dialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                beenCancel=true;
                dialog.dismiss();
            }
        });
        downloadDig.setCancelable(true);
        // The back key cancels the download as the button does.
        downloadDig.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                beenCancel=true;
            }
        });
        downloadDig.show();

        downloadApp(apkUrl,cnt);
    }

    /**
     * Set by the dialog's listeners and read by the download loop after each read.
     */
    static boolean beenCancel=false;
    static ProgressBar progressBar;
    /**
     * Streams the package in 1 KB chunks into autoupdate/welvonex.apk on external storage,
     * replacing any earlier copy. After each chunk it updates the dialog's percentage.
     */
    private static void downloadApp(final String apkurl,final Context cnt){
        final String FILE_PATH= Environment.getExternalStorageDirectory()+"/autoupdate/";
        final String FILE_NAME=FILE_PATH+"welvonex.apk";

        new Thread(new Runnable() {
            @Override
            public void run() {
                URL url;
                InputStream in=null;
                FileOutputStream fileStream=null;
                HttpURLConnection conn=null;
                try {
                    url=new URL(apkurl);

                    conn=(HttpURLConnection)url.openConnection();
                    conn.connect();
                    long fileLength=conn.getContentLength();

                    in=conn.getInputStream();
                    File filePath=new File(FILE_PATH);
                    if (!filePath.exists())
                        filePath.mkdir();

                    File downloadFile=new File(FILE_NAME);
                    if (downloadFile.exists())
                        downloadFile.delete();

                    fileStream=new FileOutputStream(downloadFile);

                    byte[] buffer=new byte[1024];
                    long readedLength=0;
                    int len=0;
                    while((len=in.read(buffer))!=-1){
                        if (beenCancel) break;
                        fileStream.write(buffer, 0, len);
                        readedLength+=len;
                        // Example: 512000 of 1024000 bytes read gives 50.
                        int currentPercent=(int)(((float)readedLength/fileLength)*100);
                        downloadDig.setProgress(currentPercent);
                        // When the length is known, the install starts as soon as that many bytes
                        // have arrived, without waiting for the end of the stream.
                        if(fileLength>0 && readedLength>=fileLength){
                            downloadDig.dismiss();
                            installApp(cnt, FILE_NAME);
                            break;
                        }
                    }
                    fileStream.flush();
                    // Without a length the archive is whole only at the end of the stream.
                    if(fileLength<=0 && !beenCancel){
                        downloadDig.dismiss();
                        installApp(cnt, FILE_NAME);
                    }
                }
                catch (Exception e){
                    // A network or file error is only logged; nothing is installed.
                    Log.e("download","" + e.getMessage());
                }
                finally{
                    // Runs on every path, including cancel and error, to close the file, the
                    // stream and the connection.
                    if(fileStream!=null){
                        try {
                            fileStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(in!=null){
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(conn!=null){
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing when the file is absent or its signatures differ. Otherwise it opens the system
     * installer and then ends this process.
     */
    private static void installApp(Context cnt,String appPath){
        File appFile=new File(appPath);
        if(appFile.exists() && isSignedAsInstalledApp(cnt, appPath))
        {
            Intent intent=new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A plain file URI into external storage, given the package-archive MIME type so that
            // the system installer handles it.
            intent.setDataAndType(Uri.parse("file://"+appFile.toString()), "application/vnd.android.package-archive");
            cnt.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Accepts the archive only if it names this app's package and its set of signatures equals the
     * installed app's set. Missing or empty signatures on either side, or any exception, give
     * false. Comparing sets ignores the order of the signatures.
     */
    private static boolean isSignedAsInstalledApp(Context cnt, String appPath){
        try {
            PackageManager pm = cnt.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(appPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !cnt.getPackageName().equals(archive.packageName))
                return false;
            PackageInfo installed = pm.getPackageInfo(cnt.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0)
                return false;
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        }
        catch (Exception e){
            Log.e("install", "" + e.getMessage());
            return false;
        }
    }
}
