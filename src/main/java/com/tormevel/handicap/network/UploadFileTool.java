/*
 * Sends multipart/form-data POST requests built by hand over HttpURLConnection, carrying text
 * fields plus either files from disk or one in-memory byte array. Each body holds the text parts,
 * then the binary parts, then the closing delimiter, all separated by a random boundary that is
 * also named in the Content-Type header. Both methods send the stored user token as a header and
 * read the reply only on status 200. They return that body, or "wrong" followed by the status
 * code.
 */
package com.tormevel.handicap.network;

import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.utils.DebugLog;
import com.tormevel.handicap.utils.SharedPrefHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class UploadFileTool {
	/**
	 * Delegates with an empty ext, so each file part's filename is exactly its map key.
	 */
	public static String uploadFileClient(Map<String, String> TextPar,
			Map<String, File> Files, String urlPath)
			throws IOException {
		return uploadFileClient(TextPar, Files, urlPath, "");
	}

	/**
	 * Same as above; each file part's filename is the map key followed by ext, e.g. "photo.png".
	 */
	public static String uploadFileClient(Map<String, String> TextPar,
			Map<String, File> Files, String urlPath, String ext)
			throws IOException {
		HttpURLConnection conn = null;
		// A random UUID as the boundary makes it unlikely to occur inside any part. Every part
		// opens with "--" plus the boundary, and the body ends with "--", the boundary and "--".
		String Boundary = UUID.randomUUID().toString();

		URL url = new URL(urlPath);
		conn = (HttpURLConnection) url.openConnection();
		// Read timeout of 20 000 ms; the byte variant uses NetConsts.READ_TIMEOUT instead.
		conn.setReadTimeout(20 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		conn.setRequestMethod("POST");

		conn.setRequestProperty("connection", "keep-alive"); // 维持长连接
		conn.setRequestProperty("Charsert", "UTF-8");
		// The boundary named here must be the exact string used between the parts below.
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
				+ Boundary);
		conn.setRequestProperty("SC-User-Agent",
				"Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.17) Gecko/20110624 Gentoo Firefox/4.0");
		// Compressed replies allowed here are unpacked below according to the response's
		// Content-Encoding.
		conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
		conn.addRequestProperty("app_key", "YOUR_APP_KEY");
		// The token from SharedPrefHelper is sent as a header but is not logged.
		conn.addRequestProperty("token", SharedPrefHelper.getUserToken());
		conn.addRequestProperty("Accept", "*/*;version=1.1.0");

		DebugLog.logd("============= UploadFile Satrt ============");
		DebugLog.logd("URL:" + urlPath);
		DebugLog.logi("SC-User-Agent=Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.17) Gecko/20110624 Gentoo Firefox/4.0");
		DebugLog.logi("Accept-Encoding=gzip,deflate");
		DebugLog.logi("app_key=***");
		DebugLog.logi("Accept=*/*;version=1.1.0");
		DebugLog.logi("+++++++++++++ SendPostRequest End ++++++++++++++");

		// Builds all text parts in memory first. For a field uid=7 the part is "--" plus the
		// boundary and CRLF, a Content-Disposition naming uid, the text/plain and 8bit headers, a
		// blank line, 7, then CRLF.
		StringBuilder temp = new StringBuilder();
		for (Map.Entry<String, String> entry : TextPar.entrySet()) {
			temp.append("--").append(Boundary).append("\r\n");
			temp.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");

			temp.append("Content-Type: text/plain; charset=").append("UTF-8")
				.append("\r\n");
			temp.append("Content-Transfer-Encoding: 8bit").append("\r\n");
			temp.append("\r\n");
			temp.append(entry.getValue());
			temp.append("\r\n");
			DebugLog.logd(entry.getKey() + ":" + entry.getValue());
		}
		// Opening the output stream connects, so every request header above has to be set before
		// this line.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.write(temp.toString().getBytes());
		// With a null map only the text parts and the closing delimiter are sent; TextPar itself
		// is iterated, so it must not be null.
		if (Files != null) {
			for (Map.Entry<String, File> entry : Files.entrySet()) {
				StringBuilder FileData = new StringBuilder();
				FileData.append("--").append(Boundary).append("\r\n");
				// The map key is the field name; the filename is the key plus ext.
				FileData.append("Content-Disposition: form-data; name=\"" + entry.getKey()+"\"; filename=\"" + entry.getKey()+ext+"\"\r\n");
				FileData.append("Content-Type: application/octet-stream; charset=").append("UTF-8").append("\r\n");
				FileData.append("\r\n");
				
				DebugLog.logd(FileData.toString());
				out.write(FileData.toString().getBytes());
				// The file is copied in 1024-byte chunks rather than read whole into memory.
				InputStream in = new FileInputStream(entry.getValue());
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				// CRLF ends the file data so the next boundary starts on its own line.
				out.write("\r\n".getBytes());
			}
		}
		// The trailing "--" after the boundary marks the end of the multipart body.
		out.write(("--" + Boundary + "--\r\n").getBytes());
		out.flush();
		int code = conn.getResponseCode();
		InputStream inputStream = null;
		StringBuilder result = new StringBuilder();
		// Any status other than 200 skips reading and leaves inputStream null, so a status of 500,
		// for example, returns "wrong500".
		if (code == 200) {
			inputStream = conn.getInputStream();
			// Wraps the stream to match the Content-Encoding header; any other encoding is read as
			// it is.
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				inputStream = new GZIPInputStream(inputStream);
			} else if ("deflate".equalsIgnoreCase(conn.getContentEncoding())) {
				inputStream = new InflaterInputStream(inputStream);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while (true) {
				int c = inputStream.read();
				if (c == -1){
					break;
				}
				
				// Each byte is collected; the whole body is decoded as UTF-8.
				bytes.write(c);
			}
			result.append(bytes.toString("UTF-8"));
		}
		DebugLog.logi("UPLOAD=====result:" + result.toString());
		DebugLog.logi("UPLOAD. -ResponseCode:" + code);
		DebugLog.logd("============= UploadFile END ============");
		return inputStream == null ? "wrong" + code : result.toString();
	}

	/**
	 * Same request shape as uploadFileClient, but with a single binary part taken from memory,
	 * whose field name and filename are both "imgdata".
	 */
	public static String uploadByteClient(Map<String, String> TextPar,
			byte[] fileBytes, String urlPath) throws IOException {
		// A null array, or one under two bytes, is only logged and the request is still sent; with
		// null, no file part is written.
		if (fileBytes == null || fileBytes.length < 2) {
			DebugLog.loge("UploadByte null");
		}
		HttpURLConnection conn = null;
		String Boundary = UUID.randomUUID().toString();

		URL url = new URL(urlPath);
		conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(NetConsts.READ_TIMEOUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		conn.setRequestMethod("POST");

		conn.setRequestProperty("connection", "keep-alive"); // 维持长连接
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
				+ Boundary);
		conn.setRequestProperty("SC-User-Agent",
				"Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.17) Gecko/20110624 Gentoo Firefox/4.0");
		conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
		conn.addRequestProperty("app_key", "YOUR_APP_KEY");
		conn.addRequestProperty("token", SharedPrefHelper.getUserToken());
		conn.addRequestProperty("Accept", "*/*;version=1.1.0");

		DebugLog.logd("============= UploadFile Satrt ============");
		DebugLog.logd("URL:" + urlPath);
		DebugLog.logi("SC-User-Agent=Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.17) Gecko/20110624 Gentoo Firefox/4.0");
		DebugLog.logi("Accept-Encoding=gzip,deflate");
		DebugLog.logi("app_key=***");
		DebugLog.logi("Accept=*/*;version=1.1.0");
		DebugLog.logi("+++++++++++++ SendPostRequest End ++++++++++++++");

		StringBuilder temp = new StringBuilder();
		for (Map.Entry<String, String> entry : TextPar.entrySet()) {
			temp.append("--").append(Boundary).append("\r\n");
			temp.append("Content-Disposition: form-data; name=\""
					+ entry.getKey() + "\"\r\n");

			temp.append("Content-Type: text/plain; charset=")
					.append("UTF-8").append("\r\n");
			temp.append("Content-Transfer-Encoding: 8bit").append("\r\n");
			temp.append("\r\n");
			temp.append(entry.getValue());
			temp.append("\r\n");
			DebugLog.logd(entry.getKey() + ":" + entry.getValue());
		}
		DebugLog.logd("  Param End");
		DebugLog.loge("bytes length:" + (fileBytes == null ? 0 : fileBytes.length));
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.write(temp.toString().getBytes());
		// The whole array is written in one call after the part headers, followed by CRLF.
		if (fileBytes != null) {
			StringBuilder FileData = new StringBuilder();
			FileData.append("--").append(Boundary).append("\r\n");
			FileData.append("Content-Disposition: form-data; name=\"imgdata\"; filename=\"imgdata\"")
					.append("\r\n");
			FileData.append("Content-Type: application/octet-stream; charset=")
					.append("UTF-8").append("\r\n");
			FileData.append("\r\n");
			
			DebugLog.logd(FileData.toString());
			out.write(FileData.toString().getBytes());
			out.write(fileBytes, 0, fileBytes.length);
			out.write("\r\n".getBytes());
		}
		out.write(("--" + Boundary + "--\r\n").getBytes());
		out.flush();
		int code = conn.getResponseCode();
		InputStream inputStream = null;
		StringBuilder result = new StringBuilder();
		// On 200 the body is read one byte at a time to the end of the stream, with each byte
		// appended as one char and no Content-Encoding check.
		if (code == 200) {
			inputStream = conn.getInputStream();
			while (true) {
				int c = inputStream.read();
				if (c == -1)
					break;
				result.append((char) c);
			}
		}
		// Both streams are closed here before the result is returned.
		out.close();
		if (inputStream != null) {
			inputStream.close();
		}
		DebugLog.logi("UPLOAD=====result:" + result.toString());
		DebugLog.logi("UPLOAD. -ResponseCode:" + code);
		DebugLog.logd("============= UploadFile END ============");
		// Same rule as uploadFileClient: "wrong" plus the status, unless the status was 200.
		return inputStream == null ? "wrong" + code : result.toString();
	}
}
