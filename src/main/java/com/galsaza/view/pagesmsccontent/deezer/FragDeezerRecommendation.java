/*
 * Shows a three-tab Deezer recommendation screen (tracks, albums, playlists) and swaps a child
 * fragment into the recommendation container as the checked tab changes. onCreateView inflates the
 * layout once and then runs initView, bindSlots and initUtils in that order; bindSlots needs the
 * buttons and tab group that initView has already found and built. On each resume, the parent
 * entry handed in through setEntry is split by child key into tracks, albums and playlists
 * entries. Those entries are cached in fields that the tab listener reads later. The tracks page
 * is put on screen at once, while the albums and playlists fragments are only prepared until their
 * tab is checked.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.res.ColorStateList;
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

public class FragDeezerRecommendation extends FragDeezerBase {

    private View headerView;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private RadioGroup tabGroup;
    /**
     * Parent entry stored by setEntry; its content.entries are scanned on every resume, and
     * nothing happens while it is null or has no children.
     */
    private DeezerEntry recommendationEntry = null;
    /**
     * Per-category children filled by dispatchEntries; the tab listener hands these, possibly
     * still null, to the child fragments.
     */
    private DeezerEntry tracksEntry = null;
    private DeezerEntry albumsEntry = null;
    private DeezerEntry playlistsEntry = null;
    /**
     * Child fragments are created lazily and reused across tab switches, except tracksFragment,
     * which showTracks recreates whenever the tracks summary changes.
     */
    private FragDeezerRecommandationTracks tracksFragment = null;
    private FragDeezerAlbums albumsFragment = null;
    private FragDeezerPlaylists playlistsFragment = null;

    /**
     * The back button leaves via FragTabUtils; the more button replaces the main frame R.id.vfrag
     * with a new search page.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragTabUtils.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch fragDeezerSearch = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, fragDeezerSearch, true);
            }
        }
    };

    /**
     * Only stores the entry, so it must be called before onResume for its children to be
     * dispatched.
     */
    public void setEntry(DeezerEntry entry) {
        recommendationEntry = entry;
    }

    /**
     * Tinted highlight drawable, built on the first highlightTab call and then moved between tabs
     * as a single shared instance.
     */
    Drawable tabHighlight = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // cview survives view recreation, so inflation, tab creation and listener binding run
        // once; without this guard a returning fragment would add three more tabs.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_deezer_recommendation, null);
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
        // The title starts as the uppercased tracks label to match the first tab, which addTabs
        // checks.
        titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Tracks").toUpperCase());

        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);

        // addTabs relies on tabGroup being assigned just above and returns silently if the layout
        // has no rg_tab.
        addTabs();
    }

    /**
     * Clears the background of the first three children, then gives the shared drawable to the
     * child at buttonIndex; an index outside 0 to 2 leaves every tab plain. The group must already
     * hold at least three children, as addTabs provides.
     */
    private void highlightTab(int buttonIndex) {
        if (tabHighlight == null) {
            WAApplication app = WAApplication.instance;
            tabHighlight = app.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabHighlight = SkinResourcesUtils.wrapDrawable(tabHighlight);
            tabHighlight = SkinResourcesUtils.tintDrawableWithResColor(tabHighlight, GlobalUIConfig.themeColor);
        }

        // All three are cleared first because one Drawable object is reused, so only the selected
        // tab may carry it.
        tabGroup.getChildAt(0).setBackground(null);
        tabGroup.getChildAt(1).setBackground(null);
        tabGroup.getChildAt(2).setBackground(null);

        if (tabHighlight != null) {
            if (buttonIndex == 0) {
                tabGroup.getChildAt(0).setBackground(tabHighlight);
            } else if (1 == buttonIndex) {
                tabGroup.getChildAt(1).setBackground(tabHighlight);
            } else if (2 == buttonIndex) {
                tabGroup.getChildAt(2).setBackground(tabHighlight);
            }
        }
    }

    /**
     * Builds three radio buttons styled the same way and differing only in label; each has weight
     * 1, so the tabs split the group width evenly.
     */
    private void addTabs() {
        if (tabGroup == null) return;

        // One LayoutParams object is shared by all three buttons.
        RadioGroup.LayoutParams lParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.MATCH_PARENT);
        lParams.weight = 1f;

        RadioButton rb = new RadioButton(getActivity());
        // Removing the button drawable hides the radio circle, so each button reads as a text tab
        // whose colour follows its checked state.
        rb.setButtonDrawable(null);
        rb.setChecked(false);
        ColorStateList csl =
                SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textNormalColor, GlobalUIConfig.textCheckedColor);
        rb.setTextColor(csl);
        rb.setSingleLine(true);
        rb.setEllipsize(TextUtils.TruncateAt.END);
        rb.setGravity(Gravity.CENTER);
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));
        rb.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Tracks"));
        rb.setLayoutParams(lParams);

        RadioButton rb1 = new RadioButton(getActivity());
        rb1.setButtonDrawable(null);
        rb1.setChecked(false);
        ColorStateList csl1 =
                SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textNormalColor, GlobalUIConfig.textCheckedColor);
        rb1.setTextColor(csl1);
        rb1.setSingleLine(true);
        rb1.setEllipsize(TextUtils.TruncateAt.END);
        rb1.setGravity(Gravity.CENTER);
        rb1.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));
        rb1.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Albums"));
        rb1.setLayoutParams(lParams);

        RadioButton rb2 = new RadioButton(getActivity());
        rb2.setButtonDrawable(null);
        rb2.setChecked(false);
        ColorStateList csl2 =
                SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textNormalColor, GlobalUIConfig.textCheckedColor);
        rb2.setTextColor(csl2);
        rb2.setSingleLine(true);
        rb2.setEllipsize(TextUtils.TruncateAt.END);
        rb2.setGravity(Gravity.CENTER);
        rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));
        rb2.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Playlists"));
        rb2.setLayoutParams(lParams);

        // The order of addView sets child indexes 0, 1 and 2, which highlightTab and the
        // checked-change listener rely on.
        tabGroup.addView(rb);
        tabGroup.addView(rb1);
        tabGroup.addView(rb2);
        // Checking happens before bindSlots attaches the listener, so no fragment switch runs here
        // and the highlight is applied by hand.
        rb.setChecked(true);
        highlightTab(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The entries are redistributed on every resume, so an entry passed in later through
        // setEntry takes effect.
        refreshEntries();
    }

    /**
     * Dispatches only when the parent has at least one child; otherwise the current tabs and
     * fragments are left as they are.
     */
    private void refreshEntries() {
        if (recommendationEntry != null) {
            if (recommendationEntry.content != null && recommendationEntry.content.entries != null) {
                if (recommendationEntry.content.entries.size() > 0) {
                    dispatchEntries(recommendationEntry);
                    return;
                }
            }
        }
    }

    /**
     * Walks the children in order and sorts each one by a substring match on its lower-cased key;
     * null children are skipped. For example, key "Listen.Albums.Top" lowers to
     * "listen.albums.top" and goes to albums. A later child of the same category overwrites an
     * earlier one.
     */
    private void dispatchEntries(DeezerEntry fEntry) {

        if (fEntry == null) return;
        if (fEntry.content == null) return;
        if (fEntry.content.entries == null) return;
        if (fEntry.content.entries.size() == 0) return;

        for (int i = 0; i < fEntry.content.entries.size(); i++) {
            DeezerEntry first = fEntry.content.entries.get(i);
            if (first == null) continue;

            // Tracks are shown immediately, while albums and playlists are only stored in their
            // fragments until the tab is chosen.
            if (first.key.toLowerCase().contains("listen.tracks")) {
                showTracks(first);
            } else if (first.key.toLowerCase().contains("listen.albums")) {
                albumsEntry = first;
                if (albumsFragment == null) {
                    albumsFragment = new FragDeezerAlbums();
                }
                albumsFragment.setAlbum(albumsEntry);
            } else if (first.key.toLowerCase().contains("listen.playlists")) {
                playlistsEntry = first;
                if (playlistsFragment == null) {
                    playlistsFragment = new FragDeezerPlaylists();
                }
                playlistsFragment.setPlaylistEntry(playlistsEntry);
                playlistsFragment.setAdapterMode(true);
            }

        }
    }

    /**
     * Replaces the container only the first time or when the summary differs from the cached
     * tracks entry, so resuming with the same data does not reload the list.
     */
    private void showTracks(DeezerEntry entry) {
        if (entry == null) return;

        if (tracksEntry == null || !tracksEntry.summary.equals(entry.summary)) {
            tracksEntry = entry;
            tracksFragment = new FragDeezerRecommandationTracks();
            tracksFragment.setPlaylistEntry(tracksEntry);
            replaceFragmentWithFade(getActivity(), R.id.deezer_recommendation_container, tracksFragment, false, true);
        }
    }

    /**
     * Enables or disables every child of the given group.
     */
    public void setTabsEnabled(RadioGroup tabGroup, boolean enabled) {
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            tabGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // All tabs stay disabled for 500 ms, then a posted runnable re-enables them, which
                // blocks rapid repeated switching.
                setTabsEnabled(tabGroup, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setTabsEnabled(tabGroup, true);
                    }
                }, 500);

                // Tabs added without ids get generated ids from RadioGroup, so checkedId is
                // matched against each child's id by index.
                if (checkedId == tabGroup.getChildAt(0).getId()) {
                    highlightTab(0);
                    if (tracksFragment == null) {
                        tracksFragment = new FragDeezerRecommandationTracks();
                    }
                    // tracksEntry may still be null if no resume has dispatched entries yet.
                    tracksFragment.setPlaylistEntry(tracksEntry);
                    replaceFragmentWithFade(getActivity(), R.id.deezer_recommendation_container,
                            tracksFragment, false, true);
                    // The header title follows the checked tab.
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Tracks").toUpperCase());
                } else if (checkedId == tabGroup.getChildAt(1).getId()) {
                    highlightTab(1);
                    if (albumsFragment == null) {
                        albumsFragment = new FragDeezerAlbums();
                    }
                    albumsFragment.setAlbum(albumsEntry);
                    replaceFragmentWithFade(getActivity(), R.id.deezer_recommendation_container,
                            albumsFragment, false, true);
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Albums").toUpperCase());
                } else if (checkedId == tabGroup.getChildAt(2).getId()) {
                    highlightTab(2);
                    if (playlistsFragment == null) {
                        playlistsFragment = new FragDeezerPlaylists();
                    }
                    playlistsFragment.setPlaylistEntry(playlistsEntry);
                    playlistsFragment.setAdapterMode(true);
                    replaceFragmentWithFade(getActivity(), R.id.deezer_recommendation_container,
                            playlistsFragment, false, true);
                    titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Playlists").toUpperCase());
                }
            }
        });
    }

    /**
     * No helpers to set up; the method exists to satisfy the base call order in onCreateView.
     */
    @Override
    public void initUtils() {

    }
}
