/*
 * Builds toasts with the app's icon-and-title layout or as plain text. Both builders inflate
 * dlg_toast_view with the application instance instead of the passed Context. They hide the icon
 * when iconRes is 0, leave the title unset when it is null, and return the toast without showing
 * it. showToast reuses one cached plain-text toast.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

public class DlgToast {
    private static View createToastView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_toast_view, null);
        return view;
    }

    public static Toast makeToast(Context context, int iconRes, String title) {
        View root = createToastView(WAApplication.instance);
        TextView titleView = (TextView) root.findViewById(R.id.vtitle);
        ImageView iconView = (ImageView) root.findViewById(R.id.vicon);

        Toast toast = new Toast(WAApplication.instance);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(root);
        if (iconRes == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setBackgroundResource(iconRes);
        }
        if (null != title) {
            titleView.setText(title);
        }

        return toast;
    }

    public static Toast makeToastWithGravity(Context context, int iconRes, String title, int gravity) {
        View root = createToastView(WAApplication.instance);
        // Unlike makeToast, this variant uses the black background shape, a short duration and the
        // caller's gravity with zero offsets.
        root.setBackgroundResource(R.drawable.dlg_toast_bgshape_balck);
        TextView titleView = (TextView) root.findViewById(R.id.vtitle);
        ImageView iconView = (ImageView) root.findViewById(R.id.vicon);
        Toast toast = new Toast(WAApplication.instance);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(root);
        toast.setGravity(gravity, 0, 0);
        if (iconRes == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setBackgroundResource(iconRes);
        }
        if (null != title) {
            titleView.setText(title);
        }
        return toast;
    }

    /**
     * Created lazily on the first showToast; each later call changes the text of this same
     * instance and shows it again.
     */
    private static Toast cachedToast = null;

    public static Toast showToast(String text) {
        if (cachedToast == null) {
            cachedToast = Toast.makeText(WAApplication.instance, "", Toast.LENGTH_SHORT);
        }
        cachedToast.setText(text);
        cachedToast.show();
        return cachedToast;

    }
}
