/*
 * Shows one artist page: a header with a blurred artist picture and album count, a discography
 * grid, a similar-artists grid, and an options dialog for favorites and biography. The caller must
 * pass the artist through setArtistItem before the view is created. onCreateView inflates and
 * wires the views, and once the enter animation ends both network loads start together. Each
 * request callback posts its view work through the shared handler, and two flags keep the loading
 * indicator up until both loads have reported back. Taps on grid items, More links and options
 * push new fragments or an activity into the same container.
 */
package com.galsaza.view.pagesmsccontent.qobuz.artist;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.images.FastBlur;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.DiscographyAdapter;
import com.galsaza.adapter.qobuz.SimilarArtistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzObervableInstaller;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.dlg.DlgSongOptions;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.qobuz.BiographyActivity;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.discography.FragDiscographyDetail;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragQobuzSeeArtist extends FragQobuzBase  {
    private ExpendGridView albumGrid;
    private View albumGridLayout;
    private TextView albumEmptyView;

    private ExpendGridView similarArtistGrid;
    private View similarArtistGridLayout;


    private Resources res;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it;
     * every callback below routes its view updates through it.
     */
    private Handler handler = new Handler();

    private TextView titleView;
    private TextView albumCountView;
    private Button backButton;
    private ImageView headBgView;
    private ImageView iconView;
    private Button moreButton;
    /**
     * Artist to show. It must be set before onCreateView, because initView reads its title and the
     * loaders and favorite calls read its id.
     */
    private QobuzNewReleasesItem artistItem;
    private TextView similarTitle;
    private TextView albumMoreView;
    private TextView albumHeaderView;
    private TextView similarMoreView;
    /**
     * Replaced by the first item of the album response. The header, options dialog and biography
     * read it, so before that response they see a freshly constructed item.
     */
    private ArtistAlbumItem artistAlbumInfo = new ArtistAlbumItem();

    /**
     * Replaced wholesale by the album response; album grid clicks index into it by position, so it
     * has to match what the adapter shows.
     */
    private List<QobuzBaseItem> albumList = new ArrayList<>();
    private List<QobuzBaseItem> similarArtistList = new ArrayList<>();

    private DiscographyAdapter albumAdapter = null;
    private SimilarArtistAdapter similarArtistAdapter = null;

    public FragQobuzSeeArtist() {
        albumGrid = null;
        albumGridLayout = null;
        albumEmptyView = null;

        similarArtistGrid = null;
        similarArtistGridLayout = null;
    }

    public void setArtistItem(QobuzNewReleasesItem item) {
        artistItem = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // res is read by initView for grid spacing, so it is assigned here, before onCreateView
        // can run.
        res = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When cview is already set, the existing view is returned as is, so inflation, listener
        // wiring and adapter creation run only for a null cview.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_qobuz_seeartist, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Both loads start 100 ms after the enter animation ends and run side by side; each
        // callback marks its own flag when it reports back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateRefreshMode();
                loadSimilarArtists();
            }
        }, 100);
    }

    @Override
    public void initView() {
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        albumEmptyView = (TextView) cview.findViewById(R.id.vgridview_empty);
        albumGridLayout = cview.findViewById(R.id.vgridlayout);
        albumGrid = (ExpendGridView) cview.findViewById(R.id.vgrid);
        similarArtistGridLayout = cview.findViewById(R.id.vgridlayout01);
        similarArtistGrid = (ExpendGridView)cview.findViewById(R.id.vgrid01);
        albumMoreView = (TextView)cview.findViewById(R.id.vgroupmore);
        albumHeaderView = (TextView)cview.findViewById(R.id.vgroup1);
        similarTitle = (TextView)cview.findViewById(R.id.vgroup01);
        similarMoreView = (TextView)cview.findViewById(R.id.vmore01);
        albumCountView = (TextView)cview.findViewById(R.id.vtxt1);
        headBgView = (ImageView)cview.findViewById(R.id.vhead_bg);
        iconView = (ImageView)cview.findViewById(R.id.vicon);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        moreButton.setBackgroundResource(R.drawable.select_icon_more);

        // Both grids use two columns with the same width_20 spacing and side padding.
        albumGrid.setNumColumns(2);
        albumGrid.setHorizontalSpacing((int) res.getDimension(R.dimen.width_20));
        albumGrid.setVerticalSpacing((int) res.getDimension(R.dimen.width_20));
        albumGrid.setPadding((int) res.getDimension(R.dimen.width_20), 0, (int) res.getDimension(R.dimen.width_20), 0);

        similarArtistGrid.setNumColumns(2);
        similarArtistGrid.setHorizontalSpacing((int) res.getDimension(R.dimen.width_20));
        similarArtistGrid.setVerticalSpacing((int) res.getDimension(R.dimen.width_20));
        similarArtistGrid.setPadding((int) res.getDimension(R.dimen.width_20), 0, (int) res.getDimension(R.dimen.width_20), 0);


        albumEmptyView.setText(SkinResourcesUtils.resolveString("qobuz_No_albums_available"));
        albumHeaderView.setText(SkinResourcesUtils.resolveString("qobuz_Discography"));
        similarMoreView.setText(SkinResourcesUtils.resolveString("qobuz_More"));
        similarTitle.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("qobuz_Similar_artists")));
        albumMoreView.setText(SkinResourcesUtils.resolveString("qobuz_More"));

        // A null title shows as empty text; any other title is upper-cased.
        titleView.setText((artistItem.title == null) ? "" : artistItem.title.toUpperCase());
        // The empty-album message stays hidden until showAlbums receives no albums.
        albumEmptyView.setVisibility(View.GONE);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        albumAdapter = new DiscographyAdapter(getActivity());
        albumGrid.setAdapter(albumAdapter);
        similarArtistAdapter = new SimilarArtistAdapter(getActivity(), this);
        similarArtistGrid.setAdapter(similarArtistAdapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        albumMoreView.setOnClickListener(clickListener);
        similarMoreView.setOnClickListener(clickListener);

        // pos indexes albumList, whose items are cast to ArtistAlbumTracks and converted into the
        // release item the detail page takes, and the new page replaces the content of R.id.vfrag.
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                FragNewReleaseDetail frag = new FragNewReleaseDetail();
                ArtistAlbumTracks item = (ArtistAlbumTracks)albumList.get(pos);
                QobuzNewReleasesItem albumItem = item.toNewReleaseItem(item);
                frag.setReleaseItem(albumItem);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });

        // Opening a similar artist creates another FragQobuzSeeArtist, so artist pages can chain.
        // The item is set before the new fragment creates its view, as initView requires.
        similarArtistGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                FragQobuzSeeArtist frag = new FragQobuzSeeArtist();
                SimilarArtistItem item = (SimilarArtistItem)similarArtistList.get(pos);
                QobuzNewReleasesItem AlbumItem = item.toNewReleaseItem(item);
                frag.setArtistItem(AlbumItem);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public void initUtils() {
    }

    /**
     * Completion flags for the two parallel loads. Whichever callback finishes second sees both
     * true and hides the loading indicator. Errors set the flags too, so a failed load does not
     * keep the indicator up.
     */
    boolean albumsLoaded = false;
    boolean similarLoaded = false;
    private void updateRefreshMode() {
        albumsLoaded = false;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
        // Requests up to 50 albums from offset 0 for this artist id.
        QobuzRequestAction.getArtistAlbums(artistItem.id, "albums", 0, 50, albumCallback);
    }

    QobuzRequestAction.IRequestCallBack albumCallback = new QobuzRequestAction.IRequestCallBack() {
        @Override
        public void onSuccess(List<QobuzBaseItem> items) {
            // Only the first item is used, since it carries both the header data and the nested
            // album list. A null or empty response leaves the header and grids unchanged but still
            // marks the load as done.
            if (items != null && items.size() > 0) {
                artistAlbumInfo = (ArtistAlbumItem)items.get(0);
                albumList = ((ArtistAlbumItem)items.get(0)).albums;
                // The fields above are assigned inside the callback itself, while the header and
                // grid changes are posted to the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLogoutDialog();
                        showAlbums(albumList);
                    }
                });
            }
            albumsLoaded = true;
            if (albumsLoaded && similarLoaded) {
                WAApplication.instance.showLoading(getActivity(),false, null);
            }
        }

        @Override
        public void onError(Throwable throwable, int errorCode) {
            albumsLoaded = true;
            if (albumsLoaded && similarLoaded) {
                WAApplication.instance.showLoading(getActivity(),false, null);
            }
        }
    };

    /**
     * Makes the header binding run once per fragment instance, even when album results arrive
     * again.
     */
    private boolean headerBound = false;
    private void showLogoutDialog() {
        if (headerBound)
            return;

        headerBound = true;
        // albumCount is parsed as an integer to choose the wording: "1" is at most 1 and takes the
        // singular qobuz_album string, while "12" takes qobuz_Albums lower-cased, giving "12" plus
        // that word.
        String countString = artistAlbumInfo.albumCount + " " + ((Integer.parseInt(artistAlbumInfo.albumCount) <= 1) ? SkinResourcesUtils.resolveString("qobuz_album") : SkinResourcesUtils.resolveString("qobuz_Albums").toLowerCase());
        albumCountView.setText(countString);

        // The width comes from scanCount and the height from the width_150 dimension.
        ImageLoadConfig.OverrideSize mSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.scanCount, (int) getResources().getDimension(R.dimen.width_150));
        // The picture loads as a bitmap with memory caching on and source disk caching, and
        // global_banner serves as both the placeholder and the error image.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).
                setPlaceHolderResId(R.drawable.global_banner).setErrorResId(R.drawable.global_banner).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).
                setSize(mSize).build();

        GlideMgtUtil.loadBitmap(getContext(), artistAlbumInfo.imageUrl, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bmp) {
                final Bitmap cover = bmp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cover != null) {
                            // Header background is a blurred quarter-size copy of the artist picture
                            Bitmap scaled = Bitmap.createScaledBitmap(cover, cover.getWidth() / 4, cover.getHeight() / 4, true);
                            // The quarter-size bitmap is passed to FastBlur with 15 and false, and
                            // the result becomes the header background. For example, an 800 by 600
                            // picture is scaled to 200 by 150 first.
                            Bitmap blur = FastBlur.blur(scaled, 15, false);
                            headBgView.setImageBitmap(blur);
                        }
                    }
                });
            }

            @Override
            public void onError() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the picture fails to load, the header background falls back to
                        // global_banner.
                        BigPictureLoader.loadImage(headBgView, getActivity(), R.drawable.global_banner);
                    }
                });

            }
        });

    }

    private void loadSimilarArtists() {
        similarLoaded = false;
        // Requests up to 50 similar artists from offset 0 for this artist id.
        QobuzRequestAction.getSimilarArtists(artistItem.id, 0, 50, similarCallback);
    }

    QobuzRequestAction.IRequestCallBack similarCallback = new QobuzRequestAction.IRequestCallBack() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> items) {
            // Unlike the album callback, null or empty results are posted as well, so
            // showSimilarArtists can hide the section.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showSimilarArtists(items);
                }
            });
            // The flag is set before the posted grid update runs, so the indicator can hide just
            // before the grid refreshes.
            similarLoaded = true;
            if (albumsLoaded && similarLoaded) {
                WAApplication.instance.showLoading(getActivity(),false, null);
            }
        }

        @Override
        public void onError(Throwable throwable, int errorCode) {
            similarLoaded = true;
            if (albumsLoaded && similarLoaded) {
                WAApplication.instance.showLoading(getActivity(),false, null);
            }
        }
    };

    /**
     * Section visibility follows whether items is empty. The list and adapter are replaced even
     * when items is null or empty. The adapter gets a max count of 4, while similarArtistList
     * keeps every item for the More page and item clicks.
     */
    private void showSimilarArtists(List<QobuzBaseItem> items) {
        if (items == null || items.size() == 0) {
            similarArtistGridLayout.setVisibility(View.GONE);
        } else {
            similarArtistGridLayout.setVisibility(View.VISIBLE);
        }
        similarArtistList = items;
        similarArtistAdapter.setItems(items);
        similarArtistAdapter.setMaxCount(4);
        similarArtistAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles between the empty message and the grid, then hands the full list to the adapter with
     * a max count of 4; albumList keeps everything for the More page.
     */
    private void showAlbums(List<QobuzBaseItem> items) {
        if (items == null || items.size() == 0) {
            albumEmptyView.setVisibility(View.VISIBLE);
            albumGridLayout.setVisibility(View.GONE);
        } else {
            albumEmptyView.setVisibility(View.GONE);
            albumGridLayout.setVisibility(View.VISIBLE);
        }
        albumAdapter.setItems(items);
        albumAdapter.setMaxCount(4);
        albumAdapter.notifyDataSetChanged();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    /**
     * Click targets are matched by identity against the stored views; any other view does nothing.
     */
    private void onViewClick(View v) {
        if (v == moreButton) {
            showMoreOptions();
        } else if (v == backButton) {
            // Back first broadcasts a Type_Delete_Artist message through the Qobuz observable,
            // then pops the back stack through FragTabUtils.
            MessageItem item = new MessageItem(MessageType.Type_Delete_Artist);
            QobuzObervableInstaller.getInstance().notifyMessage(item);
            FragTabUtils.popBackStack2(getActivity());
        } else if (v == albumMoreView) {
            FragDiscographyDetail frag = new FragDiscographyDetail();
            // The discography page gets the full albumList, not just the four grid cells.
            frag.setArtists(albumList);
            frag.setArtistAndTitle(artistItem, SkinResourcesUtils.resolveString("qobuz_Discography").toUpperCase());
            replaceFragment(getActivity(), R.id.vfrag, frag, true);
        } else if (v == similarMoreView) {
            FragSimilarArtistDetail frag = new FragSimilarArtistDetail();
            frag.setArtists(similarArtistList);
            // The title is the similarTitle text already formatted in initView, upper-cased.
            frag.setArtistAndTitle(artistItem, similarTitle.getText().toString().toUpperCase());
            replaceFragment(getActivity(), R.id.vfrag, frag, true);
        }
    }

    /**
     * Set by checkFavoriteState before each dialog and read by initOptionList and onOptionClick,
     * so the shown label and the action taken agree.
     */
    private boolean isFavorite = false;
    private void showMoreOptions() {
        // bShowDlg marks a pending dialog. The favorites callback opens the dialog only while it
        // is still true, and the dialog's listeners clear it.
        bShowDlg = true;
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
        checkFavoriteState("artists");
    }

    @Override
    public void initOptionList() {
        // Rebuilt on every showDlg. The order fixes positions, with index 0 for the favorite
        // toggle and index 1 for biography, which onOptionClick relies on.
        if (moptionList == null) {
            moptionList = new ArrayList<>();
        }
        moptionList.clear();

        SongOptionItem item = new SongOptionItem();
        item.enabled = true;
        item.checked = true;
        item.optionType = 3;

        // The icon and label show the action that applies now: remove when already a favorite, add
        // otherwise.
        if (isFavorite) {
            item.position = R.drawable.icon_option0;
            item.label = SkinResourcesUtils.resolveString("qobuz_Delete_from_Favorites");
        } else {
            item.position = R.drawable.icon_option1;
            item.label = SkinResourcesUtils.resolveString("qobuz_Add_to_Favorites");
        }
        moptionList.add(item);

        item = new SongOptionItem();
        item.enabled = true;
        item.checked = true;
        item.optionType = 4;
        item.position = R.drawable.icon_option10;
        item.label = SkinResourcesUtils.resolveString("qobuz_Biography");
        moptionList.add(item);
    }


    @Override
    protected void showDlg(View v) {
        // The dialog header shows the artist data from the album response as a one-item list
        // selected at index 0.
        List<AlbumInfo> tmlist = new ArrayList<>();
        AlbumInfo item = new AlbumInfo();
        item.title = artistAlbumInfo.name;
        item.artist = artistAlbumInfo.artist;
        item.albumArtUri = artistAlbumInfo.imageUrl;
        tmlist.add(item);
        setAlbumInfos(tmlist, 0);
        initOptionList();
        dlgSongOptions.showEnabledOptions(moptionList);
        dlgSongOptions.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Cancel and item clicks both clear bShowDlg before dismissing, so a late favorites
        // response will not reopen the dialog.
        dlgSongOptions.setOnCancelItemClickListener(new DlgSongOptions.onCancelItemClickListener() {

            @Override
            public void onCancelClick() {
                bShowDlg = false;
                dlgSongOptions.dismiss();
            }
        });
        dlgSongOptions.setOnItemClickListener(new DlgSongOptions.onItemClickListener() {

            @Override
            public void onItemClick2(int position, List<SongOptionItem> items) {
                bShowDlg = false;
                onOptionClick(position);
                dlgSongOptions.dismiss();
            }
        });
    }

    /**
     * Position 1 opens BiographyActivity with artistAlbumInfo under the extra key
     * "BiographyActivity". Position 0 adds or removes the favorite according to isFavorite from
     * the last check. Other positions do nothing.
     */
    private void onOptionClick(int which) {
        if (1 == which) {
            Intent intent = new Intent(getActivity(), BiographyActivity.class);
            intent.putExtra("BiographyActivity", artistAlbumInfo);
            startActivity(intent);
        } else if (which == 0) {
            if (isFavorite) {
                removeFavorite();
            } else {
                addFavorite();
            }
        }
    }

    private void removeFavorite() {
        QobuzRequestAction.deleteFavorite("artist_ids", artistItem.id ,new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
            }

            @Override
            public void onError(Throwable throwable, int errorCode) {
            }
        });
    }

    private void addFavorite() {
        QobuzRequestAction.createFavorite("artist_ids", artistItem.id, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                // On the handler, a toast shows the artist title followed by the lower-cased
                // success string; the error branch below does the same with the failure string.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showToast(getActivity(), true, artistItem.title + " " + SkinResourcesUtils.resolveString("qobuz_added_to_favorites").toLowerCase());
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable throwable, int errorCode) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showToast(getActivity(), true, artistItem.title + " " + SkinResourcesUtils.resolveString("qobuz_Added_failed").toLowerCase());
                        }
                    });
                }
            }
        });
    }


    /**
     * Fetches the user's favorites of itemType ("artists" from showMoreOptions), sets isFavorite
     * on the handler, hides the indicator and opens the dialog. An error opens it with isFavorite
     * false, so the add option appears.
     */
    private void checkFavoriteState(String itemType) {
        QobuzRequestAction.getUserFavorites(itemType, new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                if (bShowDlg) {
                    final List<QobuzBaseItem> l = items;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (containsArtist(l)) {
                                isFavorite = true;
                            } else {
                                isFavorite = false;
                            }

                            WAApplication.instance.showLoading(getActivity(), false, null);
                            // The dialog is anchored to the fragment's root view.
                            showDlg(cview);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable throwable, int errorCode) {
                if (bShowDlg) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isFavorite = false;
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            showDlg(cview);
                        }
                    });
                }
            }
        });
    }

    /**
     * Matches by id only, and only among SearchArtistsItem entries; other item types are skipped.
     * For example, with favorites holding an album item and an artist with id "42", and
     * artistItem.id "42", the loop returns true at the second element.
     */
    private boolean containsArtist(List<QobuzBaseItem> items) {
        if (items == null || items.size() <= 0 || artistItem == null) {
            return false;
        }

        int count = items.size();
        for (int i = 0; i < count; i++) {
            QobuzBaseItem item = items.get(i);
            if (item instanceof SearchArtistsItem) {
                SearchArtistsItem artistItem2 = (SearchArtistsItem)item;
                if (artistItem.id.equals(artistItem2.id))
                    return true;
            }
        }
        return false;
    }

    @Override
    public void update(Observable observable, Object o) {
        super.update(observable, o);
    }

}
