/*
 * Sends GET or POST requests through one shared Apache HttpClient on an AsyncTask and hands the
 * reply, parsed into a PathMap, to a HttpPathMapResp callback. A caller gets an instance from
 * create and then calls get or post. Each call goes through startHttp, which stores the URL,
 * arguments, callback and method in instance fields and starts a BackRunThread that reads those
 * fields while it runs. GET puts the arguments into the URL, as path segments for PHP or as a
 * query string otherwise, and POST sends them as a multipart body. Failures become JSON error
 * text, which onPostExecute sorts into success or fail on the callback.
 */
package com.bririvo.kits.http;

import android.accounts.NetworkErrorException;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.bririvo.AppConfig;
import com.bririvo.activity.intf.ProcessBarIntf;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.CustomMultiPartEntity.ProgressListener;
import com.bririvo.util.PathMap;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * One request is in flight per instance at a time: a second get or post before the task has run
 * replaces the fields the first task reads.
 */
public class HttpKit {


	/*
	 * 缺省设置
	 */
	public static int ConnectTimeout = 30000;

	public static int ReadTimeout = 30000;
	/**
	 * 默认的SOCK连接超时时间
	 */
	public static int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
	/**
	 * 默认的多主机临时链接数
	 */
	public static int DEFAULT_HOST_CONNECTIONS = 3;
	/**
	 * 默认的最大链接数
	 */
	public static int DEFAULT_MAX_CONNECTIONS = 3;

	/**
	 * Built once on first use and shared by every instance, so all requests draw on the same
	 * connection pool.
	 */
	private static HttpClient httpClient = null;
	/**
	 * Holds the most recently created instance; each create call replaces it.
	 */
	private static HttpKit httpKit = null;

	private String apiExtUrl;
	
	/**
	 * Decides how concatUrl and baseUrl lay out arguments and the app key; PHP unless
	 * create(PLATFORM) sets it.
	 */
	private PLATFORM platform = PLATFORM.PHP;
	/**
	 * Cleared and refilled from the caller's map on each request, so changing the caller's map
	 * afterwards does not change this request.
	 */
	private Map<String, Object> baseArgs = new HashMap<String, Object>();
	private HttpPathMapResp respAct;
	private HTTP_TYPE type;
	/**
	 * Multipart body length, set just before the POST executes so the progress listener has a
	 * denominator.
	 */
	private long totalSize;
	/**
	 * Set only by the upload overload of post; onPostExecute dismisses it and onProgressUpdate
	 * moves it.
	 */
	private ProgressDialog pd;

	/**
	 * Remembered so onPostExecute can hide the indicator that get or post started.
	 */
	private Context processShowIn;

	public enum HTTP_TYPE{ 
		HTTP_POST,
		HTTP_GET;
	}
	public enum PLATFORM{
		OTHER,
		PHP;
	}

	private HttpKit() {

	}

	/**
	 * Returns a fresh instance with the PHP layout and makes sure the shared client exists.
	 */
	public static HttpKit create(){
		httpKit = new HttpKit();
		getHttpClient();
		return httpKit;
	}
	
	public static HttpKit create(PLATFORM p){
		httpKit = new HttpKit();
		httpKit.platform = p;
		getHttpClient();
		return httpKit;
	}

	/**
	 * Synchronized so that two threads calling create at the same time still build a single
	 * client. The pool allows 3 connections in total and 3 per host, waits 1000 ms for a free one,
	 * and uses 30 s connect and read timeouts. Redirects are off, so a 3xx reply reaches
	 * doInBackground as a non-200 status.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams httpParams = new BasicHttpParams();

			ConnManagerParams.setTimeout(httpParams, 1000);
			HttpConnectionParams.setConnectionTimeout(httpParams,
					DEFAULT_SOCKET_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams,
					DEFAULT_SOCKET_TIMEOUT);

			ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
					new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS));

			ConnManagerParams.setMaxTotalConnections(httpParams,
					DEFAULT_MAX_CONNECTIONS);

			HttpProtocolParams.setUseExpectContinue(httpParams, true);

			// With stale checking off, a pooled connection is reused without first testing whether
			// it is still open.
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

			HttpClientParams.setRedirecting(httpParams, false);

			String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
			HttpProtocolParams.setUserAgent(httpParams, userAgent);

			HttpConnectionParams.setTcpNoDelay(httpParams, true);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					httpParams, schemeRegistry);

			httpClient = new DefaultHttpClient(manager, httpParams);

		}

		return httpClient;
	}

	/**
	 * 根据配置参数拼写url
	 * 
	 * @return String
	 */
	private String concatUrl() {
		StringBuilder sb = new StringBuilder();
		if(platform == PLATFORM.PHP){
			for (Entry<String, Object> e : baseArgs.entrySet()) {
				if(e.getValue() != null && !e.getValue().toString().equals("")){
					sb.append(String.format("/%s/%s",e.getKey(),e.getValue()));
				}
			}
			// The "//" to "/" replacement runs only on the argument part, so the scheme's "//" in
			// the base is kept.
			return String.format("%s%s", baseUrl(),sb.toString().replace("//", "/"));
		}else{
			for (Entry<String, Object> e : baseArgs.entrySet()) {
				if(e.getValue() != null && e.getKey() != null){
					sb.append(String.format("&%s=%s",e.getKey(),e.getValue()));
				}
			}

			return baseUrl().indexOf("?")==-1?String.format("%s?%s", baseUrl(),sb.toString()):String.format("%s%s", baseUrl(),sb.toString());
		}
	}
	
