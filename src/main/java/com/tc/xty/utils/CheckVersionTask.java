/*
 * Checks and updates the app version. initConfiguration posts credentials to a version endpoint,
 * chosen by the parity of the versionName's last digit, loads the returned conf object into
 * ServiceConfiguration and returns versionNo. downLoadFile streams the APK from the
 * IM_APK_FILE_URL setting to external storage, and installApk opens it with the package installer.
 * isLastVersion runs on its own thread and posts the local and latest version names to a Handler.
 * downLoadFile and isLastVersion read their URLs from ServiceConfiguration, so they rely on it
 * holding IM_APK_FILE_URL and IM_LAST_VERSION.
 */
package com.tc.xty.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class CheckVersionTask {
    private static final String TAG = CheckVersionTask.class.getSimpleName();
	/**
	 * Assigned by isLastVersion and read by the thread it starts.
	 */
	private Context mContext;
	
    /**
     * Returns null when the reply lacks values or versionNo, or when any step throws.
     */
    public static String initConfiguration(Context context, String userId, String pwd) {
    	//context通信上下文，userId用户id，pwd密码
    	String versionNo = null;
        try {
            String url ="http://www.vendor.example/imjj004/public/getNewVersion.do";  
            // A test-environment URL is used when isProduct is false.
            if(!isProduct(context)){  
            	url = "http://test.vendor.example/imjj004/public/getNewVersion.do";
            }
            Log.d(TAG, "getNewVesion ->" + url);
            
            /*根据 versionName 字符串的最后一位区分版本：偶数为线上版本；奇数则切换到测试环境地址获取版本信息
             * */
            
            JSONObject jObj = new JSONObject();
            jObj.put("j_username", userId); //填入参数
            // The encrypted password is added only when pwd is non-empty; otherwise the key is
            // left out.
            if(pwd != null && !"".equals(pwd)){
	            jObj.put("j_password_rsa_im",EncryptUtils.doEncryptMethod(pwd));
            }
            jObj.put("flag", "d");
            
            JSONObject result = HttpTools.httpPost(url, jObj);  //调用httpPost方法 获取请求返回值
            // Returns before touching ServiceConfiguration, so the stored configuration stays as
            // it was.
            if(!result.has("values")){
            	return null;
            }
            JSONObject object = result.getJSONObject("values");  //获取values节点
            
            //以下获取返回信息
            if(object.has("conf")){
            		JSONObject json = object.getJSONObject("conf");
            		ServiceConfiguration.initConfiguration(context,json);
            		// If getLocalVersion throws here, the catch below runs, and versionNo is never
            		// read, so null is returned even though conf was already stored.
            		ServiceConfiguration.addConfguration(context,"VERSION_NAME", getLocalVersion(context));  
            		Log.d(TAG, json.toString());
            }
            
            if(object.has("versionNo")){
            	versionNo = object.getString("versionNo");  //拿到返回的版本好
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString(), e);
        }
        return versionNo;
    }
    
    
    /**
     * Example: versionName "1.0.4" ends in 4, which is even, so it returns true; "1.0.3" returns
     * false. A null or empty name keeps lastDigit at 1, so it returns false. A non-digit last
     * character throws NumberFormatException, which is not caught here; initConfiguration's catch
     * handles it and returns null.
     */
    private static boolean isProduct(Context context) {
    	//判断要不要切换到测试环境
    	try {
    		int lastDigit = 1;
			String localVersion = getLocalVersion(context);  //调用当前版本号
			if(localVersion != null && localVersion.length() > 0){   //大于0  说明不为空
				lastDigit = Integer.parseInt(localVersion.substring(localVersion.length()-1));  //取最后一位 转为int
			}
			return lastDigit % 2 == 0; // 偶数是线上版本，基数则取测试环境的地址//
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, e.toString());
		} 
		// Reached only when the package lookup fails; it falls back to the production URL.
		return true;
	}
    
	public static String getLocalVersion(Context context)  
            throws PackageManager.NameNotFoundException {  
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;  
    } 
	
	/**
	 * Returns null on a malformed URL or any I/O error; otherwise it returns the written file.
	 */
	public static File downLoadFile(Context context){
		int byteread = 0;  
		OutputStream outStream = null;
		File file = null;
		try{
				
			String apkUrl = ServiceConfiguration.getConfguration(context, "IM_APK_FILE_URL");
			URL url = new URL(apkUrl);  
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();  
			conn.setConnectTimeout(5*1000);
			InputStream inStream = null;
			String path = Environment.getExternalStorageDirectory()+"";
			// The configured URL string itself becomes part of the directory path under the
			// external storage root, with xty.apk inside it.
			String filePath = path + "/"+apkUrl+"/xty.apk";
			file = new File(filePath);
			// The stream is opened before any old file is deleted, so a connection error returns
			// null and leaves an existing download in place.
			inStream = conn.getInputStream();
			if(file.exists()){
				file.delete();
				System.out.println("exits");
			}
			String realPath =  path + "/"+apkUrl;
			File apkDir = new File(realPath);
			// Creates the parent directories so that createNewFile can succeed.
			apkDir.mkdirs();
			file.createNewFile();
			outStream = new FileOutputStream(file);
		
			byte[] buffer = new byte[4096];  
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			while ( (byteread = inStream.read(buffer)) != -1) {  
				outStream.write(buffer, 0, byteread);  
			}  
			outStream.flush();  
		} catch (MalformedURLException e) { 
			e.printStackTrace();
			return null;
		} catch (IOException e) { 
			e.printStackTrace();
			return null;
		} finally {  
			try {  
				if (outStream != null) {
					outStream.close();  
				}
				System.out.println("success");
			} catch (IOException e) {  
				System.out.println("fail");
				e.printStackTrace();  
			} 
		} 
		return file;
	}

    public static void installApk(File apkfile, Context context) { 
        Intent i = new Intent(); 
		i.setAction(Intent.ACTION_VIEW);
       	// Uses a file Uri with the APK MIME type so the system offers the package installer.
       	i.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
       	context.startActivity(i);
    } 

	public void  isLastVersion(final Context context,final Handler handler){
		
		mContext = context;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Looper.prepare();
				String currentVersion = null;
				String lastVersion = null;
				// Any exception leaves lastVersion null, and currentVersion too if it failed
				// first; the message is still sent.
				try {
					currentVersion = getLocalVersion(mContext);
					Log.i(TAG, "当前版本信息 +++++++++++++++++++++++++++++++++++++ ：" + currentVersion);
					JSONObject jObj = new JSONObject();
					jObj.put("currentVersion", currentVersion);
					
					// Reads the URL with the context parameter, while the version lookup above
					// uses mContext.
					String versionUrl = ServiceConfiguration.getConfguration(context, "IM_LAST_VERSION");
					Log.i(TAG, "版本检测UR L+++++++++++++++++++++++++++++++++++++ ：" + versionUrl);
					JSONObject result = HttpTools.httpPost(versionUrl, jObj);
					Log.i(TAG, "返回的版本信息 +++++++++++++++++++++++++++++++++++++ ：" + result);
					JSONObject jsonObject = result.getJSONObject("values");
					lastVersion = jsonObject.getString("lastVersion");
				} catch(Exception e ){
					// 失败时版本信息保持为 null
				}
				
				Message msg = new Message();
				// The receiver gets the result only in the Bundle, under lastVersion and
				// currentVersion; either may be null.
				msg.what = 99999000;
				Bundle data = new Bundle();
				data.putCharSequence("lastVersion", lastVersion);
				data.putCharSequence("currentVersion", currentVersion);
				msg.setData(data);
				
				handler.sendMessage(msg);
			
				Looper.myLooper().quitSafely();
				Looper.loop();
			
				
			}
		}).start();
		
	}
    
    
}
