/*
 * Holds the parts of a Giphy search reply that the app reads: each result's id and two image URLs,
 * the total match count and the meta message. Gson fills the private fields by reflection, so
 * there are no setters and each field name must match its JSON key exactly.
 */
package ir.velderex.editfilm.bean;

import java.util.List;

/**
 * Giphy search response, read with Gson (field names are the JSON keys).
 */
public class JsonData {

    /**
     * Each stays null when its key is absent from the reply.
     */
    private List<DataBean> data;
    private PaginationBean pagination;
    private MetaBean meta;

    public List<DataBean> getData() {
        return data;
    }

    public PaginationBean getPagination() {
        return pagination;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public static class DataBean {
        private String id;
        private ImagesBean images;

        public String getId() {
            return id;
        }

        public ImagesBean getImages() {
            return images;
        }

        public static class ImagesBean {
            private FixedWidthSmallStillBean fixed_width_small_still;
            private DownsizedMediumBean downsized_medium;

            public FixedWidthSmallStillBean getFixed_width_small_still() {
                return fixed_width_small_still;
            }

            public DownsizedMediumBean getDownsized_medium() {
                return downsized_medium;
            }

            public static class FixedWidthSmallStillBean {
                private String url;

                public String getUrl() {
                    return url;
                }
            }

            public static class DownsizedMediumBean {
                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }

    public static class PaginationBean {
        private int total_count;
        private int count;
        private int offset;

        public int getTotal_count() {
            return total_count;
        }
    }

    public static class MetaBean {
        private int status;
        private String msg;
        private String response_id;

        public String getMsg() {
            return msg;
        }
    }
}
