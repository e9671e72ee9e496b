/*
 * Runs the MNNB provider inside a started MainActivity and drives it with the CM_ messages the
 * game sends. It then checks three outputs: messages back to the game logged under "blueClient",
 * SDK calls logged under "NaNoSDK", and NewAd_Service starts recorded by Robolectric. toGame() and
 * reports() reread the whole log each time, so indexes keep growing as a test goes on.
 * adUploads(), by contrast, drains what it reads.
 */
package com.lanrinex.blueclient.sp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanrinex.blueclient.Launch;
import com.lanrinex.blueclient.MainActivity;
import com.lanrinex.blueclient.MainActivity.GidType;
import com.lanrinex.blueclient.Resources;
import com.lanrinex.blueclient.sp.MNNB.MNNBServiceProvider;
import com.lanrinex.blueclient.sp.core.PushReceiver;
import com.lanrinex.blueclient.sp.core.ServiceProvider;
import com.lanrinex.blueclient.stub.StubServer;
import com.lanrinex.nanobox.platform.NaNoPlatform;
import com.syrevo.newad.NewAd_Service;
import com.syrevo.newad.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** The MNNB provider, driven as the game drives it: messages to the provider MainActivity made. */
@RunWith(RobolectricTestRunner.class)
public class MNNBServiceProviderTest {
	private static List<String> toGame() {
		List<String> sent = new ArrayList<String>();
		for (String line : Launch.log("blueClient")) {
			// "sendGameMessage " is 16 characters, so the substring keeps only the message text,
			// such as "1001=andg123".
			if (line.startsWith("sendGameMessage ")) sent.add(line.substring(16));
		}
		return sent;
	}

	private static List<String> reports() {
		List<String> types = new ArrayList<String>();
		for (String line : Launch.log("NaNoSDK")) {
			// Keeps just the one character after the 25-character prefix, so report types are
			// compared as single digits.
			if (line.startsWith("submitExtraData dataType=")) types.add(line.substring(25, 26));
		}
		return types;
	}

