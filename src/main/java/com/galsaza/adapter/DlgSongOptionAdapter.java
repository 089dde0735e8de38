/*
 * Binds a list of song options to rows, each showing an icon and a label. The drawable is looked
 * up by the resource id kept in the item's position field, and tinted by the theme colour when
 * AppConfig asks for it. Disabled items get a dimmed icon and a fixed grey title. When
 * colour-state icons are enabled, that tinted icon is replaced by a state-list version. Callers
 * fill the adapter through setItems or by editing the list that getItems returns.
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

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SongOptionItem;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class DlgSongOptionAdapter extends BaseAdapter
{
  private Context context = null;
  private List<SongOptionItem> items = new ArrayList<>();

  public DlgSongOptionAdapter(Context context)
  {
    this.context = context;
  }

  @Override
  public int getCount()
  {
    // A null list is reported as zero rows, so setItems(null) gives an empty list rather than a
    // crash in getCount.
    return this.items == null ? 0 : this.items.size();
  }

  public List<SongOptionItem> getItems()
  {
    return this.items;
  }

  @Override
  public Object getItem(int position)
  {
    // Returns the index itself, not the SongOptionItem; callers that need the item read it from
    // getItems().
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
    HolderView holder;
    if (view == null)
    {
      holder = new HolderView();
      view = LayoutInflater.from(this.context).inflate(R.layout.item_song_option, null);
      holder.icon = ((ImageView)view.findViewById(R.id.vicon));
      holder.title = ((TextView)view.findViewById(R.id.vtitle));
      view.setTag(holder);
    }
    else
    {
      holder = (HolderView)view.getTag();
    }
    SongOptionItem item = this.items.get(position);
    // The item's position field holds a drawable resource id, not a row index.
    Drawable drawable = WAApplication.instance.getResources().getDrawable(item.position);
    if (AppConfig.tintIconsWithTheme)
      drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.themeColor);
    if (drawable != null)
      holder.icon.setImageDrawable(drawable);
    holder.title.setText(item.label);
    // The alpha is set on both branches, and so is the colour, because recycled rows keep the
    // values from their last bind.
    if (!item.enabled)
    {
      holder.icon.getDrawable().setAlpha(125);
      holder.title.setTextColor(-7829368);
    }
    else
    {
      holder.icon.getDrawable().setAlpha(255);
      holder.title.setTextColor(GlobalUIConfig.textColor);
    }
    // This overrides the icon set above with a state-list tint that uses the text and highlight
    // colours; large fonts apply only when this flag is off.
    if (AppConfig.useColorStateIcons)
    {
      Drawable tinted = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(item.position)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.highlightColor));
      holder.icon.setImageDrawable(tinted);
    }
    else if (AppConfig.useLargeFonts)
      holder.title.setTextSize(0, this.context.getResources().getDimension(R.dimen.font_18));
    return view;
  }

  public void setItems(List<SongOptionItem> items)
  {
    this.items = items;
  }

  static class HolderView
  {
    private ImageView icon;
    private TextView title;
  }
}
