/*
 * Holds the settings HttpClientHelper reads for its requests: headers, a cookie store, the OAuth
 * query string, proxy host and port, plus charset, auth mode and HttpClient params. The helper
 * copies the last three only when the config is set, but reads headers, cookies, proxy and OAuth
 * text on each request, and writes the cookie store back after Cookie-mode requests.
 */
package com.ralmelio.httpclient;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;

public class MyHttpConfig {
	private Header[] httpHeader;
	private CookieStore cookieStore = null;
	private String OAuthContent;
	private String httpProxyHost;
	private Integer httpProxyPort = 80;
	private String encoding = "UTF-8";
	private AuthOption authOption=AuthOption.None;
	private HttpParams httpParams;
	
	/**
	 * Installs a single 'accept-encoding: gzip, deflate' header whenever none is set, so it never
	 * returns null, and setting null restores this default on the next read.
	 */
	public Header[] getHeader() {
		if (this.httpHeader == null) {
			this.httpHeader = new Header[] { new BasicHeader("accept-encoding",
					"gzip, deflate") };
		}

		return this.httpHeader;
	}
	
	public void setHeader(Header[] header) {
		this.httpHeader = header;
	}

	/**
	 * Copies the list into a new array sized to it; a null list throws.
	 */
	public void setHeader(List<Header> headers) {
		Header[] httpHeader=new Header[headers.size()];
		headers.toArray(httpHeader);
		this.httpHeader = httpHeader;
	}

	public CookieStore getCookies() {
		return cookieStore;
	}

	public void setCookies(CookieStore cookies) {
		this.cookieStore = cookies;
	}

	public String getOAuthContent() {
		return OAuthContent;
	}

	public void setOAuthContent(String oAuthContent) {
		OAuthContent = oAuthContent;
	}

	public String getHttpProxyHost() {
		return httpProxyHost;
	}

	public void setHttpProxyHost(String httpProxyHost) {
		this.httpProxyHost = httpProxyHost;
	}

	public Integer getHttpProxyPort() {
		return httpProxyPort;
	}

	public void setHttpProxyPort(Integer httpProxyPort) {
		this.httpProxyPort = httpProxyPort;
	}	

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public AuthOption getAuthOption() {
		return authOption;
	}

	public void setAuthOption(AuthOption authOption) {
		this.authOption = authOption;
	}
	
	public HttpParams getHttpParams() {
		return httpParams;
	}

	public void setHttpParams(HttpParams httpParams) {
		this.httpParams = httpParams;
	}
}
