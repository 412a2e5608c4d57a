/*
 * Contract for a source that reports support and supplies an OAID.
 */
package cn.belnoro.android.oaid;

public interface OaidProvider {
    boolean isSupported();

    String getOaid();
}
