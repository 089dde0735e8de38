/*
 * Converts JSON arrays from the radio service's responses into lists of model objects for the For
 * You, favorites, recents, activities, genre, station, podcast, episode and search data sets. Each
 * list method returns null for a null or empty array, walks the array in order and hands every
 * element to a matching per-item parser. The item parser copies known keys, using "" (or 0) for
 * missing ones, and often replaces the image path that was sent with a catalog image URL built
 * from an id. All methods are static and share no state. Failure handling differs by group: some
 * item parsers throw to their list method, which then returns a partial list; others catch and
 * return null, so null entries can appear in lists; the search lists catch per element and keep
 * going.
 */
package com.galsaza.action.newiheartradio.newiheartradio_test;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.newiheartradio.model.CustomRadio;
import com.galsaza.model.newiheartradio.model.Episode;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.ForYouItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioActivity;
import com.galsaza.model.newiheartradio.model.IHeartRadioPlaylist;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;
import com.galsaza.model.newiheartradio.model.IHeartRadioType;
import com.galsaza.model.newiheartradio.model.LiveRadio;
import com.galsaza.model.newiheartradio.model.PodcastRadio;
import com.galsaza.model.newiheartradio.model.RecentItem;
import com.galsaza.model.newiheartradio.model.SearchArtistItem;
import com.galsaza.model.newiheartradio.model.SearchPodcastItem;
import com.galsaza.model.newiheartradio.model.SearchSongItem;
import com.galsaza.model.newiheartradio.model.SearchStationItem;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A holder of static parsers only; nothing is kept between calls, so the methods can be called in
 * any order and on any input independently.
 */
public class IHeartRadioParser {

