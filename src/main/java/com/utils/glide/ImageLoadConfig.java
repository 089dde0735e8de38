package com.utils.glide;

/**
 * How GlideMgtUtil loads one image: placeholder and error art, disk and memory caching, target size,
 * bitmap decoding, crop type (0 centre crop, 1 fit centre), blur and corner radius. Built with
 * parseBuilder(base).setX(..).build().
 */
public class ImageLoadConfig {

	public enum DiskCache {
		NONE, SOURCE, RESULT, ALL
	}

	public static class OverrideSize {
		public final int width;
		public final int height;

		public OverrideSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static final int CROP_CENTER = 0;
	public static final int CROP_FIT = 1;

	int placeHolderResId;
	int errorResId;
	/**
	 * Defaults are: full disk caching, memory cache on, no art, no size override, no crop.
	 */
	DiskCache diskCacheStrategy = DiskCache.ALL;
	boolean skipMemoryCache;
	boolean asBitmap;
	OverrideSize size;
	/**
	 * -1 means no crop transformation; only 0 and 1 are acted on.
	 */
	int cropType = -1;
	boolean blur;
	int radius;

	private ImageLoadConfig() {
	}

	/**
	 * A shallow copy. OverrideSize has only final fields, so sharing the instance carries no later
	 * changes between configs.
	 */
	private ImageLoadConfig(ImageLoadConfig o) {
		placeHolderResId = o.placeHolderResId;
		errorResId = o.errorResId;
		diskCacheStrategy = o.diskCacheStrategy;
		skipMemoryCache = o.skipMemoryCache;
		asBitmap = o.asBitmap;
		size = o.size;
		cropType = o.cropType;
		blur = o.blur;
		radius = o.radius;
	}

	static ImageLoadConfig defaults() {
		return new ImageLoadConfig();
	}

	/** A builder starting from a copy of config (or the defaults for null). */
	public static Builder parseBuilder(ImageLoadConfig config) {
		// The input is copied, so the setters never change a config already in use, such as
		// defConfig.
		return new Builder(config == null ? new ImageLoadConfig() : new ImageLoadConfig(config));
	}

	public static class Builder {
		private final ImageLoadConfig c;

		Builder(ImageLoadConfig c) {
			this.c = c;
		}

		public Builder setPlaceHolderResId(int resId) {
			c.placeHolderResId = resId;
			return this;
		}

		public Builder setErrorResId(int resId) {
			c.errorResId = resId;
			return this;
		}

		public Builder setDiskCacheStrategy(DiskCache strategy) {
			c.diskCacheStrategy = strategy;
			return this;
		}

		public Builder setSkipMemoryCache(boolean skip) {
			c.skipMemoryCache = skip;
			return this;
		}

		public Builder setAsBitmap(boolean asBitmap) {
			c.asBitmap = asBitmap;
			return this;
		}

		public Builder setSize(OverrideSize size) {
			c.size = size;
			return this;
		}

		public Builder setCropType(int cropType) {
			c.cropType = cropType;
			return this;
		}

		public Builder setBlur(boolean blur) {
			c.blur = blur;
			return this;
		}

		/** Blur radius when blurring, otherwise the corner radius in pixels. */
		public Builder setRadius(int radius) {
			c.radius = radius;
			return this;
		}

		public ImageLoadConfig build() {
			// Returns a copy, so later setters on the same builder do not change configs built
			// earlier.
			return new ImageLoadConfig(c);
		}
	}
}
