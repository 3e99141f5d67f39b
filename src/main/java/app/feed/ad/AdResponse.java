package app.feed.ad;

/**
 * The app's own ads (promotions of apps to install), as the ad module hands them to the lists and
 * the search page: each entry is an {@link AdInfo}.
 */
public class AdResponse {

    /** One app to promote. */
    public static class AdInfo {
        public String appName;
        public String desc;
        public String iconUrl;
        public String packageName;
        public String downloadUrl;

        @Override
        public String toString() {
            return "AdInfo{appName=" + appName + ", packageName=" + packageName + ", downloadUrl=" + downloadUrl + "}";
        }
    }
}
