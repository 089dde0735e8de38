/*
 * Shows a list of genre names and marks with a check icon the one whose name equals selectedGenre.
 * setGenres and setSelectedGenre only store values and do not call notifyDataSetChanged, so the
 * caller refreshes the list after changing either.
 */
package com.galsaza.adapter.newiheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.newiheartradio.NBaseGenreItem;

import java.util.List;

public class SlideMenuAdapter extends BaseAdapter {
    String selectedGenre = null;
    private LayoutInflater inflater;
    private List<NBaseGenreItem> genres;

    public SlideMenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setGenres(final List<NBaseGenreItem> list) {
        // A null or empty list is ignored and the previous genres stay, so this method cannot
        // clear the menu.
        if (list != null && list.size() > 0) {
            genres = list;
        }
    }

    public void setSelectedGenre(String selectedGenre) {
        this.selectedGenre = selectedGenre;
    }

    public List<NBaseGenreItem> getGenres() {
        return genres;
    }


    @Override
    public int getCount() {
        return genres == null ? 0 : genres.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers get genre data through getGenres instead, since getItem always returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_slidemenu, null);
            holder = new Holder();
            holder.title = (TextView) convertView.findViewById(R.id.id_txt);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.title.setText(genres.get(position).name);
        // Selection is by name string, so every genre with that name gets the icon, and a null
        // selection marks none.
        if(selectedGenre != null && selectedGenre.equals(genres.get(position).name)){
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }else{
            // Set in both branches because rows are recycled; INVISIBLE keeps the text aligned
            // whether or not the icon shows.
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public interface ListViewItemClickListener {

    }

    private class Holder {
        public TextView title;
        public ImageView selectedIcon;
    }
}
