// Stand-in for Baidu's ad SDK settings (the ad SDK is not served): nothing to set.
package com.baidu.mobads;

public class AdSettings {
    public static void setSupportHttps(boolean supportHttps) {
    }
}
