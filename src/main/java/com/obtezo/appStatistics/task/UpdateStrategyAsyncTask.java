/*
 * Fetches the statistics reporting strategy from a fixed server and stores it locally.
 * connectToServer builds a JSON request from the stored strategy version and the project and
 * business codes, and accessNetworkByPost encrypts it with DES, POSTs it, then reads, decrypts and
 * optionally decompresses the reply. LoadAsyncTask runs this off the main thread, parses the reply
 * and saves new settings to AppStatisticsStorage only when the server's version differs.
 * getAsyncTask must supply the task before a request is read, because the read loop polls that
 * task's cancelled flag.
 */
package com.obtezo.appStatistics.task;

import android.content.Context;
import android.os.AsyncTask;

import com.obtezo.appStatistics.info.IdParam;
import com.obtezo.appStatistics.storage.AppStatisticsStorage;
import com.obtezo.appStatistics.utils.DESUtil;
import com.obtezo.appStatistics.utils.Header;
import com.obtezo.appStatistics.utils.LogUtil;
import com.obtezo.appStatistics.utils.ZipUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

/**
 * 请求后台更新策略
 *
 */
public class UpdateStrategyAsyncTask {
	private final static String TAG = "UpdateStrategyAsyncTask";
	
	/**
	 * Static and overwritten by every constructor call; connectToServer and LoadAsyncTask both
	 * read storage through it.
	 */
	private static Context mContext;
	private static UpdateStrategyAsyncTask sInstance = null;
	
