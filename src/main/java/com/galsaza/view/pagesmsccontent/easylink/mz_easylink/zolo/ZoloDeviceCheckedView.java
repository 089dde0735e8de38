/*
 * List row that inflates zolo_device_item into itself and implements Checkable, so the list's
 * checked state reaches setChecked. The data setters only store values, and nothing reaches the
 * screen until setChecked. Checking a row shows the highlighted image, the highlight text colour
 * and the check mark, and reports pos to the listener. Unchecking restores the normal image and
 * colour and hides the mark.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;

import config.GlobalUIConfig;

public class ZoloDeviceCheckedView extends LinearLayout implements Checkable
{
    private ImageView checkImg;
    private ImageView deviceImg;
    private TextView deviceName;

    /**
     * These are applied only inside setChecked.
     */
    private Drawable drawableDevice,drawableDevicehighted,drawableChecked;
    private String strDevice;
    private boolean mChecked;
    /**
     * Row index, set by the adapter on each bind.
     */
    private int pos;

    public interface CheckedListener
    {
        void onChecked(int position);
    }

    private CheckedListener listener;

    public ZoloDeviceCheckedView(Context context) {
        super(context);
        initView(context);
    }

    public ZoloDeviceCheckedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZoloDeviceCheckedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.zolo_device_item,this);
        deviceName = (TextView) view.findViewById(R.id.dev_name);
        deviceImg = (ImageView) view.findViewById(R.id.dev_img);
        checkImg = (ImageView) view.findViewById(R.id.check_img);

        // Placeholder text until setChecked shows the stored name.
        deviceName.setText(SkinResourcesUtils.resolveString("devicelist_PRODUCT_DEVICE_NAME"));
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // The name and check image are applied again on every state change, because their setters
        // only store values.
        deviceName.setText(strDevice);
        checkImg.setImageDrawable(drawableChecked);
        if (checked)
        {
            deviceName.setTextColor(GlobalUIConfig.highlightColor);
            deviceImg.setImageDrawable(drawableDevicehighted);
            checkImg.setVisibility(VISIBLE);
            // Only checking reports; unchecking calls nothing. The listener must be set before a
            // row is checked.
            listener.onChecked(pos);
        }else {
            deviceName.setTextColor(GlobalUIConfig.normalTextColor);
            deviceImg.setImageDrawable(drawableDevice);
            // INVISIBLE keeps the check mark's space, so the row layout does not shift.
            checkImg.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // Flips the state through setChecked, so the same display and listener rules apply.
        setChecked(!mChecked);
    }

    public void setDeviceNormalImg(Drawable img)
    {
        drawableDevice = img;
    }

    public void setDeviceCheckedImg(Drawable img)
    {
        drawableDevicehighted = img;
    }

    public void setCheckedImg(Drawable img)
    {
        drawableChecked = img;
    }

    public void setDeviceName(String name)
    {
        strDevice = name;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setCheckedListener(CheckedListener listener)
    {
        this.listener = listener;
    }
}
