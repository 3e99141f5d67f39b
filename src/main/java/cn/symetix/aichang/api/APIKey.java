package cn.symetix.aichang.api;

/**
 * The kinds of song data the singing-rooms backend answers; Song.parseInto reads each kind's
 * fields (a song's details, a sung version's details, a song of a list); and the addresses
 * UrlConfig gives (the system's face picture).
 */
public enum APIKey {
    APIKey_Song_Info,
    APIKey_FanChang_Info,
    APIKey_Song_List,
    APIKey_GET_FACE_SYSTEM
}
