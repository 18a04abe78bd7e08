/*
 * Part of the backend stand-in (see Backend): reads a multipart/form-data upload as the app's
 * UploadFileTool writes it, text parts into fields and file parts into files.
 */
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	static JSONObject parse(String type, byte[] raw, Map<String, byte[]> files) throws Exception {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
		byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
		JSONObject fields = new JSONObject();
		int pos = indexOf(raw, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length + 2;
			int next = indexOf(raw, sep, start);
			if (next < 0 || start >= raw.length) {
				break;
			}
			int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(raw, headEnd + 4, next - 2);
			Matcher m = NAME.matcher(head);
			if (m.find()) {
				if (head.contains("filename=")) {
					files.put(m.group(1), content);
				} else {
					fields.put(m.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
		return fields;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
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
