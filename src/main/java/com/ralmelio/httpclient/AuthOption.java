/*
 * Chooses whether requests carry nothing, saved cookies or an OAuth query string.
 */
package com.ralmelio.httpclient;

/**
 * 授权方式：OAuth、无、Cookie
 */
public enum AuthOption {
	None, Cookie, OAuth
}
