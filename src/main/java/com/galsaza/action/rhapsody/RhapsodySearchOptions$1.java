package com.galsaza.action.rhapsody;

import com.galsaza.model.rhapsody.Genre;

import java.util.List;

/**
 * Stores the loaded genres on searchOptions, then passes the same list on to the listener.
 */
class RhapsodySearchOptions$1 implements RhapsodyRequestListener.RhapsodyListRequestListener<Genre> {
    RhapsodySearchOptions searchOptions;
    RhapsodyRequestListener.RhapsodyListRequestListener listener;
    
    @Override
    public void onSuccess(final List<Genre> list) {
        // The list is stored without copying, so the caller and searchOptions share one list and
        // reset clears both.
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
