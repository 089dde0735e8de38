/*
 * Fetches radio catalog, station, show and search data over HTTP and turns the JSON replies into
 * model objects for listener callbacks. Each public request method builds a URL with
 * QingTingRequestURLContent and posts it through OkHttpUtils.postFormWithHeaders along with the
 * default parameters from OkHttpDataUtil. It passes an anonymous IOkHttpRequestCallback whose
 * onSuccess2 parses the body with org.json. Parsing is handed to private static list and item
 * parsers that fill missing keys with empty strings, zeros or null, so callers see defaults rather
 * than absent fields. Results reach the caller only through the nested listener interfaces, and
 * the class keeps no state between calls.
 */
package com.galsaza.action.qingting;

import com.galsaza.model.qingting.QingTingAccessTokenItem;
import com.galsaza.model.qingting.QingTingBaseAlbumInfoItem;
import com.galsaza.model.qingting.QingTingBastChoicesMediaInfoDetailsItem;
import com.galsaza.model.qingting.QingTingBastChoicesShowDetailsItem;
import com.galsaza.model.qingting.QingTingCategoriesDetailItem;
import com.galsaza.model.qingting.QingTingCategoriesItem;
import com.galsaza.model.qingting.QingTingMainBaseItem;
import com.galsaza.model.qingting.QingTingStationDetailsItem;
import com.galsaza.model.qingting.QingTingStationMainItem;
import com.galsaza.model.qingting.search.QingTingSearchBaseItems;
import com.galsaza.model.qingting.search.QingTingSearchChannelLiveItem;
import com.galsaza.model.qingting.search.QingTingSearchChannelOnDemandItem;
import com.galsaza.model.qingting.search.QingTingSearchProgramLiveItem;
import com.galsaza.model.qingting.search.QingTingSearchProgramOnDemandItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and returns void, so each outcome is delivered only through the listener
 * passed to the request method.
 */
public class QingTingRequestAction {
	/**
	 * Supplies the default parameter list from OkHttpDataUtil; every request passes it to
	 * postFormWithHeaders just before its own form parameter list.
	 */
	private static List<OkHttpUtils.Param> buildCommonParams() {
		return OkHttpDataUtil.defaultParams();
	}
	
