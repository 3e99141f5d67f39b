/*
 * Holds one local video's id, file and thumbnail paths, pixel size and duration, and carries it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor move the
 * six fields in one fixed order (id, thumbPath, path, width, height, duration), and CREATOR
 * rebuilds beans through that constructor.
 */
package com.soldaren.ui.video.local;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalVideoBean implements Parcelable {

	private String thumbPath;
	private String path;
	private int id;
	private int width;
	private int height;
	private int duration;

	public LocalVideoBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns height over width, so a video 1080 wide and 1920 high gives about 1.78; a zero width
	 * returns 0 instead of dividing by zero.
	 */
	public double getAspect() {
		return width == 0 ? 0 : (height * 1.0) / (width * 1.0);
	}

	public int getDuration() {
		return duration;
	}

	public int getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public int getWidth() {
		return width;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public String toString() {
		return "LocalVideoBean{" +
				"id=" + id +
				", thumbPath='" + thumbPath + '\'' +
				", path='" + path + '\'' +
				", width=" + width +
				", height=" + height +
				", duration=" + duration +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.thumbPath);
		dest.writeString(this.path);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeInt(this.duration);
	}

	public static final Creator<LocalVideoBean> CREATOR = new Creator<LocalVideoBean>() {
		@Override
		public LocalVideoBean createFromParcel(Parcel source) {
			return new LocalVideoBean(source);
		}

		@Override
		public LocalVideoBean[] newArray(int size) {
			return new LocalVideoBean[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing the order on one side
	 * only would put values into the wrong fields.
	 */
	protected LocalVideoBean(Parcel in) {
		this.id = in.readInt();
		this.thumbPath = in.readString();
		this.path = in.readString();
		this.width = in.readInt();
		this.height = in.readInt();
		this.duration = in.readInt();
	}
}
