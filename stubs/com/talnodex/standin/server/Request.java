/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer):
 * one request as the app sends it. Parameters come from the query string, from a form body
 * (application/x-www-form-urlencoded) or from a multipart body (text parts become parameters,
 * file parts are kept as bytes); any other body is kept as text.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fills its fields once, at construction: query pairs go in first, then form or multipart text
 * fields, which replace any query parameter of the same name. For multipart requests the body is
 * left empty. param, json and bodyJson give an empty string or an empty object rather than null,
 * but text that is not valid JSON still makes parseObject throw. Multipart parsing stops at the
 * first part it cannot frame and keeps the parts read before it. A file part without a name is
 * keyed by its filename.
 */
public class Request {
	public final String method;
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** 文件部分的名称 -> 其文件名（multipart 的 filename） */
	public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
	public final String body;

	Request(String method, String path, String query, String contentType, byte[] raw) {
		this.method = method;
		this.path = path;
		parseForm(query);
		String ct = contentType == null ? "" : contentType.toLowerCase();
		if (ct.startsWith("application/x-www-form-urlencoded")) {
			body = new String(raw, StandardCharsets.UTF_8);
			parseForm(body);
		} else if (ct.startsWith("multipart/form-data")) {
			body = "";
			parseMultipart(raw, boundaryOf(contentType));
		} else {
			body = new String(raw, StandardCharsets.UTF_8);
		}
	}

	/** 参数值，没有时为空串 */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** 参数中的JSON对象（如 userLoginReqStr、downlinkReqStr），没有时为空对象 */
	public JsonObject json(String name) {
		return parseObject(param(name));
	}

	/** 请求体本身是JSON（如 terminalValidate.do） */
	public JsonObject bodyJson() {
		return parseObject(body);
	}

	static JsonObject parseObject(String text) {
		if (text == null || text.trim().isEmpty()) {
			return new JsonObject();
		}
		JsonElement e = JsonParser.parseString(text);
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** 取JSON中的字段为文本，没有或为null时为空串 */
	public static String str(JsonObject o, String key) {
		if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
			return "";
		}
		JsonElement e = o.get(key);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private void parseForm(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String boundaryOf(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				String b = part.substring(9);
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return "";
	}

	private void parseMultipart(byte[] raw, String boundary) {
		if (boundary.isEmpty()) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(raw, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
				break; // 结束分隔符
			}
			start += 2; // CRLF
			int next = indexOf(raw, delim, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = next - 2; // 分隔符前的CRLF
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (dataEnd > dataStart) {
				data.write(raw, dataStart, dataEnd - dataStart);
			}
			String name = headerValue(headers, "name");
			String filename = headerValue(headers, "filename");
			if (filename != null) {
				files.put(name == null ? filename : name, data.toByteArray());
				fileNames.put(name == null ? filename : name, filename);
			} else if (name != null) {
				params.put(name, new String(data.toByteArray(), StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		String marker = " " + key + "=\"";
		int i = headers.indexOf(marker);
		if (i < 0) {
			marker = ";" + key + "=\"";
			i = headers.indexOf(marker);
		}
		if (i < 0) {
			return null;
		}
		int s = i + marker.length();
		int e = headers.indexOf('"', s);
		return e < 0 ? null : headers.substring(s, e);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