	/**
	 * A relative path is prefixed with Apps.apiUrl(). A non-empty app key is added as a path
	 * segment for PHP, or as an app_key query parameter otherwise. The URL must not be null,
	 * because isHttpProtocol dereferences it.
	 */
	private String baseUrl(){
		String allurl = apiExtUrl;
		if(!isHttpProtocol(apiExtUrl)){
			allurl = String.format("%s%s", Apps.apiUrl(),apiExtUrl);
		}
		
		String appKey = Apps.appKey();
		
		if(platform == PLATFORM.PHP && (!Strings.isEmpty(appKey))){
			allurl = String.format("%s/app_key/%s", allurl,appKey);
		}
		
		if(platform == PLATFORM.OTHER && (!Strings.isEmpty(appKey))){
			allurl = String.format(allurl.indexOf("?")==-1?"%s?app_key=%s":"%s&app_key=%s", allurl,appKey);
		}
		return allurl;
	}

	public void get(String url, Map<String, Object> map, HttpPathMapResp resp){
		startHttp(url, map, null, resp, HTTP_TYPE.HTTP_GET);
		return;
	} 
	
	/**
	 * Fires the request with DoNothing.one() in place of a caller's callback.
	 */
	public void get(String url, Map<String, Object> map){
		startHttp(url, map, null, DoNothing.one(), HTTP_TYPE.HTTP_GET);
		return;
	} 
	/**
	 * 可以在线程中显示一个滚动条出来
	 * @param context
	 * @param url
	 * @param map
	 * @param resp
	 */
	public void get(Context context,String url, Map<String, Object> map, HttpPathMapResp resp){
		// Only a context that implements ProcessBarIntf gets the loading indicator, and that
		// context is kept so the indicator can be hidden when the task finishes.
		if(context != null && context instanceof ProcessBarIntf){
			((ProcessBarIntf)context).startLoading();
			this.processShowIn = context;
		}
		
		get(url,map,resp);
	} 

	public void post(String url, Map<String, Object> map,HttpPathMapResp resp){
		startHttp(url, map, null, resp, HTTP_TYPE.HTTP_POST);
		return;
	} 
	/**
	 * When upFile is true, a horizontal dialog is shown before the request starts.
	 * onProgressUpdate then moves it from 0 to 100 as the multipart body is written.
	 */
	public void post(boolean upFile,String imageName,Context context,String url, Map<String, Object> map,HttpPathMapResp resp){
		if(upFile){
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(imageName);
			pd.setCancelable(true);
			pd.show();
		}
		startHttp(url, map, null, resp, HTTP_TYPE.HTTP_POST);
		return;
	} 

	public void post(String url, Map<String, Object> map){
		startHttp(url, map, null, DoNothing.one(), HTTP_TYPE.HTTP_POST);
		return;
	} 
	/**
	 * 可以在线程中显示一个滚动条出来
	 * @param context
	 * @param url
	 * @param map
	 * @param resp
	 */
	public void post(Context context,String url, Map<String, Object> map, HttpPathMapResp resp){
		// Same as the loading variant of get, but calls startSubmit on the indicator.
		if(context != null && context instanceof ProcessBarIntf){
			((ProcessBarIntf)context).startSubmit();
			this.processShowIn = context;
		}
		
		post(url,map,resp);
	} 
/**
 * 开始与服务端交互
 * 
 * @param url		相对地址（相对于Apps.apiUrl()），或完整的http/https地址
 * @param data		参数数据
 * @param owner
 * @param resp
 * @param type		GET/POST
 */
	private void startHttp(String url, Map<String, Object> data, Object owner, HttpPathMapResp resp, HTTP_TYPE type) {
		// A null map is treated as no arguments.
		baseArgs.clear();
		baseArgs.putAll(data == null?new HashMap<String, Object>():data);
		this.apiExtUrl = url;
		this.respAct = resp;
		this.type = type;
		// The "" argument is not read by doInBackground, which works only from the fields set
		// above.
		new BackRunThread().execute("");
	}

	public static boolean isConnectInternet(Context c) {
		ConnectivityManager conManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		// False when there is no active network, as well as when the active network is not
		// available.
		return networkInfo != null ? networkInfo.isAvailable() : false;
	}

	/**
	 * 
	 * @param encode
	 * @return URL编码后的结果，失败时为空串
	 * 
	 */
	public static String encode(String encode) {
		String s = "";
		try {
			// A null argument makes URLEncoder throw, and the catch then leaves the empty string
			// as the result.
			s = URLEncoder.encode(encode, "UTF-8");
		} catch (Exception e) {
		}

		return s;
	}
	
