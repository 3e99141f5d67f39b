/*
 * Keeps the process-wide current user account in a static field behind a lazily created singleton
 * Session, together with per-user notification counters. Adding an account makes it current and
 * can refresh it. Adding one also replaces the counters when the user id has changed.
 * getCurrentAccount rebuilds the singleton when no account is set, which leaves a default
 * UserAccount in place.
 */
package cn.symetix.aichang.app;

import com.soldaren.ringtone.kernel.Logger;

import com.garretra.kshare.requestobjs.UserAccount;

public class Session {
	private static String TAG = "Session";

	private static final String KShareroot = "/kshare";

	private NotifyCount mNotifyCount;

	/**
	 * Each constant carries the string returned by getString.
	 */
	public static enum SessionCacheType {
		AccountList("account_list"), Channel4Download("channel4download_list"), Channel4Upload(
				"channel4upload_list"), ProgressList4Download(
				"progress4download_list"), ProgressList4Upload(
				"progress4upload_list"), WeiboListAtMe("weibolist_atme"), WeiboListCommentMe(
				"weibolist_commentme"), WeiboListMyPost("weibolist_mypost"), WeiboListFriends(
				"weibolist_friends");

		private String mName;

		private SessionCacheType(String name) {
			mName = name;
		}

		public String getString() {
			return mName;
		}
	}

	private String KEY_UID = "uid";

	private static UserAccount currentAccount;

	/**
	 * When no account is set, it drops the singleton and recreates it. The constructor's
	 * useTopCacheAccount then installs a new UserAccount(), so the logging line below finds a
	 * non-null account.
	 */
	public static UserAccount getCurrentAccount() {
		if (currentAccount == null) {
			Logger.d(TAG, "getCurrentAccount null");
			session = null;
			Session.getSharedSession();
		}
		Logger.d(TAG, "getCurrentAccount: not null: " + currentAccount.uid + "; "
				+ currentAccount.face + "; " + currentAccount.signature);
		return currentAccount;
	}

	private static Session session;

	/**
	 * Assigns the static session itself; getSharedSession then assigns the same object again.
	 */
	private Session() {
		session = this;
		useTopCacheAccount();
	}

	public static synchronized Session getSharedSession() {
		if (session == null)
			session = new Session();

		return session;
	}

	public void addAccount(UserAccount account) {
		addAccount(account, false);
	}

	/**
	 * Null or anonymous accounts are ignored. With addToFirst, refresh is called both in
	 * saveAccount and again in useTopCacheAccount.
	 */
	public void addAccount(UserAccount account, boolean addToFirst) {
		if (account == null || account.isAnonymous()) {
			return;
		}

		saveAccount(account, addToFirst);
		useTopCacheAccount(addToFirst);
	}

	public void updateAccount() {
		useTopCacheAccount();
	}

	private void saveAccount(UserAccount account) {
		currentAccount = account;
		Logger.d(TAG, "saveAccount uid =" + currentAccount.uid);
		Logger.d(TAG, "saveAccount: JSON_TEXT: " + currentAccount.uid + "; "
				+ currentAccount.userName + "; " + currentAccount.nickname
				+ currentAccount.level + "; " + currentAccount.face + "; "
				+ currentAccount.signature);
	}

	private void saveAccount(UserAccount account, boolean addToFirst) {
		saveAccount(account);
		if (currentAccount != null && addToFirst && !currentAccount.isAnonymous()) {
			currentAccount.refresh();
		}

	}

	public void deleteAccount() {
		// Only a non-anonymous account is replaced; a null or anonymous one is left as it is.
		if (currentAccount != null && !currentAccount.isAnonymous()) {
			currentAccount = new UserAccount("");
		}
	}

	public UserAccount getAccount() {
		return currentAccount;
	}

	private void useTopCacheAccount() {
		useTopCacheAccount(false);
	}

	/**
	 * Creates a default account only when none exists, then checks whether the notification
	 * counters belong to another user.
	 */
	private void useTopCacheAccount(boolean addToFirst) {
		if (currentAccount == null)
			currentAccount = new UserAccount();
		if (addToFirst && !currentAccount.isAnonymous()) {
			currentAccount.refresh();
		}

		resetNotifyCount();
	}

	/**
	 * Created lazily and tagged with the current uid. This relies on currentAccount being set,
	 * which the constructor ensures.
	 */
	public NotifyCount getNotifyNum() {
		if (mNotifyCount == null) {
			mNotifyCount = new NotifyCount();
			mNotifyCount.uid = currentAccount.uid;
		}
		return mNotifyCount;
	}

	private void resetNotifyCount() {
		// Counters are replaced only when they exist, carry a uid, and that uid differs from the
		// current one: counters tagged "5" become a fresh zeroed set tagged "7" after switching to
		// user 7. Counters not yet created stay null.
		if (mNotifyCount != null && mNotifyCount.uid != null
				&& !mNotifyCount.uid.equals(currentAccount.uid)) {
			mNotifyCount = new NotifyCount();
			mNotifyCount.uid = currentAccount.uid;
		}
	}

	public class NotifyCount {
		public String uid = "-1";
		public int notifyat = 0;
		public int notifyReply = 0;
		public int notifyMessage = 0;
		public int notifyFanchang = 0;
		public int notifyFans = 0;
		public int notifyInterval = 0;
		public int notifySnsSina = 0;
		public int notifySnsQQWeiBo = 0;
		public int notifyRecevingGift = 0;
		// 消息->申请总数
		public int notifyClubApply = 0;
	}

	public interface SessionProgressListener {
		public void onUploading();

		public void onDownloading();
	}

}
