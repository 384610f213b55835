package com.garlelin.dangcheyuan.util;

import java.util.HashMap;

public interface OnLoginListener {
	/**
	 * 平台授权完成后，调用此函数进行登录
	 * @param platform 平台名
	 * @param userInfoResults 平台返回的用户信息
	 * @return 返回true，代表登录成功
	 */
	public boolean onLogin(String platform, HashMap<String, Object> userInfoResults);
	
	public boolean onRegister(UserInfo userInfo);
}
