/*
 * Decides whether HttpClient re-sends a request after an IOException; HttpClientHelper installs it
 * on its clients when one is set.
 */
package com.ralmelio.httpclient;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class MyHttpRequestRetryHandler implements HttpRequestRetryHandler {
	
	public MyHttpRequestRetryHandler(){
	    
	}
	
	/**
	 * Retries only while executionCount is below 1: always for NoHttpResponseException, never for
	 * SSL handshake failures, and for other errors only when the request is not entity-enclosing,
	 * as with GET but not POST.
	 */
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		boolean retry = false;
		if (executionCount < 1) {
			if (exception instanceof NoHttpResponseException) {
				retry = true;
			} else if (!(exception instanceof SSLHandshakeException)) {
				HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
				boolean isEntityEnclosing = request instanceof HttpEntityEnclosingRequest;
				if (!isEntityEnclosing) {
					retry = true;
				}
			}
		}
		return retry;
	}

}
