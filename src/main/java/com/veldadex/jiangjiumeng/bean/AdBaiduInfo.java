/*
 * Nested data holder read as getList().getAdInfo().getPublish(); no level has a default, so any of
 * them may be null if left unfilled.
 */
package com.veldadex.jiangjiumeng.bean;

public class AdBaiduInfo {

    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public static class ListBean {

        private AdBaiduInfoBean adInfo;

        public AdBaiduInfoBean getAdInfo() {
            return adInfo;
        }

        public static class AdBaiduInfoBean {

            private String publish;

            public String getPublish() {
                return publish;
            }
        }
    }
}