	@SuppressWarnings("unchecked")
	private static List<String> adUploads() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> kinds = new ArrayList<String>();
		Intent intent;
		// Drains the recorded service starts, so each call returns only the uploads since the
		// previous call.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			kinds.add(((HashMap<String, String>) intent.getSerializableExtra("upload_params")).get("do"));
		}
		return kinds;
	}

	@Test
	public void initializeRemapsSpidUploadsActiveAndForwardsTheActivityToTheSdk() throws Exception {
		StubServer.reset();
		MainActivity a = Launch.started();
		ServiceProvider sp = a.mServiceProvider;
		assertEquals("ma6kw", sp.getSPID());
		// Runs the first service start recorded during launch, which is the NewAd upload, so its
		// post reaches StubServer and the active flag gets cached.
		Robolectric.buildIntentService(NewAd_Service.class, shadowOf(a.getApplication()).getNextStartedService()).create().handleIntent();
		assertEquals("active", StubServer.posts().get(0).get("do"));
		assertTrue(CacheUtil.getActiveFlag(a));
		// These three callbacks, like the lifecycle steps done during launch, must each appear as
		// a line in the SDK log.
		a.onConfigurationChanged(new Configuration());
		a.onWindowFocusChanged(true);
		a.onRequestPermissionsResult(3, new String[]{"p"}, new int[]{0});
		List<String> sdk = Launch.log("NaNoSDK");
		for (String call : new String[]{"init com.lanrinex.blueclient", "onCreate", "onStart", "onResume",
				"onConfigurationChanged 0", "onWindowFocusChanged true", "onRequestPermissionResult 3 [p] [0]"}) {
			assertTrue(call, sdk.contains(call));
		}
	}

	@Test
	public void loginSwitchAndLogoutReachTheGame() {
		MainActivity a = Launch.started();
		// A provider that was never initialized sends nothing to the game on login.
		new MNNBServiceProvider().login();
		assertEquals("[]", toGame().toString());
		ServiceProvider sp = a.mServiceProvider;
		sp.handleGameMessage(ServiceProvider.CM_LOGIN, "");
		// Two logins in a row still yield only one 1001 message, carrying an andg-prefixed id.
		sp.handleGameMessage(ServiceProvider.CM_LOGIN, "");
		List<String> sent = toGame();
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).matches("1001=andg\\d+"));

		// Switching account sends 1002 with empty data, then a fresh 1001 whose id differs from
		// the first one.
		NaNoPlatform.getInstance().switchAccount(a);
		sent = toGame();
		assertEquals("1002=", sent.get(1));
		assertTrue(sent.get(2).matches("1001=andg\\d+") && !sent.get(2).equals(sent.get(0)));

		sp.handleGameMessage(ServiceProvider.CM_LOGOUT, "7/Bob/acc");
		assertEquals("1002=", toGame().get(3));

		// With the boNotInterflow metadata set to "No", the next login id matches 1001=g followed
		// by digits, instead of 1001=andg followed by digits.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData.putString("boNotInterflow", "No");
		sp.handleGameMessage(ServiceProvider.CM_LOGIN, "");
		assertTrue(toGame().get(4).matches("1001=g\\d+"));
	}

	@Test
	public void rechargeNeedsALoginAndPaysWithTheBuiltParams() {
		MainActivity a = Launch.started();
		ServiceProvider sp = a.mServiceProvider;
		// Before any login, the recharge is refused with a toast saying the login state is wrong
		// and asking the player to log in again.
		sp.handleGameMessage(ServiceProvider.CM_RECHARGE_GOOD, "3/p60/6.99/Gold//Bob Li/r9/S3/acc/x1");
		assertEquals("登录状态出错,请重新登录后再充值", ShadowToast.getTextOfLatestToast());

		sp.handleGameMessage(ServiceProvider.CM_LOGIN, "");
		// Drops "1001=" to get the user id, which must lead the pay's extData.
		String user = toGame().get(0).substring(5);
		sp.handleGameMessage(ServiceProvider.CM_USER_ENTER_GAME, "3/S3/Bob Li/r9/12/2/1700000000");
		sp.handleGameMessage(ServiceProvider.CM_RECHARGE_GOOD, "3/p60/6.99/Gold//Bob Li/r9/S3/acc/x1");
		String pay = null;
		for (String line : Launch.log("NaNoSDK")) {
			if (line.startsWith("pay ")) pay = line;
		}
		// The pay line shows how the fields are built. Price 6.99 becomes 6, the empty description
		// falls back to the name Gold, and role level 12 and vip 2 come from the earlier
		// enter-game message. The space in "Bob Li" becomes + inside extData, and orderNo is 32
		// hex digits.
		assertTrue(pay, pay.matches("pay buyNum=1, coinNum=0, extData=" + user + "/3/Bob\\+Li/x1, price=6, productId=p60, productName=Gold, productDesc=Gold, "
				+ "roleId=r9, roleName=Bob Li, roleLevel=12, serverId=3, serverName=S3, vip=2, orderNo=[0-9a-f]{32}, orderName=购买p60, "
				+ "notifyURL=http://api.example/pay/notify.php"));
	}

	@Test
	public void roleReportsAndTheirAdUploads() {
		MainActivity a = Launch.started();
		ServiceProvider sp = a.mServiceProvider;
		// Called once to discard the uploads started during launch.
		adUploads();
		sp.handleGameMessage(ServiceProvider.CM_USER_ENTER_GAME, "3/S3/Bob/r9/12/2/1700000000");
		sp.handleGameMessage(ServiceProvider.CM_USER_CREATE_CHAR, "3/S3/Ann/r10/1/1700000100");
		sp.handleGameMessage(ServiceProvider.CM_USER_ENTER_GAME, "3/S3/Ann/r10/1/0/1700000100");
		sp.handleGameMessage(ServiceProvider.CM_CHAR_LEVEL_CHANGE, "10/2");
		sp.handleGameMessage(ServiceProvider.CM_USER_RENAME, "Anna");
		// Five role messages give seven SDK reports and five ad uploads, in exactly this order.
		assertEquals("[1, 3, 1, 2, 3, 4, 6]", reports().toString());
		assertEquals("[login, reg, create, login, level]", adUploads().toString());

		a.onBackPressed();
		// Confirming the exit dialog sends one more report, type 5, and finishes the activity.
		Launch.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("[1, 3, 1, 2, 3, 4, 6, 5]", reports().toString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void localPushFiresDailyAndUnregisterCancelsIt() throws Exception {
		// Keeps 00:00 in the past and 23:59 ahead of now.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Advancing three hours puts any hour outside 1 to 22 back inside it: 23:30 becomes 02:30
		// and 00:10 becomes 03:10.
		if (hour < 1 || hour > 22) ShadowSystemClock.advanceBy(Duration.ofHours(3));
		MainActivity a = Launch.started();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		// Times are written as hour*100+minute, so 2359 splits below into hour 23 and minute 59.
		int[] times = {0, 2359};
		for (int i = 0; i < times.length; i++) {
			// Push ids are 1 and 2, and the data is id/time/text.
			a.mServiceProvider.handleGameMessage(ServiceProvider.CM_LOCALNOTIFY_REGIST, (i + 1) + "/" + times[i] + "/Come back");
			Calendar expected = Calendar.getInstance();
			expected.set(Calendar.HOUR_OF_DAY, times[i] / 100);
			expected.set(Calendar.MINUTE, times[i] % 100);
			expected.set(Calendar.SECOND, 0);
			if (i == 0) expected.add(Calendar.DAY_OF_MONTH, 1);
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			if (i == 0) {
				// Android hands the alarm's broadcast to the receiver the manifest declares.
				Intent fired = shadowOf(alarm.operation).getSavedIntent();
				// getReceiverInfo throws if the manifest does not declare the receiver the fired
				// intent names; the intent is then delivered by hand.
				a.getPackageManager().getReceiverInfo(fired.getComponent(), 0);
				new PushReceiver().onReceive(a, fired);
			}
			// Compared in whole seconds, because the expected Calendar keeps the current
			// milliseconds.
			assertEquals(expected.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		}
		// The delivered push is posted as notification 1, matching push id 1, with the app name as
		// its title.
		Notification posted = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("BlueClient", shadowOf(posted).getContentTitle());
		assertEquals("Come back", shadowOf(posted).getContentText());
		assertEquals(Resources.DefaultIcon, posted.getSmallIcon().getResId());

		a.mServiceProvider.handleGameMessage(ServiceProvider.CM_LOCALNOTIFY_UNREGIST, "1");
		// Unregistering id 1 removes only the 00:00 alarm; the one left fires in hour 23.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(23, new java.util.Date(alarms.peekNextScheduledAlarm().triggerAtTime).getHours());
	}

	@Test
	public void rechargeDialogsCustomExitAndInfoHelpers() {
		MainActivity a = Launch.started();
		GidType[] types = {GidType.zh_CN, GidType.ko_KR, GidType.zh_TW, GidType.vn_VN};
		String[] success = {"元宝充值完毕", "원보 충전 완료", "元寶充值完畢", "recharge success"};
		String[] fail = {"元宝充值失败", "원보 충전 실패", "元寶充值失敗", "recharge fail"};
		for (int i = 0; i < types.length; i++) {
			a.m_GidType = types[i];
			// Each GidType picks its own localized titles for the success and fail dialogs, with
			// English text for vn_VN.
			ServiceProvider.onRechargeSuccess("60");
			assertEquals(success[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			ServiceProvider.onRechargeFail("60");
			assertEquals(fail[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
		ServiceProvider sp = a.mServiceProvider;
		assertEquals("http://api.example/pay/notify.php", sp.getMetaDataString("sNotifyUrl"));
		// A missing metadata key reads as an empty string, not null.
		assertEquals("", sp.getMetaDataString("missing"));
		assertEquals("1.0.0", sp.getVersionCode());
		assertEquals("BlueClient", sp.getAppName());
		String first = sp.genUUID();
		String second = sp.genUUID();
		assertTrue(first.matches("[0-9a-f]{32}\\d"));
		// The 33rd character is a counter digit that grows by one per call and wraps, so 9 is
		// followed by 0.
		assertEquals((first.charAt(32) - '0' + 1) % 10, second.charAt(32) - '0');

		sp.handleGameMessage(ServiceProvider.CM_OPEN_WEB_URL, "http://news.example/");
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://news.example/", web.getDataString());
		// The custom exit message finishes the activity with no dialog click.
		sp.handleGameMessage(ServiceProvider.CM_DO_CUSTOM_EXIT, "");
		assertTrue(a.isFinishing());
	}
}
