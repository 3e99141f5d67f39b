/*
 * Adapter that lays out live rooms two per row and, when feed ads are enabled, inserts a row of
 * two ads at fixed intervals. Rooms come from mList starting at its second element. getCount,
 * getItemViewType and getRingListIndex together map each list position to either an ad row or a
 * content row index. showRooms turns that index into room slots, shifted by one when showback
 * reserves the first slot. Every bind first resets both slots, then fills them from rooms or from
 * ad pairs cached in mAdMap, and clicks on a room cover open the live room screen.
 */
package cn.symetix.aichang.entry;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.app.res.R;
import cn.symetix.aichang.ad.FeedAdData;
import cn.symetix.aichang.ad.FeedAdData.Ad;
import cn.symetix.aichang.ad.IFeedAdListener;
import cn.symetix.aichang.app.DownloadService;
import cn.symetix.aichang.room.SimpleLiveRoomActivity;
import cn.symetix.aichang.utils.ImageLoaderUtil;
import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.UIUtil;
import com.soldaren.ringtone.kernel.Logger;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.LiveRoom;

import java.util.HashMap;
import java.util.Map;

public class HotRoomAdapter extends ArrayListAdapter<LiveRoom> implements View.OnClickListener, IFeedAdListener
{
    private static final String TAG = HotRoomAdapter.class.getName();
    private Activity activity;

    DisplayImageOptions options = ImageUtil.getDefaultPlayerImageAminOption(1);
    DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
    private ImageLoader imgLoader;
    /**
     * When true, the first slot of the first content row stays empty and every room shifts one
     * slot later; only the two-argument constructor sets it.
     */
    private boolean showback = false;
    private boolean mSupportFeedAd = false;
    
    /**
     * Row height in pixels, computed once from the screen width when the first holder is built and
     * reused after that; -1 means not yet computed.
     */
    private int item_height = -1;
    
    /**
     * Caches the ad pair shown at each list position, so a rebound ad row keeps the same ads until
     * its first ad reaches its show limit.
     */
    private Map<Integer, Ad[]> mAdMap;

    public HotRoomAdapter(Activity activity, boolean showback)
    {
        super(activity);
        this.activity = activity;
        imgLoader = ImageLoader.getInstance();
        this.showback = showback;
        mAdMap = new HashMap<Integer, Ad[]>();
    }
    
    
    private static final int ITEM_MARGE = 20;
    /**
     * These values are static and shared by every instance: an ad row comes every mFeedAdGap
     * positions, the first one at position mFeedAdStartPos - 1.
     */
    private static int mFeedAdGap = 6;
    private static int mFeedAdStartPos = 2;
    
