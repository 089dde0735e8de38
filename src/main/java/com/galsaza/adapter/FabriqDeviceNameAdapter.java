/*
 * Lists device names from a Vector and highlights one selected row with the theme colour. A row is
 * highlighted only when its index equals selectedPosition and its text equals selectedName, which
 * the caller sets on its own. Clicking a row calls selectPosition. That method marks the row's
 * name as checked in the checkStates map, refreshes the list and tells the optional
 * ICheckChangedListener.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FontManager;
import com.galsaza.utils.StringUtils;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FabriqDeviceNameAdapter extends BaseAdapter
{
  Context context;
  ICheckChangedListener listener;
  Vector<String> names = new Vector<>();
  List<String> nameList = new ArrayList<>();
  /**
   * Maps each name to its checked flag; selectPosition writes into whatever map setCheckStates
   * supplied.
   */
  Map<String, Boolean> checkStates = new HashMap<>();
  private int selectedPosition = 0;
  private String selectedName = "";

  public FabriqDeviceNameAdapter(Context context)
  {
    this.context = context;
  }

  private boolean isSelectedName(String name)
  {
    // An empty selectedName never matches, so no row is highlighted until setSelectedName gets a
    // non-empty value.
    return !StringUtils.isEmpty(this.selectedName) && this.selectedName.equals(name);
  }

  @Override
  public int getCount()
  {
    return this.names.size();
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
    HolderView holder;
    if (view == null)
    {
      View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_fabriq_devname, null);
      holder = new HolderView();
      holder.name = ((TextView)itemView.findViewById(R.id.vname));
      itemView.setTag(holder);
      FontManager.applyFont((ViewGroup)itemView);
      view = itemView;
    }
    else
    {
      holder = (HolderView)view.getTag();
    }
    String name = this.names.get(position);
    // A null entry is shown as an empty string.
    holder.name.setText(name == null ? "" : name);
    holder.name.setTextColor(this.context.getResources().getColor(R.color.white));
    // Both conditions must hold: with selectedPosition 2 but names[2] not equal to selectedName,
    // row 2 stays unhighlighted.
    if ((this.selectedPosition == position) && (isSelectedName(name)))
    {
      holder.name.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
      view.setBackgroundColor(GlobalUIConfig.themeColor);
    }
    else
    {
      holder.name.setTextColor(WAApplication.instance.getResources().getColor(R.color.black));
      view.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.transparent));
    }
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clickedView)
      {
        FabriqDeviceNameAdapter.this.selectPosition(position);
      }
    });
    return view;
  }

  /**
   * selectedName is not changed here, so the highlight in getView follows only when the caller
   * also updates setSelectedName.
   */
  public void selectPosition(int position)
  {
    this.selectedPosition = position;
    // The loop runs up to the map's size but reads from names, so only the first min(map size,
    // names size) names are cleared to false.
    for (int i = 0; i < this.checkStates.size(); i++)
      if (i < this.names.size())
        this.checkStates.put(this.names.get(i), false);
    // An out-of-range position still updates selectedPosition but skips the refresh and the
    // listener call.
    if (position < this.names.size())
    {
      String name = this.names.get(position);
      this.checkStates.put(name, true);
      notifyDataSetChanged();
      if (this.listener != null)
        this.listener.onCheckChanged(position, name);
    }
  }

  public void setCheckStates(Map<String, Boolean> checkStates)
  {
    this.checkStates = checkStates;
  }

  public void setListener(ICheckChangedListener listener)
  {
    this.listener = listener;
  }

  public void setNameList(List<String> nameList)
  {
    this.nameList = nameList;
  }

  public void setNames(Vector<String> names)
  {
    this.names = names;
  }

  public void setSelectedName(String selectedName)
  {
    this.selectedName = selectedName;
  }

  public static abstract interface ICheckChangedListener
  {
    public abstract void onCheckChanged(int position, String name);
  }

  class HolderView
  {
    TextView name;
  }
}
