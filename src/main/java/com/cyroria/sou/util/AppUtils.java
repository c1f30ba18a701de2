/*
 * Static helpers used across the app: toasts, package queries, launching installs, shares and
 * apps, checks on running tasks and services, and reading download rows from
 * `DownloadsContract.contentUri` into `AppInfo.downloadState`. `updateTaskStatus` is the core of
 * the download side. `refreshDownloads` runs it over a list, and `findAndUpdateTask` applies a
 * download broadcast to the matching item and tells every `ItemListener`. Static fields hold state
 * shared by all callers: one reusable `Toast`, the cached device UUID and the application context
 * stored by `init`.
 */
package com.cyroria.sou.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroria.sou.AppConstants;
import com.cyroria.sou.ItemListener;
import com.cyroria.sou.R;
import com.cyroria.sou.SouApplication;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.downloads.DownloadExtraReceiver;
import com.cyroria.sou.downloads.DownloadService;
import com.cyroria.sou.downloads.DownloadStatus;
import com.cyroria.sou.downloads.DownloadsContract;
import com.cyroria.sou.log.LogService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppUtils {
	private static final String TAG = AppUtils.class.getSimpleName();

	/**
	 * One Toast is shared by every `showToast` call, so a new message replaces the visible one
	 * instead of queueing behind it.
	 */
	private static Toast toast = null;
	/**
	 * Cached after the first `getDeviceUuid` call, so preferences are read at most once per
	 * process when a value is found.
	 */
	private static String deviceUuid;

	private static List pendingTasks = new ArrayList();

	// the application context, for the parts that have none of their own
	private static Context appContext;

	public static void init(Context context) {
		// Keeps the application context rather than the passed one, so holding it statically does
		// not pin an activity; `getContext` returns null until this runs.
		appContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return appContext;
	}

	/**
	 * Returns null when the package is not installed, and callers test for that instead of
	 * catching `NameNotFoundException`.
	 */
	private static PackageInfo findPackageInfo(PackageManager paramPackageManager, String paramString) {
		PackageInfo localPackageInfo = null;
		try {
			localPackageInfo = paramPackageManager.getPackageInfo(paramString, 0);
			return localPackageInfo;
		} catch (android.content.pm.PackageManager.NameNotFoundException localNameNotFoundException) {

		}
		return localPackageInfo;
	}

	/**
	 * The context given on the first call creates the shared Toast; later calls only change its
	 * text and reset the duration.
	 */
	public static void showToast(Context paramContext, int paramInt) {

		if (toast == null) {
			toast = Toast.makeText(paramContext, paramInt, Toast.LENGTH_SHORT);
		} else {
			toast.setText(paramInt);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showToast(Context paramContext, String paramString) {
		if (toast == null) {
			toast = Toast.makeText(paramContext, paramString, Toast.LENGTH_SHORT);
		} else {
			toast.setText(paramString);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * If the application already has a query, the hint is set at once; otherwise a
	 * `TextViewHintSetter` is registered so the hint appears when the query arrives.
	 */
	public static void applyHint(Context paramContext, TextView paramTextView) {
		SouApplication localSouApplication = (SouApplication) paramContext.getApplicationContext();
		if (localSouApplication.getQuery() != null) {
			paramTextView.setHint(localSouApplication.getQuery());
		}
		else
			localSouApplication.setQueryListener(new TextViewHintSetter(paramTextView));
	}

	/**
	 * Builds "package:versionCode" entries for non-system apps, e.g. "org.demo.app:12". Returns
	 * null only when the package manager returns no list, and an empty array when nothing passes
	 * the filters.
	 */
	public static String[] listUserApps(PackageManager paramPackageManager) {
		String[] arrayOfString = null;

		List localList = paramPackageManager.getInstalledApplications(0);
		if (localList == null)
			return null;

		ArrayList localArrayList = new ArrayList();
		int i = localList.size();
		for (int j = 0; ; j++) {
			if (j >= i) {
				arrayOfString = new String[localArrayList.size()];
				localArrayList.toArray(arrayOfString);

				break;
			}

			ApplicationInfo localApplicationInfo = (ApplicationInfo) localList.get(j);

			// Apps with `FLAG_SYSTEM` set are skipped.
			boolean bool = (ApplicationInfo.FLAG_SYSTEM & localApplicationInfo.flags) == ApplicationInfo.FLAG_SYSTEM;
			if (bool) {
				continue;
			}
			String str2 = localApplicationInfo.packageName;
			// A package whose name contains any of these substrings anywhere, not just at the
			// start, is also skipped.
			if ((str2.contains("com.android")) || (str2.contains("com.htc")) || (str2.contains("com.miui")) || (str2.contains("com.motorola")) || (str2.contains("com.sonyericsson")) || (str2.contains("com.sony"))) {
				continue;

			}
			// If the version lookup fails, the entry still goes in, with version -1.
			int k = -1;
			try {
				k = paramPackageManager.getPackageInfo(localApplicationInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
			} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
				localNameNotFoundException.printStackTrace();
			}
			String str3 = str2 + ":" + k;
			localArrayList.add(str3);

		}

		return arrayOfString;
	}

	/**
	 * The intent asks the system installer to open the file as an APK. `FLAG_ACTIVITY_NEW_TASK`
	 * lets a non-activity context start it.
	 */
	public static void installApk(Context paramContext, File paramFile) {
		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.VIEW");
		localIntent.addCategory("android.intent.category.DEFAULT");
		localIntent.setDataAndType(Uri.fromFile(paramFile), "application/vnd.android.package-archive");
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		paramContext.startActivity(localIntent);
	}

	public static void shareApp(Context paramContext, String paramString, int paramInt) {
		// The share link embeds the numeric app id, e.g. id 42 gives ".../detail/42/share".
		String str1 = "http://www.appstore.example/detail/" + paramInt + "/share";
		Intent localIntent = new Intent("android.intent.action.SEND");
		Resources localResources = paramContext.getResources();
		int i = R.string.share_app;
		String str2 = paramString.trim();
		Object[] arrayOfObject = new Object[2];
		arrayOfObject[0] = str2;
		arrayOfObject[1] = str1;
		// `share_app` is a format string taking the trimmed app name and then the link, in that
		// order. A null name throws here, before the guarded block.
		String str3 = String.format(localResources.getString(i), arrayOfObject);
		// The same text goes in both `sms_body` and `EXTRA_TEXT`, so SMS apps and generic text
		// receivers both get it.
		localIntent.putExtra("sms_body", str3);
		int j = R.string.share_dialog_title;
		localIntent.putExtra("android.intent.extra.SUBJECT", paramContext.getString(j));
		localIntent.putExtra("android.intent.extra.TEXT", str3);
		localIntent.setType("text/plain");
		// Any failure to start the chooser is swallowed, so the share silently does nothing.
		try {
			int k = R.string.share_dialog_title;
			Intent localIntent2 = Intent.createChooser(localIntent, paramContext.getString(k));
			paramContext.startActivity(localIntent2);
			return;
		} catch (Throwable localThrowable) {
		}
	}

	/**
	 * Prefers the package's launcher intent. Otherwise it builds a `MAIN` intent only when the
	 * package info lists exactly one activity. Returns null if neither applies or anything throws.
	 */
	public static Intent getLaunchIntent(PackageManager paramPackageManager, String paramString) {
		Intent localIntent = null;
		Intent localIntent3;

		try {
			Intent localIntent4 = paramPackageManager.getLaunchIntentForPackage(paramString);
			if (localIntent4 != null) {
				// `cloneFilter` copies only the action, data, type, categories and component, so
				// the returned intent carries just the flag added here.
				localIntent3 = localIntent4.cloneFilter();
				localIntent3.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			} else {

				PackageInfo localPackageInfo = findPackageInfo(paramPackageManager, paramString);

				if ((localPackageInfo != null) && (localPackageInfo.activities != null) && (localPackageInfo.activities.length == 1)) {
					localIntent = new Intent("android.intent.action.MAIN");
					localIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					localIntent.setClassName(localPackageInfo.packageName, localPackageInfo.activities[0].name);
					return localIntent;
				}
				localIntent = null;
				return localIntent;
			}
		} catch (Exception localException) {

			// On an exception `localIntent` is still null here, so the method returns null.
			localIntent3 = localIntent;
		}
		return localIntent3;
	}

	/**
	 * Looks only at the 30 most recent tasks and compares each task's base activity class name
	 * exactly. Any exception gives false.
	 */
	public static boolean isTaskRunning(Context paramContext, String paramString) {

		try {
			ActivityManager localActivityManager = (ActivityManager) paramContext.getSystemService("activity");
			List localList = null;
			localList = localActivityManager.getRunningTasks(30);
			if (localList != null) {
				int size = localList.size();
				for (int i = 0; i < size; i++) {
					if (((ActivityManager.RunningTaskInfo) localList.get(i)).baseActivity.getClassName().equals(paramString)) {
						return true;
					}
				}
			}
		} catch (Exception localException) {
		}
		return false;
	}

	/**
	 * Checks up to 30 running services by exact class name. Any exception, including the cast of
	 * the returned list, makes it report false.
	 */
	private static boolean isServiceRunning(Context paramContext, String paramString) {

		try {
			ActivityManager localActivityManager = (ActivityManager) paramContext.getSystemService("activity");
			ArrayList localArrayList = null;
			localArrayList = (ArrayList) localActivityManager.getRunningServices(30);
			if (localArrayList != null) {
				int size = localArrayList.size();
				for (int i = 0; i < size; i++) {
					if (((ActivityManager.RunningServiceInfo) localArrayList.get(i)).service.getClassName().equals(paramString)) {
						return true;
					}
				}
			}
		} catch (Exception localException) {

		}
		return false;
	}

	/**
	 * True when a download with this app id and uri is pending (190) or running (192).
	 */
	public static boolean isDownloadFinished(ContentResolver paramContentResolver, int paramInt, String paramString) {
		// A negative app id skips the query, so the cursor stays null and the method returns
		// false.
		Cursor localCursor = null;
		if (paramInt >= 0) {
			Uri localUri = DownloadsContract.contentUri;
			String[] arrayOfString = new String[1];
			arrayOfString[0] = "status";

			String[] arrayOfString1 = new String[2];
			arrayOfString1[0] = "app_id";
			arrayOfString1[1] = "uri";

			int i = arrayOfString1.length;

			StringBuilder localStringBuilder = new StringBuilder();

			String str1 = String.format("%s=?", arrayOfString1[0]);
			localStringBuilder.append(str1);
			// The loop joins one "column=?" per name with " AND ". For the two columns this gives
			// "app_id=? AND uri=?", bound to the id and the uri in that order.
			for (int k = 1;; k++) {
				if (k >= i) {
					String selection = localStringBuilder.toString();
					String[] selectionArgs = new String[2];
					selectionArgs[0] = String.valueOf(paramInt);
					selectionArgs[1] = paramString;
					localCursor = paramContentResolver.query(localUri, arrayOfString, selection, selectionArgs, null);
					break;

				}
				localStringBuilder.append(" AND ");
				String str2 = String.format("%s=?", arrayOfString1[k]);
				localStringBuilder.append(str2);
			}
		}
		boolean flag = false;
		if (localCursor != null) {
			// Only the first matching row's status is read; any further rows are ignored.
			boolean bool = localCursor.moveToFirst();
			flag = false;
			if (bool) {
				int j = localCursor.getInt(0);

				int m = 192;
				if (j != m) {
					int n = 190;
					if (j == n)
						flag = true;
					else
						flag = false;
				} else {

					flag = true;

				}
			}
		}

		if (localCursor != null)
			localCursor.close();

		return flag;
	}

	/**
	 * Refreshes each `AppInfo` from the downloads provider. It then sets state 3 for items that
	 * are installed and have a download URL. An empty or null list does nothing.
	 */
	public static void refreshDownloads(Context paramContext, ArrayList paramArrayList) {
		if (paramArrayList != null) {
			PackageManager localPackageManager;
			if (paramArrayList.size() > 0) {
				// Locking the list keeps other code that synchronizes on the same list from
				// changing it while items are read and updated.
				synchronized (paramArrayList) {
					for (int j = 0;; j++) {
						if (j >= paramArrayList.size())
							return;
						AppInfo localAppInfo = (AppInfo) paramArrayList.get(j);
						updateTaskStatus(paramContext, localAppInfo);
						localPackageManager = paramContext.getPackageManager();
						try {
							PackageInfo localPackageInfo = localPackageManager.getPackageInfo(localAppInfo.packageName, PackageManager.GET_ACTIVITIES);

							if (localAppInfo.downloadUrl == null)
								continue;
							if (localPackageInfo == null)
								continue;
							// Only reached when `getPackageInfo` did not throw, i.e. the package
							// is installed. An uninstalled package keeps the state from
							// `updateTaskStatus`.
							localAppInfo.downloadState = 3;
						} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
						}
					}
				}

			}
		}
	}

	/**
	 * 检查下载状态 0 未下载 1 下载中 2 下载完成 3 已经安装
	 */
	public static void updateTaskStatus(Context paramContext, AppInfo paramAppInfo) {

		// Reads status and file path of the first download row for the app id. The steps below map
		// them to a state, then override with 2 if the package is already installed.
		Cursor localCursor = null;
		try {
			int i;

			if (paramAppInfo.id >= 0) {
				ContentResolver localContentResolver1 = paramContext.getContentResolver();
				Uri uri = DownloadsContract.contentUri;
				String projection[] = new String[2];
				projection[0] = "status";
				projection[1] = "_data";
				String selection = String.format("%s=?", "app_id");
				String selectParms[] = new String[1];
				selectParms[0] = String.valueOf(paramAppInfo.id);

				localCursor = localContentResolver1.query(uri, projection, selection, selectParms, null);
			} else {
				localCursor = null;
			}

			// A negative id, a failed query or no row all mean state 0.
			if ((localCursor == null) || (!localCursor.moveToFirst())) {
				paramAppInfo.downloadState = 0;
			} else {
				i = localCursor.getInt(0);
				String str = localCursor.getString(1);
				if (i == 192) {
					paramAppInfo.downloadState = 1;
				} else if (DownloadStatus.isSuccess(i)) {
					// A successful download counts as state 2 only while its file still exists;
					// then `apkPath` is set so the APK can be installed. A deleted file falls back
					// to 0.
					File localFile = new File(str);
					if (localFile.exists()) {
						paramAppInfo.downloadState = 2;
						paramAppInfo.apkPath = str;
					} else {
						paramAppInfo.downloadState = 0;
					}
				} else {
					paramAppInfo.downloadState = 0;
				}

			}

			String str = paramAppInfo.packageName;
			// Runs after the cursor checks, so an installed package always ends at state 2,
			// whatever the download row said.
			if (isPackageInstalled(paramContext, str)) {
				paramAppInfo.downloadState = 2;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			// Closed in `finally`, so the cursor is released even when an exception is caught
			// above.
			if (localCursor != null)
				localCursor.close();
		}
	}

	/**
	 * Finds the first item whose id and package name match the intent extras. It updates that item
	 * from the intent action and returns its index, or -1 if there is no match.
	 */
	public static int findAndUpdateTask(Intent paramIntent, ArrayList paramArrayList, ArrayList paramArrayList1) {
		int index = -1;

		// A missing `appId` extra defaults to -1, which matches only items whose id is -1.
		int i = paramIntent.getIntExtra("appId", -1);
		String str1 = paramIntent.getStringExtra("packageName");
		// If the list shrinks while it is being scanned, the resulting `IndexOutOfBoundsException`
		// ends the search with -1.
		try {
			if (paramArrayList != null) {
				if (paramArrayList.size() <= 0)
					return index;
				int size = paramArrayList.size();
				for (int i2 = 0;; i2++) {
					if (i2 >= size)
						return index;
					AppInfo localAppInfo = (AppInfo) paramArrayList.get(i2);
					if (localAppInfo == null)
						continue;
					if (localAppInfo.id != i)
						continue;
					if (!localAppInfo.packageName.equals(str1))
						continue;
					// "download_complete" sets state 2 and "download_error" sets state 0. Any
					// other action leaves the state unchanged but still notifies listeners.
					if (paramIntent.getAction().equals("download_complete")) {
						localAppInfo.downloadState = 2;
					} else if (paramIntent.getAction().equals("download_error")) {
						localAppInfo.downloadState = 0;
					}
					// Every listener is told about the matched item, in list order.
					if (paramArrayList1 != null) {
						for (int i3 = 0; i3 < paramArrayList1.size(); i3++) {
							((ItemListener) paramArrayList1.get(i3)).onItemChanged(localAppInfo);
						}
					}
					index = i2;
					return index;

				}
			}
		} catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {

		}
		return index;

	}

	/**
	 * True only if the package is found and has a positive version code; a lookup failure gives
	 * false.
	 */
	public static boolean isPackageInstalled(Context paramContext, String paramString) {
		boolean flag = false;
		PackageInfo localPackageInfo;
		try {
			localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramString, PackageManager.GET_ACTIVITIES);
			if (localPackageInfo.versionCode > 0)
				flag = true;
		} catch (Exception localException) {

		}
		return flag;
	}

	/**
	 * "mounted" is the string value of `Environment.MEDIA_MOUNTED`.
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	/**
	 * Re-enables `DownloadExtraReceiver` when it has been explicitly disabled, then starts
	 * `DownloadService` unless `isServiceRunning` already sees it.
	 */
	public static void ensureDownloadService(Context paramContext, PackageManager paramPackageManager) {
		ComponentName receiver = new ComponentName(paramContext, DownloadExtraReceiver.class);
		// Only the explicit disabled state is changed; the default state is left alone.
		// `DONT_KILL_APP` keeps the app's process alive through the change.
		if (paramPackageManager.getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
			paramPackageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);

		if (!isServiceRunning(paramContext, DownloadService.class.getName())) {
			Intent intent = new Intent(paramContext, DownloadService.class);
			paramContext.startService(intent);
		}

	}

	/**
	 * Starts `LogService` unless `isServiceRunning` already finds it by class name.
	 */
	public static void ensureLogService(Context paramContext) {
		if (!isServiceRunning(paramContext, LogService.class.getName())) {
			Intent localIntent = new Intent(paramContext, LogService.class);
			paramContext.startService(localIntent);
		}

	}

	/**
	 * Uses the cached value first, then the "uuid" preference, and only generates a random UUID
	 * when both are absent.
	 */
	public static String getDeviceUuid(Context paramContext) {
		if (deviceUuid == null) {
			String str1 = PreferenceManager.getDefaultSharedPreferences(paramContext).getString("uuid", null);
			if (str1 != null) {
				deviceUuid = str1;
			} else {
				UUID localUUID = UUID.randomUUID();
				SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(paramContext).edit();
				String str2 = localUUID.toString();
				localEditor.putString("uuid", str2);
				// `commit` writes synchronously, so the new UUID is stored before it is returned
				// and the same id comes back after a restart.
				localEditor.commit();
				deviceUuid = localUUID.toString();
			}
		}
		return deviceUuid;
	}

	/**
	 * Reads the "channel" preference first. If it is empty, the value comes from the manifest
	 * meta-data of `AppConstants.packageName`. Errors are printed and the value read so far is
	 * returned.
	 */
	public static String getChannel(Context context) {
		String str = "";
		try {
			str = PreferenceManager.getDefaultSharedPreferences(context).getString("channel", "");
			if (StringUtil.isEmpty(str)) {
				PackageManager localPackageManager = context.getPackageManager();
				ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(AppConstants.packageName, PackageManager.GET_META_DATA);
				if (localApplicationInfo.metaData != null) {
					str = localApplicationInfo.metaData.getString("QIUQIUSOU_CHANNEL");
					// Stores the manifest value so later calls need only the preference read.
					PreferenceManager.getDefaultSharedPreferences(context).edit().putString("channel", str).commit();
				}
			}
		} catch (Throwable localThrowable) {

			localThrowable.printStackTrace();

		}

		return str;
	}

	/**
	 * Returns "versionCode|versionName", e.g. code 15 and name "2.1" give "15|2.1", or "" when the
	 * package info is not found.
	 */
	public static String getAppVersion(Context paramContext) {
		String str = "";
		PackageManager localPackageManager = paramContext.getPackageManager();
		PackageInfo localPackageInfo = findPackageInfo(localPackageManager, AppConstants.packageName);
		if (localPackageInfo != null) {
			int i = localPackageInfo.versionCode;
			String str2 = localPackageInfo.versionName;
			str = i + "|" + str2;
		}
		return str;
	}

	/**
	 * Returns 0 when the package info for `AppConstants.packageName` is not found.
	 */
	public static int getAppVersionCode(Context paramContext) {
		int i = 0;
		PackageManager localPackageManager = paramContext.getPackageManager();
		PackageInfo localPackageInfo = findPackageInfo(localPackageManager, AppConstants.packageName);
		if (localPackageInfo != null) {
			i = localPackageInfo.versionCode;
		}
		return i;
	}

	/**
	 * Places each APK in a bucket folder by id modulo 5000. For example, 123456 gives 3456, so the
	 * URL ends "/s/apk/3456/123456.apk".
	 */
	public static String buildApkUrl(int paramInt) {
		// Java's % keeps the sign, so a negative id gives a negative bucket, e.g. -7 gives -7.
		int i = paramInt % 5000;
		return "https://res.appstore.example/s/apk/" + i + File.separator + paramInt + ".apk";
	}

}
