package com.veldadex.jiangjiumeng.bean;

import java.util.List;

/**
 * Nested data holder under info with two lists. Set recommendations each give a set id, name and
 * icon. Link recommendations each describe a card with a description, two labels, an icon, a jump
 * type with its URL, and a set id.
 */
public class RecStartInfo {

    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {

        /**
         * Either list may be null rather than empty when the data has no such entries.
         */
        private List<SetRecommendBean> setRecommend;
        private List<LinkRecommendBean> linkRecommend;

        public List<SetRecommendBean> getSetRecommend() {
            return setRecommend;
        }

        public List<LinkRecommendBean> getLinkRecommend() {
            return linkRecommend;
        }

        /**
         * A set shown by name and icon; setId identifies which set is meant.
         */
        public static class SetRecommendBean {

            /**
             * A primitive int, so it reads 0, not null, when the value was never filled.
             */
            private int setId;
            private String name;
            private String iconUrl;

            public int getSetId() {
                return setId;
            }

            public String getName() {
                return name;
            }

            public String getIconUrl() {
                return iconUrl;
            }
        }

        /**
         * One card; jumpType, jumpUrl and setId together say where a tap on it leads.
         */
        public static class LinkRecommendBean {

            private String name;
            private String desc;
            private String firstLabelName;
            private String secondLabelName;
            private String iconUrl;
            /**
             * A numeric code kept as a plain int; it is 0 when unfilled, like setId below.
             */
            private int jumpType;
            private String jumpUrl;
            /**
             * Also a primitive, so a card with no set reads 0 here.
             */
            private int setId;

            public String getName() {
                return name;
            }

            public String getDesc() {
                return desc;
            }

            public String getFirstLabelName() {
                return firstLabelName;
            }

            public String getSecondLabelName() {
                return secondLabelName;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public int getJumpType() {
                return jumpType;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public int getSetId() {
                return setId;
            }
        }
    }
}
