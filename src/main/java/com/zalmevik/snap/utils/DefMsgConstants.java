/*
 * Distinct int codes, 1 through 9, for registration, login, device-list, image-load and
 * login-timeout outcomes, so one handler can tell them apart.
 */
package com.zalmevik.snap.utils;

/**
 * CC 初始化
 * */
public class DefMsgConstants {
	
	/**CC注册成功**/
	public static final int MSG_REGISTER_SUCCESS = 0x0001;
	
	/**CC注册失败**/
	public static final int MSG_REGISTER_FAILURE = 0x0002;
	
	/**CC注册异常**/
	public static final int MSG_REGISTER_EXCEPTION = 0X0003;
	
	/**CC登录成功**/
	public static final int MSG_LOGIN_SUCCESS = 0x0004;

	/**CC登录失败**/
	public static final int MSG_LOGIN_FAILURE = 0X0005;
	
	public static final int MSG_DEVICE_LIST_SUCCESS = 0x0006;
	
	public static final int MSG_GET_DEVICE_LIST = 0x0007;
	public static final int MSG_LOAD_IMAGE = 0x0008;
	public static final int MSG_LOGIN_TIME_OUT = 0x0009;
}
