/*
 * Hosts a purchases page whose two radio tabs swap an albums or a tracks child fragment into one
 * container, plus a badge that counts checked genre entries. The view is inflated once and then
 * wired by initView, bindSlots and initUtils in that order, and the cached cview is returned on
 * later calls. A tab change goes through onTabChecked, which records the tab in the static
 * selectedTab, creates each child fragment on first use and reuses it after, then retints the tab
 * backgrounds. The more button opens the genres activity, and onResume recounts checked entries in
 * the static purchasedItems list, which initView empties on first build.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.purchases;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzGenresActivity;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class FragQobuzPurchases extends FragQobuzBase {

    /**
     * Public and static, so the value outlives any one instance of this page; it is written only
     * in onTabChecked, and its starting value 1 matches the albums fragment that initView shows
     * first.
     */
    public static int selectedTab = 1;// 1 albums, 2 tracks

    /**
     * Shared by every instance; updateGenreCount casts each entry to GenresItem, so anything put
     * here must be a GenresItem or the count throws a ClassCastException.
     */
    public static List<QobuzBaseItem> purchasedItems = new ArrayList<QobuzBaseItem>();

    private Resources resources = null;

    private TextView genreCountView = null;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private RadioGroup tabGroup = null;
    private RadioButton albumsButton = null;
    private RadioButton tracksButton = null;

    private Fragment albumsFragment = null;
    private Fragment tracksFragment = null;

    /**
     * Passes every message straight to the base Handler and adds no behaviour of its own.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once; later calls return the same cview without rerunning setup.
        // initView must come first because bindSlots and initUtils use the views it looks up.
        if (cview == null) {
            cview = inflater.inflate(
                    R.layout.frag_qobuz_main_purchases, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recounted on every resume so the badge follows any change to purchasedItems made while
        // another screen was in front.
        updateGenreCount();
    }

    // Shows the number of checked genres; hidden when none or all are checked
    private void updateGenreCount() {
        if(purchasedItems != null && purchasedItems.size() > 0){
            int size = 0;
            for (int i = 0; i < purchasedItems.size(); i++) {
                QobuzBaseItem item = purchasedItems.get(i);
                // The cast assumes the list holds only genre items.
                GenresItem genresItem = (GenresItem)item;
                if(genresItem.checked)
                    size ++;
            }

            // The badge shows only a partial selection: with 5 entries and 2 checked it shows "2",
            // while 0 or all 5 checked hide it like an empty list does.
            if(size > 0 && size < purchasedItems.size()){
                genreCountView.setText(size + "");
                genreCountView.setVisibility(View.VISIBLE);
            }else{
                genreCountView.setText("");
                genreCountView.setVisibility(View.INVISIBLE);
            }
        }else{
            genreCountView.setText("");
            genreCountView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initView() {
        // Kept for the drawable lookups below and in the tab background setup.
        resources = WAApplication.instance.getResources();

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        genreCountView = (TextView) cview.findViewById(R.id.vgenre_count);
        tabGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        albumsButton = (RadioButton) cview.findViewById(R.id.radio_one);
        tracksButton = (RadioButton) cview.findViewById(R.id.radio_two);

        // Labels are looked up by key through the skin helper, not from R.string, so skins can
        // supply their own text.
        albumsButton.setText(SkinResourcesUtils.resolveString("qobuz_Albums"));
        tracksButton.setText(SkinResourcesUtils.resolveString("qobuz_Tracks"));

        albumsButton.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_qobuz_radiobtn_midbg));
        tracksButton.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_qobuz_radiobtn_midbg));

        // The checked state list gives the selected tab the selected colour and the other tab the
        // normal colour.
        albumsButton.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextNormalColor, GlobalUIConfig.tabTextSelectedColor));
        tracksButton.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextNormalColor, GlobalUIConfig.tabTextSelectedColor));

        titleView.setText(SkinResourcesUtils.resolveString("qobuz_Purchases").toUpperCase());

        initPageView(cview);

        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.selector_icon_qobuz_more);

        // Emptying the shared list on first build means the onResume that follows finds no entries
        // and hides the badge.
        if (purchasedItems != null) {
            purchasedItems.clear();
        }

        // The albums tab content is shown first; this same instance is reused later when the
        // albums tab is checked again.
        if(albumsFragment == null){
            albumsFragment = new FragPurchasesAlbums();
        }
        FragTabUtils.replaceFragment(getActivity(), R.id.purchases_container, albumsFragment, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra passes 2 as the genre type; the cast below requires the host to be a
                // MusicContentPagersActivity.
                Intent intent = new Intent(getActivity(), QobuzGenresActivity.class);
                intent.putExtra("QobuzGenresActivity genre type", 2);
                ((MusicContentPagersActivity)getActivity()).startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        // Every check change in the group, including one made by code, is routed to onTabChecked.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabChecked(checkedId);
            }
        });
    }

    private void updateTabTextColors() {
        // Reads the current GlobalUIConfig colours on each call, so a theme refresh picks up new
        // values.
        int bgColor = GlobalUIConfig.tabTextNormalColor;
        int bgSelColor = GlobalUIConfig.tabTextSelectedColor;
        albumsButton.setTextColor(SkinResourcesUtils.createCheckedColorStateList(bgColor, bgSelColor));
        tracksButton.setTextColor(SkinResourcesUtils.createCheckedColorStateList(bgColor, bgSelColor));
    }

    /**
     * Built and tinted on first use and reused on every later call, so the tint is fixed when they
     * are first created.
     */
    Drawable leftBackground = null;
    Drawable rightBackground = null;

    private void updateTabBackgrounds(){
        // The alternate theme colour replaces the main one when that option is on.
        int bgStroke = GlobalUIConfig.themeColor;
        if(AppConfig.altThemeEnabled){
            bgStroke = GlobalUIConfig.altThemeColor;
        }
        // The same colour is used for both states, so the stroke tint does not change when a tab
        // is checked.
        ColorStateList cl = SkinResourcesUtils.createCheckedColorStateList(bgStroke, bgStroke);

        if(leftBackground == null){
            // The left-edge selector goes to the albums button and the right-edge one, below, to
            // the tracks button.
            leftBackground = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_leftbg));
            leftBackground = SkinResourcesUtils.tintDrawableWithList(leftBackground, cl);
        }

        if(rightBackground == null){
            rightBackground = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_rightbg));
            rightBackground = SkinResourcesUtils.tintDrawableWithList(rightBackground, cl);
        }

        // Reset the backgrounds before applying the tinted selectors
        albumsButton.setBackground(null);
        tracksButton.setBackground(null);

        // A background is applied only if the skin helpers returned a drawable; otherwise the
        // button keeps the null set just above.
        if(leftBackground != null)
            albumsButton.setBackground(leftBackground);
        if(rightBackground != null)
            tracksButton.setBackground(rightBackground);
    }

    private void updateTabStyles(){
        // Text colours are set before backgrounds; the two steps touch separate properties.
        updateTabTextColors();
        updateTabBackgrounds();
    }

    private void updateTheme(){
        updateTabStyles();
    }

    @Override
    public void initUtils() {
        super.initUtils();

        // The badge uses the main theme colour even when the alternate theme is on.
        genreCountView.setTextColor(GlobalUIConfig.themeColor);
        updateTheme();
    }

    private void onTabChecked(int checkedId){
        // For example, checking tracks sets selectedTab to 2, creates tracksFragment on first
        // visit only and swaps it in; an id matching neither button changes nothing except the
        // backgrounds.
        if(albumsButton.getId() == checkedId){
            selectedTab = 1;

            if(albumsFragment == null){
                albumsFragment = new FragPurchasesAlbums();
            }
            FragTabUtils.replaceFragment(getActivity(), R.id.purchases_container, albumsFragment, false);
        }else if(tracksButton.getId() == checkedId){
            selectedTab = 2;

            if(tracksFragment == null){
                tracksFragment = new FragPurchasesTracks();
            }
            FragTabUtils.replaceFragment(getActivity(), R.id.purchases_container, tracksFragment, false);
        }

        // Backgrounds are reapplied after every check change, whichever branch ran.
        updateTabBackgrounds();
    }
}
