/*
 * Fragment that shows a pull-to-refresh list of songs for one Channel source. The channel type and
 * optional URL come from newInstance and survive recreation through the saved state bundle.
 * onCreate inflates and wires the view once and, after a 500 ms delay, builds the Channel and
 * starts its first load. Pull-down reloads, while pull-up or reaching the last row loads more, and
 * every response lands in mRequestListener, which fills the adapter. isPullDown is set before each
 * request and tells the listener whether to replace or append.
 */
package cn.symetix.aichang.entry;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.app.res.R;
import cn.symetix.aichang.utils.KShareUtil;
import cn.symetix.aichang.utils.Toaster;
import cn.symetix.aichang.widget.PullToRefreshBase;
import cn.symetix.aichang.widget.PullToRefreshListView;

import com.android.volley.VolleyError;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.JsonResponseListener;

import org.json.JSONObject;

public class HotChannelFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    private static final String KEY_URL = "url";
    private static final String KEY_CONTENT = "type";
    private String mUrl;
    private Channel.ChannelSource mChannelType = Channel.ChannelSource.HotUrl;
    
    private PullToRefreshListView mHotRefreshListView;
    private ListView mHotListView;
    private HotSongsAdapter mAdapter;
    private Channel mChannel;
    
    public static HotChannelFragment newInstance(Channel.ChannelSource channel, String url) {
        
        HotChannelFragment fragment = new HotChannelFragment();
        // Without a channel the defaults stay (HotUrl and no URL), and the url argument is
        // ignored.
        if(channel != null)
        {
            fragment.mChannelType = channel;
            fragment.mUrl = url;
        }
        return fragment;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putSerializable(KEY_CONTENT, mChannelType);
        // The URL is saved only when non-empty, so onCreate restores it only in that case.
        if(!TextUtils.isEmpty(mUrl))
            outState.putSerializable(KEY_URL, mUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
        	mChannelType = (Channel.ChannelSource) savedInstanceState.getSerializable(KEY_CONTENT);
        }
        
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_URL)) {
        	mUrl = (String) savedInstanceState.getSerializable(KEY_URL);
        }
        
        // The view is built once here rather than in onCreateView and is kept in container, so the
        // same hierarchy is reused whenever the view is recreated.
        container = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.public_pulllistview, null);
        initView(container);
        
        // The Handler runs initData half a second later on the thread that called onCreate; until
        // then mChannel is null, and refresh callbacks return early.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                initData();
            }
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.container;
    }

    private ViewGroup container;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept container from its old parent by clearing that parent's children, so
        // the next onCreateView can attach it again.
        ViewGroup vp = (ViewGroup) container.getParent();
        if (vp != null)
        {
            vp.removeAllViewsInLayout();
        }
    }

    protected void initView(ViewGroup container)
    {
        mHotRefreshListView = (PullToRefreshListView) container.findViewById(R.id.public_items_listview);
        mHotRefreshListView.setOnRefreshListener(this);
        mHotListView = mHotRefreshListView.getRefreshableView();
        mHotListView.setDividerHeight(0);
        // Reaching the last visible row takes the same load-more path as a pull-up.
        mHotRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                onPullUpToRefresh();
            }
        });
        mAdapter = new HotSongsAdapter(getActivity());
        mHotListView.setAdapter(mAdapter);
    }

    protected void initData()
    {
    	// A non-empty URL makes the Channel load from that URL with no sort order; otherwise it
    	// uses the channel type with ByAll ordering.
    	if (!TextUtils.isEmpty(mUrl)) {
            mChannel = new Channel(mChannelType, null, mUrl);
		} else {
            mChannel = new Channel(mChannelType, Channel.SortOrder.ByAll, "xxx");
		}
        
        mChannel.setListener(mRequestListener);
        mChannel.reload();
    }

    private JsonResponseListener mRequestListener = new JsonResponseListener() {
        
        @Override
        public void onResponse(JSONObject json) {
            mHotRefreshListView.onRefreshComplete();
            mChannel.parseJson(json);
            // Any statusCode other than -1000 is passed to showToastJsonStatus, and the list is
            // left as it was.
            if (mChannel.statusCode != -1000) {
                KShareUtil.showToastJsonStatus(getActivity(), mChannel);
                return ;
            }
            // A pull-down that returns songs replaces the rows; a pull-down with no songs keeps
            // the old rows, and a load-more appends.
            if (isPullDown && mChannel.getSongCount() > 0) {
                mAdapter.clearItem();
                mAdapter.addItem(mChannel.getSongs());
            } else {
                mAdapter.addItem(mChannel.getSongs());
            }
        };
        
        @Override
        public void onErrorResponse(VolleyError error) {
            // The refresh indicator is stopped on errors too, so the list does not stay in its
            // loading state.
            super.onErrorResponse(error);
            mHotRefreshListView.onRefreshComplete();
        }
    };
    boolean isPullDown = false;
    
    @Override
    public void onPullDownToRefresh() {
        // Before initData has run there is nothing to reload, so the indicator is simply closed.
        if (mChannel == null) {
            mHotRefreshListView.onRefreshComplete();
            return;
        }
        isPullDown = true;
        mChannel.reload();
    }

    @Override
    public void onPullUpToRefresh() {
        if (mChannel == null) return;
        isPullDown = false;
        // When the channel reports no more pages, the user gets a short notice and the indicator
        // closes without sending a request.
        if(mChannel.hasMore){
            mChannel.loadMore();
        } else {
            Toaster.showShort(getActivity(), R.string.listview_no_more);
            mHotRefreshListView.onRefreshComplete();
        }
    }

}
