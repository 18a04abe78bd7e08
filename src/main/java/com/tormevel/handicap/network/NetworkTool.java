/*
 * Thin static wrapper with no state: the url is resolved first, then the whole request, including
 * any IOException, is left to UploadFileTool, so callers see exactly its result.
 */
package com.tormevel.handicap.network;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * File uploads: a multipart POST through UploadFileTool to the url put on the server setting
 * (HttpConnect.resolve).
 */
public class NetworkTool {

	/**
	 * Each file is sent as the part named by its map key, with the file name key + ext (e.g.
	 * "photo.png"). Returns the reply body on HTTP 200, otherwise "wrong" + the code.
	 */
	public static String uploadFileClient(Map<String, String> params, Map<String, File> files,
			String url, String ext) throws IOException {
		return UploadFileTool.uploadFileClient(params, files, HttpConnect.resolve(url), ext);
	}
}
