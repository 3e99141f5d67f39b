/*
 * Holds the metadata for an upload: cover URL, description, an extension object, file name, tags
 * and title. Only Builder can create it, since the constructor is private. Builder's setters write
 * straight into the one instance that build() returns.
 */
package com.soldaren.ui.makevideo;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

/**
 * 阿里云上传参数
 */
public class AliUploadParam {
	private String coverurl;

	private String decription;

	private UploadParamBase Extend;

	private String filename;

	private String tags;

	private String title;

	public String getCoverurl() {
		return coverurl;
	}

	public String getDescription() {
		return decription;
	}

	public UploadParamBase getExtend() {
		return Extend;
	}

	public String getFilename() {
		return filename;
	}

	public String getTags() {
		return tags;
	}

	public String getTitle() {
		return title;
	}

	private AliUploadParam() {

	}

	public static class UploadParamBase {
		/**
		 * Gson.toJson(this) serializes by the runtime class, so the fields of any subclass appear
		 * in the JSON.
		 */
		protected String toJsonString() {
			return new Gson().toJson(this);
		}

		@NonNull
		@Override
		public String toString() {
			return toJsonString();
		}
	}

	public static class Builder {
		private final AliUploadParam uploadParam;

		public Builder() {
			this.uploadParam = new AliUploadParam();
		}

		/**
		 * Returns the same instance on every call, so setter calls made after build() still change
		 * an object already handed out.
		 */
		public AliUploadParam build() {
			return this.uploadParam;
		}

		public Builder setCoverurl(String coverurl) {
			uploadParam.coverurl = coverurl;
			return this;
		}

		public Builder setDescription(String description) {
			uploadParam.decription = description;
			return this;
		}

		public Builder setExtend(UploadParamBase extend) {
			uploadParam.Extend = extend;
			return this;
		}

		public Builder setFilename(String filename) {
			uploadParam.filename = filename;
			return this;
		}

		public Builder setTags(String tags) {
			uploadParam.tags = tags;
			return this;
		}

		public Builder setTitle(String title) {
			uploadParam.title = title;
			return this;
		}
	}
}
