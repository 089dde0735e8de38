/*
 * Shows a track list, one row per AlbumInfo: title, "artist-album", duration, a quality icon and a
 * "more" button. The title of the row that matches the track playing on WAApplication's current
 * device gets the song-title colour. Row taps go to OnAdapterItemClickListener and more-button
 * taps go to OnAlbumItemClickListener. Both receive the row index and the full album list.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.FontManager;

import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class FragContentBaseAdapter extends BaseAdapter
{
  /**
   * Both listeners are optional; each is checked for null when its click happens.
   */
  FragContentBaseAdapter.OnAlbumItemClickListener albumMenuListener;
  FragContentBaseAdapter.OnAdapterItemClickListener itemClickListener;
  private Context context;
  private List<AlbumInfo> albums;

  public FragContentBaseAdapter(Context context, List<AlbumInfo> albums)
  {
    this.context = context;
    this.albums = albums;
  }

  public List<AlbumInfo> getAlbums()
  {
    return this.albums;
  }

  @Override
  public int getCount()
  {
    // A null list counts as zero rows.
    return this.albums == null ? 0 : this.albums.size();
  }

  @Override
  public Object getItem(int position)
  {
    return position;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(final int position, View view, ViewGroup parent)
  {
    HolderView holder;
    if (view == null)
    {
      holder = new HolderView();
      View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_msc_search_ttpod, null);
      holder.songImage = ((ImageView)itemView.findViewById(R.id.vsong_img));
      holder.duration = ((TextView)itemView.findViewById(R.id.vsong_duration));
      holder.moreButton = ((ImageView)itemView.findViewById(R.id.vmore));
      holder.singerName = ((TextView)itemView.findViewById(R.id.vsong_singername));
      holder.songName = ((TextView)itemView.findViewById(R.id.vsong_name));
      holder.root = itemView;
      itemView.setTag(holder);
      FontManager.applyFont((ViewGroup)itemView);
      view = itemView;
    }
    else
    {
      holder = (HolderView)view.getTag();
    }
    AlbumInfo albumInfo = this.albums.get(position);
    // The image view is always hidden in this adapter.
    holder.songImage.setVisibility(View.GONE);
    holder.songName.setText(albumInfo.title);
    // Joined with a dash, for example artist "A" and album "B" show as "A-B".
    holder.singerName.setText(albumInfo.artist + "-" + albumInfo.album);
    // Items with sortIndex 128 or higher show a quality icon at the right of the title.
    if ((holder.songName != null) && (albumInfo.sortIndex >= 128))
    {
      Drawable drawable = this.context.getResources().getDrawable(R.drawable.icon_music_hq);
      // setCompoundDrawables draws using the drawable's bounds, so the bounds must be set to its
      // minimum size first or the icon has no size.
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      holder.songName.setCompoundDrawables(null, null, drawable, null);
    }
    else
    {
      // Cleared so that a recycled row does not keep the icon from an earlier high-quality item.
      holder.songName.setCompoundDrawables(null, null, null, null);
    }
    if (holder.duration != null)
      holder.duration.setText(ModelUtil.toTimeString(albumInfo.duration / 1000L));
    holder.moreButton.setEnabled(true);
    holder.moreButton.setImageResource(R.drawable.select_icon_search_more);
    holder.moreButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        if (FragContentBaseAdapter.this.albumMenuListener != null)
          FragContentBaseAdapter.this.albumMenuListener.onAlbumClick(position, FragContentBaseAdapter.this.getAlbums());
      }
    });
    // With no current device the title colour is left as it was, so a recycled row keeps its
    // previous colour.
    if (WAApplication.instance.currentDevice != null)
    {
      DeviceInfoExt deviceInfo = WAApplication.instance.currentDevice.deviceInfoExt;
      int color = WAApplication.instance.getResources().getColor(R.color.song_title_fg);
      // Highlight the entry that matches the track currently playing on the device
      if ((deviceInfo.albumInfo.title.equals(albumInfo.title)) && (deviceInfo.albumInfo.album.equals(albumInfo.album)) && (deviceInfo.albumInfo.artist.equals(albumInfo.artist)))
        holder.songName.setTextColor(color);
      else
        holder.songName.setTextColor(this.context.getResources().getColor(R.color.white));
    }
    // The whole row is the click target; the more button has its own listener.
    holder.root.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        if (FragContentBaseAdapter.this.itemClickListener != null)
          FragContentBaseAdapter.this.itemClickListener.onItemClick(position, FragContentBaseAdapter.this.getAlbums());
      }
    });
    return view;
  }

  public static abstract interface OnAdapterItemClickListener
  {
    public abstract void onItemClick(int position, List<AlbumInfo> albums);
  }

  public static abstract interface OnAlbumItemClickListener
  {
    public abstract void onAlbumClick(int position, List<AlbumInfo> albums);
  }

  static class HolderView
  {
    View root;
    ImageView songImage;
    ImageView moreButton;
    TextView songName;
    TextView singerName;
    TextView duration;
  }
}
