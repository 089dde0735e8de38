/*
 * Holds the views and shared state of a light controller screen, and the package's listener and
 * sync-task classes read and write them directly. That state covers the brightness seek bar, the
 * power toggle, the bulb image with its cached bitmap, a drag flag, send timestamps, a gate for
 * the toggle listener and the picked color. loadData runs the base class load and then
 * refreshState.
 */
package com.galsaza.view.pagesmsccontent.lightctrl.jabees;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsaza.utils.mcu.jabees.MCUThreadJabees;
import com.galsaza.view.pagesmsccontent.lightctrl.FragLightControllerBase;

import java.util.Observable;

public class FragLightJabees extends FragLightControllerBase {

    private RelativeLayout layoutRoot = null;
    private Button btnFirst = null;
    private Button btnSecond = null;
    private Button btnThird = null;
    private TextView textFirst = null;
    private TextView textSecond = null;
    private TextView textThird = null;
    ToggleButton toggleSwitch = null;
    ImageView imageBulb = null;
    SeekBar seekBrightness = null;

    Bitmap bitmap = null;
    /**
     * Set while the brightness bar is being dragged; the brightness listener sends mid-drag levels
     * only while this is true.
     */
    boolean trackingTouch = false;
    /**
     * Gate for the power toggle listener, and it starts false. The sync tasks close it while they
     * set the toggle themselves, so those changes send no command.
     */
    boolean userChangeEnabled = false;
    long lastSendTime = 0;
    long nowTime = 0;
    int selectedColor = 0;

    private Handler handler = new Handler();

    public FragLightJabees() {
    }

    @Override
    public int getLayoutId() {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
    }

    @Override
    public void loadData() {
        super.loadData();
        refreshState();
    }

    /**
     * Compares the distance from the point to the center against the radius, and a point exactly
     * on the radius counts as outside. With center (100,100), radius 100 and point (170,170), the
     * offsets are 70 and 70, the distance is about 99, so the point is inside.
     */
    public boolean isInsideCircle(double xpoint, double ypoint, int cx, int cy, int radius) {

        double sx = xpoint > cx ? xpoint - cx : cx - xpoint;
        double sy = ypoint > cy ? ypoint - cy : cy - ypoint;

        if (Math.sqrt(sx * sx + sy * sy) < radius) {
            return true;
        }
        return false;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Returns null here, and each sending listener skips its command when it gets null.
     */
    MCUThreadJabees getMcuThread() {
        return null;
    }

    public void refreshState() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }

    final void onBrightnessChanged(int p) {
    }
}
