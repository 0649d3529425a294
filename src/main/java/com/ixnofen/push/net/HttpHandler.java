/*
 * Runs one HTTP POST or GET on an AsyncTask background thread and reports the status code, status
 * line and body to a listener. Set the listener and, for POST, the body bytes before calling
 * execute(), which starts the task. The listener is called from doInBackground, so it runs on the
 * background thread, not the UI thread. Only a 200 response has its body read, decoding gzip when
 * the Content-Encoding header names it; any exception during the request or reading is reported as
 * code 202 with the exception text as the status line.
 */
package com.ixnofen.push.net;

import android.os.AsyncTask;

import com.ixnofen.push.config.Parameter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * http请求的异步任务
 */
public class HttpHandler extends AsyncTask<Object, Object, Object> {

	private final String TAG = "HttpHandler";

	/**
	 * Used for both the connection timeout and the socket read timeout, 15000 ms each.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private String url = "";
	private byte[] dataPost;
	private HttpHandlerListener httpHandlerListener;

	/**
	 * Reported to the listener in place of a server status when executing the request or reading
	 * the body throws.
	 */
	private final int ERROR_CODE_EXCEPTION = 202;

	public HttpHandler(String url, int sendMethod) {
		this.url = url;
		this.sendMethod = sendMethod;
	}

	public void setHttpHandlerListener(HttpHandlerListener httpHandlerListener) {
		this.httpHandlerListener = httpHandlerListener;
	}

	public static final int POST = 0;
	public static final int GET = 1;
	/**
	 * Field initialisers run before the constructor body, so the sendMethod passed to the
	 * constructor replaces this POST default.
	 */
	private int sendMethod = POST;

	/**
	 * 
	 * return httpParameter.
	 */
	private BasicHttpParams setHttpParam() {
		BasicHttpParams httpParam = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParam, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParam, CONNECT_TIMEOUT);
		return httpParam;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Object doInBackground(Object... params) {

		BasicHttpParams httpParam = setHttpParam();
		/** 新建一个 http客户端 */
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParam);

		HttpUriRequest request = null;

		if (sendMethod == POST) {
			request = new HttpPost(url);
			// For POST, the body comes from dataPost, so setPostData has to be called before
			// execute.
			HttpEntity entity = new ByteArrayEntity(dataPost);
			((HttpPost) request).setEntity(entity);

		} else if (sendMethod == GET) {
			request = new HttpGet(url);
		}

		String strResult = "";
		int resultCode = 0;
		String responseStatusLine = "";

		try {

			HttpResponse res = httpclient.execute(request);

			resultCode = 0;
			resultCode = res.getStatusLine().getStatusCode();
			responseStatusLine = res.getStatusLine().toString();

			// Non-200 responses keep strResult empty, so the listener gets the code and status
			// line but no body.
			if (resultCode == Parameter.HTTP_CODE_STATE) {
				strResult = getHttpResult(res);
			}

		} catch (Exception e) {
			resultCode = ERROR_CODE_EXCEPTION; // 异常
			responseStatusLine = e.toString();
			e.printStackTrace();
		} finally {

			// 关闭连接管理器并释放资源
			httpclient.getConnectionManager().shutdown();
			// Called in finally after the connection manager shuts down, so the listener hears
			// about both success and failure; doInBackground itself returns null.
			if (httpHandlerListener != null) {
				httpHandlerListener.onResponse(resultCode, responseStatusLine,
						strResult);
			}
		}
		return null;
	}

	private String getHttpResult(HttpResponse res) {

		String response = "";
		String type = "";
		// Without a Content-Encoding header, type stays empty and the plain UTF-8 branch is used.
		if (res.getEntity().getContentEncoding() != null) {
			type = res.getEntity().getContentEncoding().toString();
		}

		// 判断是否为gzip压缩
		if (type.toLowerCase(Locale.ENGLISH).contains("gzip")) {
			StringBuffer sb = new StringBuffer();
			try {
				InputStream is = res.getEntity().getContent();
				GZIPInputStream gzin = new GZIPInputStream(is);
				InputStreamReader isr = new InputStreamReader(gzin, "UTF-8"); // 设置读取流的编码格式，自定义编码
				BufferedReader br = new BufferedReader(isr);
				String tempbf;
				// readLine drops line endings and each line gets \r\n appended, so a body "a\nb"
				// comes back as "a\r\nb\r\n".
				while ((tempbf = br.readLine()) != null) {
					sb.append(tempbf);
					sb.append("\r\n");
				}
				isr.close();
				gzin.close();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				// Wrapping the IOException lets doInBackground's catch of Exception report it as
				// code 202.
				throw new RuntimeException(e);
			}
			response = sb.toString();
		} else {
			try {
				response = EntityUtils.toString(res.getEntity(), "UTF-8");
			} catch (ParseException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		return response;
	}

	public void execute() {

		// The url passed here arrives as params, but doInBackground ignores params and uses the
		// url field.
		super.execute(url);

	}

	public void setPostData(byte[] data) {
		dataPost = data;

	}

	public interface HttpHandlerListener {
		public void onResponse(int responseCode, String responseStatusLine,
				String data);
	}

}
