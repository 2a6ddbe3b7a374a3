/*
 * Shared enums and constants: payment channel kinds, login kinds, numeric login and register
 * result codes, the login and register request path prefixes (each ending in '?' for a query
 * string), and account identifier and key strings.
 */
package com.calrivik.util;

public interface Constant {
	public enum chargeType {
		PayssionPay, GooglePay, PrivoNorPay
	}
	
	public enum LoginType {
		Official, Wechat, QQ, FaceBook, Google
	}

	/**
	 * Codes are paired per action: 101 and 100 for login, 111 and 110 for register.
	 */
	public static final int LOGIN_SUCCESS = 101;
	public static final int LOGIN_FAIL_USER_NOT_EXISTED = 100;
	public static final int REGISTER_SUCCESS = 111;
	public static final int REGISTER_FAIL_USER_EXISTED = 110;
	public static final String LOGIN = "/user/yz/login?"; 
	public static final String REGISTER = "/user/yz/reg?";

	public static final String PARTNER= "YOUR_PARTNER_ID";
	public static final String SELLER = "YOUR_SELLER_ID";

	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	
	public static final String project_id = "YOUR_PROJECT_ID";
	public static final String merchant_id = "YOUR_MERCHANT_ID";
}
