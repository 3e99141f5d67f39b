package cn.symetix.aichang.room.message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the room's users (or of the mic queue) and how to ask for the next: page_next and
 * limit are sent back with the next user list request.
 */
public class UserList {

    public List<User> users = new ArrayList<User>();
    public int page = 1;
    public int page_next = 1;
    public int limit = 20;
    public int total = 0;

    /**
     * Reads a page. "users" is the array of users, or an object that holds the array and the
     * paging fields itself (both forms come from the server); a null object changes nothing.
     */
    public void parseUsers(JSONObject json) {
        if (json == null) {
            return;
        }
        page = json.optInt("page", page);
        page_next = json.optInt("page_next", page + 1);
        limit = json.optInt("limit", limit);
        total = json.optInt("total", total);
        Object list = json.opt("users");
        if (list instanceof JSONObject) {
            parseUsers((JSONObject) list);
        } else if (list instanceof JSONArray) {
            JSONArray array = (JSONArray) list;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    User user = new User();
                    user.parseUser(item);
                    users.add(user);
                }
            }
        }
    }

}
