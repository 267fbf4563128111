/*
 * Lazily builds two shared XBLmfsjApi instances, one from each ApiRetrofit getter, and caches them
 * in static fields. One lock guards both, so racing first callers build each instance only once,
 * and later calls return the cached object.
 */
package com.veldadex.jiangjiumeng.api;

public class ApiFactory {
    protected static final Object monitor = new Object();
    static XBLmfsjApi mXblmfsjApi = null;

    static XBLmfsjApi mXblmfsjADApi = null;

    public static XBLmfsjApi getXblmfsjApi() {
        // One shared monitor, so a call for one instance waits while the other is being built.
        synchronized (monitor) {
            if (mXblmfsjApi == null) {
                mXblmfsjApi = new ApiRetrofit().getXblmfsjApi();
            }
            return mXblmfsjApi;
        }
    }



    public static XBLmfsjApi getXblmfsjADApi() {
        synchronized (monitor) {
            if (mXblmfsjADApi == null) {
                mXblmfsjADApi = new ApiRetrofit().getXblmfsjADApi();
            }
            return mXblmfsjADApi;
        }
    }

}
