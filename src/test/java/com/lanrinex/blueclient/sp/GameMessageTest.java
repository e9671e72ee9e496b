/*
 * Checks that ServiceProvider.handleGameMessage splits each message's slash-separated data and
 * calls the matching provider method with converted fields. It uses a subclass that records every
 * call as a line of text instead of acting on it. One test sends one well-formed message per CM_
 * code and compares the single recorded line. The other sends malformed data, and a login while
 * UpdateDialog.dialogIsShow is set, and expects no call at all. Both tests start the app through
 * Launch and initialize the provider before sending anything.
 */
package com.lanrinex.blueclient.sp;

import static org.junit.Assert.*;

import com.lanrinex.blueclient.Launch;
import com.lanrinex.blueclient.MainActivity;
import com.lanrinex.blueclient.sp.core.ServiceProvider;
import com.lanrinex.blueclient.update.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Routing of the game's CM_ messages to the provider's methods. */
@RunWith(RobolectricTestRunner.class)
public class GameMessageTest {
	/**
	 * Overrides each routed method so that a message's outcome becomes one space-joined line in
	 * calls, with the method's tag first and its arguments after it in order.
	 */
	static class Recorder extends ServiceProvider {
		final List<String> calls = new ArrayList<String>();

		void add(Object... parts) {
			StringBuilder sb = new StringBuilder();
			// A separator goes before every part except the first, so ("logout", 7, "Bob", "acc")
			// gives "logout 7 Bob acc".
			for (Object p : parts) sb.append(sb.length() == 0 ? "" : " ").append(p);
			calls.add(sb.toString());
		}

		public void login() { add("login"); }
		public void logout(int rid, String roleName, String account) { add("logout", rid, roleName, account); }
		public void showUserCenter() { add("userCenter"); }
		public void showGameBBS() { add("bbs"); }
		public void recharge(int mode, String orderId, float price, String name, String desc, String roleId, String subServer, String productId) {
			// Besides its own arguments this also records the inherited serverName and sAccount
			// fields. That shows where message fields 8 and 9 land:
			// "1/o1/6.5/Gold/Bag/r9/s1/S3/acc/p1" records S3 and acc after productId p1.
			add("recharge", mode, orderId, price, name, desc, roleId, subServer, productId, serverName, sAccount);
		}
		public void userEnterGame(int serverId, String serverName, String roleName, String roleId, int lvl, int vipLv, long loginTime) {
			add("enter", serverId, serverName, roleName, roleId, lvl, vipLv, loginTime);
		}
		public void userCreateChar(int serverId, String account, String roleName, String roleId, int lvl, long createTime) {
			add("create", serverId, account, roleName, roleId, lvl, createTime);
		}
		public void charLevelChange(int roleId, int level) { add("level", roleId, level); }
		public void charVipLevelChange(int roleId, int level) { add("vip", roleId, level); }
		public void acountLogin(String userid, int type) { add("accountLogin", userid, type); }
		public void pushSwitch(int flag) { add("push", flag); }
		public void rechargeSuccess(int money) { add("rechargeSuccess", money); }
		public void charLevelUp(String roleId, String roleName, int level) { add("levelUp", roleId, roleName, level); }
		public void startDup(String instanceId, String dupId) { add("dupStart", instanceId, dupId); }
		public void finishDup(String instanceId, String dupId, int floor, int extra) { add("dupFinish", instanceId, dupId, floor, extra); }
		public void jpushLocalNotify(String hour, String minute) { add("notify", hour, minute); }
		public void userRename(String name) { add("rename", name); }
		protected void onRechangePanelOpen() { add("panelOpen"); }
		protected void onRechangePanelClose() { add("panelClose"); }
		protected void onNewGuideFinish() { add("guide"); }
		protected void onEnterGuild() { add("guild"); }
		public void openWebUrl(String url) { add("web", url); }
		public void registerLocalPush(int id, int time, String text) { add("pushRegister", id, time, text); }
		public void unRegisterLocalPush(int id) { add("pushUnregister", id); }
		public void newAdRechargeSuccess(String orderId, String productId, String price, String currency, String time) {
			add("adRecharge", orderId, productId, price, currency, time);
		}
		public void customExit() { add("exit"); }
	}

