/*
 * Tests HttpUtil's GET and POST against StubServer: both return the body on a 200 and null on
 * other statuses or connection failures. It also tests how parameter maps are encoded into a query
 * string.
 */
package com.syrevo.newad.utils;

import static org.junit.Assert.*;

import com.lanrinex.blueclient.stub.StubServer;

import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@Before
	public void setUp() throws Exception {
		StubServer.reset();
	}

	@Test
	public void getAndPostAnswerBodyElseNullOnNon200OrFailure() throws Exception {
		StubServer.putFile("/f.txt", "a\nb".getBytes());
		// Line breaks are dropped from the body, so "a\nb" reads back as "ab".
		assertEquals("ab", HttpUtil.httpGet("http://ver.update.example/f.txt", null));
		assertNull(HttpUtil.httpGet("http://ver.update.example/game/version/android_ver.php",
				Collections.singletonMap("p", "x y")));
		assertEquals("x y", StubServer.versionQueries().get(0).get("p"));
		// Port 1 on localhost refuses the connection, which gives null.
		assertNull(HttpUtil.httpGet("http://127.0.0.1:1/", null));

		Map<String, String> form = new HashMap<>();
		form.put("do", "reg");
		form.put("app_key", "k");
		// After reset, the server answers posts with status 1.
		assertEquals(1, new org.json.JSONObject(HttpUtil.httpPost("https://api.example/api.php", form))
				.optInt("status"));
		StubServer.answerNextPosts(1, 500, "err");
		assertNull(HttpUtil.httpPost("https://api.example/api.php", form));
		assertNull(HttpUtil.httpPost("https://127.0.0.1:1/api.php", form));
		// The 500 post is recorded second, with the same form.
		assertEquals(form, StubServer.posts().get(1));
	}

	@Test
	public void urlParamsFormatSkipsEmptyPairs() throws Exception {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("a", "x y");
		m.put("b", "");
		m.put("c", null);
		m.put("", "v");
		m.put("d", "&");
		// Empty and null values and the empty key are skipped; a space becomes + and & becomes
		// %26.
		assertEquals("a=x+y&d=%26", HttpUtil.urlParamsFormat(m, "UTF-8"));
		assertEquals("", HttpUtil.urlParamsFormat(Collections.singletonMap("b", ""), "UTF-8"));
	}
}
