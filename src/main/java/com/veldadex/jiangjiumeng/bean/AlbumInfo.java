/*
 * Nested data holder for an album reply: result, then resList, a list of songs that each carry
 * title, image and videoUrl strings.
 */
package com.veldadex.jiangjiumeng.bean;

import java.util.List;

public class AlbumInfo {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        /**
         * Left null, not empty, if never filled, so callers iterating it check for null first.
         */
        private List<SongBean> resList;

        public List<SongBean> getResList() {
            return resList;
        }

        public static class SongBean {

            private String title;
            private String image;
            private String videoUrl;

            public String getTitle() {
                return title;
            }

            public String getImage() {
                return image;
            }

            public String getVideoUrl() {
                return videoUrl;
            }
        }
    }
}
