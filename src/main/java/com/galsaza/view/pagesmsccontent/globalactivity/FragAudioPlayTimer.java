/*
 * Lets the user set or cancel a device shutdown timer. A fixed list of minute options is shown,
 * with a countdown header and a Cancel footer that appear only while a shutdown is pending.
 * Choosing an option sends setShutdown with the value in seconds to the device's httpapi.asp over
 * HTTP. On success it shows the header and footer and starts a one-second CountDownTimer that
 * writes HH:MM:SS into the header. After the activity is created, getShutdown is queried to
 * restore a pending countdown. The footer sends -1 to cancel.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.timing.TimerOnOffAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shutdown timer list
 *
 */
public class FragAudioPlayTimer extends FragGlobalBackBase implements IInitView {

    private View rootView = null;
    private ListView listView = null;
    private Button backButton = null;
    private TextView titleText = null;
    /**
     * Indexes match the adapter rows; a click's list position minus one indexes into this list.
     */
    private List<String> timerItems = new ArrayList<>();
    private TimerOnOffAdapter adapter = null;

    private LinearLayout headerOuter = null;
    private LinearLayout headerInner = null;

    private LinearLayout footerOuter = null;
    private LinearLayout footerInner = null;

    private TextView remainingText = null;
    private int remainingSeconds = 0;
    /**
     * Only one TimeCount is referenced at a time; setShutdown cancels the old one before starting
     * another, and onDestroy cancels the last.
     */
    private TimeCount timer = null;

    private Handler handler = new Handler();
    /**
     * -1 means nothing chosen yet. Tapping the row that is already chosen does nothing. The footer
     * counts as index 6, one past the six options.
     */
    private int selectedPosition = -1;

