/*
 * Holds a third-party login's avatar, nickname and platform user id; the avatar has a setter but
 * no getter.
 */
package com.garlelin.dangcheyuan.util;

/**
 * 第三方登录得到的用户信息：头像、昵称，备注为平台用户ID（作为 OpenID 提交）
 */
public class UserInfo {
	private String userIcon;
	private String userName;
	private String userNote;

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNote() {
		return userNote;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}
}
