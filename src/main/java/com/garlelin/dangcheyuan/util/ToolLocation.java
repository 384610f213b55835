package com.garlelin.dangcheyuan.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garlelin.dangcheyuan.MyApplication;

/**
 * 百度定位：取一次位置
 */
public class ToolLocation {

	/**
	 * 定位成功回调
	 */
	public interface InterfaceBDLocation {
		void onLocationSuccess(BDLocation location);
	}

	/**
	 * 请求一次定位，结果在主线程回调
	 * @param callback 定位成功回调
	 * @param openGps 是否打开GPS
	 */
	public static void requestLocation(final InterfaceBDLocation callback, boolean openGps) {
		final LocationClient client = new LocationClient(MyApplication.getInstance());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(openGps);
		option.setCoorType("bd09ll");
		// The address (city) is needed by the callers.
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// One fix only: the client stops after the first answer.
				client.unRegisterLocationListener(this);
				client.stop();
				if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation)) {
					callback.onLocationSuccess(location);
				}
			}
		});
		client.start();
	}
}
