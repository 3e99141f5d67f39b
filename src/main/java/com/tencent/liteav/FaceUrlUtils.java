/*
 * Encodes a user level as Base64 of the JSON {"lv":level} and reads such levels back out of avatar
 * URLs. Avatar URLs from group-member or user profiles have any "?data=" or "?lv=" suffix cut off
 * to give the bare image URL. parseFaceUrlData recovers the level from either suffix form and
 * returns 0 when none can be read. The public getTimFaceUrl overloads return null for a null
 * profile or a null URL, and otherwise pass the URL through parseFaceUrl.
 */
package com.tencent.liteav;

import android.util.Base64;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import org.json.JSONObject;

public class FaceUrlUtils {
    /**
     * 生成携带用户等级的face url数据
     */
    public static String generateFaceUrlData(int level) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("lv", level);
            // NO_WRAP keeps the encoded text on one line with no line breaks.
            String faceUrlData = Base64.encodeToString(obj.toString().getBytes(), Base64.NO_WRAP);
            return faceUrlData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building or encoding the JSON throws.
        return "";
    }

    /**
     * 获取profile的face url
     */
    public static String getTimFaceUrl(V2TIMGroupMemberInfo memberInfo) {
        if (memberInfo == null) {
            return null;
        }
        return getTimFaceUrl(memberInfo.getFaceUrl());
    }

    /**
     * 解析face url
     */
    public static String parseFaceUrl(String faceUrl) {
        // 尝试解析data参数形式
        int indexOfData = faceUrl.lastIndexOf("?data=");
        // Requiring an index above 0 means a URL that starts with the marker is returned whole.
        // lastIndexOf makes the final occurrence the cut point.
        if (indexOfData > 0 && indexOfData < faceUrl.length()) {
            return faceUrl.substring(0, indexOfData);
        }

        // 尝试解析lv参数形式
        int lastIndexOf = faceUrl.lastIndexOf("?lv=");
        // The data form is checked first, so a URL holding both markers is cut at "?data=".
        if (lastIndexOf > 0 && lastIndexOf < faceUrl.length()) {
            return faceUrl.substring(0, lastIndexOf);
        }

        return faceUrl;
    }

    /**
     * 解析face url data数据
     */
    public static int parseFaceUrlData(String faceUrl) {
        // 尝试解析data参数形式
        int indexOfData = faceUrl.lastIndexOf("?data=");
        if (indexOfData > 0 && indexOfData < faceUrl.length()) {
            String faceData = faceUrl.substring(indexOfData + "?data=".length());
            try {
                // A decode or JSON failure is caught here, and the code falls through to the
                // "?lv=" check.
                String faceDataString = new String(Base64.decode(faceData, Base64.NO_WRAP));
                JSONObject obj = new JSONObject(faceDataString);
                // A missing or non-numeric "lv" value yields 0.
                return obj.optInt("lv", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int lastIndexOf = faceUrl.lastIndexOf("?lv=");
        if (lastIndexOf > 0 && lastIndexOf < faceUrl.length()) {
            return parseLevel(faceUrl);
        }

        return 0;
    }

    /**
     * 解析lv参数数据
     */
    private static int parseLevel(String faceUrl) {
        int level = 0;
        try {
            String lvSub = faceUrl.substring(faceUrl.lastIndexOf("?lv="));
            int index = lvSub.indexOf("&");
            // Offset 4 is the length of "?lv=". For "a?lv=12&x=1", lvSub is "?lv=12&x=1", the "&"
            // is at 6, and substring(4,6) gives "12". An "&" right after the marker makes the
            // whole remainder get parsed, which fails and leaves 0.
            if (index == -1 || 4 >= index) {
                level = Integer.parseInt(lvSub.substring(4));
            } else {
                level = Integer.parseInt(lvSub.substring(4, index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level;
    }

    /**
     * 获取profile的face url
     */
    public static String getTimFaceUrl(V2TIMGroupMemberFullInfo memberInfo) {
        if (memberInfo == null) {
            return null;
        }
        return getTimFaceUrl(memberInfo.getFaceUrl());
    }

    /**
     * 获取profile的face url
     */
    public static String getTimFaceUrl(V2TIMUserFullInfo userFullInfo) {
        if (userFullInfo == null) {
            return null;
        }
        return getTimFaceUrl(userFullInfo.getFaceUrl());
    }

    /**
     * 获取profile的face url
     */
    private static String getTimFaceUrl(String faceUrl) {
        // This guard keeps a null URL from reaching parseFaceUrl's lastIndexOf calls.
        if (null != faceUrl) {
            return parseFaceUrl(faceUrl);
        }
        return null;
    }
}
