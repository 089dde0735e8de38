package com.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.views.view.images.FastBlur;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's image loading, handed to Glide: loadStringRes shows a URL in an ImageView,
 * loadBitmap delivers the decoded bitmap to a listener; both follow an ImageLoadConfig.
 */
public class GlideMgtUtil {

	/** The base config: no placeholder, all disk caching, memory cache on. */
	public static final ImageLoadConfig defConfig = ImageLoadConfig.defaults();

	private GlideMgtUtil() {
	}

	/**
	 * Builds the Glide bitmap request shared by both loaders. A null config falls back to
	 * defConfig.
	 */
	private static BitmapRequestBuilder<String, Bitmap> request(Context context, String url, ImageLoadConfig config) {
		if (config == null)
			config = defConfig;
		BitmapRequestBuilder<String, Bitmap> b = Glide.with(context).load(url).asBitmap()
				.diskCacheStrategy(strategy(config.diskCacheStrategy))
				.skipMemoryCache(config.skipMemoryCache);
		// A resource id of 0 means no art is set, so Glide's own behaviour is left in place.
		if (config.placeHolderResId != 0)
			b = b.placeholder(config.placeHolderResId);
		if (config.errorResId != 0)
			b = b.error(config.errorResId);
		// An override is applied only when both sides are positive; otherwise the size comes from
		// the target.
		if (config.size != null && config.size.width > 0 && config.size.height > 0)
			b = b.override(config.size.width, config.size.height);
		List<BitmapTransformation> t = new ArrayList<BitmapTransformation>();
		// Glide applies the transformations in list order, so the crop runs before blur or
		// rounding.
		if (config.cropType == ImageLoadConfig.CROP_CENTER)
			t.add(new CenterCrop(context));
		else if (config.cropType == ImageLoadConfig.CROP_FIT)
			t.add(new FitCenter(context));
		// Blur and rounded corners exclude each other. radius is the blur radius here, and 8 is
		// used when radius is not positive.
		if (config.blur)
			t.add(new Blur(context, config.radius > 0 ? config.radius : 8));
		else if (config.radius > 0)
			t.add(new RoundCorners(context, config.radius));
		if (!t.isEmpty())
			b = b.transform(t.toArray(new BitmapTransformation[0]));
		return b;
	}

	private static DiskCacheStrategy strategy(ImageLoadConfig.DiskCache d) {
		switch (d) {
		case NONE:
			return DiskCacheStrategy.NONE;
		case SOURCE:
			return DiskCacheStrategy.SOURCE;
		case RESULT:
			return DiskCacheStrategy.RESULT;
		default:
			return DiskCacheStrategy.ALL;
		}
	}

	/** Shows the image at url in view; an empty url shows the error art (or placeholder). */
	public static void loadStringRes(Context context, ImageView view, String url, ImageLoadConfig config,
			final BitmapLoadingListener listener) {
		// A null context or view returns without calling the listener.
		if (context == null || view == null)
			return;
		if (config == null)
			config = defConfig;
		// For an empty URL Glide is never called: the error art is shown (or the placeholder if
		// there is none), and then onError is called.
		if (TextUtils.isEmpty(url)) {
			int res = config.errorResId != 0 ? config.errorResId : config.placeHolderResId;
			if (res != 0)
				view.setImageResource(res);
			if (listener != null)
				listener.onError();
			return;
		}
		// With no listener, the plain ImageView target is enough.
		if (listener == null) {
			request(context, url, config).into(view);
			return;
		}
		final ImageView target = view;
		request(context, url, config).into(new com.bumptech.glide.request.target.BitmapImageViewTarget(target) {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
				// super puts the bitmap on the view first, so the listener runs after it is
				// already shown.
				super.onResourceReady(resource, animation);
				listener.onSuccess(resource);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				// super shows the error drawable before onError is called.
				super.onLoadFailed(e, errorDrawable);
				listener.onError();
			}
		});
	}

	/** Decodes the image at url and hands it to listener on the main thread. */
	public static void loadBitmap(Context context, String url, ImageLoadConfig config, final BitmapLoadingListener listener) {
		// A null context returns without calling the listener.
		if (context == null)
			return;
		if (TextUtils.isEmpty(url)) {
			if (listener != null)
				listener.onError();
			return;
		}
		// Unless the config sets an override, SimpleTarget asks for the original size.
		request(context, url, config).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
				if (listener != null)
					listener.onSuccess(resource);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				if (listener != null)
					listener.onError();
			}
		});
	}

	public static void resumeAllTasks(Context context) {
		Glide.with(context).resumeRequests();
	}

	public static void cancelAllTasks(Context context) {
		// This pauses rather than cancels; the requests stay queued until resumeAllTasks.
		Glide.with(context).pauseRequests();
	}

	private static class Blur extends BitmapTransformation {
		private final int radius;

		Blur(Context context, int radius) {
			super(context);
			this.radius = radius;
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			return FastBlur.doBlur(toTransform, radius, false);
		}

		@Override
		public String getId() {
			// The id keys Glide's result cache, so it has to include the radius; otherwise
			// different radii would share a cached bitmap.
			return "GlideMgtUtil.Blur" + radius;
		}
	}

	private static class RoundCorners extends BitmapTransformation {
		private final int radius;

		RoundCorners(Context context, int radius) {
			super(context);
			this.radius = radius;
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap src, int outWidth, int outHeight) {
			// The output keeps the source size, whatever outWidth and outHeight are. ARGB_8888 is
			// used so the cut corners stay transparent.
			Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			// The clamped shader paints the source only inside the rounded rectangle; everything
			// outside stays transparent.
			new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, p);
			return out;
		}

		@Override
		public String getId() {
			return "GlideMgtUtil.RoundCorners" + radius;
		}
	}
}
