/*
 * Builds a favorites screen with a title bar and a three-way radio group that swaps album, track
 * and artist child fragments into one container. onCreateView inflates the layout once, then runs
 * initView, bindSlots and initUtils in that order. initView finds the views and shows the albums
 * fragment, bindSlots wires the buttons and the tab switching, and initUtils applies theme colors
 * to the tabs and the count badge. The public static currentTab and favoriteItems are shared by
 * every instance and reachable from other classes; favoriteItems is emptied in initView and read
 * on each resume to badge how many genres are selected.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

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

public class FragQobuzFavorites  extends FragQobuzBase {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept by the base class, so when the view is created again, for example on
        // return from the back stack, the same view tree is returned and views, listeners and
        // child fragments are not set up a second time.
        if(cview == null) {
            // Inflating with a null parent means the root layout params are not resolved against
            // the container.
            cview = inflater.inflate(R.layout.frag_qobuz_main_favorites, null);

            // initView must run first because bindSlots and initUtils use the views it looks up;
            // in the other order they would hit null fields.
            initView();
            bindSlots();
            initUtils();
        }

        return  cview;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is redone on every resume so that coming back from another activity, such as
        // the genres screen the more button opens, shows the current selection.
        updateGenreCount();
    }

    // Shows the number of selected genres only when some, but not all, are selected.
    private void updateGenreCount() {
        if(favoriteItems == null || favoriteItems.size() <= 0) {
            genreCountView.setText("");
            genreCountView.setVisibility(View.INVISIBLE);
            return;
        }
        int count = 0;
        for(int i = 0; i < favoriteItems.size(); i ++) {
            // The cast assumes every entry is a GenresItem; any other QobuzBaseItem subtype here
            // throws ClassCastException.
            GenresItem item = (GenresItem) favoriteItems.get(i);
            if(item.selected) {
                count++;
            }
        }
        // With 10 genres, 3 selected shows "3", while 0 or 10 selected hides the badge, so
        // selecting all is shown the same as selecting none.
        if(count <= 0 || count >= favoriteItems.size()) {
            genreCountView.setText("");
            genreCountView.setVisibility(View.INVISIBLE);
        } else {
            genreCountView.setText(""+count);
            genreCountView.setVisibility(View.VISIBLE);
        }
    }

    private Resources resources = null;
    private TextView titleView = null;
    private TextView genreCountView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private RadioGroup tabGroup = null;
    private RadioButton albumsRadio = null;
    private RadioButton tracksRadio = null;
    private RadioButton artistsRadio = null;

    private Fragment albumsFragment = null;
    private Fragment tracksFragment = null;
    private Fragment artistsFragment = null;

    /**
     * 1 for albums, 2 for tracks, 3 for artists, set by selectTab; it starts at 1 to match the
     * albums fragment that initView shows first.
     */
    public static int currentTab = 1;

    /**
     * One list for all instances; initView clears it, so each newly built favorites view starts
     * with no genres until other code fills it.
     */
    public  static List<QobuzBaseItem> favoriteItems = new ArrayList<QobuzBaseItem>();

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        genreCountView = (TextView) cview.findViewById(R.id.vgenre_count);
        tabGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        albumsRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        tracksRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        artistsRadio = (RadioButton) cview.findViewById(R.id.radio_three);

        albumsRadio.setText(SkinResourcesUtils.resolveString("qobuz_Albums"));
        tracksRadio.setText(SkinResourcesUtils.resolveString("qobuz_Tracks"));
        artistsRadio.setText(SkinResourcesUtils.resolveString("qobuz_Artists"));

        // These untinted backgrounds are replaced in initUtils by the tinted copies from
        // applyRadioBackgrounds.
        albumsRadio.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_qobuz_radiobtn_leftbg));
        tracksRadio.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_qobuz_radiobtn_midbg));
        artistsRadio.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_qobuz_radiobtn_rightbg));

        albumsRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextNormalColor, GlobalUIConfig.tabTextCheckedColor));
        tracksRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextNormalColor, GlobalUIConfig.tabTextCheckedColor));
        artistsRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabTextNormalColor, GlobalUIConfig.tabTextCheckedColor));

        titleView.setText(SkinResourcesUtils.resolveString("qobuz_Favorites").toUpperCase());
        if(favoriteItems != null) {
            favoriteItems.clear();
        }

        initPageView(cview);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.selector_icon_qobuz_more);

        // Albums is shown directly rather than through a radio check, so selectTab does not run
        // here and currentTab keeps whatever value it already holds.
        if(albumsFragment == null) {
            albumsFragment = new FragFavoriteAlbums() ;
        }
        FragTabUtils.replaceFragment(getActivity(), R.id.favorites_container, albumsFragment, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it1 = new Intent(getActivity(), QobuzGenresActivity.class);
                it1.putExtra("QobuzGenresActivity genre type", 1);
                ((MusicContentPagersActivity) getActivity()).startActivity(it1);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the radio button that became checked, which selectTab matches
                // against the three tabs.
                selectTab(i);
            }
        });

    }

    /**
     * Each child fragment is created on first use and kept in its field, so switching back to a
     * tab reuses the same instance. An id matching no tab changes neither the fragment nor
     * currentTab, but the backgrounds are still reapplied.
     */
    private void selectTab(int checkId) {
        if (albumsRadio.getId() == checkId) {
            currentTab = 1;

            if (albumsFragment == null) {
                albumsFragment = new FragFavoriteAlbums();
            }
            FragTabUtils.replaceFragment(getActivity(), R.id.favorites_container, albumsFragment, false);
        } else if (tracksRadio.getId() == checkId) {
            currentTab = 2;

            if (tracksFragment == null) {
                tracksFragment = new FragFavoriteTracks();
            }
            FragTabUtils.replaceFragment(getActivity(), R.id.favorites_container, tracksFragment, false);
        } else if(artistsRadio.getId() == checkId) {
            currentTab = 3;

            if (artistsFragment == null) {
                artistsFragment = new FragFavoriteArtists();
            }
            FragTabUtils.replaceFragment(getActivity(), R.id.favorites_container, artistsFragment, false);
        }
        applyRadioBackgrounds();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * When useAccentColor is set, the accent color replaces only the unchecked text color; checked
     * text keeps tabTextCheckedColor. This overrides the colors set in initView.
     */
    private void applyTabTextColors() {
        int c1 = GlobalUIConfig.tabTextNormalColor;
        int c2 = GlobalUIConfig.tabTextCheckedColor;
        if (AppConfig.useAccentColor) {
            c1 = GlobalUIConfig.accentColor;
        }
        albumsRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(c1, c2));
        tracksRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(c1, c2));
        artistsRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(c1, c2));
    }

    Drawable leftBackground = null;
    Drawable midBackground = null;
    Drawable rightBackground = null;

    /**
     * The stroke list uses one color for both checked and unchecked states, taken from the accent
     * color when useAccentColor is set and from the theme color otherwise.
     */
    private void applyRadioBackgrounds() {
        int normalStroke = GlobalUIConfig.themeColor;
        if (AppConfig.useAccentColor) {
            normalStroke = GlobalUIConfig.accentColor;
        }

        ColorStateList strokeList = SkinResourcesUtils.createCheckedColorStateList(normalStroke, normalStroke);

        // Each tinted drawable is built only while its field is null and then cached, so a later
        // color change does not re-tint it until the field is reset.
        if(leftBackground == null) {
            leftBackground = SkinResourcesUtils.wrapDrawable(WAApplication.instance
                    .getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_leftbg));
            leftBackground = SkinResourcesUtils.tintDrawableWithList(
                    leftBackground, strokeList);
        }
        if(midBackground == null) {
            midBackground = SkinResourcesUtils.wrapDrawable(WAApplication.instance
                    .getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_midbg));
            midBackground = SkinResourcesUtils.tintDrawableWithList(
                    midBackground, strokeList);
        }
        if(rightBackground == null) {
            rightBackground = SkinResourcesUtils.wrapDrawable(WAApplication.instance
                    .getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_rightbg));
            rightBackground = SkinResourcesUtils.tintDrawableWithList(
                    rightBackground, strokeList);
        }
        // Backgrounds are cleared first so that a null tinted drawable leaves that button with no
        // background instead of the untinted one from initView.
        albumsRadio.setBackground(null);
        tracksRadio.setBackground(null);
        artistsRadio.setBackground(null);
        if(leftBackground != null) {
            albumsRadio.setBackground(leftBackground);
        }
        if(midBackground != null) {
            tracksRadio.setBackground(midBackground);
        }
        if(rightBackground != null) {
            artistsRadio.setBackground(rightBackground);
        }
    }

    /**
     * Text colors and tinted backgrounds are applied together so the tabs always use the same
     * color source.
     */
    private void refreshSkin() {
        applyTabTextColors();
        applyRadioBackgrounds();
    }

    private void applyStyling() {
        refreshSkin();
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // The count badge takes the theme color once, when initUtils runs.
        genreCountView.setTextColor(GlobalUIConfig.themeColor);
        // applyStyling only delegates to refreshSkin, which recolors the tab text and backgrounds
        // after the base utilities are set up.
        applyStyling();
    }
}
