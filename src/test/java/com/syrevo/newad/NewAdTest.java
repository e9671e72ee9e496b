/*
 * Tests NewAdManager's uploads. Each init or upload call records a start of NewAd_Service, and
 * runService() then runs each start by hand so it posts one form to StubServer. The active upload
 * caches a flag only on a successful reply, and once the flag is cached a later init posts
 * nothing. Other upload kinds post regardless of the flag. A failed post is retried up to three
 * posts in all, while a non-JSON reply ends the upload at once.
 */
package com.syrevo.newad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;

import com.lanrinex.blueclient.stub.StubServer;
import com.syrevo.newad.utils.CacheUtil;

import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewAdTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NewAdManager ad = NewAdManager.getInstance();

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
	}

	/** Runs each recorded start of NewAd_Service; returns how many. */
	private int runService() {
		int n = 0;
		// Runs the starts in the order they were recorded, draining the queue.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; n++) {
			Robolectric.buildIntentService(NewAd_Service.class, i).create().handleIntent();
		}
		return n;
	}

	private List<Map<String, String>> posts() {
		return StubServer.posts();
	}

	private boolean activeFlag() {
		return CacheUtil.getActiveFlag(app);
	}

	@Test
	public void initUploadsActiveOnceThenCachedFlagStopsIt() {
		ad.init(app, true);
		assertEquals(1, runService());
		Map<String, String> p = posts().get(0);
		// The first post is the active upload, carrying the common fields checked here plus a
		// numeric request time.
		assertEquals("active", p.get("do"));
		assertEquals("bc8bb569a0b92a03", p.get("app_key"));
		assertEquals("mark_ma6kw_001", p.get("package_mark"));
		assertEquals("2", p.get("os"));
		assertEquals("android" + Build.VERSION.RELEASE, p.get("agent"));
		assertEquals(Build.MODEL, p.get("machine_version"));
		assertTrue(p.get("request_time").matches("\\d+"));
		assertTrue(activeFlag());

		// A second init still starts the service once, but with the flag cached it posts nothing.
		ad.init(app, true);
		assertEquals(1, runService());
		assertEquals(1, posts().size());
	}

	@Test
	public void noAppKeySendsNothing() {
		ApplicationInfo ai = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		ai.metaData = new Bundle(ai.metaData);
		ai.metaData.remove("VXY_NewAd_AppKey");
		// Without the app key, no upload even starts the service.
		ad.init(app, true);
		ad.uploadRegister(app, "u1");
		ad.uploadEvent(app, "e1");
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void eachUploadCarriesCommonAndOwnFieldsWithoutEmptyValues() {
		ad.init(app, true);
		ad.uploadRegister(app, "u1");
		// The empty argument to login and the null one to role upgrade are left out of the posted
		// forms, as the expected field sets and the no-empty-value check show.
		ad.uploadLogin(app, "u1", "");
		ad.uploadRoleCreate(app, "u1", "r1", "Ann Lee", "s1");
		ad.uploadRoleUpgrade(app, "u1", "r1", "9", null);
		ad.uploadCharge(app, "u1", "r1", "o1", 600, 1700000000);
		ad.uploadEvent(app, "e1");
		assertEquals(7, runService());
		String[] own = { "{do=reg, user_id=u1}", "{do=login, user_id=u1}",
				"{do=create, role_id=r1, role_name=Ann Lee, server_id=s1, user_id=u1}",
				"{do=level, level=9, role_id=r1, user_id=u1}",
				"{amount=600, do=pay, order_id=o1, pay_time=1700000000, role_id=r1, user_id=u1}",
				"{do=event, event_id=e1}" };
		Set<String> commonKeys = new HashSet<>(Arrays.asList("app_key", "package_mark", "os",
				"mac", "imei", "agent", "machine_version"));
		// The active post's common fields are the reference that every later post must match
		// exactly.
		Map<String, String> common = new TreeMap<>(posts().get(0));
		common.keySet().retainAll(commonKeys);
		assertEquals("bc8bb569a0b92a03", common.get("app_key"));
		for (int i = 0; i < 6; i++) {
			// TreeMap sorts keys, so toString gives the fixed order written in own.
			Map<String, String> p = new TreeMap<>(posts().get(i + 1));
			assertFalse(p.containsValue(""));
			assertNotNull(p.remove("request_time"));
			Map<String, String> c = new TreeMap<>(p);
			c.keySet().retainAll(commonKeys);
			assertEquals(common, c);
			p.keySet().removeAll(commonKeys);
			assertEquals(own[i], p.toString());
		}
	}

	@Test
	public void failedUploadIsPostedThreeTimesInAllAndLeavesFlagUnset() {
		// One 503 and then two replies with status 0 make three posts; status 0 also counts as
		// failure, so the flag stays unset.
		StubServer.answerNextPosts(1, 503, null);
		StubServer.answerNextPosts(2, 200, "{\"status\":0}");
		ad.init(app, true); // debug: two 5 s pauses
		runService();
		assertEquals(3, posts().size());
		assertFalse(activeFlag());
	}

	@Test
	public void nonJsonReplyEndsUploadAndFlagWaitsForSuccess() {
		// An HTML reply ends the upload after one post with no retry; the next init posts again,
		// and the default reply sets the flag.
		StubServer.answerNextPosts(1, 200, "<html>busy</html>");
		ad.init(app, true);
		runService();
		assertEquals(1, posts().size());
		assertFalse(activeFlag());
		ad.init(app, true);
		runService();
		assertEquals(2, posts().size());
		assertTrue(activeFlag());
	}

	@Test
	public void activeFlagConcernsOnlyActiveUploads() {
		ad.init(app, true);
		// Drops the active upload's start, so only the register upload runs.
		shadowOf(app).clearStartedServices();
		ad.uploadRegister(app, "u1");
		runService();
		assertFalse(activeFlag());
		// Setting the flag by hand does not stop an event upload.
		CacheUtil.setActiveFlag(app);
		ad.uploadEvent(app, "e1");
		runService();
		assertEquals(2, posts().size());
		assertEquals("event", posts().get(1).get("do"));
	}
}