	/**
	 * Returns null, not an empty list, when the array is null or empty, so callers must check for
	 * null. Elements are parsed in order, and a JSONException from any element ends the loop but
	 * still returns the list built so far: a failure at index 3 of 10 yields 3 items.
	 */
	public static List<ForYouItem> parseForYouList(JSONArray jsArray)
	{
		List<ForYouItem> list = null;
		if(jsArray == null || jsArray.length() == 0)
			return list;

		try {
			list = new ArrayList<ForYouItem>();
			for (int i = 0; i < jsArray.length(); i++) {
				ForYouItem item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				// parseForYouItem throws instead of catching, which is what lets one bad element
				// stop the whole loop here.
				item = IHeartRadioParser.parseForYouItem(jsObj);
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogsUtil.logVerbose("IHEART_NEW", "parseForYouList JSONException: " + e.getMessage());
		}

		return list;
	}

	/**
	 * Copies six string keys, using "" for any that are absent, then may replace imagePath with a
	 * catalog URL and reads stream and link data from a nested "content" object. It throws
	 * JSONException to its caller instead of catching it, unlike most item parsers further down.
	 */
	public static ForYouItem parseForYouItem(JSONObject jsObj) throws JSONException
	{
		ForYouItem ret = null;
		if(jsObj == null)
			return ret;

		ret = new ForYouItem();
		if(jsObj.has("contentId"))
			ret.contentId = jsObj.getString("contentId");
		else
			ret.contentId = "";

		if(jsObj.has("label"))
			ret.label = jsObj.getString("label");
		else
			ret.label = "";

		if(jsObj.has("subLabel"))
			ret.subLabel = jsObj.getString("subLabel");
		else
			ret.subLabel = "";

		if(jsObj.has("subType"))
			ret.subType = jsObj.getString("subType");
		else
			ret.subType = "";

		if(jsObj.has("type"))
			ret.type = jsObj.getString("type");
		else
			ret.type = "";

		if(jsObj.has("imagePath"))
			ret.imagePath = jsObj.getString("imagePath");
		else
			ret.imagePath = "";

		// type and subType come from getString or "", so the length check is what skips the image
		// rules when "type" is missing.
		String type = ret.type;
		String subType = ret.subType;
		// Outside the CR branch, the live URL is used only when type has no "CT", subType has no
		// "LINK" and subType contains "LIVE"; every other combination keeps the imagePath read
		// above.
		if(type!=null && type.length()>0)
		{
			if(type.toUpperCase().contains("CR"))
			{
				if(subType.contains("ARTIST"))
					ret.imagePath = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", ret.contentId);
			}
			else if(!type.toUpperCase().contains("CT") && !subType.contains("LINK"))
			{
				//Live
				if(subType.contains("LIVE"))
					ret.imagePath = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", ret.contentId);
			}
		}

		// Without a "content" object neither streams nor link is assigned here, so both keep
		// whatever ForYouItem starts with; with content but no "streams", only link is set.
		if(jsObj.has("content"))
		{
			JSONObject contentJO = jsObj.getJSONObject("content");
			if(contentJO.has("streams"))
			{
				// Only these five stream keys are copied and any others under "streams" are
				// dropped; a missing key is absent from the map rather than mapped to "".
				Map<String, String> streamMap = new HashMap<String, String>();
				JSONObject streamsJO = contentJO.getJSONObject("streams");
				if(streamsJO.has("hls_stream"))
					streamMap.put("hls_stream", streamsJO.getString("hls_stream"));
				if(streamsJO.has("shoutcast_stream"))
					streamMap.put("shoutcast_stream", streamsJO.getString("shoutcast_stream"));
				if(streamsJO.has("secure_rtmp_stream"))
					streamMap.put("secure_rtmp_stream", streamsJO.getString("secure_rtmp_stream"));
				if(streamsJO.has("secure_hls_stream"))
					streamMap.put("secure_hls_stream", streamsJO.getString("secure_hls_stream"));
				if(streamsJO.has("secure_shoutcast_stream"))
					streamMap.put("secure_shoutcast_stream", streamsJO.getString("secure_shoutcast_stream"));
				ret.streams = streamMap;
			}
			if(contentJO.has("link"))
				ret.link = contentJO.getString("link");
			else
				ret.link = "";
		}
		
		return ret;
	}
	
	/**
	 * Builds "Feat." followed by each artistName and ", ", with no space after "Feat." and a
	 * trailing ", " after the last name: [{artistName:"A"},{artistName:"B"}] gives "Feat.A, B, ".
	 * Entries without artistName are skipped, so an array with none yields just "Feat.". Returns
	 * null for a null or empty array and "" if reading an element fails.
	 */
	public static String joinArtistNames(JSONArray jsArray)
	{
		String ret = null;
		if(jsArray == null || jsArray.length() == 0)
			return ret;

		StringBuffer buf = new StringBuffer();
		buf.append("Feat.");
		try {
			for (int i = 0; i < jsArray.length(); i++) {
				JSONObject jsObj = jsArray.getJSONObject(i);
				if(jsObj.has("artistName"))
					buf.append(jsObj.getString("artistName")+", ");
			}
			ret = buf.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			ret = "";
		}
		
		return ret;
	}
	
////////////////////////////////////////////////////////////////////
///////////////// MY STATIONS - FAVORITES
////////////////////////////////////////////////////////////////////
	
    public static List<FavoriteItem> parseFavoriteList(JSONArray jsArray)
    {
    	// Same contract as parseForYouList: null for null or empty input, and on a JSONException
    	// the favorites parsed before the failure are returned.
    	List<FavoriteItem> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

    	try {
			list = new ArrayList<FavoriteItem>();
			for (int i = 0; i < jsArray.length(); i++) {
				FavoriteItem item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				item = IHeartRadioParser.parseFavoriteItem(jsObj);
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogsUtil.logVerbose("IHEART_NEW", "parseFavoriteStations JSONException: " + e.getMessage());
		}
    	
    	return list;
    }

    /**
     * Copies the favorite's id, name, type, stationType and seed fields, using "" for missing
     * ones, then picks imageUrl from type and stationType; which seed the URL is keyed by depends
     * on the branch taken. Throws JSONException to the caller.
     */
    public static FavoriteItem parseFavoriteItem(JSONObject jsObj) throws JSONException
    {
    	FavoriteItem ret = null;
    	if(jsObj == null)
    		return ret;

    	ret = new FavoriteItem();
    	if(jsObj.has("id"))
    		ret.id = jsObj.getString("id");
    	else
    		ret.id = "";

    	if(jsObj.has("name"))
    	{
    		String namet = jsObj.getString("name");
    		// Text that reads exactly "null" is stored as an empty name.
    		if(namet.equals("null"))
    			namet = "";

    		ret.name = namet;
    	}
    	else
    		ret.name = "";

    	if(jsObj.has("type"))
    		ret.type = jsObj.getString("type");
    	else
    		ret.type = "";

    	if(jsObj.has("stationType"))
    		ret.stationType = jsObj.getString("stationType");
    	else
    		ret.stationType = "";

    	if(jsObj.has("artistSeed"))
    		ret.artistSeed = jsObj.getString("artistSeed");
    	else
    		ret.artistSeed = "";

    	if(jsObj.has("trackSeed"))
    		ret.trackSeed = jsObj.getString("trackSeed");
    	else
    		ret.trackSeed = "";

    	if(jsObj.has("seedShow"))
    		ret.seedShow = jsObj.getString("seedShow");
    	else
    		ret.seedShow = "";

    	if(jsObj.has("featuredStationId"))
    		ret.featuredStationId = jsObj.getString("featuredStationId");
    	else
    		ret.featuredStationId = "";
    	
		String type = ret.type;
		String stationType = ret.stationType;

		// type is always set above, so toUpperCase needs no null check. type is upper-cased but
		// stationType is compared as given; within CR the ARTIST, TRACK and MOOD tests run in that
		// order, and a CR favorite matching none of them gets no imageUrl from this method.
		if(type.toUpperCase().contains("CR"))
		{
			//Custom Radio
			if(stationType.contains("ARTIST"))
			{
				ret.imageUrl = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", ret.artistSeed);
			}
			else if(stationType.contains("TRACK"))
			{
				ret.imageUrl = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", ret.trackSeed);
			}
			else if(stationType.contains("MOOD"))
			{
				// Mood stations are keyed by featuredStationId rather than a seed, and use the
				// http featured-catalog form with no slash before the query.
				ret.imageUrl = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", ret.featuredStationId);
			}
		}
		else if(type.toUpperCase().contains("CT"))
		{
			// Any type containing "CT" but not "CR" uses the show image keyed by seedShow.
			ret.imageUrl = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", ret.seedShow);
		}
		else
		{
			// Every other type, including an empty one, falls through to the live image keyed by
			// the favorite's own id.
			ret.imageUrl = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", ret.id);
		}
    	
    	return ret;
    }

////////////////////////////////////////////////////////////////////
///////////////// MY STATIONS - RECENTS
////////////////////////////////////////////////////////////////////

    public static List<RecentItem> parseRecentList(JSONArray jsArray)
    {
    	// Same contract as parseFavoriteList: null for null or empty input, and a partial list if
    	// an element throws.
    	List<RecentItem> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

    	try {
			list = new ArrayList<RecentItem>();
			for (int i = 0; i < jsArray.length(); i++) {
				RecentItem item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				item = IHeartRadioParser.parseRecentItem(jsObj);
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogsUtil.logVerbose("IHEART_NEW", "parseRecentStations JSONException: " + e.getMessage());
		}
    	
    	return list;
    }
    
    /**
     * Copies id, title, radioType and seedId, then derives both a category code ("CR", "LR" or
     * "CT") and an imageUrl from radioType. Throws JSONException to the caller.
     */
    public static RecentItem parseRecentItem(JSONObject jsObj) throws JSONException
    {
    	RecentItem ret = null;
    	if(jsObj == null)
    		return ret;

    	ret = new RecentItem();
    	if(jsObj.has("id"))
    		ret.id = jsObj.getString("id");
    	else
    		ret.id = "";

    	if(jsObj.has("title"))
    	{
    		String titlet = jsObj.getString("title");
    		// As in parseFavoriteItem, a title that reads exactly "null" is stored as "".
    		if(titlet.equals("null"))
    			titlet = "";

    		ret.title = titlet;
    	}
    	else
    		ret.title = "";

    	if(jsObj.has("radioType"))
    		ret.radioType = jsObj.getString("radioType");
    	else
    		ret.radioType = "";

    	if(jsObj.has("seedId"))
    		ret.seedId = jsObj.getString("seedId");
    	else
    		ret.seedId = "";
    	
		String radioType = ret.radioType;
		// An empty radioType leaves category and imageUrl unset, as does any radioType that
		// matches none of the five tests below.
		if(radioType!=null && radioType.length()>0)
		{
			if(radioType.toUpperCase().contains("ARTIST"))
			{
				//Custom Radio
				ret.category = "CR";
				ret.imageUrl = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", ret.seedId);
			}
			else if(radioType.toUpperCase().contains("MOOD"))
			{
				//Custom Radio
				ret.category = "CR";
				ret.imageUrl = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", ret.seedId);
			}
			else if(radioType.toUpperCase().contains("TRACK"))
			{
				ret.category = "CR";
				ret.imageUrl = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", ret.seedId);
			}
			else if(radioType.toUpperCase().contains("LIVE"))
			{
				//Live Radio
				ret.category = "LR";
				// The live image uses the recent's id, not seedId, unlike the other four branches.
				ret.imageUrl = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", ret.id);
			}
			else if(radioType.toUpperCase().contains("TALK_SHOW"))
			{
				//Podcast Radio
				ret.category = "CT";
				ret.imageUrl = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", ret.seedId);
			}
		}

    	return ret;
    }

////////////////////////////////////////////////////////////////////
///////////////// MY ACTIVITIES
////////////////////////////////////////////////////////////////////

    public static List<IHeartRadioActivity> parseActivityList(JSONArray jsArray)
    {
    	// Returns null for null or empty input and also on any JSONException, discarding the
    	// activities already parsed. Because parseActivity catches its own JSONException and
    	// returns null, a malformed activity object becomes a null entry; only an element that is
    	// not an object makes getJSONObject throw and null the whole result.
    	List<IHeartRadioActivity> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

    	try {
			list = new ArrayList<IHeartRadioActivity>();
			for (int i = 0; i < jsArray.length(); i++) {
				IHeartRadioActivity item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				item = IHeartRadioParser.parseActivity(jsObj);
				list.add(item);
			}
    	} catch (JSONException e) {
    		list = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseActivities JSONException" + e.getLocalizedMessage());
    	}
    
    	return list;
    }

	/**
	 * Maps activity_name to id and the first icon's image_url to title, then parses the nested
	 * playlists and their stations. The nested list parsers catch their own failures and return
	 * null, so a bad playlist array gives playlists null while the activity survives; a failure in
	 * this method's own reads returns null for the whole activity.
	 */
	private static IHeartRadioActivity parseActivity(JSONObject jsObj) {
		if(jsObj == null)
			return null;

		IHeartRadioActivity item = new IHeartRadioActivity();
		try {
	    	if(jsObj.has("activity_name"))
	    		item.id = jsObj.getString("activity_name");
	    	else
	    		item.id = "";

	    	if(jsObj.has("icons")) {
	    		JSONArray icons = jsObj.getJSONArray("icons");
	    		if(icons != null && icons.length()>0) {
	    			// Only the first icon is read; any further icons are ignored.
	    			JSONObject iconJO = icons.getJSONObject(0);
	    			if(iconJO.has("image_url"))
	    				item.title = iconJO.getString("image_url");
	    			else
	    				item.title = "";
	    			
	    		}else
	    			item.title = "";
	    	}else
	    		item.title = "";
	    	
	    	if(jsObj.has("playlists")) {
	    		// An empty "playlists" array also ends up as null, since parsePlaylistList returns
	    		// null for empty input.
	    		item.playlists = parsePlaylistList(jsObj.getJSONArray("playlists"));
	    	}else
	    		item.playlists = null;
	    	
		} catch (JSONException e) {
			item = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseActivity JSONException" + e.getLocalizedMessage());
		}

       	return item;
	}

	/**
	 * Same contract as parseActivityList one level down: null for empty input or any element-read
	 * failure, and a null entry for a playlist that parsePlaylist could not read.
	 */
	private static List<IHeartRadioPlaylist> parsePlaylistList(JSONArray jsArray)
	{
    	List<IHeartRadioPlaylist> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

    	try {
			list = new ArrayList<IHeartRadioPlaylist>();
			for (int i = 0; i < jsArray.length(); i++) {
				IHeartRadioPlaylist item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				item = IHeartRadioParser.parsePlaylist(jsObj);
				list.add(item);
			}
    	} catch (JSONException e) {
    		list = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parsePlaylists JSONException" + e.getLocalizedMessage());
    	}
    
    	return list;
    }

	/**
	 * "name" becomes title, and the nested "stations" array goes through parseStationList, so an
	 * empty or failed array leaves stations null.
	 */
	private static IHeartRadioPlaylist parsePlaylist(JSONObject jsObj) {
		if(jsObj == null)
			return null;

		IHeartRadioPlaylist item = new IHeartRadioPlaylist();
		try {
	    	if(jsObj.has("name"))
	    		item.title = jsObj.getString("name");
	    	else
	    		item.title = "";

	    	if(jsObj.has("stations")) {
	    		item.stations = parseStationList(jsObj.getJSONArray("stations"));
	    	}else
	    		item.stations = null;
	    	
		} catch (JSONException e) {
			item = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parsePlaylist JSONException" + e.getLocalizedMessage());
		}

       	return item;
	}

	/**
	 * Same null-on-failure contract as parsePlaylistList, applied to the stations of one playlist.
	 */
	private static List<IHeartRadioStation> parseStationList(JSONArray jsArray)
	{
    	List<IHeartRadioStation> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

    	try {
			list = new ArrayList<IHeartRadioStation>();
			for (int i = 0; i < jsArray.length(); i++) {
				IHeartRadioStation item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				item = IHeartRadioParser.parseStation(jsObj);
				list.add(item);
			}
    	} catch (JSONException e) {
    		list = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseStations JSONException" + e.getLocalizedMessage());
    	}
    
    	return list;
    }

	/**
	 * Copies the station's fields, storing "id" as stationId and "img" as imageUrl, then may
	 * replace imageUrl according to kind. Returns null on a JSONException.
	 */
	private static IHeartRadioStation parseStation(JSONObject jsObj) {
		if(jsObj == null)
			return null;

		IHeartRadioStation item = new IHeartRadioStation();
		try {
	    	if(jsObj.has("description"))
	    		item.description = jsObj.getString("description");
	    	else
	    		item.description = "";

	    	if(jsObj.has("link"))
	    		item.link = jsObj.getString("link");
	    	else
	    		item.link = "";

	    	if(jsObj.has("name"))
	    		item.name = jsObj.getString("name");
	    	else
	    		item.name = "";

	    	if(jsObj.has("kind"))
	    		item.kind = jsObj.getString("kind");
	    	else
	    		item.kind = "";

	    	if(jsObj.has("img"))
	    		item.imageUrl = jsObj.getString("img");
	    	else
	    		item.imageUrl = "";

	    	if(jsObj.has("id"))
	    		item.stationId = jsObj.getString("id");
	    	else
	    		item.stationId = "";

	    	String kind = item.kind;
	    	if(kind.toLowerCase().contains("featured")) {
	    		item.imageUrl = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", item.stationId);
	    	}else if(kind.contains("live")) {
	    		item.imageUrl = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", item.stationId);
	    	}

	    	
		} catch (JSONException e) {
			item = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseStation JSONException" + e.getLocalizedMessage());
		}

       	return item;
	}

////////////////////////////////////////////////////////////////////
///////////////// LIVE RADIO - Genre | ALL
////////////////////////////////////////////////////////////////////

    public static List<IHeartRadioType> parseLiveRadioGenreList(JSONArray jsArray)
    {
    	// Null for null or empty input or for any element-read failure; the sort runs inside the
    	// same try, only after every genre has been parsed.
    	List<IHeartRadioType> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

    	try {
			list = new ArrayList<IHeartRadioType>();
			for (int i = 0; i < jsArray.length(); i++) {
				IHeartRadioType item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				item = IHeartRadioParser.parseLiveRadioGenre(jsObj);
				list.add(item);
			}

			// Sorts by imageUrl, which parseLiveRadioGenre leaves "" (a genre carries no image), so
			// the sort is stable and genres keep the order the server gives.
			Collections.sort(list, new Comparator<IHeartRadioType>(){
				 public int compare(IHeartRadioType s1, IHeartRadioType s2) {
		             return s1.imageUrl.compareTo(s2.imageUrl);
		         }
			});

    	} catch (JSONException e) {
    		list = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseLiveRadioGenres JSONException" + e.getLocalizedMessage());
    	}
    	
    	return list;
    }

    /**
     * Reads only id and name; a JSONException is caught and gives null, which the list method adds
     * as it is.
     */
    private static IHeartRadioType parseLiveRadioGenre(JSONObject jsObj)
    {
    	IHeartRadioType ret = null;
    	if(jsObj == null)
    		return ret;

    	try {
    		ret = new IHeartRadioType();
	    	if(jsObj.has("id"))
	    		ret.id = jsObj.getString("id");
	    	else
	    		ret.id = "";

	    	if(jsObj.has("name"))
	    		ret.name = jsObj.getString("name");
	    	else
	    		ret.name = "";

		} catch (JSONException e) {
			ret = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseLiveRadioGenre JSONException" + e.getLocalizedMessage());
		}

    	return ret;
    }

////////////////////////////////////////////////////////////////////
///////////////// CUSTOM RADIO - Genre | ALL
////////////////////////////////////////////////////////////////////

    public static List<IHeartRadioType> parseCustomRadioGenreList(JSONArray jsArray)
    {
    	// Same contract as parseLiveRadioGenreList, but here the comparator orders genres by their
    	// display name, because parseCustomRadioGenre stores "name" in imageUrl.
    	List<IHeartRadioType> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

    	try {
			list = new ArrayList<IHeartRadioType>();
			for (int i = 0; i < jsArray.length(); i++) {
				IHeartRadioType item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				item = IHeartRadioParser.parseCustomRadioGenre(jsObj);
				list.add(item);
			}

			// String.compareTo orders by UTF-16 code units, so case matters: "Rock" sorts before
			// "pop" because 'R' (82) is below 'p' (112). Collections.sort is stable, so genres
			// with equal names keep the order they were sent in.
			Collections.sort(list, new Comparator<IHeartRadioType>(){
				 public int compare(IHeartRadioType s1, IHeartRadioType s2) {
		             return s1.imageUrl.compareTo(s2.imageUrl);
		         }
			});

    	} catch (JSONException e) {
    		list = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseCustomRadioGenres JSONException" + e.getLocalizedMessage());
    	}
    	
    	return list;
    }

    /**
     * Stores "id" in id and the display "name" in imageUrl; the name field is not assigned, so
     * callers read the label from imageUrl.
     */
    private static IHeartRadioType parseCustomRadioGenre(JSONObject jsObj)
    {
    	IHeartRadioType ret = null;
    	if(jsObj == null)
    		return ret;

    	try {
    		ret = new IHeartRadioType();
	    	if(jsObj.has("id"))
	    		ret.id = jsObj.getString("id");
	    	else
	    		ret.id = "";

	    	if(jsObj.has("name"))
	    		ret.imageUrl = jsObj.getString("name");
	    	else
	    		ret.imageUrl = "";

		} catch (JSONException e) {
			ret = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseCustomRadioGenre JSONException" + e.getLocalizedMessage());
		}

    	return ret;
    }

////////////////////////////////////////////////////////////////////
///////////////// PODCAST RADIO - Genre | ALL
////////////////////////////////////////////////////////////////////

    public static List<IHeartRadioType> parsePodcastGenreList(JSONArray jsArray)
    {
    	// Unlike the other two genre lists, this one is not sorted, so podcast categories stay in
    	// the order they were sent.
    	List<IHeartRadioType> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

    	try {
			list = new ArrayList<IHeartRadioType>();
			for (int i = 0; i < jsArray.length(); i++) {
				IHeartRadioType item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				item = IHeartRadioParser.parsePodcastGenre(jsObj);
				list.add(item);
			}
    	} catch (JSONException e) {
    		list = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parsePodcastsGenres JSONException" + e.getLocalizedMessage());
    	}
    	
    	return list;
    }

    /**
     * Stores "categoryId" in name and the display "name" in imageUrl; id is not assigned here, so
     * callers read the category key from name.
     */
    private static IHeartRadioType parsePodcastGenre(JSONObject jsObj)
    {
    	IHeartRadioType ret = null;
    	if(jsObj == null)
    		return ret;

    	try {
    		ret = new IHeartRadioType();
	    	if(jsObj.has("categoryId"))
	    		ret.name = jsObj.getString("categoryId");
	    	else
	    		ret.name = "";

	    	if(jsObj.has("name"))
	    		ret.imageUrl = jsObj.getString("name");
	    	else
	    		ret.imageUrl = "";

		} catch (JSONException e) {
			ret = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parsePodcastsGenre JSONException" + e.getLocalizedMessage());
		}

    	return ret;
    }
    
////////////////////////////////////////////////////////////////////
///////////////// LIVE RADIO
////////////////////////////////////////////////////////////////////

    public static List<LiveRadio> parseLiveRadioList(JSONArray jsArray)
    {
    	// Null for null or empty input or for any element-read failure; a station that
    	// parseLiveRadio could not read is added as null.
    	List<LiveRadio> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

    	try {
			list = new ArrayList<LiveRadio>();
			for (int i = 0; i < jsArray.length(); i++) {
				LiveRadio item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				item = IHeartRadioParser.parseLiveRadio(jsObj);
				list.add(item);
			}
    	} catch (JSONException e) {
    		list = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseLiveRadioList JSONException" + e.getLocalizedMessage());
    	}
    	
    	return list;
    }

    /**
     * Reads id, name, responseType, description and "logo" (into imageUrl); catches its own
     * JSONException and returns null.
     */
    private static LiveRadio parseLiveRadio(JSONObject jsObj)
    {
    	LiveRadio ret = null;
    	if(jsObj == null)
    		return ret;

    	try {
    		ret = new LiveRadio();
	    	if(jsObj.has("id"))
	    		ret.id = jsObj.getString("id");
	    	else
	    		ret.id = "";

	    	if(jsObj.has("name"))
	    		ret.name = jsObj.getString("name");
	    	else
	    		ret.name = "";

	    	if(jsObj.has("responseType"))
	    		ret.responseType = jsObj.getString("responseType");
	    	else
	    		ret.responseType = "";

	    	if(jsObj.has("description"))
	    		ret.description = jsObj.getString("description");
	    	else
	    		ret.description = "";

	    	if(jsObj.has("logo"))
	    		ret.imageUrl = jsObj.getString("logo");
	    	else
	    		ret.imageUrl = "";
	    	
	    	String responseType = ret.responseType;
	    	// When responseType contains LIVE in any case, the logo is replaced by the catalog
	    	// live image keyed by id; otherwise the logo URL is kept.
	    	if(responseType.toUpperCase().contains("LIVE")) {
	    		ret.imageUrl = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", ret.id);
	    	}

		} catch (JSONException e) {
			ret = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseLiveRadio JSONException" + e.getLocalizedMessage());
		}

    	return ret;
    }

////////////////////////////////////////////////////////////////////
///////////////// CUSTOM RADIO
////////////////////////////////////////////////////////////////////

    public static List<CustomRadio> parseCustomRadioList(JSONArray jsArray)
    {
    	// Same contract as parseLiveRadioList, for custom stations.
    	List<CustomRadio> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

    	try {
			list = new ArrayList<CustomRadio>();
			for (int i = 0; i < jsArray.length(); i++) {
				CustomRadio item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				item = IHeartRadioParser.parseCustomRadio(jsObj);
				list.add(item);
			}
    	} catch (JSONException e) {
    		list = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseCustomRadioList JSONException" + e.getLocalizedMessage());
    	}
    	
    	return list;
    }

    /**
     * Reads contentId, label, subType, type and imagePath (into imageUrl); catches its own
     * JSONException and returns null.
     */
    private static CustomRadio parseCustomRadio(JSONObject jsObj)
    {
    	CustomRadio ret = null;
    	if(jsObj == null)
    		return ret;

    	try {
    		ret = new CustomRadio();
	    	if(jsObj.has("contentId"))
	    		ret.contentId = jsObj.getString("contentId");
	    	else
	    		ret.contentId = "";

	    	if(jsObj.has("label"))
	    		ret.label = jsObj.getString("label");
	    	else
	    		ret.label = "";

	    	if(jsObj.has("subType"))
	    		ret.subType = jsObj.getString("subType");
	    	else
	    		ret.subType = "";

	    	if(jsObj.has("type"))
	    		ret.type = jsObj.getString("type");
	    	else
	    		ret.type = "";

	    	if(jsObj.has("imagePath"))
	    		ret.imageUrl = jsObj.getString("imagePath");
	    	else
	    		ret.imageUrl = "";
	    	
	    	String subType = ret.subType;
	    	// subType is upper-cased here, unlike in parseForYouItem, so "artist" and "ARTIST"
	    	// both switch imageUrl to the artist image keyed by contentId; type is read but plays
	    	// no part in the choice.
	    	if(subType.toUpperCase().contains("ARTIST")) {
	    		ret.imageUrl = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", ret.contentId);
	    	}

		} catch (JSONException e) {
			ret = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseCustomRadio JSONException" + e.getLocalizedMessage());
		}

    	return ret;
    }
    
////////////////////////////////////////////////////////////////////
///////////////// PODCAST RADIO
////////////////////////////////////////////////////////////////////

    public static List<PodcastRadio> parsePodcastRadioList(JSONArray jsArray)
    {
    	// Same contract as parseLiveRadioList, for podcast shows.
    	List<PodcastRadio> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

    	try {
			list = new ArrayList<PodcastRadio>();
			for (int i = 0; i < jsArray.length(); i++) {
				PodcastRadio item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				item = IHeartRadioParser.parsePodcastRadio(jsObj);
				list.add(item);
			}
    	} catch (JSONException e) {
    		list = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parsePodcastRadioList JSONException" + e.getLocalizedMessage());
    	}
    	
    	return list;
    }

    /**
     * Public, and catches its own JSONException so it returns null instead of throwing. imagePath
     * is kept as sent; no catalog URL is built for shows here.
     */
    public static PodcastRadio parsePodcastRadio(JSONObject jsObj)
    {
    	PodcastRadio ret = null;
    	if(jsObj == null)
    		return ret;

    	try {
    		ret = new PodcastRadio();
	    	if(jsObj.has("id"))
	    		ret.id = jsObj.getString("id");
	    	else
	    		ret.id = "";

	    	if(jsObj.has("title"))
	    		ret.title = jsObj.getString("title");
	    	else
	    		ret.title = "";

	    	if(jsObj.has("subtitle"))
	    		ret.subtitle = jsObj.getString("subtitle");
	    	else
	    		ret.subtitle = "";

	    	if(jsObj.has("description"))
	    		ret.description = jsObj.getString("description");
	    	else
	    		ret.description = "";

	    	if(jsObj.has("imagePath"))
	    		ret.imageUrl = jsObj.getString("imagePath");
	    	else
	    		ret.imageUrl = "";
	    	
		} catch (JSONException e) {
			ret = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parsePodcastRadio JSONException" + e.getLocalizedMessage());
		}

    	return ret;
    }

////////////////////////////////////////////////////////////////////
///////////////// PODCAST - EPISODES
////////////////////////////////////////////////////////////////////
    
    public static List<Episode> parseEpisodeList(JSONArray jsArray)
    {
    	// Returns null for null or empty input, but on a JSONException returns the episodes parsed
    	// so far instead of null, unlike the other podcast lists.
    	List<Episode> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

    	try {
			list = new ArrayList<Episode>();
			for (int i = 0; i < jsArray.length(); i++) {
				Episode item = null;
				JSONObject jsObj = jsArray.getJSONObject(i);
				item = IHeartRadioParser.parseEpisode(jsObj);
				list.add(item);
			}
    	} catch (JSONException e) {
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseEpisodeList JSONException" + e.getLocalizedMessage());
    	}
    	
    	return list;
    }

    /**
     * Copies the episode's ids, names and text fields with "" defaults; returns null if any read
     * fails.
     */
    private static Episode parseEpisode(JSONObject jsObj)
    {
    	Episode ret = null;
    	if(jsObj == null)
    		return ret;

    	try {
    		ret = new Episode();
	    	if(jsObj.has("episodeId"))
	    		ret.episodeId = jsObj.getString("episodeId");
	    	else
	    		ret.episodeId = "";

	    	if(jsObj.has("showId"))
	    		ret.showId = jsObj.getString("showId");
	    	else
	    		ret.showId = "";

	    	if(jsObj.has("showName"))
	    		ret.showName = jsObj.getString("showName");
	    	else
	    		ret.showName = "";

	    	if(jsObj.has("title"))
	    		ret.title = jsObj.getString("title");
	    	else
	    		ret.title = "";

	    	if(jsObj.has("subTitle"))
	    		ret.subTitle = jsObj.getString("subTitle");
	    	else
	    		ret.subTitle = "";

	    	// getInt throws when the value cannot be read as a number, which makes the whole
	    	// episode null; a missing duration gives 0.
	    	if(jsObj.has("duration"))
	    		ret.duration = jsObj.getInt("duration");
	    	else
	    		ret.duration = 0;

	    	if(jsObj.has("description"))
	    		ret.description = jsObj.getString("description");
	    	else
	    		ret.description = "";

		} catch (JSONException e) {
			ret = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseEpisode JSONException" + e.getLocalizedMessage());
		}

    	return ret;
    }

////////////////////////////////////////////////////////////////////
///////////////// SEARCH STATIONS
////////////////////////////////////////////////////////////////////

	public static List<SearchStationItem> parseSearchStationList(JSONArray jsArray)
	{
    	// Each element has its own try, so an element that is not a JSON object is skipped and the
    	// loop goes on. The result is null only for null or empty input and can be an empty list
    	// if every element fails. parseSearchStation catches its own errors, so a malformed object
    	// is added as a null entry.
    	List<SearchStationItem> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

   		list = new ArrayList<SearchStationItem>();
   		for (int i = 0; i < jsArray.length(); i++) {
			SearchStationItem item = null;
    		try {
    			JSONObject jsObj = jsArray.getJSONObject(i);
    			item = IHeartRadioParser.parseSearchStation(jsObj);
    			list.add(item);
    		} catch (JSONException e) {
        		e.printStackTrace();
        		LogsUtil.logVerbose("IHEART_NEW", "parseSearchStationList JSONException" + e.getLocalizedMessage());
    		}
    	}
    		
    	return list;
	}

	/**
	 * Reads id (as stationId), name, description and "newlogo"; returns null on a JSONException.
	 */
	private static SearchStationItem parseSearchStation(JSONObject jsObj) {
		if(jsObj == null)
			return null;

		SearchStationItem ret = new SearchStationItem();
    	try {
			if(jsObj.has("id"))
				ret.stationId = jsObj.getString("id");
			else
				ret.stationId = "";

			if(jsObj.has("name"))
				ret.name = jsObj.getString("name");
			else
				ret.name = "";

			if(jsObj.has("description"))
				ret.description = jsObj.getString("description");
			else
				ret.description = "";

			if(jsObj.has("newlogo"))
				ret.imageUrl = jsObj.getString("newlogo");
			else
				ret.imageUrl = "";

			if(!StringUtils.isEmpty(ret.stationId))
				ret.imageUrl = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", ret.stationId);
    		
		} catch (JSONException e) {
			ret = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseSearchStation JSONException" + e.getLocalizedMessage());
		}

    	return ret;
	}

////////////////////////////////////////////////////////////////////
///////////////// SEARCH ARTIST
////////////////////////////////////////////////////////////////////

	public static List<SearchArtistItem> parseSearchArtistList(JSONArray jsArray)
	{
    	// Same per-element error handling as parseSearchStationList.
    	List<SearchArtistItem> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

   		list = new ArrayList<SearchArtistItem>();
   		for (int i = 0; i < jsArray.length(); i++) {
			SearchArtistItem item = null;
    		try {
    			JSONObject jsObj = jsArray.getJSONObject(i);
    			item = IHeartRadioParser.parseSearchArtist(jsObj);
    			list.add(item);
    		} catch (JSONException e) {
        		e.printStackTrace();
        		LogsUtil.logVerbose("IHEART_NEW", "parseSearchArtistList JSONException" + e.getLocalizedMessage());
    		}
    	}
    		
    	return list;
	}

	/**
	 * "artistName" becomes name. imageUrl is assigned only when artistId is non-empty; no ""
	 * default is set, so otherwise it keeps SearchArtistItem's starting value.
	 */
	private static SearchArtistItem parseSearchArtist(JSONObject jsObj) {
		if(jsObj == null)
			return null;

		SearchArtistItem ret = new SearchArtistItem();
    	try {
			if(jsObj.has("artistId"))
				ret.artistId = jsObj.getString("artistId");
			else
				ret.artistId = "";

			if(jsObj.has("artistName"))
				ret.name = jsObj.getString("artistName");
			else
				ret.name = "";

			if(!StringUtils.isEmpty(ret.artistId))
				ret.imageUrl = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", ret.artistId);
    		
		} catch (JSONException e) {
			ret = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseSearchArtist JSONException" + e.getLocalizedMessage());
		}

    	return ret;
	}

////////////////////////////////////////////////////////////////////
///////////////// SEARCH SONG
////////////////////////////////////////////////////////////////////

	public static List<SearchSongItem> parseSearchSongList(JSONArray jsArray)
	{
    	// Same per-element error handling as parseSearchStationList.
    	List<SearchSongItem> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

   		list = new ArrayList<SearchSongItem>();
   		for (int i = 0; i < jsArray.length(); i++) {
			SearchSongItem item = null;
    		try {
    			JSONObject jsObj = jsArray.getJSONObject(i);
    			item = IHeartRadioParser.parseSearchSong(jsObj);
    			list.add(item);
    		} catch (JSONException e) {
        		e.printStackTrace();
        		LogsUtil.logVerbose("IHEART_NEW", "parseSearchSongList JSONException" + e.getLocalizedMessage());
    		}
    	}
    		
    	return list;
	}

	/**
	 * imageUrl is built from trackId only when it is non-empty; artistId is read but not used for
	 * the image, and no "" default is set for imageUrl.
	 */
	private static SearchSongItem parseSearchSong(JSONObject jsObj) {
		if(jsObj == null)
			return null;

		SearchSongItem ret = new SearchSongItem();
    	try {
			if(jsObj.has("artistId"))
				ret.artistId = jsObj.getString("artistId");
			else
				ret.artistId = "";

			if(jsObj.has("trackId"))
				ret.trackId = jsObj.getString("trackId");
			else
				ret.trackId = "";

			if(jsObj.has("title"))
				ret.title = jsObj.getString("title");
			else
				ret.title = "";

			if(jsObj.has("artist"))
				ret.artist = jsObj.getString("artist");
			else
				ret.artist = "";

			if(!StringUtils.isEmpty(ret.trackId))
				ret.imageUrl = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", ret.trackId);
    		
		} catch (JSONException e) {
			ret = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseSearchSong JSONException" + e.getLocalizedMessage());
		}

    	return ret;
	}

////////////////////////////////////////////////////////////////////
///////////////// SEARCH PODCAST
////////////////////////////////////////////////////////////////////

	public static List<SearchPodcastItem> parseSearchPodcastList(JSONArray jsArray)
	{
    	// Same per-element error handling as parseSearchStationList.
    	List<SearchPodcastItem> list = null;
    	if(jsArray == null || jsArray.length() == 0)
    		return list;

   		list = new ArrayList<SearchPodcastItem>();
   		for (int i = 0; i < jsArray.length(); i++) {
			SearchPodcastItem item = null;
    		try {
    			JSONObject jsObj = jsArray.getJSONObject(i);
    			item = IHeartRadioParser.parseSearchPodcast(jsObj);
    			list.add(item);
    		} catch (JSONException e) {
        		e.printStackTrace();
        		LogsUtil.logVerbose("IHEART_NEW", "parseSearchPodcastList JSONException" + e.getLocalizedMessage());
    		}
    	}
    		
    	return list;
	}

	/**
	 * "id" becomes showId and "subtitle" becomes author; imagePath is read first and then replaced
	 * by the show catalog image whenever showId is non-empty.
	 */
	private static SearchPodcastItem parseSearchPodcast(JSONObject jsObj) {
		if(jsObj == null)
			return null;

		SearchPodcastItem ret = new SearchPodcastItem();
    	try {
			if(jsObj.has("id"))
				ret.showId = jsObj.getString("id");
			else
				ret.showId = "";

			if(jsObj.has("title"))
				ret.title = jsObj.getString("title");
			else
				ret.title = "";

			if(jsObj.has("subtitle"))
				ret.author = jsObj.getString("subtitle");
			else
				ret.author = "";

			if(jsObj.has("imagePath"))
				ret.imageUrl = jsObj.getString("imagePath");
			else
				ret.imageUrl = "";

			if(!StringUtils.isEmpty(ret.showId))
				ret.imageUrl = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", ret.showId);
    		
		} catch (JSONException e) {
			ret = null;
    		e.printStackTrace();
    		LogsUtil.logVerbose("IHEART_NEW", "parseSearchPodcast JSONException" + e.getLocalizedMessage());
		}

    	return ret;
	}

	
}
