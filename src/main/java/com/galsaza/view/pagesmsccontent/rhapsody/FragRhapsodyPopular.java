/*
 * Builds a three-tab screen for tracks, albums and artists, where checking a radio button swaps
 * the matching child fragment into R.id.container. onCreateView inflates the layout once and then
 * runs initView, bindSlots and initUtils in that order. initUtils places the tracks fragment
 * before any tab is tapped. setTag and setAlbums only take effect if called before the view is
 * first built or before the matching child fragment is created. A single tinted drawable is shared
 * by the three radio buttons, and only the selected one shows it.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.List;

public class FragRhapsodyPopular extends FragRhapsodyBase implements IInitView {
    private RadioGroup tabGroup;
    private RadioButton tracksRadio, albumsRadio, artistsRadio;
    private FragRhapsodyTracks tracksFrag;
    private FragRhapsodyAlbums albumsFrag;
    private FragRhapsodyArtists artistsFrag;
    private Button backButton, moreButton;
    private TextView titleView, tagNameView;
    /**
     * The tag is optional. When it is set before the view is built, it fills the tag-name label
     * and is passed to each child fragment as that fragment is created, so a later call reaches
     * neither.
     */
    private Tag tag = null;
    /**
     * This list is handed only to the albums fragment, and only at the moment that fragment is
     * first created.
     */
    private List<Album> albums = null;
    /**
     * This is the tinted selection background, built on the first highlightTab call and then
     * reused. The same instance moves between the radio buttons.
     */
    Drawable tabBackground = null;

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public void setAlbums(List<Album> mylist) {
        this.albums = mylist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept for the life of this instance, so a later onCreateView reuses the inflated
        // view instead of rebuilding and rebinding it.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_rhapsody_popular, null);
            // initView must run first, because bindSlots and initUtils use the views it looks up.
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        tagNameView = (TextView) cview.findViewById(R.id.vtxt_tag_name);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Tracks").toUpperCase());
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        tracksRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        albumsRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        artistsRadio = (RadioButton) cview.findViewById(R.id.radio_three);
        tracksRadio.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Tracks"));
        albumsRadio.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Albums"));
        artistsRadio.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Artists"));
        // Without a tag, the label keeps the visibility set in its layout.
        if (tag != null) {
            tagNameView.setVisibility(View.VISIBLE);
            tagNameView.setText(tag.name);
        }
    }

    @Override
    public void bindSlots() {

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch highlights its tab and retitles the header. It creates its child
                // fragment only on first selection and swaps it in, and later selections reuse
                // that same instance.
                if (checkedId == R.id.radio_one) {
                    highlightTab(0);
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Tracks").toUpperCase());
                    if (tracksFrag == null) {
                        tracksFrag = new FragRhapsodyTracks();
                        if (tag != null) {
                            tracksFrag.setTag(tag);
                        }
                    }
                    FragTabUtils.replaceFragment(getActivity(), R.id.container,
                            tracksFrag, false);
                } else if (checkedId == R.id.radio_two) {
                    highlightTab(1);
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Albums").toUpperCase());
                    if (albumsFrag == null) {
                        albumsFrag = new FragRhapsodyAlbums();
                        if (tag != null) {
                            albumsFrag.setTag(tag);
                        }
                        if (albums != null) {
                            albumsFrag.setAlbums(albums);
                        }
                    }
                    FragTabUtils.replaceFragment(getActivity(), R.id.container,
                            albumsFrag, false);
                } else if (checkedId == R.id.radio_three) {
                    highlightTab(2);
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Artists").toUpperCase());
                    if (artistsFrag == null) {
                        artistsFrag = new FragRhapsodyArtists();
                        if (tag != null) {
                            artistsFrag.setTag(tag);
                        }
                    }
                    FragTabUtils.replaceFragment(getActivity(), R.id.container,
                            artistsFrag, false);
                }
            }
        });

        // Both buttons share clickListener, which tells them apart by comparing the view
        // reference.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        // This colours the radios and highlights tab 0 to match the tracks fragment placed just
        // below. That first display fires no checked-change event.
        applyPullToRefreshMode();
        // The fragment is assigned here without a null check, so the tracks branch of the listener
        // later finds it non-null and reuses it.
        tracksFrag = new FragRhapsodyTracks();
        if (tag != null) {
            tracksFrag.setTag(tag);
        }
        FragTabUtils.replaceFragment(getActivity(), R.id.container,
                tracksFrag, false);
    }

    private void applyPullToRefreshMode() {

        showUpgradeDialog();
        highlightTab(0);
    }

    private void showUpgradeDialog() {
        // Each radio gets a colour list that follows its checked state, switching between the
        // GlobalUIConfig checked and normal text colours.
        tracksRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.checkedTextColor, GlobalUIConfig.normalTextColor));
        albumsRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.checkedTextColor, GlobalUIConfig.normalTextColor));
        artistsRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.checkedTextColor, GlobalUIConfig.normalTextColor));
    }

    /**
     * tab is 0, 1 or 2 for tracks, albums or artists. Any other value leaves all three radios
     * without a background.
     */
    private void highlightTab(int tab) {
        if (tabBackground == null) {
            tabBackground = WAApplication.instance.getResources().getDrawable(R.drawable.select_rhapsody_tab);
            tabBackground = SkinResourcesUtils.wrapDrawable(tabBackground);
            tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.tabTintColor);
        }

        // Clearing all three first leaves the shared drawable only on the chosen radio. For
        // example, moving from tab 0 to tab 2 strips it from tracks before it is given to artists.
        tracksRadio.setBackground(null);
        albumsRadio.setBackground(null);
        artistsRadio.setBackground(null);
        if (tabBackground != null) {
            if (0 == tab) {
                tracksRadio.setBackground(tabBackground);
            } else if (1 == tab) {
                albumsRadio.setBackground(tabBackground);
            } else if (2 == tab) {
                artistsRadio.setBackground(tabBackground);
            }
        }
    }

    /**
     * A field initializer runs at construction, so this listener already exists when bindSlots
     * attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                // The search fragment replaces the whole R.id.vfrag area rather than the tab
                // container.
                FragRhapsodySearch frag = new FragRhapsodySearch();
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }

        }
    };
}
