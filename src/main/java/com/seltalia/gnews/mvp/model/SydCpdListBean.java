/*
 * Models a response envelope: an int code, a message and a DataBean that carries two identifier
 * strings, a list of integer offsets and a list of MaterialsBean entries. Each MaterialsBean
 * describes one app item with text, package and version fields, a TrackerBean holding one string
 * list per named stage, and a list of AssetsBean. Every nested class is a non-static inner class
 * with private fields and getters only, so values arrive through whatever fills the fields
 * reflectively; the snake_case field names are exactly the keys a field-based mapper matches.
 */
package com.seltalia.gnews.mvp.model;

import java.io.Serializable;
import java.util.List;

public class SydCpdListBean implements Serializable {

    private DataBean data;
    /**
     * Getters only; code reads 0 and message null until populated.
     */
    private int code;
    private String message;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public class DataBean implements Serializable {

        private String uukey;
        private String uuid;
        private List<MaterialsBean> materials;
        /**
         * List<Integer> holds boxed values, so an element may be null and unboxing it into an int
         * throws NullPointerException.
         */
        private List<Integer> offset;

        public String getUukey() {
            return uukey;
        }

        public String getUuid() {
            return uuid;
        }

        public List<MaterialsBean> getMaterials() {
            return materials;
        }

        public List<Integer> getOffset() {
            return offset;
        }

        public class MaterialsBean implements Serializable {

            private String description;
            /**
             * Declared as Object, as are creative_type, dl_count, star and intro; the runtime
             * class depends on what filled it, so callers must check with instanceof before
             * casting.
             */
            private Object duration;
            private String app_url;
            /**
             * Boxed Integer, like bytes, so it may be null; assigning it to an int without a check
             * throws NullPointerException.
             */
            private Integer app_ver_code;
            private String app_name;
            private Integer bytes;
            private Object creative_type;
            private TrackerBean tracker;
            private Object dl_count;
            /**
             * Stored as received; nothing here compares it against any data.
             */
            private String md5;
            private String app_ver_name;
            private String app_apk_name;
            private String icons;
            private String title;
            private Object star;
            private Object intro;
            private List<AssetsBean> assets;

            public String getDescription() {
                return description;
            }

            public Object getDuration() {
                return duration;
            }

            public String getApp_url() {
                return app_url;
            }

            public Integer getApp_ver_code() {
                return app_ver_code;
            }

            public String getApp_name() {
                return app_name;
            }

            public Integer getBytes() {
                return bytes;
            }

            public Object getCreative_type() {
                return creative_type;
            }

            public TrackerBean getTracker() {
                return tracker;
            }

            public Object getDl_count() {
                return dl_count;
            }

            public String getMd5() {
                return md5;
            }

            public String getApp_ver_name() {
                return app_ver_name;
            }

            public String getApp_apk_name() {
                return app_apk_name;
            }

            public String getIcons() {
                return icons;
            }

            public String getTitle() {
                return title;
            }

            public Object getStar() {
                return star;
            }

            public Object getIntro() {
                return intro;
            }

            public List<AssetsBean> getAssets() {
                return assets;
            }

            /**
             * Each list may be null when its stage is absent; iterate only after a null check.
             */
            public class TrackerBean implements Serializable {

                private List<String> install_finish;
                private List<String> show;
                private List<String> download_start;
                private List<String> download_finish;
                private List<String> activation;
                private List<String> install_start;
                private List<String> clikc;

                public List<String> getInstall_finish() {
                    return install_finish;
                }

                public List<String> getShow() {
                    return show;
                }

                public List<String> getDownload_start() {
                    return download_start;
                }

                public List<String> getDownload_finish() {
                    return download_finish;
                }

                public List<String> getActivation() {
                    return activation;
                }

                public List<String> getInstall_start() {
                    return install_start;
                }

                public List<String> getClikc() {
                    return clikc;
                }
            }

            /**
             * Has no accessors: its private fields can be read only by code inside SydCpdListBean,
             * since Java lets a top-level class reach private members of its nested classes, or by
             * reflection.
             */
            public class AssetsBean implements Serializable {

                private Object width;
                private Object height;
                private String url;
            }
        }
    }
}
