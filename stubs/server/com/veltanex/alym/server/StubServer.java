// 应用后台的替身（测试与启动器使用）：JDK 自带的 HttpServer，只在 127.0.0.1 上服务 Protocol.ProtocolType 的各个路径。
//
// 用法：StubServer s = StubServer.start(0);  Protocol.DEFAULT_HOST = s.baseUrl();  ...  s.stop();
// 测试可改 s.setLatestVersion(版本, 说明) 让应用发现新版本，并可直接读 s.state（State 的公开列表与查找方法）
// 检查后台记下的内容：visits 拜访、requests 报修/召回、records 检查/陈列/维修/检修/回收入库（含上传的文件）、
// stores（含 photos）、devices（status 见 State 常量）、applications、users（改过的密码）。
// 读写 state 时请 synchronized (server.state)。
package com.veltanex.alym.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	static final String PREFIX = "/alym/api/", APK_PATH = "download/alym.apk";
	public final State state;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Api api;

	/** 一次请求：参数、上传的文件、会话里的用户、Host 头；newSid 非空时回复带 Set-Cookie */
	static class Req {
		Map<String, String> params = new HashMap<>();
		List<State.Upload> files = new ArrayList<>();
		String sid, newSid, host;
		State.User user;
	}

	private StubServer(int port) throws IOException {
		state = State.load("stubs/server/seed.json");
		api = new Api(state);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PREFIX, this::handle);
		server.setExecutor(pool);
		server.start();
	}

	/** 读种子并开始服务；port 为 0 时用空闲端口 */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public void setLatestVersion(String version, String notes) {
		synchronized (state) {
			state.latestVersion = version;
			state.updateNotes = notes;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(PREFIX.length());
			if (path.equals(APK_PATH) && ex.getRequestMethod().equals("GET")) {
				byte[] apk;
				synchronized (state) { apk = state.apk; }
				send(ex, 200, "application/vnd.android.package-archive", apk);
				return;
			}
			if (!Api.PATHS.contains(path)) {
				send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = read(ex);
			Object reply;
			synchronized (state) {
				reply = api.call(path, r);
			}
			if (r.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "SID=" + r.newSid + "; Path=/");
			send(ex, 200, "application/json;charset=UTF-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** 读参数：查询串、urlencoded 正文或 multipart 正文；Cookie 里的 SID；Host 头 */
	private Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.host = ex.getRequestHeaders().getFirst("Host");
		if (r.host == null) r.host = "127.0.0.1:" + server.getAddress().getPort();
		for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			Matcher m = Pattern.compile("(?:^|;\\s*)SID=([^;]+)").matcher(c);
			if (m.find()) r.sid = m.group(1).trim();
		}
		form(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (type.toLowerCase().startsWith("multipart/form-data") && b.find()) {
			multipart(body, b.group(1), r);
		} else {
			form(new String(body, StandardCharsets.UTF_8), r.params);
		}
		return r;
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** 逐段拆开 multipart：有 filename 的段作为文件保存，其余作为文本参数 */
	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			int head = indexOf(body, crlf2, start);
			if (next < 0 || head < 0 || head > next) break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			String name = attr(headers, "name"), filename = attr(headers, "filename");
			if (filename != null) {
				r.files.add(new State.Upload(filename, content));
			} else if (name != null) {
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	static String newSid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
