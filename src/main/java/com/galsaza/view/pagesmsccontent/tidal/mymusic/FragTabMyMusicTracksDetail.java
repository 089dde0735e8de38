/*
 * Shows the detail page for one playlist, album or artist item: a blurred header picture, heart,
 * preset and play buttons, a track list and, if enabled, a grid of the artist's other albums.
 * setTrackContext has to run before the view is created, because onCreateView builds and wires the
 * views from currentItem and sourceType and onActivityCreated starts the remote requests. Track
 * and album results come back through listener fields that count completions against
 * expectedLoadCount and call refreshViews once every expected load has reported. A separate
 * request checks whether the item is among the user's saved items and sets the heart from that.
 * Most UI work is posted to the shared handler, and favorite and delete results are broadcast
 * through TidalObserInstaller so observing pages can reload.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.adapter.tidal.TiDalWhatsNewGridViewAdapter;
import com.galsaza.adapter.tidal.TiDalWhatsNewTracksDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalObserInstaller;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;
import com.galsaza.view.pagesmsccontent.musicttpod.TtpodDetailsHeaderUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabOtherAlbumsMoreInfo;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragTabMyMusicTracksDetail extends FragTidalBase implements IInitView, Observer {
   /**
    * Each instance has its own counters; setTrackContext resets them, and it must run before
    * onActivityCreated starts the loads or the progress dialog and refresh fire at the wrong time.
    */
   private int expectedLoadCount = 0;
   private int completedLoadCount = 0;
   private Button backButton = null;
   private Button moreButton = null;
   private TextView titleView = null;
   private LinearLayout tabhostLayout = null;
   private View headerView;
   private ImageView headerImage;
   private Button heartButton;
   private Button presetButton;
   private Button playButton;
   private TextView albumsTitleView;
   private TextView albumsSubtitleView;
   private ExpendListView tracksListView;
   private TiDalWhatsNewGridViewAdapter albumsGridAdapter;
   private LinearLayout albumsContainer;
   private RelativeLayout albumsTitleLayout;
   private TextView albumsGroupLabel;
   private TextView albumsMoreView;
   private ExpendGridView albumsGridView;
   /**
    * Albums shown in the "other albums" grid, filled by loadArtistAlbumsCallback; each entry's
    * albumId has already been overwritten with its songId. Null or empty means the grid stays
    * hidden.
    */
   private List<TiDalTracksBaseItem> otherAlbums;
   /**
    * Tracks from loadTracks; refreshViews hands this list to tracksAdapter, so it is what the
    * track list, play, preset and delete actions work on.
    */
   private List<TiDalTracksBaseItem> relatedTracks;
   /**
    * Created with the no-argument constructor, so it is bound to the looper of the thread that
    * constructs the fragment; every callback posts UI work here. It is never cleared in this
    * class, so the null checks in the callbacks always pass here.
    */
   private Handler handler;
   private TiDalWhatsNewTracksDetailAdapter tracksAdapter;
   /**
    * The item whose detail is shown, set by setTrackContext; its albumId may be rewritten by
    * containsCurrentItem so that later favorite requests send the matched id.
    */
   private TiDalTracksBaseItem currentItem;
   /**
    * Kind of list the item came from ("playlists", "albums", "ALBUMS", "EPSANDSINGLES",
    * "COMPILATIONS", "artists"). Some checks compare it case-sensitively and others ignore case,
    * so "albums" and "ALBUMS" can take different branches.
    */
   private String sourceType;
   private Resources resources;
   private boolean isDeletable;
   /**
    * True when the current item was found in the list returned to loadTracksCallback; the heart
    * click uses it to choose between adding and removing, and both favorite callbacks flip it on
    * success.
    */
   private boolean isFavorite;
   private boolean showAlbumsSection;
   private TiDalGetUserInfoItem userInfo;
   /**
    * Last list checked by containsCurrentItem; kept only as a field and not read anywhere else
    * here.
    */
   private List<TiDalTracksBaseItem> currentTracks;
   /**
    * Final step of deleting a song from the playlist: removes the selected row locally on success,
    * or reports failure. It runs only after removeSongCallback has issued deleteWithEtag.
    */
   private TiDalRequestAction.IOnTiDalRequestStatusListener deleteFromPlaylistCallback;
   TiDalRequestAction.IOnTiDalRequestStatusListener removeSongCallback;
   View.OnClickListener clickListener;
   private TiDalRequestAction.IOnTiDalRequestStatusListener addFavoriteCallback;
   private TiDalRequestAction.IOnTiDalRequestStatusListener removeFavoriteCallback;
   TiDalRequestAction.IOnTiDalRequestTracksDetailListener loadTracksCallback;
   TiDalRequestAction.IOnTiDalRequestTracksDetailListener loadRelatedCallback;
   TiDalRequestAction.IOnTiDalRequestTracksDetailListener loadArtistAlbumsCallback;

   /**
    * Start offset passed to every track request and track URL built here. It is static, so all
    * instances share it, and no code in this class assigns it, so it stays 0.
    */
   private static int listOffset = 0;

   public FragTabMyMusicTracksDetail() {
      this.backButton = null;
      this.moreButton = null;
      this.titleView = null;
      this.tabhostLayout = null;
      this.headerView = null;
      this.headerImage = null;
      this.heartButton = null;
      this.presetButton = null;
      this.playButton = null;
      this.albumsTitleView = null;
      this.albumsSubtitleView = null;
      this.tracksListView = null;
      this.albumsGridAdapter = null;
      this.albumsContainer = null;
      this.albumsTitleLayout = null;
      this.albumsGroupLabel = null;
      this.albumsMoreView = null;
      this.albumsGridView = null;
      this.otherAlbums = null;
      this.relatedTracks = null;
      this.handler = new Handler();
      this.tracksAdapter = null;
      this.currentItem = null;
      this.sourceType = "";
      this.resources = null;
      this.isDeletable = false;
      this.isFavorite = false;
      this.showAlbumsSection = false;
      this.userInfo = null;
      this.currentTracks = null;
      // Both branches post to the handler because the request may answer on a worker thread, and
      // the loading dialog, toast and list changes must run on the handler's thread.
      this.deleteFromPlaylistCallback = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
         @Override
         public void onResult(String result) {
            if (FragTabMyMusicTracksDetail.this.handler != null) {
               FragTabMyMusicTracksDetail.this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
                     WAApplication.instance.showToast(FragTabMyMusicTracksDetail.this.getActivity(), true, SkinResourcesUtils.resolveString("tidal_Delete_success"));
                     if (FragTabMyMusicTracksDetail.this.tracksAdapter != null) {
                        List<TiDalTracksBaseItem> aitems = FragTabMyMusicTracksDetail.this.tracksAdapter.getItems();
                        if (aitems == null) {
                           FragTabMyMusicTracksDetail.this.showEmptyView(true);
                        } else {
                           // Drops the row at the index the song-options dialog was opened for, so
                           // the local list matches the playlist without a reload; the index has
                           // to still point at the same row when the answer arrives.
                           aitems.remove(FragTabMyMusicTracksDetail.this.dlgSongOptions.selectedIndex);
                           // Tells observers that playlist contents changed so other pages listing
                           // playlists can reload.
                           MessageItem item = new MessageItem(MessageType.Type_My_Music_Playlists);
                           TidalObserInstaller.getInstance().postMessage(item);
                           FragTabMyMusicTracksDetail.this.refreshViews();
                        }
                     }

                  }
               });
            }

         }

         @Override
         public void onError(Throwable error) {
            if (FragTabMyMusicTracksDetail.this.handler != null) {
               FragTabMyMusicTracksDetail.this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
                     WAApplication.instance.showToast(FragTabMyMusicTracksDetail.this.getActivity(), true, SkinResourcesUtils.resolveString("tidal_Delete_fail"));
                  }
               });
            }

         }
      };
      // First half of the two-step delete started in delTidalFavorites: the text returned by
      // fetchStatusText is passed unchanged as the fourth argument of deleteWithEtag, with the
      // playlist's uuid and the selected row index. Errors here end the delete and hide the
      // dialog.
      this.removeSongCallback = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
         @Override
         public void onResult(String result) {
            // Reads the session again from shared preferences at the moment of the answer, so a
            // session change since the page opened is picked up.
            String sessionId = TiDalSharedPrefer.getInstance().getUserInfoById(FragTabMyMusicTracksDetail.this.selectedUUID).sessionId;
            TiDalRequestAction.deleteWithEtag(((TiDalPlaylistsTracksItem)FragTabMyMusicTracksDetail.this.currentItem).playlistUuid, FragTabMyMusicTracksDetail.this.dlgSongOptions.selectedIndex, sessionId, result, FragTabMyMusicTracksDetail.this.deleteFromPlaylistCallback);
         }

         @Override
         public void onError(Throwable error) {
            if (FragTabMyMusicTracksDetail.this.handler != null) {
               FragTabMyMusicTracksDetail.this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
                     WAApplication.instance.showToast(FragTabMyMusicTracksDetail.this.getActivity(), true, SkinResourcesUtils.resolveString("tidal_Delete_fail"));
                  }
               });
            }

         }
      };
      // One listener serves all six header and section buttons; the view identity decides the
      // action, and clicks on any other view do nothing.
      this.clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (view == FragTabMyMusicTracksDetail.this.backButton) {
               FragTabUtils.popBackStack2(FragTabMyMusicTracksDetail.this.getActivity());
            } else if (view == FragTabMyMusicTracksDetail.this.moreButton) {
               FragTiDalSearchMain searchMain = new FragTiDalSearchMain();
               FragTabUtils.addFragment(FragTabMyMusicTracksDetail.this.getActivity(), R.id.vfrag, searchMain, true);
               // The search page is added on top and this fragment is detached rather than
               // removed, so it can be attached again later with its state kept.
               FragTabUtils.detachFragment(FragTabMyMusicTracksDetail.this.getActivity(), FragTabMyMusicTracksDetail.this);
            } else if (view == FragTabMyMusicTracksDetail.this.heartButton) {
               // isFavorite decides the direction: true sends a delete request, false sends an add
               // request. Each result callback then flips the flag.
               if (FragTabMyMusicTracksDetail.this.isFavorite) {
                  FragTabMyMusicTracksDetail.this.removeFromFavorites();
               } else {
                  FragTabMyMusicTracksDetail.this.addToFavorites();
               }
            } else if (view == FragTabMyMusicTracksDetail.this.presetButton) {
               FragTabMyMusicTracksDetail.this.presetTracks();
            } else if (view == FragTabMyMusicTracksDetail.this.playButton) {
               FragTabMyMusicTracksDetail.this.onPlayClicked();
            } else if (view == FragTabMyMusicTracksDetail.this.albumsMoreView) {
               FragTabOtherAlbumsMoreInfo moreDetailFragment = new FragTabOtherAlbumsMoreInfo();
               // Passes the full otherAlbums list, not the first few shown in the grid, together
               // with the source kind.
               moreDetailFragment.setData(FragTabMyMusicTracksDetail.this.otherAlbums, FragTabMyMusicTracksDetail.this.sourceType);
               FragTabUtils.addFragment(FragTabMyMusicTracksDetail.this.getActivity(), R.id.vfrag, moreDetailFragment, true);
            }

         }
      };
      // On success the message type depends on sourceType: exactly "playlists" posts a playlist
      // change, anything else an album change, so the matching saved list elsewhere reloads. The
      // broadcast is skipped when the fragment is no longer attached to an activity, but the flag,
      // button and toast are still updated.
      this.addFavoriteCallback = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
         @Override
         public void onResult(String result) {
            if (FragTabMyMusicTracksDetail.this.handler != null) {
               FragTabMyMusicTracksDetail.this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     if (FragTabMyMusicTracksDetail.this.getActivity() != null) {
                        MessageItem item = null;
                        if (FragTabMyMusicTracksDetail.this.sourceType.equals("playlists")) {
                           item = new MessageItem(MessageType.Type_My_Music_Playlists);
                        } else {
                           item = new MessageItem(MessageType.Type_My_Music_Album);
                        }

                        TidalObserInstaller.getInstance().postMessage(item);
                     }

                     // Flipped rather than set to true so the next heart click sends the opposite
                     // request.
                     FragTabMyMusicTracksDetail.this.isFavorite = !FragTabMyMusicTracksDetail.this.isFavorite;
                     WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
                     FragTabMyMusicTracksDetail.this.heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                     WAApplication.instance.showToast(FragTabMyMusicTracksDetail.this.getActivity(), true, SkinResourcesUtils.resolveString("tidal_Added_successfully"));
                  }
               });
            }

         }

         @Override
         public void onError(Throwable error) {
            if (FragTabMyMusicTracksDetail.this.handler != null) {
               FragTabMyMusicTracksDetail.this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
                     WAApplication.instance.showToast(FragTabMyMusicTracksDetail.this.getActivity(), true, SkinResourcesUtils.resolveString("tidal_Added_failed"));
                  }
               });
            }

         }
      };
      // Mirrors addFavoriteCallback but for removal; on success the heart gets the plain heart
      // drawable rather than the default drawable used by updateFavoriteButton.
      this.removeFavoriteCallback = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
         @Override
         public void onResult(String result) {
            if (FragTabMyMusicTracksDetail.this.handler != null) {
               FragTabMyMusicTracksDetail.this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     if (FragTabMyMusicTracksDetail.this.getActivity() != null) {
                        MessageItem item = null;
                        if (FragTabMyMusicTracksDetail.this.sourceType.equals("playlists")) {
                           item = new MessageItem(MessageType.Type_My_Music_Playlists);
                        } else {
                           item = new MessageItem(MessageType.Type_My_Music_Album);
                        }

                        TidalObserInstaller.getInstance().postMessage(item);
                     }

                     FragTabMyMusicTracksDetail.this.isFavorite = !FragTabMyMusicTracksDetail.this.isFavorite;
                     FragTabMyMusicTracksDetail.this.heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                     WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
                     WAApplication.instance.showToast(FragTabMyMusicTracksDetail.this.getActivity(), true, SkinResourcesUtils.resolveString("tidal_Delete_success"));
                  }
               });
            }

         }

         @Override
         public void onError(Throwable error) {
            if (FragTabMyMusicTracksDetail.this.handler != null) {
               FragTabMyMusicTracksDetail.this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
                     WAApplication.instance.showToast(FragTabMyMusicTracksDetail.this.getActivity(), true, SkinResourcesUtils.resolveString("tidal_Delete_fail"));
                  }
               });
            }

         }
      };
      // Receives the user's list from loadDetailTracks. The success path runs containsCurrentItem
      // on the handler, so the albumId rewrite there happens on that thread too. This callback
      // does not touch the load counters, so it never triggers refreshViews.
      this.loadTracksCallback = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
         @Override
         public void onTracksLoaded(String version, int count, List<TiDalTracksBaseItem> items) {
            if (FragTabMyMusicTracksDetail.this.handler != null) {
               FragTabMyMusicTracksDetail.this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     FragTabMyMusicTracksDetail.this.isFavorite = FragTabMyMusicTracksDetail.this.containsCurrentItem(items);
                     FragTabMyMusicTracksDetail.this.updateFavoriteButton();
                  }
               });
            }

         }

         @Override
         public void onError(Throwable error) {
            // On failure isFavorite keeps its value (false unless an earlier result set it), and
            // the heart is redrawn from it.
            FragTabMyMusicTracksDetail.this.updateFavoriteButton();
         }
      };
      // Counts toward expectedLoadCount. The counter goes up on the calling thread before anything
      // is posted, so the completed count is right even if the UI update is delayed. With two
      // expected loads, the first answer brings it to 1 and nothing is redrawn; the second brings
      // it to 2 and refreshViews runs.
      this.loadRelatedCallback = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
         @Override
         public void onTracksLoaded(String version, int count, List<TiDalTracksBaseItem> items) {
            ++FragTabMyMusicTracksDetail.this.completedLoadCount;
            if (FragTabMyMusicTracksDetail.this.handler != null) {
               FragTabMyMusicTracksDetail.this.relatedTracks = items;
               // refreshViews is called directly here because it posts its own view work to the
               // handler.
               if (FragTabMyMusicTracksDetail.this.completedLoadCount >= FragTabMyMusicTracksDetail.this.expectedLoadCount) {
                  WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
                  FragTabMyMusicTracksDetail.this.refreshViews();
               }
            }

         }

         // A failed load still counts as finished, so the dialog is hidden and the page redrawn
         // once the other load reports; relatedTracks keeps whatever it held before.
         @Override
         public void onError(Throwable error) {
            ++FragTabMyMusicTracksDetail.this.completedLoadCount;
            if (FragTabMyMusicTracksDetail.this.handler == null) {
               WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
            } else {
               FragTabMyMusicTracksDetail.this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     if (FragTabMyMusicTracksDetail.this.tracksAdapter != null) {
                        if (FragTabMyMusicTracksDetail.this.completedLoadCount >= FragTabMyMusicTracksDetail.this.expectedLoadCount) {
                           WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
                           FragTabMyMusicTracksDetail.this.refreshViews();
                        }
                     }

                  }
               });
            }

         }
      };
      // Loads the artist's albums for the grid; counts toward expectedLoadCount like
      // loadRelatedCallback.
      this.loadArtistAlbumsCallback = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
         @Override
         public void onTracksLoaded(String version, int count, List<TiDalTracksBaseItem> items) {
            ++FragTabMyMusicTracksDetail.this.completedLoadCount;
            if (FragTabMyMusicTracksDetail.this.handler != null) {
               if (items != null) {
                  for(int i = 0; i < items.size(); ++i) {
                     TiDalTracksBaseItem titem = items.get(i);
                     // Album entries carry their id in songId, so it is copied to albumId first;
                     // the comparison below and openOtherAlbum both rely on albumId.
                     titem.albumId = titem.songId;
                     // leave the album being shown out of the "other albums" list
                     if (titem.albumId == FragTabMyMusicTracksDetail.this.currentItem.albumId) {
                        // Removing inside the loop is followed straight away by break, so the loop
                        // stops at the first match and never reads past the removed element.
                        items.remove(titem);
                        break;
                     }
                  }
               }

               // May be null when the request returned no list; refreshViews treats null and empty
               // alike and hides the grid.
               FragTabMyMusicTracksDetail.this.otherAlbums = items;
               if (FragTabMyMusicTracksDetail.this.completedLoadCount >= FragTabMyMusicTracksDetail.this.expectedLoadCount) {
                  WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
                  FragTabMyMusicTracksDetail.this.refreshViews();
               }
            }

         }

         @Override
         public void onError(Throwable error) {
            // As in the related-tracks error path, a failure still advances the counter so the
            // other load can trigger the final refresh.
            ++FragTabMyMusicTracksDetail.this.completedLoadCount;
            if (FragTabMyMusicTracksDetail.this.handler == null) {
               WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
            } else {
               FragTabMyMusicTracksDetail.this.handler.post(new Runnable() {
                  @Override
                  public void run() {
                     if (FragTabMyMusicTracksDetail.this.tracksAdapter != null) {
                        if (FragTabMyMusicTracksDetail.this.completedLoadCount >= FragTabMyMusicTracksDetail.this.expectedLoadCount) {
                           WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
                           FragTabMyMusicTracksDetail.this.refreshViews();
                        }
                     }

                  }
               });
            }

         }
      };
   }

   /**
    * Besides the counters described above, this fixes what loadTracks, loadDetailTracks and the
    * favorite requests send, since they all read currentItem and sourceType. For example,
    * showAlbumsSection true means loadTracks and loadArtistAlbums both report through counting
    * callbacks, so refreshViews waits for two answers.
    */
   public void setTrackContext(TiDalTracksBaseItem item, String sType, boolean isDeletable, boolean showAlbumsSection) {
      this.currentItem = item;
      this.sourceType = sType;
      this.isDeletable = isDeletable;
      this.showAlbumsSection = showAlbumsSection;
      if (this.showAlbumsSection) {
         expectedLoadCount = 2;
      } else {
         expectedLoadCount = 1;
      }

      completedLoadCount = 0;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The inflated view is kept across view re-creation. If it is still attached to its old
      // parent it is taken out first, because Android throws IllegalStateException when a view
      // that already has a parent is added again.
      if (this.cview == null) {
         this.cview = inflater.inflate(R.layout.frag_tidal_tracks_detail, null);
      } else if (this.cview.getParent() != null) {
         ViewGroup parent = (ViewGroup)this.cview.getParent();
         parent.removeView(this.cview);
      }

      // Order matters: bindSlots uses the buttons and adapters created in initView, and initUtils
      // tints drawables using resources and the labels that initView has just looked up.
      this.initView();
      this.bindSlots();
      this.initUtils();
      return this.cview;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      // Assumes setTrackContext has run: currentItem is dereferenced immediately for the art URI
      // and by every load started below.
      super.onActivityCreated(savedInstanceState);
      // The header art is loaded as a bitmap so it can be blurred; memory cache stays on and the
      // source image is kept on disk, with the generic image as placeholder and error picture.
      ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
      GlideMgtUtil.loadBitmap(this.getContext(), this.currentItem.albumArtUri, config, new BitmapLoadingListener() {
         @Override
         public void onSuccess(Bitmap bitmap) {
            TtpodDetailsHeaderUtils.setBlurredImage(FragTabMyMusicTracksDetail.this.headerImage, bitmap);
         }

         @Override
         public void onError() {
            // If the art cannot be loaded, the header falls back to the same drawable initView
            // sets as its starting image.
            BigPictureLoader.loadImage(FragTabMyMusicTracksDetail.this.headerImage, FragTabMyMusicTracksDetail.this.getActivity(), R.drawable.sourcemanage_tidalhome_017);
         }
      });

      // loadTracks shows the loading dialog and starts the first counted load; the albums request
      // is only made when expectedLoadCount was set to 2, keeping the counters in step.
      this.loadTracks();
      if (this.showAlbumsSection) {
         this.loadArtistAlbums();
      }

      this.loadDetailTracks();
   }

   private void loadArtistAlbums() {
      // The artist id is turned into a string by concatenation; the request asks for the "ALBUMS"
      // kind with arguments 0 and 50, answering through loadArtistAlbumsCallback.
      TiDalRequestAction.loadPlaylistItems("artists", "" + this.currentItem.singerId, "160x160", "ALBUMS", 0, 50, this.loadArtistAlbumsCallback);
   }

   @Override
   public void initView() {
      this.resources = WAApplication.instance.getResources();
      this.headerView = this.cview.findViewById(R.id.content_header);
      // Header width is WAApplication.instance.scanCount and height two fifths of it, using
      // integer maths: 1080 gives a height of 432.
      LinearLayout.LayoutParams reHeader = new LinearLayout.LayoutParams(WAApplication.instance.scanCount, WAApplication.instance.scanCount * 2 / 5);
      this.headerView.setLayoutParams(reHeader);
      this.headerImage = (ImageView)this.cview.findViewById(R.id.vcontent_header_img);
      this.heartButton = (Button)this.cview.findViewById(R.id.vheart);
      this.presetButton = (Button)this.cview.findViewById(R.id.vpreset);
      this.playButton = (Button)this.cview.findViewById(R.id.vplay);
      // Visibility 4 is View.INVISIBLE, so in alarm mode the heart keeps its space in the layout
      // but cannot be seen or clicked.
      this.heartButton.setVisibility(this.bAlarmMode ? 4 : 0);
      this.headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
      if (this.bAlarmMode || GlobalConstant.hidePresetButton) {
         if (this.presetButton != null) {
            this.presetButton.setVisibility(4);
         }
      }

      if (GlobalConstant.hideFavoriteButton) {
         this.heartButton.setVisibility(4);
      }

      this.backButton = (Button)this.cview.findViewById(R.id.vback);
      this.titleView = (TextView)this.cview.findViewById(R.id.vtitle);
      this.moreButton = (Button)this.cview.findViewById(R.id.vmore);
      this.moreButton.setVisibility(0);
      this.initPageView(this.cview);
      this.tabhostLayout = (LinearLayout)this.cview.findViewById(R.id.tabhost_layout);
      // 8 is View.GONE: the tab row takes no space on this page, and the albums section starts the
      // same way until refreshViews has data.
      this.tabhostLayout.setVisibility(8);
      this.tracksListView = (ExpendListView)this.cview.findViewById(R.id.vtracks);
      this.albumsContainer = (LinearLayout)this.cview.findViewById(R.id.content_albums);
      this.albumsTitleLayout = (RelativeLayout)this.cview.findViewById(R.id.vtitle_albums);
      this.albumsGroupLabel = (TextView)this.cview.findViewById(R.id.grounp_albums);
      this.albumsMoreView = (TextView)this.cview.findViewById(R.id.vmore_albums);
      this.albumsGridView = (ExpendGridView)this.cview.findViewById(R.id.vgrid_albums);
      // The grid adapter is built for the "ALBUMS" kind with 4 as its last argument.
      this.albumsGridAdapter = new TiDalWhatsNewGridViewAdapter(this.getActivity(), "ALBUMS", 4);
      this.albumsGridView.setAdapter(this.albumsGridAdapter);
      this.albumsGroupLabel.setText(SkinResourcesUtils.resolveString("tidal_OTHER_ALBUMS").toUpperCase());
      this.albumsContainer.setVisibility(8);
      this.albumsMoreView.setText(SkinResourcesUtils.resolveString("tidal_More"));
      if (this.currentItem != null) {
         // Only set when setTrackContext ran first; otherwise the title text keeps its layout
         // default.
         this.titleView.setText(this.currentItem.title.toUpperCase());
      }

      this.setEmptyText(this.cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
      this.showEmptyView(false);
      // Read once here and used later by loadDetailTracks for the user id and session.
      this.userInfo = TiDalSharedPrefer.getInstance().getUserInfoById(this.selectedUUID);
      this.tracksAdapter = new TiDalWhatsNewTracksDetailAdapter(this.getActivity(), -1);
      this.tracksAdapter.setMoreHidden(this.bAlarmMode);
      // Both sides are upper-cased, so the test ignores case, and "albums" and "ALBUMS" are the
      // same check. Album-type sources hide the row icons; every other kind, such as "playlists"
      // or "artists", shows them.
      if (!this.sourceType.toUpperCase().equals("albums".toUpperCase()) && !this.sourceType.toUpperCase().equals("EPSANDSINGLES".toUpperCase()) && !this.sourceType.toUpperCase().equals("COMPILATIONS".toUpperCase()) && !this.sourceType.toUpperCase().equals("ALBUMS".toUpperCase())) {
         this.tracksAdapter.setShowIcons(true);
      } else {
         this.tracksAdapter.setShowIcons(false);
      }

      this.tracksListView.setAdapter(this.tracksAdapter);
   }

   @Override
   public void bindSlots() {
      this.moreButton.setOnClickListener(this.clickListener);
      this.backButton.setOnClickListener(this.clickListener);
      this.playButton.setOnClickListener(this.clickListener);
      this.presetButton.setOnClickListener(this.clickListener);
      this.heartButton.setOnClickListener(this.clickListener);
      this.albumsMoreView.setOnClickListener(this.clickListener);
      // Grid taps open the tapped album's own detail page through openOtherAlbum.
      this.albumsGridAdapter.setItemClickListener(new TiDalWhatsNewGridViewAdapter.IOnItemClickedListener() {
         @Override
         public void onItemClick(int position) {
            FragTabMyMusicTracksDetail.this.openOtherAlbum(position);
         }
      });
      // Row taps start playback of the whole list at the tapped row.
      this.tracksAdapter.setOnItemClickListener(new TiDalWhatsNewTracksDetailAdapter.IOnItemClickListener() {
         @Override
         public void onItemClick(int position) {
            FragTabMyMusicTracksDetail.this.pushTracksToPlayer(position);
         }
      });
      // Converts the adapter's rows to AlbumInfo, skipping rows that convert to null, and
      // configures the options dialog before showing it; the delete entry is offered only when
      // setTrackContext passed isDeletable true. Nothing opens when the row list is null or empty.
      this.tracksAdapter.setOnMoreItemClickListener(new TiDalWhatsNewTracksDetailAdapter.OnMoreItemClickListener() {
         @Override
         public void onMoreItemClick(int position, List<TiDalTracksBaseItem> items) {
            if (items != null && items.size() > 0) {
               int nsize = items.size();
               List<AlbumInfo> aitems = new ArrayList<>();

               for(int i = 0; i < nsize; ++i) {
                  TiDalTracksBaseItem ti = items.get(i);
                  AlbumInfo iad = TiDalTracksBaseItem.toAlbumInfo(ti);
                  if (iad != null) {
                     aitems.add(iad);
                  }
               }

               FragTabMyMusicTracksDetail.this.setAlbumInfos(aitems, position);
               if (FragTabMyMusicTracksDetail.this.isDeletable) {
                  FragTabMyMusicTracksDetail.this.setDelOption(true);
               } else {
                  FragTabMyMusicTracksDetail.this.setDelOption(false);
               }

               FragTabMyMusicTracksDetail.this.setFavoriteOption();
               FragTabMyMusicTracksDetail.this.setTidalInherit(true);
               FragTabMyMusicTracksDetail.this.setSingerOption(true);
               FragTabMyMusicTracksDetail.this.setAlbumOption(true);
               FragTabMyMusicTracksDetail.this.setNextPlayOptionStatus();
               FragTabMyMusicTracksDetail.this.showDlg(FragTabMyMusicTracksDetail.this.tracksListView);
            }

         }
      });
   }

   /**
    * Removes the song picked in the options dialog from the playlist shown. It needs currentItem
    * to be a TiDalPlaylistsTracksItem, because of the cast below.
    */
   @Override
   public void delTidalFavorites() {
      super.delTidalFavorites();
      WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("tidal_Deleting____"));
      // The dialog is hidden after 15 seconds even if no callback arrives, so it cannot stay up
      // forever; a later callback hides it again, which is harmless.
      this.handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
         }
      }, 15000);

      // the request result is handed to removeSongCallback, which then deletes the selected song
      String playlistUuid = ((TiDalPlaylistsTracksItem)this.currentItem).playlistUuid;
      // Passes the shared start offset and currentItem.track with the playlist uuid; the answer is
      // handled by removeSongCallback.
      TiDalRequestAction.fetchStatusText("playlists", playlistUuid, listOffset, this.currentItem.track, this.removeSongCallback);
   }

   /**
    * The id and path sent depend on the item: a playlist item sends its uuid with key "uuid";
    * sourceType exactly "albums" sends albumId; every other value sends songId under path
    * "albums". For example, sourceType "ALBUMS" does not equal "albums" case-sensitively, so it
    * sends songId.
    */
   private void addToFavorites() {
      WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("tidal_Please_wait"));
      this.handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
         }
      }, 15000);
      this.showEmptyView(false);
      // The user record is fetched twice, once for the user id and again for the session; both
      // reads return the record stored for selectedUUID.
      TiDalGetUserInfoItem userInfo = TiDalSharedPrefer.getInstance().getUserInfoById(this.selectedUUID);
      String itemId = "";
      String path = "";
      String userId = userInfo.userId;
      String sessionId = TiDalSharedPrefer.getInstance().getUserInfoById(this.selectedUUID).sessionId;
      String itemIdKey = "";
      if (this.currentItem instanceof TiDalPlaylistsTracksItem) {
         itemId = ((TiDalPlaylistsTracksItem)this.currentItem).playlistUuid;
         path = "playlists";
         itemIdKey = "uuid";
      } else if (this.sourceType.equals("albums")) {
         itemId = "" + this.currentItem.albumId;
         path = "albums";
         itemIdKey = "albumId";
      } else if (!this.sourceType.equals("ALBUMS") && !this.sourceType.equals("EPSANDSINGLES") && !this.sourceType.equals("COMPILATIONS")) {
         itemId = "" + this.currentItem.songId;
         path = "albums";
         itemIdKey = "albumId";
      } else {
         itemId = "" + this.currentItem.songId;
         path = "albums";
         itemIdKey = "albumId";
      }

      TiDalRequestAction.sendFormParam(userId, path, itemIdKey, itemId, sessionId, this.addFavoriteCallback);
   }

   /**
    * Unlike addToFavorites, these checks ignore case: the three album kinds send albumId,
    * "playlists" sends the uuid, and any other kind such as "artists" sends empty id and path
    * strings.
    */
   private void removeFromFavorites() {
      WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("tidal_Deleting____"));
      this.handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
         }
      }, 15000);

      this.showEmptyView(false);
      TiDalGetUserInfoItem userInfo = TiDalSharedPrefer.getInstance().getUserInfoById(this.selectedUUID);
      String itemId = "";
      String path = "";
      String userId = userInfo.userId;
      String sessionId = TiDalSharedPrefer.getInstance().getUserInfoById(this.selectedUUID).sessionId;
      if (!this.sourceType.equalsIgnoreCase("albums") && !this.sourceType.equalsIgnoreCase("EPSANDSINGLES") && !this.sourceType.equalsIgnoreCase("COMPILATIONS")) {
         if (this.sourceType.equalsIgnoreCase("playlists")) {
            itemId = ((TiDalPlaylistsTracksItem)this.currentItem).playlistUuid;
            path = "playlists";
         }
      } else {
         // albumId may already have been set to the matched id by containsCurrentItem when the
         // favorite check ran.
         itemId = "" + this.currentItem.albumId;
         path = "albums";
      }

      TiDalRequestAction.deleteResource(userId, path, itemId, sessionId, this.removeFavoriteCallback);
   }

   private void openOtherAlbum(int position) {
      FragTabGenresTracksDetail moreDetailFragment = new FragTabGenresTracksDetail();
      new TiDalTracksBaseItem();
      // position is the grid index and is read straight from otherAlbums, so the grid must show
      // the same list in the same order; refreshViews hands that list to the adapter.
      TiDalTracksBaseItem item = this.otherAlbums.get(position);
      // Same songId to albumId copy as in loadArtistAlbumsCallback, applied to the shared object
      // before it is handed on.
      item.albumId = item.songId;
      moreDetailFragment.setItemAndSource(item, "albums");
      FragTabUtils.addFragment(this.getActivity(), R.id.vfrag, moreDetailFragment, true);
   }

   /**
    * Converts every row to AlbumInfo, skipping nulls, and builds a queue source whose search URL
    * lets the player fetch the list again. The list id follows the same rules as loadTracks: a
    * playlist item uses its uuid, sourceType exactly "albums" uses albumId, and anything else uses
    * songId.
    */
   private void pushTracksToPlayer(int position) {
      List<TiDalTracksBaseItem> items = this.tracksAdapter.getItems();
      if (items != null && items.size() > 0) {
         int itemNum = items.size();
         List<AlbumInfo> albumInfos = new ArrayList<>();

         for(int i = 0; i < itemNum; ++i) {
            TiDalTracksBaseItem ti = items.get(i);
            AlbumInfo aif = TiDalTracksBaseItem.toAlbumInfo(ti);
            if (aif != null) {
               albumInfos.add(aif);
            }
         }

         String aif1 = "";
         String u = "";
         if (this.currentItem instanceof TiDalPlaylistsTracksItem) {
            aif1 = ((TiDalPlaylistsTracksItem)this.currentItem).playlistUuid;
         } else if (this.sourceType.equals("albums")) {
            aif1 = "" + this.currentItem.albumId;
         } else if (!this.sourceType.equals("ALBUMS") && !this.sourceType.equals("EPSANDSINGLES") && !this.sourceType.equals("COMPILATIONS")) {
            aif1 = "" + this.currentItem.songId;
         } else {
            aif1 = "" + this.currentItem.songId;
         }

         // Only a case-sensitive "playlists" builds the playlist URL, always starting at 0; all
         // other kinds build an album-tracks URL from the shared offset. Both take
         // currentItem.track as their last argument.
         if (this.sourceType.equals("playlists")) {
            u = TiDalRequestURLContent.itemTracksUrl("playlists", aif1, 0, this.currentItem.track);
         } else {
            u = TiDalRequestURLContent.albumTracksUrl(aif1, listOffset, this.currentItem.track);
         }

         SourceItemBase ps = new SourceItemBase();
         ps.name = this.currentItem.title;
         ps.source = "Tidal";
         ps.searchUrl = u;
         // Marked not loaded, with the URL kept in searchUrl, so whoever receives it fetches the
         // tracks itself instead of relying on the list passed here.
         ps.loaded = false;
         if (this.bAlarmMode) {
            // In alarm mode the saved name joins the tapped track title and the list title, for
            // example "Song - List", and playback is not started.
            ps.name = items.get(position).title + " - " + this.currentItem.title;
            this.playInAlarm(ps, position);
         } else {
            MusicPushHelper.pushPlayQueue(ps, albumInfos, position, new Object[0]);
            this.withWaiting3sShowing();
         }
      }

   }

   /**
    * Requires the host activity to be AlarmMusicSelectActivity, because of the cast below.
    * lastPlayIndex is stored as position plus one, so the first row is saved as 1.
    */
   private void playInAlarm(SourceItemBase ps, int position) {
      ListInfoItem item = new ListInfoItem();
      item.searchUrl = ps.searchUrl;
      item.lastPlayIndex = position + 1;
      AlarmContextItem context = new AlarmContextItem("Tidal", item);
      context.setKey(ps.name);
      ((AlarmMusicSelectActivity)this.getActivity()).applyAlarmContext(context);
   }

   /**
    * Nothing happens without a current device. If the device is already playing a track from this
    * list, the button toggles: STOPPED or PAUSED_PLAYBACK calls play, PLAYING calls pause;
    * otherwise the whole list is pushed from the first track.
    */
   private void onPlayClicked() {
      DeviceItem myDevice = WAApplication.instance.currentDevice;
      if (myDevice != null) {
         if (this.bAlarmMode) {
            this.pushTracksToPlayer(0);
         } else {
            DeviceInfoExt myDeviceInfo = myDevice.deviceInfoExt;
            if (this.isCurrentListPlaying()) {
               String status = myDeviceInfo.getPlayStatus();
               if (status.equals("STOPPED")) {
                  WAApplication.instance.getDlnaServiceProvider().play();
                  status = "PLAYING";
               } else if (status.equals("PLAYING")) {
                  WAApplication.instance.getDlnaServiceProvider().pause();
                  status = "PAUSED_PLAYBACK";
               } else if (status.equals("PAUSED_PLAYBACK")) {
                  WAApplication.instance.getDlnaServiceProvider().play();
                  status = "PLAYING";
               }

               // The new status is written to the device record straight away, so the button and
               // later checks see it before the device reports back. A status outside the three
               // handled values is written back unchanged.
               myDeviceInfo.setPlayStatus(status);
               this.updatePlayButton(status);
            } else {
               this.pushTracksToPlayer(0);
            }
         }
      }

   }

   /**
    * Checks whether the device's current track belongs to this list: a row counts only when its
    * title, album and artist all equal the device's values. Returns false with no current device.
    */
   private boolean isCurrentListPlaying() {
      boolean playing = false;
      DeviceItem myDevice = WAApplication.instance.currentDevice;
      if (myDevice != null) {
         DeviceInfoExt myDeviceInfo = myDevice.deviceInfoExt;
         List<TiDalTracksBaseItem> items = this.tracksAdapter.getItems();

         for(int i = 0; i < items.size(); ++i) {
            // Each row is used directly as an AlbumInfo, so the three fields compared are read
            // from the row itself.
            AlbumInfo ai = items.get(i);
            if (myDeviceInfo.albumInfo.title.equals(ai.title) && myDeviceInfo.albumInfo.album.equals(ai.album) && myDeviceInfo.albumInfo.artist.equals(ai.artist)) {
               playing = true;
               break;
            }
         }
      }

      return playing;
   }

   /**
    * Posted to the handler so it can be called from any thread. STOPPED and PAUSED_PLAYBACK both
    * set the pause-named drawable and PLAYING the play-named one; other states and alarm mode
    * leave the button unchanged.
    */
   private void updatePlayButton(final String state) {
      if (!this.bAlarmMode) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               if (state.equals("STOPPED")) {
                  FragTabMyMusicTracksDetail.this.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
               } else if (state.equals("PLAYING")) {
                  FragTabMyMusicTracksDetail.this.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
               } else if (state.equals("PAUSED_PLAYBACK")) {
                  FragTabMyMusicTracksDetail.this.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
               }

            }
         });
      }

   }

   /**
    * Called after the track list is filled: if the device is playing this list the button mirrors
    * the device status, otherwise it is drawn as STOPPED. With rows present but no current device
    * it returns before notifying the adapter.
    */
   public void setupPullToRefreshTracks() {
      if (this.tracksAdapter != null) {
         if (this.tracksAdapter.getItems().size() > 0) {
            DeviceItem myDevice = WAApplication.instance.currentDevice;
            if (myDevice == null) {
               return;
            }

            DeviceInfoExt myDeviceInfo = myDevice.deviceInfoExt;
            if (this.isCurrentListPlaying()) {
               this.updatePlayButton(myDeviceInfo.getPlayStatus());
            } else {
               this.updatePlayButton("STOPPED");
            }
         }

         this.tracksAdapter.notifyDataSetChanged();
      }

   }

   /**
    * Builds a preset from the current rows in the same way pushTracksToPlayer builds a queue, with
    * the same list id and URL rules. Nothing happens when the adapter is missing or has no rows.
    */
   private void presetTracks() {
      if (this.tracksAdapter != null) {
         List<TiDalTracksBaseItem> items = this.tracksAdapter.getItems();
         if (items != null && items.size() > 0) {
            List<AlbumInfo> albumInfos = new ArrayList<>();
            int albumInfoNum = items.size();

            for(int i = 0; i < albumInfoNum; ++i) {
               TiDalTracksBaseItem tm = items.get(i);
               AlbumInfo ai = TiDalTracksBaseItem.toAlbumInfo(tm);
               if (ai != null) {
                  albumInfos.add(ai);
               }
            }

            String aif = "";
            String u = "";
            if (this.currentItem instanceof TiDalPlaylistsTracksItem) {
               aif = ((TiDalPlaylistsTracksItem)this.currentItem).playlistUuid;
            } else if (this.sourceType.equals("albums")) {
               aif = "" + this.currentItem.albumId;
            } else if (!this.sourceType.equals("ALBUMS") && !this.sourceType.equals("EPSANDSINGLES") && !this.sourceType.equals("COMPILATIONS")) {
               aif = "" + this.currentItem.songId;
            } else {
               aif = "" + this.currentItem.songId;
            }

            if (this.sourceType.equals("playlists")) {
               u = TiDalRequestURLContent.itemTracksUrl("playlists", aif, 0, this.currentItem.track);
            } else {
               u = TiDalRequestURLContent.albumTracksUrl(aif, listOffset, this.currentItem.track);
            }

            PresetModeItem item = new PresetModeItem();
            item.activity = this.getActivity();
            item.view = this.tracksListView;
            item.createdAt = 0L;
            item.imageUrl = u;
            item.name = this.currentItem.title;
            item.position = 0;
            item.type = 0;
            item.source = this.currentItem.albumArtUri;
            item.albums = albumInfos;
            // Adding generateTimestampTag to the title makes presets saved from the same list get
            // different values here.
            item.songId = this.currentItem.title + PresetModeItem.generateTimestampTag();
            item.stationId = "Tidal";
            item.enabled = false;
            // The user name comes from the record stored for selectedUUID at the moment the preset
            // is made.
            item.deviceId = TiDalSharedPrefer.getInstance().getUserInfoById(this.selectedUUID).userName;
            this.doPresetAlbums(item);
         }
      }

   }

   /**
    * Runs after the counted loads finish, after a delete, and when a fragment-hide message
    * arrives. If both lists are empty it only hides the dialog and leaves the views as they were;
    * otherwise each section is shown or hidden separately on the handler.
    */
   private void refreshViews() {
      boolean albumsEmpty = this.otherAlbums == null || this.otherAlbums.size() == 0;
      boolean tracksEmpty = this.relatedTracks == null || this.relatedTracks.size() == 0;
      if (albumsEmpty && tracksEmpty) {
         WAApplication.instance.showLoading(this.getActivity(), false, null);
      } else {
         if (this.handler != null) {
            // Captured into finals because the posted Runnable needs them, and they fix the
            // emptiness seen at the time of the call.
            final boolean noAlbums = albumsEmpty;
            final boolean noRelated = tracksEmpty;
            this.handler.post(new Runnable() {
               @Override
               public void run() {
                  // The grid is shown only when setTrackContext enabled the section and
                  // otherAlbums has entries; in every other case it is GONE.
                  if (FragTabMyMusicTracksDetail.this.showAlbumsSection) {
                     if (noAlbums) {
                        FragTabMyMusicTracksDetail.this.albumsContainer.setVisibility(8);
                     } else {
                        FragTabMyMusicTracksDetail.this.albumsContainer.setVisibility(0);
                        FragTabMyMusicTracksDetail.this.albumsGridAdapter.setItems(FragTabMyMusicTracksDetail.this.otherAlbums);
                        FragTabMyMusicTracksDetail.this.albumsGridAdapter.notifyDataSetChanged();
                     }
                  } else {
                     FragTabMyMusicTracksDetail.this.albumsContainer.setVisibility(8);
                  }

                  if (noRelated) {
                     FragTabMyMusicTracksDetail.this.tracksListView.setVisibility(8);
                  } else {
                     FragTabMyMusicTracksDetail.this.tracksListView.setVisibility(0);
                     FragTabMyMusicTracksDetail.this.tracksAdapter.setItems(FragTabMyMusicTracksDetail.this.relatedTracks);
                     FragTabMyMusicTracksDetail.this.tracksAdapter.notifyDataSetChanged();
                     // Called after setItems so the play button is set from the rows now in the
                     // adapter.
                     FragTabMyMusicTracksDetail.this.setupPullToRefreshTracks();
                  }

               }
            });
         }

      }
   }

   /**
    * Fetches a list of the user's items to find out whether the current item is among them:
    * "playlists" asks for playlists, "artists" for artists, and the three album kinds (case
    * ignored) for albums. Any other sourceType sends no request, so the heart keeps its layout
    * look. It relies on userInfo, set in initView.
    */
   private void loadDetailTracks() {
      if (this.handler != null) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (FragTabMyMusicTracksDetail.this.sourceType.equalsIgnoreCase("playlists")) {
                    TiDalRequestAction.loadArtistTracks(FragTabMyMusicTracksDetail.this.userInfo.userId, "playlists", FragTabMyMusicTracksDetail.this.userInfo.sessionId, "320x214", 0, 9999, FragTabMyMusicTracksDetail.this.loadTracksCallback);
                } else if (!FragTabMyMusicTracksDetail.this.sourceType.equalsIgnoreCase("albums") && !FragTabMyMusicTracksDetail.this.sourceType.equalsIgnoreCase("EPSANDSINGLES") && !FragTabMyMusicTracksDetail.this.sourceType.equalsIgnoreCase("COMPILATIONS")) {
                    if (FragTabMyMusicTracksDetail.this.sourceType.equalsIgnoreCase("artists")) {
                        TiDalRequestAction.searchByType(FragTabMyMusicTracksDetail.this.userInfo.userId, "artists", FragTabMyMusicTracksDetail.this.userInfo.sessionId, "320x214", 0, 9999, FragTabMyMusicTracksDetail.this.loadTracksCallback);
                    }
                } else {
                    TiDalRequestAction.searchByType(FragTabMyMusicTracksDetail.this.userInfo.userId, "albums", FragTabMyMusicTracksDetail.this.userInfo.sessionId, "160x160", 0, 9999, FragTabMyMusicTracksDetail.this.loadTracksCallback);
                }
            }
         });
      }

   }

   /**
    * Compares by kind: playlists by uuid, albums by a non-zero albumId or by songId against the
    * row's albumId, singles and compilations by songId copied into albumId, artists by singerId.
    * For example, an album with albumId 0 and songId 42 fails the first test, matches a row with
    * albumId 42, and gets albumId set to 42. Any other kind returns false.
    */
   private boolean containsCurrentItem(List<TiDalTracksBaseItem> tracks) {
      this.currentTracks = tracks;
      boolean contains = false;
      if (this.currentTracks == null) {
         contains = false;
      } else {
         int nsize = this.currentTracks.size();

         for(int i = 0; i < nsize; ++i) {
            TiDalTracksBaseItem titem = this.currentTracks.get(i);
            if (this.sourceType.equalsIgnoreCase("playlists")) {
               // Both casts assume that, when sourceType is "playlists", the current item and
               // every returned row are TiDalPlaylistsTracksItem.
               String cid = ((TiDalPlaylistsTracksItem)this.currentItem).playlistUuid;
               String id = ((TiDalPlaylistsTracksItem)titem).playlistUuid;
               if (cid.equals(id)) {
                  contains = true;
                  break;
               }
            } else if (this.sourceType.equalsIgnoreCase("albums")) {
               long cid = this.currentItem.albumId;
               long id = titem.albumId;
               if (cid == id && cid != 0L) {
                  this.currentItem.albumId = cid;
                  contains = true;
                  break;
               }

               cid = this.currentItem.songId;
               id = titem.albumId;
               if (cid == id) {
                  this.currentItem.albumId = cid;
                  contains = true;
                  break;
               }
            } else if (this.sourceType.equalsIgnoreCase("EPSANDSINGLES")) {
               // The copy is written on every pass, before any match, so albumId ends up equal to
               // songId even when no row matches.
               this.currentItem.albumId = this.currentItem.songId;
               if (this.currentItem.albumId == titem.albumId) {
                  contains = true;
                  break;
               }
            } else if (this.sourceType.equalsIgnoreCase("COMPILATIONS")) {
               this.currentItem.albumId = this.currentItem.songId;
               if (this.currentItem.albumId == titem.albumId) {
                  contains = true;
                  break;
               }
            } else if (this.sourceType.equalsIgnoreCase("artists")) {
               if (this.currentItem.singerId == titem.singerId) {
                  contains = true;
                  break;
               }
            }
         }
      }

      return contains;
   }

   /**
    * Posted to the handler so loadTracksCallback can call it from whatever thread reports an
    * error.
    */
   private void updateFavoriteButton() {
      if (this.handler != null) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               if (FragTabMyMusicTracksDetail.this.isFavorite) {
                  FragTabMyMusicTracksDetail.this.heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
               } else {
                  FragTabMyMusicTracksDetail.this.heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
               }

            }
         });
      }

   }

   /**
    * Starts the first counted load, so it also opens the dialog that the counted callbacks close;
    * the 15-second timer hides it if no answer comes. The id rules match addToFavorites and
    * pushTracksToPlayer.
    */
   private void loadTracks() {
      WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("tidal_Please_wait"));
      this.handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            WAApplication.instance.showLoading(FragTabMyMusicTracksDetail.this.getActivity(), false, null);
         }
      }, 15000);
      this.showEmptyView(false);
      String type = "";
      if (this.currentItem instanceof TiDalPlaylistsTracksItem) {
         type = ((TiDalPlaylistsTracksItem)this.currentItem).playlistUuid;
      } else if (this.sourceType.equals("albums")) {
         type = "" + this.currentItem.albumId;
      } else if (!this.sourceType.equals("ALBUMS") && !this.sourceType.equals("EPSANDSINGLES") && !this.sourceType.equals("COMPILATIONS")) {
         type = "" + this.currentItem.songId;
      } else {
         type = "" + this.currentItem.songId;
      }

      // Case-sensitive: only exactly "playlists" takes the playlist request. Both requests pass
      // the shared offset and currentItem.track and answer to loadRelatedCallback.
      if (this.sourceType.equals("playlists")) {
         TiDalRequestAction.loadSearchResults("playlists", type, "320x320", "", listOffset, this.currentItem.track, this.loadRelatedCallback);
      } else {
         TiDalRequestAction.loadTracksByRef(type, "320x320", "", listOffset, this.currentItem.track, this.loadRelatedCallback);
      }

   }

   @Override
   public void update(Observable observable, Object data) {
      // The base class handles the message first; this page then redraws its lists when a
      // fragment-hide message arrives.
      super.update(observable, data);
      if (data instanceof MessageMenuObject && ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
         this.refreshViews();
      }

   }

   @Override
   public void initUtils() {
      super.initUtils();
      this.applyTextDrawables();
   }

   /**
    * Tints the "other albums" icon with the icon color and the "more" arrow with the text color.
    * setBounds is needed because setCompoundDrawables, unlike its intrinsic-bounds variant, draws
    * nothing for a drawable without bounds. Each drawable is set only when tinting returned one,
    * while the text colors are always applied.
    */
   private void applyTextDrawables() {
      int tc = GlobalUIConfig.textColor;
      int gc = GlobalUIConfig.iconColor;
      Drawable dra = this.resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
      dra = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, dra, gc);
      if (dra != null) {
         dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
         this.albumsGroupLabel.setCompoundDrawables(dra, null, null, null);
      }

      this.albumsGroupLabel.setTextColor(tc);
      dra = this.resources.getDrawable(R.drawable.select_icon_menu_local_more);
      dra = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, dra, GlobalUIConfig.textColor);
      if (dra != null) {
         dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
         this.albumsMoreView.setCompoundDrawables(null, null, dra, null);
      }

      this.albumsMoreView.setTextColor(tc);
   }
}
