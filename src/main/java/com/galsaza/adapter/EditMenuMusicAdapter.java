/*
 * Builds the edit-mode rows of the music folder menu: each row shows the folder name, a song count
 * with a singular or plural suffix, a tinted edit icon and a delete icon. Presses on the delete
 * and edit icons go to the optional IEditMenuAdapterListener along with the row index and the
 * whole folder list. The listener can then change that same list and refresh the adapter.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.model.MusicFolderItem;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.List;

public class EditMenuMusicAdapter extends BaseAdapter
{
  Context context;
  ListView listView;
  /**
   * Must be non-null, since getCount calls size() on it without a check; the same list object is
   * handed to the listener callbacks.
   */
  List<MusicFolderItem> folders;
  EditMenuMusicAdapter.IEditMenuAdapterListener listener;

  public EditMenuMusicAdapter(Context context, List<MusicFolderItem> folders, ListView listView)
  {
    this.context = context;
    this.folders = folders;
    this.listView = listView;
  }

  public List<MusicFolderItem> getFolders()
  {
    return this.folders;
  }

  @Override
  public int getCount()
  {
    return this.folders.size();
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
  public View getView(int position, View view, ViewGroup parent)
  {
    MenuHolderView holder;
    if (view == null)
    {
      holder = new MenuHolderView();
      view = LayoutInflater.from(this.context).inflate(R.layout.item_menu_edit_music, null);
      holder.deleteIcon = ((ImageView)view.findViewById(R.id.vdel));
      holder.title = ((TextView)view.findViewById(R.id.vtitle));
      holder.songCount = ((TextView)view.findViewById(R.id.vsongs));
      holder.editIcon = ((ImageView)view.findViewById(R.id.vedit));
      view.setTag(holder);
    }
    else
    {
      holder = (MenuHolderView)view.getTag();
    }
    if (AppConfig.useLargeFonts)
    {
      // Sizes are read as raw pixels (unit 0) from the dimension resources.
      holder.title.setTextSize(0, this.context.getResources().getDimension(R.dimen.font_18));
      holder.songCount.setTextSize(0, this.context.getResources().getDimension(R.dimen.font_15));
      holder.title.setTextColor(GlobalUIConfig.textColor);
    }
    else
    {
      holder.title.setTextColor(GlobalUIConfig.textColor);
    }
    MusicFolderItem folder = this.folders.get(position);
    holder.title.setText(folder.name);
    // A count of 0 or 1 takes the singular string, so 0 shows "0" plus the "mymusic__Song" text;
    // for example, a count of 3 shows "3" plus the "mymusic__Songs" text.
    if (folder.count <= 1)
      holder.songCount.setText(folder.count + SkinResourcesUtils.resolveString("mymusic__Song"));
    else
      holder.songCount.setText(folder.count + SkinResourcesUtils.resolveString("mymusic__Songs"));
    // The background is a state-list tint, so the edit icon switches between the text and
    // highlight colours with its pressed or selected state.
    Drawable drawable = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(this.context.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_bg)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.highlightColor));
    holder.editIcon.setBackground(drawable);
    holder.editIcon.setVisibility(0);
    holder.deleteIcon.setImageResource(R.drawable.select_icon_mymusic_del);
    // A new listener is set on every bind, replacing the one from the row's previous position, so
    // a recycled view always reports its current index.
    holder.deleteIcon.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        if (EditMenuMusicAdapter.this.listener != null)
          EditMenuMusicAdapter.this.listener.onItemDelete(position, EditMenuMusicAdapter.this.folders);
      }
    });
    holder.editIcon.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        if (EditMenuMusicAdapter.this.listener != null)
          EditMenuMusicAdapter.this.listener.onItemEdit(position, EditMenuMusicAdapter.this.folders);
      }
    });
    return view;
  }

  public void setListener(EditMenuMusicAdapter.IEditMenuAdapterListener listener)
  {
    this.listener = listener;
  }

  /**
   * Both callbacks receive the adapter's own folder list, not a copy, so any change the
   * implementer makes shows on the next notifyDataSetChanged.
   */
  public static abstract interface IEditMenuAdapterListener
  {
    public abstract void onItemDelete(int position, List<MusicFolderItem> folders);

    public abstract void onItemEdit(int position, List<MusicFolderItem> folders);
  }

  class MenuHolderView
  {
    public ImageView deleteIcon;
    public TextView title;
    public TextView songCount;
    public ImageView editIcon;
  }
}
