/*
 * Holds the AES key that FileUtils passes to decryptByAES.
 */
package com.calrivik.util.Encrypt;

public interface Constant {
	String AESKEY = "YOUR_AES_KEY";
}
