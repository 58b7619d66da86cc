/*
 * Holds the 64-character Base64 alphabet, indexed by 6-bit value, and the '=' padding character,
 * for code in this package.
 */
package com.ralmelio.base64;

class Shared {
	static String chars =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/" ;
	static char pad= '=';
}
