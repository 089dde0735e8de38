/*
 * Lists language names, marking the one equal to the selected language with white text and a check
 * icon while others are grey with the icon hidden. The list and selection are set through setters
 * that do not refresh the view, so a caller must call notifyDataSetChanged after changing them.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;

import java.util.ArrayList;

public class DeviceLanguageAdapter extends BaseAdapter
{

	/**
	 * Null until setLanguages is called; getCount reports 0 in that case.
	 */
	private ArrayList<String> languages;
    private String selectedLanguage;
	
    
	/**
	 * @param language the language to set
	 */
	public void setSelectedLanguage(String language) {
		this.selectedLanguage = language;
	}
	
	/**
	 * get selected language
	 */
	public String getSelectedLanguage(){
		return selectedLanguage;
	}
    
	/**
	 * @param languages the languages to set
	 */
	public void setLanguages(ArrayList<String> languages) {
		this.languages = languages;
	}
	
	/**
	 * @return the languages
	 */
	public ArrayList<String> getLanguages() {
		return languages;
	}


    private LayoutInflater inflater;

    private Context context;

    public DeviceLanguageAdapter(Context ctx)
    {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount()
    {
        return languages == null ? 0 : languages.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null and id 0 for every row, so selection must be read from getLanguages by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HolderView holder = null;

        // Inflates and caches the child views only for a new row; a recycled row reuses its
        // holder.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.layout_languase_item, null);

            holder = new HolderView();

            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.vimg);

            convertView.setTag(holder);
        }
        else
        {
            holder = (HolderView) convertView.getTag();
        }

        String val = languages.get(position);
        holder.nameText.setText(val);

        // Exact string comparison; a null selection highlights no row.
        if(selectedLanguage != null && selectedLanguage.equals(val))
        {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            holder.checkImage.setImageResource(R.drawable.devicemanage_devicerename_003);
            holder.checkImage.setVisibility(View.VISIBLE);
        }
        else
        {
            // Both branches set color and visibility so a recycled row never keeps the previous
            // check mark.
            holder.checkImage.setVisibility(View.GONE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.gray));
        }

        return convertView;
    }

    private class HolderView
    {
        TextView nameText;
        ImageView checkImage;
    }

}
