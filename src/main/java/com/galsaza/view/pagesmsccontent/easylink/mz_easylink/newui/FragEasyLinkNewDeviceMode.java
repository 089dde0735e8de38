/*
 * Lets the user pick a device type from a three-entry list, stores the chosen entry in static
 * state on LinkDeviceAddActivity, then moves that activity to the password-input step. initViews
 * marks a link as in progress, builds the entries and binds them to a SpeakerSelectModeAdapter.
 * setListeners then attaches the click handler to that adapter, so the adapter must exist before
 * listeners are set. The class implements Observer, but its update does nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.easylink.SpeakerSelectModeAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragEasyLinkNewDeviceMode extends FragEasyLinkBackBase implements IInitView, Observer {
    private Resources resources=null;
    private View rootView=null;
    private ListView listView=null;
    private SpeakerSelectModeAdapter adapter;
    private List<SpeakerSelectModeItem> items = new ArrayList<>();
    private String[] itemTitles=null;
    private String[] itemDescriptions = null;
    private int [] itemIcons = null;
    TextView titleText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_link_device_mode, null);
        }
        initViews();
        setListeners();
        applyTheme();
        setupNavigation(rootView);
        setNextVisible(rootView, false);
        setTitleShown(rootView, true);
        return rootView;
    }

    // 初始化控件
    public void initViews() {
        // This static flag is set to true on every view creation, and nothing in this class resets
        // it.
        LinkDeviceAddActivity.isLinkInProgress = true;

        // resources has to be assigned before populateItems, which reads a color from it.
        resources = WAApplication.instance.getResources();
        listView=(ListView)rootView.findViewById(R.id.vlist);
        titleText=(TextView) rootView.findViewById(R.id.vtxt1);
        // The list is cleared and refilled, so every onCreateView shows the same three entries.
        populateItems();
        titleText.setText(SkinResourcesUtils.resolveString("adddevice_Please_select_your_device"));

        // A new adapter is created on each view creation, and setListeners sets the item click
        // listener on this new instance.
        adapter = new SpeakerSelectModeAdapter(getActivity());
        adapter.setItems(items);

        listView.setAdapter(adapter);

    }

    /**
     * Entries get groupId 1, 2 and 3 in list order, paired with creative_device_3,
     * creative_device_2 and creative_device_1 respectively. All three use the same drawable id and
     * the black color.
     */
    private void populateItems() {
        if(items == null) {
            items = new ArrayList<>();
        }
        items.clear();

        //1
        SpeakerSelectModeItem item1 = new SpeakerSelectModeItem();
        item1.position = SkinResourcesID.getDrawableId("global_into");
        item1.name = SkinResourcesUtils.resolveString("creative_device_3");
        item1.sourceId = resources.getColor(R.color.black);
        item1.groupId = 1;
        items.add(item1);

        //2
        SpeakerSelectModeItem item2 = new SpeakerSelectModeItem();
        item2.position = SkinResourcesID.getDrawableId("global_into");
        item2.name = SkinResourcesUtils.resolveString("creative_device_2");
        item2.sourceId = resources.getColor(R.color.black);
        item2.groupId = 2;
        items.add(item2);

        //3
        SpeakerSelectModeItem item3 = new SpeakerSelectModeItem();
        item3.position = SkinResourcesID.getDrawableId("global_into");
        item3.name = SkinResourcesUtils.resolveString("creative_device_1");
        item3.sourceId = resources.getColor(R.color.black);
        item3.groupId = 3;
        items.add(item3);
    }

    // 监听事件处理函数
    public void setListeners() {
        adapter.setOnItemClickedListener(new SpeakerSelectModeAdapter.onItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                // The clicked entry is taken from items by adapter position, so position 0 stores
                // the groupId 1 entry as selectedSpeakerMode before moving to password input.
                if(items != null) {
                    LinkDeviceAddActivity.selectedSpeakerMode = items.get(position);
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                }
            }
        });

    }

    public void applyTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        applyTheme(rootView);
        if (AppConfig.useNewTheme) {
            titleText.setTextColor(GlobalUIConfig.textColor);
        }
    }

    @Override
    public void onPrevious() {
        // After the base handling, back leaves the flow by finishing the host activity, but only
        // while attached.
        super.onPrevious();
        if(getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onNext() {
        super.onNext();
    }

    /**
     * Observer notifications are accepted and ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
    }
}
