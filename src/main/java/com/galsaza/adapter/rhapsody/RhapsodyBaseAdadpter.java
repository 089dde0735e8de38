/*
 * Base for the provider adapters in this package. It supplies empty adapter defaults and two
 * Glide-backed image loaders that subclasses call from getView. A static flag shared by every
 * adapter selects the name getProviderName reports.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;

public class RhapsodyBaseAdadpter extends BaseAdapter {
    /**
     * Static, so setting it changes the reported provider name for every adapter instance at once.
     */
    private static boolean useRhapsody = true;

    public static void setUseRhapsody(boolean useRhapsody) {
        RhapsodyBaseAdadpter.useRhapsody = useRhapsody;
    }

    public static boolean isUseRhapsody() {
        return useRhapsody;
    }

    protected String getProviderName() {
        return isUseRhapsody() ? "Rhapsody" : "AldiLife";
    }


    /**
     * A zero count and a null item make a bare instance render nothing; subclasses override what
     * they need.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    protected void loadImage(Fragment fragment, String target, ImageView imageView){

        // Loading is skipped when the fragment has no activity, because the load is bound to that
        // activity; the view then keeps whatever image it had.
        if(fragment.getActivity() != null){
            // Center-crop is set before loading, so the placeholder fills the view.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Starts from the shared default config, caches everything on disk and uses the same
            // artwork for placeholder and error.
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork)
                    .setErrorResId(R.drawable.defaultrahpsodyartwork)
                    .build();
            GlideMgtUtil.loadStringRes(fragment.getActivity(), imageView, target, config, null);
        }
    }

    protected void loadCroppedImage(Fragment fragment, String target, ImageView imageView){
        // Unlike loadImage, this only checks that the fragment exists and loads with its context,
        // using the alternate artwork and crop type 1.
        if(fragment != null){
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_002)
                    .setErrorResId(R.drawable.defaultrahpsodyartwork_002)
                    .setCropType(1)
                    .build();
            GlideMgtUtil.loadStringRes(fragment.getContext(), imageView, target, config, null);
        }
    }
}
