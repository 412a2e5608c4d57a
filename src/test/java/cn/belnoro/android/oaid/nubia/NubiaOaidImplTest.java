/*
 * Robolectric tests that register the Identity provider under the authority cn.nubia.identity and
 * check what NubiaOaidImpl.getOaid returns. An id comes back only when the provider answers
 * getOAID with code 0 on a device reporting Android 10 or later; every other case yields null.
 * Identity keeps its reply and failure switch in static fields shared by all tests, so each test
 * sets broken before relying on them.
 */
package cn.belnoro.android.oaid.nubia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.belnoro.taptap.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class NubiaOaidImplTest extends AppTestBase {

    /** The nubia identity provider: answers getOAID with the bundle set here, or throws. */
    public static class Identity extends ContentProvider {
        /**
         * Static so that the tests can change the provider's reply after Robolectric has created
         * the provider instance.
         */
        static Bundle answer;
        static boolean broken;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (broken) {
                throw new IllegalStateException("identity service died");
            }
            // Any method name other than getOAID gets a null bundle.
            return "getOAID".equals(method) ? answer : null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Builds a reply bundle with an int under "code" and the id string under "id".
     */
    private static Bundle reply(int code, String id) {
        Bundle b = new Bundle();
        b.putInt("code", code);
        b.putString("id", id);
        return b;
    }

    @Test
    public void oaidComesFromTheNubiaIdentityProvider() {
        Identity.broken = false;
        Identity.answer = reply(0, "A1B2-OAID");
        Robolectric.setupContentProvider(Identity.class, "cn.nubia.identity");
        assertEquals("A1B2-OAID", new NubiaOaidImpl(app()).getOaid());
    }

    @Test
    public void oaidIsNullWithoutProviderOnErrorsAndBeforeAndroid10() {
        NubiaOaidImpl impl = new NubiaOaidImpl(app());
        // No provider is registered yet at this point, and getOaid still returns null instead of
        // throwing.
        assertNull(impl.getOaid());
        Robolectric.setupContentProvider(Identity.class, "cn.nubia.identity");
        Identity.broken = false;
        // A non-zero code gives null even though an id is present.
        Identity.answer = reply(1, "A1B2-OAID");
        assertNull(impl.getOaid());
        // A null bundle from the provider also gives null.
        Identity.answer = null;
        assertNull(impl.getOaid());
        // The provider throwing IllegalStateException ends in null too, so getOaid absorbs the
        // failure.
        Identity.broken = true;
        assertNull(impl.getOaid());
        Identity.broken = false;
        Identity.answer = reply(0, "A1B2-OAID");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to P, one level below Android 10, and the finally block restores it so
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            assertNull(impl.getOaid());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The same instance that returned null earlier now returns the id, which shows that
        // getOaid does not cache a null result.
        assertEquals("A1B2-OAID", impl.getOaid());
    }
}
