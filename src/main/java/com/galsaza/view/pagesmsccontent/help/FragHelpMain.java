/*
 * Shows the help screen: a header with a title and back button above a list holding a single entry
 * built from a skin-resolved website string. Tapping that entry opens a contact web page unless
 * web links are disabled in AppConfig. onCreateView builds the view once, then runs initView,
 * bindSlots and initUtils in that order. bindSlots needs the adapter that initView creates, and
 * applyTheme, reached through initUtils, needs the views initView looked up. The fragment and its
 * HelpMainAdapter share the same items list.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class FragHelpMain extends FragTabBackBase implements IInitView {
    Resources resources = WAApplication.instance.getResources();
    TextView titleView;
    Button backButton, moreButton;
    ListView listView;
    HelpMainAdapter adapter;
    /**
     * Handed to the adapter by reference in initView, so the entries added here are the rows the
     * list shows.
     */
    List<HelpMainItem> items = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is inflated only once per fragment instance; later calls return the same view and
        // skip setup, so listeners and the list entry are not added a second time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_help_main, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        listView = (ListView) cview.findViewById(R.id.vlist);

        titleView.setText(SkinResourcesUtils.resolveString("setting_Help"));
        moreButton.setVisibility(View.GONE);

        loadItems();
        adapter = new HelpMainAdapter(getActivity());
        adapter.setItems(items);
        listView.setAdapter(adapter);
    }

    private void loadItems() {
        // The field initialiser already makes this non-null, so the guard matters only if items
        // was set to null elsewhere.
        if (items == null) {
            items = new ArrayList<HelpMainItem>();
        }

        HelpMainItem item = new HelpMainItem();
        String website = SkinResourcesUtils.resolveString("title_dev_add");
        String template = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "Fabriq_Website");
        // If the template holds one %s placeholder, the website string fills it: a template "Visit
        // %s" with website W gives "Visit W"; String.format ignores arguments the template does
        // not use.
        item.text = String.format(template, website);
        items.add(item);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        adapter.setOnItemClickListener(new HelpMainAdapter.OnItemClickListenerImpl() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is the only row loadItems adds; with the flag set, the tap does
                // nothing and no browser is launched.
                if (!AppConfig.disableWebLinks && position == 0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.vendor.example/contact-us"));
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // ACTION_VIEW for this URI.
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initUtils() {
        // The base initUtils runs first, so the skin colours set next are the last ones applied to
        // the header and page.
        super.initUtils();
        applyTheme();
    }

    public void applyTheme() {
        cview.findViewById(R.id.vheader).setBackgroundColor(GlobalUIConfig.headerBgColor);
        cview.setBackgroundColor(GlobalUIConfig.pageBgColor);

        Drawable backSld = SkinResourcesUtils.createStateDrawable(WAApplication.instance, "global_back_default_an", GlobalUIConfig.iconDefaultColor, "global_back_highlighted_an", GlobalUIConfig.iconHighlightColor);
        // A null drawable leaves the back button with its layout background.
        if (backSld != null) backButton.setBackground(backSld);
    }
}
