/*
 * Builds JSON arrays describing the device's processes and packages. Each method queries
 * ActivityManager or PackageManager through the activity returned by AppActivity.getAppActivity(),
 * so that activity must exist when a method is called. Packages are sorted by the system flag: one
 * method keeps installed packages without FLAG_SYSTEM, another keeps launcher activities whose app
 * has it, and a third lists every activity that handles a market details link. No state is kept
 * between calls, and each call returns a new array.
 */
package com.jalrazo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cocos.game.AppActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppMgr {

    /**
     * Each process becomes one object such as
     * {"pid":1234,"processName":"com.x","pkgList":["com.x"]}, with the package array copied
     * element by element.
     */
    public static JSONArray getRunningAppProcesses() throws JSONException {
        ActivityManager am = (ActivityManager) AppActivity.getAppActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        JSONArray jarray = new JSONArray();
        for (ActivityManager.RunningAppProcessInfo info : processList) {
            JSONObject jo = new JSONObject();
            JSONArray pkgList = new JSONArray();
            jo.put("pid", info.pid);
            jo.put("processName", info.processName);
            for (int j = 0; j < info.pkgList.length; ++j) {
                pkgList.put(info.pkgList[j]);
            }
            jo.put("pkgList", pkgList);
            jarray.put(jo);
        }
        return jarray;
    }

    /**
     * 返回所有非系统应用（用户自己安装的应用）
     */
    public static JSONArray getInstalledApps() throws JSONException {
        PackageManager packageManager = AppActivity.getAppActivity().getPackageManager();
        // Flag 0 requests no optional package details; only packageName and the application label
        // are read below.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        JSONArray app_list = new JSONArray();
        for (PackageInfo packageInfo : packages) {
            // Packages whose application carries FLAG_SYSTEM are skipped, so preinstalled apps do
            // not appear in this list.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            JSONObject jobj = new JSONObject();
            jobj.put("packageName", packageInfo.packageName);
            jobj.put("appName", packageInfo.applicationInfo.loadLabel(packageManager).toString());
            app_list.put(jobj);
        }
        return app_list;
    }

    /**
     * 返回预装的应用(当然用户自己安装的系统应用也会在这里，没区别，只要是系统级权限的都有)
     */
    public static JSONArray getInstalledSysApps() throws JSONException {
        JSONArray app_list = new JSONArray();
        // This queries launcher activities rather than packages. A system app with no launcher
        // entry is not listed, and an app with several launcher activities appears once per
        // activity.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = AppActivity.getAppActivity().getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo info : list) {
            // The test > 0 behaves like != 0 because FLAG_SYSTEM is a single positive bit.
            if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                JSONObject jobj = new JSONObject();
                jobj.put("packageName", info.activityInfo.packageName);
                jobj.put("appName", info.activityInfo.applicationInfo.loadLabel(packageManager).toString());
                app_list.put(jobj);
            }
        }
        return app_list;
    }

    /**
     * 应用宝、酷安、觅。。。
     */
    public static JSONArray getInstalledMarketPkgs() throws JSONException {
        JSONArray app_list = new JSONArray();
        Intent localIntent = new Intent();
        localIntent.setAction(Intent.ACTION_VIEW);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Resolution depends only on the scheme and the intent filter, so a details URI with an
        // empty id returns every activity that handles market links.
        localIntent.setData(Uri.parse("market://details?id="));
        PackageManager packageManager = AppActivity.getAppActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(localIntent, 0);
        // With no handlers the array comes back empty. Entries are not filtered by the system
        // flag, and one package may appear several times if it declares several handlers.
        if (list != null && list.size() != 0) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                ResolveInfo info = list.get(i);
                ActivityInfo activityInfo = info.activityInfo;
                JSONObject jobj = new JSONObject();
                jobj.put("packageName", activityInfo.packageName);
                jobj.put("appName", activityInfo.applicationInfo.loadLabel(packageManager).toString());
                app_list.put(jobj);
            }
        }
        return app_list;
    }
}
