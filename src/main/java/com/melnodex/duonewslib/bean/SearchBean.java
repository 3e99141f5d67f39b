/*
 * Gson turns a search response into this tree: the top level carries count, has_more and a data
 * array, each data element becomes a SearchItem, and an item's cover_image_list and middle_image
 * objects become SearchCoverImage and SearchMiddleImage, whose url_list arrays hold objects with a
 * single url. Every field takes its JSON key from SerializedName except isRead, which Gson matches
 * by its own field name. Keys absent from the JSON leave numbers at 0, booleans false and
 * references null, so callers must check lists and nested images before use.
 */
package com.melnodex.duonewslib.bean;

import com.melnodex.duonewslib.ad.AdData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchBean extends BaseBean {


    /**
     * Read straight from the JSON and not derived from data, so nothing keeps it equal to
     * getData().size(); a value beyond int range makes Gson fail the whole parse.
     */
    @SerializedName("count")
    private int count;
    /**
     * A missing has_more key gives false, the same as an explicit false, so the two cases cannot
     * be told apart.
     */
    @SerializedName("has_more")
    private boolean hasMore;
    /**
     * Each element of the JSON data array becomes one SearchItem; a missing or null data key
     * leaves this null rather than an empty list.
     */
    @SerializedName("data")
    private List<SearchItem> data;

    public int getCount() {
        return count;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this bean.
     */
    public List<SearchItem> getData() {
        return data;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(List<SearchItem> data) {
        this.data = data;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public String toString() {
        // String concatenation renders a null data list as the text null and otherwise uses the
        // list's own toString, which prints each SearchItem with whatever toString it inherits.
        return "SearchBean{" +
                "count=" + count +
                ", hasMore=" + hasMore +
                ", data=" + data +
                '}';
    }

    /**
     * One search hit; its setters and getters only move values in and out, with no checks or
     * conversions.
     */
    public static class SearchItem extends AdData {

        /**
         * Has no SerializedName, so only a JSON key spelled isRead would set it; otherwise it is
         * false after parsing and setRead changes it later.
         */
        @Expose
        private boolean isRead = false;

        @SerializedName("has_gallery")
        private boolean hasGallery;
        @SerializedName("has_video")
        private boolean hasVideo;

        public boolean isRead() {
            return isRead;
        }

        public boolean isHasGallery() {
            return hasGallery;
        }

        public boolean isHasVideo() {
            return hasVideo;
        }

        /**
         * abstract is a Java keyword, so the JSON abstract text is stored under summary.
         */
        @SerializedName("abstract")
        private String summary;
        @SerializedName("article_type")
        private int articleType;
        @SerializedName("article_url")
        private String articleUrl;
        /**
         * behot_time is read into an int; a JSON value above 2147483647 makes Gson throw and abort
         * parsing of the whole response.
         */
        @SerializedName("behot_time")
        private int behotTime;
        @SerializedName("bury_count")
        private int buryCount;
        @SerializedName("cell_type")
        private int cellType;
        @SerializedName("comment_count")
        private int commentCount;
        /**
         * Despite the key's name this is one object, not a list: a JSON array under
         * cover_image_list makes Gson throw JsonSyntaxException because it expects an object.
         */
        @SerializedName("cover_image_list")
        private SearchCoverImage coverImageList;
        @SerializedName("cover_mode")
        private int coverMode;
        @SerializedName("digg_count")
        private int diggCount;

        /**
         * The JSON key is spelled gallary_image_count and must stay that way here, or the count
         * silently stays 0.
         */
        @SerializedName("gallary_image_count")
        private int galleryImageCount;
        /**
         * group_id and item_id are longs, so identifiers past the int range, e.g. 6500000000,
         * still parse.
         */
        @SerializedName("group_id")
        private long groupId;

        /**
         * The element type is unknown, so Gson builds generic values: JSON objects become maps,
         * nested arrays become lists and numbers become Double, e.g. 3 turns into 3.0.
         */
        @SerializedName("image_list")
        private List<?> imageList;
        @SerializedName("item_id")
        private long itemId;
        /**
         * Decoded into the same generic values as imageList.
         */
        @SerializedName("large_image_list")
        private List<?> largeImageList;

        /**
         * Also decoded into generic values; a missing key leaves null, not an empty list.
         */
        @SerializedName("filter_words")
        private List<?> filterWords;

        /**
         * A single JSON object decoded into SearchMiddleImage, null when the key is absent.
         */
        @SerializedName("middle_image")
        private SearchMiddleImage middleImage;
        /**
         * Shares the int limit of behot_time: a larger JSON number fails the parse.
         */
        @SerializedName("publish_time")
        private int publishTime;
        @SerializedName("share_url")
        private String shareUrl;
        @SerializedName("source")
        private String source;
        @SerializedName("tag")
        private String tag;
        @SerializedName("tip")
        private int tip;
        @SerializedName("title")
        private String title;
        @SerializedName("url")
        private String url;

        /**
         * video_duration and video_watch_count are ints that stay 0 when the JSON has no such
         * keys, e.g. for an entry without video.
         */
        @SerializedName("video_duration")
        private int videoDuration;
        /**
         * A String field, so a numeric JSON value is still accepted; Gson reads a number into a
         * String field as its text.
         */
        @SerializedName("video_id")
        private String videoId;
        @SerializedName("video_watch_count")
        private int videoWatchCount;


        public int getVideoWatchCount() {
            return videoWatchCount;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setArticleType(int articleType) {
            this.articleType = articleType;
        }

        public void setArticleUrl(String articleUrl) {
            this.articleUrl = articleUrl;
        }

        public void setBehotTime(int behotTime) {
            this.behotTime = behotTime;
        }

        public void setBuryCount(int buryCount) {
            this.buryCount = buryCount;
        }

        public void setCellType(int cellType) {
            this.cellType = cellType;
        }

        /**
         * Mutates this item in place, so every list holding the same SearchItem sees the new read
         * state.
         */
        public void setRead(boolean read) {
            isRead = read;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public void setCoverImageList(SearchCoverImage coverImageList) {
            this.coverImageList = coverImageList;
        }

        public void setCoverMode(int coverMode) {
            this.coverMode = coverMode;
        }

        public void setDiggCount(int diggCount) {
            this.diggCount = diggCount;
        }

        public void setFilterWords(List<?> filterWords) {
            this.filterWords = filterWords;
        }

        public void setGalleryImageCount(int galleryImageCount) {
            this.galleryImageCount = galleryImageCount;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public void setHasGallery(boolean hasGallery) {
            this.hasGallery = hasGallery;
        }

        public void setHasVideo(boolean hasVideo) {
            this.hasVideo = hasVideo;
        }

        public void setImageList(List<?> imageList) {
            this.imageList = imageList;
        }

        public void setItemId(long itemId) {
            this.itemId = itemId;
        }

        public void setLargeImageList(List<?> largeImageList) {
            this.largeImageList = largeImageList;
        }

        public void setMiddleImage(SearchMiddleImage middleImage) {
            this.middleImage = middleImage;
        }

        public void setPublishTime(int publishTime) {
            this.publishTime = publishTime;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getSummary() {
            return summary;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public int getArticleType() {
            return articleType;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        public void setTip(int tip) {
            this.tip = tip;
        }

        public int getBehotTime() {
            return behotTime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getBuryCount() {
            return buryCount;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getCellType() {
            return cellType;
        }

        public void setVideoDuration(int videoDuration) {
            this.videoDuration = videoDuration;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public void setVideoWatchCount(int videoWatchCount) {
            this.videoWatchCount = videoWatchCount;
        }

        /**
         * May be null when the JSON had no cover_image_list, so check it before reading its url or
         * urlList.
         */
        public SearchCoverImage getCoverImageList() {
            return coverImageList;
        }

        public int getCoverMode() {
            return coverMode;
        }

        public int getDiggCount() {
            return diggCount;
        }

        /**
         * Elements are Gson's generic values (maps, lists, strings, Double, Boolean), so callers
         * must cast to match what the JSON held.
         */
        public List<?> getFilterWords() {
            return filterWords;
        }

        public int getGalleryImageCount() {
            return galleryImageCount;
        }

        public long getGroupId() {
            return groupId;
        }



        public List<?> getImageList() {
            return imageList;
        }

        public long getItemId() {
            return itemId;
        }

        public List<?> getLargeImageList() {
            return largeImageList;
        }

        public SearchMiddleImage getMiddleImage() {
            return middleImage;
        }

        public int getPublishTime() {
            return publishTime;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public String getSource() {
            return source;
        }

        public String getTag() {
            return tag;
        }

        public int getTip() {
            return tip;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public int getVideoDuration() {
            return videoDuration;
        }

        public String getVideoId() {
            return videoId;
        }

        /**
         * Describes one image by size, mimetype, uri and url, plus further addresses under
         * url_list, each wrapped in an object holding one url.
         */
        public static class SearchCoverImage {

            /**
             * height and width stay 0 when omitted; int math on them truncates, e.g. 640 / 360
             * gives 1, and dividing by a missing height of 0 throws ArithmeticException.
             */
            @SerializedName("height")
            private int height;
            @SerializedName("mimetype")
            private String mimetype;
            @SerializedName("uri")
            private String uri;
            @SerializedName("url")
            private String url;
            @SerializedName("width")
            private int width;
            /**
             * Entries must be JSON objects with a url key, e.g. [{"url":"a"},{"url":"b"}] gives
             * two SearchCoverImageUrl; bare strings in the array make Gson throw.
             */
            @SerializedName("url_list")
            private List<SearchCoverImageUrl> urlList;

            public int getHeight() {
                return height;
            }

            public String getMimetype() {
                return mimetype;
            }

            public String getUri() {
                return uri;
            }

            public String getUrl() {
                return url;
            }

            /**
             * Returned as stored and null when the key is missing, so check it before indexing its
             * first entry.
             */
            public List<SearchCoverImageUrl> getUrlList() {
                return urlList;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setMimetype(String mimetype) {
                this.mimetype = mimetype;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrlList(List<SearchCoverImageUrl> urlList) {
                this.urlList = urlList;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            /**
             * Wraps one url_list entry; an entry without a url key yields a null url.
             */
            public static class SearchCoverImageUrl {

                @SerializedName("url")
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }

        /**
         * Same fields and JSON keys as SearchCoverImage but a separate type, so an instance of one
         * cannot be stored in a field of the other.
         */
        public static class SearchMiddleImage {

            @SerializedName("height")
            private int height;
            @SerializedName("mimetype")
            private String mimetype;
            @SerializedName("uri")
            private String uri;
            @SerializedName("url")
            private String url;
            @SerializedName("width")
            private int width;
            /**
             * Entries decode into SearchMiddleImageUrl under the same object-with-url rule as the
             * cover image list.
             */
            @SerializedName("url_list")
            private List<SearchMiddleImageUrl> urlList;

            public int getHeight() {
                return height;
            }

            public String getMimetype() {
                return mimetype;
            }

            public String getUri() {
                return uri;
            }

            public String getUrl() {
                return url;
            }

            public List<SearchMiddleImageUrl> getUrlList() {
                return urlList;
            }

            /**
             * Like the cover image, width and height are ints read as given and stay 0 when the
             * JSON omits them.
             */
            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setMimetype(String mimetype) {
                this.mimetype = mimetype;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrlList(List<SearchMiddleImageUrl> urlList) {
                this.urlList = urlList;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            /**
             * Wraps one url_list entry of middle_image; a missing url key leaves null.
             */
            public static class SearchMiddleImageUrl {

                @SerializedName("url")
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }
    }
}
