/*
 * Turns JSON replies from the server into the app's model objects and lists. Most public parse
 * methods first ask resultCode whether the text is usable and return null when it is not.
 * Otherwise they build an empty result and fill it field by field through valueOrDefault, which
 * reads a key via readValue and supplies a typed default when the key is missing or holds the
 * wrong kind of value. App records and category entries share the parseAppInfos and parseEntries
 * helpers, and page methods return Object arrays whose slots hold counts and those lists. Parse
 * errors are printed and swallowed, so a caller can get a partly filled result.
 */
package com.cyroria.sou.parser;

import android.content.Context;
import android.text.format.Formatter;

import com.cyroria.sou.R;
import com.cyroria.sou.jump.JumpInfo;
import com.cyroria.sou.model.AppEntry;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.model.AppItem;
import com.cyroria.sou.model.ItemDetail;
import com.cyroria.sou.model.Notice;
import com.cyroria.sou.model.Pair;
import com.cyroria.sou.model.TaskInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析解析器
 * 
 */
public final class AppDetailRepository {

	/**
	 * type: 0 字符串, 1 int, 2 boolean, 3 long, 4 数组, 5 double, 其他 原始对象
	 */
	private static Object valueOrDefault(JSONObject obj, String name, int type) {
		// Types 0, 1, 2, 3 and 5 never return null: a missing or unreadable key becomes "", 0,
		// false, 0L or 0.0, boxed as String, Integer, Boolean, Long and Double, so the callers'
		// casts hold. Type 4 and any other type pass null through, so an absent array reaches
		// parseAppInfos or parseEntries as null.
		Object result = readValue(obj, name, type);
		switch (type) {
		case 0:
			if (result == null) {
				result = "";
			}
			break;
		case 1:
			if (result == null) {
				result = 0;
			}
			break;
		case 2:
			if (result == null) {
				result = false;
			}
			break;
		case 5:
			if (result == null) {
				result = 0.00;
			}
			break;
		case 3:
			if (result == null) {
				result = 0L;
			}
			break;
		default:
			break;
		}
		return result;
	}

