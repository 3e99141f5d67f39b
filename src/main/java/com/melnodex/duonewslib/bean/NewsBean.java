/*
 * Maps a JSON news feed response onto plain Java objects through Gson's SerializedName keys.
 * NewsBean holds the page-level message, has_more flag and article list, and each NewsArticle
 * nests its cover, middle and large images, filter words and author details as static classes.
 * Gson fills fields by key while parsing, and the setters let code build or change the same
 * objects by hand. Nothing is checked, copied or converted on the way in or out: every accessor
 * reads or writes exactly one field. isRead is the one article field with no key string of its
 * own, and it starts false.
 */
package com.melnodex.duonewslib.bean;

import com.melnodex.duonewslib.ad.AdData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of articles plus a message and a has_more flag. Every getter returns the stored reference
 * itself, not a copy, so a list taken from here and then changed shows the change in this bean.
 * Fields never set read as null for objects, 0 for numbers and false for flags.
 */
public class NewsBean extends BaseBean {


    /**
     * Null when the response has no message key, since nothing here supplies a default.
     */
    @SerializedName("message")
    private String message;
    /**
     * A missing has_more key leaves this false, the same as an explicit false, so the two cases
     * cannot be told apart after parsing.
     */
    @SerializedName("has_more")
    private boolean hasMore;
    /**
     * Gson builds each element as NewsArticle from this field's generic type. An absent key leaves
     * null, while an empty JSON array gives an empty list, so callers must handle both before
     * iterating.
     */
    @SerializedName("data")
    private List<NewsArticle> data;


