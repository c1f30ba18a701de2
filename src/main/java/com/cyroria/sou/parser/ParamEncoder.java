/*
 * Builds request bodies for the server as JSON strings. Each method creates a fresh object, writes
 * a "type" tag naming the request along with its parameters, and returns toString(). A
 * JSONException from a put is printed, and the object built so far is still returned.
 * buildSetPackageNames and buildSetAddress transform their input: the first compresses and encodes
 * a package list, and the second reshapes a location reply.
 */
package com.cyroria.sou.parser;

import com.cyroria.sou.util.Base64Encoder;
import com.cyroria.sou.util.DeflateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * request param encoder
 * 
 */
public final class ParamEncoder {

	public static String buildCategoriesById(int id) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "categoriesById");
			obj.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	/**
	 * 提交包名
	 */
	public static String buildSetPackageNames(String[] packages) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "setPackagename");
			JSONArray arr = new JSONArray();
			// A null array still sends the encoded form of an empty list.
			if (packages != null) {
				for (String pkg : packages) {
					arr.put(pkg);
				}
			}
			// The list's JSON text is turned into bytes with the platform default charset, passed
			// through DeflateUtil.deflate and then Base64Encoder.encode, and stored as
			// "packageNames".
			obj.put("packageNames",
					Base64Encoder.encode(DeflateUtil.deflate(arr.toString()
							.getBytes())));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	/**
	 * 获取情绪专区数据
	 */
	public static String buildGetEmotion() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "getEmotion");
			// Always asks for the first four items, with start 0 and size 4.
			obj.put("start", 0);
			obj.put("size", 4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public static String buildItemsByCategoryId(int id, int start, int size) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "itemsByCategoryId");
			obj.put("id", id);
			obj.put("start", start);
			obj.put("size", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public static String buildResultByCategoryId(int id) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "resultByCategoryId");
			obj.put("id", id);
			// Size is fixed at 5 and there is no start, so this request cannot page.
			obj.put("size", 5);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * v2版本
	 */
	public static String buildEmotionalResult(int id, int start, int size) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "emotionalResult");
			obj.put("id", id);
			obj.put("start", start);
			obj.put("size", size);
			// Carries the same fields as buildItemsByCategoryId plus a version field.
			obj.put("version", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public static String buildQiuFresh(int start, int size) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "qiuFresh");
			obj.put("start", start);
			obj.put("size", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	public static String buildKeywordQuery(int type, String query, int size) {
		JSONObject obj = new JSONObject();
		try {
			// 10 maps to relatedKeywords, 11 to querySuggestion and 12 to autoComplete. Any other
			// value omits "type", while query and size are still written.
			switch (type) {
			case 10:
				obj.put("type", "relatedKeywords");
				break;
			case 11:
				obj.put("type", "querySuggestion");
				break;
			case 12:
				obj.put("type", "autoComplete");
				break;
			default:
				break;
			}

			obj.put("query", query);
			obj.put("size", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	// 搜索结果集
	public static String buildSearchResult(String query, int start, int size) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "searchResult");
			// Pages through results for the query, starting at start and returning up to size
			// items.
			obj.put("query", query);
			obj.put("start", start);
			obj.put("size", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public static String buildSnapshotsUrl(int id) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "snapshotsUrl");
			obj.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public static String buildNativeDetail(int id) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "nativeDetail");
			obj.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	// 检查可更新的版本
	public static String buildCheckUpdate(int versionCode) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "checkUpdate");
			obj.put("versionCode", versionCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	/**
	 * 解析地址信息，将jobj["content"]中的位置构造成请求json
	 */
	public static String buildSetAddress(String json) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "setAddress");
			if (json != null) {
				JSONObject jobj = new JSONObject(json);
				JSONObject submited = jobj.getJSONObject("content");
				JSONObject location = new JSONObject();
				// The reply's point stores y as latitude and x as longitude. radius is copied as
				// whatever value it holds, and addr as a nested object.
				location.put("latitude", submited.getJSONObject("point")
						.getDouble("y"));
				location.put("longitude", submited.getJSONObject("point")
						.getDouble("x"));
				location.put("radius", submited.get("radius"));
				location.put("addr", submited.getJSONObject("addr"));

				// location is put only after every read succeeds, so a malformed reply leaves a
				// body holding just "type".
				obj.put("location", location);
			} else {
				// Null input sends the string "unknown" in place of a location object.
				obj.put("location", "unknown");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	public static String buildChangeLogo(int start, int size) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "changeLogo");
			obj.put("start", start);
			obj.put("size", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	/*
	 * 推荐搜素词
	 */
	public static String buildSearchHint() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "searchHint");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	public static String buildItemsByTagId(int start, int size, int blockId, int tagId) {
		// Parameters arrive as start, size, blockId, tagId, while the keys are written as tagid,
		// blockid, start, size, so callers must follow the parameter order.
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", "itemsByTagId");
			obj.put("tagid", tagId);
			obj.put("blockid", blockId);
			obj.put("start", start);
			obj.put("size", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

}
