/*
 * One device photo, made Serializable so lists of them can go in Intent extras between the picker
 * screens.
 */
package com.ralvotro.multiphotopicker.model;

import java.io.Serializable;

/**
 * 一张手机图片：MediaStore 的 id、文件路径、是否选中
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imageId;
	public String sourcePath;
	public boolean isSelected;
}
