/*
 * Receives WeChat Open SDK callbacks. onCreate and onNewIntent pass each incoming intent to an
 * IWXAPI built from Util.getAppId, which then calls onReq or onResp. onReq takes the extInfo
 * string from a ShowMessageFromWX request and passes it to UzWx.miniToApp under app_params. onResp
 * copies the response fields into a broadcast sent within this app's package under the action
 * "<package>.weixinshare". Both callbacks finish the activity once they are done.
 */
package com.valvanor.suo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String appId = Util.getAppId(getApplicationContext());

		api = WXAPIFactory.createWXAPI(this, appId, false);

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return the newest intent when the activity is reused, before
		// the SDK parses it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private static final String TAG = "WXEntryActivity";

	@Override
	public void onReq(BaseReq req) {
		if (req == null) {
			return;
		}
		try {
			if (req != null) {

				// The casts expect a ShowMessageFromWX request carrying a WXAppExtendObject. Any
				// other type throws ClassCastException, which the outer catch turns into a plain
				// return, and finish still runs.
				ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
				if (showReq == null) {
					return;
				}
				// 获取小程序在分享出来的msg对象
				WXMediaMessage wxMsg = showReq.message;

				// 从第三方到微信回调参数
				WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
				String extInfo = obj.extInfo;

				try {
					final JSONObject result = new JSONObject();
					result.put("app_params", extInfo);

					// When UzWx.miniToApp is null, the extracted extInfo is dropped without error.
					if (UzWx.miniToApp != null) {
						UzWx.miniToApp.success(result, false);
					}

				} catch (Exception e) {
				}

			}
		} catch (Exception e) {
			return;
		} finally {
			// Closes after every request too, so the empty activity does not stay on screen.
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {

		Intent intent = new Intent();
		intent.putExtra("errCode", resp.errCode);
		intent.putExtra("type", resp.getType());
		intent.putExtra("msg", resp.errStr);

		// Only auth and mini-program launch responses carry an extra: the auth code under "code",
		// or the mini program's extMsg under "extMsg". Every other type sends just errCode, type
		// and msg.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
		} else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {

			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
			String extraData = launchMiniProResp.extMsg; // 对应小程序组件 <button open-type="launchApp"

			intent.putExtra("extMsg", extraData);
		}

		// setPackage limits delivery to receivers inside this app's own package.
		intent.setAction(getPackageName() + ".weixinshare");
		intent.setPackage(getPackageName());

		this.sendBroadcast(intent);

		//通过 resp.errCode 来判断
		switch (resp.errCode){
			// The switch only logs the outcome; the broadcast above has already been sent whatever
			// errCode is.
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Log.v(TAG,"发送被拒绝");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Log.v(TAG,"发送取消");
				break;
			case BaseResp.ErrCode.ERR_OK:
				Log.v(TAG,"发送成功");
				break;
			default:
				Log.v(TAG,"发送返回");
				break;
		}

		// Runs after every response, whatever its errCode.
		finish();
	}

}
