/*
 * Binds a mixed search result list to rows, choosing one of eight row layouts for each item.
 * getItemViewType maps each item's class to a default layout code (0 search box, 3 album, 4 track,
 * 5 artist, 6 article, 7 playlist), and an itemType other than -1 on the item replaces that code;
 * this is how items become group headers (1) or plain title rows (2). getView inflates the layout
 * for that code once per created view, caches its child views in a HolderView stored as the view's
 * tag, and then fills them from the item. Taps on a row and on a track's more icon are passed on
 * by position to the two listener interfaces, which callers register through the setters.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchArticlesItem;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchBoxItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.Time2StringFormat;

import config.GlobalUIConfig;

import java.util.List;

public class QobuzMainSearchAdapter extends QobuzBaseAdapter {
    private Context context = null;
    /**
     * Set by setItems and read by getItemViewType and getView through the same reference; it is
     * null until then, and getCount reports zero in that case.
     */
    private List<QobuzBaseItem> items = null;
    private Fragment fragment = null;
    /**
     * Both listeners are optional: every click handler checks for null before calling, so taps do
     * nothing until the setters have run.
     */
    IOnItemMoreClickedListenerImp onItemMoreClickedListener;
    IOnItemClickedListenerImp onItemClickedListener;

    public QobuzMainSearchAdapter(Context context, Fragment frag) {
        this.context = context;
        this.fragment = frag;
    }

    /**
     * Stores the caller's list without copying it, so later changes to that list appear when rows
     * are next bound.
     */
    public void setItems(List<QobuzBaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Assumes items is non-null and the position is in range; both hold while getCount is
        // non-zero.
        QobuzBaseItem item = items.get(position);
        if (item instanceof SearchAlbumsItem) {
            type = 3;
            SearchAlbumsItem albumsItem = (SearchAlbumsItem) item;
            if (albumsItem.itemType != -1) {
                type = albumsItem.itemType;
            }
        } else if (item instanceof SearchArticlesItem) {
            type = 6;
            SearchArticlesItem albumsItem = (SearchArticlesItem) item;
            if (albumsItem.itemType != -1) {
                type = albumsItem.itemType;
            }
        } else if (item instanceof SearchArtistsItem) {
            type = 5;
            SearchArtistsItem artistsItem = (SearchArtistsItem) item;
            if (artistsItem.itemType != -1) {
                type = artistsItem.itemType;
            }
        } else if (item instanceof SearchTracksItem) {
            type = 4;
            SearchTracksItem trackItem = (SearchTracksItem) item;
            if (trackItem.itemType != -1) {
                type = trackItem.itemType;
            }
        } else if (item instanceof SearchPlaylistsItem) {
            type = 7;
            SearchPlaylistsItem playlistItem = (SearchPlaylistsItem) item;
            if (playlistItem.itemType != -1) {
                type = playlistItem.itemType;
            }

        } else if (item instanceof SearchBoxItem) {
            type = 0;
        } else {
            // Any other item class takes the code the parent adapter returns, which still has to
            // lie in 0..7 to fit getViewTypeCount.
            type = super.getItemViewType(position);
        }
        return type;
    }

    @Override
    public View getView(final int position, View function_view, ViewGroup viewGroup) {
        // The type is worked out again here rather than passed in; the list only hands back a
        // convertView that was inflated for this same type, so the cached holder matches the
        // binding below.
        final int type = getItemViewType(position);

        HolderView wHolder = null;
        // Only a new row inflates a layout and looks up its children. A recycled row reuses the
        // HolderView from its tag, so this switch runs once for each created view.
        if (function_view == null) {
            switch (type) {
                case 0:
                    wHolder = new HolderView();
                    function_view = LayoutInflater.from(context).inflate(R.layout.item_ttpod_search_box, null);
                    wHolder.root = function_view;
                    wHolder.searchBox = (RelativeLayout) function_view.findViewById(R.id.vsearch_box);
                    Button button_search = (Button) function_view.findViewById(R.id.vearch_btn);
                    // The search button label is set once at creation, because nothing about the
                    // item changes it.
                    button_search.setText(SkinResourcesUtils.resolveString("search_Search"));
                    break;
                // Group headers (1) and title-only rows (2) share one layout and cache only the
                // title text view.
                case 1:
                case 2:
                    wHolder = new HolderView();
                    function_view = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_group, null);
                    wHolder.root = function_view;
                    wHolder.title = (TextView) function_view.findViewById(R.id.vtxt1);
                    break;
                case 3:
                    wHolder = new HolderView();
                    function_view = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_album, null);
                    wHolder.root = function_view;
                    wHolder.icon = (ImageView) function_view.findViewById(R.id.vicon);
                    wHolder.title = (TextView) function_view.findViewById(R.id.vtxt1);
                    wHolder.subtitle = (TextView) function_view.findViewById(R.id.vtxt2);
                    wHolder.info1 = (TextView) function_view.findViewById(R.id.vtxt3);
                    wHolder.info2 = (TextView) function_view.findViewById(R.id.vtxt4);
                    break;
                case 4:
                    wHolder = new HolderView();
                    function_view = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_tracks, null);
                    wHolder.root = function_view;
                    wHolder.icon = (ImageView) function_view.findViewById(R.id.vicon);
                    wHolder.title = (TextView) function_view.findViewById(R.id.vtxt1);
                    wHolder.subtitle = (TextView) function_view.findViewById(R.id.vtxt2);
                    wHolder.info1 = (TextView) function_view.findViewById(R.id.vtxt3);
                    wHolder.info2 = (TextView) function_view.findViewById(R.id.vtxt4);
                    wHolder.info3 = (TextView) function_view.findViewById(R.id.vtxt5);
                    wHolder.moreIcon = (ImageView) function_view.findViewById(R.id.vmore);
                    break;
                case 5:
                    wHolder = new HolderView();
                    function_view = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_artist, null);
                    wHolder.root = function_view;
                    wHolder.icon = (ImageView) function_view.findViewById(R.id.vicon);
                    wHolder.title = (TextView) function_view.findViewById(R.id.vtxt1);
                    wHolder.subtitle = (TextView) function_view.findViewById(R.id.vtxt2);
                    break;
                case 6:
                    wHolder = new HolderView();
                    function_view = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_articles, null);
                    // Article rows keep only the root reference, so binding below touches nothing
                    // but the root click listener.
                    wHolder.root = function_view;
                    break;
                case 7:
                    wHolder = new HolderView();
                    function_view = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_playlists, null);
                    wHolder.root = function_view;
                    wHolder.icon = (ImageView) function_view.findViewById(R.id.vicon);
                    wHolder.title = (TextView) function_view.findViewById(R.id.vtxt1);
                    wHolder.subtitle = (TextView) function_view.findViewById(R.id.vtxt2);
                    wHolder.info1 = (TextView) function_view.findViewById(R.id.vtxt3);
                    wHolder.info2 = (TextView) function_view.findViewById(R.id.vtxt4);

                    wHolder.root = function_view;
                    break;
                default:
                    break;
            }
            // Caches the holder so the else branch can skip the findViewById lookups when the view
            // is reused.
            function_view.setTag(wHolder);
        } else {
            wHolder = (HolderView) function_view.getTag();
        }
        QobuzBaseItem item = items.get(position);
        // Header rows get a gray background and the group title colour. Their text comes from the
        // title of whichever search item class the header was built from.
        if (type == 1) {
            wHolder.root.setBackgroundColor(context.getResources().getColor(R.color.vlist_sperator_gray_a60));
            wHolder.title.setTextColor(GlobalUIConfig.groupTitleColor);
            if (item instanceof SearchAlbumsItem) {
                SearchAlbumsItem album_item = (SearchAlbumsItem) item;
                wHolder.title.setText(album_item.title);
            } else if (item instanceof SearchTracksItem) {
                SearchTracksItem track_item = (SearchTracksItem) item;
                wHolder.title.setText(track_item.title);
            } else if (item instanceof SearchArtistsItem) {
                SearchArtistsItem artists_item = (SearchArtistsItem) item;
                wHolder.title.setText(artists_item.title);
            } else if (item instanceof SearchArticlesItem) {
                SearchArticlesItem articles_item = (SearchArticlesItem) item;
                wHolder.title.setText(articles_item.title);
            } else if (item instanceof SearchPlaylistsItem) {
                SearchPlaylistsItem playlist_item = (SearchPlaylistsItem) item;
                wHolder.title.setText(playlist_item.title);
            }
        } else {
            if (type == 3) {
                SearchAlbumsItem albums_item = (SearchAlbumsItem) item;
                wHolder.title.setText(albums_item.title);
                wHolder.subtitle.setText(albums_item.subtitle);
                // Each branch resets both visibility and text, because a recycled row may still
                // show the badge from an earlier album.
                if (albums_item.hires) {
                    wHolder.info1.setVisibility(View.VISIBLE);
                    wHolder.info1.setText(SkinResourcesUtils.resolveString("HI_RES").toUpperCase());
                } else {
                    wHolder.info1.setVisibility(View.GONE);
                    wHolder.info1.setText("");
                }
                if (StringUtils.isEmpty(albums_item.extraInfo)) {
                    wHolder.info2.setVisibility(View.GONE);
                    wHolder.info2.setText("");
                } else {
                    wHolder.info2.setVisibility(View.VISIBLE);
                    wHolder.info2.setText(albums_item.extraInfo);
                }
                loadImage(fragment, wHolder.icon, albums_item.imageUrl);
            } else if (type == 5) {
                SearchArtistsItem artistsItem = (SearchArtistsItem) item;
                wHolder.title.setText(artistsItem.name);
                int n = 0;
                // An empty count shows as 0; a non-numeric count makes Integer.parseInt throw
                // NumberFormatException out of getView.
                if (!StringUtils.isEmpty(artistsItem.albumsCount)) {
                    n = Integer.parseInt(artistsItem.albumsCount);
                }

                // Counts of 0 and 1 use the qobuz_album string and larger counts use qobuz_Albums,
                // both lowercased. For example, 3 gives "3 " followed by the lowercased plural
                // string.
                wHolder.subtitle.setText(n + " " + (n <= 1 ? SkinResourcesUtils.resolveString("qobuz_album").toLowerCase() : SkinResourcesUtils.resolveString("qobuz_Albums").toLowerCase()));
                loadImage(fragment, wHolder.icon, artistsItem.imageUrl);
            } else if (type == 4) {
                SearchTracksItem trackItem = (SearchTracksItem) item;
                wHolder.title.setText(trackItem.title);
                wHolder.subtitle.setText(trackItem.subtitle);

                // Unavailable takes precedence: a track that is both unavailable and partial shows
                // only the unavailable label, and info1 is hidden only for a full, available
                // track.
                if (!trackItem.available) {
                    wHolder.info1.setVisibility(View.VISIBLE);
                    wHolder.info1.setText(SkinResourcesUtils.resolveString("qobuz_unavailale"));
                } else if (!trackItem.fullTrack) {
                    wHolder.info1.setVisibility(View.VISIBLE);
                    wHolder.info1.setText(SkinResourcesUtils.resolveString("qobuz_extract"));
                } else {
                    wHolder.info1.setVisibility(View.GONE);
                    wHolder.info1.setText("");
                }

                if (trackItem.hires) {
                    wHolder.info2.setVisibility(View.VISIBLE);
                    wHolder.info2.setText(SkinResourcesUtils.resolveString("HI-RES").toUpperCase());
                } else {
                    wHolder.info2.setVisibility(View.GONE);
                    wHolder.info2.setText("");
                }
                wHolder.info3.setText(trackItem.extraInfo);

                // Highlights the title when its trimmed text equals the current device's album
                // info title. With no current device, the colour set by an earlier bind stays.
                if (WAApplication.instance.currentDevice != null) {
                    DeviceInfoExt dext = WAApplication.instance.currentDevice.deviceInfoExt;
                    int color = context.getResources().getColor(R.color.song_title_fg);
                    if (dext.albumInfo.title.trim().equals(trackItem.title.trim())) {
                        wHolder.title.setTextColor(color);
                    } else {
                        wHolder.title.setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
                loadImage(fragment, wHolder.icon, trackItem.imageUrl);

                // A new listener is attached on every bind because the captured position changes
                // when the row is recycled; without this the old listener would report another
                // row.
                wHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemMoreClickedListener != null) {
                            onItemMoreClickedListener.onItemMoreClick(position);
                        }
                    }
                });
            } else if (type == 6) {
                // article rows only show the inflated layout
            } else if (type == 7) {
                SearchPlaylistsItem playlistItem = (SearchPlaylistsItem) item;
                wHolder.title.setText(playlistItem.title);
                wHolder.subtitle.setText("By " + playlistItem.ownerName);
                wHolder.info1.setText(playlistItem.info);

                // An empty duration shows blank; otherwise the string is parsed as an int before
                // formatting, so non-numeric text throws NumberFormatException.
                if (!StringUtils.isEmpty(playlistItem.duration))
                    wHolder.info2.setText(Time2StringFormat.formatDuration(Integer.parseInt(playlistItem.duration)));
                else wHolder.info2.setText("");

                // Only the first image is shown. With no images the icon is not reloaded and keeps
                // whatever the recycled row showed last.
                if (playlistItem.images != null && playlistItem.images.length > 0) {
                    loadImage(fragment, wHolder.icon, playlistItem.images[0]);
                }
            } else if (type == 2) {
                // Title-only rows force white text and, unlike headers, leave the background as it
                // is.
                wHolder.title.setTextColor(context.getResources().getColor(R.color.white));
                if (item instanceof SearchAlbumsItem) {
                    SearchAlbumsItem album_item = (SearchAlbumsItem) item;
                    wHolder.title.setText(album_item.title);
                } else if (item instanceof SearchTracksItem) {
                    SearchTracksItem track_item = (SearchTracksItem) item;
                    wHolder.title.setText(track_item.title);
                } else if (item instanceof SearchArtistsItem) {
                    SearchArtistsItem artists_item = (SearchArtistsItem) item;
                    wHolder.title.setText(artists_item.title);
                } else if (item instanceof SearchArticlesItem) {
                    SearchArticlesItem articles_item = (SearchArticlesItem) item;
                    wHolder.title.setText(articles_item.title);
                } else if (item instanceof SearchPlaylistsItem) {
                    SearchPlaylistsItem playlist_item = (SearchPlaylistsItem) item;
                    wHolder.title.setText(playlist_item.title);
                }
            }
        }

        // Every created layout sets root, so each row gets a click listener with its current
        // position, replaced on every bind just like the more listener.
        if (wHolder.root != null) {
            wHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickedListener != null) {
                        onItemClickedListener.onItemClick(position);
                    }
                }
            });
        }
        return function_view;
    }

    /**
     * Per-row view cache. Which fields get set depends on the view type, and fields a layout does
     * not use stay null, so binding reads only the fields its own type filled.
     */
    public class HolderView {
        public RelativeLayout searchBox = null;
        public View root = null;
        public ImageView icon = null;
        public TextView title = null;
        public TextView subtitle = null;
        public TextView info1 = null;
        public TextView info2 = null;
        public TextView info3 = null;
        public ImageView moreIcon = null;
    }

    public void setOnItemMoreClickedListener(IOnItemMoreClickedListenerImp listener) {
        this.onItemMoreClickedListener = listener;
    }

    /**
     * Receives the position of the track row whose more icon was tapped.
     */
    public interface IOnItemMoreClickedListenerImp {
        public void onItemMoreClick(int position);
    }

    public void setOnItemClickedListener(IOnItemClickedListenerImp listener) {
        this.onItemClickedListener = listener;
    }

    /**
     * Receives the position of any tapped row, headers and the search box included.
     */
    public interface IOnItemClickedListenerImp {
        public void onItemClick(int position);
    }
}
