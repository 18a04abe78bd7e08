/*
 * Part of the backend stand-in (see Backend): everything it keeps, in memory. Reference data that
 * nothing in the app creates (courses with their groups of holes, pars and tees; adverts; news;
 * the config links) comes from stubs/server/data.json, where "{base}" stands for this server.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Store {
	public final String base;
	/** The data file, as loaded. */
	public final JSONObject data;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextId = 1000;

	Store(String base) throws java.io.IOException {
		this.base = base;
		data = new JSONObject();
		try (java.nio.file.DirectoryStream<java.nio.file.Path> dir = Files.newDirectoryStream(Paths.get("stubs/server"), "*.json")) {
			for (java.nio.file.Path file : dir) {
				JSONObject part = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", base));
				for (String name : keys(part)) {
					data.put(name, part.get(name));
				}
			}
			// Arrays of the data file are the first rows of the tables of the same name.
			for (String name : keys(data)) {
				JSONArray rows = data.optJSONArray(name);
				for (int i = 0; rows != null && i < rows.length(); i++) {
					if (rows.opt(i) instanceof JSONObject) {
						table(name).add(rows.getJSONObject(i));
					}
				}
			}
		} catch (org.json.JSONException e) {
			throw new java.io.IOException(e);
		}
	}

	/** The keys of a JSON object (Android's org.json has no getNames). */
	public static List<String> keys(JSONObject o) {
		List<String> out = new ArrayList<String>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			out.add(it.next());
		}
		return out;
	}

	public List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	public int newId() {
		return nextId++;
	}

	/** Adds a row with a new id under idKey; returns it. */
	public JSONObject insert(String table, String idKey, JSONObject row) throws org.json.JSONException {
		row.put(idKey, newId());
		table(table).add(row);
		return row;
	}

	/** The first row whose key has this value (compared as text), or null. */
	public JSONObject find(String table, String key, Object value) {
		for (JSONObject row : table(table)) {
			if (row.has(key) && row.optString(key).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose key has this value (compared as text). */
	public List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (row.optString(key).equals(String.valueOf(value))) {
				out.add(row);
			}
		}
		return out;
	}

	/** count rows from start, as a JSON array. */
	public static JSONArray page(List<JSONObject> rows, int start, int count) {
		JSONArray out = new JSONArray();
		for (int i = Math.max(0, start); i < rows.size() && (count <= 0 || i < start + count); i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	public String newToken(int userId) {
		String token = "t" + newId() + Long.toHexString(System.nanoTime());
		tokens.put(token, userId);
		return token;
	}

	/** Ends a login: the token no longer names a member. */
	public void dropToken(String token) {
		tokens.remove(token);
	}

	public JSONObject userByToken(String token) {
		Integer id = tokens.get(token);
		return id == null ? null : find("users", "user_id", id);
	}

	/** Keeps an uploaded file; returns its id. Its URL is fileUrl(id). */
	public int saveFile(byte[] content) {
		int id = newId();
		files.put(String.valueOf(id), content);
		return id;
	}

	public String fileUrl(int id) {
		return base + "/files/" + id;
	}

	byte[] file(String id) {
		return files.get(id);
	}

	/** A placeholder picture for image URLs of the data file: an 8x8 PNG of one colour. */
	static byte[] png(String path) {
		int rgb = path.hashCode() & 0x7f7f7f;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 8; y++) {
			raw.write(0);
			for (int x = 0; x < 8; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] z = new byte[512];
		int zlen = deflater.deflate(z);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0 }, 13);
		chunk(out, "IDAT", z, zlen);
		chunk(out, "IEND", new byte[0], 0);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int len) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		int32(out, len);
		out.write(t, 0, 4);
		out.write(data, 0, len);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data, 0, len);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