    public List<NewsArticle> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show through
     * getData.
     */
    public void setData(List<NewsArticle> data) {
        this.data = data;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    /**
     * One article entry. Ids are long while every count, time and type code is an int. Some
     * accessor pairs do not share a name: getCoverImage pairs with setCoverImageList and
     * getFilterWord with setFilterWords, so search for both names when renaming.
     */
    public static class NewsArticle extends AdData {
        /**
         * A type code kept as a plain int; nothing here limits which values it may take.
         */
        @SerializedName("article_type")
        private int articleType;
        /**
         * groupId and itemId are long, so an id such as 6500000000, above the int limit of
         * 2147483647, still fits here; the int fields below could not hold it.
         */
        @SerializedName("group_id")
        private long groupId;
        @SerializedName("item_id")
        private long itemId;
        @SerializedName("source")
        private String source;
        @SerializedName("label")
        private String label;
        /**
         * Named summary because abstract is a Java keyword and cannot name a field; the key string
         * stays abstract.
         */
        @SerializedName("abstract")
        private String summary;

        /**
         * url, articleUrl and shareUrl come from three separate keys with no link between them.
         * One can be null while another is set.
         */
        @SerializedName("url")
        private String url;
        /**
         * Stored on its own and not derived from videoId or videoDuration, so the three can
         * disagree.
         */
        @SerializedName("has_video")
        private boolean hasVideo;
        @SerializedName("title")
        private String title;
        @SerializedName("video_duration")
        private int videoDuration;
        @SerializedName("video_watch_count")
        private int videoWatchCount;
        /**
         * The key string reads gallary while the field reads gallery. Renaming the field does not
         * touch the string given to kz, so the two have to be changed separately.
         */
        @SerializedName("gallary_image_count")
        private int galleryImageCount;
        /**
         * Held as an int, so a value above 2147483647 cannot be stored here; publishTime below has
         * the same limit.
         */
        @SerializedName("behot_time")
        private int behotTime;
        /**
         * Counts read as 0 both when the key holds 0 and when it is missing.
         */
        @SerializedName("comment_count")
        private int commentCount;
        /**
         * Independent of galleryImageCount; a true flag with a count of 0, or the reverse, is kept
         * as given.
         */
        @SerializedName("has_gallery")
        private boolean hasGallery;
        @SerializedName("bury_count")
        private int buryCount;
        /**
         * Held as an int, not a boolean, so a JSON true or false under this key fails to parse,
         * and callers compare the number themselves.
         */
        @SerializedName("ban_comment")
        private int banComment;

        @SerializedName("group_source")
        private int groupSource;
        /**
         * The element type is left open, so each element must be checked before it is cast. Unlike
         * the cover and large image lists, it has no class of its own.
         */
        @SerializedName("image_list")
        private List<?> imageList;
        @SerializedName("cell_type")
        private int cellType;
        @SerializedName("tip")
        private int tip;
        /**
         * Kept as text, unlike the long ids above, so leading zeros or letters in the value
         * survive.
         */
        @SerializedName("video_id")
        private String videoId;
        @SerializedName("filter_words")
        private List<FilterWord> filterWords;
        /**
         * A single object rather than a list; null when the key is absent.
         */
        @SerializedName("middle_image")
        private MiddleImage middleImage;
        /**
         * Null when never set; callers reading the name or avatar need to check for that first.
         */
        @SerializedName("user_info")
        private UserInfo2 userInfo;

        /**
         * Nothing here ties this mode to the size of coverImageList, so check the list is non-null
         * and long enough before indexing it.
         */
        @SerializedName("cover_mode")
        private int coverMode;
        /**
         * Element type CoverImage is taken from the generic type when parsing; the list may be
         * null or empty.
         */
        @SerializedName("cover_image_list")
        private List<CoverImage> coverImageList;
        @SerializedName("article_url")
        private String articleUrl;
        /**
         * Typed as LargeImage, unlike imageList, so its elements need no cast.
         */
        @SerializedName("large_image_list")
        private List<LargeImage> largeImageList;
        @SerializedName("tag")
        private String tag;
        @SerializedName("digg_count")
        private int diggCount;

        /**
         * Marked with iz rather than a kz key, unlike the fields around it. It starts false on
         * every new instance, and only setRead changes it.
         */
        @Expose
        private boolean isRead = false;


        @SerializedName("share_url")
        private String shareUrl;
        /**
         * The key string is is_stick while the field is stick, which gives the accessor pair
         * isStick and setStick.
         */
        @SerializedName("is_stick")
        private boolean stick;
        /**
         * A separate key from behot_time; the two values are never compared or synced here.
         */
        @SerializedName("publish_time")
        private int publishTime;


        public UserInfo2 getUserInfo() {
            return userInfo;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public long getItemId() {
            return itemId;
        }

        public String getSource() {
            return source;
        }

        public int getArticleType()  {
            return articleType;
        }

        public String getSummary() {
            return summary;
        }


        public long getGroupId() {
            return groupId;
        }


        public String getUrl() {
            return url;
        }


        public boolean isHasVideo() {
            return hasVideo;
        }

        public int getVideoDuration() {
            return videoDuration;
        }

        public boolean isHasGallery() {
            return hasGallery;
        }


        public int getGroupSource() {
            return groupSource;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns the coverImageList field; its setter is setCoverImageList, not setCoverImage.
         */
        public List<CoverImage> getCoverImageList() {
            return coverImageList;
        }

        /**
         * Returns the filterWords field; its setter is setFilterWords.
         */
        public List<FilterWord> getFilterWord() {
            return filterWords;
        }

        /**
         * Because of the wildcard, nothing but null can be added through this reference, and
         * elements come out as Object.
         */
        public List<?> getImageList() {
            return imageList;
        }

        public String getVideoId() {
            return videoId;
        }

        public MiddleImage getMiddleImage() {
            return middleImage;
        }


        public List<LargeImage> getLargeImageList() {
            return largeImageList;
        }

        public boolean isRead() {
            return isRead;
        }

        /**
         * Writes only this instance's field; an article parsed again from a new response starts
         * false again.
         */
        public void setRead(boolean read) {
            isRead = read;
        }

        public int getVideoWatchCount() {
            return videoWatchCount;
        }

        public boolean isStick() {
            return stick;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        public int getBanComment() {
            return banComment;
        }

        public int getBehotTime() {
            return behotTime;
        }

        public int getBuryCount() {
            return buryCount;
        }

        public int getCellType() {
            return cellType;
        }

        public int getCoverMode() {
            return coverMode;
        }

        public int getDiggCount() {
            return diggCount;
        }

        public int getGalleryImageCount() {
            return galleryImageCount;
        }

        public String getLabel() {
            return label;
        }

        public int getPublishTime() {
            return publishTime;
        }

        public String getTag() {
            return tag;
        }

        public int getTip() {
            return tip;
        }

        /**
         * Writes the field Gson fills from the abstract key, so a value set here goes back out
         * under abstract if this object is serialized.
         */
        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setArticleType(int articleType) {
            this.articleType = articleType;
        }

        public void setArticleUrl(String articleUrl) {
            this.articleUrl = articleUrl;
        }

        public void setBanComment(int banComment) {
            this.banComment = banComment;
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

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        /**
         * Keeps the given reference; a null argument leaves getCoverImageList returning null.
         */
        public void setCoverImageList(List<CoverImage> coverImageList) {
            this.coverImageList = coverImageList;
        }

        public void setCoverMode(int coverMode) {
            this.coverMode = coverMode;
        }

        public void setDiggCount(int diggCount) {
            this.diggCount = diggCount;
        }

        /**
         * The matching getter is getFilterWord, singular.
         */
        public void setFilterWords(List<FilterWord> filterWords) {
            this.filterWords = filterWords;
        }

        public void setGalleryImageCount(int galleryImageCount) {
            this.galleryImageCount = galleryImageCount;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        public void setGroupSource(int groupSource) {
            this.groupSource = groupSource;
        }

        public void setHasGallery(boolean hasGallery) {
            this.hasGallery = hasGallery;
        }

        public void setHasVideo(boolean hasVideo) {
            this.hasVideo = hasVideo;
        }

        /**
         * Accepts a list of any element type, since the field is declared with a wildcard.
         */
        public void setImageList(List<?> imageList) {
            this.imageList = imageList;
        }

        public void setItemId(long itemId) {
            this.itemId = itemId;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setLargeImageList(List<LargeImage> largeImageList) {
            this.largeImageList = largeImageList;
        }

        public void setMiddleImage(MiddleImage middleImage) {
            this.middleImage = middleImage;
        }

        public void setPublishTime(int publishTime) {
            this.publishTime = publishTime;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setStick(boolean stick) {
            this.stick = stick;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTip(int tip) {
            this.tip = tip;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Null is accepted, and getUserInfo then returns null.
         */
        public void setUserInfo(UserInfo2 userInfo) {
            this.userInfo = userInfo;
        }

        public void setVideoDuration(int videoDuration) {
            this.videoDuration = videoDuration;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public void setVideoWatchCount(int videoWatchCount) {
            this.videoWatchCount = videoWatchCount;
        }

        /**
         * CoverImage, MiddleImage and LargeImage have the same fields but are separate classes,
         * each with its own URL wrapper type. An instance of one cannot be passed where another is
         * expected, so a change to one shape has to be made in all three by hand.
         */
        public static class CoverImage {
            /**
             * Width and height read as 0 when missing, so an aspect ratio taken from them must
             * guard against dividing by zero.
             */
            @SerializedName("height")
            private int height;
            /**
             * uri and url come from separate keys and are never derived from each other.
             */
            @SerializedName("uri")
            private String uri;
            @SerializedName("url")
            private String url;
            @SerializedName("width")
            private int width;
            /**
             * Each entry wraps one url string. The url field above is stored apart from it, and
             * nothing here keeps the two equal.
             */
            @SerializedName("url_list")
            private List<CoverImageUrl> urlList;

            public int getHeight() {
                return height;
            }

            public String getUri() {
                return uri;
            }

            public String getUrl() {
                return url;
            }

            /**
             * Returns the stored list of wrappers; each url is read through CoverImageUrl.getUrl.
             */
            public List<CoverImageUrl> getUrlList() {
                return urlList;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrlList(List<CoverImageUrl> urlList) {
                this.urlList = urlList;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            /**
             * Static so it can be created without an enclosing CoverImage. url_list entries are
             * objects holding a url key, not bare strings, and this class reads that key.
             */
            public static class CoverImageUrl {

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
         * Same five keys as CoverImage; a change to one image shape must be repeated here by hand.
         */
        public static class MiddleImage {
            @SerializedName("height")
            private int height;
            @SerializedName("uri")
            private String uri;
            @SerializedName("url")
            private String url;
            @SerializedName("width")
            private int width;
            /**
             * Elements are MiddleImageUrl, a type separate from CoverImageUrl even though both
             * wrap one url.
             */
            @SerializedName("url_list")
            private List<MiddleImageUrl> urlList;

            public int getHeight() {
                return height;
            }

            public String getUri() {
                return uri;
            }

            public String getUrl() {
                return url;
            }

            public List<MiddleImageUrl> getUrlList() {
                return urlList;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrlList(List<MiddleImageUrl> urlList) {
                this.urlList = urlList;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            /**
             * Wraps one url string for a url_list entry of a middle image.
             */
            public static class MiddleImageUrl {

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
         * One filter word. Its values come from the filter_words array of an article.
         */
        public static class FilterWord {

            /**
             * The id is kept as a String, unlike the numeric ids of the article.
             */
            @SerializedName("id")
            private String id;
            @SerializedName("name")
            private String name;
            /**
             * The key string is is_selected while the field is selected, so the accessors are
             * isSelected and setSelected.
             */
            @SerializedName("is_selected")
            private boolean selected;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setId(String id) {
                this.id = id;
            }

            /**
             * Changes only the local flag; nothing here sends the choice anywhere.
             */
            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Same five keys as CoverImage and MiddleImage, with its own wrapper type for url_list.
         */
        public static class LargeImage {
            @SerializedName("height")
            private int height;
            @SerializedName("uri")
            private String uri;
            @SerializedName("url")
            private String url;
            @SerializedName("width")
            private int width;
            /**
             * Elements are LargeImageUrl; a missing url_list leaves this null rather than empty.
             */
            @SerializedName("url_list")
            private List<LargeImageUrl> urlList;

            public int getHeight() {
                return height;
            }

            public String getUri() {
                return uri;
            }

            public String getUrl() {
                return url;
            }

            public List<LargeImageUrl> getUrlList() {
                return urlList;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrlList(List<LargeImageUrl> urlList) {
                this.urlList = urlList;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            /**
             * Wraps one url string for a url_list entry of a large image.
             */
            public static class LargeImageUrl {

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
         * Author details attached to an article. userId and mediaId are long, while followerCount
         * is an int.
         */
        public static class UserInfo2 {

            /**
             * Held as an int, so a follower count above 2147483647 cannot be stored, while the ids
             * below are long.
             */
            @SerializedName("follower_count")
            private int followerCount;
            /**
             * A missing follow key reads as false, the same as not following.
             */
            @SerializedName("follow")
            private boolean follow;
            /**
             * userId and mediaId come from different keys and are never compared or filled from
             * each other.
             */
            @SerializedName("user_id")
            private long userId;
            @SerializedName("description")
            private String description;
            @SerializedName("name")
            private String name;
            /**
             * May be null when the author has no avatar key, so check it before loading an image.
             */
            @SerializedName("avatar_url")
            private String avatarUrl;
            @SerializedName("media_id")
            private long mediaId;
            /**
             * A separate key from avatar_url and description; any of them can be missing on its
             * own.
             */
            @SerializedName("home_page")
            private String homePage;


            public int getFollowerCount() {
                return followerCount;
            }

            public boolean isFollow() {
                return follow;
            }

            public long getUserId() {
                return userId;
            }

            public String getDescription() {
                return description;
            }

            public String getName() {
                return name;
            }

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public long getMediaId() {
                return mediaId;
            }

            public String getHomePage() {
                return homePage;
            }

            public void setAvatarUrl(String avatarUrl) {
                this.avatarUrl = avatarUrl;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            /**
             * Changes only this object's flag; followerCount is not adjusted to match.
             */
            public void setFollow(boolean follow) {
                this.follow = follow;
            }

            public void setFollowerCount(int followerCount) {
                this.followerCount = followerCount;
            }

            public void setHomePage(String homePage) {
                this.homePage = homePage;
            }

            public void setMediaId(long mediaId) {
                this.mediaId = mediaId;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * Takes a long, matching the field, so ids above the int range pass through unchanged.
             */
            public void setUserId(long userId) {
                this.userId = userId;
            }
        }
    }


}