    /**
     * This constructor leaves showback false, so rooms are never shifted.
     */
    public HotRoomAdapter(Activity activity, boolean supportFeedAd, boolean gametab)
    {
        super(activity);
        this.activity = activity;
        this.mSupportFeedAd = supportFeedAd;
        imgLoader = ImageLoader.getInstance();
        mAdMap = new HashMap<Integer, Ad[]>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view without a holder tag is replaced by a fresh inflate; ad rows and content
        // rows share this layout, so any recycled row can be rebound as either type.
        if (convertView == null || convertView.getTag() == null)
        {
            convertView = mInflater.inflate(R.layout.item_hot_room, null);
            convertView.setTag(createHolder(convertView, true));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The footer is hidden on every bind, because recycled views may still carry it, and shown
        // only on the last row.
        holder.footer.setVisibility(View.GONE);
        if (position == getCount() - 1)
        {
            holder.footer.setVisibility(View.VISIBLE);
        }
        this.showRooms(holder, position);
        return convertView;
    }
    
    private static final int TYPE_AD = 0;
    private static final int TYPE_CONTENT = 1;

    @Override
    public int getViewTypeCount() {
        return mSupportFeedAd ? 2 : 1;
        // List Item typeView: Ad or Normal
        // Normal type means the normal hot list
        // Ad type means Ad ListItem. Consists of 2 ads images
    }
    
    @Override
    public int getItemViewType(int position) {
        // Position is shifted to the 1-based mpos; a row is an ad when mpos is 2, 8, 14 and so on,
        // that is, at positions 1, 7 and 13.
        int type = TYPE_CONTENT;
        if(mSupportFeedAd) {
            int mpos = (position + 1);
            if (mpos >= mFeedAdStartPos && ( (mpos - mFeedAdStartPos) % mFeedAdGap == 0 ) ) {
                type = TYPE_AD;
            } else {
                type = TYPE_CONTENT;
            }
        } else {
            type = TYPE_CONTENT;
        }
        return type;
    }
    /**
     * Converts a list position into a content row index by subtracting the ad rows at or before
     * it. For position 8, mpos 9 gives (9-2)/6+1 = 2 ads before it, so the result is row 6.
     * showRooms calls this only for content positions.
     */
    private int getRingListIndex(int position) {
        int realPosition = position;
        if(mSupportFeedAd) {
            int mpos = position+1;
            if(mpos >= mFeedAdStartPos) {
                realPosition = position - (((mpos - mFeedAdStartPos) / mFeedAdGap) + 1);
            }
        }
        return realPosition;
    }

    /**
     * Total rows are content rows plus ad rows. With 10 content rows: 10 + (10-2)/5 + 1 = 12, and
     * positions 1 and 7 are the ads. Ad rows appear only when there are at least two content
     * rows, so the ad at 1 always has a content row after it.
     */
    @Override
    public int getCount() {
        int count = 0;
        if(mSupportFeedAd) {
            if(getListRealCount() >= mFeedAdStartPos)
                count = getListRealCount() + (getListRealCount() - mFeedAdStartPos) / (mFeedAdGap - 1) + 1;
            else
                count = getListRealCount();
        } else
            count = getListRealCount();
        if(mList.size() > 0)
            Logger.d(TAG, "mlist size:" + mList.size() + ", realcount:" + count);
        return count;
    }
    /**
     * Each content row holds two rooms, so this is half the room count rounded down; with 7 rooms
     * there are 3 rows.
     */
    private int getListRealCount() {
        return getListSize() / 2;
    }

    public int getListSize() {
        // The first element of mList is never shown as a room, so the room count is the list size
        // minus one, or zero for an empty list.
        return mList.size() == 0 ? 0 : mList.size() - 1;
    }

    /**
     * Index is a room index: the +1 skips the first list element, and an index past the end yields
     * null, which leaves its slot empty.
     */
    public LiveRoom getRoom(int index)
    {
        if (index + 1 < mList.size())
        {
            return mList.get(index + 1);
        }
        else
        {
            return null;
        }
    }

    private void showRooms(ViewHolder holder, final int position)
    {
        View[] items = new View[] { holder.item1, holder.item2 };
        ImageView[] images = new ImageView[] { holder.image01, holder.image02 };
        ImageView[] types = new ImageView[] { holder.type01, holder.type02 };
        ImageView[] grades = new ImageView[] { holder.grade01, holder.grade02 };
        ImageView[] authIcons = new ImageView[] { holder.authIcon1, holder.authIcon2 };
        TextView[] titles = new TextView[] { holder.title01, holder.title02 };
        TextView[] peopleNums = new TextView[] { holder.peopleNum1, holder.peopleNum2 };
        ImageView[] ads = new ImageView[] { holder.ad1, holder.ad2 };

        // Clears both slots so a recycled view shows nothing from its last binding; with showback
        // the first row is not cleared, although its items are still set visible.
        for (int i = 0; i < images.length; i++) {
            items[i].setVisibility(View.VISIBLE);
            if (!showback || position != 0) {
                images[i].setImageBitmap(null);
                images[i].setBackgroundResource(R.drawable.default_my);
                images[i].setTag(null);
                images[i].setOnClickListener(null);
                authIcons[i].setVisibility(View.GONE);
                titles[i].setVisibility(View.GONE);
                grades[i].setVisibility(View.GONE);
                types[i].setVisibility(View.GONE);
                ads[i].setVisibility(View.GONE);
            }
        }
        
        if(getItemViewType(position) == TYPE_CONTENT) {
            // Show Room(channel) data
            int realPosition = getRingListIndex(position);
            Logger.d(TAG, "real list index:" + realPosition);
            LiveRoom[] rooms = new LiveRoom[2];
            int listSize = getListSize();
            
            for (int i = 0; i < rooms.length; i++) {
                // With showback, the first row shows a single room in slot 1, and later rows start
                // one room earlier: row 1 takes rooms 1 and 2 instead of 2 and 3.
                if(i == 0 && showback && realPosition == 0) {
                    rooms[0] = null;
                    continue;
                } else if(showback) {
                    int roomindex = realPosition * 2 + i - 1;
                    if(roomindex < listSize) {
                        rooms[i] = getRoom(roomindex);
                    } else {
                        rooms[i] = null;
                    }
                } else {
                    int roomindex = realPosition * 2 + i;
                    if(roomindex < listSize) {
                        rooms[i] = getRoom(roomindex);
                    } else {
                        rooms[i] = null;
                    }
                }
            }

            for (int i = 0; i < rooms.length; i++) {
                final LiveRoom room = rooms[i];
                
                // A missing room hides its slot but keeps its space, so a half-full last row keeps
                // its layout.
                if (room == null)
                {
                    items[i].setVisibility(View.INVISIBLE);
                }
                else
                {
                    titles[i].setVisibility(View.VISIBLE);
                    grades[i].setVisibility(View.VISIBLE);
                    // Without an owner, the level and auth views are not refreshed for this room.
                    if(room.owner != null) {
                        imgLoader.displayImage(room.owner.mLevelImage, grades[i], levelOptions);
                        if(!TextUtils.isEmpty(room.owner.auth_info)) {
                            authIcons[i].setVisibility(View.VISIBLE);
                            ImageLoaderUtil.displayImageBg(authIcons[i], room.owner.authIcon, levelOptions);
                        } else {
                            authIcons[i].setVisibility(View.GONE);
                        }
                    }
                    images[i].setScaleType(ImageView.ScaleType.MATRIX);
                    imgLoader.displayImage(room.cover, images[i], options);
                    images[i].setTag(room);
                    grades[i].setTag(room);
                    titles[i].setText(room.title);
                    images[i].setOnClickListener(this);
                    peopleNums[i].setText(room.peopleNum + "人");
                    
                    Logger.d(TAG, "room: ");
                    
                    showRoomType(room, types[i]);
                }
            }
        } else {
            // Show Feed Ad data
            Ad[] ads_;
            // A cached pair records another show on its first ad and is dropped once the limit is
            // reached, so the next bind of this position fetches a new pair.
            if(mAdMap.containsKey(position)) {
                ads_ = mAdMap.get(position);
                ads_[0].addShowTimes();
                if(ads_[0].isReachShowLimit()) {
                    mAdMap.remove(position);
                }
            } else {
                // A new pair is cached only when both ads exist and the limit is not yet reached
                // after this first show; if the source runs out, null slots keep the cleared
                // default look.
                ads_ = new Ad[]{FeedAdData.getInstance(activity).getNextAdItem(), FeedAdData.getInstance(activity).getNextAdItem()};
                if(ads_[0] != null && ads_[1] != null) {
                    ads_[0].addShowTimes();
                    if(!ads_[0].isReachShowLimit())
                        mAdMap.put(position, ads_);
                }
            }
            
            for (int i = 0; i < ads_.length; i++) {
                final Ad ad = ads_[i];
                if(ad != null) {
                    ad.onAdShowed(images[i]);
                    // On ad images this listener replaces the adapter's room click handler; the
                    // reset on the next bind removes it.
                    images[i].setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ad.onAdClicked(v);
                        }
                    });
                    titles[i].setVisibility(View.VISIBLE);
                    titles[i].setText(ad.getTitle());
                    ads[i].setVisibility(View.VISIBLE);
                    
                    grades[i].setVisibility(View.GONE);
                    images[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imgLoader.displayImage(ad.getImageUrl(), images[i], options);
                }
            }
        }
    }

    /**
     * Fills only the first slot of the given holder with one room and hides the footer; it does
     * not clear the second slot or any state left from earlier binds.
     */
    public void showRoom(ViewHolder holder, LiveRoom room)
    {
        if (room == null) return;

        holder.title01.setVisibility(View.VISIBLE);
        if(room.owner != null) {
            imgLoader.displayImage(room.owner.mLevelImage, holder.grade01, levelOptions);
            if(!TextUtils.isEmpty(room.owner.auth_info)) {
                ImageLoaderUtil.displayImageBg(holder.authIcon1, room.owner.authIcon, levelOptions);
                holder.authIcon1.setVisibility(View.VISIBLE);
            } else {
                holder.authIcon1.setVisibility(View.GONE);
            }
        }
        imgLoader.displayImage(room.cover, holder.image01, options);
        holder.image01.setTag(room);
        holder.title01.setText(room.title);
        holder.image01.setOnClickListener(this);
        holder.peopleNum1.setText(room.peopleNum + "人");

        holder.footer.setVisibility(View.GONE);
        showRoomType(room, holder.type01);
    }
    
    /**
     * Audio rooms hide the icon, and Multi_Mic and Video rooms set their own images; any other
     * type leaves the icon visible with its previous image.
     */
    private void showRoomType(LiveRoom room, ImageView type) {
        if (room == null || type == null) return;
        // Show the room type icon
        type.setVisibility(View.VISIBLE);
        switch(room.roomType) {
        case Audio:
            type.setVisibility(View.GONE);
            break;
        case Multi_Mic:
            type.setImageResource(R.drawable.status_connect_mic);
            break;
        case Video:
            type.setImageResource(R.drawable.status_roomvideo);
        default:
            break;
        }
    }
    
    private void initHolderHeight(View convertView) {
        if(item_height < 0) {
            int screen_width = UIUtil.getInstance().getmScreenWidth();
            // Keeps a 188:480 height-to-width ratio; a 1080 px wide screen gives 1080*188/480 =
            // 423 px.
            item_height = screen_width * 188 / 480;
        }
        View root = convertView.findViewById(R.id.hot_item_layout_top);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        params.height = item_height;
        root.setLayoutParams(params);
        Logger.d(TAG, "item_height: " + item_height);
    }

    /**
     * With inittheight true, the top layout's height is set from item_height before the views are
     * looked up.
     */
    public ViewHolder createHolder(View convertView, boolean inittheight) {
        ViewHolder holder = new ViewHolder();
        // For widget init
        if(inittheight)
            initHolderHeight(convertView);
        
        holder.item1 = convertView.findViewById(R.id.hot_item_01);
        holder.item2 = convertView.findViewById(R.id.hot_item_02);

        holder.image01 = (ImageView) convertView.findViewById(R.id.hot_item_image_01);
        holder.image02 = (ImageView) convertView.findViewById(R.id.hot_item_image_02);

        holder.grade01 = (ImageView) convertView.findViewById(R.id.hot_item_grade_btn_01);
        holder.grade02 = (ImageView) convertView.findViewById(R.id.hot_item_grade_btn_02);

        holder.authIcon1 = (ImageView) convertView.findViewById(R.id.hot_item_auth_btn_01);
        holder.authIcon2 = (ImageView) convertView.findViewById(R.id.hot_item_auth_btn_02);

        holder.title01 = (TextView) convertView.findViewById(R.id.hot_item_text_01);
        holder.title02 = (TextView) convertView.findViewById(R.id.hot_item_text_02);

        holder.ad1 = (ImageView) convertView.findViewById(R.id.ad_hint1);
        holder.ad2 = (ImageView) convertView.findViewById(R.id.ad_hint2);

        holder.peopleNum1 = (TextView) convertView.findViewById(R.id.hot_item_num_01);
        holder.peopleNum2 = (TextView) convertView.findViewById(R.id.hot_item_num_02);

        holder.type01 = (ImageView) convertView.findViewById(R.id.hot_item_type_01);
        holder.type02 = (ImageView) convertView.findViewById(R.id.hot_item_type_02);

        holder.footer = convertView.findViewById(R.id.listview_item_footer);
        return holder;
    }

    class ViewHolder {
        ImageView grade01, grade02;
        ImageView image01, image02;
        TextView title01, title02;
        ImageView type01, type02;
        public TextView peopleNum1, peopleNum2;
        ImageView ad1, ad2;
        View footer;

        View item1, item2;
        
        public ImageView authIcon1;
        public ImageView authIcon2;
    }


    @Override
    public void onAdUpdate() {
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Logger.d(TAG, "onClick: " + id + "; hot_item_01: " + R.id.hot_item_image_01 + "; hot_item_02: " + R.id.hot_item_image_02);
        // Only the two cover images carry this listener with a LiveRoom tag; the download progress
        // is passed along when a download is running, and -1 otherwise.
        if(id == R.id.hot_item_image_01 || id == R.id.hot_item_image_02) {
            Object tag = v.getTag();
            if(tag instanceof LiveRoom) {
                LiveRoom channel = (LiveRoom) tag;
                int process = -1;
                if(DownloadService.isDonwloading)
                    process = DownloadService.mProgress;
                SimpleLiveRoomActivity.launch(activity, channel, process, mSupportFeedAd);
            }
        }
    }
}
