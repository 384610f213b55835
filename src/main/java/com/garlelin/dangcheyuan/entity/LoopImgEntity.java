/*
 * Wraps the single image path read from the ImgUrl key; getInstance throws JSONException when that
 * key is missing.
 */
package com.garlelin.dangcheyuan.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆图片（车辆详情 ImgList 中的一张）
 */
public class LoopImgEntity {
	private String ImgUrl;//图片路径，拼在 Common.HOST 之后

	public String getImgUrl() {
		return ImgUrl;
	}

	public static LoopImgEntity getInstance(JSONObject ob) throws JSONException {
		LoopImgEntity entity = new LoopImgEntity();
		entity.ImgUrl = ob.getString("ImgUrl");
		return entity;
	}
}