	private static Object readValue(JSONObject obj, String name, int type) {
		Object result = null;
		try {
			// A key that exists but holds the wrong kind of value makes the getter throw; the
			// catch below prints it and returns null, so valueOrDefault treats it the same as a
			// missing key.
			if (obj.has(name)) {
				switch (type) {
				case 0:
					result = obj.getString(name);
					break;
				case 1:
					result = obj.getInt(name);
					break;
				case 2:
					result = obj.getBoolean(name);
					break;
				case 3:
					result = obj.getLong(name);
					break;
				case 4:
					result = obj.getJSONArray(name);
					break;
				case 5:
					result = obj.getDouble(name);
					break;
				default:
					result = obj.get(name);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	private static int resultCode(String json) {
		// The result is 0 when the text is null or neither a JSON object nor an array, and 1 when
		// it parses. An object carrying its own "code" returns that value instead, so {"code":0}
		// gives 0 and every gated parser returns null for it.
		int code = 0;
		// 先判断json是否是json数据格式
		if (json != null && isJson(json)) {
			code = 1;
		}
		try {
			// An array makes this throw, which is caught and leaves code at 1.
			JSONObject jobj = new JSONObject(json);
			if (jobj.has("code")) {
				// A "code" that is not an integer makes getInt throw, which leaves code at 1.
				code = jobj.getInt("code");
			}
		} catch (JSONException e) {
		}
		return code;
	}

	/**
	 * 判断json数据的格式是否正确
	 */
	public static boolean isJson(String jsonStr) {
		// Tries an object first and then an array, and returns true if either one parses.
		JSONObject object;
		try {
			object = new JSONObject(jsonStr);
			return true;
		} catch (JSONException e) {
		}
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonStr);
			return true;
		} catch (JSONException e) {
		}
		return false;
	}

	public static ArrayList parseEntryList(String json) {
		ArrayList result = null;
		// A top-level object instead of an array passes this gate but fails the JSONArray parse,
		// which leaves an empty list rather than null.
		if (resultCode(json) != 0) {
			result = new ArrayList();
			try {
				JSONArray arr = new JSONArray(json);
				parseEntries(arr, result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static Object[] parseAppsPage(Context context, String json) {
		Object[] result = null;
		if (resultCode(json) != 0) {
			result = new Object[2];
			ArrayList navResult = new ArrayList();
			ArrayList appsResult = new ArrayList();
			// Slot 0 holds app records from "item" and slot 1 holds category entries from
			// "category". A missing key gives a null array, which the helpers skip, so that list
			// stays empty.
			result[0] = appsResult;
			result[1] = navResult;

			try {
				JSONObject jobj = new JSONObject(json);

				JSONArray recommend = (JSONArray) valueOrDefault(jobj, "item",
						4);
				JSONArray category = (JSONArray) valueOrDefault(jobj,
						"category", 4);

				parseAppInfos(context, recommend, appsResult);
				parseEntries(category, navResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static ArrayList parseStringList(String json) {
		ArrayList result = null;
		if (resultCode(json) != 0) {
			result = new ArrayList();
			try {
				JSONArray arr = new JSONArray(json);
				int n = arr.length();
				// A failing element stops the loop, but the strings added before it are kept.
				for (int i = 0; i < n; i++) {
					result.add(arr.getString(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static ArrayList parseStringArray(String json) {
		ArrayList result = null;
		if (resultCode(json) != 0) {
			result = new ArrayList();
			try {
				JSONArray arr = new JSONArray(json);
				int n = arr.length();
				for (int i = 0; i < n; i++) {
					result.add(arr.getString(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static ArrayList parseAppList(Context context, String json) {
		ArrayList result = null;
		if (resultCode(json) != 0) {
			result = new ArrayList();
			try {
				JSONArray arr = new JSONArray(json);
				parseAppInfos(context, arr, result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static Object[] parseListPage(Context context, String json) {
		Object[] result = null;
		if (resultCode(json) != 0) {
			// Slot 0 gets the "size" count (0 if absent) and slot 1 gets the records from "list".
			// If the text is a JSON array, the object parse fails and slot 0 stays null.
			result = new Object[3];
			ArrayList appsResult = new ArrayList();

			result[1] = appsResult;

			try {
				JSONObject jobj = new JSONObject(json);

				int size = (Integer) valueOrDefault(jobj, "size", 1);
				result[0] = size;

				JSONArray list = (JSONArray) valueOrDefault(jobj, "list", 4);

				parseAppInfos(context, list, appsResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static Object[] parseSearchPage(Context context, String json) {
		Object[] result = null;
		if (resultCode(json) != 0) {
			// Slot 0 holds "size", slot 1 "searchsize", slot 2 the records from "list" and slot 3
			// those from "searchlist". Each list is filled on its own, and an absent array leaves
			// it empty.
			result = new Object[4];
			ArrayList appsResult = new ArrayList();
			ArrayList searchResult = new ArrayList();

			result[2] = appsResult;
			result[3] = searchResult;

			try {
				JSONObject jobj = new JSONObject(json);

				int size = (Integer) valueOrDefault(jobj, "size", 1);
				result[0] = size;

				int searchSize = (Integer) valueOrDefault(jobj, "searchsize", 1);
				result[1] = searchSize;

				JSONArray list = (JSONArray) valueOrDefault(jobj, "list", 4);
				JSONArray searchList = (JSONArray) valueOrDefault(jobj, "searchlist",
						4);

				parseAppInfos(context, list, appsResult);
				parseAppInfos(context, searchList, searchResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static ArrayList parseAppItems(String json) {
		ArrayList result = null;
		if (resultCode(json) != 0) {
			result = new ArrayList();
			try {
				JSONArray array = new JSONArray(json);

				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					AppItem item = new AppItem();

					// This reply names its ids "rawId" and "appId", unlike the "rawApplicationId"
					// and "id" keys that parseAppInfos reads.
					item.rawApplicationId = (Integer) valueOrDefault(obj, "rawId", 1);
					item.id = (Integer) valueOrDefault(obj, "appId", 1);
					item.name = (String) valueOrDefault(obj, "name", 0);
					item.packageName = (String) valueOrDefault(obj, "packageName", 0);
					item.versionName = (String) valueOrDefault(obj, "versionName", 0);
					item.iconUrl = (String) valueOrDefault(obj, "iconUrl", 0);
					item.time = (String) valueOrDefault(obj, "time", 0);
					item.description = (String) valueOrDefault(obj,
							"description", 0);
					item.freshness = (Integer) valueOrDefault(obj,
							"freshness", 1);
					item.scenario = (String) valueOrDefault(obj, "scenario", 0);
					result.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static ArrayList parsePairs(String json) {
		ArrayList result = null;
		if (resultCode(json) != 0) {
			result = new ArrayList();
			try {
				JSONArray array = new JSONArray(json);
				int n = array.length();

				for (int i = 0; i < n; i++) {
					JSONObject o = array.getJSONObject(i);
					// Each element becomes a Pair of its "logoName" and "logoUrl", both "" when
					// absent.
					result.add(new Pair((String) valueOrDefault(o,
							"logoName", 0),
							(String) valueOrDefault(o, "logoUrl", 0)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static ItemDetail parseItemDetail(String json) {
		ItemDetail result = null;
		if (resultCode(json) != 0) {

			result = new ItemDetail();

			try {
				JSONObject jobj = new JSONObject(json);

				result.id = (Integer) valueOrDefault(jobj, "id", 1);
				result.name = (String) valueOrDefault(jobj, "name", 0);
				result.packageName = (String) valueOrDefault(jobj,
						"packageName", 0);
				// 过滤掉 \r 字符
				result.description = ((String) valueOrDefault(jobj,
						"description", 0)).replaceAll("\\r", "");
				result.size = ((Integer) valueOrDefault(jobj, "size", 1))
						.intValue();
				result.downloadCount = (Integer) valueOrDefault(jobj,
						"downloadCount", 1);
				result.market = (String) valueOrDefault(jobj, "market", 0);
				result.author = (String) valueOrDefault(jobj, "author", 0);
				result.versionName = (String) valueOrDefault(jobj,
						"versionName", 0);
				result.iconUrl = (String) valueOrDefault(jobj, "iconUrl", 0);
				result.downloadUrl = (String) valueOrDefault(jobj,
						"downloadUrl", 0);

				// A missing rating defaults to 0.0, boxed as a Double.
				result.rating = (Double) valueOrDefault(jobj, "rating", 5);
				result.updateTime = (String) valueOrDefault(jobj,
						"updateTime", 0);
				result.updateFrequency = (String) valueOrDefault(jobj,
						"updateFrequency", 0);

				// snapshotUrls is assigned only when the key exists; otherwise it keeps whatever
				// ItemDetail set. An unreadable element ends the copy and leaves the later slots
				// null.
				if (jobj.has("snapshotUrls")) {
					JSONArray arr = jobj.getJSONArray("snapshotUrls");

					int n = arr.length();
					result.snapshotUrls = new String[n];

					for (int i = 0; i < n; i++) {
						result.snapshotUrls[i] = arr.getString(i);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 检查更新
	 */
	public static TaskInfo parseTaskInfo(String json) {
		TaskInfo result = null;
		if (resultCode(json) != 0) {
			result = new TaskInfo();
			try {
				JSONObject jobj = new JSONObject(json);

				// needUpdate is false when the key is missing, so an object without it reads as no
				// update.
				result.needUpdate = (Boolean) valueOrDefault(jobj,
						"needUpdate", 2);
				result.baseVersionCode = (Integer) valueOrDefault(jobj,
						"baseVersionCode", 1);
				result.versionName = (String) valueOrDefault(jobj,
						"versionName", 0);
				result.fileSize = (Integer) valueOrDefault(jobj, "fileSize",
						1);

				result.downloadUrl = (String) valueOrDefault(jobj,
						"downloadUrl", 0);
				// 过滤掉 \r 字符
				result.description = ((String) valueOrDefault(jobj,
						"description", 0)).replaceAll("\\r", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static ArrayList parseKeywords(String json) {
		ArrayList result = null;
		if (resultCode(json) != 0) {
			result = new ArrayList();
			try {
				// This method catches only JSONException, while parseStringList catches every
				// Exception.
				JSONArray arr = new JSONArray(json);
				int n = arr.length();
				for (int i = 0; i < n; i++) {
					result.add(arr.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static Notice parseNotice(String json) {
		Notice result = null;
		if (resultCode(json) != 0) {
			result = new Notice();
			try {
				JSONObject jobj = new JSONObject(json);
				// Missing keys leave result false and city and bgUrl as empty strings.
				result.result = (Boolean) valueOrDefault(jobj, "result", 2);
				result.city = (String) valueOrDefault(jobj, "city", 0);
				result.bgUrl = (String) valueOrDefault(jobj, "bgUrl", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String parseHint(String json) {
		String result = null;
		// Returns null when resultCode rejects the text, and "" when the object has no "hint".
		if (resultCode(json) != 0) {
			try {
				JSONObject jobj = new JSONObject(json);
				result = (String) valueOrDefault(jobj, "hint", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int parseId(String json) {
		// This method skips resultCode: -1 means the text is not a JSON object, while an object
		// without "id" yields 0.
		int result = -1;
		try {
			JSONObject jobj = new JSONObject(json);
			result = (Integer) valueOrDefault(jobj, "id", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String parseQuery(String json) {
		// Returns null for text that cannot be parsed as an object, and "" when "query" is absent.
		String result = null;
		try {
			JSONObject jobj = new JSONObject(json);
			result = (String) valueOrDefault(jobj, "query", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int parseItemId(String json) {
		// Reads "id" exactly as parseId does.
		int result = -1;
		try {
			JSONObject jobj = new JSONObject(json);
			result = (Integer) valueOrDefault(jobj, "id", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int parseTagId(String json) {
		// Same as parseId but reads "tagid", so a missing key gives 0 and unparsable text gives
		// -1.
		int result = -1;
		try {
			JSONObject jobj = new JSONObject(json);
			result = (Integer) valueOrDefault(jobj, "tagid", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void parseAppInfos(Context context, JSONArray arr,
			ArrayList result) {
		// Any element that is not an object ends the loop. Records added before it stay in result,
		// which belongs to the caller and may already hold items.
		if (arr != null) {
			try {
				int n = arr.length();
				for (int i = 0; i < n; i++) {
					JSONObject obj = arr.getJSONObject(i);
					AppInfo info = new AppInfo();
					info.rawApplicationId = (Integer) valueOrDefault(obj,
							"rawApplicationId", 1);
					info.index = (Integer) valueOrDefault(obj, "index", 1);
					info.id = (Integer) valueOrDefault(obj, "id", 1);
					info.name = (String) valueOrDefault(obj, "name", 0);
					info.packageName = (String) valueOrDefault(obj,
							"packageName", 0);
					info.versionCode = (Integer) valueOrDefault(obj,
							"versionCode", 1);
					// Only an absent key uses the localized no_version text; a present value that
					// is not a string becomes "".
					if (obj.has("versionName")) {
						info.versionName = (String) valueOrDefault(obj,
								"versionName", 0);
					} else {
						info.versionName = context.getString(R.string.no_version);
					}

					info.market = (String) valueOrDefault(obj, "market", 0);
					// size is read as a long (0 when absent), and the platform Formatter turns it
					// into a locale-aware readable size for summary.
					info.size = (Long) valueOrDefault(obj, "size", 3);
					info.summary = Formatter.formatFileSize(context, info.size);
					info.downloadCount = (Integer) valueOrDefault(obj,
							"downloadCount", 1);
					info.iconUrl = (String) valueOrDefault(obj, "iconUrl", 0);
					info.downloadUrl = (String) valueOrDefault(obj,
							"downloadUrl", 0);

					// Each raw object is also handed to JumpInfo.parseList to fill jumpInfos.
					info.jumpInfos = JumpInfo.parseList(obj);

					result.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private static void parseEntries(JSONArray arr, ArrayList result) {
		if (arr != null) {
			try {
				int n = arr.length();
				for (int i = 0; i < n; i++) {
					JSONObject obj = arr.getJSONObject(i);
					AppEntry entry = new AppEntry();
					// index and id default to 0 and isLeaf to false when absent. As in
					// parseAppInfos, the first element that fails ends the loop.
					entry.index = (Integer) valueOrDefault(obj, "index", 1);
					entry.id = (Integer) valueOrDefault(obj, "id", 1);
					entry.name = (String) valueOrDefault(obj, "name", 0);
					entry.description = (String) valueOrDefault(obj,
							"description", 0);
					entry.iconUrl = (String) valueOrDefault(obj, "iconUrl", 0);
					entry.isLeaf = (Boolean) valueOrDefault(obj, "isLeaf", 2);
					result.add(entry);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 得到errorcode
	 */
	public static int parseErrorCode(String json) {
		// This method skips resultCode and needs a nested "result" object. A missing one, or an
		// array at the top level, makes a parse throw and keeps -1, while a "result" without
		// "error" gives 0.
		int errorCode = -1;
		if (isJson(json)) {
			try {
				JSONObject jobj = new JSONObject(json);
				JSONObject result = jobj.getJSONObject("result");
				errorCode = (Integer) valueOrDefault(result, "error", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return errorCode;
	}
}
