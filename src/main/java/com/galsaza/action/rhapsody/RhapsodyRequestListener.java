/*
 * Groups the callback interfaces that request code uses to return results. Each pairs a success
 * method with an error method. They differ in what success carries: a list, one value, a value
 * with a key K also passed on error, or a list with two strings.
 */
package com.galsaza.action.rhapsody;

import java.util.List;
import java.util.Map;

public class RhapsodyRequestListener {
    public interface ArtistImageListner {
        void onSuccess(Map<String, String> map);
        void onError(Throwable e);
    }

    public interface RhapsodyListRequestListener<T> {
        void onSuccess(List<T> list);
        void onError(Throwable e);
    }

    public interface RhapsodyListRequestListener1<T> {
        void onSuccess(T t);
        void onError(Throwable e);
    }

    public interface RhapsodyListRequestListener2<T, K> {
        void onSuccess(T t, K k);
        void onError(Throwable e, K k);
    }

    public interface RhapsodyListRequestListener3<T> {
        void onSuccess(List<T> list, String str, String str2);
        void onError(Throwable e, String str);
    }
}
