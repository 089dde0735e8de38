/*
 * An alternate settings activity whose rows come straight from the "list_setting" string array.
 * Position 0 opens LogoFragment and position 1 opens FragQualityChooser, each replacing the
 * content of R.id.vcontent. The activity registers itself with WAActivityManager on create and is
 * finished through the same manager by its back view. As an Observer, it reacts to skin messages
 * by calling refreshSkin.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.skin.ISkinUpdate;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.skin.SkinUpdateAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.utils.FontManager;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class LocalSettingActivity_tibo extends FragmentActivity implements ISkinUpdate, IInitView, Observer
{
    private ImageView backView = null;
    private RelativeLayout headerLayout;
    TextView titleView;

    // setting
    private BaseAdapter adapter;
    private ListView listView;
    private String[] settingNames;
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_local_settings_tibo);

        initViews();
        setListeners();
        refreshTheme();
        WAActivityManager.getInstance().pushActivity(this);
    }

    @Override
    public void initViews()
    {
        backView = (ImageView) findViewById(R.id.vback);
        // The array is read before the adapter is created, because getCount and getView index into
        // it directly.
        settingNames = SkinResourcesUtils.getStringArray("list_setting");

        headerLayout = (RelativeLayout) findViewById(R.id.vheader);
        titleView = (TextView) findViewById(R.id.vtitle);

        if(titleView != null)
            titleView.setText(SkinResourcesUtils.resolveString("setting_Settings"));

        int len = settingNames.length;

        listView = (ListView) findViewById(R.id.vlist);

        for(int i = 0; i < len; i++)
        {
            // Each map pairs the resolved name under "setting" with the same arrow icon under
            // "image".
            HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
            itemHashMap.put("setting", SkinResourcesUtils.resolveString(settingNames[i]));
            itemHashMap.put("image", R.drawable.icon_local_more_n);

            items.add(itemHashMap);
        }

        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void setListeners()
    {
        findViewById(R.id.vback).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                WAActivityManager.getInstance().finishActivity(LocalSettingActivity_tibo.this);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only the first two rows open a screen. Taps on any later row are ignored.
                if(position == 0)
                {
                    LogoFragment logo = new LogoFragment();
                    FragTabUtils.replaceFragment(LocalSettingActivity_tibo.this, R.id.vcontent, logo, true);
                }
                else if(position == 1)
                {
                    FragQualityChooser fqc = new FragQualityChooser();
                    FragTabUtils.replaceFragment(LocalSettingActivity_tibo.this, R.id.vcontent, fqc, true);
                }
            }

        });
    }

    private BaseAdapter createAdapter()
    {
        // The field is assigned here as well as returned, so the caller's assignment stores the
        // same object.
        adapter = new BaseAdapter()
        {

            @Override
            public long getItemId(int position)
            {
                return position;
            }

            @Override
            public Object getItem(int position)
            {
                // The item is just its position, boxed as an Integer.
                return position;
            }

            @Override
            public int getCount()
            {
                return settingNames.length;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Recycled rows are reused, and new rows are inflated without a parent.
                if(convertView == null)
                    convertView = LayoutInflater.from(LocalSettingActivity_tibo.this).inflate(R.layout.item_setting_layout, null);

                TextView name = (TextView) convertView.findViewById(R.id.item_setting_text);
                // The raw array entry is set, and then the skin text update and the font are
                // applied on every bind, recycled rows included.
                name.setText(settingNames[position]);

                SkinUpdateAction.updateViewText(convertView);
                SkinUpdateAction.updateTextView(name);
                FontManager.applyFont((ViewGroup) convertView);

                return convertView;
            }
        };

        return adapter;
    }

    @Override
    public void refreshTheme()
    {
    }

    @Override
    public void refreshSkin()
    {

    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Only SkinInstaller.SkinMessageObject notifications lead to refreshSkin. Any other data
        // is ignored.
        if(data instanceof SkinInstaller.SkinMessageObject)
        {
            refreshSkin();
        }
    }
}
