package com.soldaren.data.chat;

import com.soldaren.base.bean.ChatData;
import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.ListType;
import com.soldaren.data.list.PagedList;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.DateUtils2;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;

import java.util.List;

/**
 * The private letters between the signed-in user and one other user, oldest first. tb, the time
 * of the newest letter held, asks the server for the letters after it; letters that the screen
 * sends or fetches itself are added with addMessage(s).
 */
public class ChatMessageList extends PagedList<ChatData> {

    private String targetUid = "";

    public ChatMessageList() {
        super(ListType.LIST_TYPE.list_private_chat, "private_chat");
    }

    public void setTargetUid(String uid) {
        targetUid = uid == null ? "" : uid;
    }

    /** The time of the newest letter held, "" while there is none. */
    public String getTb() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!StringUtils.isEmpty(items.get(i).date)) {
                return items.get(i).date;
            }
        }
        return "";
    }

    public void addMessage(ChatData message) {
        items.add(message);
        notifyUpdate(0);
    }

    public void addMessages(List<ChatData> messages) {
        items.addAll(messages);
        notifyUpdate(0);
    }

    @Override
    protected String request(int page) {
        return HttpUtils.request(RingHttpRequest.GET_MESSAGE, "&tuid=" + targetUid + "&tb=" + DateUtils2.encode(getTb()));
    }

    @Override
    protected ListContent<ChatData> parse(String answer) {
        ListContent<ChatData> content = new ListContent<>();
        List<ChatData> letters = UserDataParser.parseChatList(answer);
        if (letters == null) {
            return null;
        }
        content.data.addAll(letters);
        // Later letters come through the screen's own "more" button.
        content.hasMore = false;
        return content;
    }

    @Override
    protected void putPage(int page, List<ChatData> pageItems) {
        // Letters after tb are added to what the list holds.
        items.addAll(pageItems);
    }
}
