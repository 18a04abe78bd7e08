/*
 * Performs a single HTTP request with HttpURLConnection and keeps the outcome in fields for the
 * caller to read: the status code, the body text and an error text. Every URL first passes through
 * resolve, which joins relative paths to the server base and moves absolute "/v1" URLs onto it.
 * openHttp posts parameters as a JSON body and reads the reply, including the body of an error
 * status. sendDownLoadRequest streams a successful body to a file.
 */
package com.tormevel.handicap.network;

import com.tormevel.handicap.constants.NetConsts;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP call. openHttp sends the parameters as a JSON body and keeps the HTTP code and the
 * body (also the body of an error reply); an I/O failure is thrown after its text is kept in
 * getError().
 *
 * Every URL is put on the server setting (see getServer): "/passport/login" becomes
 * getServer() + "/passport/login", and "https://any.host/v1/app/config" becomes
 * getServer() + "/app/config".
 */
public class HttpConnect {
	/** System property that holds the server base: scheme, host and "/v1". */
	public static final String SERVER_PROPERTY = "handicap.server";

	private int mResponseCode;
	private String mResponseBody;
	private String mError;

	public HttpConnect() {
	}

	public static String getServer() {
		// The system property is used when it is set; otherwise the value falls back to
		// NetConsts.SERVER.
		return System.getProperty(SERVER_PROPERTY, NetConsts.SERVER);
	}

	/**
	 * A relative path is joined to the server base with one "/". An absolute URL of the form
	 * scheme://host/v1/... gets its scheme, host and "/v1" replaced by the base; any other
	 * absolute URL is returned unchanged.
	 */
	public static String resolve(String url) {
		String base = getServer();
		// Trailing slashes are removed so that joining never produces "//".
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url.startsWith("/") ? base + url : base + "/" + url;
		}
		int pathStart = url.indexOf('/', scheme + 3);
		if (pathStart < 0) {
			return url;
		}
		String path = url.substring(pathStart);
		// Requiring "/v1" to end or be followed by "/" or "?" keeps paths such as "/v10" from
		// matching.
		if (path.equals("/v1") || path.startsWith("/v1/") || path.startsWith("/v1?")) {
			return base + path.substring(3);
		}
		return url;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void openHttp(String url, HashMap<String, String> data, String method) throws Exception {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
			conn.setConnectTimeout(NetConsts.CONNECT_TIMEOUT);
			conn.setReadTimeout(NetConsts.READ_TIMEOUT);
			// A null method means POST.
			conn.setRequestMethod(method == null ? NetConsts.CONNECT_METHOD_POST : method);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty(NetConsts.ACCEPT, NetConsts.ACCEPT_VALUE + NetConsts.API_VERSION);
			// Without data no body is written and the request goes out with headers only.
			if (data != null) {
				// The map's values are Integer, Double and String in fact; JSONObject keeps them as
				// numbers and strings.
				byte[] body = new JSONObject((Map) data).toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				// Fixed-length streaming sends the byte count as Content-Length without buffering
				// the body.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			readResponse(conn);
		} catch (Exception e) {
			// The text is kept before rethrowing so that callers that catch the exception can
			// still read getError().
			mError = e.toString();
			throw e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Fetches url (POST with data as JSON when data is not empty, GET otherwise) and, on HTTP 200,
	 * writes the body to outFile. Returns outFile; getResponseCode() tells whether it succeeded.
	 */
	@SuppressWarnings("rawtypes")
	public String sendDownLoadRequest(String url, HashMap data, int timeoutMs, String outFile) throws Exception {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
			conn.setConnectTimeout(NetConsts.CONNECT_TIMEOUT);
			conn.setReadTimeout(timeoutMs);
			// An empty map counts as no data, so the request becomes a GET.
			if (data != null && !data.isEmpty()) {
				byte[] body = new JSONObject(data).toString().getBytes("UTF-8");
				conn.setRequestMethod(NetConsts.CONNECT_METHOD_POST);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			} else {
				conn.setRequestMethod(NetConsts.CONNECT_METHOD_GET);
			}
			mResponseCode = conn.getResponseCode();
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				File file = new File(outFile);
				// A bare file name has no parent, so there is no directory to create.
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					copy(in, out);
				} finally {
					out.close();
					in.close();
				}
			} else {
				mError = "HTTP " + mResponseCode + " " + conn.getResponseMessage();
			}
			return outFile;
		} catch (Exception e) {
			mError = e.toString();
			throw e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String getResponseBody() {
		return mResponseBody;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	/**
	 * The exception text, or "HTTP code message" for an error reply; null after a success.
	 */
	public String getError() {
		return mError;
	}

	private void readResponse(HttpURLConnection conn) throws IOException {
		mResponseCode = conn.getResponseCode();
		InputStream in;
		// Codes of 400 and above deliver their body through getErrorStream; getInputStream would
		// throw for them instead.
		if (mResponseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
			mError = "HTTP " + mResponseCode + " " + conn.getResponseMessage();
			in = conn.getErrorStream();
		} else {
			in = conn.getInputStream();
		}
		// getErrorStream can be null when the server sent no body, and the body then reads as an
		// empty string.
		if (in == null) {
			mResponseBody = "";
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The body is always decoded as UTF-8, whatever charset the server declares.
		mResponseBody = out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
