package com.soldaren.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.UserData;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;

/**
 * The rows of a list of users (fans, follows, search results): head, name, intro or counts, and
 * "已关注" for users the signed-in user follows. A tap opens the user's page (DDListFragment's
 * item listener).
 */
public class UserListAdapter extends BaseListAdapter {
    private final Context context;
    private DDList userList;
    /** The user whose follows this list is, or "" for other lists. */
    private String tuid = "";

    public UserListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is the follows of this user. When it is the signed-in user, every row is someone
     * they follow and is marked so.
     */
    public void setTuid(String tuid) {
        this.tuid = tuid == null ? "" : tuid;
        notifyDataSetChanged();
    }

    @Override
    public void setData(DDList list) {
        userList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userList == null ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList == null ? null : userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isMyFollowList() {
        return !TextUtils.isEmpty(tuid) && DataManager.getInstance().isLogin()
                && tuid.equals(DataManager.getInstance().getUid());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_user_list, parent, false);
        }
        ImageView head = ViewFinder.find(convertView, R.id.user_head);
        TextView name = ViewFinder.find(convertView, R.id.user_name);
        TextView intro = ViewFinder.find(convertView, R.id.user_intro);
        TextView followState = ViewFinder.find(convertView, R.id.user_follow_state);

        Object item = getItem(position);
        if (item instanceof UserData) {
            UserData user = (UserData) item;
            ImageLoader.getInstance().displayImage(user.headUrl, head, ImageOptions.getInstance().fansHeadOptions());
            name.setText(user.userName);
            if (!TextUtils.isEmpty(user.intro)) {
                intro.setText(user.intro);
            } else {
                intro.setText(context.getString(R.string.user_fans_follows, user.followerNum, user.followingNum));
            }
            followState.setVisibility(user.followed || isMyFollowList() ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
