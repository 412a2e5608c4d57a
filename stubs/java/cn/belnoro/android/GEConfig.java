// Stand-in for the GravityEngine SDK's GEConfig: the context and access token that
// GravityEngineSDK.setupAndStart starts with.
package cn.belnoro.android;

import android.content.Context;

public class GEConfig {
    private final Context context;
    private final String accessToken;

    private GEConfig(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static GEConfig getInstance(Context context, String accessToken) {
        return new GEConfig(context, accessToken);
    }

    public Context getContext() {
        return context;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
