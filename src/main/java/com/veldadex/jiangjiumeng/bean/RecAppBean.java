/*
 * Data holder for one recommended app: its name, package name, download URL and image, all strings
 * that stay null until filled.
 */
package com.veldadex.jiangjiumeng.bean;

public class RecAppBean {

    private String appname;
    private String apkname;
    private String downloadurl;
    private String image;

    public String getAppname() {
        return appname;
    }

    public String getApkname() {
        return apkname;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getImage() {
        return image;
    }
}
