/*
 * Lets the user toggle which default music sources are enabled and saves those states on leaving.
 * The view and its adapter are built once per fragment instance, and later onCreateView calls
 * return the same root. Each switch flips the enabled flag on the adapter's item in memory, and
 * saveSelection writes the adapter's list through MusicSourceUtil both when back is pressed and
 * when the view is destroyed.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.mscsource.LocMenuTypeOneAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.model.local_music.MainItem;
import com.galsaza.model.local_music.MusicSourceUtil;

import java.util.List;

public class ChinaMusicEditFragment extends Fragment implements IInitView{
    private View rootView;
    private View headerView;
    private Button backButton;
    private TextView titleText;
    private ListView listView;
    private LocMenuTypeOneAdapter adapter;
    TextView groupText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on first inflation, so the adapter, its items and the listeners are not
        // rebuilt when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_china_music_edit, null);
            initViews();
            initListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        groupText = (TextView) rootView.findViewById(R.id.vgroup);
        if (groupText != null) {
            groupText.setText(SkinResourcesUtils.resolveString("setting_Select_to_display_on_main_"));
        }
        adapter = new LocMenuTypeOneAdapter(getActivity());
        listView.setAdapter(adapter);
        List<MainItem> list = MusicSourceUtil.getDefaultSources(getActivity());
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    public void initListeners() {
        adapter.setOnBtnOnOffListener(new LocMenuTypeOneAdapter.IOnBtnOnOffListener() {
            @Override
            public void onSwitchChanged(int position, List<MainItem> items) {
                // The flag is toggled on the listed item itself, so nothing is stored until
                // saveSelection runs.
                MainItem mainItem = items.get(position);
                mainItem.enabled = !mainItem.enabled;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving before finish keeps the toggles; onDestroyView then saves again, writing
                // the same states a second time.
                saveSelection();
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveSelection();
    }

    private void saveSelection() {
        // Returns without saving when detached, before the adapter exists, or when there are no
        // items, so an empty list is never passed to saveSourceStates.
        if (getActivity() == null) {
            return;
        }
        if(adapter == null) {
            return;
        }
        List<MainItem> items = adapter.getItems();
        if (items == null || items.size() == 0) {
            return;
        }
        MusicSourceUtil.saveSourceStates(getActivity(), adapter.getItems());
    }

    @Override
    public void initData() {
        applyStyle();
    }

    private void applyStyle() {
        headerView.setBackgroundColor(Color.TRANSPARENT);
        // The title comes from the skin string in upper case, and its size is set in pixels from
        // the font_18 dimension.
        titleText.setText(SkinResourcesUtils.resolveString("More...").toUpperCase());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_18));
    }
}
