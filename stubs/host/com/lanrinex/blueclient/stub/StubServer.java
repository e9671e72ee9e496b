/*
 * Stand-in for two servers this project does not rebuild: the game's version server
 * (http://ver.update.example: /game/version/android_ver.php and the package files) and the ad
 * server (https://api.example/api.php). The run's settings (-Djdk.net.hosts.file, a trusted test
 * certificate) point those names at 127.0.0.1, where this class listens on ports 80 and 443.
 * It answers only from what it was given (version JSON, files, forced replies) and what it
 * receives, and records every request for tests to read.
 */
package com.lanrinex.blueclient.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	public static final String API_PATH = "/api.php";
	public static final String VERSION_PATH = "/game/version/android_ver.php";

	private static HttpServer http;
	private static HttpsServer https;

	private static final List<Map<String, String>> posts = new ArrayList<>();
	private static final List<Map<String, String>> versionQueries = new ArrayList<>();
	private static final Map<String, byte[]> files = new HashMap<>();
	/** Forced replies for the next posts, each {status, body}, oldest first. */
	private static final ArrayDeque<Object[]> forced = new ArrayDeque<>();
	private static String versionJson;
	private static int versionStatus = 404;

	private StubServer() {
	}

	/** Starts both servers once per JVM (class loader); later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (http != null) {
			return;
		}
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer s;
		try {
			s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		} catch (IOException | RuntimeException e) {
			h.stop(0);
			throw e;
		}
		for (HttpServer server : new HttpServer[] { h, s }) {
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		http = h;
		https = s;
	}

	/** Stops both servers; a later start() starts them again. */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	/** Starts the servers if needed and forgets all records, files, versions and forced replies. */
	public static synchronized void reset() throws IOException {
		start();
		posts.clear();
		versionQueries.clear();
		files.clear();
		forced.clear();
		versionJson = null;
		versionStatus = 404;
	}

	/** Form fields of every POST to /api.php so far, oldest first. */
	public static synchronized List<Map<String, String>> posts() {
		return new ArrayList<>(posts);
	}

	/** Query fields of every GET of the version path so far, oldest first. */
	public static synchronized List<Map<String, String>> versionQueries() {
		return new ArrayList<>(versionQueries);
	}

	/**
	 * The next count posts, after those already forced, get this HTTP status and body (sent as
	 * is, so it may be non-JSON; null means empty) instead of the normal status answer.
	 */
	public static synchronized void answerNextPosts(int count, int status, String body) {
		for (int i = 0; i < count; i++) {
			forced.add(new Object[] { status, body == null ? "" : body });
		}
	}

	/** The version query answers 200 with this version JSON. */
	public static synchronized void setVersion(String version, String boForce, String releaseDate,
			String tinyPackage, String fullPackage) {
		versionJson = "{\"version\":" + quote(version) + ",\"boForce\":" + quote(boForce)
				+ ",\"releaseDate\":" + quote(releaseDate) + ",\"tinyPackage\":" + quote(tinyPackage)
				+ ",\"fullPackage\":" + quote(fullPackage) + "}";
		versionStatus = 200;
	}

	/** The version query answers this status (with an empty body unless it is 200). */
	public static synchronized void setVersionStatus(int status) {
		versionStatus = status;
	}

	/** GET of this path (e.g. "/game/pkg/full.apk") answers these bytes. */
	public static synchronized void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	/** Host launcher: starts the servers and keeps them running until the process ends. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("StubServer listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			int status;
			String body;
			synchronized (StubServer.class) {
				if ("POST".equals(method) && API_PATH.equals(path)) {
					Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(),
							StandardCharsets.UTF_8));
					posts.add(form);
					Object[] answer = forced.poll();
					if (answer != null) {
						status = (Integer) answer[0];
						body = (String) answer[1];
					} else if (notEmpty(form.get("do")) && notEmpty(form.get("app_key"))) {
						status = 200;
						body = "{\"status\":1,\"msg\":\"ok\",\"do\":" + quote(form.get("do")) + "}";
					} else {
						status = 200;
						body = "{\"status\":0}";
					}
				} else if (VERSION_PATH.equals(path)) {
					versionQueries.add(parse(ex.getRequestURI().getRawQuery()));
					status = versionStatus;
					body = status == 200 && versionJson != null ? versionJson : "";
				} else if ("GET".equals(method) && files.containsKey(path)) {
					send(ex, 200, files.get(path));
					return;
				} else {
					status = 404;
					body = "";
				}
			}
			send(ex, status, body.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static boolean notEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	private static String quote(String s) {
		if (s == null) {
			return "null";
		}
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static SSLContext sslContext() throws IOException {
		String path = System.getProperty("stub.ssl.keystore");
		if (path == null) {
			throw new IOException("system property stub.ssl.keystore (PKCS12, password changeit) is not set");
		}
		char[] password = "changeit".toCharArray();
		try (InputStream in = new FileInputStream(path)) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot load the stub key store " + path, e);
		}
	}
}
