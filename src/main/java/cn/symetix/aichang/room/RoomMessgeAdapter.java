/*
 * Renders live-room chat and event messages as list rows and forwards taps on rows and avatars to
 * a listener. getView reuses or inflates a row and caches its views in a ViewHolder. It then
 * clears that row with initView and fills it with setMessage, which picks texts, avatar, badges
 * and colours from the message key. Room owner uid, room type and the current account decide the
 * "me", admin, Show or non-Show wording. onItemClick and onClick look up the message by position
 * in mList and pass it, with the adapter's flag, to the OnRoomMessageClickListener set through
 * setListener.
 */
package cn.symetix.aichang.room;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.app.res.AppResources;
import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.entry.ArrayListAdapter;
import cn.symetix.aichang.room.message.ChatMessage;
import cn.symetix.aichang.room.message.ClubMessage;
import cn.symetix.aichang.room.message.GiftMessage;
import cn.symetix.aichang.room.message.LiveMessage;
import cn.symetix.aichang.room.message.MessageKey;
import cn.symetix.aichang.room.message.MicMessage;
import cn.symetix.aichang.room.message.SimpleMessage;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.utils.ImageLoaderUtil;
import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.KShareUtil;
import com.soldaren.ringtone.kernel.Logger;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.UserAccount;
import com.garretra.kshare.requestobjs.GiftInfo;
import com.garretra.kshare.requestobjs.NotifyKey;
import com.garretra.kshare.requestobjs.LiveRoom;
import com.garretra.kshare.requestobjs.UrlConfig;

/**
 * The adapter is also the click listener for avatars and the item-click listener for the list, so
 * one instance must be set on both to get both callbacks.
 */
