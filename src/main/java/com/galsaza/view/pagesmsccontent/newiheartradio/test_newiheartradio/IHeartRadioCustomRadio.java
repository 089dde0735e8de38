/*
 * Shows a grid of custom radio stations for a genre picked from a pull-down menu, and lets the
 * user play a station, favorite or unfavorite it, or pick it for an alarm. Creating the view runs
 * initView and then bindSlots. initView ends by loading genres from cache or by request, and
 * selecting a genre requests its stations. Accepted station results fill radioList and the
 * adapter. Artist stations that lack a sublabel are then patched from cache and, for fresh
 * results, by per-artist requests whose answers update radioList and refresh the adapter. Station
 * responses are checked against selectedGenreIndex so that a late answer for an earlier genre is
 * dropped.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.adapter.newiheartradio.IHeartRadioBaseAdapter;
import com.galsaza.adapter.newiheartradio.IHeartRadioCustomRadioAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.CustomRadio;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.rhapsody.dlg.PullDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Fragment page that fills in and drives members not declared here: cview, gridView, itemInfo,
 * bAlarmMode, dlgSongOptions, handler and the add and remove favorite listeners.
 */
public class IHeartRadioCustomRadio extends IHeartRadioBase {
    /**
     * Grid adapter, created in initView. bindSlots attaches listeners to it, so it must exist
     * before bindSlots runs; station lists are pushed into it whenever radioList changes.
     */
    private IHeartRadioCustomRadioAdapter adapter = null;

    // The header
    View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    // Overlay shown while the pull down menu is open
    View foregroundView;
    // The pull down menu layout
    private RelativeLayout pullDownLayout = null;
    private TextView typeText = null;
    private ImageView arrowImage = null;
    private PullDownMenu pullDownMenu = null;
    private RelativeLayout contentLayout = null;
    /**
     * Display names built from genreTypes by toGenreNames. selectGenre reads both lists at the
     * same index. Both stay null until genres arrive from cache or from the genre request.
     */
    private List<String> genreNames = null;
    private List<IHeartRadioType> genreTypes = null;
    /**
     * Created lazily and kept, so repeated genre loads reuse one callback instance; the two
     * station and sublabel listeners below follow the same pattern.
     */
    CustomRadioGenresListener genresListener = null;

    CustomRadioByGenreListener genreRadiosListener = null;
    ArtistSublabelListener sublabelListener = null;

