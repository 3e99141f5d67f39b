/*
 * Shows a CommentList as ListView rows and, when feed ads are enabled, mixes ad rows in at fixed
 * slots set by feedAdStart and feedAdInterval. getCount, getItemViewType and adjustPosition share
 * that slot rule, so a list position always maps to a comment index with the ad slots skipped.
 * getItemViewType picks or refreshes an ad for each slot and stores it in feedAdCache by position;
 * getView then inflates the layout for that type and binds it through bindCommentView or
 * bindFeedAdView, which read the same cache. registerObservers must be paired with
 * unregisterObservers: the observers reload comments after a post and redraw rows when feed ads
 * load. Upvoted comment ids are kept in preferences so a comment can be upvoted only once.
 */
package com.soldaren.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.base.bean.CommentData;
import com.soldaren.base.bean.DDList;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.mine.UserMainPageV2Activity;
import com.soldaren.ui.user.LyricActivity;
import com.soldaren.ui.user.LyricUploadActivity;
import com.soldaren.util.AdStatsUtils;
import com.soldaren.util.ChildAppDownloadTask;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.HttpUtils.HttpCallback;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.data.DataManager;
import com.soldaren.core.callback.CommentObserver;
import app.lib.module.listener.FeedAdListener;
import app.feed.ad.AdResponse;
import app.feed.ad.FeedAdManager.FeedAdItem;
import com.soldaren.data.list.CommentList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 所有的评论或广告的具体列表适配器
 */

public class CommentListAdapter extends BaseListAdapter {
	private static final String TAG = "CommentListAdapter";
    private Context context;
    private CommentList commentList;
	private Handler handler;
	private boolean showAds;
	private boolean feedAdEnabled = false;
	/**
	 * Ad items keyed by list position, not by comment index. getItemViewType fills and replaces
	 * them, and bindFeedAdView reads them back for the same position.
	 */
	private SparseArray<FeedAdItem> feedAdCache;
	/**
	 * When true, bindCommentView writes the entry for row 0 of expandedComments each time a lyric
	 * row that has lyrics is bound.
	 */
	private boolean lyricMode;

	/** 多类型广告配置参数 ************************************************************************************/
	private int feedAdInterval = 8;              // 广告间隔，即广告位置
	private int feedAdStart = 3;                 // 广告开始显示的位置

	/**
	 * These values double as ListView view-type ids, so they must stay in the range 0 to
	 * getViewTypeCount() - 1.
	 */
	private final int typeComment = 0;           // item 类型，评论
	private final int typeBaidu = 1;             // item 类型，百度
	private final int typeGdt = 2;               // item 类型，广点通
	private final int typeToutiao = 3;           // item 类型，头条
	private final int typeMelnodex = 4;            // item 类型，自有广告
	/*****************************************************************************************************/

	private SparseBooleanArray expandedComments;
	/**
	 * Expanded or collapsed state per list position, one array for the main comment text and one
	 * for the quoted comment text, so recycled views get back the right state.
	 */
	private SparseBooleanArray expandedTComments;

	public CommentListAdapter(Context context, boolean showAds) {
        this.context = context;
        handler = new Handler();
		this.showAds = showAds;
		feedAdCache = new SparseArray<>();
		expandedComments = new SparseBooleanArray();
		expandedTComments = new SparseBooleanArray();
    }
    /**
     * Same setup as the two-argument constructor, with showAds fixed to false.
     */
    public CommentListAdapter(Context context) {
    	this.context = context;
    	handler = new Handler();
    	this.showAds = false;
    	feedAdCache = new SparseArray<>();
    	expandedComments = new SparseBooleanArray();
    	expandedTComments = new SparseBooleanArray();
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of type constants (0 to 4), or ListView's recycler gets an
		// out-of-range view type.
		return 5;
	}

	@Override
	public void registerObservers() {
		// Both observers hold references to this adapter, so each call here needs a matching
		// unregisterObservers call when the list goes away.
		ObserverManager.getInstance().registerObserver(ObserverType.OBSERVER_COMMENT, commentObserver);
		ObserverManager.getInstance().registerObserver(ObserverType.OBSERVER_FEED_AD, feedAdObserver);
	}