	public static boolean isHttpProtocol(String url){
		return (url.startsWith("http://") || url.startsWith("https://"));
	}

	private class BackRunThread extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... path) {
			String resp = null;
			try {
				HttpEntity resEntity;
				// Checked before any request, so being offline ends up as error code 102 without
				// touching the network.
				if (!isConnectInternet(AppConfig.getStaticContext())) {
					throw new NetworkErrorException();
				}

				if (type == HTTP_TYPE.HTTP_GET) {
					Log.v("HttpKit","GET URL:"+concatUrl());
					HttpGet get = new HttpGet(concatUrl());
					HttpResponse response = httpClient.execute(get);
					// Only 200 counts as a body. Any other status, including redirects, yields a
					// fixed non-JSON error text.
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						resEntity = response.getEntity();
						resp = EntityUtils.toString(resEntity, "UTF-8");
					}else{
						// Reading the body off returns the connection to the pool of 3.
						EntityUtils.consume(response.getEntity());
						resp = "请求发生异常!";
					}
				} else if (type == HTTP_TYPE.HTTP_POST) {
					// POST sends to baseUrl without concatUrl, because the arguments travel in the
					// body instead.
					Log.v("HttpKit","POST URL:"+baseUrl());
					Log.v("HttpKit","POST DATA:"+baseArgs.toString() );
					
					CustomMultiPartEntity part = new CustomMultiPartEntity(
							new ProgressListener() {

								@Override
								public void transferred(long num) {
									// 发布进度.
									publishProgress((int) ((num / (float) totalSize) * 100));
								}
							});
					for (Entry<String, Object> e : baseArgs.entrySet()) {

						// HttpFile values become file parts. Other values become UTF-8 text parts,
						// and a null value is sent as an empty text part.
						if (e.getValue() instanceof HttpFile) {

							part.addPart(e.getKey(), ((HttpFile) e.getValue()).getFileBody());

						} else {
							if (e.getValue() != null) {
								part.addPart(
										e.getKey(),
										new StringBody(e.getValue().toString(),Charset.forName("UTF-8")));
							} else {
								part.addPart(e.getKey(), new StringBody("", Charset.forName("UTF-8")));
							}
						}
					}

					totalSize = part.getContentLength();

					HttpPost httppost = new HttpPost(baseUrl());
					httppost.setEntity(part);
					HttpResponse response = httpClient.execute(httppost);
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						resEntity = response.getEntity();
						resp = EntityUtils.toString(resEntity, "UTF-8");
					}else{
						// Reading the body off returns the connection to the pool of 3.
						EntityUtils.consume(response.getEntity());
						resp = "请求发生异常!";
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Both timeout kinds map to 101, no network to 102, and any other exception to
				// 103, each serialized as JSON so onPostExecute can parse it.
				if (e instanceof SocketTimeoutException) {
					resp = Json.toJson(HttpError.error("101", e));
				} else if (e instanceof ConnectTimeoutException) {
					resp = Json.toJson(HttpError.error("101", e));
				} else if (e instanceof NetworkErrorException) {
					resp = Json.toJson(HttpError.error("102", e));
				} else {
					resp = Json.toJson(HttpError.error("103", e));
				}
			}

			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the callback runs, whatever the outcome.
			if (pd != null) {
				pd.dismiss();
			}
			
			// Guarded so that a failure while hiding the indicator does not stop the callback from
			// being called.
			try {
				if(processShowIn != null && processShowIn instanceof ProcessBarIntf ){
					((ProcessBarIntf)processShowIn).stopLoadAndHide();
				}
			} catch (Exception e) {
				System.out.println("隐藏掉对应的进度跳异常："+e.getMessage());
			}
			
			// A null result becomes a fail with code 201 instead of a parse attempt.
			if(result == null){
				respAct.fail(HttpError.error("201", "Response Data is Empty"));
				return;
			}

			try {
				PathMap comeback = new PathMap(result);
				
				// A reply without a status key is treated as status "200" and so goes to success.
				if(!comeback.containsKey("status")){
					comeback.put("status", "200");
				}
				
				if(comeback.getString("status").equals("200")){
					//特殊情况，直接执行方法
					respAct.success(comeback);
				}else{
					String status = comeback.getString("status","0");
					// A status other than "200" is still a success when it equals
					// Apps.sucStatus(). Otherwise fail gets code 210 with the reply's message and
					// the raw text.
					if(status.equals(Apps.sucStatus())){
						//标准格式的情况
						respAct.success(comeback);
					}else{
						respAct.fail(HttpError.error("210", comeback.getString("message", ""),result));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while parsing or inside a callback ends as a fail with code 203.
				respAct.fail(HttpError.error("203", e));
			}
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Only the upload overload of post creates the dialog, so for other requests progress
			// updates are ignored.
			if (pd != null) {
				pd.setProgress(progress[0]);
			}
		}
	}

}
