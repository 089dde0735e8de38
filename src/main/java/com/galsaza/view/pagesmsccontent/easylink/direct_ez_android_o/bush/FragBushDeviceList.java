/*
 * Shows a tappable list of compatible speaker names, taken from the skin string array
 * "compatible_speaker_name", under a search header with a cancel action. onCreateView inflates the
 * layout only once and keeps it in rootView, then runs initViews, setListeners and initData in
 * that order, because the later two use the views the first one looks up. Tapping any row hides
 * the keyboard, calls selectProduct(1) and asks the hosting LinkDeviceAddActivity to go to the
 * direct select-device step. Cancel runs onPrevious, which hides the keyboard and pops the back
 * stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.bush;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

public class FragBushDeviceList extends FragDirectLinkBase implements IInitView {

    private View rootView = null;

    private TextView cancelText = null;
    private EditText searchEdit = null;

    private ListView deviceList = null;
    private String[] speakerNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // Inflated with a null parent and cached, so a later onCreateView on the same fragment
            // returns this same view instead of inflating again.
            rootView = inflater.inflate(R.layout.frag_bush_device_list, null);
        }

        // Order matters: setListeners and initData dereference cancelText, deviceList and the head
        // view, which are only set here.
        initViews();
        setListeners();
        initData();

        return rootView;
    }

    public void initViews() {

        cancelText = (TextView) rootView.findViewById(R.id.search_cancel);
        deviceList = (ListView) rootView.findViewById(R.id.vlist);

        searchEdit = (EditText) rootView.findViewById(R.id.et_search);
        cancelText.setText(SkinResourcesUtils.resolveString("adddevice_Cancel"));
        searchEdit.setHint(SkinResourcesUtils.resolveString("adddevice_Search"));


        // If the skin lookup yields null, the adapter reports zero rows instead of failing.
        speakerNames = SkinResourcesUtils.getStringArray("compatible_speaker_name");
        SpeakerAdapter adapter = new SpeakerAdapter();
        adapter.setItems(speakerNames);
        deviceList.setAdapter(adapter);
    }

    public void setListeners() {
        cancelText.setOnClickListener(cancelListener);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                hideKeyboard(searchEdit);
                // The clicked position i is not used: every row selects product 1 and leads to the
                // same next step.
                selectProduct(1);
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });
    }

    public void initData() {
        clearHeadBackground();
    }

    public void clearHeadBackground() {
        View head = rootView.findViewById(R.id.search_head);
        head.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The identity check means this listener only acts when the click comes from cancelText.
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancelText) {
                onPrevious();
            }
        }
    };

    @Override
    public void onPrevious() {
        // The keyboard is hidden even when the fragment is detached, but the back stack is only
        // popped while getActivity() is non-null.
        super.onPrevious();
        hideKeyboard(searchEdit);
        if (getActivity() != null) {
            FragTabUtils.popBackStack2(getActivity());
        }
    }

    /**
     * Focus is cleared first, and the soft keyboard is hidden through the view's window token only
     * when an input method manager exists and is active.
     */
    private void hideKeyboard(View v) {
        v.clearFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Backs the list with a plain String array. Each getView builds a fresh TextView and ignores
     * the recycled view. The text is white, its size is the font_16 dimension in pixels, and it
     * has width_10 padding on the left, top and bottom and none on the right. getItemId returns 0
     * for every row.
     */
    class SpeakerAdapter extends BaseAdapter {

        private String[] items;

        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null array gives a count of 0, so the list never calls getItem or getView and
            // never indexes into items.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView text = new TextView(getActivity());
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_16));
            text.setPadding(getResources().getDimensionPixelSize(R.dimen.width_10), getResources().getDimensionPixelSize(R.dimen.width_10), 0, getResources().getDimensionPixelSize(R.dimen.width_10));
            text.setText(items[i]);

            return text;
        }
    }
}