    // The currently selected genre index
    private int selectedGenreIndex;
    /**
     * Stations of the genre currently shown. It is replaced by each accepted result, set to null
     * on an empty or failed result, and edited in place as artist sublabels arrive.
     */
    private List<CustomRadio> radioList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // cview survives repeated calls, so the layout is inflated and wired only the first time
        // and later calls return the same view with its state. initView must come before bindSlots
        // because bindSlots attaches listeners to views and to the adapter that initView creates.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_liveradio,
                    null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }

        return cview;
    }

    @Override
    public void initView() {
        // The header
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // The header title comes from the skin's string resources and is shown in upper case.
        titleView.setText(SkinResourcesUtils.getResourceString(
                WAApplication.instance, 0, "iheartradio_Custom_Radio")
                .toUpperCase());

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);

        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);

        // The side padding equals the horizontal spacing, so the outer margins match the gaps
        // between columns.
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20),
                0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(
                resources.getDimensionPixelSize(R.dimen.width_20));

        pullDownLayout = (RelativeLayout) cview.findViewById(R.id.pull_down);
        typeText = (TextView) cview.findViewById(R.id.type);
        typeText.setTextColor(Color.WHITE);

        arrowImage = (ImageView) cview.findViewById(R.id.iv_arrow);

        contentLayout = (RelativeLayout) cview.findViewById(R.id.layout_content);

        foregroundView = cview.findViewById(R.id.view_forground);
        // The overlay stays hidden until the pull-down menu opens; the menu's dismiss listener
        // hides it again.
        foregroundView.setVisibility(View.GONE);

        adapter = new IHeartRadioCustomRadioAdapter(this);
        // In alarm mode the per-item more button is hidden, because tapping an item in that mode
        // picks it for the alarm instead of opening options.
        adapter.setMoreHidden(bAlarmMode);
        gridView.setAdapter(adapter);
        // Runs last because it can call selectGenre at once, and selectGenre writes typeText,
        // which must already be looked up.
        configurePullToRefresh();
    }

    @Override
    public void bindSlots() {
        // Opens the search page in the same activity and container, passing itemInfo on to it.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IHeartRadioSearch search = new IHeartRadioSearch();
                search.setItemInfo(itemInfo);
                replaceFragment(itemInfo.getFragmentActivity(), itemInfo.getContainerId(), search, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(itemInfo.getFragmentActivity());
            }
        });
        // The item and more listeners are created once and reused when bindSlots runs again.
        if (itemClickListener == null){
            itemClickListener = new RadioItemClickListener();
        }
        adapter.setOnItemClickListener(itemClickListener);
        if (itemMoreClickListener == null){
            itemMoreClickListener = new RadioItemMoreClickListener();
        }
        adapter.setOnItemMoreClickListener(itemMoreClickListener);

        // The pull down menu layout
        pullDownLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            @TargetApi(19)
            public void onClick(View arg0) {
                int left = pullDownLayout.getLeft();

                int height = contentLayout.getHeight() * 5 / 6;
                int[] pos = new int[2];
                pullDownLayout.getLocationOnScreen(pos);
                int top = pos[1] + pullDownLayout.getHeight();

                if (arg0 == pullDownLayout) {
                    // The menu is built on the first tap only. Its size is the pull-down width by
                    // five sixths of the content height, so a 600-pixel content area gives a
                    // 500-pixel tall menu.
                    if (null == pullDownMenu) {
                        pullDownMenu = new PullDownMenu(itemInfo.getFragmentActivity(),
                                pullDownLayout.getWidth(),
                                contentLayout.getHeight() * 5 / 6);
                        pullDownMenu
                                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        // Every dismissal, whether from a row click, a second tap
                                        // or an outside touch, restores the collapsed background,
                                        // hides the overlay and turns the arrow back.
                                        pullDownLayout
                                                .setBackgroundResource(R.drawable.icon_libg_f);
                                        foregroundView.setVisibility(View.GONE);
                                        rotateArrow(false);
                                    }
                                });

                        pullDownMenu.setItems(genreNames);
                        pullDownMenu.setSelectedPosition(0);
                        pullDownMenu.setItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // The click position is one greater than the genre index, so the
                                // row at position 1 maps to genre 0. Position 0 becomes -1, and
                                // because selectedGenreIndex only ever holds a valid index, it
                                // fails the range check below and leaves the menu open.
                                position--;

                                // Reselecting the current genre only closes the menu, so no new
                                // station request is sent.
                                if (selectedGenreIndex == position) {
                                    // Same genre: just close the menu
                                    pullDownMenu.setSelectedPosition(position);
                                    pullDownMenu.dismiss();
                                } else {
                                    if (position >= 0
                                            && position < genreTypes.size()) {
                                        pullDownMenu.setSelectedPosition(position);
                                        pullDownMenu.dismiss();
                                        selectGenre(position);
                                    }
                                }
                            }
                        });
                    }

                    // Items and selection are refreshed on every open because genreNames and
                    // selectedGenreIndex can change after the menu was built. A tap while the menu
                    // is showing closes it instead.
                    if (!pullDownMenu.isShowing()) {
                        foregroundView.setVisibility(View.VISIBLE);
                        pullDownMenu.setItems(genreNames);
                        pullDownMenu.setSelectedPosition(selectedGenreIndex);
                        pullDownMenu.showAsDropDown(pullDownLayout, 0, 0, 0);
                        pullDownLayout
                                .setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
                        rotateArrow(true);
                    } else {
                        foregroundView.setVisibility(View.GONE);
                        pullDownMenu.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Expanding turns the arrow from 0 to 180 degrees about its centre, and collapsing turns it
     * from 180 to 360, which looks the same as 0. Fill-after keeps the end angle once the 100 ms
     * animation finishes.
     */
    private void rotateArrow(boolean expand) {
        RotateAnimation animation;
        if (expand) {
            animation = new RotateAnimation(0, 180,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            animation = new RotateAnimation(180, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowImage.startAnimation(animation);
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }
    /**
     * Loads the genre list. Cached genres are used at once, and their first genre is selected.
     * Without a cache it sends a request, and CustomRadioGenresListener does the same selection
     * when the result arrives.
     */
    private void configurePullToRefresh()
    {
        genreTypes = IHeartRadioRequestAction.getCachedCustomRadioGenres();
        if (genreTypes == null || genreTypes.size() == 0) {
            if (genresListener == null){
                genresListener = new CustomRadioGenresListener();
            }
            IHeartRadioRequestAction.getCustomRadioGenres(false,
                    genresListener);
        } else {
            genreNames = toGenreNames(genreTypes);
            typeText.setText(genreNames.get(0));
            selectGenre(0);
        }
    }

    /**
     * Returns null for a null or empty list and skips null entries, so the names list is shorter
     * than the input when nulls occur.
     */
    private List<String> toGenreNames(List<IHeartRadioType> types) {
        if (types == null || types.size() == 0) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < types.size(); ++i) {
            IHeartRadioType t = types.get(i);
            if (t != null) {
                names.add(t.name);
            }
        }
        return names;
    }

    /**
     * An out-of-range index or a missing genre list returns without changing anything. Otherwise
     * it records the index, updates the label, shows a loading indicator with a 10000 timeout and
     * requests that genre's stations. The result is accepted only if its genre id still matches
     * this index.
     */
    private void selectGenre(int index) {
        if (genreTypes == null || genreTypes.size() == 0 || index < 0
                || index >= genreTypes.size()) {
            return;
        }
        this.selectedGenreIndex = index;
        typeText.setText(genreNames.get(selectedGenreIndex));

        this.showTimedLoading(SkinResourcesUtils.getResourceString(
                        WAApplication.instance, 0, "iheartradio_Loading____"),
                true, 10000);
        if (genreRadiosListener == null){
            genreRadiosListener = new CustomRadioByGenreListener();
        }
        IHeartRadioRequestAction.getCustomByGenre(
                genreTypes.get(index).id, true, genreRadiosListener);
    }

    /**
     * Handles only artist stations, found by an upper-cased type containing ARTIST, whose sublabel
     * is null or empty. It copies any cached sublabel into them in place. It does not refresh the
     * adapter, because its caller sets the adapter right after.
     */
    private void fetchArtistSublabels() {
        if (radioList == null || radioList.size() <= 0) {
            return;
        }
        for (int i = 0; i < radioList.size(); ++i) {
            CustomRadio r = radioList.get(i);
            if (r.type.toUpperCase().contains("ARTIST")
                    && (r.sublabel == null || r.sublabel.length() <= 0)) {
                String sublabel = IHeartRadioRequestAction
                        .getCachedArtistSublabel(r.contentId);
                if (!StringUtils.isEmpty(sublabel)) {
                    // Have sublabel
                    r.sublabel = sublabel;
                    radioList.set(i, r);
                }
            }
        }
    }

    /**
     * Sends one request for each artist station still lacking a sublabel after the cache pass.
     * Each answer reaches setSublabel through ArtistSublabelListener.
     */
    private void requestArtistSublabels() {
        if (radioList == null || radioList.size() <= 0) {
            return;
        }
        for (int i = 0; i < radioList.size(); ++i) {
            CustomRadio r = radioList.get(i);
            if (r.type.toUpperCase().contains("ARTIST")
                    && (r.sublabel == null || r.sublabel.length() <= 0)) {
                if (sublabelListener == null){
                    sublabelListener = new ArtistSublabelListener();
                }
                IHeartRadioRequestAction.getArtistSublabel(r.contentId, false,
                        sublabelListener);
            }
        }
    }

    /**
     * Every station whose contentId equals id gets the sublabel, duplicates included, and then the
     * whole list is pushed to the adapter. If radioList was cleared by a newer genre result, the
     * answer is discarded.
     */
    private void setSublabel(String id, String sublabel) {
        if (radioList == null || radioList.size() == 0) {
            return;
        }
        for (int i = 0; i < radioList.size(); ++i) {
            CustomRadio radio = radioList.get(i);
            if (radio.contentId.equals(id)) {
                radio.sublabel = sublabel;
                radioList.set(i, radio);
            }
        }
        adapter.setRadios(radioList);
    }

    /**
     * Used only in alarm mode. It wraps the station as an iHeartRadio alarm context keyed by the
     * station name and hands it to the host activity, which is cast to AlarmMusicSelectActivity.
     */
    private void selectAlarmItem(CustomRadio radio) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.fromCustomRadio(radio);
        AlarmContextItem aci = new AlarmContextItem(
                "iHeartRadio", albumInfo);

        aci.setKey(((IHeartRadioAlbumInfo) albumInfo).name);
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) itemInfo
                .getFragmentActivity();
        activity.applyAlarmContext(aci);
    }

    /**
     * Reads favorites from the cache for selectedUUID. Option 0 is enabled only when the station
     * is favorited and option 1 only when it is not. A match needs both the station and the
     * favorite to be of artist type with equal contentId, and an empty or missing cache counts as
     * not favorited.
     */
    private void updateFavoriteState(CustomRadio radio) {
        List<FavoriteItem> favItems = IHeartRadioRequestAction
                .getCachedFavorites(selectedUUID);
        boolean bFavorited = false;

        if (favItems == null || favItems.size() == 0) {
            setOptionsEnabled(false, 0);
            setOptionsEnabled(true, 1);
            return;
        }
        for (int i = 0; i < favItems.size(); ++i) {
            FavoriteItem favItem = favItems.get(i);

            if (radio.type.toUpperCase().contains("ARTIST")
                    && favItem.type.toUpperCase().contains("ARTIST")
                    && radio.contentId.equals(favItem.contentId)) {
                bFavorited = true;
                break;
            }
        }
        setOptionsEnabled(bFavorited, 0);
        setOptionsEnabled(!bFavorited, 1);
    }

    /**
     * Refreshes up to 999 favorites starting at offset 0. On a result it recomputes the favorite
     * state and shows the dialog again when the dlgSongOptions condition holds. Errors are
     * ignored, so the dialog keeps the state taken from the cache.
     */
    private void showRadioOptions(CustomRadio radio) {
        IHeartRadioRequestAction.getFavoriteStations(selectedUUID, 999, 0,
                false, new IHeartRadioRequestAction.IHeartRadioListener() {

                    @Override
                    public void onResult(List result, boolean cached) {
                        if (dlgSongOptions == null
                                || dlgSongOptions.isShowing()) {
                            updateFavoriteState(radio);
                            showDlg(contentLayout);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Ignore error
                    }

                });
    }

    /**
     * Handles taps on a station. Alarm mode picks the station for the alarm. Otherwise the checks
     * run in this order: the explicit-content setting, then whether the station is already
     * playing, and only after both is a station pushed.
     */
    class RadioItemClickListener implements IHeartRadioBaseAdapter.OnItemClickListener<CustomRadio>{

        @Override
        public void onItemClick4(int position, List<CustomRadio> radios) {
            CustomRadio radio = radios.get(position);
            if (radio != null) {
                if (bAlarmMode) {
                    selectAlarmItem(radio);
                    return;
                }

                NIHeartRadioGetUserInfoItem userInfo = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice();

                // When the stored user info has explicitContent equal to "0", playback is refused
                // and the explicit-content dialog is shown instead.
                if (userInfo != null && userInfo.explicitContent.equals("0")) {
                    showExplicitContentDialog();
                    return;
                }
                // Nothing to push if this station is already playing
                if (isPlayingAlbum(radio.contentId)) {
                    showPageLoading(false);
                    return;
                }

                // Only artist stations are pushed here; other station types do nothing on tap. The
                // source item's search URL is built by inserting the station's contentId, and the
                // page loading indicator is shown after the push.
                if (radio.type.toUpperCase().contains("ARTIST")) {
                    // Play artist
                    AlbumInfo albumInfo = new AlbumInfo();
                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.name = radio.label;
                    sourceItem.source = "iHeartRadio";
                    sourceItem.searchUrl = String.format(
                            "https://api2.iheart.com/api/v1/radio/createStation/artistId/%s",
                            radio.contentId);
                    sourceItem.loaded = false;
                    sourceItem.quality = "0";
                    sourceItem.available = false;
                    MusicPushHelper.pushPlayQueue(sourceItem,
                            Arrays.asList(albumInfo), 0, new Object[0]);
                    showPageLoading(true);
                }
            }
        }
    }

    /**
     * Builds album infos for the whole visible list so the options dialog can address any row by
     * position. It then sets the favorite state from the cache, starts the background favorites
     * refresh and shows the dialog immediately.
     */
    class RadioItemMoreClickListener implements IHeartRadioBaseAdapter.OnItemMoreClickListener<CustomRadio>{

        @Override
        public void onItemMoreClick(int position, List<CustomRadio> radios) {
            List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
            for (int i = 0; i < radios.size(); ++i) {
                AlbumInfo albumInfo = IHeartRadioAlbumInfo.fromCustomRadio(radios.get(i));
                albumInfos.add(albumInfo);
            }
            setAlbumInfos(albumInfos, position);
            CustomRadio radio = radios.get(position);
            updateFavoriteState(radio);
            showRadioOptions(radio);
            showDlg(contentLayout);
        }
    }

    /**
     * Receives the genre list. An empty or null result hides the pull-down and shows the
     * no-results state. Otherwise it stores the genres, clears the empty state and selects the
     * first genre, like the cached path in configurePullToRefresh. Errors leave the page
     * unchanged.
     */
    class CustomRadioGenresListener implements IHeartRadioRequestAction.IHeartRadioListener<IHeartRadioType>{

        @Override
        public void onResult(List<IHeartRadioType> result, boolean cached) {
            if (result == null || result.size() == 0) {
                pullDownLayout.setVisibility(View.GONE);
                showEmptyState(
                        cview,
                        true,
                        SkinResourcesUtils.getResourceString(
                                WAApplication.instance, 0,
                                "iheartradio_No_results"));
                return;
            }
            pullDownLayout.setVisibility(View.VISIBLE);
            showEmptyState(cview, false, null);

            genreTypes = result;
            genreNames = toGenreNames(genreTypes);
            typeText.setText(genreNames.get(0));
            selectGenre(0);
        }

        @Override
        public void onError(Throwable error) {
        }

    }

    class CustomRadioByGenreListener implements IHeartRadioRequestAction.IHeartRadioListener2<CustomRadio, String> {

        @Override
        public void onResult(String genreId, List<CustomRadio> result,
                boolean cached) {
            // Drops answers for genres that are no longer selected. If genre 0 was requested and
            // the user then picks genre 2, the genre 0 result arrives with an id that differs from
            // genreTypes.get(2).id and is ignored.
            if (genreId.equals(genreTypes.get(selectedGenreIndex).id) == false) {
                // Ignore
                return;
            }
            // An empty result clears both the adapter and radioList, so later sublabel answers are
            // discarded, and it shows the no-results state.
            if ((result == null || result.size() == 0)) {
                adapter.setRadios((List<CustomRadio>) null);
                radioList = null;
                showEmptyState(
                        cview,
                        true,
                        SkinResourcesUtils.getResourceString(
                                WAApplication.instance, 0,
                                "iheartradio_No_results"));
                // Dismiss the loading ring
                WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
                return;
            }
            showEmptyState(cview, false, null);

            // Store the radios and fill in cached sublabels
            radioList = result;
            // The cache pass runs before setRadios so the first draw already shows the cached
            // sublabels.
            fetchArtistSublabels();

            adapter.setRadios(radioList);

            // Only fresh results trigger network sublabel requests; cached results rely on the
            // cache pass alone.
            if (!cached) {
                requestArtistSublabels();
            }

            // Dismiss the loading ring
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }

        @Override
        public void onError(String genreId, Throwable error) {
            // Applies the same stale-genre check as onResult. A failure for the current genre
            // clears the list, shows the no-results state, dismisses loading and shows a failure
            // toast.
            if (genreId.equals(genreTypes.get(selectedGenreIndex).id) == false) {
                // Ignore
                return;
            }
            adapter.setRadios((List<CustomRadio>) null);
            radioList = null;
            showEmptyState(
                    cview,
                    true,
                    SkinResourcesUtils.getResourceString(
                            WAApplication.instance, 0,
                            "iheartradio_No_results"));
            // Dismiss the loading ring
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
            WAApplication.instance.showToast(
                    itemInfo.getFragmentActivity(),
                    true,
                    SkinResourcesUtils.getResourceString(
                            WAApplication.instance, 0,
                            "iheartradio_Fail"));
        }
    }

    /**
     * Empty sublabels are ignored, so a station keeps its current text. Errors are dropped, and
     * the station keeps an empty sublabel.
     */
    class ArtistSublabelListener implements IHeartRadioRequestAction.IHeartRadioListener1<String>{

        @Override
        public void onResult(String artistId, String sublabel, boolean cached) {
            if (StringUtils.isEmpty(sublabel)) {
                return;
            }
            setSublabel(artistId, sublabel);
        }

        @Override
        public void onError(Throwable error, String artistId) {
        }
    }

    /**
     * Needs the options dialog and a selected IHeartRadioAlbumInfo. A station entry sends a
     * station-id request handled by addArtistListener. Any other entry dismisses the loading
     * indicator at once, so it does not wait for the 5000 timeout.
     */
    @Override
    public void optionFavorite() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo albumInfo = dlgSongOptions.albumList
                .get(dlgSongOptions.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof IHeartRadioAlbumInfo)) {
            return;
        }
        this.showTimedLoading(
                SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                        "iheartradio_Adding____"), true, 5000);
        IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo) albumInfo;
        if (info.customRadio != null) {
            if (addArtistListener == null){
                addArtistListener = new AddArtistListener();
            }
            IHeartRadioRequestAction.getRadioStationId(info.customRadio.contentId
                    , null, null, addArtistListener);
        } else {
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    }

    /**
     * Mirrors optionFavorite. It looks up the favorite id for the station's contentId and sends a
     * removal of type "CR" through unFavoriteListener. Entries without a station dismiss the
     * loading indicator at once.
     */
    @Override
    public void optionUnfavorite() {
        if (!hasMoreDialog()) {
            return;
        }
        AlbumInfo albumInfo = dlgSongOptions.albumList
                .get(dlgSongOptions.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof IHeartRadioAlbumInfo)) {
            return;
        }
        this.showTimedLoading(
                SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                        "iheartradio_Deleting____"), true, 5000);
        IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo) albumInfo;
        if (info.customRadio != null) {
            String station = getArtistFavoriteId(info.customRadio.contentId);
            if (unFavoriteListener == null){
                unFavoriteListener = new UnFavoriteListener();
            }
            IHeartRadioRequestAction.removeFavoriteStation("CR", station,
                    unFavoriteListener);
        } else {
            WAApplication.instance.showLoading(itemInfo.getFragmentActivity(), false, null);
        }
    }

    /**
     * On a fragment-hide menu message, it posts an adapter refresh through handler, so the redraw
     * runs later on the handler's thread instead of inside this callback.
     */
    @Override
    public void update(Observable observable, final Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Created lazily in bindSlots and kept here, so rebinding reuses the same listener instances.
     */
    RadioItemClickListener itemClickListener = null;
    RadioItemMoreClickListener itemMoreClickListener = null;
}