	@Override
	public void unregisterObservers() {
		ObserverManager.getInstance().unregisterObserver(ObserverType.OBSERVER_COMMENT, commentObserver);
		ObserverManager.getInstance().unregisterObserver(ObserverType.OBSERVER_FEED_AD, feedAdObserver);
	}

	@Override
	public void setDataList(DDList list) {
		// Any DDList that is not a CommentList throws ClassCastException here.
		commentList = (CommentList) list;
	}

	@Override
	public int getCount() {
		if (commentList != null) {
			if (feedAdEnabled) {
				if (commentList.size() >= feedAdStart) {
					// One slot at feedAdStart, then one more slot for every full group of comments
					// after it. With start 3 and interval 8, 3 comments give 3 + 0 + 1 = 4 rows,
					// and 10 comments give 10 + 7 / 7 + 1 = 12 rows, with ads at positions 2 and
					// 10.
					return commentList.size() +
							(commentList.size() - feedAdStart) / (feedAdInterval - 1) + 1;
				} else {
					return commentList.size();
				}
			} else {
				return commentList.size();
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (commentList != null) {
			// Goes through adjustPosition so that ad slots do not shift the comment indices.
			return commentList.get(adjustPosition(position));
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (feedAdEnabled) {
			// One-based position. With start 3 and interval 8, the slots are posInList 3, 11, 19,
			// which are list positions 2, 10, 18.
			int posInList = position + 1;
        	if (posInList >= feedAdStart &&
					(posInList-feedAdStart) % feedAdInterval == 0) {
        		FeedAdItem adItem = feedAdCache.get(position);
        		if (adItem == null || adItem.isExhausted()) {
					// Request id 3 is also the id that feedAdObserver filters on. A new item
					// replaces the cached one only when one is returned, and the old item is
					// destroyed first.
					FeedAdItem newItem = DataManager.getAdMgr().getFeedAd(3);
					if (newItem != null) {
						if (adItem != null) {
							adItem.destroy();
						}
						feedAdCache.put(position, newItem);
						return getAdType(newItem);
					} else {
        				// No new ad is available, so an exhausted cached item is still shown
        				// rather than an empty slot.
        				if (adItem != null) {
							return getAdType(adItem);
						}
						return typeMelnodex; // 最后都取不到广告，就填充一个自有广告
        			}
				} else {
					return getAdType(adItem);
				}
			}
        }
        return 0;
	}

	/**
	 * Maps the ad item's provider type to a view type. Types 1, 4 and 5 get their own view type;
	 * any other type, or a null item, falls back to typeMelnodex.
	 */
	private int getAdType(FeedAdItem adItem) {
        if (adItem != null) {
			switch (adItem.getType()) {
				case 1:
					return typeBaidu;
				case 4:
					return typeGdt;
				case 5:
					return typeToutiao;
				default:
					return typeMelnodex;
			}
		}
		return typeMelnodex;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is computed again here, so this call can also refresh feedAdCache for an ad
        // slot before that slot is bound.
        int type = getItemViewType(position);
        switch (type) {
    		case typeComment:
    			if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.listitem_comment, parent, false);
				}
    			bindCommentView(position, convertView);
    			break;
			case typeBaidu:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feed_ad_comment, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "baidu");
				} else {
					// Baidu, toutiao and melnodex rows inflate the same layout but carry different
					// tags. A reused view whose tag names another provider is inflated again
					// instead of being rebound.
					Object tag = convertView.getTag(R.id.list_item_tag_key);
					if (!"baidu".equals(tag)) {
						convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feed_ad_comment, parent, false);
						convertView.setTag(R.id.list_item_tag_key, "baidu");
					}
				}
				bindFeedAdView(position, convertView, type);
				break;
			case typeGdt:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feed_ad_comment_gdt, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "gdt");
				} else {
					Object tag = convertView.getTag(R.id.list_item_tag_key);
					// The gdt layout differs from the others, and the tag check keeps a reused ad
					// view of another type from being bound as gdt.
					if (!"gdt".equals(tag)) {
						convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feed_ad_comment_gdt, parent, false);
						convertView.setTag(R.id.list_item_tag_key, "gdt");
					}
				}
				bindFeedAdView(position, convertView, type);
				break;
			case typeToutiao:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feed_ad_comment, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "toutiao");
				} else {
					Object tag = convertView.getTag(R.id.list_item_tag_key);
					if (!"toutiao".equals(tag)) {
						convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feed_ad_comment, parent, false);
						convertView.setTag(R.id.list_item_tag_key, "toutiao");
					}
				}
				bindFeedAdView(position, convertView, type);
				break;
			case typeMelnodex:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feed_ad_comment, parent, false);
					convertView.setTag(R.id.list_item_tag_key, "melnodex");
				} else {
					Object tag = convertView.getTag(R.id.list_item_tag_key);
					if (!"melnodex".equals(tag)) {
						convertView = LayoutInflater.from(context).inflate(R.layout.listitem_feed_ad_comment, parent, false);
						convertView.setTag(R.id.list_item_tag_key, "melnodex");
					}
				}
				bindFeedAdView(position, convertView, type);
				break;
    	}
        return convertView;
    }

    // 将列表位置换算为去掉广告位后的评论数据位置
    private int adjustPosition(int index) {
		// Subtracts the ad slots that come before the index. With start 3 and interval 8, index 3
		// gives 3 - 0 - 1 = 2, index 9 gives 8, and index 11 gives 11 - 1 - 1 = 9, which matches
		// ads at positions 2 and 10.
		if (feedAdEnabled && (index + 1) >= feedAdStart) {
			return index - ((index + 1 - feedAdStart) / feedAdInterval) - 1;
		} else {
			return index;
		}
	}

	/**
	 * Upvoted cids are stored as one string, joined with "|", under the preference key
	 * upvote_comment_list.
	 */
	private boolean isUpvoted(CommentData item) {
		String voteIds = PrefsUtils.getString(RingDDApp.getContext(),
				"upvote_comment_list", "");
		// The pipe is escaped because split takes a regular expression, and a bare "|" there means
		// alternation.
		for (String id : voteIds.split("\\|")) {
			if (id.equals(item.cid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends without checking for duplicates. The vote click handler calls isUpvoted first, so
	 * the same cid is not written twice.
	 */
	private void saveUpvote(CommentData item) {
		String countList = PrefsUtils.getString(RingDDApp.getContext(),
				"upvote_comment_list", "");
		String newCountList;
		if (countList.equals("")) {
			newCountList = item.cid;
		} else {
			newCountList = countList + "|" + item.cid;
		}
		PrefsUtils.putString(RingDDApp.getContext(), "upvote_comment_list", newCountList);
	}

	private CommentObserver commentObserver = new CommentObserver() {
		@Override
		public void onCommentPosted() {
			// Posting a comment is the only event here that changes the adapter; the list reloads
			// its own data.
			if (commentList != null) {
				commentList.reloadData();
			}
		}

		@Override
		public void onCommentClick(final CommentData info) {

		}

		@Override
		public void onCommentReply(final CommentData info) {

		}

		@Override
		public void onCommentLongClick(final CommentData info) {

		}
	};

	private FeedAdListener feedAdObserver = new FeedAdListener() {
		@Override
		public void onFeedAdLoaded(int req) {
			// Only ads from request id 3, the id used in getItemViewType, trigger a redraw. The
			// redraw runs getItemViewType again, so slots showing the fallback ad can pick up the
			// newly loaded items.
			if (req == 3 && commentList != null) {
				Logger.d(TAG, "onFeedAdSuccess, refresh ui");
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * Binds one comment row. Every branch sets the visibility of each section, because a recycled
	 * view may still carry the state of another kind of row.
	 */
	private void bindCommentView(final int position, View convertView) {
		ImageView head = (ImageView) ViewFinder.find(convertView, R.id.user_head);
		TextView name = (TextView) ViewFinder.find(convertView, R.id.user_name);
		TextView time = (TextView) ViewFinder.find(convertView, R.id.create_time);
		TextView voteNum = (TextView) ViewFinder.find(convertView, R.id.vote_num);
		final TextView zan = (TextView) ViewFinder.find(convertView, R.id.tv_zan);
		final TextView artist = (TextView) ViewFinder.find(convertView, R.id.artist);
		final TextView ring = (TextView) ViewFinder.find(convertView, R.id.ring_name);
		final Button uploadLyricBtn = (Button) ViewFinder.find(convertView, R.id.btn_upload_lyric);
		Button addLyricBtn = (Button) ViewFinder.find(convertView, R.id.btn_upload_lyric2);
		final TextView moreLyricBtn = (TextView) ViewFinder.find(convertView, R.id.tv_more_lyric);
		final RelativeLayout user_info = (RelativeLayout) ViewFinder.find(convertView, R.id.user_info_layout);
		final LinearLayout comment_layout = (LinearLayout) ViewFinder.find(convertView, R.id.comment_layout);
		final RelativeLayout title_layout = (RelativeLayout) ViewFinder.find(convertView, R.id.title_layout);
		final View bottom_divider = ViewFinder.find(convertView, R.id.bottom_divider);
		ExpandableTextView tCommentETV = (ExpandableTextView)ViewFinder.find(convertView, R.id.tcomment_expand_text_view);
		ExpandableTextView expandTextView = (ExpandableTextView) ViewFinder.find(convertView, R.id.comment_expand_text_view);
		// The inner text views come from inside each ExpandableTextView and must be
		// TextViewFixTouchConsume instances, so that the link movement method set below works.
		TextView textView2 = (TextViewFixTouchConsume)tCommentETV.findViewById(R.id.expandable_text);
		TextView textView1 = (TextViewFixTouchConsume) expandTextView.findViewById(R.id.expandable_text);
		final TextView comment_catetory = (TextView) ViewFinder.find(convertView, R.id.comment_catetory);
		final ImageView tv_upvote = (ImageView) ViewFinder.find(convertView, R.id.tv_upvote);

		final CommentData data = commentList.get(adjustPosition(position));
		if (!StringUtils.isEmpty(data.head_url)) {
			ImageLoader.getInstance()
					.displayImage(data.head_url, head, ImageOptions.getInstance().fansHeadOptions());
		}

		if (data.islyric == 1) { //歌词显示
			// A lyric row with lyricok -1 shows only the add-lyric button; the user, comment and
			// title sections are hidden.
			if (data.lyricok == -1) { //如果没有歌词，显示添加歌词按钮
				head.setVisibility(View.GONE);
				user_info.setVisibility(View.GONE);
				comment_layout.setVisibility(View.GONE);
				bottom_divider.setVisibility(View.GONE);
				addLyricBtn.setVisibility(View.VISIBLE);
				title_layout.setVisibility(View.GONE);
				addLyricBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.d(TAG, "upload lyric ");
						// The list's rid is copied onto the item before it is handed to the upload
						// screen through RingDDApp under the key upload_lyric_commentdata.
						data.rid = commentList.getRid();
						RingDDApp.getInstance().putData("upload_lyric_commentdata", data);
						Intent intent = new Intent(RingDDApp.getContext(), LyricUploadActivity.class);
						context.startActivity(intent);
					}
				});
			} else { //其他情况显示歌词
				if (lyricMode) { //歌词模式下默认展开第一条
					// Writes the entry for position 0, whatever position is being bound, before
					// the comment text is set further down.
					expandedComments.put(0, false);
				}
				head.setVisibility(View.VISIBLE);
				user_info.setVisibility(View.VISIBLE);
				comment_layout.setVisibility(View.VISIBLE);
				bottom_divider.setVisibility(View.VISIBLE);
				addLyricBtn.setVisibility(View.GONE);
				title_layout.setVisibility(View.VISIBLE);
				// Artist and song labels are shown only on lyric rows that have lyrics; the
				// non-lyric branch hides them again.
				String duoArtist = "歌手：" + data.artist;
				artist.setText(duoArtist);
				artist.setVisibility(View.VISIBLE);
				String duoSong = "歌名：" + data.songname;
				ring.setText(duoSong);
				ring.setVisibility(View.VISIBLE);
			}
		} else { // 不显示歌词
			head.setVisibility(View.VISIBLE);
			user_info.setVisibility(View.VISIBLE);
			comment_layout.setVisibility(View.VISIBLE);
			bottom_divider.setVisibility(View.VISIBLE);
			addLyricBtn.setVisibility(View.GONE);
			title_layout.setVisibility(View.VISIBLE);
			artist.setVisibility(View.GONE);
			ring.setVisibility(View.GONE);
		}

		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserMainPageV2Activity.start(context, data.uid);
			}
		});

		name.setText(data.name);
		// The pattern must match the server's createtime format. If parsing fails, the raw string
		// is shown instead of the formatted time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		try {
			d = format.parse(data.createtime);
			String createTime = DeviceUtils.formatTime(d);
			time.setText(createTime);
		} catch (ParseException e) {
			e.printStackTrace();
			time.setText(data.createtime);
		}
		// 显示点赞数
		if (data.upvote > 0) {
			// A count above zero hides the zan label; a count of zero or less shows zan and leaves
			// the number blank.
			voteNum.setText(data.upvote + "");
			zan.setVisibility(View.GONE);
		} else {
			voteNum.setText("");
			zan.setVisibility(View.VISIBLE);
		}
		// The icon and text colour come from the saved upvote list, not from the server count.
		if (isUpvoted(data)) {
			tv_upvote.setImageResource(R.drawable.icon_upvote_pressed);
			voteNum.setTextColor(RingDDApp.getContext().getResources()
					.getColor(R.color.text_green));
		} else {
			tv_upvote.setImageResource(R.drawable.icon_upvote_normal);
			voteNum.setTextColor(RingDDApp.getContext().getResources()
					.getColor(R.color.text_gray));
		}
		View vote_layout = ViewFinder.find(convertView, R.id.vote_layout);
		vote_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 防重复点赞
				if (isUpvoted(data)) {
					return;
				}
				Logger.d(TAG, "顶评论， comment：" + data.comment + ", cid:" + data.cid);
				// The count is raised, saved and redrawn before the request goes out, so the row
				// shows the vote at once.
				data.upvote += 1;
				saveUpvote(data);
				notifyDataSetChanged();
				String url = "upvote";
				// For a lyric comment, for example, this gives "&rid=R&cid=C&from=lyric"; other
				// comments leave off the from part.
				String param = "&rid=" + data.rid + "&cid=" + data.cid + (data.islyric == 1 ? "&from=lyric" : "");
				HttpUtils.request(url, param, new HttpCallback() {

					@Override
					public void onSuccess(String result) {
						Logger.d(TAG, "vote comment success:" + result);
					}

					@Override
					public void onFailure(String errorCode, String msg) {
						// A failed request is only logged; the local count and the saved cid stay
						// as they are.
						Logger.d(TAG, "vote comment error");
					}
				});
			}
		});
		if(!StringUtils.isEmpty(data.tcid)){
			// The link movement method makes the name span clickable, and focusable false keeps
			// the text views from taking focus.
			textView1.setMovementMethod(TextViewFixTouchConsume.LinkTouchMovementMethod.getInstance());
			textView1.setFocusable(false);
			textView2.setMovementMethod(TextViewFixTouchConsume.LinkTouchMovementMethod.getInstance());
			textView2.setFocusable(false);
			SpannableString ssb = new SpannableString("回复@" + data.tname + ":" + data.comment);
			SpannableString ssb2 = new SpannableString("@" + data.tname + ":" + data.tcomment);
			final int color = context.getResources().getColor(R.color.text_blue);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint paint) {
					super.updateDrawState(paint);
					paint.setColor(color);
					paint.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					UserMainPageV2Activity.start(context, data.tuid);
				}
			};
			// The span skips the two leading characters and covers "@" plus the name. For a name
			// "ab" it covers offsets 2 to 5 in the reply text and 0 to 3 in the quoted text. The
			// same span object is reused for both strings.
			ssb.setSpan(clickableSpan, 2, ("@" + data.tname).length()+2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb2.setSpan(clickableSpan, 0, ("@" + data.tname).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The quoted comment and the reply keep separate expand states, both keyed by this
			// position.
			tCommentETV.setExpandableText(ssb2, expandedTComments, position);
			tCommentETV.setVisibility(View.VISIBLE);
			expandTextView.setExpandableText(ssb, expandedComments, position);
		}else{
			expandTextView.setExpandableText(data.comment,expandedComments,position);
			tCommentETV.setVisibility(View.GONE);
		}
		// The category hint controls the lyric buttons too: with no hint, both buttons are hidden
		// even on lyric rows.
		if (!StringUtils.isEmpty(data.catetoryHint)) {
			comment_catetory.setText(data.catetoryHint);
			comment_catetory.setVisibility(View.VISIBLE);
			if (data.islyric == 1) {
				if (data.lyricok == 0) {
					uploadLyricBtn.setVisibility(View.VISIBLE);
					uploadLyricBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Logger.d(TAG, "upload lyric ");
							// Unlike the add-lyric button, this path hands the item over without
							// setting rid from the list.
							RingDDApp.getInstance().putData("upload_lyric_commentdata", data);
							Intent intent = new Intent(RingDDApp.getContext(), LyricUploadActivity.class);
							context.startActivity(intent);

						}
					});
				} else {
					uploadLyricBtn.setVisibility(View.GONE);
				}
				// The more-lyric button opens LyricActivity with the same handoff key as the
				// upload screens.
				if (data.hasmoreLyric == 1) {
					moreLyricBtn.setVisibility(View.VISIBLE);
					moreLyricBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Logger.d(TAG, "more lyric");
							RingDDApp.getInstance().putData("upload_lyric_commentdata", data);
							Intent intent = new Intent(RingDDApp.getContext(), LyricActivity.class);
							context.startActivity(intent);
						}
					});
				} else {
					moreLyricBtn.setVisibility(View.GONE);
				}
			} else {
				uploadLyricBtn.setVisibility(View.GONE);
				moreLyricBtn.setVisibility(View.GONE);
			}
		} else {
			comment_catetory.setVisibility(View.GONE);
			uploadLyricBtn.setVisibility(View.GONE);
			moreLyricBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds an ad row from the item cached for this list position. Each provider branch fills the
	 * title, description and icon, then registers the views and records a show on every bind.
	 */
	private void bindFeedAdView(final int pos, View view, int type) {
		TextView userName = (TextView) ViewFinder.find(view, R.id.user_name); // 标题
		ImageView userHead = (ImageView) ViewFinder.find(view, R.id.user_head); // 图标
		TextView adDes = (TextView) ViewFinder.find(view, R.id.ad_des); // 描述
		View seeDetail = ViewFinder.find(view, R.id.see_detail);  // 查看详情
		View adHint = ViewFinder.find(view, R.id.ad_hint);    // 广告提示
		FrameLayout commentList = (FrameLayout) ViewFinder.find(view, R.id.comment_layout); // 容纳广告内容的布局
		RelativeLayout feedAdContentLayout = (RelativeLayout) ViewFinder.find(view, R.id.content_layout);    // 广告布局整体，用于点击侦听等
		ViewGroup adContainer = (ViewGroup) ViewFinder.find(view, R.id.ad_container);       // 广告视图容器

		final FeedAdItem info = feedAdCache.get(pos);
		switch (type) {
			case typeBaidu:
				// With no cached item, the method returns and the row keeps whatever a recycled
				// view last showed.
				if (info == null) {
					return;
				}
				userName.setText(info.getTitle());
				adDes.setText(info.getDesc());
				adHint.setVisibility(View.GONE);
				seeDetail.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(info.getIconUrl(), userHead, ImageOptions.getInstance().fansHeadOptions());
				Logger.d(TAG, "big pic:" + info.getImageUrl());

				commentList.setVisibility(View.VISIBLE);
				// Clicks on this provider's content layout are passed straight to the ad item, in
				// addition to registerView.
				feedAdContentLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						info.onClick(v);
					}
				});
				info.registerView(adContainer, feedAdContentLayout);
				// recordShow runs on every getView call for this row, including when the list
				// scrolls back to it.
				info.recordShow();
				break;
			case typeGdt:
				if (info == null) {
					return;
				}
				userName.setText(info.getTitle());
				adDes.setText(info.getDesc());
				adHint.setVisibility(View.GONE);
				seeDetail.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(info.getIconUrl(), userHead, ImageOptions.getInstance().fansHeadOptions());
				Logger.d(TAG, "big pic:" + info.getImageUrl());

				commentList.setVisibility(View.VISIBLE);
				// This provider always uses the single-image layout.
				bindAdSingleImage(info, commentList);
				info.registerView(adContainer, feedAdContentLayout);
				info.recordShow();
				break;
			case typeToutiao:
				if (info == null) {
					return;
				}
				userName.setText(info.getTitle());
				adDes.setText(info.getDesc());
				adHint.setVisibility(View.GONE);
				seeDetail.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(info.getIconUrl(), userHead, ImageOptions.getInstance().fansHeadOptions());
				Logger.d(TAG, "big pic:" + info.getImageUrl());

				commentList.setVisibility(View.VISIBLE);
				// Image modes 2 and 3 get one image, 4 gets an image group and 5 gets a video; any
				// other mode falls back to the single image.
				switch (info.getImageMode()) {
					case 2:  // 单图模式
					case 3:
						bindAdSingleImage(info, commentList);
						break;
					case 4:  // 多图模式
						bindAdImageGroup(info, commentList);
						break;
					case 5:  // 视频模式
						bindAdVideo(info, commentList);
						break;
					default:
						bindAdSingleImage(info, commentList);
						break;
				}
				info.registerView(adContainer, feedAdContentLayout);
				info.recordShow();
				break;
			case typeMelnodex:
				// The pos + 1 in the log is the one-based position used by the slot rule.
				Logger.i(TAG, "can not get valid feed ad, pos:" + (pos+1));
				adHint.setVisibility(View.VISIBLE);
				seeDetail.setVisibility(View.GONE);
				commentList.setVisibility(View.GONE);
				// Uses the ad manager's own app ad when its data is ready; otherwise a fixed entry
				// with a local logo is shown.
				if (DataManager.getAdMgr().isAdDataReady()) {
					final AdResponse.AdInfo adInfo = DataManager.getAdMgr().getAdInfo();
					if (adInfo != null) {
						userName.setText(adInfo.appName);
						adDes.setText(adInfo.desc);
						ImageLoader.getInstance().displayImage(adInfo.iconUrl, userHead,
								ImageOptions.getInstance().userHeadOptions());
						feedAdContentLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The package and app name go into the MobclickAgent event sent
								// after the install action.
								HashMap<String, String> param = new HashMap<>();
								param.put("package", adInfo.packageName);
								param.put("app", adInfo.appName);
								AdStatsUtils.logAdClick(adInfo.packageName, AdStatsUtils.AdSource.feedad);  // 信息流广告点击
								// 按安装模式选择应用市场或直接下载
								if (ServerConfig.getInstance().getString("app_install_mode").equals("market")) {
									// The server config value app_install_mode equal to "market"
									// selects a market install; any other value downloads the file
									// directly.
									AdStatsUtils.installFromMarket(adInfo.packageName, adInfo.downloadUrl, adInfo.appName);
								} else {
									AdStatsUtils.downloadApp(adInfo.downloadUrl, adInfo.appName);
								}
								MobclickAgent.onEvent(RingDDApp.getContext(), "melnodex_app_ad_click", param);
							}
						});
					}
				} else {
					Logger.d(TAG, "检索广告数据尚未获取");
					userName.setText("童谣星球");
					adDes.setText("星球团队出品，最好的儿歌故事类应用");
					userHead.setImageResource(R.drawable.child_story_logo);
					feedAdContentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String downUrl = OnlineConfigAgent.getInstance().
									getConfigParams(RingDDApp.getContext(), "erge_down_url");
							// The download starts only when the online config supplies a URL and
							// the target package is not installed already; otherwise the click
							// does nothing.
							if (!StringUtils.isEmpty(downUrl)) {
								if (!CommonUtils.isAppInstalled("com.melnodex.child.story")) {
									ToastUtils.show("开始下载童谣星球...");
									ChildAppDownloadTask task = new ChildAppDownloadTask(context, downUrl);
									task.execute();
								}
							}
						}
					});
				}
				break;
		}
	}

	private void bindAdImageGroup(FeedAdItem info, FrameLayout adLayout) {
		// 初始化图文列表布局
		if (adLayout.getTag() == null || (int) adLayout.getTag() != 4) {
			// The container's tag holds the image mode of the layout already inflated in it, so
			// the inflation happens only when the previous layout was a different one.
			adLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.layout_ad_img_group, adLayout, true);
			adLayout.setTag(info.getImageMode());
		}

		ImageView[] img = new ImageView[3];
		img[0] = (ImageView) adLayout.findViewById(R.id.group_img1);
		img[1] = (ImageView) adLayout.findViewById(R.id.group_img2);
		img[2] = (ImageView) adLayout.findViewById(R.id.group_img3);

		List<String> urlList = info.getImageUrls();
		// At most three images are shown; for example, 5 URLs give 3 and 2 URLs give 2. Empty URLs
		// are skipped.
		int adCount = urlList.size() > 3 ? 3 : urlList.size();
		String url;
		for (int i=0; i<adCount; i++) {
			url = urlList.get(i);
			if (!StringUtils.isEmpty(url)) {
				ImageLoader.getInstance().displayImage(url, img[i], ImageOptions.getInstance().whiteStretchOptions());
			}
		}
	}

	private void bindAdSingleImage(@NonNull FeedAdItem info, @NonNull FrameLayout adLayout) {
		// 初始化内容布局
		if (adLayout.getTag() == null ||
				((int) adLayout.getTag() != 2 && (int) adLayout.getTag() != 3)) {
			// Tags 2 and 3 both mean the single-image layout is already in place, so it can be
			// reused for either mode.
			adLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.layout_ad_single_img, adLayout, true);
			// Items of provider type 4 are tagged 3, so the check above accepts them on the next
			// bind whatever their image mode is.
			if(info.getType() == 4) {
				adLayout.setTag(3);
			}else{
				adLayout.setTag(info.getImageMode());
			}
		}

		ImageView img = (ImageView) adLayout.findViewById(R.id.ad_img);
		img.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(info.getImageUrl(), img, ImageOptions.getInstance().whiteStretchOptions());
	}

	private void bindAdVideo(FeedAdItem info, final FrameLayout adLayout) {
			// The tag marks the container as holding video, so a later single-image or group bind
			// inflates its own layout again.
			if (adLayout.getTag() == null || (int) adLayout.getTag() != 5) {
				adLayout.setTag(info.getImageMode());
			}
			// Clears the container every time, including any image layout, before the ad's own
			// view is added.
			adLayout.removeAllViews();
			final View view = info.getAdView();
			final FrameLayout fadLayout = adLayout;
			if (view != null) {
				adLayout.post(new Runnable() { // 宽度需要在layout被加载出来才可以使用
					@Override
					public void run() {
						ViewGroup.LayoutParams params = view.getLayoutParams();
						// 16:9 height from the container width; a width of 720 gives 405.
						int height = fadLayout.getWidth() * 9 / 16;
						if (params == null) {
							params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
						} else {
							params.height = height;
						}
						view.setLayoutParams(params);
						// A View can have only one parent, so the view is detached first, or
						// addView throws IllegalStateException.
						if (view.getParent() instanceof ViewGroup) {
							((ViewGroup) view.getParent()).removeView(view);
						}
						fadLayout.addView(view);
					}
				});
			}
	}

	@Override
	public void setFeedAdEnabled(boolean isEnabled) {
		// Changes the row count and the position mapping, so the list needs notifyDataSetChanged
		// to pick up the new count.
		feedAdEnabled = isEnabled;
	}

	/**
	 * 设置是否是歌词模式，歌词模式下默认显示全文
	 * @param lyricMode 是否是歌词模式
	 */
	public void setLyricMode(boolean lyricMode) {
		// Read only in bindCommentView, on lyric rows that have lyrics.
		this.lyricMode = lyricMode;
	}

}