	/**
	 * Posts the client credentials to the access-token URL and reports a QingTingAccessTokenItem.
	 * An absent key yields an empty string or an expiresIn of 0. A body that fails JSON parsing
	 * only prints a stack trace, so the listener then gets neither onAccessToken nor onError.
	 */
	public static void requestAccessToken(IOnQingTingRequestAccessTokenListener l) {
		String url = QingTingRequestURLContent.accessTokenUrl();
		List<OkHttpUtils.Param> params = new ArrayList<>();
		params.add(new OkHttpUtils.Param("client_id", "YOUR_CLIENT_ID"));
		params.add(new OkHttpUtils.Param("client_secret", "YOUR_CLIENT_SECRET"));
		OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				// A null result is sent through this callback's own onError2, so the listener's
				// onError sees it like any request failure.
				if(obj == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem console = (OkHttpResponseItem) obj;
				if(console == null) {
					this.onError2(new Exception("err"));
					return;
				}
				QingTingAccessTokenItem item = new QingTingAccessTokenItem();
				String json = console.body;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					// Each key is read only when present, so a reply that lacks it gets a defined
					// default instead of a JSONException that would abort the remaining fields.
					if(jobj.has("access_token")) {
						item.accessToken = jobj.getString("access_token");
					} else {
						item.accessToken = "";
					}
					
					if(jobj.has("token_type")) {
						item.refreshToken = jobj.getString("token_type");
					} else {
						item.refreshToken = "";
					}
					
					if(jobj.has("expires_in")) {
						item.expiresIn = jobj.getLong("expires_in");
					} else {
						item.expiresIn = 0;
					}
					// The listener is optional; when it is null the parsed token is dropped.
					if(l != null)
						l.onAccessToken(item);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError2(Exception e) {
				if(l != null)
					l.onError(e);
			}
		}, buildCommonParams(), params);
	}
	
	/**
	 * Fetches the main category tree for the given category and reports it as one flat list.
	 * Nothing is reported when the reply has no data key or fails to parse, and an empty data
	 * array is reported as null.
	 */
	public static void requestMainDetails(String category, IOnQingTingRequestMainDetailsListener l) {
		String url = QingTingRequestURLContent.categoryUrl(category);
		List<OkHttpUtils.Param> params = new ArrayList<>();
		OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				if(obj == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem console = (OkHttpResponseItem) obj;
				if(console == null) {
					this.onError2(new Exception("err"));
					return;
				}
				
				// The body goes to JSONObject as it is; an empty or non-JSON body throws, and the
				// catch below ends the callback without notifying the listener.
				String json = console.body;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					if(jobj.has("data")) {
						JSONArray jarray = jobj.getJSONArray("data");
						// parseMainCategoryList returns null for an empty array, and that null is
						// passed on unchanged.
						List<QingTingMainBaseItem> items = parseMainCategoryList(jarray);
						if(l != null)
							l.onMainItems(items);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError2(Exception e) {
				if(l != null)
					l.onError(e);
			}
		}, buildCommonParams(), params);
	}
	
	/**
	 * Flattens the two-level category tree: each top-level entry becomes an item with isLive true,
	 * followed at once by its values children with isLive false. For data
	 * [{id:1,name:"News",values:[{id:7},{id:8}]}] the result is [1 live, 7, 8]. A null or empty
	 * array returns null, and an entry whose getJSONObject throws is skipped.
	 */
	private static List<QingTingMainBaseItem> parseMainCategoryList(JSONArray jarray) {
		if(jarray != null)  {
			int len = jarray.length();
			if(len > 0) {
				List<QingTingMainBaseItem> result = new ArrayList<>();
				for(int i = 0; i<len; i++) {
					QingTingStationMainItem item = new QingTingStationMainItem();
					try {
						JSONObject jobj = jarray.getJSONObject(i);
						if(jobj.has("id")) {
							item.mainId = jobj.getLong("id");
						} else {
							item.mainId = 0;
						}
						
						if(jobj.has("name")) {
							item.mainTitle = jobj.getString("name");
						} else {
							item.mainTitle = "";
						}
						// Marks top-level entries so a consumer can tell them apart from the
						// children appended after them, which are set to false.
						item.isLive = true;
						// The parent is added before its children are read, so a values key that
						// is not an array keeps the parent but drops all of its children.
						result.add(item);
						
						// sub items follow their parent entry in the flat result list
						if(jobj.has("values")) {
							JSONArray jvalues = jobj.getJSONArray("values");
							List<QingTingMainBaseItem> subResult = parseMainSubItemList(jvalues);
							// An empty values array yields null from the sub-parser and adds
							// nothing.
							if(subResult != null)
								result.addAll(subResult);		
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Parses the child entries of one category. The sequence key is stored in stationId, and each
	 * child gets isLive false. Returns null for a null or empty array, and leaves out an entry
	 * whose read throws, because the add comes last.
	 */
	private static List<QingTingMainBaseItem> parseMainSubItemList(JSONArray jarray) {
		if(jarray != null)  {
			int len = jarray.length();
			if(len > 0) {
				List<QingTingMainBaseItem> result = new ArrayList<>();
				for(int i = 0; i<len; i++) {
					QingTingStationMainItem item = new QingTingStationMainItem();
					try {
						JSONObject jobj = jarray.getJSONObject(i);
						if(jobj.has("id")) {
							item.mainId = jobj.getLong("id");
						} else {
							item.mainId = 0;
						}
						
						if(jobj.has("name")) {
							item.mainTitle = jobj.getString("name");
						} else {
							item.mainTitle = "";
						}
						
						if(jobj.has("sequence")) {
							item.stationId = jobj.getLong("sequence");
						} else {
							item.stationId = 0;
						}
						
						item.isLive = false;
						result.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Follows the same flow as requestMainDetails but calls categoriesUrl. Entries are parsed as
	 * QingTingCategoriesItem and reported through the same onMainItems listener method.
	 */
	public static void requestCategories(String category, IOnQingTingRequestMainDetailsListener l) {
		String url = QingTingRequestURLContent.categoriesUrl(category);
		List<OkHttpUtils.Param> params = new ArrayList<>();
		OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				if(obj == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem console = (OkHttpResponseItem) obj;
				if(console == null) {
					this.onError2(new Exception("err"));
					return;
				}
				
				String json = console.body;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					if(jobj.has("data")) {
						JSONArray jarray = jobj.getJSONArray("data");
						List<QingTingMainBaseItem> items = parseCategoryList(jarray);
						if(l != null)
							l.onMainItems(items);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError2(Exception e) {
				if(l != null)
					l.onError(e);
			}
		}, buildCommonParams(), params);
	}
	
	/**
	 * Builds one QingTingCategoriesItem per entry, mapping id, name, sequence, section_id and type
	 * to mainId, mainTitle, categoryId, sortOrder and label, each defaulting to 0 or an empty
	 * string. Returns null for a null or empty array. An entry whose read throws is not added,
	 * because the add comes after all the reads.
	 */
	private static List<QingTingMainBaseItem> parseCategoryList(JSONArray jarray) {
		if(jarray != null)  {
			int len = jarray.length();
			if(len > 0) {
				List<QingTingMainBaseItem> result = new ArrayList<>();
				for(int i = 0; i<len; i++) {
					QingTingCategoriesItem item = new QingTingCategoriesItem();
					try {
						JSONObject jobj = jarray.getJSONObject(i);
						
						if(jobj.has("id")) {
							item.mainId = jobj.getLong("id");
						} else {
							item.mainId = 0;
						}
						
						if(jobj.has("name")) {
							item.mainTitle = jobj.getString("name");
						} else {
							item.mainTitle = "";
						}
						
						if(jobj.has("sequence")) {
							item.categoryId = jobj.getLong("sequence");
						} else {
							item.categoryId = 0;
						}
						
						if(jobj.has("section_id")) {
							item.sortOrder = jobj.getLong("section_id");
						} else {
							item.sortOrder = 0;
						}
						
						if(jobj.has("type")) {
							item.label = jobj.getString("type");
						} else {
							item.label = "";
						}
						
						result.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Requests one page of channels for a category and reports the page together with the reply's
	 * total. total stays 0 when the key is absent, and items stays null when data is absent or
	 * empty; both are still reported. A body that does not parse reports nothing.
	 */
	public static void requestCategoryDetails(String categoryType, long categoryId, int page, int pageSize, IOnQingTingRequestAlbumInfoDetailsListener l) {
		String url = QingTingRequestURLContent.channelsUrl(categoryType, categoryId, page, pageSize);
		List<OkHttpUtils.Param> params = new ArrayList<>();
		OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				if(obj == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem console = (OkHttpResponseItem) obj;
				if(console == null) {
					this.onError2(new Exception("err"));
					return;
				}
				
				String json = console.body;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					// Starts as null so that a reply without data still reaches the listener, with
					// null items.
					List<QingTingBaseAlbumInfoItem> items = null;
					if(jobj.has("data")) {
						JSONArray jarray = jobj.getJSONArray("data");
						items = parseCategoryDetailList(jarray);
					}
					int total = 0;
					if(jobj.has("total")) {
						total = jobj.getInt("total");
					}
					
					if(l != null)
						l.onAlbumInfos(total, items);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError2(Exception e) {
				if(l != null)
					l.onError(e);
			}
		}, buildCommonParams(), params);
	}

	/**
	 * Hands each element to parseCategoryDetail, which catches its own exceptions and always
	 * returns an item. Only getJSONObject can make an element be skipped here. Returns null for a
	 * null or empty array.
	 */
	private static List<QingTingBaseAlbumInfoItem> parseCategoryDetailList(JSONArray jarray) {
		if(jarray != null)  {
			int len = jarray.length();
			if(len > 0) {
				List<QingTingBaseAlbumInfoItem> result = new ArrayList<>();
				for(int i = 0; i<len; i++) {
					QingTingCategoriesDetailItem item = new QingTingCategoriesDetailItem();
					try {
						JSONObject jobj = jarray.getJSONObject(i);
						
						QingTingBaseAlbumInfoItem item1 = parseCategoryDetail(jobj);
						
						result.add(item1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}
		}
		return null;
	}

	/**
	 * Builds a QingTingCategoriesDetailItem but holds it as the base type, so the subclass fields
	 * below are reached through casts; these always succeed because of the constructor on this
	 * line. Each key falls back to 0, an empty string or null. A JSONException stops reading at
	 * that key, but the partly filled item is still returned.
	 */
	private static QingTingBaseAlbumInfoItem parseCategoryDetail(JSONObject jobj) {
		QingTingBaseAlbumInfoItem item = new QingTingCategoriesDetailItem();
		try {
			if(jobj.has("id")) {
				item.id = jobj.getLong("id");
			} else {
				item.id = 0;
			}
			
			if(jobj.has("title")) {
				item.name = jobj.getString("title");
			} else {
				item.name = "";
			}
			
			// Every item from this parser carries the same fixed source name.
			item.sourceName = "Qingtingfm";
			item.sourceType = item.description;
			item.sourceTag = item.description;
			
			if(jobj.has("description")) {
				item.description = jobj.getString("description");
			} else {
				item.description = "";
			}
			
			if(jobj.has("update_time")) {
				((QingTingCategoriesDetailItem) item).subtitle = jobj.getString("update_time");
			} else {
				((QingTingCategoriesDetailItem) item).subtitle = "";
			}
			
			if(jobj.has("chatgroup_id")) {
				((QingTingCategoriesDetailItem) item).contentCount = jobj.getLong("chatgroup_id");
			} else {
				((QingTingCategoriesDetailItem) item).contentCount = 0;
			}
			
			// thumbs becomes a six-key map through parseThumbs; without it, extras is null rather
			// than an empty map.
			if(jobj.has("thumbs")) {
				JSONObject jthumbs = jobj.getJSONObject("thumbs");
				item.extras = parseThumbs(jthumbs);
			} else {
				item.extras = null;
			}
			
			if(jobj.has("category_id")) {
				((QingTingCategoriesDetailItem) item).sortOrder = jobj.getLong("category_id");
			} else {
				((QingTingCategoriesDetailItem) item).sortOrder = 0;
			}
			
			if(jobj.has("type")) {
				((QingTingCategoriesDetailItem) item).contentType = jobj.getString("type");
			} else {
				((QingTingCategoriesDetailItem) item).contentType = "";
			}
			
			if(jobj.has("link_id")) {
				((QingTingCategoriesDetailItem) item).categoryId = jobj.getLong("link_id");
			} else {
				((QingTingCategoriesDetailItem) item).categoryId = 0;
			}
			
			if(jobj.has("auto_play")) {
				((QingTingCategoriesDetailItem) item).parentId = jobj.getLong("auto_play");
			} else {
				((QingTingCategoriesDetailItem) item).parentId = 0;
			}
			
			if(jobj.has("record_enabled")) {
				((QingTingCategoriesDetailItem) item).level = jobj.getLong("record_enabled");
			} else {
				((QingTingCategoriesDetailItem) item).level = 0;
			}
			
			if(jobj.has("latest_program")) {
				((QingTingCategoriesDetailItem) item).keyword = jobj.getString("latest_program");
			} else {
				((QingTingCategoriesDetailItem) item).keyword = "";
			}
			
			if(jobj.has("star")) {
				((QingTingCategoriesDetailItem) item).rank = jobj.getLong("star");
			} else {
				((QingTingCategoriesDetailItem) item).rank = 0;
			}
			
			// detail is reduced to a one-element list that holds its program_count string.
			if(jobj.has("detail")) {
				JSONObject jdetail = jobj.getJSONObject("detail");
				((QingTingCategoriesDetailItem) item).tags = parseProgramCount(jdetail);
			} else {
				((QingTingCategoriesDetailItem) item).tags = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return item;
	}

	/**
	 * Returns a list with exactly one entry, the program_count string, or an empty string when
	 * that key is absent; if the read throws, the list comes back empty. Returns null only for a
	 * null argument.
	 */
	private static List<String> parseProgramCount(JSONObject jdetail) {
		if(jdetail == null)
			return null;
		List<String> items = new ArrayList<>();
		try {
			String programCount = jdetail.has("program_count") ? jdetail.getString("program_count") : "";
			items.add(programCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Requests one page of programs for a channel and reports them with the reply's total, using
	 * the same default rules as requestCategoryDetails. Each element is built by
	 * parseBestChoiceShow.
	 */
	public static void requestBestChoiceShows(String categoryType, long categoryId, int page, int pageSize, IOnQingTingRequestAlbumInfoDetailsListener l) {
		String url = QingTingRequestURLContent.channelProgramsUrl(categoryType, categoryId, page, pageSize);
		List<OkHttpUtils.Param> params = new ArrayList<>();
		OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				if(obj == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem console = (OkHttpResponseItem) obj;
				if(console == null) {
					this.onError2(new Exception("err"));
					return;
				}
				
				String json = console.body;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					List<QingTingBaseAlbumInfoItem> items = null;
					if(jobj.has("data")) {
						JSONArray jarray = jobj.getJSONArray("data");
						items = parseBestChoiceShowList(jarray);
					}
					int total = 0;
					if(jobj.has("total")) {
						total = jobj.getInt("total");
					}
					
					if(l != null)
						l.onAlbumInfos(total, items);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError2(Exception e) {
				if(l != null)
					l.onError(e);
			}
		}, buildCommonParams(), params);
	}


	/**
	 * Wraps each data element with parseBestChoiceShow, which catches its own errors, so only an
	 * element that is not an object is skipped. Returns null for a null or empty array.
	 */
	private static List<QingTingBaseAlbumInfoItem> parseBestChoiceShowList(JSONArray jarray) {
		if(jarray != null)  {
			int len = jarray.length();
			if(len > 0) {
				List<QingTingBaseAlbumInfoItem> result = new ArrayList<>();
				for(int i = 0; i<len; i++) {
					QingTingBastChoicesShowDetailsItem item = new QingTingBastChoicesShowDetailsItem();
					try {
						JSONObject jobj = jarray.getJSONObject(i);
						QingTingBaseAlbumInfoItem item1 = parseBestChoiceShow(jobj);
						
						result.add(item1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Builds a show item whose playback link depends on type. program_temp uses the mediainfo id
	 * with liveStreamUrl; any other type uses the file_path of the first bitrate entry with
	 * ondemandStreamUrl. Missing keys default to 0 or an empty string, and a JSONException ends
	 * reading early, but the item is still returned.
	 */
	private static QingTingBaseAlbumInfoItem parseBestChoiceShow(JSONObject jobj) {
		QingTingBastChoicesShowDetailsItem item = new QingTingBastChoicesShowDetailsItem();
		try {
			if(jobj.has("chatgroup_id")) {
				item.mediaCount = jobj.getLong("chatgroup_id");
			} else {
				item.mediaCount = 0;
			}
			
			if(jobj.has("description")) {
				item.description = jobj.getString("description");
			} else {
				item.description = "";
			}
			
			if(jobj.has("duration")) {
				item.updateTime = jobj.getLong("duration");
			} else {
				item.updateTime = 0;
			}
			
			if(jobj.has("id")) {
				item.id = jobj.getLong("id");
			} else {
				item.id = 0;
			}
			
			// mediaList is null when mediainfo is absent or has no non-empty bitrates_url array.
			if(jobj.has("mediainfo")) {
				JSONObject jmedia = jobj.getJSONObject("mediainfo");
				List<QingTingBastChoicesMediaInfoDetailsItem> medias = parseMediaBitrates(jmedia);
				item.mediaList = medias;
			} else {
				item.mediaList = null;
			}
			
			if(jobj.has("sequence")) {
				item.channelId = jobj.getLong("sequence");
			} else {
				item.channelId = 0;
			}
			
			// thumbs are not parsed for shows
			if(jobj.has("thumbs")) {
				item.host = "";
			} else {
				item.host = "";
			}
			
			if(jobj.has("title")) {
				item.name = jobj.getString("title");
			} else {
				item.name = "";
			}
			
			// After this step category is never null, so the equals check below cannot be called
			// on null.
			if(jobj.has("type")) {
				item.category = jobj.getString("type");
			} else {
				item.category = "";
			}
			
			// For program_temp the id is read from mediainfo directly. If mediainfo is absent,
			// getJSONObject throws, the catch prints it, and the item returns with no link; every
			// field set after this point keeps its initial value.
			if(item.category.equals("program_temp")) {
				//mediainfo -> id
				JSONObject jmediainfo = jobj.getJSONObject("mediainfo");
				// The id is read as a string; an absent id gives an empty media id to the URL
				// helper.
				String mediaId  = jmediainfo.has("id") ? jmediainfo.getString("id") : "";
				item.link = QingTingRequestURLContent.liveStreamUrl(mediaId, "");
			}else {
				// The first bitrate entry decides the on-demand link: for bitrates_url
				// [{file_path:"a/b.m4a"}, …] the link is ondemandStreamUrl("a/b.m4a", ""). With no
				// entries the link is left unset.
				if(item.mediaList != null && item.mediaList.size() > 0)
					item.link = QingTingRequestURLContent.ondemandStreamUrl(item.mediaList.get(0).title, "");
			}
			
			// These fields are set only after the link branch, so they are skipped when that
			// branch throws.
			item.sourceName = "Qingtingfm";
			item.artist = "";

			item.sourceType = "";
			item.sourceTag = "";

			
			if(jobj.has("update_time")) {
				item.summary = jobj.getString("update_time");
			} else {
				item.summary = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Reads bitrates_url into one item per entry, storing bitrate in id, file_path in title and
	 * qetag in url, in the order received, since callers build links from the first one. Returns
	 * null when the key is missing or the array is empty. jmedia must be non-null, and every
	 * caller passes a getJSONObject result.
	 */
	private static List<QingTingBastChoicesMediaInfoDetailsItem> parseMediaBitrates(JSONObject jmedia) {
		if(!jmedia.has("bitrates_url"))
			return null;
		List<QingTingBastChoicesMediaInfoDetailsItem> result = null;
		
		// on a parse error the entries read so far are returned
		try {
			JSONArray jarray = jmedia.getJSONArray("bitrates_url");
			if(jarray == null)
				return null;
			int len = jarray.length();
			if(len <= 0)
				return null;
			
			result = new ArrayList<>();
			for(int i = 0; i<len; i++) {
				QingTingBastChoicesMediaInfoDetailsItem item = new QingTingBastChoicesMediaInfoDetailsItem();
				JSONObject jobj = jarray.getJSONObject(i);
				if(jobj.has("bitrate")) {
					item.id = jobj.getLong("bitrate");
				} else {
					item.id = 0;
				}
				
				if(jobj.has("file_path")) {
					item.title = jobj.getString("file_path");
				} else {
					item.title = "";
				}
				
				if(jobj.has("qetag")) {
					item.url = jobj.getString("qetag");
				} else {
					item.url = "";
				}
				
				result.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Requests one page of stations filtered by category and section and reports it with the
	 * reply's total. Note that the URL helper takes sectionId before the page arguments, unlike
	 * this method's own parameter order.
	 */
	public static void requestStationAlbumPage(String category, int pageIndex, int pageSize, long sectionId, IOnQingTingRequestAlbumInfoDetailsListener l) {
		String url = QingTingRequestURLContent.channelsByAttrUrl(category, sectionId, pageIndex, pageSize);
		List<OkHttpUtils.Param> params = new ArrayList<>();
		OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				if(obj == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem console = (OkHttpResponseItem) obj;
				if(console == null) {
					this.onError2(new Exception("err"));
					return;
				}
				
				String json = console.body;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					List<QingTingBaseAlbumInfoItem> items = null;
					if(jobj.has("data")) {
						JSONArray jarray = jobj.getJSONArray("data");
						items = parseStationItemList(jarray);
					}
					int total = 0;
					if(jobj.has("total")) {
						total = jobj.getInt("total");
					}
					
					if(l != null)
						l.onAlbumInfos(total, items);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError2(Exception e) {
				if(l != null)
					l.onError(e);
			}
		}, buildCommonParams(), params);
	}
	
	/**
	 * Each element is itself the station object, so it goes straight to parseStationDetails;
	 * parseStationDetailList instead unwraps a detail key first. Returns null for a null or empty
	 * array.
	 */
	private static List<QingTingBaseAlbumInfoItem> parseStationItemList(JSONArray jarray) {
		if(jarray != null)  {
			int len = jarray.length();
			if(len > 0) {
				List<QingTingBaseAlbumInfoItem> result = new ArrayList<>();
				for(int i = 0; i<len; i++) {
					QingTingStationDetailsItem item = new QingTingStationDetailsItem();
					try {
						JSONObject jobj = jarray.getJSONObject(i);
						result.add(parseStationDetails(jobj));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}
		}
		return null;
	}

	/**
	 * Requests the live billboard for a channel id string. Each data element nests its station
	 * under detail, which parseStationDetailList unwraps before parsing.
	 */
	public static void requestStationAlbumInfo(String channelId, IOnQingTingRequestAlbumInfoDetailsListener l) {
		String url = QingTingRequestURLContent.billboardLivesUrl(channelId);
		List<OkHttpUtils.Param> params = new ArrayList<>();
		OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				if(obj == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem console = (OkHttpResponseItem) obj;
				if(console == null) {
					this.onError2(new Exception("err"));
					return;
				}
				
				String json = console.body;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					List<QingTingBaseAlbumInfoItem> items = null;
					if(jobj.has("data")) {
						JSONArray jarray = jobj.getJSONArray("data");
						items = parseStationDetailList(jarray);
					}
					int total = 0;
					if(jobj.has("total")) {
						total = jobj.getInt("total");
					}
					
					if(l != null)
						l.onAlbumInfos(total, items);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError2(Exception e) {
				if(l != null)
					l.onError(e);
			}
		}, buildCommonParams(), params);
	}

	/**
	 * Elements without a detail key are dropped silently, so the returned list can be shorter than
	 * the array and can even be empty. null is returned only for a null or empty array.
	 */
	private static List<QingTingBaseAlbumInfoItem> parseStationDetailList(JSONArray jarray) {
		if(jarray != null)  {
			int len = jarray.length();
			if(len > 0) {
				List<QingTingBaseAlbumInfoItem> result = new ArrayList<>();
				for(int i = 0; i<len; i++) {
					QingTingStationDetailsItem item = new QingTingStationDetailsItem();
					try {
						JSONObject jobj = jarray.getJSONObject(i);
						if(jobj.has("detail")) {
							JSONObject jdetail = jobj.getJSONObject("detail");
							QingTingBaseAlbumInfoItem item1 = parseStationDetails(jdetail);
							result.add(item1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}
		}
		return null;
	}

	/**
	 * Maps a station object into a QingTingStationDetailsItem, defaulting each missing key to 0,
	 * an empty string or null. The live link comes from the first mediainfo id, so a station
	 * without mediainfo has no link. A JSONException stops reading at that key, and the partial
	 * item is returned.
	 */
	private static QingTingBaseAlbumInfoItem parseStationDetails(JSONObject jobj) {
		QingTingStationDetailsItem item = new QingTingStationDetailsItem();
		try {
			if(jobj.has("id")) {
				item.id = jobj.getLong("id");
			} else {
				item.id = 0;
			}
			
			if(jobj.has("title")) {
				item.name = jobj.getString("title");
			} else {
				item.name = "";
			}
			
			
			if(jobj.has("description")) {
				item.description = jobj.getString("description");
			} else {
				item.description = "";
			}
			item.sourceName = "Qingtingfm";
			// sourceType and sourceTag copy the description read just above, so these lines must
			// stay after that read.
			item.sourceType = item.description;
			item.sourceTag = item.description;
			
			if(jobj.has("update_time")) {
				item.host = jobj.getString("update_time");
			} else {
				item.host = "";
			}
			
			if(jobj.has("chatgroup_id")) {
				item.listenerCount = jobj.getLong("chatgroup_id");
			} else {
				item.listenerCount = 0;
			}
			
			if(jobj.has("thumbs")) {
				JSONObject jthumbs = jobj.getJSONObject("thumbs");
				item.extras = parseThumbs(jthumbs);
			} else {
				item.extras = null;
			}
			
			if(jobj.has("category_id")) {
				item.updateTime = jobj.getLong("category_id");
			} else {
				item.updateTime = 0;
			}
			
			if(jobj.has("type")) {
				item.frequency = jobj.getString("type");
			} else {
				item.frequency = "";
			}
			
			if(jobj.has("link_id")) {
				item.channelId = jobj.getLong("link_id");
			} else {
				item.channelId = 0;
			}
			
			if(jobj.has("freq")) {
				item.category = jobj.getString("freq");
			} else {
				item.category = "";
			}
			
			// audience_count has its own catch for any Exception. A value that cannot be read as a
			// long leaves programCount unassigned by this step but does not stop the mediainfo
			// read that follows.
			try {
				if(jobj.has("audience_count")) {
					item.programCount = jobj.getLong("audience_count");
				} else {
					item.programCount = 0;
				}
			} catch (Exception e) {
			}
			
			if(jobj.has("mediainfo")) {
				JSONObject jmediainfo = jobj.getJSONObject("mediainfo");
				List<String> mediaIdList = parseMediaInfoIds(jmediainfo);
				
				// parseMediaInfoIds yields one id string, so for mediainfo {id: 386} the link is
				// liveStreamUrl("386", ""). A mediainfo without id gives "0", and tags holds the
				// same list.
				if(mediaIdList != null && mediaIdList.size() > 0) {
					item.link = QingTingRequestURLContent.liveStreamUrl(mediaIdList.get(0), "");
				}
				item.tags = mediaIdList;
			} else {
				item.tags = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * For a non-null argument, returns a map holding all six keys, with an empty string for any
	 * absent size. The numeric-prefixed keys are renamed, so 200_thumb is stored as thumb200. If a
	 * read throws, the keys added so far are returned.
	 */
	private static Map<String, String> parseThumbs(JSONObject jthumbs) {
		if(jthumbs == null)
			return null;
		Map<String, String> thumbs = new HashMap<String, String>();
		try {
			if(jthumbs.has("small_thumb")) {
				thumbs.put("small_thumb", jthumbs.getString("small_thumb"));
			} else {
				thumbs.put("small_thumb", "");
			}
			
			if(jthumbs.has("medium_thumb")) {
				thumbs.put("medium_thumb", jthumbs.getString("medium_thumb"));
			} else {
				thumbs.put("medium_thumb", "");
			}
			
			if(jthumbs.has("large_thumb")) {
				thumbs.put("large_thumb", jthumbs.getString("large_thumb"));
			} else {
				thumbs.put("large_thumb", "");
			}
			
			if(jthumbs.has("200_thumb")) {
				thumbs.put("thumb200", jthumbs.getString("200_thumb"));
			} else {
				thumbs.put("thumb200", "");
			}
			
			if(jthumbs.has("400_thumb")) {
				thumbs.put("thumb400", jthumbs.getString("400_thumb"));
			} else {
				thumbs.put("thumb400", "");
			}
			
			if(jthumbs.has("800_thumb")) {
				thumbs.put("thumb800", jthumbs.getString("800_thumb"));
			} else {
				thumbs.put("thumb800", "");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return thumbs;
	}

	/**
	 * Returns a one-element list that holds the mediainfo id as a decimal string, or "0" when id
	 * is absent. If getInt throws, the list comes back empty. Returns null only for a null
	 * argument.
	 */
	private static List<String> parseMediaInfoIds(JSONObject jmedia) {
		if(jmedia == null)
			return null;
		
		List<String> result = new ArrayList<>();
		try {
			int mediaId = jmedia.has("id") ? jmedia.getInt("id") : 0;
			result.add(mediaId + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Searches every result group for the keywords and reports a flat list plus the reply's total.
	 * Unlike the other requests, a body that fails JSON parsing is reported to onError, wrapped in
	 * a new Exception.
	 */
	public static void searchAll(String statType, String keywords, IOnQingTingSearchRequestListener l) {
		String url = QingTingRequestURLContent.searchUrl(statType, "all", keywords);
		List<OkHttpUtils.Param> params = new ArrayList<>();
		OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				if(obj == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem console = (OkHttpResponseItem) obj;
				if(console == null) {
					this.onError2(new Exception("err"));
					return;
				}
				
				String json = console.body;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					List<QingTingSearchBaseItems> items = null;
					if(jobj.has("data")) {
						JSONArray jarray = jobj.getJSONArray("data");
						// parseSearchResults returns null only for a null or empty data array, and
						// that null is passed on.
						items = parseSearchResults(jarray);
					}
					int total = 0;
					if(jobj.has("total")) {
						total = jobj.getInt("total");
					}
					
					if(l != null)
						l.onResults(total, items);
				} catch (JSONException e) {
					e.printStackTrace();
					
					if(l != null)
						l.onError(new Exception(e));
				}
			}
			
			@Override
			public void onError2(Exception e) {
				if(l != null)
					l.onError(e);
			}
		}, buildCommonParams(), params);
	}
	
	/**
	 * Each data element is a group with a groupValue and a doclist.docs array. Groups are matched
	 * by substring, so a groupValue containing several names is parsed by each matching branch.
	 * Results are joined as live channels, then on-demand channels, then on-demand programs,
	 * whatever order the groups arrive in. If two groups match the same name, the later list
	 * replaces the earlier one.
	 */
	private static List<QingTingSearchBaseItems> parseSearchResults(JSONArray jarray) {
		if(jarray != null) {
			int len = jarray.length();
			if(len > 0) {
				List<QingTingSearchBaseItems> result = new ArrayList<>();
				List<QingTingSearchBaseItems> liveChannels = null;
				List<QingTingSearchBaseItems> channelOnDemand = null;
				List<QingTingSearchBaseItems> programOnDemand = null;
				
				for(int i = 0; i<len; i++) {
					try {
						JSONObject jobj = jarray.getJSONObject(i);
						if(jobj.has("doclist")) {
							JSONObject jdoc = jobj.getJSONObject("doclist");
							// An element without groupValue keeps the empty string, which matches
							// none of the branches below.
							String groupValue = "";
							if(jobj.has("groupValue")) {
								groupValue = jobj.getString("groupValue");
							}
							
							// live programs are parsed but not part of the returned list
							if(groupValue.contains("program_live")) {
								if(jdoc.has("docs")) {
									JSONArray jlist = jdoc.getJSONArray("docs");
									parseProgramLiveResults(jlist);
								}
							}
							
							if(groupValue.contains("channel_live")) {
								if(jdoc.has("docs")) {
									JSONArray jlist = jdoc.getJSONArray("docs");
									liveChannels = parseChannelLiveResults(jlist);
								}
							}
							
							if(groupValue.contains("channel_ondemand")) {
								if(jdoc.has("docs")) {
									JSONArray jlist = jdoc.getJSONArray("docs");
									channelOnDemand = parseChannelOnDemandResults(jlist);
								}
							}
							
							if(groupValue.contains("program_ondemand")) {
								if(jdoc.has("docs")) {
									JSONArray jlist = jdoc.getJSONArray("docs");
									programOnDemand = parseProgramOnDemandResults(jlist);
								}
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A null list means that group was absent or empty, so once data is non-empty the
				// result can be empty but never null.
				if(liveChannels != null)
					result.addAll(liveChannels);
				if(channelOnDemand != null)
					result.addAll(channelOnDemand);
				if(programOnDemand != null)
					result.addAll(programOnDemand);
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Sends the channel_live search; a failed or null response still reaches the listener through
	 * onError2.
	 */
	public static void searchChannelLive(String statType, String keywords, IOnQingTingSearchRequestListener l) {
		String url = QingTingRequestURLContent.searchUrl(statType, "channel_live", keywords);
		List<OkHttpUtils.Param> params = new ArrayList<>();
		OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				if(obj == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem console = (OkHttpResponseItem) obj;
				if(console == null) {
					this.onError2(new Exception("err"));
					return;
				}
				
				// the response body is not parsed and the listener is not notified
				String json = console.body;
			}
			
			@Override
			public void onError2(Exception e) {
				if(l != null)
					l.onError(e);
			}
		}, buildCommonParams(), params);
	}
	
	/**
	 * Builds one QingTingSearchChannelLiveItem per doc and derives the live link from the numeric
	 * id: for id 123 the link is liveStreamUrl("123", ""). A doc without id gets id 0 and an empty
	 * link. Returns null for a null or empty array, and a doc whose read throws is left out.
	 */
	private static List<QingTingSearchBaseItems> parseChannelLiveResults(JSONArray jlist) {
		if(jlist != null) {
			int len = jlist.length();
			if(len > 0) {
				List<QingTingSearchBaseItems> result = new ArrayList<>();
				for(int i = 0; i<len; i++) {
					QingTingSearchBaseItems item = new QingTingSearchChannelLiveItem();
					try {
						JSONObject jobj = jlist.getJSONObject(i);
					
						if(jobj.has("id")) {
							item.id = jobj.getLong("id");
							item.link = QingTingRequestURLContent.liveStreamUrl(item.id + "", "");
						} else {
							item.id = 0;
							item.link = "";
						}
						
						if(jobj.has("title")) {
							item.name = jobj.getString("title");
						} else {
							item.name = "";
						}
						
						// These base fields have no source key in a channel doc, so they are set
						// to empty strings directly.
						item.sourceType = "";
						item.sourceTag = "";
						item.artist = "";
						
						if(jobj.has("type")) {
							((QingTingSearchChannelLiveItem) item).host = jobj.getString("type");
						} else {
							((QingTingSearchChannelLiveItem) item).host = "";
						}
						if(jobj.has("rank")) {
							((QingTingSearchChannelLiveItem) item).listenerCount = jobj.getLong("rank");
						} else {
							((QingTingSearchChannelLiveItem) item).listenerCount = 0;
						}
						if(jobj.has("freqs")) {
							((QingTingSearchChannelLiveItem) item).frequency = jobj.getString("freqs");
						} else {
							((QingTingSearchChannelLiveItem) item).frequency = "";
						}
						if(jobj.has("audience_count")) {
							((QingTingSearchChannelLiveItem) item).programCount = jobj.getLong("audience_count");
						} else {
							((QingTingSearchChannelLiveItem) item).programCount = 0;
						}
						if(jobj.has("category_name")) {
							((QingTingSearchChannelLiveItem) item).keyword = jobj.getString("category_name");
						} else {
							((QingTingSearchChannelLiveItem) item).keyword = "";
						}
						if(jobj.has("category_id")) {
							((QingTingSearchChannelLiveItem) item).resultCount = jobj.getLong("category_id");
						} else {
							((QingTingSearchChannelLiveItem) item).resultCount = 0;
						}
						if(jobj.has("keywords")) {
							((QingTingSearchChannelLiveItem) item).category = jobj.getString("keywords");
						} else {
							((QingTingSearchChannelLiveItem) item).category = "";
						}
						if(jobj.has("cover")) {
							item.imageUrl = jobj.getString("cover");
						} else {
							item.imageUrl = "";
						}
						if(jobj.has("score")) {
							((QingTingSearchChannelLiveItem) item).summary = jobj.getString("score");
						} else {
							((QingTingSearchChannelLiveItem) item).summary = "";
						}
						result.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Sends the channel_ondemand search; as with searchChannelLive, only a failed or null response
	 * reaches the listener.
	 */
	public static void searchChannelOnDemand(String statType, String keywords, IOnQingTingSearchRequestListener l) {
		String url = QingTingRequestURLContent.searchUrl(statType, "channel_ondemand", keywords);
		List<OkHttpUtils.Param> params = new ArrayList<>();
		OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				if(obj == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem console = (OkHttpResponseItem) obj;
				if(console == null) {
					this.onError2(new Exception("err"));
					return;
				}
				
				// the response body is not parsed and the listener is not notified
				String json = console.body;
			}
			
			@Override
			public void onError2(Exception e) {
				if(l != null)
					l.onError(e);
			}
		}, buildCommonParams(), params);
	}
	
	/**
	 * Builds one QingTingSearchChannelOnDemandItem per doc; unlike live channels, no stream link
	 * is derived. Missing keys default to 0 or an empty string, a doc whose read throws is left
	 * out, and null is returned for a null or empty array.
	 */
	private static List<QingTingSearchBaseItems> parseChannelOnDemandResults(JSONArray jlist) {
		if(jlist != null) {
			int len = jlist.length();
			if(len > 0) {
				List<QingTingSearchBaseItems> result = new ArrayList<>();
				for(int i = 0; i<len; i++) {
					QingTingSearchBaseItems item = new QingTingSearchChannelOnDemandItem();
					try {
						JSONObject jobj = jlist.getJSONObject(i);
					
						if(jobj.has("id")) {
							item.id = jobj.getLong("id");
						} else {
							item.id = 0;
						}
						
						if(jobj.has("title")) {
							item.name = jobj.getString("title");
						} else {
							item.name = "";
						}
						
						if(jobj.has("type")) {
							((QingTingSearchChannelOnDemandItem) item).host = jobj.getString("type");
						} else {
							((QingTingSearchChannelOnDemandItem) item).host = "";
						}
						if(jobj.has("rank")) {
							((QingTingSearchChannelOnDemandItem) item).episodeCount = jobj.getLong("rank");
						} else {
							((QingTingSearchChannelOnDemandItem) item).episodeCount = 0;
						}
						if(jobj.has("category_name")) {
							((QingTingSearchChannelOnDemandItem) item).keyword = jobj.getString("category_name");
						} else {
							((QingTingSearchChannelOnDemandItem) item).keyword = "";
						}
						if(jobj.has("category_id")) {
							((QingTingSearchChannelOnDemandItem) item).resultCount = jobj.getLong("category_id");
						} else {
							((QingTingSearchChannelOnDemandItem) item).resultCount = 0;
						}
						if(jobj.has("cover")) {
							item.imageUrl = jobj.getString("cover");
						} else {
							item.imageUrl = "";
						}
						
						if(jobj.has("updatetime")) {
							((QingTingSearchChannelOnDemandItem) item).updateTime = jobj.getLong("updatetime");
						} else {
							((QingTingSearchChannelOnDemandItem) item).updateTime = 0;
						}
						
						if(jobj.has("description")) {
							item.description = jobj.getString("description");
						} else {
							item.description = "";
						}
						
						if(jobj.has("score")) {
							((QingTingSearchChannelOnDemandItem) item).category = jobj.getString("score");
						} else {
							((QingTingSearchChannelOnDemandItem) item).category = "";
						}
						result.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Sends the program_ondemand search; only a failed or null response reaches the listener.
	 */
	public static void searchProgramOnDemand(String statType, String keywords, IOnQingTingSearchRequestListener l) {
		String url = QingTingRequestURLContent.searchUrl(statType, "program_ondemand", keywords);
		List<OkHttpUtils.Param> params = new ArrayList<>();
		OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				if(obj == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem console = (OkHttpResponseItem) obj;
				if(console == null) {
					this.onError2(new Exception("err"));
					return;
				}
				
				// the response body is not parsed and the listener is not notified
				String json = console.body;
			}
			
			@Override
			public void onError2(Exception e) {
				if(l != null)
					l.onError(e);
			}
		}, buildCommonParams(), params);
	}
	
	/**
	 * Builds one QingTingSearchProgramOnDemandItem per doc with its parent and category fields; no
	 * stream link is derived. Missing keys default to 0 or an empty string, a doc whose read
	 * throws is left out, and null is returned for a null or empty array.
	 */
	private static List<QingTingSearchBaseItems> parseProgramOnDemandResults(JSONArray jlist) {
		if(jlist != null) {
			int len = jlist.length();
			if(len > 0) {
				List<QingTingSearchBaseItems> result = new ArrayList<>();
				for(int i = 0; i<len; i++) {
					QingTingSearchBaseItems item = new QingTingSearchProgramOnDemandItem();
					try {
						JSONObject jobj = jlist.getJSONObject(i);
					
						if(jobj.has("id")) {
							item.id = jobj.getLong("id");
						} else {
							item.id = 0;
						}
						
						if(jobj.has("title")) {
							item.name = jobj.getString("title");
						} else {
							item.name = "";
						}
						
						if(jobj.has("rank")) {
							((QingTingSearchProgramOnDemandItem) item).episodeCount = jobj.getLong("rank");
						} else {
							((QingTingSearchProgramOnDemandItem) item).episodeCount = 0;
						}
						
						if(jobj.has("parent_id")) {
							((QingTingSearchProgramOnDemandItem) item).channelId = jobj.getLong("parent_id");
						} else {
							((QingTingSearchProgramOnDemandItem) item).channelId = 0;
						}
						
						if(jobj.has("parent_type")) {
							((QingTingSearchProgramOnDemandItem) item).channelName = jobj.getString("parent_type");
						} else {
							((QingTingSearchProgramOnDemandItem) item).channelName = "";
						}
						
						if(jobj.has("parent_name")) {
							((QingTingSearchProgramOnDemandItem) item).startTime = jobj.getString("parent_name");
						} else {
							((QingTingSearchProgramOnDemandItem) item).startTime = "";
						}
						
						if(jobj.has("category_name")) {
							((QingTingSearchProgramOnDemandItem) item).keyword = jobj.getString("category_name");
						} else {
							((QingTingSearchProgramOnDemandItem) item).keyword = "";
						}
						if(jobj.has("category_id")) {
							((QingTingSearchProgramOnDemandItem) item).resultCount = jobj.getLong("category_id");
						} else {
							((QingTingSearchProgramOnDemandItem) item).resultCount = 0;
						}
						if(jobj.has("cover")) {
							item.imageUrl = jobj.getString("cover");
						} else {
							item.imageUrl = "";
						}
						
						if(jobj.has("updatetime")) {
							((QingTingSearchProgramOnDemandItem) item).duration3 = jobj.getLong("updatetime");
						} else {
							((QingTingSearchProgramOnDemandItem) item).duration3 = 0;
						}
						
						if(jobj.has("description")) {
							item.description = jobj.getString("description");
						} else {
							item.description = "";
						}
						
						if(jobj.has("type")) {
							((QingTingSearchProgramOnDemandItem) item).host = jobj.getString("type");
						} else {
							((QingTingSearchProgramOnDemandItem) item).host = "";
						}
						
						if(jobj.has("score")) {
							((QingTingSearchProgramOnDemandItem) item).summary = jobj.getString("score");
						} else {
							((QingTingSearchProgramOnDemandItem) item).summary = "";
						}
						result.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Parses live program docs into QingTingSearchProgramLiveItem with the same default and null
	 * rules as the other search parsers; no stream link is derived.
	 */
	private static List<QingTingSearchBaseItems> parseProgramLiveResults(JSONArray jlist) {
		if(jlist != null) {
			int len = jlist.length();
			if(len > 0) {
				List<QingTingSearchBaseItems> result = new ArrayList<>();
				for(int i = 0; i<len; i++) {
					QingTingSearchBaseItems item = new QingTingSearchProgramLiveItem();
					try {
						JSONObject jobj = jlist.getJSONObject(i);
					
						if(jobj.has("id")) {
							item.id = jobj.getLong("id");
						} else {
							item.id = 0;
						}
						
						if(jobj.has("title")) {
							item.name = jobj.getString("title");
						} else {
							item.name = "";
						}
						
						if(jobj.has("rank")) {
							((QingTingSearchProgramLiveItem) item).duration2 = jobj.getLong("rank");
						} else {
							((QingTingSearchProgramLiveItem) item).duration2 = 0;
						}
						
						if(jobj.has("parent_id")) {
							((QingTingSearchProgramLiveItem) item).listenerCount = jobj.getLong("parent_id");
						} else {
							((QingTingSearchProgramLiveItem) item).listenerCount = 0;
						}
						
						if(jobj.has("parent_type")) {
							((QingTingSearchProgramLiveItem) item).channelName = jobj.getString("parent_type");
						} else {
							((QingTingSearchProgramLiveItem) item).channelName = "";
						}
						
						if(jobj.has("parent_name")) {
							((QingTingSearchProgramLiveItem) item).startTime = jobj.getString("parent_name");
						} else {
							((QingTingSearchProgramLiveItem) item).startTime = "";
						}
						
						if(jobj.has("category_name")) {
							((QingTingSearchProgramLiveItem) item).keyword = jobj.getString("category_name");
						} else {
							((QingTingSearchProgramLiveItem) item).keyword = "";
						}
						
						if(jobj.has("category_id")) {
							((QingTingSearchProgramLiveItem) item).resultCount = jobj.getLong("category_id");
						} else {
							((QingTingSearchProgramLiveItem) item).resultCount = 0;
						}
						
						if(jobj.has("type")) {
							((QingTingSearchProgramLiveItem) item).host = jobj.getString("type");
						} else {
							((QingTingSearchProgramLiveItem) item).host = "";
						}
						
						if(jobj.has("score")) {
							((QingTingSearchProgramLiveItem) item).summary = jobj.getString("score");
						} else {
							((QingTingSearchProgramLiveItem) item).summary = "";
						}
						
						result.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Receives the result of requestSearchSingleItem; the item is null when the reply has no data
	 * key.
	 */
	public static interface IOnQingTingSearchSingleItemRequestListener {
		public void onItemLoaded(QingTingBaseAlbumInfoItem item);
		public void onError(Throwable e);
	}
	
	/**
	 * items may be null when the reply has no data key or an empty data array, and total is 0 when
	 * the reply omits it.
	 */
	public static interface IOnQingTingSearchRequestListener {
		public void onResults(int total, List<QingTingSearchBaseItems> items);
		public void onError(Throwable e);
	}
	
	/**
	 * items is null when data is absent or empty, and total is 0 when the reply omits it; both are
	 * still delivered.
	 */
	public static interface IOnQingTingRequestAlbumInfoDetailsListener {
		public void onAlbumInfos(int total, List<QingTingBaseAlbumInfoItem> items);
		public void onError(Throwable e);
	}
	
	/**
	 * items is null when data is an empty array; a reply with no data key calls neither method.
	 */
	public static interface IOnQingTingRequestMainDetailsListener {
		public void onMainItems(List<QingTingMainBaseItem> items);
		public void onError(Throwable e);
	}
	
	/**
	 * onError receives request failures and null responses; a body that does not parse calls
	 * neither method.
	 */
	public static interface IOnQingTingRequestAccessTokenListener {
		public void onAccessToken(QingTingAccessTokenItem accessToken);
		public void onError(Throwable e);
	}


	/**
	 * Fetches one program by id and type and reports it through onItemLoaded. Here data is a
	 * single object rather than an array, and parseBestChoiceShowDetail parses it. The listener
	 * gets null when data is absent, and nothing when the body fails to parse.
	 */
	public static void requestSearchSingleItem(long id, String program_type,
			final IOnQingTingSearchSingleItemRequestListener l) {
		String url = QingTingRequestURLContent.programUrl(id, program_type);
		List<OkHttpUtils.Param> params = new ArrayList<>();
		OkHttpUtils.postFormWithHeaders(url, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				if(obj == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem console = (OkHttpResponseItem) obj;
				if(console == null) {
					this.onError2(new Exception("err"));
					return;
				}
				
				String json = console.body;
				JSONObject jobj;
				try {
					jobj = new JSONObject(json);
					QingTingBaseAlbumInfoItem item = null;
					if(jobj.has("data")) {
						JSONObject jdata = jobj.getJSONObject("data");
						item = parseBestChoiceShowDetail(jdata);
					}
					int total = 0;
					if(jobj.has("total")) {
						total = jobj.getInt("total");
					}
					
					if(l != null)
						l.onItemLoaded(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError2(Exception e) {
				if(l != null)
					l.onError(e);
			}
		}, buildCommonParams(), params);
	}
	
	/**
	 * Builds a QingTingBastChoicesShowDetailsItem from one program object. Unlike
	 * parseBestChoiceShow, the link always comes from the first bitrate entry, whatever the type.
	 * The item is created before any read, so a JSONException still returns a non-null partial
	 * item.
	 */
	private static QingTingBaseAlbumInfoItem parseBestChoiceShowDetail(JSONObject jobj) {
		QingTingBaseAlbumInfoItem item = null;
		try {
			item = new QingTingBastChoicesShowDetailsItem();
			
			if(jobj.has("id")) {
				item.id = jobj.getLong("id");
			} else {
				item.id = 0;
			}
			
			if(jobj.has("title")) {
				item.name = jobj.getString("title");
			} else {
				item.name = "";
			}
			
			item.artist = "";
			item.sourceType = "";
			item.sourceTag = "";
			
			if(jobj.has("update_time")) {
				((QingTingBastChoicesShowDetailsItem) item).summary = jobj.getString("update_time");
			} else {
				((QingTingBastChoicesShowDetailsItem) item).summary = "";
			}
			
			if(jobj.has("duration")) {
				((QingTingBastChoicesShowDetailsItem) item).updateTime = jobj.getLong("duration");
			} else {
				((QingTingBastChoicesShowDetailsItem) item).updateTime = 0;
			}
			
			if(jobj.has("type")) {
				((QingTingBastChoicesShowDetailsItem) item).category = jobj.getString("type");
			} else {
				((QingTingBastChoicesShowDetailsItem) item).category = "";
			}
			
			if(jobj.has("chatgroup_id")) {
				((QingTingBastChoicesShowDetailsItem) item).mediaCount = jobj.getLong("chatgroup_id");
			} else {
				((QingTingBastChoicesShowDetailsItem) item).mediaCount = 0;
			}
			
			if(jobj.has("mediainfo")) {
				JSONObject jmedia = jobj.getJSONObject("mediainfo");
				List<QingTingBastChoicesMediaInfoDetailsItem> medias = parseMediaBitrates(jmedia);
				// The link stays unset when there are no bitrate entries, while mediaList is still
				// assigned, possibly as null.
				if(medias != null && medias.size() > 0) {
					item.link = QingTingRequestURLContent.ondemandStreamUrl(medias.get(0).title, "");
				}
				((QingTingBastChoicesShowDetailsItem) item).mediaList = medias;
			} else {
				((QingTingBastChoicesShowDetailsItem) item).mediaList = null;
			}
			
			if(jobj.has("sequence")) {
				((QingTingBastChoicesShowDetailsItem) item).channelId = jobj.getLong("sequence");
			} else {
				((QingTingBastChoicesShowDetailsItem) item).channelId = 0;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}
}
