package com.garlelin.dangcheyuan.util;

import java.util.HashMap;

public interface OnLoginListener {
	/**
	 * 点击登录后，调用此函数进行登录
	 * @param jsonBuf JSON字符串 'username':'','password':''，代表用户名和密码
	 * @param userInfoResults 输出的用户信息
	 * @return 返回true，代表登录成功
	 */
	public boolean onLogin(String jsonBuf, HashMap<String, Object> userInfoResults);
	
	public boolean onRegister(UserInfo userInfo);
}
