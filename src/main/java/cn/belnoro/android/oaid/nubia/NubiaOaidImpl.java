/*
 * Obtains an OAID on Android 10 and later by calling the getOAID method of a system content
 * provider and reading the code and id fields of the returned bundle. getOaid first checks
 * isSupported, then acquires a provider client and releases it in the finally block whenever one
 * was acquired. A missing provider, a null bundle, a nonzero code, or an error thrown before the
 * id is read all leave the result null.
 */
package cn.belnoro.android.oaid.nubia;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import cn.belnoro.android.oaid.OaidProvider;
import cn.belnoro.android.utils.GELog;

/**
 * nubia
 * - Reads the OAID from the nubia identity content provider.
 */
class NubiaOaidImpl implements OaidProvider {

    private static final String TAG = "GE.NubiaImpl";

    private final Context context;

    public NubiaOaidImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        // Support depends only on the API level (Q is Android 10, API 29); the device itself is
        // not probed here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    public String getOaid() {
        if (!isSupported()) {
            GELog.i(TAG, "Only supports Android 10.0 and above for Nubia");
            return null;
        }
        String oaid = null;
        ContentProviderClient client = null;
        try {
            Uri uri = Uri.parse("content://cn.nubia.identity/identity");
            // acquireContentProviderClient returns null when no provider serves this authority;
            // the call is then skipped and null is returned.
            client = context.getContentResolver().acquireContentProviderClient(uri);
            if (client != null) {
                Bundle bundle = client.call("getOAID", null, null);
                if (bundle == null) {
                    GELog.i(TAG, "OAID query failed: bundle is null");
                    return null;
                }
                // A missing code defaults to -1, so only an explicit 0 reads the id. Any other
                // code still reaches the success log, with a null OAID.
                int result = bundle.getInt("code", -1);
                if (result == 0) {
                    oaid = bundle.getString("id");
                }
                GELog.i(TAG, "OAID query success: " + oaid);
            }
        } catch (Throwable exception) {
            GELog.e(TAG, exception.getMessage());
        } finally {
            // This also runs on the early return for a null bundle, so the client is released on
            // that path too.
            if (client != null) {
                client.release();
            }
        }
        return oaid;
    }

}