    private TextView cancelText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is reused the same way as in the play-mode screen. initViews runs only
        // when the view is first inflated, so the timer items, header and footer are added once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_timer_onoff, null);
            initViews();
            setListeners();
            initData();
        } else {
            if (rootView.getParent() != null) {
                ViewGroup vg = (ViewGroup) rootView.getParent();
                vg.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has built the header and footer, which the response callback
        // shows or hides.
        loadShutdownStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they no longer post text updates to this fragment's views.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void initViews() {
        // Each label starts with the minute count. The leading digits of the item text are parsed
        // as the minutes passed to setShutdown.
        timerItems.add("10" + SkinResourcesUtils.resolveString("devicelist_Min"));
        timerItems.add("20" + SkinResourcesUtils.resolveString("devicelist_Min"));
        timerItems.add("30" + SkinResourcesUtils.resolveString("devicelist_Min"));
        timerItems.add("60" + SkinResourcesUtils.resolveString("devicelist_Min"));
        timerItems.add("90" + SkinResourcesUtils.resolveString("devicelist_Min"));
        timerItems.add("120" + SkinResourcesUtils.resolveString("devicelist_Min"));

        listView = (ListView) rootView.findViewById(R.id.vlist);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);

        titleText.setText(SkinResourcesUtils.resolveString("audioplay_timer_001"));

        // The outer layout is the list's header row and the inner one holds the text. Toggling
        // only the inner layout shows or collapses the countdown while the header stays registered
        // with the list.
        headerOuter = new LinearLayout(getActivity());
        headerOuter.setOrientation(LinearLayout.VERTICAL);
        headerOuter.setClickable(false);

        headerInner = new LinearLayout(getActivity());
        headerInner.setOrientation(LinearLayout.VERTICAL);
        headerInner.setClickable(false);


        remainingText = new TextView(getActivity());
        remainingText.setText("");
        remainingText.setPadding(15, 15, 15, 15);
        remainingText.setGravity(Gravity.CENTER);
        remainingText.setTextColor(Color.WHITE);
        remainingText.setBackgroundColor(Color.TRANSPARENT);
        remainingText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                  WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20));
        remainingText.setClickable(false);

        headerInner.addView(remainingText);
        headerOuter.addView(headerInner);

        adapter = new TimerOnOffAdapter(getActivity());
        adapter.setItems(timerItems);

        // Header and footer are added before setAdapter at the end, which older Android versions
        // require.
        listView.addHeaderView(headerOuter);
        headerInner.setVisibility(View.GONE);


        footerOuter = new LinearLayout(getActivity());
        footerOuter.setOrientation(LinearLayout.VERTICAL);
        footerOuter.setClickable(false);

        footerInner = new LinearLayout(getActivity());
        footerInner.setOrientation(LinearLayout.VERTICAL);
        footerInner.setClickable(false);

        cancelText = new TextView(getActivity());
        cancelText.setText(SkinResourcesUtils.resolveString("content_Cancel"));
        cancelText.setPadding(15, 15, 15, 15);
        cancelText.setGravity(Gravity.CENTER);
        cancelText.setTextColor(Color.WHITE);
        cancelText.setBackgroundColor(Color.TRANSPARENT);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                               WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20));
        // The text itself takes no clicks, so a tap on the footer row reaches the list's item
        // click listener.
        cancelText.setClickable(false);

        footerInner.addView(cancelText);


        footerOuter.addView(footerInner);
        listView.addFooterView(footerOuter);
        footerInner.setVisibility(View.GONE);


        listView.setAdapter(adapter);
    }

    public void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header taps are ignored, which also keeps position 0 from becoming index -1.
                if (view == headerInner || view == headerOuter) {
                    return;
                }

                // The header view takes list position 0
                int realpos = position - 1;
                if (selectedPosition != realpos) {
                    selectedPosition = realpos;
                    remainingText.setText("");
                    // The Cancel footer clears the adapter's highlight and sends -1.
                    // selectedPosition still records the footer index, so a second Cancel is
                    // ignored until another row is chosen.
                    if (view == footerInner || view == footerOuter) {
                        setShutdown(-1);
                        adapter.setSelectedIndex(-1);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setSelectedIndex(realpos);
                        adapter.notifyDataSetChanged();
                        String text = timerItems.get(realpos);
                        // The regex removes everything from the first non-digit onward. "90" plus
                        // the minute label gives "90", so 90 minutes are sent.
                        setShutdown(Integer.parseInt(text.replaceFirst("(?s)\\D.*$", "")));
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WAActivityManager.getInstance().finishActivity(getActivity());
            }
        });
    }

    @Override
    public void initData() {

    }

    private void setShutdown(final int minutes) {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("content_Please_wait"));
        // For example 90 minutes gives 5400 seconds. A cancel of -1 gives -60.
        final int seconds = minutes * 60;

        String cmd = "command=setShutdown:%s";

        String url = String.format("http://%s/httpapi.asp?" + cmd, WAApplication.instance.currentDevice.ip, "" + seconds);
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object baseResponse) {
                super.onSuccess2(baseResponse);

                WAApplication.instance.showLoading(getActivity(), false, null);

                // A cancel hides the countdown and Cancel rows; the countdown text was already
                // cleared when the row was tapped.
                if (minutes == -1) {
                    headerInner.setVisibility(View.GONE);
                    footerInner.setVisibility(View.GONE);

                } else {
                    headerInner.setVisibility(View.VISIBLE);
                    footerInner.setVisibility(View.VISIBLE);

                    // The previous countdown is cancelled first so only one timer writes to the
                    // header. For example 5400 seconds gives 5,400,000 ms, ticking every 1000 ms.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    if (timer == null) {
                        timer = new TimeCount(seconds * 1000, 1000);
                    }
                    timer.start();
                }
            }

            @Override
            public void onError2(Exception exception) {
                super.onError2(exception);
                WAApplication.instance.showLoading(getActivity(), false, null);
                // On failure the loading dialog is closed and a failure toast is shown.
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("alarm_Fail"));
            }
        });
    }

    private void loadShutdownStatus() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("content_Please_wait"));
        String cmd = "command=getShutdown";
        // The response body is read as the remaining seconds of a pending shutdown.
        String url = String.format("http://%s/httpapi.asp?" + cmd, WAApplication.instance.currentDevice.ip);
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object baseResponse) {
                super.onSuccess2(baseResponse);
                // A null response goes through onError2, which also closes the loading dialog.
                if (baseResponse == null) {
                    onError2(new Exception("error"));
                    return;
                }
                OkHttpResponseItem response = (OkHttpResponseItem) baseResponse;

                if (response == null) {
                    onError2(new Exception("error"));

                } else {

                    WAApplication.instance.showLoading(getActivity(), false, null);

                    // An empty body or "0" means no shutdown is pending. A body of "3725" starts a
                    // countdown whose first text is 01:02:05.
                    if (response.body != null && response.body.trim().length() > 0 && !response.body.trim().equals("0")) {
                        headerInner.setVisibility(View.VISIBLE);
                        footerInner.setVisibility(View.VISIBLE);

                        remainingSeconds = Integer.parseInt(response.body.trim());
                        timer = new TimeCount(remainingSeconds * 1000, 1000);
                        timer.start();

                    } else {
                        headerInner.setVisibility(View.GONE);
                        footerInner.setVisibility(View.GONE);
                        remainingText.setText("");
                    }
                }
            }

            @Override
            public void onError2(Exception exception) {
                super.onError2(exception);
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * The text is formatted before posting, and the view is updated on the handler's thread.
     */
    private void updateCountdown(final int second) {
        if (handler != null) {
            final String text = formatTime(second);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    remainingText.setText(text);
                }
            });
        }
    }

    /**
     * Always returns HH:MM:SS with zero padding. 605 gives 0 h, 10 min, 5 s, so "00:10:05". 3725
     * gives 1 h, with 125 seconds left over giving 2 min and 5 s, so "01:02:05".
     */
    private String formatTime(long second) {
        long hours = second / 3600;
        long min = (second % 3600) / 60;
        long sec = (second % 3600) % 60;
        if (hours <= 0) {
            return "00:" + (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec;
        } else {
            return (hours < 10 ? "0" : "") + hours + (min < 10 ? ":0" : ":") + min + (sec < 10 ? ":0" : ":") + sec;
        }
    }

    @Override
    public void onBack() {
        super.onBack();
        // Back closes the whole hosting activity by class and applies the left-push exit
        // animation.
        WAActivityManager.getInstance().finishActivityByClass(FragGlobalActivity.class);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Each tick converts the remaining milliseconds to whole seconds by truncation, so 5,399,400
     * ms shows as 5399. onFinish does nothing, so the last tick's text stays shown.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCountdown((int) (millisUntilFinished / 1000));
        }
    }
}
