/*
 * Takes the payment result from the WeChat SDK and passes its errCode on in a "PAY_STATUS"
 * broadcast. The screen closes after every response, and also when the SDK cannot handle the
 * intent.
 */
package com.garlelin.dangcheyuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlelin.dangcheyuan.common.Common;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把 errCode 以广播 "PAY_STATUS" 转给支付页面（PaytypeActivity），然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Common.WXPAY_APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the old one so getIntent returns the current result.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses are broadcast; responses of any other type just close the screen.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 0 支付成功，-1 错误，-2 用户取消
			Intent intent = new Intent("PAY_STATUS");
			intent.putExtra("errCode", resp.errCode);
			sendBroadcast(intent);
		}
		finish();
	}
}
