/*
 * Holds one shared set of search genres and tags, both null until loaded or set. loadTags fetches
 * featured tags, keeps those after the first eight and forwards them. GenreListListener stores a
 * fetched genre list on its searchOptions before forwarding it. reset drops both lists.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.Tag;

import java.util.List;

public class RhapsodySearchOptions {
    private static final RhapsodySearchOptions instance;
    List<Genre> genres;
    private List<Tag> tags;
    
    static {
        // Created once when the class loads, so getInstance returns the same object every time.
        instance = new RhapsodySearchOptions();
    }
    
    private RhapsodySearchOptions(){
        this.genres = null;
        this.tags = null;
    }
    
    public static RhapsodySearchOptions getInstance() {
        return RhapsodySearchOptions.instance;
    }
    
    public List<Genre> getGenres() {
        return this.genres;
    }

    public List<Tag> getTags() {
        return this.tags;
    }

    public void setTags(final List<Tag> tags) {
        this.tags = tags;
    }

    public void loadTags(final RhapsodyRequestListener.RhapsodyListRequestListener listener) {
        RhapsodyRequestAction.getFeaturedTags(new RhapsodyRequestListener.RhapsodyListRequestListener<Tag>() {
            @Override
            public void onSuccess(final List<Tag> list) {
                // the first 8 tags are skipped; with none left the caller is told of an error
                if (list != null && list.size() > 8) {
                    RhapsodySearchOptions.this.tags = list.subList(8, list.size());
                    if (listener != null) {
                        listener.onSuccess(RhapsodySearchOptions.this.tags);
                    }
                } else if (listener != null) {
                    listener.onError(new Exception("no tags after the first 8"));
                }
            }
            
            @Override
            public void onError(final Throwable t) {
                if (listener != null) {
                    listener.onError(t);
                }
            }
        });
    }
    
    public void reset() {
        // Empty lists stay as they are rather than becoming null. Clearing a tags list that came
        // from loadTags also removes those items from the list it was cut from.
        if(genres != null && genres.size() > 0){
            genres.clear();
            genres = null;
        }
        if(tags != null && tags.size() > 0){
            tags.clear();
            tags = null;
        }
    }

    /**
     * searchOptions must be set before onSuccess runs, since onSuccess writes the package-private
     * genres field there.
     */
    static class GenreListListener implements RhapsodyRequestListener.RhapsodyListRequestListener<Genre> {
        RhapsodySearchOptions searchOptions;
        RhapsodyRequestListener.RhapsodyListRequestListener listener;
    
        @Override
        public void onSuccess(final List<Genre> list) {
            this.searchOptions.genres = list;
            if (this.listener != null) {
                this.listener.onSuccess(list);
            }
        }
    
        @Override
        public void onError(final Throwable t) {
            if (this.listener != null) {
                this.listener.onError(t);
            }
        }
    }
}
