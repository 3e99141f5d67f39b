/*
 * Plain data holder for a chat room's author, images, online count, name and group id; every field
 * is private and has no accessor.
 */
package com.soldaren.base.bean;

public class ChatRoomInfo {
    private String authorId;
    private String authorImg;
    private String authorName;
    // TIM返回的房主id
    private String authorTimId;
    private String bkgImage;
    private String coverImg;
    // 房间在线人数
    private int onlineNum;
    private String roomName;
    private String timGroupId;
}
