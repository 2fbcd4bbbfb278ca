/*
 * Collects phone, network, storage and Wi-Fi details into static fields shared across the app.
 * InitDeviceInfo fills them all in one pass, taking screen size from the caller and querying the
 * telephony, connectivity, external storage and Wi-Fi services; until it runs, every field keeps
 * its default. It also joins the main values into DEVICEINFO so they can be passed as one string.
 */
package com.RaltaRo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;

/***
 * 手机基本信息
 * 
 * */

public class TDeviceInfo {

	
	public static String DEVICEID = "";
	public static String TELNO = "";
	public static String SIMSER = "";
	public static String IMSI = "";
	/**
	 * -1 means no usable network; any other value is a ConnectivityManager network type.
	 */
	public static int NETWORK = -1;
	public static long SDSIZE = 0;
	public static long SDFREE = 0;
	public static String DEVICEINFO="";  //手机号，识别码，SIM，网络，存储空间
        
    // WIFI 

    public static int WIFIRSSI = 0; // 信号强度

    // 屏幕信息

    public static int SCREENWIDTH = 0;
    public static int SCREENHEIGHT = 0;

    public static void InitDeviceInfo(Context context, int iWidth, int iHeight) {

        SCREENWIDTH = iWidth;

        SCREENHEIGHT = iHeight;
        
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        DEVICEID = tm.getDeviceId();  
        
        TELNO = tm.getLine1Number();  
        
        SIMSER = tm.getSimSerialNumber();
        
        IMSI = tm.getSubscriberId(); 
        
        NETWORK = SystemGetNetworkInfo(context);
        
        //sd卡
        String sdcard = Environment.getExternalStorageDirectory().getPath(); //path是sd卡路径
        File path = new File(sdcard);
		StatFs sf = new StatFs(path.getPath());
		// Sizes are in megabytes with 4 blocks held back; for 4096-byte blocks and 262148
		// available, 4096 × 262144 / 1024 / 1024 gives 1024. The 4L makes the product a long
		// before dividing.
		SDFREE = sf.getBlockSize() * (sf.getAvailableBlocks() - 4L)/1024L/1024L;		
		SDSIZE = sf.getBlockSize() * (sf.getBlockCount() - 4L)/1024L/1024L;
		
		// Values are joined with '#' in the order device ID, phone number, SIM serial, subscriber
		// ID, network type, total and free storage; a null telephony value appears as the text
		// "null".
		DEVICEINFO = DEVICEID+"#"+TELNO+"#"+SIMSER+"#"+IMSI+"#"+Integer.toString(NETWORK)+"#"+Long.toString(SDSIZE)+"#"+Long.toString(SDFREE);
		
		// Sets WIFIRSSI after DEVICEINFO is built, so the joined string never includes signal
		// strength.
		GetWifiStrenght(context);  //WIFI信号强度

    }

    // 获取当前网络状态

    public static int SystemGetNetworkInfo(Context context) {

        int iConnectType = -1;

        ConnectivityManager cwjManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo pNet = cwjManager.getActiveNetworkInfo();

        // A missing or unavailable active network leaves the result at -1.
        if (pNet == null || !pNet.isAvailable()){       

        }else{

            // 获取当前的网络类型(如:2G、3G、WIFI等)

            iConnectType = pNet.getType();

        }

        return iConnectType;

    }

    // 网络连接的状态，基本信息

    public static void GetWifiStrenght(Context context) {

        // 取得WifiManager对象

        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // 取得WifiInfo对象

        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();

        // 取得信号强度

        WIFIRSSI = mWifiInfo.getRssi();

    }
    

}
