/*
 * Binds up to four ring-sheet cards in a fixed header view, each slot filled from the sheet at its
 * index or hidden when there is none. A bound card shows a rounded cover, a formatted play count
 * and a title. Taps are forwarded to the listener set through setOnSheetClickListener. Replacing
 * the list with a different instance refreshes the header.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.RingSheetInfo;
import com.soldaren.ringtone.R;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.CountFormatter;

import java.util.List;

public class SheetHeadAdapter extends FixedListHeadView.HeadAdapter {

	private List<RingSheetInfo> sheets;
	private Context context;
	private int sheetCount;

	private String label;

	public SheetHeadAdapter(@NonNull Context context, @NonNull List<RingSheetInfo> sheets) {
		this.sheets = sheets;
		this.context = context;
	}

	@Override
	protected View createView(int position) {
		// Inflated without a parent, so the card root's layout parameters are not applied here;
		// position is unused since every slot has the same layout.
		return LayoutInflater.from(context).inflate(R.layout.item_list_top_sheet, null);
	}

	@Override
	protected void bindView(View view, final int index) {
		// Slots past the end of the list become INVISIBLE rather than GONE, so they keep their
		// space; with two sheets, slots 2 and 3 are blank but still take room.
		if (index < 0 || index >= sheets.size()) {
			view.setVisibility(View.INVISIBLE);
			return;
		}
		RingSheetInfo sheet = sheets.get(index);
		if (sheet == null) {
			view.setVisibility(View.INVISIBLE);
			return;
		}

		view.setVisibility(View.VISIBLE);
		ImageView coverImage = view.findViewById(R.id.coverImg);
		TextView sheetTitle = view.findViewById(R.id.sheetName);
		TextView playCountView = view.findViewById(R.id.playCount);
		String coverImgUrl = sheet.getCoverImg();
		if (TextUtils.isEmpty(coverImgUrl)) {
			// Without a cover URL the default drawable gets the same 5dp corner radius as loaded
			// covers.
			ImageLoader.displayRoundResource(context, R.drawable.ic_ring_sheet_cover_default, coverImage, DeviceUtils.dp2px(5.0F));
		} else {
			ImageLoader.loadRoundImage(context, coverImgUrl, coverImage, DeviceUtils.dp2px(5.0F));
		}
		playCountView.setText(CountFormatter.formatCount(sheet.getPlayCount()));
		playCountView.setVisibility(sheet.getType() == 1 ? View.GONE : View.VISIBLE); // 类型为 1 时不显示播放次数
		// An empty or null title is written as an empty string, so a previous title does not
		// remain when the view is bound again.
		sheetTitle.setText(TextUtils.isEmpty(sheet.getSheetTitle()) ? "" : sheet.getSheetTitle());

		// The listener is read at click time, so one set after binding still takes effect.
		view.setOnClickListener(v -> {
			if (listener != null) {
				listener.onSheetClick(sheet);
			}
		});
	}

	private OnSheetClickListener listener;

	public void setOnSheetClickListener(OnSheetClickListener listener) {
		this.listener = listener;
	}

	public interface OnSheetClickListener {
		void onSheetClick(RingSheetInfo info);
	}

	public void setSheets(@NonNull List<RingSheetInfo> sheets) {
		// Compared by reference, so passing the same list after changing its contents does not
		// refresh.
		if (this.sheets != sheets) {
			this.sheets = sheets;
			refresh();
		}
	}

	@Override
	protected int getCount() {
		// The slot count is fixed whatever the list size; bindView hides the slots that have no
		// sheet.
		return 4;
	}
}
