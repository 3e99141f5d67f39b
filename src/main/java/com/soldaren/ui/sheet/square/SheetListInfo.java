/*
 * Describes one list of the sheet square (id, display name, list type and grid column count) and
 * carries it between fragments as a Parcelable.
 */
package com.soldaren.ui.sheet.square;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 当前支持的列表种类
 */

public class SheetListInfo implements Parcelable {
	/**
	 * Column count applied unless setSpanCount changes it; no constructor sets it.
	 */
	public static final int DEFAULT_SPAN_COUNT = 3;
	public static final String LIST_TYPE_SHEET_LIST = "sheetList";

	private int listId;
	private String listName;
	private String listType;
	private int spanCount = DEFAULT_SPAN_COUNT;

	public static boolean isTypeEnable(String type) {
		// True only for the exact string "sheetList"; null and any other value give false.
		return LIST_TYPE_SHEET_LIST.equals(type);
	}

	public SheetListInfo(int listId, String listName) {
		this.listId = listId;
		this.listName = listName;
	}

	public int getListId() {
		return listId;
	}

	public String getListName() {
		return listName;
	}

	public String getListType() {
		return listType;
	}

	public int getSpanCount() {
		return spanCount;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	public void setSpanCount(int spanCount) {
		this.spanCount = spanCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the order id, name, type, span count. The Parcel constructor reads
		// them back in that same order, since a Parcel stores no field names.
		dest.writeInt(this.listId);
		dest.writeString(this.listName);
		dest.writeString(this.listType);
		dest.writeInt(this.spanCount);
	}

	public SheetListInfo(int listId, String listName, String listType) {
		this.listId = listId;
		this.listName = listName;
		this.listType = listType;
	}

	protected SheetListInfo(Parcel in) {
		// Reads fields in the exact order writeToParcel wrote them; any change must be made in
		// both places.
		this.listId = in.readInt();
		this.listName = in.readString();
		this.listType = in.readString();
		this.spanCount = in.readInt();
	}

	public static final Parcelable.Creator<SheetListInfo> CREATOR =
			new Parcelable.Creator<SheetListInfo>() {
				@Override
				public SheetListInfo createFromParcel(Parcel source) {
					return new SheetListInfo(source);
				}

				@Override
				public SheetListInfo[] newArray(int size) {
					return new SheetListInfo[size];
				}
			};
}
