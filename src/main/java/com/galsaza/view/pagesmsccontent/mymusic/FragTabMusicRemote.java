/*
 * Lists the currently active DLNA devices, copying them from DlnaPlayerData's active-device
 * adapter into a DeviceServerAdapter each time the view is built. Tapping a device adds a
 * FragTabMusicRemoteDetailsMulti for that device into vfrag and detaches this fragment. The title
 * is saved and restored under "detailTitle" and shown upper-cased from initUtils.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.DeviceServerAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DlnaPlayerData;
import com.galsaza.utils.FontManager;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.meta.Device;

public class FragTabMusicRemote extends FragTabLocBase implements IInitView {

    ListView listView;
    DeviceServerAdapter adapter;
    Button moreButton;
    Button backButton;
    View headerView;
    String title = "";
    private ImageView selectLine = null;
    TextView titleView = null;
    Handler handler = new Handler();
    private boolean titleEnabled = false;
    private Resources resources = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogsUtil.logDebug("vfrag", getClass().getSimpleName() + ",onCreate ,savedInstanceState=" + savedInstanceState);
        // Setting this in onCreate makes every later initUtils call write the title.
        titleEnabled = true;
        // Restores the title that onSaveInstanceState stored under the same key.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("detailTitle");
        }
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogsUtil.logDebug("vfrag", getClass().getSimpleName() + ",onCreateView");
        // Reuses the inflated view and detaches it from any previous parent, because a view cannot
        // be added to two parents.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("detailTitle", title);
    }


    private void applyTitle(boolean loading) {
        titleView.setText(title.toUpperCase());
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        selectLine = (ImageView) this.rootView.findViewById(R.id.tv_select_line);

        listView = (ListView) this.rootView.findViewById(R.id.vlist);
        headerView = this.rootView.findViewById(R.id.vheader);
        backButton = (Button) this.rootView.findViewById(R.id.vback);
        titleView = (TextView) this.rootView.findViewById(R.id.vtitle);
        moreButton = (Button) this.rootView.findViewById(R.id.vmore);
        // INVISIBLE hides the more button while keeping its space in the header layout.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(rootView);
        selectLine.setVisibility(View.VISIBLE);
        adapter = new DeviceServerAdapter(getActivity());
        listView.setAdapter(adapter);
        // find media server
        ArrayAdapter m_adapter = DlnaPlayerData.getInstance().getActiveDeviceAdapter();
        List devices = new ArrayList();
        for (int i = 0; i < m_adapter.getCount(); i++) {
            Object d = m_adapter.getItem(i);
            devices.add(d);
        }
        adapter.setDevices(devices);
    }

    @Override
    public void bindSlots() {
        listView.setLongClickable(false);
        bindListViewOnScrollListener(listView);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped device drives the detail page, which gets no content item and the
                // device's friendly name as its title. The detail page is added before this
                // fragment is detached.
                Device d = adapter.getDevices().get(position);
                FragTabMusicRemoteDetailsMulti p = new FragTabMusicRemoteDetailsMulti();
                p.setDevice(d);
                p.setContentItem(null);
                p.setDetailTitle(d.getDetails().getFriendlyName());
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, p, true);
                FragTabUtils.detachFragment(getActivity(), FragTabMusicRemote.this);
            }
        });
    }

    @Override
    public void initUtils() {
        FontManager.applyFont((ViewGroup) rootView);
        // titleEnabled is set in onCreate, so the title is applied whenever the view is built.
        if (titleEnabled)
            applyTitle(true);
        applyEmptyColor();
    }

    private void applyEmptyColor() {
        setEmptyViewColor(rootView, GlobalUIConfig.emptyViewColor);
    }

    @Override
    public void updateThemeWisound() {

    }

    public void setTitle(String title) {
        this.title = title;
    }
}
