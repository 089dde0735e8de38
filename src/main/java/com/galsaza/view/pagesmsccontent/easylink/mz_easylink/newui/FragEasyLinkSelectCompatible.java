/*
 * Shows a list of compatible speaker names read from a skin string array, and when one is tapped,
 * records that name and moves the host setup activity to its next step. onCreateView inflates the
 * layout once and then runs initViews, bindListeners and setupUi in that order, because the later
 * two use the views found by the first. The cancel label and the back action both hide the
 * keyboard and return to the speaker category step. The inner adapter shows the same array held in
 * speakerNames, so a tapped list position is also an index into that array.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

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
import com.galsaza.utils.easylink.SpeakerCompatibilityWpsUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalConstant;

public class FragEasyLinkSelectCompatible extends FragEasyLinkBackBase implements IInitView {

    private View rootView = null;

    private TextView cancelText = null;
    private EditText searchEdit = null;
    private ListView listView = null;

    private String[] speakerNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call. Later calls reuse the cached view, so
        // initViews runs again, finds the same children and sets a new adapter.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_link_select_compatible, null);

        initViews();
        bindListeners();
        setupUi();
        return rootView;
    }

    @Override
    public void initViews() {
        cancelText = (TextView) rootView.findViewById(R.id.search_cancel);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        searchEdit = (EditText) rootView.findViewById(R.id.et_search);

        cancelText.setText(SkinResourcesUtils.resolveString("adddevice_Cancel"));
        searchEdit.setHint(SkinResourcesUtils.resolveString("adddevice_Search"));

        // The array is kept in a field because the item click handler reads
        // speakerNames[position]. The adapter is given this same array, so list positions and
        // array indexes line up.
        speakerNames = SkinResourcesUtils.getStringArray("compatible_speaker_name");
        SpeakerAdapter adapter = new SpeakerAdapter();
        adapter.setItems(speakerNames);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        cancelText.setOnClickListener(cancelClickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The search field may still have focus, so the soft keyboard is hidden before the
                // step changes.
                hideKeyboard(searchEdit);
                if (GlobalConstant.USE_WPS) { // 利用 WPS 配网;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_2P4G);
                } else { // 不利用 WPS 配网, 则跳到输入 WIFI 密码;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                }
                // Records the chosen name through the shared utility. The position is always below
                // speakerNames.length, because the adapter's count is that length.
                SpeakerCompatibilityWpsUtils.setCurrentDeviceType(speakerNames[position]);
            }
        });
    }

    @Override
    public void setupUi() {
        clearHeaderBackground();
    }

    /**
     * The header view is looked up by id on each call, and its background is set to transparent.
     */
    public void clearHeaderBackground() {
        View search = rootView.findViewById(R.id.search_head);
        search.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onPrevious() {
        // Runs the base back handling first. Then it does the same as cancel: it hides the
        // keyboard and returns to the speaker category step.
        super.onPrevious();
        hideKeyboard(searchEdit);
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_COMPATIBLE);
    }

    /**
     * Clears focus, then asks the input method service to hide the keyboard for the view's window.
     * The call is skipped when the service is null or not active.
     */
    private void hideKeyboard(View v) {
        v.clearFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * The listener compares the clicked view by identity with cancelText, so attaching it to any
     * other view has no effect.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == cancelText) {
                hideKeyboard(searchEdit);
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_COMPATIBLE);
            }
        }
    };

    /**
     * An array-backed adapter. getCount returns 0 while no array has been set, so the list shows
     * empty instead of failing.
     */
    class SpeakerAdapter extends BaseAdapter {

        private String[] items;

        public void setItems(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to item clicks carries no information; the
            // click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on each call and convertView is ignored. The text is white,
            // sized in pixels from font_16, and padded by width_10 on the left, top and bottom,
            // with no right padding.
            TextView text = new TextView(getActivity());
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_16));
            text.setPadding(getResources().getDimensionPixelSize(R.dimen.width_10), getResources().getDimensionPixelSize(R.dimen.width_10), 0, getResources().getDimensionPixelSize(R.dimen.width_10));
            text.setText(items[position]);

            return text;
        }
    }
}
