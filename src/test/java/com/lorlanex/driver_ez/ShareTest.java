/*
 * Checks that the invite texts the test server sends in its msg object reach the SMS intent and
 * each share screen, and that each share screen completes its flow. Each share screen is started
 * with its text under the content extra. The SDK classes these screens call keep their last
 * request in static fields: StatusesAPI.lastStatus, T_API.lastContent and WXAPIFactory.lastReq.
 * Each test clears the field it uses first and inspects it after a button click.
 */
package com.lorlanex.driver_ez;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.utils.TokenStore;
import com.lorlanex.driver_ez.activity.MainMenu;
import com.lorlanex.driver_ez.activity.MainShare;
import com.lorlanex.driver_ez.activity.MyWebView;
import com.lorlanex.driver_ez.activity.SinaActivity;
import com.lorlanex.driver_ez.activity.TecentActivity;
import com.lorlanex.driver_ez.activity.WeixinActivity;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.weibo.api.T_API;
import com.weibo.sdk.android.api.StatusesAPI;

import cn.sharesdk.onekeyshare.ShareAllGird;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Share tab and the WeChat, Sina and Tencent share screens. */
public class ShareTest extends AppTestBase {

	/** The texts of reply 24 (s1 SMS, s2 WeChat, s3 Sina, s4 Tencent). */
	private JSONObject msg() throws Exception {
		return server.state().getJSONObject("msg");
	}

	/**
	 * Builds and fully sets up the activity with the given text under the content extra.
	 */
	private <T extends android.app.Activity> T open(Class<T> type, String content) {
		return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("content", content))
				.setup().get();
	}

	private static String text(android.app.Activity a) {
		return ((EditText) a.findViewById(R.id.editText)).getText().toString();
	}

	/** Clicks the button showing this text, as the user taps it (its android:onClick handler). */
	private static void tap(android.app.Activity a, String label) {
		// findViewsWithText matches views whose text contains the label, ignoring case, so more
		// than one view can match; the last one found in the tree walk is clicked. If none is
		// found, get(-1) throws IndexOutOfBoundsException.
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
	}

	@Test
	public void shareTabShowsInviteCodeAndOpensEachShare() throws Exception {
		RequestFactory.init("BSJ0001", "13800000001", "123456");
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.img_share).performClick();
		MainShare share = (MainShare) menu.getLocalActivityManager().getCurrentActivity();
		TextView desc = (TextView) share.findViewById(R.id.share_desc);
		// The invite description and the private field tencentShareText are both filled from
		// server replies, so the test waits for both before tapping anything.
		waitFor(() -> desc.getText().length() > 0 && ReflectionHelpers.getField(share, "tencentShareText") != null);
		assertEquals("邀请码: WANG01     已绑定客户数: 3", desc.getText().toString());

		// The SMS invite goes out with an empty smsto: address and the s1 text as sms_body.
		tap(share, "短信邀请");
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(msg().getString("s1"), sms.getStringExtra("sms_body"));

		tap(share, "微信邀请");
		// Each share screen receives its own text in its edit field: s2 for WeChat, s3 for Sina
		// and s4 for Tencent.
		assertEquals(msg().getString("s2"), text(next(share, WeixinActivity.class)));
		tap(share, "新浪微博邀请");
		assertEquals(msg().getString("s3"), text(next(share, SinaActivity.class)));
		tap(share, "腾讯微博邀请");
		assertEquals(msg().getString("s4"), text(next(share, TecentActivity.class)));

		// The general share button opens ShareAllGird with the share_content string formatted with
		// the invite code, and with an image path that must point to an existing file.
		tap(share, share.getString(R.string.share));
		ShareAllGird grid = next(share, ShareAllGird.class);
		TextView shown = (TextView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(share.getString(R.string.share_content, "WANG01"), shown.getText().toString());
		assertTrue(new java.io.File(grid.getIntent().getStringExtra("imagePath")).isFile());
	}

	@Test
	public void sinaAuthorizesThenPosts() throws Exception {
		// lastStatus is static, so it is cleared first so that an earlier test's post is not
		// mistaken for this one.
		StatusesAPI.lastStatus = null;
		SinaActivity sina = open(SinaActivity.class, msg().getString("s3"));
		Button button = (Button) sina.findViewById(R.id.button);
		// The first click only authorizes: it stores a token under the setting preferences and
		// posts nothing. The second click, with the token present, posts the s3 text and then
		// shows the success toast.
		button.performClick();
		ShadowLooper.idleMainLooper();
		assertNull(StatusesAPI.lastStatus);
		assertNotNull(sina.getSharedPreferences("setting", 0).getString("token", null));

		button.performClick();
		assertEquals(msg().getString("s3"), StatusesAPI.lastStatus);
		waitFor(() -> "分享成功!！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tencentAuthorizesInWebViewThenPosts() throws Exception {
		T_API.lastContent = null;
		TecentActivity tecent = open(TecentActivity.class, msg().getString("s4"));
		Button button = (Button) tecent.findViewById(R.id.button);
		// The first click starts MyWebView on the authorize page for a fresh request token, read
		// from TecentActivity.oauth, and posts nothing yet.
		button.performClick();
		waitFor(() -> shadowOf(tecent).peekNextStartedActivity() != null);
		MyWebView web = next(tecent, MyWebView.class);
		String requestToken = TecentActivity.oauth.getOauth_token();
		WebView view = (WebView) web.findViewById(R.id.auth_web);
		assertEquals("http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + requestToken, shadowOf(view).getLastLoadedUrl());
		assertNull(T_API.lastContent);

		// 其他页面照常加载；带 oauth_verifier 的回调换取 Access Token 并关闭
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://open.t.qq.com/login"));
		assertFalse(web.isFinishing());
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				"http://callback/?oauth_token=" + requestToken + "&oauth_verifier=654321"));
		assertTrue(web.isFinishing());
		// After the callback, both parts of the stored pair are present and the token differs from
		// the request token, so an exchange took place.
		String[] pair = TokenStore.fetch(tecent);
		assertNotNull(pair[0]);
		assertNotNull(pair[1]);
		assertFalse(requestToken.equals(pair[0]));

		// With the pair stored, the second click posts s4 and shows the success toast.
		button.performClick();
		waitFor(() -> "success!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(msg().getString("s4"), T_API.lastContent);
	}

	@Test
	public void weixinSendsWhenInstalledElseAsksToInstall() throws Exception {
		WXAPIFactory.lastReq = null;
		// With no WeChat package installed, the click sends nothing and shows an install prompt.
		// The prompt's positive button closes the share screen.
		WeixinActivity missing = open(WeixinActivity.class, msg().getString("s2"));
		missing.findViewById(R.id.button).performClick();
		assertNull(WXAPIFactory.lastReq);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请安装微信，在分享！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(missing.isFinishing());

		// A package named com.tencent.mm in the shadow PackageManager is enough for the screen to
		// treat WeChat as present. The request then carries s2 as the message description along
		// with a fixed webpage URL, and the screen stays open.
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		WeixinActivity weixin = open(WeixinActivity.class, msg().getString("s2"));
		weixin.findViewById(R.id.button).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(msg().getString("s2"), req.message.description);
		assertEquals("http://www.baidu.com", req.message.mediaObject.webpageUrl);
		assertFalse(weixin.isFinishing());
	}
}
