/*
 * Sends GET and POST requests through a fresh Apache HttpClient built for each call, and uploads
 * or downloads through HttpURLConnection, returning reply bodies as strings. Each GET or POST
 * picks a plain or SSL client by URL scheme, applies the MyHttpConfig headers, cookie store and
 * retry handler, and shuts that client down in a finally block. The auth mode shapes the rest:
 * OAuth appends the config's OAuth string to each request URL, while Cookie mode saves the
 * client's cookie store into the config after each successful GET or POST and replays it on later
 * calls, including as a Cookie header for uploads and downloads. setHttpConfig has to run before
 * requests for a config's encoding, auth mode and params to take effect.
 */
package com.ralmelio.httpclient;

import com.ralmelio.utils.FileHelper;
import com.ralmelio.utils.GZipHelper;
import com.ralmelio.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientHelper {
	/**
	 * Charset used to URL-encode query values, to decode replies when no charset is found, and for
	 * the default params; it is replaced only by setHttpConfig.
	 */
	private String encoding = "UTF-8";
	private MyHttpConfig httpConfig;
	/**
	 * Read by every request path; like encoding and httpParams it is copied from the config in
	 * setHttpConfig, so later edits to the config's mode are not seen here.
	 */
	private AuthOption authOption=AuthOption.None;
	/**
	 * When null, each new client gets fresh defaults from getDefaultHttpParams.
	 */
	private HttpParams httpParams;
	private MyHttpRequestRetryHandler requestRetryHandler;
	
	/**
	 * Each call returns a new helper with its own default MyHttpConfig, so two helpers share no
	 * cookies unless both are given the same config.
	 */
	public static HttpClientHelper instance(){
		return new HttpClientHelper();
	}
	
	private HttpClientHelper(){		
		this.httpConfig = new MyHttpConfig();
	}

	@SuppressWarnings("unused")
	private HttpClientHelper(MyHttpConfig httpConfig){
		this.httpConfig = httpConfig;
	}

	public String get(String url, Map<String,String> params) throws Exception{
		StringBuilder builder = new StringBuilder();
		if (params!=null){
			Iterator<Entry<String, String>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				builder.append("&");
				builder.append(key);
				builder.append("=");
				builder.append(URLEncoder.encode(val, this.encoding));				
			}
			if (builder.length()>0){
				String paramStr = builder.toString();
				if ( url.indexOf("?")==-1){
					paramStr = paramStr.replaceFirst("&", "?");	
				}
				url = url + paramStr;
			}			
		}
		return get(url, this.encoding);
	}
	
	/**
	 * Same query building as the overload above, but the given charset is used both to encode the
	 * values and to decode the reply.
	 */
	public String get(String url,Map<String, String> params,String encoding) throws Exception{
		StringBuilder builder = new StringBuilder();
		if (params!=null){
			Iterator<Entry<String, String>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				builder.append("&");
				builder.append(key);
				builder.append("=");
				builder.append(URLEncoder.encode(val, encoding));				
			}
			if (builder.length()>0){
				String paramStr = builder.toString();
				if ( url.indexOf("?")==-1){
					paramStr = paramStr.replaceFirst("&", "?");	
				}
				url = url + paramStr;
			}			
		}
		return get(url, encoding);
	}

	/**
	 * List form of the query builder; pairs are appended in list order, so repeated names all
	 * reach the URL.
	 */
	public String get(String url, List<NameValuePair> params) throws Exception{
		StringBuilder builder = new StringBuilder();
		if (params!=null){
			for (NameValuePair value : params) {
				String key = value.getName();
				String val = value.getValue();
				builder.append("&");
				builder.append(key);
				builder.append("=");
				builder.append(URLEncoder.encode(val, this.encoding));				
			}
			if (builder.length()>0){
				String paramStr = builder.toString();
				if ( url.indexOf("?")==-1){
					paramStr = paramStr.replaceFirst("&", "?");	
				}
				url = url + paramStr;
			}			
		}
		return get(url, this.encoding);
	}

	public String get(String url) throws Exception{
		return get(url,this.encoding);
	}
		
	/**
	 * Core GET: a null or empty URL returns null without sending anything; otherwise it builds a
	 * client, sends, checks the status, optionally saves cookies and decodes the body.
	 */
	public String get(String url,String encoding) throws Exception{
		String result = null;
		if (url == null || url.length() == 0) {
			return result;
		}
		HttpGet httpRequest = null;
		DefaultHttpClient httpClient =null;
		try {			
			// The scheme picks the client, since https needs the registry built in
			// getSSLHttpClient; new URL throws on a malformed address before any client exists,
			// which is why the finally block accepts a null client.
			if ("https".equals(new URL(url).getProtocol())){
				httpClient = getSSLHttpClient();
			} else {
				httpClient = getHttpClient();
			}
			
			httpRequest =getHttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200, such as 201 or 404, ends the call with an exception
			// carrying only the reason phrase, and the body is discarded.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception(httpResponse.getStatusLine().getReasonPhrase());
			}			
			
			switch (this.authOption) {
			case OAuth:
			case None:
				break;
			// The config keeps this client's cookie store, and keepSession hands that same store
			// to the next client, so cookies set by this reply go out on later requests.
			case Cookie:
				if (httpConfig!=null)
				{
					httpConfig.setCookies(httpClient.getCookieStore());
				}				
				break;
			}
									
			// The config's headers advertise gzip by default, so a gzip reply is unpacked by
			// GZipHelper and decoded with the caller's charset, ignoring any charset in
			// Content-Type.
			Header encodingHeader = httpResponse.getFirstHeader("Content-Encoding");
			if ( (encodingHeader!=null) && (encodingHeader.getValue().equals("gzip"))) {
				byte[] oriData = EntityUtils.toByteArray(httpResponse.getEntity());
				byte[] data = GZipHelper.decompress(oriData);
				result = new String(data, encoding);
			}else
			{
				Header contentTypeHeader = httpResponse.getFirstHeader("Content-Type");
				// Everything after the last '=' in Content-Type is taken as the charset, e.g.
				// 'text/html; charset=GBK' gives 'GBK'; with no '=' (or one at index 0) the
				// caller's charset is used.
				if (contentTypeHeader!=null && contentTypeHeader.getValue().lastIndexOf("=")>0){
					String responseEncoding = contentTypeHeader.getValue().substring(contentTypeHeader.getValue().lastIndexOf("=") + 1).trim();
					result = EntityUtils.toString(httpResponse.getEntity(), responseEncoding);
				}else{
					result = EntityUtils.toString(httpResponse.getEntity(), encoding);
				}				
			}				
		} finally {
			// Aborting releases the connection even if the body was not fully read, and the
			// connection manager is shut down because every call builds its own client.
			if (httpRequest!=null){
				httpRequest.abort();
			}
			shutDownClient(httpClient);			
		}
		return result;
	}
	
	public String post(String url, Map<String, String> params)
			throws Exception
	{
		// Map entries become name/value pairs through Utils.convert2List, and the helper's charset
		// decodes the reply.
		List<NameValuePair> lstParams = Utils.convert2List(params);
		return post(url, lstParams,encoding);
	}
	
	public String post(String url, Map<String, String> params,String encoding)
			throws Exception
			{
				List<NameValuePair> lstParams = Utils.convert2List(params);
				return post(url, lstParams,encoding);
			}
	
	/**
	 * Same flow as the core GET, with the pairs sent as a form body; there is no empty-URL check
	 * here, so a null URL fails in new URL.
	 */
	public String post(String url, List<NameValuePair> params,String encoding) throws Exception {
		DefaultHttpClient httpClient = null;
		HttpPost httpRequest = null;
		String result;
		try {
			if ("https".equals(new URL(url).getProtocol())){
				httpClient = getSSLHttpClient();
			} else {
				httpClient = getHttpClient();
			}		
			// In OAuth mode the suffix goes on the URL, not into the form body.
			httpRequest = getHttpPost(url, params);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception(httpResponse.getStatusLine()
						.getReasonPhrase());
			}		
			
			switch (this.authOption) {
			case OAuth:
			case None:
				break;
			case Cookie:
				if (httpConfig!=null)
				{
					httpConfig.setCookies(httpClient.getCookieStore());
				}				
				break;
			}
			
			Header encodingHeader = httpResponse.getFirstHeader("Content-Encoding");
			if ( (encodingHeader!=null) && (encodingHeader.getValue().equals("gzip"))) {
				byte[] oriData = EntityUtils.toByteArray(httpResponse.getEntity());
				byte[] data = GZipHelper.decompress(oriData);
				result = new String(data, encoding);
			}else
			{
				Header contentTypeHeader = httpResponse.getFirstHeader("Content-Type");
				if (contentTypeHeader!=null && contentTypeHeader.getValue().lastIndexOf("=")>0){
					String responseEncoding = contentTypeHeader.getValue().substring(contentTypeHeader.getValue().lastIndexOf("=") + 1);
					result = EntityUtils.toString(httpResponse.getEntity(), responseEncoding);
				}else{
					result = EntityUtils.toString(httpResponse.getEntity(), encoding);
				}				
			}
		} finally {
			if (httpRequest!=null){
				httpRequest.abort();
			}
			shutDownClient(httpClient);
		}
		return result;
	}

	/**
	 * Uploads with no extra headers and decodes the reply with the helper's charset.
	 */
	public String upload(String urlpath,InputStream in) throws IOException{
		return upload(urlpath, in,null,this.encoding);
	}
	
	/**
	 * Posts the stream as raw application/octet-stream over HttpURLConnection instead of
	 * HttpClient, so the config's headers, proxy, params and retry handler are not applied; only
	 * the OAuth URL suffix and the Cookie header carry over.
	 */
	public String upload(String urlpath,InputStream in,Map<String, String> params,String encoding) throws IOException
	{
		URL url = new URL(getAuthUrl(urlpath));
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-type", "application/octet-stream");
		con.setRequestProperty("ContentLength", "" + in.available());
		
		// Extra entries are sent as request headers, not as body fields.
		if (params != null) {
			Iterator<Entry<String, String>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();	
				con.setRequestProperty(key, val);
			}
		}
		
		switch (this.authOption) {
		case OAuth:
		case None:
			break;
		case Cookie:
			// Replays the saved cookies as one header built by getCookieContent; nothing is added
			// while the config holds no cookie store.
			if (httpConfig!=null && httpConfig.getCookies()!=null)
			{
				con.setRequestProperty("Cookie", getCookieContent(httpConfig.getCookies()));
			}				
			break;
		}	

		// Opening the output stream connects, so every request property must already be set above
		// this line.
		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int length = -1;
		while ((length = in.read(buffer)) != -1) {
			ds.write(buffer, 0, length);
		}
		// The caller's stream is closed here after being copied in 1 KB chunks.
		in.close();
		ds.flush();
		// For error statuses getInputStream throws an IOException, so a failed upload surfaces as
		// an exception rather than a reply string.
		InputStream is = con.getInputStream();
		// The reply is decoded once it is whole, so a character split between reads stays intact.
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		while ((length = is.read(buffer)) != -1) {
			reply.write(buffer, 0, length);
		}
		is.close();
		con.disconnect();
		return reply.toString(encoding);
	}

	/**
	 * Saves the body to fileSavePath, skipping the transfer when the file there already has the
	 * server-reported length, and returns FileHelper's answer on whether the path exists
	 * afterwards.
	 */
	public Boolean download(String url,String fileSavePath)throws IOException {
		URL requestUrl = new URL(getAuthUrl(url));
		HttpURLConnection urlConn = (HttpURLConnection) requestUrl.openConnection();
		if (urlConn == null) {
			return false;
		}
		
		// The Cookie header has to be set before getContentLength below, which connects the
		// request; setting it after that would throw IllegalStateException.
		switch (this.authOption) {
		case OAuth:
		case None:
			break;
		case Cookie:
			if (httpConfig!=null && httpConfig.getCookies()!=null)
			{
				urlConn.setRequestProperty("Cookie", getCookieContent(httpConfig.getCookies()));
			}				
			break;
		}	
		
		// Is -1 when the server sends no length; then no stored file matches, the written count
		// cannot equal it either, and the fresh file is deleted after writing.
		int contentLength = urlConn.getContentLength();
		File fileSave = FileHelper.openFile(fileSavePath);
														
		// E.g. a stored 2048-byte file with a reported length of 2048 is kept and nothing is read;
		// at any other length FileHelper.delete is called on the path before it is reopened and
		// the body copied in 10 KB chunks.
		if (fileSave ==null || !fileSave.exists() || fileSave.length() != contentLength) {				
			if (fileSave !=null ){
				FileHelper.delete(fileSavePath);
			}
			fileSave = FileHelper.openFile(fileSavePath);
			InputStream inStream = urlConn.getInputStream();
			FileOutputStream outStream = new FileOutputStream(fileSave);
			byte[] buffer = new byte[10 * 1024];
			int len = 0, writeLen = 0;
			while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
				outStream.write(buffer, 0, len);
				writeLen += len;
			}
			outStream.close();
			// A short or over-long transfer is not kept; removing the file makes a later call
			// download again.
			if (writeLen != contentLength) {
				fileSave.delete();
			}
		}
		
		return FileHelper.exists(fileSavePath);
	}
	
	/**
	 * Plain-HTTP client: uses the configured params or fresh defaults, routes through the config's
	 * proxy when a non-empty host is set (port defaults to 80 in the config), and installs the
	 * retry handler only when one exists.
	 */
	private DefaultHttpClient getHttpClient() {
		HttpParams myHttpParams = this.httpParams;
		if (myHttpParams==null){
			myHttpParams = this.getDefaultHttpParams();
		}
		DefaultHttpClient httpClient = new DefaultHttpClient(myHttpParams);
		if (httpConfig != null && httpConfig.getHttpProxyHost() != null
				&& httpConfig.getHttpProxyHost().length() > 0) {
			HttpHost proxy = new HttpHost(httpConfig.getHttpProxyHost(),
					httpConfig.getHttpProxyPort());	         
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy);
		}
		if (requestRetryHandler != null) {
			httpClient.setHttpRequestRetryHandler(requestRetryHandler);
		}
		keepSession(httpClient);
		return httpClient;
	}

	/**
	 * HTTPS client on a ThreadSafeClientConnManager with http on port 80 and https on port 443
	 * registered; no proxy from the config is applied here.
	 */
	private DefaultHttpClient getSSLHttpClient()
			throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, IOException, KeyManagementException,
			UnrecoverableKeyException {
		HttpParams myHttpParams = this.httpParams;
		if (myHttpParams==null){
			myHttpParams = this.getDefaultHttpParams();
		}
		// 使用系统信任的证书和主机名校验
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(
				myHttpParams, registry);

		DefaultHttpClient httpClient = new  DefaultHttpClient(ccm, myHttpParams);
		httpClient.setHttpRequestRetryHandler(requestRetryHandler);
		keepSession(httpClient);
		return httpClient;
	}
	
	/**
	 * Built per client when no params are configured: 15 s connect and read timeouts, an 8 KB
	 * socket buffer, redirects followed, and the content charset set to the helper's encoding at
	 * call time.
	 */
	private HttpParams getDefaultHttpParams() {
		BasicHttpParams params = new BasicHttpParams();
		// 设置连接超时时间
		int connectionTimeout = 15000;
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);

		// 设置socket超时时间
		int socketTimeout = 15000;
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
	
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// 设置重定向
		HttpClientParams.setRedirecting(params, true);

		HttpProtocolParams.setContentCharset(params, encoding);
		return params;
	}

	private String getAuthUrl(String url) {
		String authUrl = url;
		switch (authOption)
		{
		case OAuth:
			authUrl = url+((url.indexOf("?")==-1)?"?":"&")+ httpConfig.getOAuthContent();
			break;
		case None:
		case Cookie:
			break;	
		}
		return authUrl;
	}
	
	private HttpGet getHttpGet(String url){
		HttpGet httpRequest = new HttpGet(getAuthUrl(url));
		// getHeader never returns null, falling back to an accept-encoding gzip header, so in
		// practice this only guards a missing config.
		if (httpConfig != null && httpConfig.getHeader() != null) {
			httpRequest.setHeaders(httpConfig.getHeader());
		}
		
		return httpRequest;
	}
	
	private HttpPost getHttpPost(String url, List<NameValuePair> params) throws UnsupportedEncodingException{
		HttpPost httpRequest = new HttpPost(getAuthUrl(url));
		if (httpConfig != null) {
			httpRequest.setHeaders(httpConfig.getHeader());
		}
		// Null or empty params send a POST with no body; otherwise the form is always encoded as
		// UTF-8, whatever charset the caller passed for the reply.
		if (params != null && params.size() > 0) {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		}
		return httpRequest;
	}
	
	//Cookie保活功能
	private void keepSession(DefaultHttpClient httpClient) {
		// Runs in every auth mode: whenever the config holds a store, the new client uses that
		// same store object, so cookies persist across the short-lived clients.
		if (httpConfig != null) {
			CookieStore cookies = httpConfig.getCookies();
			if (cookies != null) {
				httpClient.setCookieStore(cookies);
			}
		}
	}
	
	private void shutDownClient(DefaultHttpClient httpClient) {
		// Null when new URL or client setup threw before a client was built.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}
		
	/**
	 * Joins cookies into 'name=value;' pairs, e.g. 'a=1;b=2;', leaving out domain, path and
	 * expiry.
	 */
	private String getCookieContent(CookieStore cookies) {
		List<Cookie> lstCookies = cookies.getCookies();
		StringBuilder sb = new StringBuilder();
		for (Cookie cookie : lstCookies) {
			sb.append(cookie.getName() + "=" + cookie.getValue() + ";");
		}
		return sb.toString();
	}

	public MyHttpRequestRetryHandler getRequestRetryHandler() {
		return requestRetryHandler;
	}

	public void setRequestRetryHandler(
			MyHttpRequestRetryHandler requestRetryHandler) {
		this.requestRetryHandler = requestRetryHandler;
	}

	public MyHttpConfig getHttpConfig() {
		return httpConfig;
	}

	/**
	 * Also copies the config's encoding, auth mode and params into this helper; a null config
	 * throws here, and later changes to those three values in the config need another call to take
	 * effect.
	 */
	public void setHttpConfig(MyHttpConfig httpConfig) {
		this.httpConfig = httpConfig;
		
		this.encoding =httpConfig.getEncoding();
		this.authOption = httpConfig.getAuthOption();
		this.httpParams = httpConfig.getHttpParams();
	}
}
