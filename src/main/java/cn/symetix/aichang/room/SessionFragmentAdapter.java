package cn.symetix.aichang.room;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.symetix.aichang.entry.ArrayListAdapter;
import cn.symetix.aichang.room.message.LiveMessage;

import com.garretra.kshare.requestobjs.LiveRoom;

import java.util.List;

/**
 * The pages under a live room's header tabs: the public chat (with the large gift animation over
 * it), private talk, the gift list and the room's spend list. Each page is a list of room
 * messages fed by its own adapter, given with setAdapters in page order.
 */
public class SessionFragmentAdapter extends FragmentPagerAdapter {
	public static final int PAGE_COUNT = 4;

	private final LiveRoom mRoom;
	private List<ArrayListAdapter<LiveMessage>> mAdapters;
	private LiveCenterGiftView mCenterGiftView;
	private ListViewOnTouch mOnTouch;

	public SessionFragmentAdapter(FragmentManager fm, LiveRoom room) {
		super(fm);
		mRoom = room;
	}

	public LiveRoom getRoom() {
		return mRoom;
	}

	public void setAdapters(List<ArrayListAdapter<LiveMessage>> adapters) {
		mAdapters = adapters;
		notifyDataSetChanged();
	}

	public void setCenterGiftView(LiveCenterGiftView view) {
		mCenterGiftView = view;
	}

	public void setOnTouch(ListViewOnTouch onTouch) {
		mOnTouch = onTouch;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Fragment getItem(int position) {
		SessionFragment fragment = new SessionFragment();
		fragment.mOwner = this;
		fragment.mPosition = position;
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if (item instanceof SessionFragment) {
			SessionFragment fragment = (SessionFragment) item;
			if (fragment.mOwner == null) {
				fragment.mOwner = this;
				fragment.mPosition = position;
				View view = fragment.getView();
				if (view instanceof FrameLayout && ((FrameLayout) view).getChildAt(0) instanceof ListView) {
					fragment.bindPage((FrameLayout) view, (ListView) ((FrameLayout) view).getChildAt(0));
				}
			}
		}
		return item;
	}

	/** One page: the message list of its adapter. */
	public static class SessionFragment extends Fragment {
		SessionFragmentAdapter mOwner;
		int mPosition;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			FrameLayout root = new FrameLayout(inflater.getContext());
			ListView list = new ListView(inflater.getContext());
			list.setDivider(null);
			list.setCacheColorHint(0);
			list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			root.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			if (mOwner == null) {
				return root;
			}
			bindPage(root, list);
			return root;
		}

		void bindPage(FrameLayout root, ListView list) {
			if (mOwner.mAdapters != null && mPosition < mOwner.mAdapters.size()) {
				ArrayListAdapter<LiveMessage> adapter = mOwner.mAdapters.get(mPosition);
				list.setAdapter(adapter);
				if (adapter instanceof AdapterView.OnItemClickListener) {
					list.setOnItemClickListener((AdapterView.OnItemClickListener) adapter);
				}
			}
			list.setOnTouchListener(new DragListener(mOwner.mOnTouch,
					ViewConfiguration.get(list.getContext()).getScaledTouchSlop()));
			// The big gift animation plays over the public chat.
			if (mPosition == 0 && mOwner.mCenterGiftView != null) {
				View gift = mOwner.mCenterGiftView.getView();
				if (gift.getParent() instanceof ViewGroup) {
					((ViewGroup) gift.getParent()).removeView(gift);
				}
				root.addView(gift, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}

	/** Tells the screen of drags on a list and lets it take them. */
	private static class DragListener implements View.OnTouchListener {
		private final ListViewOnTouch mOnTouch;
		private final int mSlop;
		private float mDownX;
		private float mDownY;

		DragListener(ListViewOnTouch onTouch, int slop) {
			mOnTouch = onTouch;
			mSlop = slop;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mOnTouch == null) {
				return false;
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				return false;
			case MotionEvent.ACTION_MOVE: {
				float dx = event.getX() - mDownX;
				float dy = event.getY() - mDownY;
				if (Math.abs(dx) < mSlop && Math.abs(dy) < mSlop) {
					return false;
				}
				if (mOnTouch.OnDrag()) {
					return true;
				}
				if (Math.abs(dx) > Math.abs(dy)) {
					return mOnTouch.OnDragXMove();
				}
				return dy < 0 ? mOnTouch.OnDragUpMove() : mOnTouch.OnDragDownMove();
			}
			default:
				return false;
			}
		}
	}
}
