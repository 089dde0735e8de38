/*
 * Shows one Deezer playlist as a pull-to-refresh track list, with a header that holds the cover, a
 * track count and total duration, and a play button. Creating the view wires the buttons and
 * adapter callbacks. onResume fetches the playlist detail when no tracks are loaded yet, and
 * applyPlaylistDetail fills the adapter, header and play-button state from the result.
 * Options-dialog actions (delete playlist, remove track, favourite lookup) find an action entry
 * among an entry's children, request its summary, and handle the reply in inner listeners. Each
 * listener retries three times and then asks for the Deezer user info again. The field
 * currentPosition, shared with the favourite listener, discards replies that no longer match the
 * dialog.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.adapter.deezer.DeezerTrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Playlist detail page built on FragDeezerBase; cview, listView, handler and the options dialog
 * come from that base.
 */
public class FragDeezerPlaylistDetail extends FragDeezerBase {
   View header;
   private ImageView playlistImage = null;
   private TextView infoText = null;
   private Button playButton;
   private Button backButton;
   private Button moreButton;
   private TextView title;
   private DeezerEntry playlist = null;
   private DeezerTrackAdapter trackAdapter = null;
   /**
    * Shared by the back, more and play buttons; it tells them apart by comparing the view with the
    * stored button fields, so those fields must be set before bindSlots runs.
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         if(v == backButton) {
            FragTabUtils.popBackStack2(FragDeezerPlaylistDetail.this.getActivity());
         } else if(v == moreButton) {
            FragDeezerPlaylistDetail.this.showPlaylistOptions(FragDeezerPlaylistDetail.this.playlist);
         } else if(v == playButton) {
            FragDeezerPlaylistDetail.this.togglePlayback();
         }

      }
   };
   /**
    * When true and playlists is set, a successful delete removes this playlist from that list page
    * and leaves this page.
    */
   private boolean notifyOnDelete = false;
   private FragDeezerPlaylists playlists = null;

