package cn.symetix.aichang.room.message;

/**
 * An error the room server (or the connection to it) reports: a code, 0 meaning none, and the
 * text to show. Codes the room screen treats itself have a fixed text here; for others the
 * server's own text is kept.
 */
public class ContextError {

    /** The room server could not be reached. */
    public static final int NET_UNREACHABLE = 100404;
    /** The connection to the room server was lost. */
    public static final int NET_LOST = 100405;

    private int mError;
    private String mErrorString;

    public ContextError(int error, String errorString) {
        mError = error;
        mErrorString = errorString;
    }

    public int getError() {
        return mError;
    }

    /** The server's text, or the fixed text of the code when the server gave none. */
    public String getErrorString() {
        if (mErrorString == null || mErrorString.length() == 0) {
            return getErrorString(mError);
        }
        return mErrorString;
    }

    /** The text shown for a room error code. */
    public static String getErrorString(int error) {
        switch (error) {
            case 0:
                return "";
            case 503:
                return "房间已被封";
            case 509:
                return "房间密码错误";
            case 529:
                return "不能重复排麦";
            case 533:
                return "你已被禁止进入该房间";
            case 534:
                return "你已被管理员踢出房间";
            case 535:
                return "房间已关闭";
            case NET_UNREACHABLE:
                return "无法连接房间服务器，请检查网络";
            case NET_LOST:
                return "与房间的连接已断开";
            default:
                return "操作失败 (" + error + ")";
        }
    }
}