	@Test
	public void eachMessageReachesItsMethodWithItsFields() {
		MainActivity a = Launch.started();
		Recorder sp = new Recorder();
		// Ties the provider to the started activity, whose m_GidType the last check reads back.
		sp.initialize("ma6kw", a);
		// Each row holds a code, its data and the one call line expected. Rename's "Bo/b" shows
		// that its data is passed whole, slash included.
		Object[][] messages = {
				{ServiceProvider.CM_LOGIN, "", "login"},
				{ServiceProvider.CM_LOGOUT, "7/Bob/acc", "logout 7 Bob acc"},
				{ServiceProvider.CM_ENTER_USER_CENTER, "", "userCenter"},
				{ServiceProvider.CM_ENTER_GAME_BBS, "", "bbs"},
				{ServiceProvider.CM_USER_ENTER_GAME, "3/S3/Bob/r9/12/2/1700000000", "enter 3 S3 Bob r9 12 2 1700000000"},
				{ServiceProvider.CM_USER_CREATE_CHAR, "3/acc/Bob/r9/1/1700000000", "create 3 acc Bob r9 1 1700000000"},
				{ServiceProvider.CM_CHAR_LEVEL_CHANGE, "9/13", "level 9 13"},
				{ServiceProvider.CM_CHAR_VIP_LEVEL_CHANGE, "9/3", "vip 9 3"},
				{ServiceProvider.CM_ACCOUNT_LOGIN, "u1/2", "accountLogin u1 2"},
				{ServiceProvider.CM_RECHARGE_GOOD, "1/o1/6.5/Gold/Bag/r9/s1/S3/acc/p1", "recharge 1 o1 6.5 Gold Bag r9 s1 p1 S3 acc"},
				{ServiceProvider.CM_PUSHSWITCH, "1", "push 1"},
				{ServiceProvider.CM_RECHARGESUCCESS, "60", "rechargeSuccess 60"},
				{ServiceProvider.CM_CHAR_LEVEL_UP, "r9/Bob/14", "levelUp r9 Bob 14"},
				{ServiceProvider.CM_DUP_START, "i1/d1", "dupStart i1 d1"},
				{ServiceProvider.CM_DUP_FINISH, "i1/d1/3/1", "dupFinish i1 d1 3 1"},
				{ServiceProvider.CM_JPUSH_LOCALNOTIFY, "21/30", "notify 21 30"},
				{ServiceProvider.CM_USER_RENAME, "Bo/b", "rename Bo/b"},
				{ServiceProvider.CM_OPEN_RECHANGE_PANEL, "", "panelOpen"},
				{ServiceProvider.CM_CLOSE_RECHANGE_PANEL, "", "panelClose"},
				{ServiceProvider.CM_FINISH_NEW_GUIDE, "", "guide"},
				{ServiceProvider.CM_ENTER_GUILD, "", "guild"},
				{ServiceProvider.CM_OPEN_WEB_URL, "http://x.example/", "web http://x.example/"},
				{ServiceProvider.CM_LOCALNOTIFY_REGIST, "7/2130/Come back", "pushRegister 7 2130 Come back"},
				{ServiceProvider.CM_LOCALNOTIFY_UNREGIST, "7", "pushUnregister 7"},
				{ServiceProvider.CM_NEWAD_RECHARGE_SUCCESS, "o1/p1/6/CNY/1700000000", "adRecharge o1 p1 6 CNY 1700000000"},
				{ServiceProvider.CM_DO_CUSTOM_EXIT, "", "exit"},
		};
		for (Object[] m : messages) {
			// Clearing before each message and comparing against "[" + line + "]" makes a second
			// or missing call fail the check, not only a wrong one.
			sp.calls.clear();
			sp.handleGameMessage((Integer) m[0], (String) m[1]);
			assertEquals("message " + m[0], "[" + m[2] + "]", sp.calls.toString());
		}
		// CM_INIT_GID_TYPE has no recorder method; it sets the activity's GidType, and data "3"
		// must select ko_KR.
		sp.handleGameMessage(ServiceProvider.CM_INIT_GID_TYPE, "3");
		assertEquals(MainActivity.GidType.ko_KR, a.m_GidType);
	}

	@Test
	public void malformedDataIsIgnoredAndLoginWaitsForTheUpdateDialog() {
		Recorder sp = new Recorder();
		sp.initialize("ma6kw", Launch.started());
		// Each row lacks a field, leaves one empty, or carries empty or null data, and none may
		// reach a method. For example, "7/Bob" has only two of logout's three fields, and "9/" has
		// an empty level.
		Object[][] ignored = {
				{ServiceProvider.CM_LOGOUT, "7/Bob"},
				{ServiceProvider.CM_LOGOUT, "7//acc"},
				{ServiceProvider.CM_USER_ENTER_GAME, "3/S3/Bob/r9/12/2"},
				{ServiceProvider.CM_USER_CREATE_CHAR, "3/acc//r9/1/1700000000"},
				{ServiceProvider.CM_CHAR_LEVEL_CHANGE, "9/"},
				{ServiceProvider.CM_DUP_FINISH, "i1//3/1"},
				{ServiceProvider.CM_LOCALNOTIFY_REGIST, "7/2130"},
				{ServiceProvider.CM_NEWAD_RECHARGE_SUCCESS, "o1/p1/6/CNY"},
				{ServiceProvider.CM_PUSHSWITCH, ""},
				{ServiceProvider.CM_USER_RENAME, null},
		};
		for (Object[] m : ignored) {
			sp.handleGameMessage((Integer) m[0], (String) m[1]);
		}
		// The static flag is set only around this one login and reset in finally, so it cannot
		// leak into later tests even if the call throws.
		UpdateDialog.dialogIsShow = true;
		try {
			sp.handleGameMessage(ServiceProvider.CM_LOGIN, "");
		} finally {
			UpdateDialog.dialogIsShow = false;
		}
		// This single check covers all the ignored messages and the held-back login, since calls
		// is never cleared in this test.
		assertEquals("[]", sp.calls.toString());
	}
}
