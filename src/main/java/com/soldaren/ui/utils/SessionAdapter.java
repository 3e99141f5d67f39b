/*
 * Binds each private-message session to a row from the shared listitem_session layout, reusing a
 * recycled view when one is passed in. A row shows the other user's name, avatar, last message,
 * time and unread dot, and tapping the avatar opens that user's main page. Rows are read straight
 * from the list passed to setList, so the data and the rows stay in step only when the owner
 * notifies after changing it.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.SessionData;
import com.soldaren.ringtone.R;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.util.DeviceUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Adapter for the private-message session list. It listens to no events, so the owner must refresh
 * it.
 */
public class SessionAdapter extends BaseListAdapter {
    private DDList sessions;
    private Context context;

    public SessionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setList(DDList list) {
        // Only the reference is stored, with no notifyDataSetChanged call, so a caller that swaps
        // lists must notify the adapter itself.
        sessions = list;
    }

    @Override
    public int getCount() {
        if (sessions != null) {
            return sessions.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (sessions != null) {
            return sessions.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after a reload the same id can name a different session.
        return position;
    }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
        if (convert == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convert = inflater.inflate(R.layout.listitem_session, parent, false);
        }

        ImageView icon = ViewFinder.find(convert, R.id.user_head);
        TextView author = ViewFinder.find(convert, R.id.user_name);
        TextView createTime = ViewFinder.find(convert, R.id.create_time);
        TextView lastMessage = ViewFinder.find(convert, R.id.last_msg);
        ImageView unread = ViewFinder.find(convert, R.id.red_point);

        // Every item must be a SessionData, or this cast throws ClassCastException. sessions is
        // non-null here because getCount returns 0 until setList is called.
        final SessionData session = (SessionData) sessions.get(position);

        // The click reads getInfo() when tapped, so info must be non-null by then.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserMainPageV2Activity.start(context, session.getInfo().uid);
            }
        });

        // When the session or its info is null, nothing below runs, so a recycled row keeps the
        // previous row's name, avatar, message, time and dot.
        if (session != null) {
            SessionData.Info info = session.getInfo();
            if (info != null) {
                author.setText(info.name);
                ImageLoader.getInstance().displayImage(info.headurl, icon, ImageOptions.getInstance().fansHeadOptions());
                lastMessage.setText(session.lastmsg);
                try {
                    // For "2024-01-05 09:30:00" the parse succeeds and DeviceUtils.formatTime
                    // decides the text shown.
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // modifytime must match the pattern. If it does not, the raw string is shown
                    // instead of a formatted time.
                    Date date = sdf2.parse(session.modifytime);
                    createTime.setText(DeviceUtils.formatTime(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    createTime.setText(session.modifytime);
                }

                // INVISIBLE rather than GONE, so the row layout does not shift when the dot
                // toggles.
                unread.setVisibility(session.hasNewLetters() ? View.VISIBLE : View.INVISIBLE);
            }
        }

        // The same view is returned whether it was inflated here or recycled.
        return convert;
    }

    @Override
    public void registerObserver() {

    }

    @Override
    public void unRegisterObserver() {

    }

    @Override
    public void showNoNetworkToast(boolean is_no_net_error) {

    }
}
