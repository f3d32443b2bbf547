/*
 * Feeds WXEntryActivity intents built the way the WeChat SDK reads them and checks how it handles
 * each. Responses are rebroadcast inside the app with their fields as extras. A mini program's
 * request goes to the script waiting in UzWx.miniToApp. Every WeChat intent ends with the activity
 * finishing. Broadcasts are read back from Robolectric's record on the application. noScriptWaits
 * clears the static callback after each test, so a page set in one test never receives another
 * test's request.
 */
package com.valvanor.suo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.valvanor.Page;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The intent the WeChat app sends: the message's extras, signed as the SDK checks them. */
    private static Intent fromWeChat(Bundle message) {
        // The same content, SDK level and package go both into their own extras and into the
        // CHECK_SUM value below, so a change to one must reach both places.
        String content = "weixin://";
        String appPackage = "com.tencent.mm";
        return new Intent().putExtras(message)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, appPackage)
                .putExtra(ConstantsAPI.CHECK_SUM,
                        com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, appPackage));
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Null when nothing was broadcast, which the request test asserts. Otherwise it is the
        // most recent broadcast.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private static Intent request(String extInfo) {
        WXAppExtendObject app = new WXAppExtendObject();
        // This extInfo text comes back in the script's answer under app_params.
        app.extInfo = extInfo;
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(app);
        Bundle bundle = new Bundle();
        // toBundle writes the request's fields as extras, and fromWeChat copies them into the
        // intent.
        req.toBundle(bundle);
        return fromWeChat(bundle);
    }

    @After
    public void noScriptWaits() {
        UzWx.miniToApp = null;
    }

    @Test
    public void anAuthResponseIsBroadcastInsideTheAppAndTheActivityFinishes() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.errStr = "ok";
        resp.code = "auth-code";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);

        // The intent is given at build time, so onCreate handles the response while setup runs
        // create through resume.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(bundle)).setup().get();

        Object api = ReflectionHelpers.getField(activity, "api");
        // Reads the private api object and its appId by field name. The value comes from the
        // wx_appid meta-data in the manifest.
        assertEquals("the app id in the manifest", "wx0000000000000000", ReflectionHelpers.getField(api, "appId"));

        Intent sent = lastBroadcast();
        assertEquals("com.valvanor.suo.weixinshare", sent.getAction());
        // The broadcast is limited to this package, so only the app's own receivers get it.
        assertEquals("com.valvanor.suo", sent.getPackage());
        assertEquals(0, sent.getIntExtra("errCode", -1));
        // type carries the command of the response, here the auth command.
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, sent.getIntExtra("type", -1));
        assertEquals("ok", sent.getStringExtra("msg"));
        assertEquals("auth-code", sent.getStringExtra("code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMiniProgramResponseByANewIntentCarriesItsExtMsg() {
        // A plain intent carries no WeChat data. The activity keeps running and can take the next
        // intent.
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
        assertFalse("a plain intent is not WeChat's", controller.get().isFinishing());

        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = -2;
        resp.extMsg = "from-mini-program";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // newIntent delivers through onNewIntent, so intents that reach the open activity are
        // handled as well as the one that started it.
        controller.newIntent(fromWeChat(bundle));

        Intent sent = lastBroadcast();
        assertEquals(ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM, sent.getIntExtra("type", -1));
        assertEquals(-2, sent.getIntExtra("errCode", 0));
        assertEquals("from-mini-program", sent.getStringExtra("extMsg"));
        // The code extra appears only for auth responses. A mini program response carries extMsg
        // instead.
        assertFalse(sent.hasExtra("code"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aRequestReachesTheWaitingScriptOrIsDroppedAndTheActivityFinishes() {
        // No script is waiting here, so the request is dropped: nothing is broadcast, and the
        // activity still finishes.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, request("page=home")).setup().get();
        assertEquals(null, lastBroadcast());
        assertTrue(activity.isFinishing());

        Page page = new Page();
        // With miniToApp set, the request's extInfo reaches that page as its one answer.
        UzWx.miniToApp = page;
        Robolectric.buildActivity(WXEntryActivity.class, request("page=home")).setup();
        assertEquals(List.of("{\"app_params\":\"page=home\"}"), page.answers);
    }
}