public class RoomMessgeAdapter extends ArrayListAdapter<LiveMessage> implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * The oval options load avatars; the other three load plain images, gift pictures, and the
	 * level and auth badges.
	 */
	private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
	private DisplayImageOptions optionsNormal = ImageUtil.getDefaultOption();
	private DisplayImageOptions optionsGift = ImageUtil.getDefaultOptionForGift();
	private DisplayImageOptions optionsLevel = ImageUtil.getDefaultLevelOption();
	/**
	 * Kept as a FragmentActivity; the rendering code reads strings and resources through the
	 * inherited mContext.
	 */
	private FragmentActivity context;
	/**
	 * The tab flag from the three-argument constructor: it sets mItemType and is passed back
	 * unchanged in every listener callback.
	 */
	private int mFlag = 0;
	/**
	 * The room owner's uid; isAdminUser matches user uids against it ignoring case, and an empty
	 * value means nobody counts as admin.
	 */
	private String mRoomUid = "";
	/**
	 * Selects Show wording (performers going on and off mic) or the default singing wording in the
	 * mic cases of setMessage.
	 */
	public LiveRoom.RoomType mRoomClass = LiveRoom.RoomType.Audio;
	private OnRoomMessageClickListener onListener;

	/**
	 * ARGB text colours: the first pair is the normal nickname and message colour, the second pair
	 * is used for system-style rows.
	 */
	private int nickDefault = 0xFF797979;
	private int messageDefault = 0xFF34373E;
	private int nicksys = 0xFFA663A5;
	private int messagesys = 0xFFA663A5;

	/**
	 * Set on the avatar of every non-null message in setMessage, so it takes over from the
	 * adapter's own onClick for those rows.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only avatars tagged with a User react; system-style rows set the tag to null, so
			// their avatars ignore taps.
			if (v.getTag() != null && v.getTag() instanceof User) {
				// The notify key is set on KShareUtil before processAnonymous runs, and only when
				// the host is a SimpleLiveRoomActivity.
				KShareUtil.mCurrentNotifyKey = NotifyKey.NotifyType.ROOM_HEAD;
				if (mContext instanceof SimpleLiveRoomActivity) {
					KShareUtil.processAnonymous((SimpleLiveRoomActivity) mContext, null, null);
				}
			}
		}
	};

	/**
	 * A null type is ignored, so the last valid type stays in effect.
	 */
	public void setRoomClass(LiveRoom.RoomType mRoomClass) {
		if (mRoomClass != null) {
			this.mRoomClass = mRoomClass;
			// Also writes the type onto the LiveRoom given to the three-argument constructor,
			// keeping that shared room object in step with the adapter.
			room.roomType = this.mRoomClass;
		}
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private static class ViewHolder {
		public ImageView mUserHead;
		public TextView mNickname;
		public TextView mNicknameRight;
		public TextView mTextMid;
		public TextView mTextEnd;
		public TextView mMessage;
		public ImageView mRightImage;
		public ImageView mLevelImage;
		public ImageView authIcon;
		public TextView mTestMessageId;
		public ImageView mUserLevelAnima;
		public ImageView mVipIcon;
	}

	/**
	 * Chosen from the constructor flag; only the gift text in setMessage reads it, and only to
	 * check for ALL.
	 */
	public enum ITEM_TYPE {
		ALL, SEC, GIFT, NORMAL
	}

	private ITEM_TYPE mItemType;

	/**
	 * The shared ImageLoader instance for all avatar, level and gift images in this adapter.
	 */
	private ImageLoader loader = ImageLoader.getInstance();

	/**
	 * Leaves mFlag at 0, mItemType unset and room null; setRoomClass then has no LiveRoom to write
	 * to.
	 */
	public RoomMessgeAdapter(FragmentActivity context) {
		super(context);
		this.context = context;
	}

	/**
	 * Created on the thread that builds the adapter; nothing in this class posts to it.
	 */
	private Handler handle = new Handler();

	private LiveRoom room;

	/**
	 * Flag 0 gives ALL, 1 gives SEC, 2 gives GIFT, and any other value, for example 5 or -1, gives
	 * NORMAL.
	 */
	public RoomMessgeAdapter(FragmentActivity context, int flag, LiveRoom room) {
		super(context);
		mFlag = flag;
		switch (mFlag) {
		case 0:
			mItemType = ITEM_TYPE.ALL;
			break;
		case 1:
			mItemType = ITEM_TYPE.SEC;
			break;
		case 2:
			mItemType = ITEM_TYPE.GIFT;
			break;
		default:
			mItemType = ITEM_TYPE.NORMAL;
			break;
		}
		this.context = context;
		this.room = room;
	}

	/**
	 * Standard row recycling: bind data into an existing view where possible and return it to the
	 * list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a tag has no holder to reuse, so it is inflated again like a new
		// row.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(AppResources.layout.item_room_message, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Must run before setMessage: recycled rows keep the visibility, text and colours of the
		// message they showed before, and each case below sets only the fields it needs.
		initView(holder);
		LiveMessage message = (LiveMessage) getItem(position);
		// The position tag lets onClick find the message; setMessage overwrites this tag with a
		// User or null for every non-null message.
		holder.mUserHead.setTag(Integer.valueOf(position));
		holder.mUserHead.setOnClickListener(this);
		setMessage(message, holder);
		return convertView;
	}

	/**
	 * An empty mVip falls back to the uid check; a non-empty value shows the VIP badge only when
	 * it equals "vip" ignoring case, and any other value leaves the icon as initView left it,
	 * hidden.
	 */
	private void showUserIcon(ViewHolder holder, User user) {
		if (user != null) {
			if (TextUtils.isEmpty(user.mVip)) {
				showUserIcon(holder, user.mUid);
			} else {
				if (user.mVip.equalsIgnoreCase("vip")) {
					holder.mVipIcon.setVisibility(View.VISIBLE);
					holder.mVipIcon.setImageResource(AppResources.drawable.vip_icon);
				}
			}
		}
	}

	/**
	 * Same rules as the User overload, applied to the current account's vip and uid fields.
	 */
	private void showUserIcon(ViewHolder holder, UserAccount account) {
		if (account != null) {
			if (TextUtils.isEmpty(account.vip)) {
				showUserIcon(holder, account.uid);
			} else {
				if (account.vip.equalsIgnoreCase("vip")) {
					holder.mVipIcon.setVisibility(View.VISIBLE);
					holder.mVipIcon.setImageResource(AppResources.drawable.vip_icon);
				}
			}
		}
	}

	/**
	 * Uses the online identity badge for uids SimpleLiveRoomActivity reports as VIP; otherwise the
	 * icon is left untouched.
	 */
	private void showUserIcon(ViewHolder holder, String uid) {
		if (SimpleLiveRoomActivity.isVipUser(uid)) {
			holder.mVipIcon.setImageResource(AppResources.drawable.room_indentity_online);
			holder.mVipIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null user leaves the auth icon as it was; a user with empty auth_info hides it, otherwise
	 * authIcon is loaded as a background with the level options.
	 */
	private void showAuthIcon(ViewHolder holder, User user) {
		if (user != null) {
			if (!TextUtils.isEmpty(user.auth_info)) {
				ImageLoaderUtil.displayImageBg(holder.authIcon,
						user.authIcon, optionsLevel);
				holder.authIcon.setVisibility(View.VISIBLE);
			} else {
				holder.authIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same as the User overload, but reads authInfo and authIcon from the account.
	 */
	private void showAuthIcon(ViewHolder holder, UserAccount account) {
		if (account != null) {
			if (!TextUtils.isEmpty(account.authInfo)) {
				ImageLoaderUtil.displayImageBg(holder.authIcon,
						account.authIcon, optionsLevel);
				holder.authIcon.setVisibility(View.VISIBLE);
			} else {
				holder.authIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when a room uid is set and equals the user's uid ignoring case; null users and an
	 * empty mRoomUid give false.
	 */
	private boolean isAdminUser(User user) {
		boolean isAdmin = false;
		if (user != null) {
			if (!TextUtils.isEmpty(mRoomUid)
					&& mRoomUid.equalsIgnoreCase(user.mUid)) {
				isAdmin = true;
			}
		}
		return isAdmin;
	}

	/**
	 * Compares against the current session account on every call, so the result follows whoever is
	 * logged in when the row is bound.
	 */
	private boolean isMe(User user) {
		boolean isMe = false;
		if (user != null) {
			if (user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
				isMe = true;
			}
		}
		return isMe;
	}

	/**
	 * Called with false by initView for every row and with true by each system-style case, which
	 * overrides the default colours.
	 */
	private void initSysText(boolean isSys, ViewHolder holder) {
		if (isSys) {
			holder.mNickname.setTextColor(nicksys);
			holder.mMessage.setTextColor(messagesys);
		} else {
			holder.mNickname.setTextColor(nickDefault);
			holder.mMessage.setTextColor(messageDefault);
		}
	}

	/**
	 * A null message leaves the row as initView cleared it; unknown keys fall to default and also
	 * leave it blank.
	 */
	private void setMessage(LiveMessage message, ViewHolder holder) {
		if (message != null) {
			// Replaces the adapter listener set in getView for every non-null message.
			holder.mUserHead.setOnClickListener(mOnClickListener);
			// The level animation is cleared here rather than in initView, since only non-null
			// messages reach this point.
			holder.mUserLevelAnima.setVisibility(View.GONE);
			holder.mUserLevelAnima.setImageDrawable(null);
			// Each case sets the nickname, message text and avatar tag; system-style cases use the
			// system face, the system nickname string and initSysText(true).
			switch (message.mKey) {
			case Message_Talk:
			case Message_STalk: {
				if (message instanceof ChatMessage) {
					ChatMessage cm = (ChatMessage) message;
					String text = String.format("%s", cm.mMessage);
					String nick = "";
					if (cm.mFrom != null) {
						showUserIcon(holder, cm.mFrom);
					}
					// Hall private messages render as a system row with the sender's name inside
					// the text; the break leaves the whole switch, so the from/to layout below is
					// skipped.
					if (cm.mSource == ChatMessage.ChatSource.In_Hall) {
						initSysText(true, holder);
						text = String.format("%s 发来私信：\n%s ", cm.mFrom.getFullName(),
								cm.mMessage);
						holder.mMessage.setText(text);
						loader.displayImage(UrlConfig.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
								holder.mUserHead, options);
						holder.mNickname.setText(mContext
								.getString(AppResources.string.room_sys_message_nick));
						holder.mUserHead.setTag(null);
						break;
					}
					// Normal chat shows "nick mid to end"; the three middle views are hidden again
					// below when there is no recipient.
					holder.mTextEnd.setVisibility(View.VISIBLE);
					holder.mTextMid.setVisibility(View.VISIBLE);
					holder.mTextMid.setText(AppResources.string.room_message_nickname_mid);
					holder.mNicknameRight.setVisibility(View.VISIBLE);
					// A missing sender means the message is the current user's own, so the session
					// account's face and the "me" string are used.
					if (cm.mFrom != null) {
						loader.displayImage(
								cm.mFrom
										.getFace(User.FACE_SIZE.SIM),
								holder.mUserHead, options);
						nick = isMe(cm.mFrom) ? mContext
								.getString(AppResources.string.room_me) : cm.mFrom
								.getFullName();
						text = String.format("%s", cm.mMessage);
						showAuthIcon(holder, cm.mFrom);
						showUserIcon(holder, cm.mFrom);
					} else {
						loader.displayImage(Session.getCurrentAccount().face,
								holder.mUserHead, options);
						nick = mContext.getString(AppResources.string.room_me);
						showUserIcon(holder, Session.getCurrentAccount());
						showAuthIcon(holder, Session.getCurrentAccount());
					}
					// The recipient is named, or replaced by the "me" string when it is the
					// current user.
					String to = "";
					if (cm.mTo != null) {
						to = cm.mTo.getFullName();
						if (isMe(cm.mTo)) {
							to = mContext.getString(AppResources.string.room_me);
						}
					} else {
						holder.mTextMid.setVisibility(View.GONE);
						holder.mNicknameRight.setVisibility(View.GONE);
						holder.mTextEnd.setVisibility(View.GONE);
					}
					text = String.format("%s", cm.mMessage);
					// Public talk and secret talk differ only in the closing string after the
					// recipient's name.
					if(message.mKey == MessageKey.Message_Talk) {
						holder.mTextEnd
								.setText(AppResources.string.room_message_nickname_end);
					} else {
						holder.mTextEnd
								.setText(AppResources.string.room_message_nickname_end_sec);
					}
					holder.mNicknameRight.setText(to);
					holder.mMessage.setText(text);
					holder.mNickname.setText(nick);
					// Tagging the avatar with the sender lets mOnClickListener react; a null
					// sender gives a null tag and no reaction.
					holder.mUserHead.setTag(cm.mFrom);
				}
			}
				break;
			// Join rows show the joiner's own face, level badge and auth icon; with a null user
			// both texts stay empty.
			case Message_Join: {
				String text = "";
				String nick = "";
				if (message.mUser != null) {
					showUserIcon(holder, message.mUser);
					// An empty face URL skips the load, leaving the default oval image initView
					// set.
					if (!TextUtils.isEmpty(message.mUser.getFace(User.FACE_SIZE.SIM))) {
						loader.displayImage(
								message.mUser.getFace(User.FACE_SIZE.SIM),
								holder.mUserHead, options);
					}
					if (isMe(message.mUser)) {
						nick = mContext.getString(AppResources.string.room_me);
					} else {
						nick = message.mUser.getFullName();
					}

					// Wording priority: admin first, then a level name when level is above 0 and
					// the name is set, for example level 3 with name "X" gives "X 已进入了房间",
					// otherwise the plain text.
					if (isAdminUser(message.mUser)) {
						text = "管理员进入了房间";
					} else if(message.mUser.mLevel > 0 && !TextUtils.isEmpty(message.mUser.mLevelName)) {
						text = message.mUser.mLevelName + " 已进入了房间";
					}  else {
						text = "已进入了房间";
					}
					
					// Debug log of each joiner's level image and level.
					Logger.d("luolei", "level img: " + message.mUser.mLevelImage + "; level: " + message.mUser.mLevel);
					
					// The level badge shows only for a positive level, so level 0 or below hides
					// it.
					if(message.mUser.mLevel > 0) {
						holder.mLevelImage.setVisibility(View.VISIBLE);
						loader.displayImage(message.mUser.mLevelImage, holder.mLevelImage, optionsLevel);
					} else {
						holder.mLevelImage.setVisibility(View.GONE);
					}

					showAuthIcon(holder, message.mUser);
					holder.mUserHead.setTag(message.mUser);
				}
				holder.mMessage.setText(text);
				holder.mNickname.setText(nick);
			}
				break;
			// Leave events are shown as a system row naming the user, or the admin text when the
			// user is the room owner.
			case Message_Leave: {
				String text = "";
				String nick = "";
				if (message.mUser != null) {
					loader.displayImage(UrlConfig.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
							holder.mUserHead, options);
					nick = mContext.getString(AppResources.string.room_sys_message_nick);
					initSysText(true, holder);
					if (isAdminUser(message.mUser)) {
						text = "管理员离开了房间";
					} else {
						text = message.mUser.getFullName() + " 离开了房间";
					}
					holder.mMessage.setText(text);
					holder.mNickname.setText(nick);
					// A null tag keeps mOnClickListener from acting on the system avatar.
					holder.mUserHead.setTag(null);
				}
			}
				break;
			// Keys other than gift that arrive here as non-GiftMessage instances render nothing,
			// as the instanceof test skips the body.
			case Message_Gift: {
				if(message instanceof GiftMessage) {
					GiftMessage sm = (GiftMessage) message;
					// Without a sender, the raw uid, recipient uid and gift field stand in: nick
					// is sm.uid and text is "送礼 toUid: gift".
					String nick = sm.uid;
					String text = String.format("送礼 %s: %s", sm.toUid, sm.gift);
					GiftInfo gift = sm.getGift();
					if (sm.mFrom != null) {
						showUserIcon(holder, sm.mFrom);
						showAuthIcon(holder, sm.mFrom);
						nick = isMe(sm.mFrom) ? mContext.getResources().getString(AppResources.string.room_me) : sm.mFrom.getFullName();
						loader.displayImage(
								sm.mFrom
										.getFace(User.FACE_SIZE.SIM),
								holder.mUserHead, options);
						// With a sender the text starts as "送给" and gains the recipient's name, or
						// the "me" string, when a recipient is present.
						text = "送给";
						if(sm.mTo != null) {
							if(isMe(sm.mTo)) {
								text = String.format("%s %s", "送给", mContext.getResources().getString(AppResources.string.room_me));
							} else {
								text = String.format("%s %s", "送给", sm.mTo.getFullName());
							}
						}
						// The gift type decides whether the gift picture shows and whether the
						// message's own mText replaces the "送给" text.
						if(gift != null) {
							switch(gift.type) {
							// Shouting gifts hide the picture and show an extra label in the right
							// nickname view.
							case HanHua:
								holder.mRightImage.setVisibility(View.GONE);
								holder.mNicknameRight.setVisibility(View.VISIBLE);
								holder.mNicknameRight.setText("  "+"发出一个喊话");
								text = sm.mText;
								break;
							case GuiBin:
								holder.mRightImage.setVisibility(View.GONE);
								text = sm.mText;
								break;
							case SaQian:
								holder.mRightImage.setVisibility(View.VISIBLE);
								loader.displayImage(gift.imageUrl, holder.mRightImage, optionsGift);
								text = sm.mText;
								break;
							// Ordinary gifts show the gift picture; the ALL tab gets "送给 name
							// tail", other tabs append mText and content wrapped in the experience
							// begin and end strings.
							default:
								holder.mRightImage.setVisibility(View.VISIBLE);
								if(mItemType == ITEM_TYPE.ALL) {
									text = String.format("%s %s", text, mContext.getResources().getString(AppResources.string.gift_tail));
								} else {
									text = String.format("%s %s %s %s %s %s", text, mContext.getResources().getString(AppResources.string.gift_tail),
											sm.mText, mContext.getResources().getString(AppResources.string.gift_exp_begin),
											sm.content, mContext.getResources().getString(AppResources.string.gift_exp_end));
								}
								loader.displayImage(gift.imageUrl, holder.mRightImage, optionsGift);
								break;
							}
						}
					}
					holder.mMessage.setText(text);
					holder.mNickname.setText(nick);
					// The avatar is tagged with the sender, which is null when the sender is
					// missing.
					holder.mUserHead.setTag(sm.mFrom);
				}
			}
				break;
			// Mic request rows default to "排麦" and only get a name when the message is a
			// MicMessage with a user.
			case Message_ReqMic: {
				String text = "排麦";
				String nick = "";
				if(message instanceof MicMessage) {
					MicMessage micMessage = (MicMessage) message;
					if(micMessage.mUser != null) {
						loader.displayImage(UrlConfig.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
								holder.mUserHead, options);
						nick = mContext.getString(AppResources.string.room_sys_message_nick);
						initSysText(true, holder);
						// Show rooms say the user started queueing; other rooms say who ordered a
						// song and append the backing track name in 《》 when mBanzou is set.
						if(mRoomClass == LiveRoom.RoomType.Show) {
							if(isMe(micMessage.mUser)) {
								text = String.format("%s 开始排麦", mContext.getResources().getString(AppResources.string.room_me));
							} else {
								text = String.format("%s 开始排麦", micMessage.mUser.getFullName());
							}
						} else {
							if(isMe(micMessage.mUser)) {
								text = String.format("%s 点了", mContext.getResources().getString(AppResources.string.room_me));
							} else {
								text = String.format("%s 点了", micMessage.mUser.getFullName());
							}
							if(micMessage.mBanzou != null) {
								text = String.format("%s《%s》", text, micMessage.mBanzou.name);
							}
						}
					}
					holder.mMessage.setText(text);
					holder.mNickname.setText(nick);
					holder.mUserHead.setTag(null);
				}
				break;
			}
			// Both change-mic keys share this text; the name comes from mDownUser, the user
			// leaving the mic, and a null mDownUser leaves both texts empty.
			case Message_MultiChangeMic: 
			case Message_ChangeMic: {
				String text = "";
				String nick = "";
				if(message instanceof MicMessage) {
					MicMessage micMessage = (MicMessage) message;
					if(micMessage.mDownUser != null) {
						String nickName;
						if(isMe(micMessage.mDownUser)) {
							nickName = mContext.getResources().getString(AppResources.string.room_me);
						} else {
							nickName = micMessage.mDownUser.getFullName();
						}
						loader.displayImage(UrlConfig.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
								holder.mUserHead, options);
						nick = mContext.getString(AppResources.string.room_sys_message_nick);
						initSysText(true, holder);
						
						// The reason selects the wording, and most reasons have a Show variant and
						// a singing variant chosen by mRoomClass.
						switch(micMessage.mReason) {
						case NO_USER_ON_MIC: {
							if(mRoomClass == LiveRoom.RoomType.Show) {
								text = String.format("%s下麦了", nickName);
							} else {
								text = String.format("%s结束了自己的演唱", nickName);
							}
						}
							break;
						case SERVER_CANCEL_NO_HB: {
							text = String.format("%s 上麦失败", nickName);
						}
							break;
						case SERVER_CANCEL_HB_DIE: {
							if(mRoomClass == LiveRoom.RoomType.Show) {
								text = String.format("表演者连接异常，已下麦", nickName);
							} else {
								text = String.format("表演者连接异常，已结束演唱", nickName);
							}
						}
							break;
						case USER_CANCEL_MIC: {
							if(mRoomClass == LiveRoom.RoomType.Show) {
								text = String.format("%s下麦了", nickName);
							} else {
								text = String.format("%s结束了自己的演唱", nickName);
							}
						}
							break;
						case USER_CANCEL_MIC_QUEUE: {
							text = String.format("%s取消了自己的排麦", nickName);
						}
							break;
						// For weak network and user-left reasons, the first-person wording is used
						// when micMessage.mUser is the current account.
						case USER_CANCEL_WEAK_NET:
						case SERVER_CANCEL_USERLEAVE: {
							if(mRoomClass == LiveRoom.RoomType.Show) {
								if(isMe(micMessage.mUser)) {
									text = String.format("网络不好，你已下麦");
								} else {
									text = String.format("表演者连接异常，已下麦");
								}
							} else {
								if(isMe(micMessage.mUser)) {
									text = String.format("网络不好，已结束你的演唱");
								} else {
									text = String.format("表演者连接异常，已结束演唱");
								}
							}
						}
							break;
						case SERVER_TIME_END: {
							if(mRoomClass == LiveRoom.RoomType.Show) {
								text = String.format("%s已下麦", nickName);
							} else {
								text = String.format("%s完成了演唱", nickName);
							}
						}
							break;
						case ADMIN_CANEL_MIC: {
							if(mRoomClass == LiveRoom.RoomType.Show) {
								text = String.format("管理员让%s下麦了", nickName);
							} else {
								text = String.format("管理员结束了%s的演唱", nickName);
							}
						}
							break;
						case ADMIN_CANCEL_MIC_QUEUE: {
							text = String.format("管理员取消了%s的排麦", nickName);
						}
							break;
						// Reasons not listed fall back to the cancelled-queue wording.
						default: {
							text = String.format("%s取消了自己的排麦", nickName);
						}
							break;
						}
						
						// A non-empty experience message is appended after a comma, for example
						// "A下麦了, +10" for mExperienceMsg "+10".
						if(!TextUtils.isEmpty(micMessage.mDownUser.mExperienceMsg)) {
							text = String.format("%s, %s", text, micMessage.mDownUser.mExperienceMsg);
						}
					}
					holder.mMessage.setText(text);
					holder.mNickname.setText(nick);
					holder.mUserHead.setTag(null);
				}
				break;
			}
			// Cancel-mic keeps the default "下麦" unless a user is present; it then uses the same
			// reason table as change-mic, but names micMessage.mUser.
			case Message_CancelMic: {
				String text = "下麦";
				String nick = "";
				if(message instanceof MicMessage) {
					MicMessage micMessage = (MicMessage) message;
					if(micMessage.mUser != null) {
						String nickName;
						if(isMe(micMessage.mUser)) {
							nickName = mContext.getResources().getString(AppResources.string.room_me);
						} else {
							nickName = micMessage.mUser.getFullName();
						}
						loader.displayImage(UrlConfig.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
								holder.mUserHead, options);
						nick = mContext.getString(AppResources.string.room_sys_message_nick);
						initSysText(true, holder);
						
						switch(micMessage.mReason) {
						case NO_USER_ON_MIC: {
							if(mRoomClass == LiveRoom.RoomType.Show) {
								text = String.format("%s下麦了", nickName);
							} else {
								text = String.format("%s结束了自己的演唱", nickName);
							}
							
						}
							break;
						case USER_CANCEL_MIC: {
							if(mRoomClass == LiveRoom.RoomType.Show) {
								text = String.format("%s下麦了", nickName);
							} else {
								text = String.format("%s结束了自己的演唱", nickName);
							}
						}
							break;
						case USER_CANCEL_MIC_QUEUE: {
							text = String.format("%s取消了自己的排麦", nickName);
						}
							break;
						case SERVER_CANCEL_NO_HB: {
							text = String.format("%s上麦失败", nickName);
						}
							break;
						case SERVER_CANCEL_HB_DIE: {
							if(mRoomClass == LiveRoom.RoomType.Show) {
								text = String.format("表演者连接异常，已下麦", nickName);
							} else {
								text = String.format("表演者连接异常，已结束演唱", nickName);
							}
						}
							break;
						// Here the other-user wording names the singer, where the change-mic case
						// names the performer.
						case USER_CANCEL_WEAK_NET:
						case SERVER_CANCEL_USERLEAVE: {
							if(mRoomClass == LiveRoom.RoomType.Show) {
								if(isMe(micMessage.mUser)) {
									text = String.format("网络不好，你已下麦");
								} else {
									text = String.format("演唱者连接异常，已下麦");
								}
							} else {
								if(isMe(micMessage.mUser)) {
									text = String.format("网络不好，已结束你的演唱");
								} else {
									text = String.format("演唱者连接异常，已结束演唱");
								}
							}
						}
							break;
						case SERVER_TIME_END: {
							if(mRoomClass == LiveRoom.RoomType.Show) {
								text = String.format("%s已下麦", nickName);
							} else {
								text = String.format("%s完成了演唱", nickName);
							}
						}
							break;
						case ADMIN_CANEL_MIC: {
							if(mRoomClass == LiveRoom.RoomType.Show) {
								text = String.format("管理员让%s下麦了", nickName);
							} else {
								text = String.format("管理员结束了%s的演唱", nickName);
							}
						}
							break;
						case ADMIN_CANCEL_MIC_QUEUE: {
							text = String.format("管理员取消了%s的排麦", nickName);
						}
							break;
						default: {
							text = String.format("%s取消了自己的排麦", nickName);
						}
							break;
						}
					}
					holder.mMessage.setText(text);
					holder.mNickname.setText(nick);
					holder.mUserHead.setTag(null);
				}
				break;
			}
			// Adjust-mic and invite-mic rows show the server-supplied mMsg as a system message
			// without checking for a user.
			case Message_AdjustMic: {
				String text = "";
				String nick = "";
				if(message instanceof MicMessage) {
					MicMessage micMessage = (MicMessage) message;
					loader.displayImage(UrlConfig.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
							holder.mUserHead, options);
					nick = mContext.getString(AppResources.string.room_sys_message_nick);
					initSysText(true, holder);
					text = micMessage.mMsg;
					holder.mMessage.setText(text);
					holder.mNickname.setText(nick);
					holder.mUserHead.setTag(null);
				}
				break;
			}
			case Message_MultiInviteMic: {
				String text = "";
				String nick = "";
				if(message instanceof MicMessage) {
					MicMessage micMessage = (MicMessage) message;
					loader.displayImage(UrlConfig.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
							holder.mUserHead, options);
					nick = mContext.getString(AppResources.string.room_sys_message_nick);
					initSysText(true, holder);
					text = micMessage.mMsg;
					holder.mMessage.setText(text);
					holder.mNickname.setText(nick);
					holder.mUserHead.setTag(null);
				}
				break;
			}
			// Kick rows name the removed user, or "me" for the current account; with no user the
			// texts stay empty.
			case Message_KickUser: {
				String text = "";
				String nick = "";
				if(message instanceof SimpleMessage) {
					SimpleMessage sm = (SimpleMessage) message;
					if(sm.mUser != null) {
						loader.displayImage(UrlConfig.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
								holder.mUserHead, options);
						nick = mContext.getString(AppResources.string.room_sys_message_nick);
						initSysText(true, holder);
						if(isMe(sm.mUser)) {
							text = String.format("%s 被管理员踢出房间", mContext.getResources().getString(AppResources.string.room_me));
						} else {
							text = String.format("%s 被管理员踢出房间", sm.mUser.getFullName());
						}
					}
					holder.mMessage.setText(text);
					holder.mNickname.setText(nick);
					holder.mUserHead.setTag(null);
				}
			}
				break;
			// Vehicle announcements for a non-anonymous user look like a user row with face,
			// level, auth badge and optional gift picture; everything else renders as a system
			// row.
			case Message_ServerSys: {
				if(message instanceof SimpleMessage) {
					String text = "";
					String nick = "";
					SimpleMessage sm = (SimpleMessage)message;
					if(sm.mFlag == LiveMessage.Message_Flag.Message_Vehicle && sm.mUser != null && !sm.mUser.isAnonymous()) {
						showUserIcon(holder, sm.mUser);
						if (!TextUtils.isEmpty(sm.mUser.getFace(User.FACE_SIZE.SIM))) {
							loader.displayImage(
									sm.mUser.getFace(User.FACE_SIZE.SIM),
									holder.mUserHead, options);
						}
						if(sm.mUser.mLevel > 0) {
							holder.mLevelImage.setVisibility(View.VISIBLE);
							loader.displayImage(sm.mUser.mLevelImage, holder.mLevelImage, optionsLevel);
						} else {
							holder.mLevelImage.setVisibility(View.GONE);
						}
						showAuthIcon(holder, sm.mUser);
						holder.mUserHead.setTag(sm.mUser);
						nick = sm.mUser.getFullName();
						text = sm.mMsg;
						
						holder.mMessage.setText(text);
						holder.mNickname.setText(nick);
						// The right image appears only when the user carries a gift, using the
						// gift picture options.
						if(sm.mUser.gift != null) {
							holder.mRightImage.setVisibility(View.VISIBLE);
							loader.displayImage(sm.mUser.gift.imageUrl, holder.mRightImage, optionsGift);
						}
					} else {
						// A non-empty mMsgType replaces the default system nickname.
						loader.displayImage(UrlConfig.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
								holder.mUserHead, options);
						nick = mContext.getString(AppResources.string.room_sys_message_nick);
						if(!TextUtils.isEmpty(sm.mMsgType)) {
							nick = sm.mMsgType;
						}
						initSysText(true, holder);
						text = sm.mMsg;
						holder.mMessage.setText(text);
						holder.mNickname.setText(nick);
						holder.mUserHead.setTag(null);
					}
				}
			}
				break;
			// Multimedia rows read mMessage, not mMsg, and take their nickname from mMsgType when
			// it is set.
			case Message_MultiMedia: {
				String text = "";
				String nick = "";
				if(message instanceof SimpleMessage) {
					SimpleMessage sm = (SimpleMessage) message;
					loader.displayImage(UrlConfig.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
							holder.mUserHead, options);
					nick = mContext.getString(AppResources.string.room_sys_message_nick);
					if(!TextUtils.isEmpty(sm.mMsgType)) {
						nick = sm.mMsgType;
					}
					initSysText(true, holder);
					text = sm.mMessage;
					holder.mMessage.setText(text);
					holder.mNickname.setText(nick);
					holder.mUserHead.setTag(null);
				}
			}
				break;
			// Family notices are always system rows.
			case Message_Family: {
				if(message instanceof ClubMessage) {
					ClubMessage cm = (ClubMessage) message;
					loader.displayImage(UrlConfig.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
							holder.mUserHead, options);
					String nick = mContext.getString(AppResources.string.room_sys_message_nick);
					initSysText(true, holder);
					// The text starts as the club uid, is replaced by mMsg when the server
					// supplies one, and otherwise is built from the notice type.
					String text = cm.mUid;
					if(!TextUtils.isEmpty(cm.mMsg)) {
						text = cm.mMsg;
					} else {
						switch(cm.mType) {
						case APPLY: {
							text = String.format("%s 申请加入 %s 家族", cm.mClubUser.getFullName(), cm.mClub.name);
						}
							break;
						case DISSOLVE: {
							text = "该家族被家族长解散";
						}
							break;
						case APPLY_AGREE: {
							if(isMe(cm.mClubUser)) {
								text = String.format("恭喜您已经通过家族长审核，成功加入 %s", cm.mClub.name);
							} else {
								text = String.format("欢迎 %s 加入 %s", cm.mClubUser.getFullName(), cm.mClub.name);
							}
						}
							break;
						case APPLY_DISAGREE: {
							if(isMe(cm.mClubUser)) {
								text = String.format("很抱歉，您未被允许加入 %s 。再去别的家族试试吧", cm.mClub.name);
							} else {
								text = String.format("%s 没有被管理员允许加入 %s ", cm.mClubUser.getFullName(), cm.mClub.name);
							}
						}
							break;
						case JOIN: {
							if(isMe(cm.mClubUser)) {
								text = String.format("恭喜您已经通过家族长审核，成功加入 %s", cm.mClub.name);
							} else {
								text = String.format("欢迎 %s 加入 %s", cm.mClubUser.getFullName(), cm.mClub.name);
							}
						}
							break;
						case LEAVE_By_Admin: {
							if(isMe(cm.mClubUser)) {
								text = String.format("您被 %s 家族解除了家族关系", cm.mClub.name);
							} else {
								text = String.format("%s 被 %s 家族解除了家族关系", cm.mClubUser.getFullName(), cm.mClub.name);
							}
						}
							break;
						case LEAVE_By_User: {
							text = String.format("%s 已退出家族", cm.mClubUser.getFullName());
						}
							break;
						// Unknown types keep the club uid as the text.
						default:
							break;
						}
					}
					holder.mMessage.setText(text);
					holder.mNickname.setText(nick);
					holder.mUserHead.setTag(null);
				}
			}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Has an empty body; nothing in this class calls it.
	 */
	public void showDialog(User user) {
		
	}

	/**
	 * The ids must exist in item_room_message; the holder fields are used without null checks in
	 * initView and setMessage.
	 */
	private ViewHolder createHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.mUserHead = (ImageView) view
				.findViewById(AppResources.id.room_img_usericon);
		holder.mNickname = (TextView) view
				.findViewById(AppResources.id.room_message_nickname);
		holder.mNicknameRight = (TextView) view
				.findViewById(AppResources.id.room_message_nickname_right);
		holder.mTextMid = (TextView) view
				.findViewById(AppResources.id.room_message_nickname_mid);
		holder.mTextEnd = (TextView) view
				.findViewById(AppResources.id.room_message_nickname_end);
		holder.mMessage = (TextView) view
				.findViewById(AppResources.id.room_message_message);
		holder.mRightImage = (ImageView) view
				.findViewById(AppResources.id.room_item_right);
		holder.mLevelImage = (ImageView) view
				.findViewById(AppResources.id.room_message_img_level);
		holder.authIcon = (ImageView) view
				.findViewById(AppResources.id.room_message_img_auth);
		holder.mTestMessageId = (TextView) view
				.findViewById(AppResources.id.room_message_testid);
		holder.mUserLevelAnima = (ImageView) view
				.findViewById(AppResources.id.room_level_animation);
		holder.mVipIcon = (ImageView) view
				.findViewById(AppResources.id.room_vip_icon);
		return holder;
	}

	/**
	 * Resets every field a message case might set, so a recycled row never shows a badge, picture
	 * or colour left from its previous message.
	 */
	private void initView(ViewHolder holder) {
		if (holder != null) {
			// If decoding the default avatar runs out of memory, the error is swallowed after a GC
			// request and binding goes on with whatever image the view had.
			try {
				holder.mUserHead.setImageResource(AppResources.drawable.default_ovaled);
			} catch (java.lang.OutOfMemoryError e) {
				System.gc();
			}
			// Clearing the tag keeps a recycled row from carrying the previous message's User into
			// mOnClickListener.
			holder.mUserHead.setTag(null);
			holder.mNickname.setText("");
			holder.mNicknameRight.setVisibility(View.GONE);
			holder.mNicknameRight.setText("");
			holder.mTextMid.setVisibility(View.GONE);
			holder.mTextMid.setText("");
			holder.mTextEnd.setVisibility(View.GONE);
			holder.mTextEnd.setText("");
			holder.mMessage.setText("");
			holder.mRightImage.setVisibility(View.GONE);
			holder.mLevelImage.setVisibility(View.GONE);
			holder.authIcon.setVisibility(View.GONE);
			holder.mTestMessageId.setVisibility(View.GONE);
			holder.mVipIcon.setVisibility(View.GONE);
			// Restores the default colours, which the system cases override later in setMessage.
			initSysText(false, holder);
		}
	}

	/**
	 * Positions outside mList are ignored, which covers header or footer rows and a list changed
	 * since the tap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < 0 || position >= mList.size()) {
			return;
		}

		// Only talk, join and gift rows are forwarded; other row kinds ignore taps, as they do
		// when no listener is set.
		if (onListener != null) {
			LiveMessage message = mList.get(position);
			switch (message.mKey) {
			case Message_Talk:
			case Message_STalk:
			case Message_Join:
			case Message_Gift:
				onListener.OnItemClick(message, mFlag);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The listener may be null; every callback path checks for it first.
	 */
	public OnRoomMessageClickListener getListener() {
		return onListener;
	}

	public void setListener(OnRoomMessageClickListener onListener) {
		this.onListener = onListener;
	}

	/**
	 * Expects the avatar tag to be the Integer position set in getView, and a missing tag or
	 * missing listener does nothing.
	 */
	@Override
	public void onClick(View view) {
		if (view.getTag() != null && onListener != null) {
			int index = (Integer) view.getTag();
			// An index at or past the end of the list is dropped, covering rows bound before mList
			// shrank.
			if (index < mList.size()) {
				LiveMessage message = mList.get(index);
				onListener.OnItemIconClick(message, mFlag);
			}
		}
	}

	public String getRoomUid() {
		return mRoomUid;
	}

	/**
	 * Takes effect on the next bind; rows already on screen keep their admin wording until getView
	 * runs again.
	 */
	public void setRoomUid(String mRoomUid) {
		this.mRoomUid = mRoomUid;
	}

}
