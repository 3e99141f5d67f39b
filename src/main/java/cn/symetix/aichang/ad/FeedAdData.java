/*
 * Keeps one process-wide cache of native feed ads from two sources, coded BAIDU and GDT, and hands
 * them out one at a time. fetchFeedAd builds a loader for the type chosen in initData and requests
 * a batch. Each load callback wraps the responses in Ad objects stamped with one fetch time,
 * appends them under mLock to that source's queue, tells listeners once, and keeps requesting
 * until the queue reaches capacity. getNextAdItem polls a queue, drops expired entries and asks
 * for more when it runs low. getInstance, then initData, must run before fetchFeedAd, because
 * mAdType is 0 until initData sets it and the loaders read the static context.
 */
package cn.symetix.aichang.ad;

import android.content.Context;
import android.view.View;

import com.soldaren.ringtone.kernel.Logger;

import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.baidu.IBaiduNative;
import com.melnodex.mobads.baidu.IBaiduNativeNetworkListener;
import com.melnodex.mobads.baidu.INativeErrorCode;
import com.melnodex.mobads.baidu.INativeResponse;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdDataRef;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class FeedAdData {

	private String TAG = "FeedAdData_aichang";

	public static int AD_TYPE_NORMAL = 1;
    public static int AD_TYPE_FAVORITE = 2;
    public static int AD_TYPE_COMMENT = 3;
	/**
	 * When false, fetchFeedAd only logs and requests nothing.
	 */
	private boolean mCanShowFeedAd = true;

    /**
     * 30 * 60 = 1800 s, and 1800 * 1000 = 1,800,000 ms is the lifetime given to every fetched ad.
     */
    private static int AD_VALID_DURATION_SEC = 30 * 60;
	private static int AD_VALID_DURATION_MILISEC = AD_VALID_DURATION_SEC * 1000;

	/**
	 * Static so that Ad.isAdValid can pass it to the SDK; each getInstance call replaces it.
	 */
	private static Context mCx;

	private Object mBaiduRequestPara;
	/**
	 * Held as Object and cast to IBaiduNative or IGdtNativeAd at each request.
	 */
	private Object mBaiduAdLoader;
	private Object mGdtAdLoader;
	private Timer mTimer;
    /**
     * BAIDU, GDT or MIX picks which sources fetch and serve; 0 until initData runs, which makes
     * fetchFeedAd and getNextAdItem do nothing.
     */
    private int mAdType;
	/**
	 * Only read in MIX mode: the source the next getNextAdItem call serves from.
	 */
	private int mAdSwitcher;

	private int mAdValidDuration;
	private int mAdListCapacity;
	/**
	 * One flag for both sources, so in MIX mode a request in flight for one source also blocks
	 * refetching the other.
	 */
	private boolean mIsFetchingAD;
	private static final int AD_LIST_CAPACITY = 20;
    // 广告加载阈值
    private int mPercentBaidu = 0;
    private int mPercentGdt = 0;
    /**
     * Count items served per source in MIX mode; a count that is a multiple of that source's
     * percent flips mAdSwitcher.
     */
    private int baiduCounter = 0;
    private int gdtCounter = 0;
	/**
	 * FIFO queues, oldest first, appended and polled only while holding mLock.
	 */
	private LinkedList<Ad> mAdListBaidu = new LinkedList<Ad>();
	private LinkedList<Ad> mAdListGdt = new LinkedList<Ad>();
	private final byte[] mLock = new byte[0];
    /**
     * Set on the first non-empty load from either source and never cleared, so listeners get
     * onAdUpdate at most once.
     */
    private volatile boolean mHasInformListener;
    private ArrayList<IFeedAdListener> mListenerList = new ArrayList<IFeedAdListener>();

    public static final FeedAdData instance = new FeedAdData();

    private FeedAdData () {}

    /**
     * contains makes repeated adds of an equal listener a no-op.
     */
    public void addListener(IFeedAdListener listener) {
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    public void removeListener(IFeedAdListener listener) {
        if (mListenerList.contains(listener)) {
            mListenerList.remove(listener);
        }
    }

    private void setContext(Context context) {
        mCx = context;
	}

    public static FeedAdData getInstance(Context cx) {
        instance.setContext(cx);
	    return instance;
	}

	/**
	 * With both percents 0 the tie goes to BAIDU.
	 */
	public void initData() {
		mAdType = GDT;
		mAdSwitcher = mPercentBaidu >= mPercentGdt ? BAIDU : GDT;
        Logger.d(TAG, "baidu percent:" + mPercentBaidu);
        Logger.d(TAG, "gdt percent:" + mPercentGdt);
    }

    /**
     * True once any batch has arrived; the queues may since have emptied or expired.
     */
    public boolean isFeedAdReady() {
        return mHasInformListener;
    }

    /**
     * MIX starts both loaders, and each then runs its own request chain.
     */
    public void fetchFeedAd() {
        if (mCanShowFeedAd) {
            if (mAdType == BAIDU) {
                initDuomobBaiduFeedAd();
            } else if (mAdType == GDT) {
                initDuomobGdtFeedAd();
            } else if (mAdType == MIX) {
                initDuomobBaiduFeedAd();
                initDuomobGdtFeedAd();
            }
        } else {
            Logger.d(TAG, "not support feed ad");
        }
    }

    /**
     * Each call builds a new loader and replaces the previous one; capacity and lifetime are set
     * here because getAdItem reads them.
     */
    private void initDuomobBaiduFeedAd() {
        Logger.d(TAG, "[BAIDU] init Duomob Baidu Feed ad");
        mAdValidDuration = AD_VALID_DURATION_MILISEC;
        mAdListCapacity = AD_LIST_CAPACITY;
        mBaiduAdLoader = DuoMobAdUtils.Ins.BaiduIns.getNativeAdIns(mCx, baidu_app_id, baidu_aichang_feed_ad_id,
                new IBaiduNativeNetworkListener() {

                    @Override
                    public void onNativeLoad(List<INativeResponse> list) {
                        Logger.d(TAG, "[BAIDU] Duomob feed ad load success");
                        if (list != null && list.size() > 0) {
                            Logger.d(TAG, "[BAIDU] onNativeAdLoadSucceeded, size:" + list.size());
                            // One timestamp for the whole batch, so its ads expire together.
                            long fetchTime = System.currentTimeMillis();
                            synchronized (mLock) {
                                for (INativeResponse response : list) {
                                    Ad temp = new Ad(response, fetchTime, mAdValidDuration, FeedAdData.BAIDU);
                                    // Records the reuse limit of 2 for isReachShowLimit.
                                    temp.setShowLimit(getReuseLimit());
                                    mAdListBaidu.add(temp);
                                }
                            }
                            if (!mHasInformListener) {
                                mHasInformListener = true;
                                for (IFeedAdListener listener : mListenerList) {
                                    listener.onAdUpdate();
                                }
                            }
                            Logger.d(TAG, "[BAIDU] ad list size:" + mAdListBaidu.size());
                            // Chains requests: every non-empty load below capacity asks again, so
                            // the queue fills past 20 over several rounds.
                            if (mAdListBaidu.size() < mAdListCapacity) {
                                Logger.d(TAG, "[BAIDU] ad list size is < " + mAdListCapacity + ", so fetch more data");
                                mIsFetchingAD = true;
                                ((IBaiduNative)mBaiduAdLoader).makeRequest();
                            } else {
                                mIsFetchingAD = false;
                            }
                        } else {
                            // An empty result ends the chain and lets reFetchAdData try later.
                            mIsFetchingAD = false;
                            Logger.d(TAG, "[BAIDU] onNativeAdLoadSucceeded, size is 0");
                        }
                    }

                    @Override
                    public void onNativeFail(INativeErrorCode errorCode) {
                        if (errorCode != null) {
                            Logger.d(TAG, "[BAIDU] Duomob feed ad load failed, errcode:" + errorCode.getErrorCode());
                        }
                        // Clearing the flag on failure is what allows reFetchAdData to retry.
                        mIsFetchingAD = false;
                    }
                });
        Logger.d(TAG, "[BAIDU] Duomob feed ad confirmdown:" + false);
        // Set before the request so a refetch cannot start while this one is pending.
        mIsFetchingAD = true;
        if (mBaiduAdLoader != null) {
            ((IBaiduNative)mBaiduAdLoader).makeRequest();
        } else {
            Logger.d(TAG, "[BAIDU] mBaiduAdLoader is null");
        }
    }

    private void initDuomobGdtFeedAd() {
        Logger.d(TAG, "[GDT] init Duomob Gdt Feed ad");
        mAdValidDuration = AD_VALID_DURATION_MILISEC;
        mAdListCapacity = AD_LIST_CAPACITY;
        mGdtAdLoader = DuoMobAdUtils.Ins.GdtIns.getNativeAd(mCx, gdt_app_id, gdt_aichang_feed_ad_id,
                new IGdtNativeAdListener() {
                    @Override
                    public void onADLoaded(List<IGdtNativeAdDataRef> list) {
                        Logger.d(TAG, "[GDT] gdt feed ad load success");
                        if (list != null && list.size() > 0) {
                            Logger.d(TAG, "[GDT] onADLoaded, size:" + list.size());
                            long fetchTime = System.currentTimeMillis();
                            synchronized (mLock) {
                                for (IGdtNativeAdDataRef response : list) {
                                    Ad temp = new Ad(response, fetchTime, mAdValidDuration, FeedAdData.GDT);
                                    temp.setShowLimit(getReuseLimit());
                                    mAdListGdt.add(temp);
                                }
                            }
                            if (!mHasInformListener) {
                                mHasInformListener = true;
                                for (IFeedAdListener listener : mListenerList) {
                                    listener.onAdUpdate();
                                }
                            }
                            Logger.d(TAG, "[GDT] ad list size:" + mAdListGdt.size());
                            // loadAD asks for 10 ads per request; e.g. 10 queued is below 20, so
                            // it asks again, and at 20 it stops.
                            if (mAdListGdt.size() < mAdListCapacity) {
                                Logger.d(TAG, "[GDT] ad list size is < " + mAdListCapacity + ", so fetch more data");
                                mIsFetchingAD = true;
                                ((IGdtNativeAd)mGdtAdLoader).loadAD(10);
                            } else {
                                mIsFetchingAD = false;
                            }
                        } else {
                            mIsFetchingAD = false;
                            Logger.d(TAG, "[GDT] onADLoaded, size is 0");
                        }
                    }

                    @Override
                    public void onADStatusChanged(IGdtNativeAdDataRef response) {
                        Logger.d(TAG, "onADStatusChanged");
                    }

                    // Errors and no-fill both clear the flag so a later refetch can run.
                    @Override
                    public void onADError(IGdtNativeAdDataRef response, int i) {
                        mIsFetchingAD = false;
                        Logger.d(TAG, "[GDT] onADError:" + i);
                    }

                    @Override
                    public void onNoAD(int i) {
                        mIsFetchingAD = false;
                        Logger.d(TAG, "[GDT] onNoAd");

                    }
                });
        mIsFetchingAD = true;
        if (mGdtAdLoader != null) {
            ((IGdtNativeAd)mGdtAdLoader).loadAD(10);
        } else {
            Logger.e(TAG, "init GDT domob failed");
        }
    }

	/**
	 * Only stops the timer; queues, loaders and listeners stay.
	 */
	public void release() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * adType only matters in MIX mode; nothing is sent when the loader is null or a request is
	 * pending.
	 */
	private void reFetchAdData(int adType) {
		if (mAdType == BAIDU) {
			if (mBaiduAdLoader != null && !mIsFetchingAD) {
                mIsFetchingAD = true;
                ((IBaiduNative)mBaiduAdLoader).makeRequest();
			}
		} else if (mAdType == GDT) {
			if (mGdtAdLoader != null && !mIsFetchingAD) {
                mIsFetchingAD = true;
                ((IGdtNativeAd)mGdtAdLoader).loadAD(10);
			}
		} else if (mAdType == MIX) {
			if (adType == GDT) {
                if (mGdtAdLoader != null && !mIsFetchingAD) {
                    mIsFetchingAD = true;
                    ((IGdtNativeAd)mGdtAdLoader).loadAD(10);
                }
			}
			if (adType == BAIDU) {
                if (mBaiduAdLoader != null && !mIsFetchingAD) {
                    mIsFetchingAD = true;
                    ((IBaiduNative)mBaiduAdLoader).makeRequest();
                }
			}
		}
	}

	/**
	 * MIX example with mPercentBaidu 3 and mPercentGdt 1: the third BAIDU call flips to GDT but
	 * still returns a BAIDU ad, then the next GDT call flips back, giving B,B,B,G repeating. If
	 * either percent is 0 the switcher never moves.
	 */
	public Ad getNextAdItem() {
	    Logger.i(TAG, "getNextAdItem");
		if (mAdType == MIX) {
			if (mAdSwitcher == BAIDU) {
				Logger.d(TAG, "current is baidu, ad list size:" + mAdListBaidu.size());
				baiduCounter ++;
				if (mPercentBaidu > 0 && mPercentGdt > 0
						&& baiduCounter % mPercentBaidu == 0) { // 可能原来有数据, 有可能没有数据
					Logger.d(TAG, "switch to gdt");
					mAdSwitcher = GDT;
				}
				return getAdItem(mAdListBaidu, FeedAdData.BAIDU);
			} else {
				Logger.d(TAG, "current is gdt, ad list size:" + mAdListGdt.size());
				gdtCounter ++;
				if (mPercentGdt > 0 && mPercentBaidu > 0
						&& gdtCounter % mPercentGdt == 0) { // 可能原来有数据, 有可能没有数据
					Logger.d(TAG, "switch to baidu");
					mAdSwitcher = BAIDU;
				}
				return getAdItem(mAdListGdt, FeedAdData.GDT);
			}
		} else if (mAdType == BAIDU) {
			return getAdItem(mAdListBaidu, FeedAdData.BAIDU);
		} else if (mAdType == GDT) {
			return getAdItem(mAdListGdt, FeedAdData.GDT);
        } else {
			Logger.e(TAG, "not supported ad type");
		}
		// Reached for an unknown type, including 0 before initData.
		return null;
	}

	/**
	 * Each poll removes the ad for good, so an ad is handed out at most once here; expired ones
	 * are dropped until a valid one is found or the queue is empty.
	 */
	private Ad getAdItem(LinkedList<Ad> adList, int adType) {
		Ad ad = null;
		synchronized (mLock) {
			while (adList.size() > 0) {
				ad = adList.poll();
				if (ad.isAdValid()) {
					break;
				} else {
					ad = null;
				}
			}
		}
		// With capacity 20 this refetches once fewer than 10 remain; before any fetch setup
		// capacity is 0, so this never triggers.
		if (adList.size() < mAdListCapacity / 2) {
			Logger.d(TAG, "current list size < " + (mAdListCapacity / 2) + ", so fetch more data");
			reFetchAdData(adType);
		}
		if (ad == null) {
			Logger.d(TAG, "no valid ad, return null");
		}
		return ad;
	}

	/**
	 * Source codes, also stored in Ad.adType to choose how the wrapped item is cast.
	 */
	public final static int MIX = 99;
	public final static int BAIDU = 1;
	public final static int QIHU = 2;
	public final static int GDT = 4;

	private int getReuseLimit() {
		return 2;
	}


	/**
	 * App and slot ids passed to the loader factories.
	 */
	public final static String baidu_app_id = "BAIDU_APP_ID";

	public final static String baidu_splash_ad_id = "BAIDU_SPLASH_AD_ID";
	public final static String baidu_feed_ad_id = "BAIDU_FEED_AD_ID";
	public final static String baidu_quit_ad_id = "BAIDU_QUIT_AD_ID";

    public final static String baidu_splash_ad_id_duomob = "BAIDU_SPLASH_AD_ID_DUOMOB";
    public final static String baidu_feed_ad_id_duomob = "BAIDU_FEED_AD_ID_DUOMOB";
    public final static String baidu_quit_ad_id_duomob = "BAIDU_QUIT_AD_ID_DUOMOB";

	public final static String gdt_app_id = "GDT_APP_ID";
	public final static String gdt_splash_ad_id = "GDT_SPLASH_AD_ID";
	public final static String gdt_feed_ad_id = "GDT_FEED_AD_ID";
	public final static String gdt_splash_feed_ad_id = "GDT_SPLASH_FEED_AD_ID";
	public final static String gdt_quit_ad_id = "GDT_QUIT_AD_ID";

    public final static String baidu_aichang_feed_ad_id = "BAIDU_AICHANG_FEED_AD_ID";
    public final static String baidu_favorite_feed_ad_id = "BAIDU_FAVORITE_FEED_AD_ID";
    public final static String baidu_comment_feed_ad_id = "BAIDU_COMMENT_FEED_AD_ID";

    public final static String gdt_aichang_feed_ad_id = "GDT_AICHANG_FEED_AD_ID";
    public final static String gdt_comment_feed_ad_id = "GDT_COMMENT_FEED_AD_ID";

	/**
	 * Wraps one SDK response held as Object and dispatches every call on adType by casting to that
	 * source's type.
	 */
	public static class Ad {
		private int showLimit;
		/**
		 * Counted only by addShowTimes; onAdShowed does not change it.
		 */
		private int showTimes;

		private Object adItem;
        private long fetchTime;
        private long validDuration; // milisecond
        private int adType;

		/**
		 * Leaves adType 0, so isAdValid returns false and the getters return "".
		 */
		public Ad() {

		}

		public Ad(Object item, long time, long d, int type) {
			adItem = item;
			fetchTime = time;
            validDuration = d;
            adType = type;
        }

		public int getAdType() {
			return adType;
		}

		/**
		 * GDT and QIHU go by age: fetched at t, the ad is valid until t + 1,799,999 ms and invalid
		 * from t + 1,800,000. BAIDU asks the SDK, and any exception counts as invalid.
		 */
		public boolean isAdValid() {
            boolean result = false;
			switch (adType) {
			case GDT:
			case QIHU:
			    result = System.currentTimeMillis() - fetchTime < validDuration;
                break;
			case BAIDU:
                try {
                    result = ((INativeResponse)adItem).isAdAvailable(mCx);
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                }
				break;
			default:
				break;
			}
            return result;
		}

		public void addShowTimes() {
			showTimes ++;
		}

		public void setShowLimit(int limit) {
			showLimit = limit;
		}

		/**
		 * With a limit of 2: false after 0 or 1 shows, true from the second show on.
		 */
		public boolean isReachShowLimit() {
			return showTimes >= showLimit;
		}

		/**
		 * Types other than GDT and BAIDU, QIHU included, give "".
		 */
		public String getTitle() {
			String result = "";
			switch (adType) {
			case GDT:
                result = ((IGdtNativeAdDataRef)adItem).getTitle();
                break;
			case BAIDU:
                result = ((INativeResponse)adItem).getTitle();
                break;
			}
			return result;
		}

		public String getDesc() {
			String result = "";
			switch (adType) {
			case GDT:
                result = ((IGdtNativeAdDataRef)adItem).getDesc();
                break;
			case BAIDU:
                result = ((INativeResponse)adItem).getDesc();
                break;
			}
			return result;
		}

		public String getImageUrl() {
			String result = "";
			switch (adType) {
			case GDT:
                result = ((IGdtNativeAdDataRef)adItem).getImgUrl();
                break;
			case BAIDU:
                result = ((INativeResponse)adItem).getImageUrl();
                break;
			}
			return result;
		}

		public String getIconUrl() {
			String result = "";
			switch (adType) {
			case GDT:
                result = ((IGdtNativeAdDataRef)adItem).getIconUrl();
                break;
			case BAIDU:
                result = ((INativeResponse)adItem).getIconUrl();
                break;
			}
			return result;
		}

		/**
		 * Reports the impression to the SDK for the view shown.
		 */
		public void onAdShowed(View view) {
			switch (adType) {
			case GDT:
                ((IGdtNativeAdDataRef)adItem).onExposured(view);
                break;
			case BAIDU:
                ((INativeResponse)adItem).recordImpression(view);
                break;
			}
		}

		/**
		 * Passes the click to the SDK, which handles it.
		 */
		public void onAdClicked(View view) {
			switch (adType) {
			case GDT:
                ((IGdtNativeAdDataRef)adItem).onClicked(view);
                break;
			case BAIDU:
                ((INativeResponse)adItem).handleClick(view);
                break;
			}
		}
	}
}
