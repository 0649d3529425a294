/*
 * Stand-in for the app's own backend server (every URL under Config.getMobileUrl(), i.e.
 * http://host:port/mobile-0.0.1-SNAPSHOT/...), which cannot be had. A small working replacement
 * on the JDK's HttpServer, listening on 127.0.0.1: it stores what the app sends (Store) and
 * answers from what it holds. Accounts come from registration and are trial accounts; device
 * validation is a licence check that it always refuses, and the formal-account status one that
 * it refuses except for an account that test code marks paid (src/test's PaidAccounts).
 *
 * Start: java ... com.talnodex.standin.server.StandInServer [port] [dataFile]
 *   or the settings -Dstandin.port (default 18080), -Dstandin.data (JSON file that keeps what it
 *   holds between runs; where it does not exist yet it starts as a copy of -Dstandin.seed, default
 *   the shipped SEED), -Dstandin.modules (modules.xml it serves, default
 *   src/main/assets/modules.xml), -Dstandin.releases (directory of app releases, see MoreArea).
 * Each area registers its paths (AccountArea, SyncArea, ImArea, IntegralArea); a later area adds
 * its own with handle(path, endpoint), or per sync type with sync().answerType / rowSource /
 * uplinkType.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

	/** 与 Config.SERVICE_URL 相同 */
	public static final String SERVICE = "/mobile-0.0.1-SNAPSHOT/";
	/** 本服务自身的查询路径（不是应用的接口） */
	public static final String OWN = "/standin/";
	public static final int DEFAULT_PORT = 18080;
	/** 随附的数据文件：一个企业设置、客户、产品、价格表和表单读的字典行 */
	public static final String SEED = "stubs/com/talnodex/standin/server/standin-data.json";

	/** 一个接口：返回 JsonElement（JSON 应答）、String（文本应答）或 byte[]（文件内容） */
	public interface Endpoint {
		Object handle(Request request) throws Exception;
	}

	private final Store store;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final SyncArea sync;
	private final File modulesFile;
	private HttpServer http;
	private ExecutorService executor;

	public StandInServer(Store store, File modulesFile) {
		this.store = store;
		this.modulesFile = modulesFile;
		sync = new SyncArea(this);
		new AccountArea(this);
		new ImArea(this);
		new PushArea(this);
		new IntegralArea(this);
		new AttendanceArea(this);
		new MyWorkArea(this);
		new CustomerArea(this);
		new OrderArea(this);
		new ApprovalArea(this);
		new ReportArea(this);
		new VisitArea(this);
		new CircleArea(this);
		new MoreArea(this);
	}

	/** 在 127.0.0.1:port 启动（port 为 0 时由系统选择）；dataFile 可为 null。推送代理（PushArea）随之启动 */
	public static StandInServer start(int port, File dataFile) throws IOException {
		StandInServer server = new StandInServer(Store.open(dataFile), defaultModulesFile());
		server.listen(port);
		PushArea.of(server).start();
		return server;
	}

	public void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		executor = Executors.newFixedThreadPool(4);
		http.setExecutor(executor);
		http.start();
		log("listening on http://127.0.0.1:" + getPort() + SERVICE);
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			PushArea.of(this).stop();
			http = null;
			store.save();
			log("stopped");
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** host:port；config.properties 的 URL 键或欢迎页服务器按钮的自定义地址前加 http:// 使用 */
	public String getHost() {
		return "127.0.0.1:" + getPort();
	}

	public Store store() {
		return store;
	}

	public SyncArea sync() {
		return sync;
	}

	File modulesFile() {
		return modulesFile;
	}

	/**
	 * 登记一个接口，path 为 getMobileUrl() 之后的部分，如 "userlogin/login.do"；不在其下的接口（如订单模块的
	 * /cloudsale-0.0.1-SNAPSHOT/...）以 "/" 开头的完整路径登记
	 */
	public void handle(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** 已登记的接口（一个区在另一区的应答上补充它持有的字段时用） */
	Endpoint endpoint(String path) {
		return endpoints.get(path);
	}

	/** 最近发给该手机号的验证码，没有时为 null */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			Store.SmsCode code = store.smsCodes.get(phone);
			return code == null ? null : code.code;
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String type = "application/json;charset=UTF-8";
		String answer;
		byte[] binary = null;
		try {
			byte[] raw = readAll(exchange.getRequestBody());
			Request request = new Request(exchange.getRequestMethod(), path,
					exchange.getRequestURI().getRawQuery(),
					exchange.getRequestHeaders().getFirst("Content-Type"), raw);
			Object result;
			if (path.startsWith(OWN)) {
				result = own(path.substring(OWN.length()), request);
			} else {
				Endpoint endpoint = path.startsWith(SERVICE) ? endpoints.get(path.substring(SERVICE.length())) : endpoints.get(path);
				if (endpoint == null) {
					result = null;
				} else {
					synchronized (store) {
						result = endpoint.handle(request);
					}
					store.save();
				}
			}
			if (result == null) {
				status = 404;
				type = "text/plain;charset=UTF-8";
				answer = "no such path: " + path;
			} else if (result instanceof JsonElement) {
				answer = result.toString();
			} else if (result instanceof byte[]) {
				type = "application/octet-stream";
				answer = "";
				binary = (byte[]) result;
			} else {
				type = "text/plain;charset=UTF-8";
				answer = result.toString();
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain;charset=UTF-8";
			answer = String.valueOf(e);
			log(path + " failed: " + e);
		}
		log(exchange.getRequestMethod() + " " + path + " -> " + status);
		byte[] bytes = binary != null ? binary : answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** 本服务自身的查询：smsCode?phone=... 返回最近的验证码 */
	private Object own(String path, Request request) {
		if ("smsCode".equals(path)) {
			String code = lastSmsCode(request.param("phone"));
			return code == null ? "" : code;
		}
		return null;
	}

	static JsonObject result(String code, String desc) {
		JsonObject o = new JsonObject();
		o.addProperty("result", code);
		o.addProperty("desc", desc);
		return o;
	}

	static void log(String msg) {
		System.out.println("[standin-server] " + msg);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		byte[] bytes = in.readAllBytes();
		in.close();
		return bytes;
	}

	static File defaultModulesFile() {
		return new File(System.getProperty("standin.modules", "src/main/assets/modules.xml"));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.getInteger("standin.port", DEFAULT_PORT);
		String data = args.length > 1 ? args[1] : System.getProperty("standin.data");
		File seed = new File(System.getProperty("standin.seed", SEED));
		if (data != null && !new File(data).exists() && seed.isFile()) {
			Files.copy(seed.toPath(), new File(data).toPath());
		}
		final StandInServer server = start(port, data == null ? null : new File(data));
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		log("sms codes are logged here and served at http://" + server.getHost() + OWN + "smsCode?phone=<phone>");
	}
}
