/*
 * Reads this app's manifest meta-data at process start and copies it into the shared SdkState
 * singleton, so later SDK code sees channel, key, platform and reporting flags. When no report
 * platform is declared, an "mg_"-prefixed APK zip comment can supply the SDK name instead. The
 * report platform string turns on at most one of four reporting flags, and "baidu" also sets up
 * the Baidu action SDK from its own meta-data keys. SdkStyle display settings are then set whether
 * or not the manifest could be read.
 */
package com.syvador.game.slsdk;

import sdk.state.SdkState;
import sdk.core.common.base.tools.ApkCommentReader;
import sdk.core.common.base.tools.SdkStyle;
import app.ui.dialog.SdkUtil;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.mobads.action.BaiduAction;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.io.File;

/**
 * As the Application subclass, its onCreate runs before any activity, so the state set here is in
 * place when game screens start.
 */
public class SLApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // GET_META_DATA is needed for metaData to be filled in; if the package lookup throws,
            // every SdkState assignment below is skipped.
            ApplicationInfo applicationInfo = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // A missing channel id reads as 0, so channelId becomes "0".
            String channelId = String.valueOf(applicationInfo.metaData.getInt("sl_channel_id"));
            String sdkAppKey = SdkUtil.nullToEmpty(applicationInfo.metaData.getString("sl_app_key"));
            String sdkName = SdkUtil.nullToEmpty(applicationInfo.metaData.getString("sl_channel"));
            String reportPlatform = applicationInfo.metaData.getString("sl_report_platform");
            // Bundle.getBoolean gives false for a missing key, so each flag read this way defaults
            // to off.
            boolean reportPayAll  = applicationInfo.metaData.getBoolean("sl_report_pay_all");
            // The zip comment is consulted only when no report platform is configured.
            if (SdkUtil.nullToEmpty(reportPlatform).length() == 0) {
                // 解析zip data comment内容
                try {
                    String apkpath = this.getPackageCodePath();
                    String comment = ApkCommentReader.readZipComment(new File(apkpath));
                    SdkUtil.logDebug("读取到zip comment内容：" + comment);
                    // For example, a comment "mg_demo" gives sdkName "demo" after substring(3); a
                    // comment without the prefix keeps the manifest's sdk name.
                    if (SdkUtil.nullToEmpty(comment).length() > 0 && comment.startsWith("mg_")) {
                        sdkName = comment.substring(3);
                    }
                } catch (Exception e) {
                    // A failed read is only logged, and sdkName keeps its manifest value.
                    SdkUtil.logDebug("解析zip comment失败");
                }
            }
            boolean showPolicy = applicationInfo.metaData.getBoolean("sl_show_policy");
            boolean openPermission = applicationInfo.metaData.getBoolean("sl_open_permission");

            try {
                boolean showGjCenter = applicationInfo.metaData.getBoolean("sl_show_gj_center");
                SdkState.instance.isAncientSwordGame = showGjCenter;
            } catch (Exception e) {}
            // Matching is exact and case-sensitive, so an unknown or missing value enables none of
            // the four flags.
            if ("toutiao".equals(reportPlatform)) {
                SdkState.instance.toutiaoEnabled = true;
            } else if ("baidu".equals(reportPlatform)) {
                SdkState.instance.baiduEnabled = true;
            } else if("gdt".equals(reportPlatform)) {
                SdkState.instance.gdtEnabled = true;
            } else if ("ks".equals(reportPlatform)) {
                SdkState.instance.kuaishouEnabled = true;
            }
            String sdkPlatform = applicationInfo.metaData.getString("sl_sdk_platform");
            // Any value except "other" selects the syvador platform, including a missing key, so
            // otherPlatform is set only by an exact "other".
            if ("syvador".equals(sdkPlatform) || !"other".equals(sdkPlatform)) {
                SdkState.instance.accountMode = true;
            } else {
                SdkState.instance.otherPlatform = true;
            }
            SdkState.instance.appKey = sdkAppKey;
            SdkState.instance.channelId = channelId;
            SdkState.instance.showPolicy = showPolicy;
            SdkState.instance.openPermission = openPermission;
            SdkState.instance.reportAllDays = reportPayAll;
            // Because this is set true before the Baidu block, the Baidu print log below is always
            // switched on.
            SdkState.instance.debugEnabled = true;

            // An empty name leaves any sdkName already held in SdkState unchanged.
            if (sdkName.length() > 0) {
                SdkState.instance.sdkName = sdkName;
            }

            if (SdkState.instance.baiduEnabled) {
                try {
                    // A missing id reads as 0 and is widened to long for BaiduAction.init.
                    long appId = applicationInfo.metaData.getInt("sl_report_baidu_appid");
                    String appKey = SdkUtil.nullToEmpty(applicationInfo.metaData.getString("sl_report_baidu_appkey"));

                    // 设置为false，不处理、传递剪贴板的任何内容
                    BaiduAction.enableClip(false);
                    BaiduAction.setPrintLog(SdkState.instance.debugEnabled);
                    // 初始化百度sdk
                    BaiduAction.init(this, appId, appKey);
                    BaiduAction.setActivateInterval(SLGameSDK.context, 30);
                    SdkUtil.logDebug("baidu 渠道上报初始化成功。。。");
                } catch (Exception e) {
                    // Any Baidu setup error is caught here, so the SdkStyle settings after the
                    // outer try still run.
                    SdkUtil.logDebug("读错mannifext meta - baidu参数错误:" + e.toString());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            SdkUtil.logDebug("获取manifest失败:" + e.toString());
        }

        // This block always runs, even when the manifest lookup fails, and forces text size 14.
        SdkStyle.textSize = 14;
        SdkStyle.setVisible(true);
        SdkStyle.setClickable(true);
        SdkStyle.setLogEnabled(false);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