	/**
	 * Holds the task last returned by getAsyncTask; accessNetworkByPost checks its cancelled flag
	 * for every byte it reads.
	 */
	private static LoadAsyncTask mLoadAsyncTask = null;	
	private static String ENCODE_DECODE_KEY= "CHANGE_ME";//加密key
	private static String URL = "http://stats.example:2640";
	/**
	 * Created once under the class lock; later calls ignore their context argument.
	 */
	public synchronized static UpdateStrategyAsyncTask getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UpdateStrategyAsyncTask(context);
		}
		return sInstance;
	}
	
	public UpdateStrategyAsyncTask(Context context){
		mContext = context;
	}
	
    /**
     * The body JSON is turned into a string and stored as a string value under "body", so the
     * request carries JSON nested inside JSON. Returns the decrypted reply, or "" on any failure.
     */
    public String connectToServer() throws Exception {
		int msgCode = 103010;
		
		JSONObject jsonObjBody = new JSONObject();
		
		jsonObjBody.put("iVer", 1);
		jsonObjBody.put("version", AppStatisticsStorage.getStrategyVersion(mContext));
		jsonObjBody.put("projectCode", IdParam.getXmId());//项目编码(xmid)
		jsonObjBody.put("bustypecode", IdParam.getAppId());//业务编码(appid)
		
		String body = jsonObjBody.toString();
		
		JSONObject jsObject = new JSONObject();
		jsObject.put("head", buildHeadData(msgCode));
		jsObject.put("body", body);
		
		// This second buildHeadData call draws a new UUID, so the logged head does not match the
		// head that was sent.
		LogUtil.logI(TAG, "head", buildHeadData(msgCode));
		LogUtil.logI(TAG, "body", body);
		
		String contents = jsObject.toString();
		
		return accessNetworkByPost(URL, contents);
	}
	
	/**
	 * 通过POST获取
	 * @param urlString  URL链接
	 * @param contents  请求内容
	 * @return 解密后的响应内容，失败时为空字符串
	 * @throws Exception
	 */
	public static String accessNetworkByPost(String urlString, String contents) throws Exception {
		// 先对内容加密
		byte[] encrypted = DESUtil.encrypt(contents.getBytes("utf-8"), ENCODE_DECODE_KEY.getBytes());
    	
    	// Stays "" when an exception is caught below or when the server sends no bytes.
    	String line = "";
    	
    	DataOutputStream out = null;
    	BufferedInputStream bis = null;
    	ByteArrayBuffer baf = null;
    	HttpURLConnection connection = null;
    	try {
	    	URL postUrl = new URL(urlString);
	    	// 打开连接
	    	connection = (HttpURLConnection)postUrl.openConnection();
	    	
	    	// 表示允许对外界写信息
	    	connection.setDoOutput(true);
	    	// 表示允许对外界输入信息
	    	connection.setDoInput(true);
	    	// 设置连接超时时间（5秒）
	    	connection.setConnectTimeout(5000);
	    	// 设置读取超时时间（10秒）
	    	connection.setReadTimeout(10000);
	    	// 设置为POST方式
	    	connection.setRequestMethod("POST");
	    	connection.setInstanceFollowRedirects(true);
	    	
	    	connection.setRequestProperty("Content-Type", "text/html");
	    	// 设置传值的长度
	    	connection.setRequestProperty("Content-Length", encrypted.length + "");
	    	
	    	out = new DataOutputStream(connection.getOutputStream());
	    	out.write(encrypted);
	    	out.flush();
	    	out.close();
	    	// getResponseCode sends the request and waits for the reply, so the body must already
	    	// be written and closed.
	    	LogUtil.logI(TAG, "accessNetworkByPost", "code:" + connection.getResponseCode());
	    	
	    	bis = new BufferedInputStream(connection.getInputStream());
	    	
	    	baf = new ByteArrayBuffer(1024);
			int current = 0;	
			/** 判断是否已经使用压缩 **/
			Boolean isPress = Boolean.valueOf(connection.getHeaderField("isPress"));
			
			// Reads one byte per call; cancelling the task ends the loop early with whatever bytes
			// have arrived.
			while (( current = bis.read()) != -1) {
				if(mLoadAsyncTask.isCancelled()){
					break;
				}
				
				baf.append(current);
			}	
			
	    	if(baf.length() > 0) {
	    		// Decryption comes before decompression, so a compressed reply was compressed
	    		// first and encrypted second.
	    		if(isPress){
					byte[] decrypted = DESUtil.decrypt(baf.toByteArray(), ENCODE_DECODE_KEY.getBytes());
		    		
				    byte[] unCompressByte = ZipUtil.uncompress(decrypted);
                    line = new String(unCompressByte);
	    		}else{
	    			byte[] decrypted = DESUtil.decrypt(baf.toByteArray(), ENCODE_DECODE_KEY.getBytes());
                    line = new String(decrypted);
	    		}
		    }

    	} catch (Exception e) {
    		e.printStackTrace();
	    }finally{
	    	// Runs even on success; an IOException from bis.close() is not caught here and leaves
	    	// the method.
	    	if (connection != null) {
	    		connection.disconnect();
	    	}
	    	
	    	if(bis != null) {
	    		bis.close();
	    	}
	    	if(baf != null){
	    		baf.clear();
	    	}
	    	
    	}
    	return line;
    }
	
	/**
	 * 获取HEAD信息
	 * @param msgCode
	 * @return
	 */
	public static String buildHeadData(int msgCode) {
		
		// The two 64-bit halves of a random UUID fill the header's transaction fields, giving each
		// call a new transaction id.
		UUID uuid = UUID.randomUUID();
		
		Header header = new Header();
		header.setBasicVer((byte) 1);
		header.setLength(84);
		header.setType((byte) 1);
		header.setReserved((short) 0);
		header.setFirstTransaction(uuid.getMostSignificantBits());
		header.setSecondTransaction(uuid.getLeastSignificantBits());
		header.setMessageCode(msgCode);
		return header.toString();
	}
	
	public class LoadAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			try {
				String serverResult = connectToServer();
				// The reply must be JSON whose "body" is itself a JSON string; an empty reply
				// makes this throw and skips every save.
				JSONObject jsonObject = new JSONObject(serverResult);
				
				String bodyResult = jsonObject.getString("body");
				LogUtil.logI(TAG, "doInBackground", bodyResult);
				
				JSONObject bodyJSONObject = new JSONObject(bodyResult);
				
				if(bodyJSONObject != null) {
					if(bodyJSONObject.has("result")) {
						int result = bodyJSONObject.getInt("result");
						// Only result 0 is handled; the last update time is saved then even when
						// the version has not changed.
						if(result == 0) {
							
							int version = bodyJSONObject.getInt("version");
							LogUtil.logI(TAG, "doInBackground", "version" + version);
							AppStatisticsStorage.saveLastUpdateTime(mContext, System.currentTimeMillis());
							
 
							int oldVersion = AppStatisticsStorage.getStrategyVersion(mContext);
							
							LogUtil.logI(TAG, "doInBackground", "oldversion:" + oldVersion);
							
							// Example: stored 3, server 4 saves all settings; server 3 saves
							// nothing more. Every field is read before any save, so a missing key
							// throws first and leaves storage unchanged.
							if(version != oldVersion) {
								LogUtil.logI(TAG, "doInBackground", "oldversion:" + oldVersion);
								
								int sendSwitch = bodyJSONObject.getInt("status");
								
								long updateInterval = bodyJSONObject.getLong("requestHz");
								
								long sendInterval = bodyJSONObject.getLong("sendHz");
								
								int sendStrategy = bodyJSONObject.getInt("sendStrategy");
								
								AppStatisticsStorage.saveSendSwitch(mContext, sendSwitch);
								AppStatisticsStorage.saveUpdateInterval(mContext, updateInterval);
								AppStatisticsStorage.saveSendInterval(mContext, sendInterval);
								AppStatisticsStorage.saveSendNetworkStrategy(mContext, sendStrategy);
								AppStatisticsStorage.saveStrategyVersion(mContext, version);
							}
							
						}
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Returns true whether or not the update succeeded.
			return true;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
		}
		
	}
	
	/**
	 * Cancels any earlier task and always returns a new, unstarted one that the caller must
	 * execute.
	 */
	public LoadAsyncTask getAsyncTask(){
		if(mLoadAsyncTask != null){
			mLoadAsyncTask.cancel(true);
			mLoadAsyncTask = null;			
		}
		if(mLoadAsyncTask == null){
			mLoadAsyncTask = new LoadAsyncTask();
		}
		return mLoadAsyncTask;
	}
}
