/*
 * Mutable data holder with getters and setters and no checks. Its int fields read 0 and its String
 * fields read null until set.
 */
package com.veldadex.jiangjiumeng.bean;

public class RecAppInfo {

    /**
     * Kept under the same spelling as its accessors, getCsmInUs and setCsmInUs.
     */
    private int csmInUs;
    private String module;
    private String res;
    /**
     * The underscore name carries into the accessors getSource_prefix and setSource_prefix.
     */
    private String source_prefix;
    private int svrtm;
    private String url;
    private int version;

    public int getCsmInUs() {
        return csmInUs;
    }

    public void setCsmInUs(int csmInUs) {
        this.csmInUs = csmInUs;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getSource_prefix() {
        return source_prefix;
    }

    public void setSource_prefix(String source_prefix) {
        this.source_prefix = source_prefix;
    }

    public int getSvrtm() {
        return svrtm;
    }

    public void setSvrtm(int svrtm) {
        this.svrtm = svrtm;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // String fields are shown in single quotes, and an unset one prints as 'null'.
        return "RecAppInfo{" +
                "csmInUs=" + csmInUs +
                ", module='" + module + '\'' +
                ", res='" + res + '\'' +
                ", source_prefix='" + source_prefix + '\'' +
                ", svrtm=" + svrtm +
                ", url='" + url + '\'' +
                ", version=" + version +
                '}';
    }
}