   /**
    * Replaces the stored playlist only when the new one is non-null and its summary differs, so
    * setting the same playlist again keeps the object that may already hold loaded tracks. The old
    * playlist's summary must be non-null for the comparison.
    */
   public void setPlaylist(DeezerEntry playlist) {
      if(playlist != null && (this.playlist == null || !this.playlist.summary.equals(playlist.summary))) {
         this.playlist = playlist;
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The inflated view is kept in cview and reused, so setup runs once even when the fragment's
      // view is asked for again.
      if(cview == null) {
         cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
         this.initView();
         // bindSlots needs the buttons and adapter created by initView, including the play button
         // made in addPlaylistHeader, so this order must hold.
         this.bindSlots();
         this.initUtils();
      }

      return cview;
   }

   @Override
   public void initView() {
      this.header = cview.findViewById(R.id.vheader);
      this.header.setVisibility(View.VISIBLE);
      this.title = (TextView)cview.findViewById(R.id.vtitle);
      // The title reflects only the playlist set before the view is built; later detail loads do
      // not change it.
      this.title.setText(this.playlist == null?"":this.playlist.title.toUpperCase());
      this.backButton = (Button)cview.findViewById(R.id.vback);
      this.moreButton = (Button)cview.findViewById(R.id.vmore);
      this.moreButton.setVisibility(View.VISIBLE);
      this.initPageView(cview);
      this.moreButton.setBackgroundResource(R.drawable.select_icon_more);
      this.listView = (PTRListView)cview.findViewById(R.id.vlist);
      this.listView.getRefreshableView().setDivider(null);
      this.trackAdapter = new DeezerTrackAdapter(this);
      this.listView.setAdapter(this.trackAdapter);
      // Tracks already present on the playlist are shown at once; otherwise the list stays empty
      // until onResume loads them.
      if(this.playlist != null && this.playlist.content != null && this.playlist.content.entries != null && this.playlist.content.entries.size() > 0) {
         this.trackAdapter.setEntries(this.playlist.content.entries);
      }

      this.addPlaylistHeader(this.playlist);
   }

   private void addPlaylistHeader(DeezerEntry playlist) {
      // The header is inflated on its own and added as a list header view, so it scrolls with the
      // tracks.
      View header = LayoutInflater.from(this.getActivity()).inflate(R.layout.deezer_playlist_header, null);
      header.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.scanCount, WAApplication.instance.scanCount));
      this.playlistImage = (ImageView)header.findViewById(R.id.playlist_image);
      this.infoText = (TextView)header.findViewById(R.id.playlist_info);
      this.playButton = (Button)header.findViewById(R.id.vplay);
      this.listView.getRefreshableView().addHeaderView(header);
      // With no playlist, the header stays without cover or summary; with a playlist but no
      // content, only the cover is set.
      if(playlist != null) {
         String coverUrl = DeezerEntry.pickCoverUrl(playlist.images);
         this.loadCoverImage(this.playlistImage, coverUrl);
         if(playlist.content != null) {
            String summary = this.buildSummary(playlist.content.entries);
            this.infoText.setText(summary);
         }
      }

   }

   // Builds "<track count> Tracks · <total duration>" for the header.
   private String buildSummary(List<DeezerEntry> entries) {
      // Null or empty lists give an empty string. For three entries lasting 200, 180 and 240
      // seconds, the sum is 620, formatted as 00:10:20, giving "3 <Tracks text> · 00:10:20". The
      // count includes null entries, but null entries add nothing to the duration.
      if(entries != null && entries.size() != 0) {
         int count = entries.size();
         int duration = 0;
         String summary;

         for(int i = 0; i < entries.size(); ++i) {
            DeezerEntry entry = entries.get(i);
            if(entry != null) {
               duration += entry.duration;
            }
         }

         summary = formatDuration(duration);
         summary = count + " " + SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Tracks") + " \u00b7 " + summary;
         return summary;
      } else {
         return "";
      }
   }

   /**
    * Turns seconds into a zero-padded time string. For 3725: hour 1, remainder 125, minutes 2,
    * seconds 5, giving "01:02:05". For 125, the hour is 0, so the "00:" prefix gives "00:02:05".
    * Hours of 100 or more print with three digits.
    */
   public static String formatDuration(long duration) {
      long hour1 = duration / 3600L;
      long duration1 = duration % 3600L;
      long minutes1 = duration1 / 60L;
      long second1 = duration1 % 60L;
      String timestr;
      if(hour1 <= 0L) {
         timestr = "00:" + (minutes1 < 10L?"0":"") + minutes1 + ":" + (second1 < 10L?"0":"") + second1;
      } else {
         timestr = (hour1 < 10L?"0":"") + hour1 + ":" + (minutes1 < 10L?"0":"") + minutes1 + ":" + (second1 < 10L?"0":"") + second1;
      }

      return timestr;
   }

   @Override
   public void bindSlots() {
      this.backButton.setOnClickListener(this.clickListener);
      this.moreButton.setOnClickListener(this.clickListener);
      if(this.playButton != null) {
         this.playButton.setOnClickListener(this.clickListener);
      }

      // A row click starts playback of the whole playlist at the clicked position. A track whose
      // items are null is treated as unavailable and only shows a toast.
      this.trackAdapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
         @Override
         public void onItemClick(int position, List<DeezerEntry> entries) {
            if(entries.get(position) != null) {
               if(entries.get(position).items == null) {
                  WAApplication.instance.showToast(FragDeezerPlaylistDetail.this.getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
               } else {
                  if(position >= 0 && position < entries.size()) {
                     // The queue source names the playlist and uses its summary as the search URL.
                     // One blank AlbumInfo is pushed per list entry, so the queue length and the
                     // start position line up with the list.
                     SourceItemBase source = new SourceItemBase();
                     source.name = FragDeezerPlaylistDetail.this.playlist.title;
                     source.source = "Deezer";
                     source.searchUrl = FragDeezerPlaylistDetail.this.playlist.summary;
                     ArrayList<AlbumInfo> entries1 = new ArrayList<>();

                     for(int i = 0; i < entries.size(); ++i) {
                        entries1.add(new AlbumInfo());
                     }

                     MusicPushHelper.pushPlayQueue(source, entries1, position, new Object[0]);
                     FragDeezerPlaylistDetail.this.showDefaultLoading(true);
                  }

               }
            }
         }
      });
      // The more button on a track row fills the options dialog with just that track, sets options
      // 6 and 7, and derives the rest from the track's child action entries.
      this.trackAdapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {
         @Override
         public void onItemMoreClick(int position, List<DeezerEntry> entries) {
            if(entries != null && entries.get(position) != null) {
               DeezerEntry entry = entries.get(position);
               List albumInfos = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.fromEntry(entry)});
               FragDeezerPlaylistDetail.this.setAlbumInfos(albumInfos, 0);
               FragDeezerPlaylistDetail.this.setOptionsEnabled(true, new int[]{6, 7});
               FragDeezerPlaylistDetail.this.updateOptionsFromEntries(entry.children);
               FragDeezerPlaylistDetail.this.checkFavoriteStatus(entries, position);
               // Tracks without items get a separate setup for option 5; playable tracks let the
               // base class refresh all option states.
               if(entry.items == null) {
                  FragDeezerPlaylistDetail.this.setOptionsEnabled(true, new int[]{5});
                  FragDeezerPlaylistDetail.this.setOptionEnabled(5, false);
               } else {
                  FragDeezerPlaylistDetail.this.refreshOptionsState();
               }

               FragDeezerPlaylistDetail.this.showDlg(FragDeezerPlaylistDetail.this.cview);
            }

         }
      });
   }

   @Override
   public void initUtils() {
   }

   @Override
   public void onResume() {
      super.onResume();
      LogsUtil.logVerbose("Deezer", "onResume....");
      // Loading starts only when a playlist is known and the adapter is still empty, so returning
      // to a filled page does not refetch.
      if(this.playlist != null && (this.trackAdapter.getEntries() == null || this.trackAdapter.getEntries().size() == 0)) {
         this.showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
         // The listener handles the asynchronous reply. The value returned right away is applied
         // with isAdd true, so an empty result here leaves the loading indicator for the listener
         // path to clear.
         DeezerEntry entry = DeezerRequestAction.getEntry(this.playlist.summary, new FragDeezerPlaylistDetail.PlaylistEntryListener(this.playlist.summary));
         this.applyPlaylistDetail(entry, true);
      }

   }

   private void applyPlaylistDetail(DeezerEntry detail, boolean isAdd) {
      // Results with no track entries are not applied, so the current list stays as it is.
      boolean isOkToApply = detail != null && detail.content != null && detail.content.entries != null && detail.content.entries.size() > 0;
      if(!isOkToApply) {
         if(!isAdd) {
            WAApplication.instance.showLoading(this.getActivity(), false, null);
         }

      } else {
         // A usable result replaces the stored playlist, which later actions (play, delete,
         // remove) read.
         this.playlist = detail;
         this.trackAdapter.setEntries(detail.content.entries);
         String summary = this.buildSummary(detail.content.entries);
         this.infoText.setText(summary);
         String coverUrl = DeezerEntry.pickCoverUrl(detail.images);
         this.loadCoverImage(this.playlistImage, coverUrl);
         WAApplication.instance.showLoading(this.getActivity(), false, null);
         // Called for its side effect of syncing the play button with the device's current track;
         // the return value is unused.
         this.isPlayingPlaylist(detail.content.entries);
      }
   }

   private void showPlaylistOptions(DeezerEntry playlist) {
      // The dialog only opens when the playlist has child action entries. Passing -1 as the
      // position marks the favourite lookup as belonging to the playlist itself.
      if(playlist != null && playlist.children != null && playlist.children.size() != 0) {
         List albumInfos = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.fromEntry(playlist)});
         this.setAlbumInfos(albumInfos, 0);
         this.updateOptionsFromEntries(playlist.children);
         this.setOptionsEnabled(false, new int[]{5, 6, 7});
         this.checkFavoriteStatus(playlist, -1);
         this.showDlg(this.cview);
      }
   }

   private void checkFavoriteStatus(DeezerEntry playlist, int position) {
      // The lookup is made only if some child key contains favorite.insert or favorite.remove,
      // checked in lower case. Storing currentPosition first lets the reply check that the dialog
      // still belongs to the same item.
      if(playlist != null && playlist.children != null && playlist.children.size() != 0) {
         boolean hasInsert = false;

         for(int i = 0; i < playlist.children.size(); ++i) {
            DeezerEntry str = playlist.children.get(i);
            if(str.key.toLowerCase().contains("favorite.insert") || str.key.toLowerCase().contains("favorite.remove")) {
               hasInsert = true;
            }
         }

         if(hasInsert) {
            if(!StringUtils.isEmpty(playlist.summary)) {
               this.currentPosition = position;
               DeezerRequestAction.getEntry(playlist.summary, new FragDeezerPlaylistDetail.IsPlaylistInFavoriteListener(playlist, position));
            }
         }

      }
   }

   // Deletes the playlist shown in the options dialog.
   @Override
   protected void onNoOpOptionFour() {
      // Uses the dialog's selected album info. Only the first child whose key contains
      // playlist.delete is requested. The dialog is then dismissed even when no such child exists.
      if(this.hasMoreDialog()) {
         AlbumInfo albumInfo = this.dlgSongOptions.albumList.get(this.dlgSongOptions.selectedIndex);
         if(albumInfo != null && albumInfo instanceof DeezerAlbumInfo) {
            DeezerAlbumInfo info = (DeezerAlbumInfo)albumInfo;
            if(info.entry != null && info.entry.children != null && info.entry.children.size() != 0) {
               for(int i = 0; i < info.entry.children.size(); ++i) {
                  DeezerEntry entry = info.entry.children.get(i);
                  if(entry.key.contains("playlist.delete")) {
                     DeezerRequestAction.getEntry(entry.summary, new FragDeezerPlaylistDetail.DeletePlaylistListener(entry.summary));
                     break;
                  }
               }

               if(this.dlgSongOptions != null && this.dlgSongOptions.isShowing()) {
                  this.dlgSongOptions.dismiss();
               }

            }
         }
      }
   }

   /**
    * Set by the page that opens this one, so a delete can update that page's list.
    */
   public void setDeleteCallback(boolean notifyOnDelete, FragDeezerPlaylists playlists) {
      this.notifyOnDelete = notifyOnDelete;
      this.playlists = playlists;
   }

   // Removes the track shown in the options dialog from this playlist.
   @Override
   protected void onNoOpOptionThree() {
      // Mirrors the delete option. The request uses the first playlist.remove child's summary, and
      // the track entry is passed on so the reply can drop it from the list.
      if(this.hasMoreDialog()) {
         AlbumInfo albumInfo = this.dlgSongOptions.albumList.get(this.dlgSongOptions.selectedIndex);
         if(albumInfo != null && albumInfo instanceof DeezerAlbumInfo) {
            DeezerAlbumInfo info = (DeezerAlbumInfo)albumInfo;
            if(info.entry != null && info.entry.children != null && info.entry.children.size() != 0) {
               for(int i = 0; i < info.entry.children.size(); ++i) {
                  DeezerEntry entry = info.entry.children.get(i);
                  if(entry.key.contains("playlist.remove")) {
                     DeezerRequestAction.getEntry(entry.summary, new FragDeezerPlaylistDetail.RemoveFromPlaylistListener(entry.summary, info.entry));
                     break;
                  }
               }

               if(this.dlgSongOptions != null && this.dlgSongOptions.isShowing()) {
                  this.dlgSongOptions.dismiss();
               }

            }
         }
      }
   }

   @Override
   protected void removeFavorite() {
      super.removeFavorite();
   }

   /**
    * Maps the device status to a button drawable. STOPPED and PAUSED_PLAYBACK both use the pause
    * drawable, while PLAYING uses the play drawable. Other statuses leave the button unchanged,
    * and a null status cannot be passed.
    */
   private void updatePlayButton(String playStatus) {
      if(this.playButton != null) {
         if(playStatus.equals("STOPPED")) {
            this.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
         } else if(playStatus.equals("PLAYING")) {
            this.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
         } else if(playStatus.equals("PAUSED_PLAYBACK")) {
            this.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
         }

      }
   }

   /**
    * Does nothing without a current device. If the device is playing one of these tracks, it steps
    * STOPPED to PLAYING, PLAYING to PAUSED_PLAYBACK, and PAUSED_PLAYBACK to PLAYING through the
    * DLNA provider. Any other status is kept.
    */
   private void togglePlayback() {
      DeviceItem deviceItem = WAApplication.instance.currentDevice;
      if(deviceItem != null) {
         DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;
         List<DeezerEntry> trackEntries = this.trackAdapter.getEntries();
         if(this.isPlayingPlaylist(trackEntries)) {
            String status = deviceInfo.getPlayStatus();
            String newStatus = status;
            if(status.equals("STOPPED")) {
               newStatus = "PLAYING";
               WAApplication.instance.getDlnaServiceProvider().play();
            } else if(status.equals("PLAYING")) {
               newStatus = "PAUSED_PLAYBACK";
               WAApplication.instance.getDlnaServiceProvider().pause();
            } else if(status.equals("PAUSED_PLAYBACK")) {
               newStatus = "PLAYING";
               WAApplication.instance.getDlnaServiceProvider().play();
            }

            // The new status is written locally before the device reports back, so the button
            // changes at once.
            deviceInfo.setPlayStatus(newStatus);
            this.updatePlayButton(newStatus);
         } else if(trackEntries != null && trackEntries.size() != 0) {
            if(trackEntries.get(0).items == null) {
               WAApplication.instance.showToast(this.getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
            } else {
               SourceItemBase _itemBase = new SourceItemBase();
               _itemBase.name = this.playlist.title;
               _itemBase.source = "Deezer";
               _itemBase.searchUrl = this.playlist.summary;
               List albumInfos = Arrays.asList(new AlbumInfo[]{new AlbumInfo()});
               MusicPushHelper.pushPlayQueue(_itemBase, albumInfos, 0, new Object[0]);
               this.showDefaultLoading(true);
            }
         }

      }
   }

   // Returns true if the device is currently playing one of the given tracks; also syncs the play button.
   private boolean isPlayingPlaylist(List<DeezerEntry> entries) {
      // A device source name that does not contain Deezer returns false without touching the
      // button. An empty list with a Deezer source resets the button to the STOPPED look. The
      // first matching track ends the scan.
      DeviceItem deviceItem = WAApplication.instance.currentDevice;
      if(deviceItem != null) {
         DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;
         String sourceName = deviceInfo.getSourceName();
         if(sourceName != null && sourceName.contains("Deezer")) {
            if(entries != null && entries.size() != 0) {
               for(int i = 0; i < entries.size(); ++i) {
                  DeezerEntry entry = entries.get(i);
                  boolean currentTrack = this.isCurrentTrack(entry);
                  if(currentTrack) {
                     this.updatePlayButton(deviceInfo.getPlayStatus());
                     return true;
                  }
               }
            } else {
               this.updatePlayButton("STOPPED");
            }
         }
      }

      return false;
   }

   /**
    * A track matches when its key contains the device's current songId and its title matches. It
    * must also have an album whose title equals the current info's artist field. Device info that
    * is not DeezerAlbumInfo never matches.
    */
   protected boolean isCurrentTrack(DeezerEntry entry) {
      DeviceItem deviceItem = WAApplication.instance.currentDevice;
      if(deviceItem == null) {
         return false;
      } else {
         DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;
         String sourceName = deviceInfo.getSourceName();
         boolean isCurrentTrack = false;
         if(sourceName != null && sourceName.contains("Deezer")) {
            if(!(deviceInfo.albumInfo instanceof DeezerAlbumInfo)) {
               return false;
            }

            DeezerAlbumInfo current = (DeezerAlbumInfo)deviceInfo.albumInfo;
            isCurrentTrack = entry.key.contains("" + current.songId) && entry.title.equals(current.title) && entry.album != null && entry.album.title.equals(current.artist);
         }

         return isCurrentTrack;
      }
   }

   @Override
   public void update(Observable observable, Object data) {
      super.update(observable, data);
      // When a fragment-hide message arrives, the list and play button are refreshed through the
      // handler, because the observer callback may run off the thread that owns the views.
      if(data instanceof MessageMenuObject && ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               if(FragDeezerPlaylistDetail.this.trackAdapter != null) {
                  FragDeezerPlaylistDetail.this.trackAdapter.notifyDataSetChanged();
                  FragDeezerPlaylistDetail.this.isPlayingPlaylist(FragDeezerPlaylistDetail.this.trackAdapter.getEntries());
               }

            }
         });
      }

   }

   /**
    * Handles the reply to a delete-playlist action request; playlistId holds the action's summary,
    * which is requested again on retry.
    */
   class DeletePlaylistListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
      private String playlistId;
      private int failCount = 0;

      public DeletePlaylistListener(String playlistId) {
         this.playlistId = playlistId;
      }

      @Override
      public void onSuccess(DeezerEntry entry) {
         if(entry != null) {
            this.failCount = 0;
            WAApplication.instance.showToast(FragDeezerPlaylistDetail.this.getActivity(), true, entry.releaseDate);
            if(FragDeezerPlaylistDetail.this.notifyOnDelete && FragDeezerPlaylistDetail.this.playlists != null) {
               DeezerEntry pl = FragDeezerPlaylistDetail.this.playlist;
               FragDeezerPlaylistDetail.this.playlists.removeEntry(pl);
               FragTabUtils.popBackStack2(FragDeezerPlaylistDetail.this.getActivity());
            }
         }

      }

      // Retries up to 3 times, then re-requests authorization.
      @Override
      public void onError(Throwable error) {
         // failCount counts errors; errors one to three resend the request, and the fourth falls
         // through to the user-info request with no listener.
         ++this.failCount;
         if(this.failCount <= 3) {
            DeezerRequestAction.getEntry(this.playlistId, this);
         } else {
            LogsUtil.logVerbose("Deezer", "FragDeezerPlaylistDetail中deletePlaylist失败超过3次");
            FragDeezerPlaylistDetail.this.requestDeezerUserInfo((FragDeezerBase.AuthorizationListener)null);
         }

      }
   }

   /**
    * Handles the reply to a remove-from-playlist request; target is the track to drop from the
    * shown list.
    */
   class RemoveFromPlaylistListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
      private DeezerEntry target;
      private String playlistId;
      private int failCount = 0;

      public RemoveFromPlaylistListener(String playlistId, DeezerEntry target) {
         this.playlistId = playlistId;
         this.target = target;
      }

      @Override
      public void onSuccess(DeezerEntry entry) {
         if(entry != null) {
            this.failCount = 0;
            WAApplication.instance.showToast(FragDeezerPlaylistDetail.this.getActivity(), true, entry.releaseDate);
            if(this.target != null) {
               List<DeezerEntry> entries = FragDeezerPlaylistDetail.this.trackAdapter.getEntries();
               if(entries == null || entries.size() == 0) {
                  return;
               }

               // Walks backwards so removing an item does not skip the next one; every entry
               // sharing the target's key is removed, so duplicates go too.
               for(int i = entries.size() - 1; i >= 0; --i) {
                  DeezerEntry pl = entries.get(i);
                  if(pl != null && pl.key.equals(this.target.key)) {
                     entries.remove(i);
                  }
               }

               // The header summary is rebuilt from the trimmed list. The playlist is then
               // requested again with no listener, so this code makes no use of the reply.
               FragDeezerPlaylistDetail.this.trackAdapter.setEntries(entries);
               String summary = FragDeezerPlaylistDetail.this.buildSummary(FragDeezerPlaylistDetail.this.trackAdapter.getEntries());
               FragDeezerPlaylistDetail.this.infoText.setText(summary);
               DeezerRequestAction.getEntry(FragDeezerPlaylistDetail.this.playlist.summary, null);
            }
         }

      }

      @Override
      public void onError(Throwable error) {
         ++this.failCount;
         if(this.failCount <= 3) {
            // Retries only with a non-empty action id; otherwise an error below the limit is
            // dropped silently.
            if(!StringUtils.isEmpty(this.playlistId)) {
               DeezerRequestAction.getEntry(this.playlistId, this);
            }
         } else {
            LogsUtil.logVerbose("Deezer", "FragDeezerPlaylistDetail中optionRemoveFromPlaylist失败超过3次");
            FragDeezerPlaylistDetail.this.requestDeezerUserInfo((FragDeezerBase.AuthorizationListener)null);
         }

      }
   }

   /**
    * Handles the favourite-status lookup for either the playlist (index -1) or a track row (its
    * position).
    */
   class IsPlaylistInFavoriteListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
      private DeezerEntry entry;
      private int index;
      private int failCount = 0;

      public IsPlaylistInFavoriteListener(DeezerEntry entry, int index) {
         this.entry = entry;
         this.index = index;
      }

      @Override
      public void onSuccess(DeezerEntry result) {
         if(result != null) {
            this.failCount = 0;
            if(result.children != null && result.children.size() != 0) {
               // The reply is applied only while the dialog is absent or still showing, and only
               // if currentPosition still equals this index. A reply for a row whose dialog was
               // replaced is ignored.
               if(FragDeezerPlaylistDetail.this.dlgSongOptions == null || FragDeezerPlaylistDetail.this.dlgSongOptions.isShowing()) {
                  // Only refresh if the dialog still belongs to the same item.
                  if(FragDeezerPlaylistDetail.this.currentPosition == this.index) {
                     // Overwrites the entry's children with the fresh action list, then rebuilds
                     // the dialog options from them and shows the dialog again.
                     this.entry.children = result.children;
                     List albumInfos = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.fromEntry(this.entry)});
                     FragDeezerPlaylistDetail.this.setAlbumInfos(albumInfos, 0);
                     FragDeezerPlaylistDetail.this.updateOptionsFromEntries(this.entry.children);
                     FragDeezerPlaylistDetail.this.showDlg(FragDeezerPlaylistDetail.this.cview);
                  }

               }
            }
         }
      }

      @Override
      public void onError(Throwable error) {
         ++this.failCount;
         if(this.failCount <= 3) {
            // Retries with the entry's own summary, the same request checkFavoriteStatus made.
            DeezerRequestAction.getEntry(this.entry.summary, this);
         } else {
            LogsUtil.logVerbose("Deezer", "FragDeezerPlaylistDetail获取Playlist的Favorite状态失败次数超过3次");
            FragDeezerPlaylistDetail.this.requestDeezerUserInfo((FragDeezerBase.AuthorizationListener)null);
         }

      }
   }

   /**
    * Handles the playlist detail requested in onResume.
    */
   class PlaylistEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
      private String playlistId;
      private int failCount = 0;

      public PlaylistEntryListener(String playlistId) {
         this.playlistId = playlistId;
      }

      @Override
      public void onSuccess(DeezerEntry detail) {
         if(detail != null) {
            this.failCount = 0;
            // Applied with isAdd false, so even an empty result hides the loading indicator.
            FragDeezerPlaylistDetail.this.applyPlaylistDetail(detail, false);
         }

      }

      @Override
      public void onError(Throwable error) {
         ++this.failCount;
         if(this.failCount <= 3) {
            DeezerRequestAction.getEntry(this.playlistId, this);
         } else {
            // After the last retry the loading indicator is hidden here, since no result will
            // arrive to do it.
            WAApplication.instance.showLoading(FragDeezerPlaylistDetail.this.getActivity(), false, null);
            LogsUtil.logVerbose("Deezer", "FragDeezerPlaylistDetail中获取playlistDetail失败次数超过3次");
            FragDeezerPlaylistDetail.this.requestDeezerUserInfo((FragDeezerBase.AuthorizationListener)null);
         }

      }
   }
}
