/*
 * Shows the charts screen: a header with a title, back and search buttons, and four tabs built in
 * code for tracks, albums, artists and playlists. Each tab swaps a child fragment into
 * deezer_charts_container. The caller supplies one charts entry, and every onResume splits its
 * children by key into per-tab entries and hands them to child fragments that are created on first
 * need. The tracks list is shown at once. Tab indexes 0 to 3 follow the order in which addTabs
 * adds the buttons, and both the checked-change handler and highlightTab rely on that order.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

public class FragDeezerCharts extends FragDeezerBase {
    private TextView titleView;
    private Button backButton, moreButton;
    View headerView;

    private RadioGroup tabGroup;

    //Charts
    private DeezerEntry chartsEntry = null;

    //Tracks
    private DeezerEntry tracksEntry = null;
    //Albums
    private DeezerEntry albumsEntry = null;
    //Artists
    private DeezerEntry artistsEntry = null;
    //Playlists
    private DeezerEntry playlistsEntry = null;

    /**
     * Each is created on first need and then reused, so a tab switch keeps the fragment and only
     * hands it the latest entry. The exception is tracksFragment, which showTracks replaces
     * whenever the tracks entry changes.
     */
    private FragDeezerTracks tracksFragment = null;
    private FragDeezerAlbums albumsFragment = null;
    private FragDeezerArtists artistsFragment = null;
    private FragDeezerPlaylists playlistsFragment = null;

    /**
     * Only stored here; it takes effect at the next onResume through dispatchCharts.
     */
    public void setChartsEntry(DeezerEntry entry) {
        chartsEntry = entry;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once per instance. addTabs runs inside initView, before bindSlots
        // attaches the checked-change listener.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_deezer_charts,
                    null);

            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Top_Tracks").toUpperCase());
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        addTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a charts entry set while the fragment was away is applied on
        // return.
        dispatchCharts();
    }

    private void dispatchCharts() {
        if (chartsEntry != null &&
                chartsEntry.content != null &&
                chartsEntry.content.entries != null &&
                chartsEntry.content.entries.size() > 0) {
            distributeEntries(chartsEntry);
        }
    }

    /**
     * @param entry : 从顶层容器拿到的Entry
     */
    private void distributeEntries(DeezerEntry entry) {
        // Each key is lowercased and checked for a substring, so a key such as "Charts.Albums"
        // goes to the albums tab. Keys with none of the four substrings are skipped, and a later
        // match for the same tab overwrites an earlier one. Albums, artists and playlists only
        // receive their entry here; they are shown when their tab is picked.
        if (entry == null ||
                entry.content == null ||
                entry.content.entries == null ||
                entry.content.entries.size() == 0)
            return;

        DeezerEntry item;
        for (int i = 0; i < entry.content.entries.size(); i++) {
            item = entry.content.entries.get(i);
            if (item == null)
                continue;

            if (item.key.toLowerCase().contains("charts.tracks")) {
                //Tracks
                showTracks(item);
            } else if (item.key.toLowerCase().contains("charts.albums")) {
                //Albums
                albumsEntry = item;
                if (albumsFragment == null) albumsFragment = new FragDeezerAlbums();
                albumsFragment.setAlbum(albumsEntry);
            } else if (item.key.toLowerCase().contains("charts.artists")) {
                //Artists
                artistsEntry = item;
                if (artistsFragment == null) artistsFragment = new FragDeezerArtists();
                artistsFragment.setEntry(artistsEntry);
            } else if (item.key.toLowerCase().contains("charts.playlists")) {
                playlistsEntry = item;
                if (playlistsFragment == null) playlistsFragment = new FragDeezerPlaylists();
                playlistsFragment.setPlaylistEntry(playlistsEntry);
                playlistsFragment.setFromTab(true);
            }
        }
    }

    private void showTracks(DeezerEntry entry) {
        boolean needRefresh = false;

        if (entry == null)
            return;

        // The tracks fragment is rebuilt and shown only when the summary differs, so repeated
        // resumes with the same charts entry do not reload it.
        if (tracksEntry == null || !tracksEntry.summary.equals(entry.summary)) {
            tracksEntry = entry;
            needRefresh = true;
        }

        if (needRefresh) {
            //Tracks
            tracksFragment = new FragDeezerTracks();
            tracksFragment.setCurrentEntry(tracksEntry);
            FragDeezerBase.replaceFragmentWithFade(getActivity(), R.id.deezer_charts_container, tracksFragment, false, true);
        }
    }


    /**
     * Used to lock all the tabs while a switch is in progress.
     */
    public void setGroupEnabled(final RadioGroup tabGroup, final boolean flag) {
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            tabGroup.getChildAt(i).setEnabled(flag);
        }
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(navClickListener);
        moreButton.setOnClickListener(navClickListener);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every tab is disabled and then re-enabled 500 ms later on the handler, so a
                // second switch cannot start within 500 ms of the last one.
                setGroupEnabled(tabGroup, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setGroupEnabled(tabGroup, true);
                    }
                }, 500);

                // checkedId is matched against each child's id by position. Index 0 reuses
                // tracksFragment when it exists, and tracksEntry may still be null if no charts
                // entry has been distributed.
                if (checkedId == tabGroup.getChildAt(0).getId()) {
                    highlightTab(0);
                    if (tracksFragment == null) tracksFragment = new FragDeezerTracks();
                    tracksFragment.setCurrentEntry(tracksEntry);
                    FragDeezerBase.replaceFragmentWithFade(getActivity(), R.id.deezer_charts_container, tracksFragment, false, true);
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Top_Tracks").toUpperCase());
                } else if (checkedId == tabGroup.getChildAt(1).getId()) {
                    highlightTab(1);
                    if (albumsFragment == null) albumsFragment = new FragDeezerAlbums();
                    albumsFragment.setAlbum(albumsEntry);

                    FragDeezerBase.replaceFragmentWithFade(getActivity(), R.id.deezer_charts_container, albumsFragment, false, true);
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Top_Albums").toUpperCase());
                } else if (checkedId == tabGroup.getChildAt(2).getId()) {
                    highlightTab(2);
                    if (artistsFragment == null) artistsFragment = new FragDeezerArtists();
                    artistsFragment.setEntry(artistsEntry);

                    FragDeezerBase.replaceFragmentWithFade(getActivity(), R.id.deezer_charts_container, artistsFragment, false, true);
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Top_Artists").toUpperCase());
                } else if (checkedId == tabGroup.getChildAt(3).getId()) {
                    highlightTab(3);
                    if (playlistsFragment == null) playlistsFragment = new FragDeezerPlaylists();
                    playlistsFragment.setPlaylistEntry(playlistsEntry);
                    playlistsFragment.setFromTab(true);

                    FragDeezerBase.replaceFragmentWithFade(getActivity(), R.id.deezer_charts_container, playlistsFragment, false, true);
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Top_Playlists").toUpperCase());
                }
            }
        });
    }

    /**
     * Built in the field initializer, so it already exists when bindSlots attaches it during
     * onCreateView.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch f = new FragDeezerSearch();
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, f, true);
            }

        }
    };


    @Override
    public void initUtils() {
    }

    Drawable tabBackground = null;

    private void highlightTab(int tab) {
        // The tinted drawable is built once on the first call, and the same instance is then moved
        // between tabs.
        if (tabBackground == null) {
            tabBackground = WAApplication.instance.getResources()
                    .getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabBackground = SkinResourcesUtils.wrapDrawable(tabBackground);
            tabBackground = SkinResourcesUtils.tintDrawableWithResColor(
                    tabBackground, GlobalUIConfig.tabHighlightColor);

        }

        // All four backgrounds are cleared first, so a tab value outside 0 to 3 leaves no tab
        // highlighted.
        tabGroup.getChildAt(0).setBackground(null);
        tabGroup.getChildAt(1).setBackground(null);
        tabGroup.getChildAt(2).setBackground(null);
        tabGroup.getChildAt(3).setBackground(null);

        if (tabBackground != null) {
            if (tab == 0) {
                tabGroup.getChildAt(0).setBackground(tabBackground);
            } else if (1 == tab) {
                tabGroup.getChildAt(1).setBackground(tabBackground);
            } else if (2 == tab) {
                tabGroup.getChildAt(2).setBackground(tabBackground);
            } else if (3 == tab) {
                tabGroup.getChildAt(3).setBackground(tabBackground);
            }
        }
    }

    private void addTabs() {
        if (tabGroup != null) {
            // One params object with weight 1 is shared by all four buttons, so they split the
            // group's width equally.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;

            RadioButton rbTracks = new RadioButton(getActivity());
            // A null button drawable hides the radio circle and leaves only the text, whose color
            // follows the checked state.
            rbTracks.setButtonDrawable(null);
            rbTracks.setChecked(false);
            rbTracks.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor,
                    GlobalUIConfig.tabNormalTextColor));
            rbTracks.setSingleLine(true);
            rbTracks.setEllipsize(TextUtils.TruncateAt.END);
            rbTracks.setGravity(Gravity.CENTER);
            // The size is given in pixels from the font_16 dimension, so it is not scaled a second
            // time.
            rbTracks.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.font_16));
            rbTracks.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Tracks"));
            rbTracks.setLayoutParams(params);

            RadioButton rbAlbums = new RadioButton(getActivity());
            rbAlbums.setButtonDrawable(null);
            rbAlbums.setChecked(false);
            rbAlbums.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor,
                    GlobalUIConfig.tabNormalTextColor));
            rbAlbums.setSingleLine(true);
            rbAlbums.setEllipsize(TextUtils.TruncateAt.END);
            rbAlbums.setGravity(Gravity.CENTER);
            rbAlbums.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.font_16));
            rbAlbums.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Albums"));
            rbAlbums.setLayoutParams(params);

            RadioButton rbArtists = new RadioButton(getActivity());
            rbArtists.setButtonDrawable(null);
            rbArtists.setChecked(false);
            rbArtists.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor,
                    GlobalUIConfig.tabNormalTextColor));
            rbArtists.setSingleLine(true);
            rbArtists.setEllipsize(TextUtils.TruncateAt.END);
            rbArtists.setGravity(Gravity.CENTER);
            rbArtists.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.font_16));
            rbArtists.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Artists"));
            rbArtists.setLayoutParams(params);

            RadioButton rbPlaylists = new RadioButton(getActivity());
            rbPlaylists.setButtonDrawable(null);
            rbPlaylists.setChecked(false);
            rbPlaylists.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabCheckedTextColor,
                    GlobalUIConfig.tabNormalTextColor));
            rbPlaylists.setSingleLine(true);
            rbPlaylists.setEllipsize(TextUtils.TruncateAt.END);
            rbPlaylists.setGravity(Gravity.CENTER);
            rbPlaylists.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.font_16));
            rbPlaylists.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Playlists"));
            rbPlaylists.setLayoutParams(params);

            tabGroup.addView(rbTracks);
            tabGroup.addView(rbAlbums);
            tabGroup.addView(rbArtists);
            tabGroup.addView(rbPlaylists);

            // Checked before bindSlots sets the listener, so no tab-change handling runs here and
            // the first highlight is applied directly; the tracks content itself comes from
            // showTracks on resume.
            rbTracks.setChecked(true);
            highlightTab(0);
        }
    }

}
