// Stand-in for Baidu's ad landing page settings (the ad SDK is not served): nothing to set.
package com.baidu.mobads;

public class AppActivity {
    public enum ActionBarColorTheme {
        ACTION_BAR_NAVYBLUE_THEME
    }

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
    }
}
