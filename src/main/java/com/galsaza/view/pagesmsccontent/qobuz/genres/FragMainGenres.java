/*
 * Lets the user choose which genres filter one of three lists, picked by type: 1 edits
 * FragQobuzFavorites.favoriteItems, 2 edits FragQobuzPurchases.purchasedItems, and any other value
 * edits the genres kept in QobuzSharedPreference. Each resume loads the stored selection into
 * genres, then fetches the full genre list and copies the old selected flags into it by genreId.
 * Header and row clicks send Messages to the handler, which flips selected flags in place and
 * keeps the "all genres" check icon in step with them. Confirm hands the list back to its owner
 * and, after a short delay, broadcasts a filter MessageItem and closes the activity.
 */
package com.galsaza.view.pagesmsccontent.qobuz.genres;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.action.qobuz.QobuzSharedPreference;
import com.galsaza.adapter.qobuz.QobuzGenresAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.observable.MessageItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzObervableInstaller;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;
import com.galsaza.view.pagesmsccontent.qobuz.options.purchases.FragQobuzPurchases;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class FragMainGenres extends FragQobuzBase
{
    /**
     * Picks the list that is edited and the message that is sent on confirm: 1 for favorites, 2
     * for purchases, any other value for the main page; it must be set before the fragment
     * resumes.
     */
    private int type = 0;
    private ListView genreList = null;
    private TextView confirmButton = null;
    private Resources resources = null;
    private QobuzGenresAdapter adapter = null;
    private RelativeLayout noneLayout = null;
    private RelativeLayout headerLayout = null;
    private View headerView = null;
    private ImageView checkIcon = null;
    private TextView headerText = null;
    /**
     * Not a private copy: reloadSelection points it at the shared static list or at the stored
     * list, so flag changes made here go through that reference until mergeGenres swaps in a new
     * list.
     */
    private List<QobuzBaseItem> genres = new ArrayList<>();
    /**
     * Mirrors whether checkIcon is visible; the header click flips it before the handler applies
     * it to every item.
     */
    private boolean allSelected = false;

    public void setType(int _type)
    {
        this.type = _type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once and then reused, so the header view and listeners
        // are added only once.
        if (this.cview  == null)
        {
            this.cview = inflater.inflate(R.layout.frag_main_genres, null);

            initView();
            bindSlots();
            initUtils();
        }

        return this.cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection is loaded before the request so that mergeGenres has old flags to copy
        // from.
        reloadSelection();
        requestGenres();
    }

    /**
     * Loads the selection for the current type and sets the check icon from it. showLogoutDialog
     * is true only for a partial selection, so a list with every genre selected or none selected
     * counts as "all", and for types 1 and 2 updateRefreshMode then marks every item selected.
     * Example: 3 genres with 1 unselected hide the check; 3 genres with 0 or 3 unselected show it.
     */
    private void reloadSelection()
    {
        allSelected = false;
        if (type == 1) {
            genres = FragQobuzFavorites.favoriteItems;
        }else if (type == 2){
            genres = FragQobuzPurchases.purchasedItems;
        }else {
            genres = QobuzSharedPreference.getInstance().getGenres();
        }
        if (genres != null){
            if (showLogoutDialog()){
                allSelected = false;
                checkIcon.setVisibility(View.INVISIBLE);
            }else {
                allSelected = true;
                checkIcon.setVisibility(View.VISIBLE);
                if (type == 2 || type == 1)
                {
                    updateRefreshMode();
                }
            }
            refreshList();
        }else {
            // With no stored list at all, the page starts in the all-genres state.
            allSelected = true;
            checkIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();
        genreList = (ListView)cview.findViewById(R.id.vlist);
        confirmButton = (TextView)cview.findViewById(R.id.vconfirm);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_genres_header, null);
        noneLayout = (RelativeLayout)headerView.findViewById(R.id.vnonelayout);
        headerLayout = (RelativeLayout)headerView.findViewById(R.id.vheaderlayout);
        headerText = (TextView)headerView.findViewById(R.id.vtxt1);
        checkIcon = (ImageView)headerView.findViewById(R.id.vicon);
        headerText.setText(SkinResourcesUtils.resolveString("qobuz_All_Genres").toUpperCase());
        // The header is added before setAdapter, which older ListView versions require.
        genreList.addHeaderView(headerView);

        confirmButton.setText(SkinResourcesUtils.resolveString("qobuz_Confirm"));

        adapter = new QobuzGenresAdapter(getActivity());
        genreList.setAdapter(adapter);

        initPageView(this.cview);
    }

    @Override
    public void bindSlots()
    {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        noneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without posting a filter message or saving anything.
                getActivity().finish();
            }
        });

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is flipped here; the handler applies it to every genre and to the
                // icon.
                allSelected = !allSelected;
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("Key", "All_Genres");
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });

        adapter.setOnItemClickedListener(new QobuzGenresAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClicked(int index) {

                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("Key", "Other_Genre");
                // The index is used directly as a position in genres by handleMessage.
                data.putInt("Curr_Index", index);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void initUtils()
    {
        super.initUtils();

        if (AppConfig.useAlternateButtonColor)
        {
            confirmButton.setBackgroundColor(GlobalUIConfig.alternateButtonColor);
        }
        else
        {
            confirmButton.setBackgroundColor(GlobalUIConfig.buttonColor);
        }
    }

    /**
     * Types 1 and 2 hand the edited list back to the static field its owner reads, with no further
     * checks. Other types save to QobuzSharedPreference, but a null or empty list returns early:
     * nothing is saved, no message is posted and the activity stays open. If no genre is selected,
     * all are marked selected before saving, so the stored selection is never empty; for example 4
     * genres with none selected are saved as 4 selected.
     */
    private void confirmSelection()
    {
        MessageItem message = null;
        if (type == 1){
            message = new MessageItem(MessageType.Type_Favorites_Filter_Genres);
            FragQobuzFavorites.favoriteItems = genres;
        }else if (type == 2){
            message = new MessageItem(MessageType.Type_Purchases_Filter_Genres);
            FragQobuzPurchases.purchasedItems = genres;
        }else {
            message = new MessageItem(MessageType.Type_MainPage_Filter_Genres);
            if (genres != null && genres.size() > 0){
                int count = 0;
                for (int i = 0;i < genres.size();i ++)
                {
                    // The cast requires every entry to be a GenresItem; any other item type throws
                    // ClassCastException here.
                    GenresItem item = (GenresItem) genres.get(i);
                    if (item.selected)
                    {
                        count ++;
                    }
                }

                if (count <= 0){
                    updateRefreshMode();
                }
                QobuzSharedPreference.getInstance().saveGenres(genres);
            }else {
                return;
            }
        }
        postResultAndFinish(message);
    }

    /**
     * Marks every genre selected in place; set(i, item) stores the same object back. A null or
     * empty list is left alone.
     */
    private void updateRefreshMode()
    {
        if (genres != null && genres.size() > 0){
            for (int i = 0;i < genres.size();i ++)
            {
                GenresItem item = (GenresItem) genres.get(i);
                item.selected = true;
                genres.set(i, item);
            }
        }
    }

    /**
     * Runs 100 ms later on the handler; observers receive the message just before the activity
     * closes.
     */
    private void postResultAndFinish(final MessageItem messageItem)
    {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QobuzObervableInstaller.getInstance().notifyMessage(messageItem);
                getActivity().finish();
            }
        }, 100);
    }

    private void requestGenres()
    {
        QobuzRequestAction.getAllGenres(new QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(List<QobuzBaseItem> genresList) {
                // A null or empty response keeps the current list, but the adapter is still
                // refreshed.
                if (genresList != null){
                    if (genresList.size() > 0)
                    {
                        mergeGenres(genresList);
                    }
                }
                refreshList();
            }

            @Override
            public void onError(Throwable error, int errorMessageId) {

            }
        });
    }

    /**
     * Each new item takes selected from the first old item with an equal genreId; new items with
     * no match keep the flag they arrived with, and old genres missing from the response are
     * dropped. Example: old [A:false, B:true] and new [A, B, C] give [A:false, B:true, C as
     * delivered]. genres then holds newGenres, which is no longer the list reloadSelection loaded.
     */
    private void mergeGenres(final List<QobuzBaseItem> newGenres)
    {
        if (newGenres != null && newGenres.size() > 0)
        {
            if (genres != null && genres.size() > 0)
            {
                for (int i = 0;i < newGenres.size();i ++)
                {
                    GenresItem newItem = (GenresItem) newGenres.get(i);
                    for (int j = 0;j < genres.size();j ++)
                    {
                        GenresItem oldItem = (GenresItem) genres.get(j);
                        if (newItem.genreId.equals(oldItem.genreId))
                        {
                            newItem.selected = oldItem.selected;
                            newGenres.set(i, newItem);
                            break;
                        }
                    }
                }
                genres = newGenres;
            }else{
                genres = newGenres;
            }

        }
    }

    /**
     * 刷新列表
     */
    private void refreshList()
    {
        // Posted through the handler so the adapter is only touched on the handler's thread,
        // whichever thread the request callback runs on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(genres);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Counts unselected genres and returns true only for a partial selection, 0 < unselected <
     * size. Example with 5 genres: 2 unselected gives true; 0 or 5 unselected gives false, as does
     * a null or empty list. Callers treat false as the all-genres state.
     */
    private boolean showLogoutDialog(){
        boolean showDialog = false;
        int c = 0;
        if (genres != null && genres.size() > 0){
            int len = genres.size();
            for (int i = 0;i < len;i ++){
                GenresItem item = (GenresItem) genres.get(i);
                if (!item.selected){
                    c ++;
                }
            }
            if (c != 0 && c < len){
                showDialog = true;
            }
        }
        return showDialog;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; clicks and refreshes run here one at a time, routed by the "Key"
     * string in the message data.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String key = data.getString("Key");

            if (key.equals("All_Genres"))
            {
                if (genres != null && genres.size() > 0){
                    for (int i = 0;i < genres.size();i ++)
                    {
                        QobuzBaseItem genresItem = genres.get(i);
                        // Entries that are not GenresItem are skipped here, while other loops in
                        // this file cast every entry.
                        if (genresItem instanceof GenresItem)
                        {
                            GenresItem item = (GenresItem) genresItem;
                            // The icon changes only when the list holds at least one GenresItem;
                            // an empty list leaves it as it was.
                            if (allSelected){
                                checkIcon.setVisibility(View.VISIBLE);
                                item.selected = true;
                            }else {
                                checkIcon.setVisibility(View.INVISIBLE);
                                item.selected = false;
                            }

                            genres.set(i, item);
                        }
                    }
                    adapter.setItems(genres);
                    adapter.notifyDataSetChanged();
                }
            }else if (key.equals("Other_Genre"))
            {

                int index = data.getInt("Curr_Index");
                if (genres != null && genres.size() > 0){
                    // index must lie within genres; the adapter is given this same list, so its
                    // positions match.
                    QobuzBaseItem genresItem = genres.get(index);
                    GenresItem item = (GenresItem) genresItem;
                    item.selected = item.selected ? false : true;
                    genres.set(index, item);
                    // Header state is recomputed from all flags, so unselecting the last selected
                    // genre leaves none selected, which counts as "all" and shows the check.
                    if (showLogoutDialog()){
                        allSelected = false;
                        checkIcon.setVisibility(View.INVISIBLE);
                    }else {
                        allSelected = true;
                        checkIcon.setVisibility(View.VISIBLE);
                    }
                    adapter.setItems(genres);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
