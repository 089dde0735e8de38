package com.galsaza.action.qobuz;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.QobuzRequestBody;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the Qobuz JSON API; every call is asynchronous and reports back through
 * IRequestCallBack, with a negative code per failing request and 500 when a response body is not
 * valid JSON.
 */
public class QobuzRequestAction
{

	private final static String qobuzAppId = "QOBUZ_APP_ID";
	
	public interface IRequestCallBack
	{
		public abstract void onError(Throwable t, int errCode);

		public abstract void onSuccess(List<QobuzBaseItem> items);
	}

	private static final String httpBase = "https://www.qobuz.com/api.json/0.2/";

	/**
	 * Get favorites by type. Cached content, if any, is delivered first,
	 * then the favorites are fetched again from the server.
	 * 
	 * @param type
	 *            - albums, artists or tracks
	 */
	public static void getUserFavorites(String type, final IRequestCallBack callBack)
	{
		final String bodyContent = String.format(httpBase + "favorite/getUserFavorites?app_id=%s&offset=0&limit=500&type=%s"
				+ "&user_auth_token=%s", qobuzAppId, type, getUserAuthToken());
		
		// The cache key is the full request URL, token included, so a new token or other query
		// values never hit an entry saved under the old ones.
		QobuzRequestBody reqBody = LocalDBQobuzBody.getInstance().load(bodyContent);
		// A cache hit calls onSuccess before the network request starts, so the callback can be
		// invoked twice: once with cached items, then again with fresh ones or an error.
		if (reqBody != null && reqBody.content != null && reqBody.content.length() > 0)
		{
			// Decodes with the platform default charset, matching the getBytes() used when the
			// body was saved.
			String tContent = new String(reqBody.bytes); 
			
	   		 JSONObject json = null;
				try
				{
					json = new JSONObject(tContent);
			           List<QobuzBaseItem> listItems = null;
			           if(json.has("albums"))
			           {
			        	   json = json.getJSONObject("albums");
			        	   
			        	   listItems = parseAlbums(json);
			           }
			           else if(json.has("artists"))
			           {
			        	   json = json.getJSONObject("artists");
			        	   
			        	   listItems = parseArtists(json);
			           }
			           else if(json.has("tracks"))
			           {
			        	   json = json.getJSONObject("tracks");
			        	   
			        	   listItems = parseTracks2(json);
			           }
			           
			           // listItems stays null when the JSON has none of albums, artists or tracks,
			           // so callers must accept a null list on success.
			           callBack.onSuccess(listItems);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					callBack.onError(new Exception("json error"), 500);
				}			
		}		
		
		LogsUtil.logVerbose("MUZO-UI", "getUserFavorites url = " + bodyContent);
		
		OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback()
		{
			@Override
			public void onSuccess2(Object httpRet)
			{
				if (httpRet == null)
				{
					onError2(new Exception("err"));
					return;
				}
				
				OkHttpResponseItem response = (OkHttpResponseItem) httpRet;
				if (response == null)
				{
					onError2(new Exception("err"));
					return;
				}
				
				String responseStr = response.body;
				
	    		 // The raw response is saved before it is parsed, so a body that fails to parse is
	    		 // still cached and will be replayed on the next call.
	    		 QobuzRequestBody reqBody = new QobuzRequestBody();
	    		 reqBody.content = bodyContent; 
	    		 reqBody.bytes = responseStr.getBytes();
	    		 
	    		 LocalDBQobuzBody.getInstance().save(reqBody);
	    		 
	    		 JSONObject json = null;
					try
					{
						json = new JSONObject(responseStr);
				           List<QobuzBaseItem> listItems = null;
				           if(json.has("albums"))
				           {
				        	   json = json.getJSONObject("albums");
				        	   
				        	   listItems = parseAlbums(json);
				           }
				           else if(json.has("artists"))
				           {
				        	   json = json.getJSONObject("artists");
				        	   
				        	   listItems = parseArtists(json);
				           }
				           else if(json.has("tracks"))
				           {
				        	   json = json.getJSONObject("tracks");				        	   
				        	   
				        	   listItems = parseTracks2(json);
				           }
				           
				           callBack.onSuccess(listItems);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						callBack.onError(new Exception("json error"), 500);
					}
			}
			
			@Override
			public void onError2(Exception e)
			{
				if (callBack != null)
					callBack.onError(e, -1017);
			}
		});		
		
	}
	
    /**
     * Returns null when the object is null or has no items array; a JSONException here is logged
     * and also yields null.
     */
    private static List<QobuzBaseItem> parseAlbums(JSONObject response)
    {
        List<QobuzBaseItem> listItems = null;
        JSONArray jArr;
		try
		{
			if(response != null && response.has("items"))
			{				
			    jArr = response.getJSONArray("items");
				listItems = parseAlbumList(jArr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}       
       
       return listItems;
    }
    
    private static List<QobuzBaseItem> parseArtists(JSONObject response)
    {
        List<QobuzBaseItem> listItems = null;
        JSONArray jArr;
		try
		{
			if(response != null && response.has("items"))
			{				
			    jArr = response.getJSONArray("items");
				listItems = parseArtistList(jArr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}       
       
       return listItems;
    }
    
    private static List<QobuzBaseItem> parseTracks2(JSONObject response)
    {
        List<QobuzBaseItem> listItems = null;
        JSONArray jArr;
		try
		{
			if(response != null && response.has("items"))
			{				
			    jArr = response.getJSONArray("items");
				listItems = parseTrackList(jArr);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}       
       
       return listItems;
    }
    
    /**
     * Items whose parser returns null are dropped; a JSONException stops the loop and returns the
     * items parsed so far rather than failing the whole list.
     */
    private static List<QobuzBaseItem> parseTrackList(JSONArray jsonArray)
    {
		if (jsonArray != null)
		{
			List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
			int count = jsonArray.length();
			try
			{
				for (int i = 0; i < count; i++)
				{
					JSONObject object = jsonArray.getJSONObject(i);
					SearchTracksItem item = parseSearchTracksItem(object);
					if (item != null)
					{
						list.add(item);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return list;
		}
		// Null input gives null, which differs from an empty array, which gives an empty list.
		return null;
    }
    
    private static List<QobuzBaseItem> parseArtistList(JSONArray jsonArray)
    {
		if (jsonArray != null)
		{
			List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
			int count = jsonArray.length();
			try
			{
				for (int i = 0; i < count; i++)
				{
					JSONObject object = jsonArray.getJSONObject(i);
					SearchArtistsItem item = parseSearchArtistsItem(object);
					if (item != null)
					{
						list.add(item);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return list;
		}
		return null;
    }

    private static List<QobuzBaseItem> parseAlbumList(JSONArray jsonArray) {            
        if (jsonArray != null) {
            List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
            int count = jsonArray.length();
            try {
                for (int i = 0; i< count; i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    SearchAlbumsItem item = parseSearchAlbumsItem(object);
                    if (item != null) {
                        list.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
         
            return list;
        }
        return null;
    }
	
    /**
     * Delete a favorite (album, artist, track)
     *
     * @param type name of the id parameter
     * @param id id of the object to be removed from favorites
     */
    
    public static void deleteFavorite(String type, String id, final IRequestCallBack callBack)
    {
    	// type is the name of the query parameter holding id, for example type "album_id" and id
    	// "42" give "&album_id=42"; neither value is URL-encoded.
    	final String bodyContent = String.format(httpBase + "favorite/delete?app_id=%s&%s=%s&user_auth_token=%s", qobuzAppId, type, id, getUserAuthToken());
    	
		OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback()
		{
			@Override
			public void onSuccess2(Object httpRet)
			{
				// Any response counts as success; the body is not inspected and onSuccess always
				// receives null.
				if(callBack != null)
				{
					callBack.onSuccess(null);
				}
			}
			
			@Override
			public void onError2(Exception e)
			{
				if(callBack != null)
				{
					callBack.onError(e, -1018);
				}
			}
		});
    }
	
	/**
	 * Create a favorite (album, artist or track).
	 * 
	 * @param type
	 *            - name of the id parameter
	 * @param id
	 *            - id of artist, album or track
	 */
	
	public static void createFavorite(String type, String id, final IRequestCallBack callBack)
	{
		final String bodyContent = String.format(httpBase + "favorite/create?app_id=%s&%s=%s&user_auth_token=%s", qobuzAppId, type, id, getUserAuthToken());
		
		LogsUtil.logVerbose("MUZO-UI", "createFavorites url = " + bodyContent);
		
		OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback()
		{
			@Override
			public void onSuccess2(Object httpRet)
			{
				if(callBack != null)
				{
					callBack.onSuccess(null);
				}
			}
			
			@Override
			public void onError2(Exception e)
			{
				if(callBack != null)
				{
					callBack.onError(e, -1019);
				}
			}
		});
	}
	
	/**
	 * Get all user's play lists
	 * 
	 * @param filterByFavorites
	 *            - true to display favorite playlists, false to display all
	 */
	public static void getUserPlaylists(final boolean filterByFavorites, final IRequestCallBack callBack)
	{
		// offset=0 and limit=500 fix the request to the first 500 playlists; nothing pages beyond
		// them.
		final String bodyContent = String.format(httpBase + "playlist/getUserPlaylists?app_id=%s&offset=0&limit=500&user_auth_token=%s", qobuzAppId, getUserAuthToken());
		LogsUtil.logVerbose("MUZO-UI", "getUserPlaylists url = " + bodyContent);
		
		 OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback() {
	            @Override
	            public void onSuccess2(Object httpRet) {
	            	if (httpRet == null)
	            	{
	            		onError2(new Exception("err"));
	    				return;
	            	}
	            	
	            	OkHttpResponseItem response = (OkHttpResponseItem)httpRet;
	            	if (response == null)
	            	{
	            		onError2(new Exception("err"));
	    				return;
	            	}
	            	
	            	String tContent = response.body;
	            	
	            	QobuzRequestBody reqBody = new QobuzRequestBody();
	            	reqBody.content = bodyContent;
	            	reqBody.bytes = tContent.getBytes();
	            	
	            	LocalDBQobuzBody.getInstance().save(reqBody);
	            	
                   JSONObject json = null;
   					try
   					{
   						json = new JSONObject(tContent);
   				           List<QobuzBaseItem> listItems = null;
   				           // onSuccess(null) here does not return, so execution goes on to
   				           // getJSONObject("playlists"), which then throws and also reports a 500
   				           // error; the callback receives both calls.
   				           if(!json.has("playlists") && callBack != null) 
   				           {
   				        	   callBack.onSuccess(null);
   				        	   
   				           }
   				           
			        	   json = json.getJSONObject("playlists");
			        	   
			        	   // Same pattern: without a return, getJSONArray("items") throws next, so
			        	   // a missing items key produces onSuccess(null) followed by onError.
			        	   if(!json.has("items") && callBack != null)
			        	   {
				        	    callBack.onSuccess(null);
			        	   }
			        	   
			        	   listItems = parsePlaylists(json.getJSONArray("items"), filterByFavorites);
			        	   if(callBack != null)
			        	   {
			        		   callBack.onSuccess(listItems);
			        	   }
   				           
   					}
   					catch (JSONException e)
   					{
   						e.printStackTrace();
   						if(callBack != null)
   				        {
   				        	callBack.onError(new Exception("json error"), 500);
   				        }
   					}
              
	            }
	            @Override
	            public void onError2(Exception e) {
	            	if(callBack != null)
	            	{
	            		callBack.onError(e, -1020);
	            	}
	            }
	        });		
	}
	
	/**
	 * Delivers the cached user playlists first, if any, then fetches them again from the server.
	 */
	public static void getCachedUserPlaylists(final boolean filterByFavorites, final IRequestCallBack callBack)
	{
		// Must build exactly the same URL as getUserPlaylists so both methods share one cache
		// entry.
		final String bodyContent = String.format(httpBase + "playlist/getUserPlaylists?app_id=%s&offset=0&limit=500&user_auth_token=%s", qobuzAppId, getUserAuthToken());
		
		QobuzRequestBody reqBody = LocalDBQobuzBody.getInstance().load(bodyContent);
		if (reqBody != null && reqBody.content != null && reqBody.content.length() > 0)
		{
			String tContent = new String(reqBody.bytes);
			
            JSONObject json = null;
			try
			{
				json = new JSONObject(tContent);
		           List<QobuzBaseItem> listItems = null;
		           // Unlike getUserPlaylists, callBack is not null-checked anywhere in this
		           // method, so a null callback throws on the first delivery.
		           if(!json.has("playlists")) 
		           {
		        	   callBack.onSuccess(null);
		        	   
		           }
		           
	        	   json = json.getJSONObject("playlists");
	        	   
	        	   if(!json.has("items"))
	        	   {
		        	    callBack.onSuccess(null);
	        	   }
	        	   
	        	   listItems = parsePlaylists(json.getJSONArray("items"), filterByFavorites);
	        	   callBack.onSuccess(listItems);     				           
				}
			catch (JSONException e)
			{
				e.printStackTrace();
				callBack.onError(new Exception("json error"), 500);
			}
		}		
		
		LogsUtil.logVerbose("MUZO-UI", "getUserPlaylists url = " + bodyContent);
		
	    OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback() {
	        @Override
	        public void onSuccess2(Object httpRet) {
	        	if (httpRet == null)
	        	{
	        		onError2(new Exception("err"));
	    			return;
	        	}
	        	
	        	OkHttpResponseItem response = (OkHttpResponseItem)httpRet;
	        	if (response == null)
	        	{
	        		onError2(new Exception("err"));
	    			return;
	        	}
	        	
	        	String tContent = response.body;
	        	
	        	QobuzRequestBody reqBody = new QobuzRequestBody();
	        	reqBody.content = bodyContent;
	        	reqBody.bytes = tContent.getBytes();
	        	
	        	LocalDBQobuzBody.getInstance().save(reqBody);
	        	
               JSONObject json = null;
				try
				{
					json = new JSONObject(tContent);
			           List<QobuzBaseItem> listItems = null;
			           if(!json.has("playlists")) 
			           {
			        	   callBack.onSuccess(null);
			        	   
			           }
			           
		        	   json = json.getJSONObject("playlists");
		        	   
		        	   if(!json.has("items"))
		        	   {
			        	    callBack.onSuccess(null);
		        	   }
		        	   
		        	   listItems = parsePlaylists(json.getJSONArray("items"), filterByFavorites);
		        	   callBack.onSuccess(listItems);
		        	   			           
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					callBack.onError(new Exception("json error"), 500);
				}
          
	        }
	        @Override
	        public void onError2(Exception e) {
	        	if(callBack != null)
	        	{
	        		callBack.onError(e, -1020);
	        	}
	        }
	    });			
		
	}
	
    /**
     * Only QobuzPlaylistItem instances are kept; with filterByFavorites set, a playlist is kept
     * only when its shareUrl appears in the stored user info's favoritePlaylists.
     */
    private static List<QobuzBaseItem> parsePlaylists(JSONArray jsonArray, final boolean filterByFavorites) {            
        if (jsonArray != null) {
            List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
            int count = jsonArray.length();
            try {
                for (int i = 0; i< count; i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                	QobuzBaseItem item = parsePlaylistItem(object);
                	if (item != null && item instanceof QobuzPlaylistItem) {
               			if(filterByFavorites)
               			{
               				// Called once per item, so the user info from QobuzSharedPreference
               				// must be loaded before this runs or the call fails.
               				if(QobuzSharedPreference.getInstance().getUserInfo().favoritePlaylists.contains(((QobuzPlaylistItem) item).shareUrl))
               				{
               					list.add(item);
               				}
               			}
               			else
               			{
               				list.add(item);
               			}                		
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
         
            return list;
        }
        return null;
    }
    
           /**
         * Create a playlist from an album
         *
         * @param name The playlist's name
         * @param description The playlist's description
         * @param isPublic value of is_public
         * @param isCollaborative value of is_collaborative
         * @param album_id id of the album
         * @param callBack called on response from server.
         */
        public static void createPlaylist(String name, String description, int isPublic, int isCollaborative, String album_id, final IRequestCallBack callBack) {
        // If UTF-8 encoding throws, bodyContent stays null and the request is still sent with a
        // null URL.
        String bodyContent = null;
           try
		{
			// Only name is URL-encoded; description and album_id go into the query as given, so
			// they must already be URL-safe.
			bodyContent = String.format(httpBase + "playlist/create?app_id=%s&name=%s&description=%s&is_public=%d&is_collaborative=%d&album_id=%s&user_auth_token=%s",
				        qobuzAppId, URLEncoder.encode(name, "UTF-8"), description, isPublic, isCollaborative, album_id, getUserAuthToken());
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

           LogsUtil.logVerbose("MUZO-UI", "createPlaylist url = " + bodyContent);
           
           OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback() {
               @Override
               public void onSuccess2(Object httpRet) {
             	 if(callBack != null)
             	 {
             		callBack.onSuccess(null);
             	 }
               }
               @Override
               public void onError2(Exception e) {
               	if(callBack != null)
               	{
               		callBack.onError(e, -1021);
               	}
               }
           });
           
       }
       

    public static void createPlaylistWithTracks(String name, String description, int isPublic, int isCollaborative, String trackIDs, final IRequestCallBack callBack)
    {
    	String bodyContent = null;
		try
		{
			// The literal "&&" puts an empty parameter before track_ids; trackIDs is inserted as
			// given, without encoding.
			bodyContent = String.format(httpBase + "playlist/create?app_id=%s&name=%s&description=%s&is_public=%d&is_collaborative=%d" + "&&track_ids=%s&user_auth_token=%s",
					qobuzAppId, URLEncoder.encode(name, "UTF-8"), description, isPublic, isCollaborative, trackIDs, getUserAuthToken());
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		LogsUtil.logVerbose("MUZO-UI", "createPlaylist url = " + bodyContent);

		OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback()
		{
			@Override
			public void onSuccess2(Object httpRet)
			{
				if (callBack != null)
				{
					callBack.onSuccess(null);
				}
			}

			@Override
			public void onError2(Exception e)
			{
				if (callBack != null)
				{
					callBack.onError(e, -1022);
				}
			}
		});
		
	}

	/**
	 * Add one or more tracks to a playlist.
	 * 
	 * @param playListId
	 *            id of playlist to update
	 * @param tracksIds
	 *            ids of the tracks to add to the playlist
	 */
	public static void addTracksToPlaylist(String playListId, String tracksIds, final IRequestCallBack callBack)
	{
		// None of the values are encoded; tracksIds must already be in the form the API expects
		// for a list of track ids.
		String bodyContent = String.format(httpBase + "playlist/addTracks?app_id=%s&playlist_id=%s&track_ids=%s&user_auth_token=%s", qobuzAppId, playListId, tracksIds, getUserAuthToken());

		LogsUtil.logVerbose("MUZO-UI", "add tracks url = " + bodyContent);

		OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback()
		{
			@Override
			public void onSuccess2(Object httpRet)
			{
				if (callBack != null)
				{
					callBack.onSuccess(null);
				}
			}

			@Override
			public void onError2(Exception e)
			{
				if (callBack != null)
				{
					callBack.onError(e, -1023);
				}
			}
		});
	}
    
	/**
	 * Get an artist with its albums. Cached content, if any, is delivered first,
	 * then the artist is fetched again from the server.
	 * @param artistId id of the artist
	 * @param extra optional information to append
	 */
	
	public static void getArtistAlbums(String artistId, String extra, int offset, int limit, final IRequestCallBack callBack)
	{
		// offset and limit are part of the cache key, so each page is cached separately.
		final String bodyContent = String.format(httpBase + "artist/get?app_id=%s&artist_id=%s&extra=%s&offset=%d&limit=%d&user_auth_token=%s", qobuzAppId, artistId, extra, offset, limit, getUserAuthToken());
		
		QobuzRequestBody reqBody = LocalDBQobuzBody.getInstance().load(bodyContent);
		if (reqBody != null && reqBody.content != null && reqBody.content.length() > 0)
		{
			String tContent = new String(reqBody.bytes);
			
			JSONObject json;
            try
            {
				List<QobuzBaseItem> listItems = new ArrayList<QobuzBaseItem>();
                json = new JSONObject(tContent);
                // parseArtist only returns null for a null object, so the item is normally present
                // even when the JSON lacks most fields.
                QobuzBaseItem item = parseArtist(json);
                if(json.has("albums") && item != null)
                {
             	   // The cast is valid because parseArtist always builds an ArtistAlbumItem.
             	   json = json.getJSONObject("albums");
             	   if(json.has("items"))
             	   {
             		   ((ArtistAlbumItem)item).albums = parseArtistAlbums(json.getJSONArray("items"));
             	   }
             	   
                }
				// The result is always a one-element list holding the artist, whose albums field
				// stays unset when there is no albums.items array.
				listItems.add(item);
				callBack.onSuccess(listItems);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                callBack.onError(new Exception("json error"), 500);
            }			
			
		}
		
		LogsUtil.logVerbose("MUZO-UI", "seeAristsAlbums url = " + bodyContent);
		
	    OkHttpUtils.getWithHeaders(getCommonParams(), bodyContent, new IOkHttpRequestCallback()
	    {
	        @Override
	        public void onSuccess2(Object httpRet)
	        {
	        	if (httpRet == null)
	        	{
	        		onError2(new Exception("err"));
	    			return;
	        	}
	        	
	        	OkHttpResponseItem response = (OkHttpResponseItem)httpRet;
	        	if (response == null)
	        	{
	        		onError2(new Exception("err"));
	    			return;
	        	}
	        	
	        	String tContent = response.body;
	        	
	        	QobuzRequestBody reqBody = new QobuzRequestBody();
	        	reqBody.content = bodyContent;
	        	reqBody.bytes = tContent.getBytes();
	        	
	        	LocalDBQobuzBody.getInstance().save(reqBody);
	        	
				JSONObject json;
				try
				{
					List<QobuzBaseItem> listItems = new ArrayList<QobuzBaseItem>();
					json = new JSONObject(tContent);
					QobuzBaseItem item = parseArtist(json);
					if(json.has("albums") && item != null)
					{
						json = json.getJSONObject("albums");
						if(json.has("items"))
						{
							((ArtistAlbumItem)item).albums = parseArtistAlbums(json.getJSONArray("items"));
						}
						
					}
					listItems.add(item);
					callBack.onSuccess(listItems);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					callBack.onError(new Exception("json error"), 500);
				}			        	
	        }
	        
	        @Override
	        public void onError2(Exception e)
	        {
	        	if(callBack != null)
	        	{
	        		callBack.onError(e, -1024);
	        	}
	        }
	    });		
	}
	
    /**
     * Fields missing from the JSON keep their defaults; a JSONException, such as a wrong type,
     * stops parsing there and returns a partly filled item instead of null.
     */
    private static QobuzBaseItem parseArtist(JSONObject json)
    {
        if(json == null)
        {
            return null;
        }
        
        ArtistAlbumItem item = new ArtistAlbumItem();
        
        try
        {
			if(json.has("picture")){
                item.picture = json.getString("picture");
            }
            if(json.has("id")){
               item.id = json.getString("id");
            }
            if(json.has("albums_as_primary_composer_count")){
               // The count fields are read as strings with getString, which also accepts numeric
               // JSON values.
               item.albumsAsPrimaryComposerCount = json.getString("albums_as_primary_composer_count");
            }
            if(json.has("albums_count")){
               item.albumsCount = json.getString("albums_count");
            }
            if(json.has("albums_as_primary_artist_count")){
               item.albumsAsPrimaryArtistCount = json.getString("albums_as_primary_artist_count");
            }
            if(json.has("name")){
               item.name = json.getString("name");
            }
            if(json.has("image"))
            {
               JSONObject imageObject = json.getJSONObject("image");
               if(imageObject.has("small")){
                   item.imageSmall = imageObject.getString("small");   
               }
               if(imageObject.has("medium")){
                   item.imageMedium = imageObject.getString("medium");   
               }
               if(imageObject.has("large")){
                  item.imageLarge = imageObject.getString("large");     
               }
               if(imageObject.has("extralarge")){
                  item.imageExtraLarge = imageObject.getString("extralarge");     
               }
               if(imageObject.has("mega")){
                  item.imageMega = imageObject.getString("mega");     
               }
            }
            if(json.has("slug")){
           	  item.slug = json.getString("slug");
            }
            if(json.has("biography")){
           	 JSONObject biographyObject = json.getJSONObject("biography");
           	 if(biographyObject.has("summary")){
                 item.biographySummary = biographyObject.getString("summary");  
           	 }
           	 if(biographyObject.has("content")){
                 item.biographyContent = biographyObject.getString("content");  
           	 }
            }
            if(json.has("media_count")){
               // media_count is read with getInt, so a non-numeric value throws and ends parsing
               // at this point.
               item.mediaCount = json.getInt("media_count");
            }
		}
        catch (JSONException e)
        {
			e.printStackTrace();
		}
            
        return item;
    }
    
    /**
     * Returns null for null input or on any JSONException, dropping every album already parsed,
     * unlike the list parsers above, which keep partial results.
     */
    private static List<QobuzBaseItem> parseArtistAlbums(JSONArray jsonArray)
    {
        if(jsonArray != null)
        {
            int count = jsonArray.length();                    
            try
            {
                List<QobuzBaseItem> list = new ArrayList<QobuzBaseItem>();
                for(int i=0; i<count; i++)
                {
               	 	QobuzBaseItem newItem = parseAlbum(jsonArray.getJSONObject(i));
               	 	if(newItem != null)
               	 	{
               	 		list.add(newItem);
               	 	}
                }
                return list;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        
        return null;
    }
	
}
