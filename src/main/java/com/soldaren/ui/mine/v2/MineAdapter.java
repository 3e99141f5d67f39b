/*
 * Feeds the profile screen's list: a user header, a function row, a title for self-built sheets, a
 * fixed favorite-rings entry, the user's own sheets, a create-sheet entry, then a second title and
 * the favorite sheets only when that list is non-empty. getItemCount and getItemViewType derive
 * this layout from the two list sizes, onCreateViewHolder picks a holder per type, and
 * onBindViewHolder maps each position back to a list index. Both lists are kept by reference, so
 * later changes to them show on the next bind. Clicks go to an optional OnSheetActionListener set
 * after construction.
 */
package com.soldaren.ui.mine.v2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.util.CommonUtils;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.core.data.DataManager;

import java.util.List;

class MineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = "MineAdapter";

	private Context mContext;
	/**
	 * Created on the first head request and reused by every later HeadViewHolder; onBindViewHolder
	 * refreshes this field directly rather than the holder.
	 */
	private UserHeadView mHeadView;
	private UserFunctionView mFunctionView;
	private List<RingSheetInfo> mFavoriteSheets;
	private List<RingSheetInfo> mMySheets;
	private OnSheetActionListener mSheetActionListener;

	/**
	 * View type ids returned by getItemViewType and matched in onCreateViewHolder, where any value
	 * other than the head, function and title types becomes a sheet row.
	 */
	private final int TYPE_SHEET = 0;
	private final int TYPE_USER_HEAD = 1;
	private final int TYPE_USER_FUNCTION = 2;
	private final int TYPE_SHEET_TITLE = 3;

	/**
	 * Every call site checks for null first, so without a listener the clicks are simply ignored.
	 */
	interface OnSheetActionListener{
		void onSheetClick(@NonNull String sheetType, @NonNull RingSheetInfo sheetInfo);
		void onEditSheetClick(@NonNull String type);
		void onAddSheetClick();
		void onFavoriteRingsClick();
	}

	MineAdapter(@NonNull Context context, @NonNull List<RingSheetInfo> favoriteSheets,
	            @NonNull List<RingSheetInfo> mySheets) {
		mContext = context;
		mFavoriteSheets = favoriteSheets;
		mMySheets = mySheets;
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// Head and function rows wrap the cached views instead of inflating a new layout into the
		// parent.
		if (viewType == TYPE_USER_HEAD){
			if (mHeadView == null){
				mHeadView = new UserHeadView(mContext);
			}
			viewHolder = new HeadViewHolder(mHeadView);
		}else if (viewType == TYPE_USER_FUNCTION) {
			if (mFunctionView == null) {
				mFunctionView = new UserFunctionView(mContext);
			}
			viewHolder = new FunctionViewHolder(mFunctionView);
		}else if (viewType == TYPE_SHEET_TITLE){
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_mine_sheet_title, parent, false);
			viewHolder = new TitleViewHolder(view);
		}else{
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_mine_sheet, parent, false);
			viewHolder = new SheetViewHolder(view);
		}

		return viewHolder;
	}

	/**
	 * Position of the favorite title row: five fixed rows (header, function row, mine title,
	 * favorite-rings entry, create entry) plus one per own sheet, so 2 own sheets give 7.
	 */
	private int getFavoriteStart(){
		return 5 + mMySheets.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof HeadViewHolder) {
			mHeadView.refresh();
		} else if (holder instanceof FunctionViewHolder) {
			mFunctionView.refresh();
		}else if (holder instanceof TitleViewHolder){
			((TitleViewHolder) holder).bindTitle(position);
			boolean isMineSection = TitleViewHolder.isMineSection(position);
			((TitleViewHolder) holder).addButton.setOnClickListener(isMineSection ? new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSheetActionListener != null){
						mSheetActionListener.onAddSheetClick();
					}
				}
			} : null);
			((TitleViewHolder) holder).editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isMineSection){
						if (mSheetActionListener != null){
							mSheetActionListener.onEditSheetClick("mine");
						}
					}else{
						if (mSheetActionListener != null){
							mSheetActionListener.onEditSheetClick("favorite");
						}
					}
				}
			});
		}
		else if (holder instanceof SheetViewHolder) {
			Logger.debug(TAG, "onBindViewHolder: position - " + position);
			// Position 3 is the fixed favorite-ringtones entry; its count comes from the ring list
			// manager instead of the sheet lists, and the early return skips the sheet binding
			// below.
			if (position == 3){
				((SheetViewHolder) holder).countText.setVisibility(View.VISIBLE);
				((SheetViewHolder) holder).titleText.setText("我收藏的铃声");
				((SheetViewHolder) holder).privateTag.setVisibility(View.GONE);
				ImageLoader.displayRoundResource(mContext, R.drawable.ic_mine_fav_list,
						((SheetViewHolder) holder).coverImage, CommonUtils.dip2px(5.0F));
				((SheetViewHolder) holder).countText.setText(
						DataManager.getRingListManager().getRingList("favorite_ring_list").size() + "首");
				holder.itemView.setOnClickListener(v -> {
					if(mSheetActionListener != null){
						mSheetActionListener.onFavoriteRingsClick();
					}
				});
				return;
			}
			int favoriteStart = 5 + mMySheets.size();
			// 我创建的铃声单
			String type = "favorite";
			RingSheetInfo info = null;
			// With 2 own sheets, positions 4 and 5 map to indexes 0 and 1; position 6 is the
			// create entry and matches neither branch, leaving info null; with favoriteStart 7,
			// positions 8 to 10 map to favorite indexes 0 to 2.
			if (position > 3 && position <= 3 + mMySheets.size()){
				info = mMySheets.get(position - 4);
				type = "mine" ;
			}else if (position > favoriteStart && position <= favoriteStart + mFavoriteSheets.size()){
				// 我收藏的铃声单
				info = mFavoriteSheets.get(position - favoriteStart - 1);
			}
			// Copied into finals so the listener keeps this binding's values; a null info makes
			// the row act as an add-sheet button.
			final String sheetType = type;
			final RingSheetInfo sheetInfo = info;
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sheetInfo != null){
						if (mSheetActionListener != null){
							mSheetActionListener.onSheetClick(sheetType, sheetInfo);
						}
					}else{
						if (mSheetActionListener!= null){
							mSheetActionListener.onAddSheetClick();
						}
					}
				}
			});
			((SheetViewHolder) holder).bindSheet(info);
		}
	}

	@Override
	public int getItemCount() {
		// Five fixed rows plus own sheets; the favorite title and its rows are added only when at
		// least one favorite exists, so 2 own and 3 favorites give 11.
		int count = 5 + mMySheets.size();
		if (!mFavoriteSheets.isEmpty()){
			// 显示收藏铃声单标题
			count++;
			count += mFavoriteSheets.size();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0){
			return TYPE_USER_HEAD;
		}else if (position == 1){
			return TYPE_USER_FUNCTION;
		}else if (position == 2 || (!mFavoriteSheets.isEmpty() && position == getFavoriteStart())){
			return TYPE_SHEET_TITLE;
		}else{
			return TYPE_SHEET;
		}
	}

	void setSheetActionListener(OnSheetActionListener listener){
		mSheetActionListener = listener;
	}

	private static class HeadViewHolder extends RecyclerView.ViewHolder{
		private HeadViewHolder(@NonNull  View itemView) {
			super(itemView);
		}
	}

	private static class FunctionViewHolder extends RecyclerView.ViewHolder{
		private FunctionViewHolder(@NonNull View itemView) {
			super(itemView);
		}
	}

	private static class TitleViewHolder extends RecyclerView.ViewHolder{
		private TextView titleText;
		private ImageView addButton;
		private ImageView editButton;

		/**
		 * Only position 2 counts as the mine section; any other title position is treated as the
		 * favorite title.
		 */
		private static boolean isMineSection(int position){
			return position == 2;
		}

		private void bindTitle(int position){
			titleText.setText(isMineSection(position)?"自建铃单" : "收藏铃单");
			addButton.setVisibility(isMineSection(position) ? View.VISIBLE : View.GONE);
		}

		private TitleViewHolder(@NonNull  View itemView) {
			super(itemView);
			titleText = itemView.findViewById(com.kwad.sdk.R.id.title);
			addButton = itemView.findViewById(R.id.addSheetBtn);
			editButton = itemView.findViewById(R.id.editSheetBtn);
		}
	}

	private static class SheetViewHolder extends RecyclerView.ViewHolder {
		private ImageView coverImage;
		private TextView titleText;
		private TextView countText;
		private ImageView privateTag;

		private void bindSheet(RingSheetInfo info) {
			// A null info marks the create entry: its hint line is visible only while the user is
			// logged out, and the private tag stays hidden.
			if (info == null) {
				// 添加铃声单
				coverImage.setImageResource(R.drawable.ic_sheet_add_list);
				countText.setText("登录后可创建铃单");
				privateTag.setVisibility(View.GONE);
				if (DataManager.getUserInfoManager().isLogin()) {
					countText.setVisibility(View.GONE);
				} else {
					countText.setVisibility(View.VISIBLE);
				}
				titleText.setText("创建铃单");
			} else {
				// Reset because a recycled holder may come from the create entry, which can hide
				// the count.
				countText.setVisibility(View.VISIBLE);
				String title = info.getSheetTitle();
				if (title == null) {
					title = "";
				}
				titleText.setText(title);
				String url = info.getCoverImg();
				// An empty or null cover URL falls back to the default cover resource, rounded by
				// the same 5dp radius.
				if (!TextUtils.isEmpty(url)) {
					ImageLoader.loadRoundImage(itemView.getContext(), url, coverImage,
							CommonUtils.dip2px(5.0F));
				} else {
					ImageLoader.displayRoundResource(itemView.getContext(), R.drawable.ic_ring_sheet_cover_default, coverImage,
							CommonUtils.dip2px(5.0F));
				}
				countText.setText(info.getRingCount() + "首");
				// Set on every bind in both branches, so a recycled row never keeps the previous
				// sheet's tag.
				privateTag.setVisibility(info.isPrivate() ? View.VISIBLE : View.GONE);
			}
		}

		private SheetViewHolder(@NonNull View itemView) {
			super(itemView);
			// Child views are looked up once per holder and reused on every bindSheet call.
			coverImage = itemView.findViewById(R.id.sheetCover);
			privateTag = itemView.findViewById(R.id.privateTag);
			titleText = itemView.findViewById(R.id.sheetTitle);
			countText = itemView.findViewById(R.id.ringCount);
		}
	}
}
