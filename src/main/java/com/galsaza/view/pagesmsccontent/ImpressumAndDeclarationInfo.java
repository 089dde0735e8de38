/*
 * Activity that shows one of two text pages, chosen by the integer "type" intent extra: 1 loads
 * the impressum layout and fills both title views and the body from skin strings, and 2 loads the
 * declaration layout and fills the top title and body. onCreate sets the layout before initViews,
 * setListeners and initData run in that order, because the views are found by id only after
 * setContentView. The back button finishes the activity.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;

public class ImpressumAndDeclarationInfo extends Activity implements IInitView {

    private Button backButton;
    private TextView title;
    private TextView titleView;
    private TextView detailView;

    /**
     * Stays -1 only until onCreate reads the extra.
     */
    private int pageType = -1; // 1:Impressum, 2:Declaration

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the intent has no "type" extra the impressum page is shown.
        pageType = getIntent().getIntExtra("type", 1);

        if (pageType == 1) {
            setContentView(R.layout.layout_impressum);
        } else if (pageType == 2) {
            setContentView(R.layout.layout_declaration);
        }

        initViews();
        setListeners();
        initData();
    }

    /**
     * Looks up the views from whichever layout onCreate loaded, then picks the strings by
     * pageType.
     */
    public void initViews() {
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        title = (TextView) findViewById(R.id.title);
        detailView = (TextView) findViewById(R.id.detail);

        if (pageType == 1) {
            // title
            titleView.setText(SkinResourcesUtils.resolveString("setting_IMPRESSUM_001"));
            title.setText(SkinResourcesUtils.resolveString("setting_IMPRESSUM_001"));
            detailView.setText(SkinResourcesUtils.resolveString("setting_IMPRESSUM_002"));
        } else if (pageType == 2) {
            // title
            titleView.setText(SkinResourcesUtils.resolveString("setting_DECLARATION_001"));
            detailView.setText(SkinResourcesUtils.resolveString("setting_DECLARATION_002"));
        }
    }

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImpressumAndDeclarationInfo.this.finish();
            }
        });
    }

    public void initData() {

    }
}
