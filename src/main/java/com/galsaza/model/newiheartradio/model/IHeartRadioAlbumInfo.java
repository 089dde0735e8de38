/*
 * Turns the various iHeartRadio item types into playable IHeartRadioAlbumInfo entries. Each static
 * from method returns null for a null item; otherwise it picks an artwork address and a
 * createStationUrl prefixed with IHeartRadioRequestAction.base(), copies the item's name and
 * description into the inherited title and artist, and keeps the item itself in its matching
 * field. Some branches also need the user id kept by IHeartRadioSharedPreference. copyIdsFrom
 * moves just the three ids between entries.
 */
package com.galsaza.model.newiheartradio.model;

import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.model.AlbumInfo;

public class IHeartRadioAlbumInfo extends AlbumInfo {

	/**
	 * These start as empty strings; IHeartRadioBaseItem.isCurrentlyPlaying calls equals on the
	 * playing entry's itemId.
	 */
	public String itemId;
	public String parentId;
	public String sourceId;
	public String name;
	public String showId = "";
	public String episodeId = "";

	/**
	 * Request address for starting playback of the source item; it stays null when a factory's
	 * type checks match no branch.
	 */
	public String createStationUrl;
	/**
	 * Each factory fills exactly one of these references with the item it was built from, leaving
	 * the rest null.
	 */
	public FavoriteItem favoriteItem;
	public ForYouItem forYouItem;
	public RecentItem recentItem;
	public IHeartRadioStation station;
	public LiveRadio liveRadio;
	public CustomRadio customRadio;
	public SearchStationItem searchStationItem;
	public SearchArtistItem searchArtistItem;
	public SearchPodcastItem searchPodcastItem;
	public SearchSongItem searchSongItem;

	public IHeartRadioAlbumInfo() {
		itemId = "";
		parentId = "";
		sourceId = "";
	}

	/**
	 * Copies only the three ids, leaving artwork, titles and source items untouched; other must
	 * not be null.
	 */
	public void copyIdsFrom(IHeartRadioAlbumInfo other) {
		this.itemId = other.itemId;
		this.parentId = other.parentId;
		this.sourceId = other.sourceId;
	}

	/**
	 * Declared to return AlbumInfo, so callers cast to reach createStationUrl or the source item.
	 */
	public static AlbumInfo fromFavoriteItem(FavoriteItem item) {
		IHeartRadioAlbumInfo ret = null;
		if (item == null)
			return ret;

		ret = new IHeartRadioAlbumInfo();

		// type and extType hold the same stationType value: the outer checks uppercase it, but the
		// inner ARTIST, TRACK and MOOD checks match case as stored. For example "CR_ARTIST" builds
		// artist artwork and an artist station from artistSeed, while "cr_artist" passes the CR
		// test but no inner test, leaving artwork and station address unset.
		String type = item.stationType;
		String extType = item.stationType;
		if (type.toUpperCase().contains("CR")) {
			if (extType.contains("ARTIST")) {
				ret.albumArtUri = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", item.artistSeed);
				ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/artistId/%s", item.artistSeed);
			}
			else if (extType.contains("TRACK")) {
				ret.albumArtUri = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", item.trackSeed);
				ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/trackId/%s", item.trackSeed);
			}
			else if (extType.contains("MOOD")) {
				ret.albumArtUri = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", item.featuredStationId);
				// Mood stations need the user id from the user info loaded from the device.
				ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v2/playlists/%s/FEATUREDSTATION/%s",
						IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice().userId, item.featuredStationId);
			}
		}
		else if (type.toUpperCase().contains("CT")) {
			// Talk shows start at showId seedShow with an empty episode id, so the address ends in
			// "/startEpisodeId/".
			ret.albumArtUri = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", item.seedShow);
			ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/talk/createStation/showId/%s/startEpisodeId/%s",
					item.seedShow, "");
		} else {
			// Any type containing neither CR nor CT is treated as a live station keyed by the
			// item's id.
			ret.albumArtUri = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", item.id);
			ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v2/content/liveStations/%s", item.id);
		}
		ret.title = item.name;
		ret.artist = item.description;
		ret.favoriteItem = item;
		ret.name = item.name;
		return ret;
	}

	public static AlbumInfo fromForYouItem(ForYouItem item) {
		IHeartRadioAlbumInfo ret = null;
		if (item == null)
			return ret;

		ret = new IHeartRadioAlbumInfo();
		// subType is matched with case as stored, ARTIST first; any other subtype keeps the item's
		// own image and leaves createStationUrl null. A null subType throws NullPointerException.
		if (item.subType.contains("ARTIST")) {
			ret.albumArtUri = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", item.contentId);
			ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/artistId/%s", item.contentId);
		}
		else if (item.subType.contains("LIVE")) {
			ret.albumArtUri = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", item.contentId);
			ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v2/content/liveStations/%s", item.contentId);
		}
		else {
			ret.albumArtUri = item.imagePath;
		}
		ret.title = item.label;
		ret.artist = item.subLabel;
		ret.forYouItem = item;
		ret.name = item.label;
		return ret;
	}

	public static AlbumInfo fromRecentItem(RecentItem item) {
		IHeartRadioAlbumInfo ret = null;
		if (item == null)
			return ret;

		ret = new IHeartRadioAlbumInfo();
		String type = item.radioType;
		// Checks run in the order ARTIST, MOOD, TRACK, LIVE, TALK_SHOW on the uppercased
		// radioType, and the first hit wins; a type matching none leaves artwork and station
		// address unset.
		if (type.toUpperCase().contains("ARTIST")) {
			ret.albumArtUri = String.format("https://iscale.iheart.com/catalog/artist/%s/?ops=fit(360,360)", item.seedId);
			ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/artistId/%s", item.seedId);
		}
		else if (type.toUpperCase().contains("MOOD")) {
			ret.albumArtUri = String.format("http://i.iheart.com/v3/catalog/featured/%s?ops=fit(360,360)", item.seedId);
			ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v2/playlists/%s/FEATUREDSTATION/%s",
					IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice().userId, item.seedId);
		}
		else if (type.toUpperCase().contains("TRACK")) {
			ret.albumArtUri = String.format("https://iscale.iheart.com/catalog/track/%s/?ops=fit(360,360)", item.seedId);
			ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/trackId/%s", item.seedId);
		}
		else if (type.toUpperCase().contains("LIVE")) {
			// Live entries are keyed by the item's id, where every other branch uses seedId; for
			// example radioType "live" uppercases to "LIVE" and builds a liveStations address from
			// id.
			ret.albumArtUri = String.format("https://iscale.iheart.com/catalog/live/%s/?ops=fit(360,360)", item.id);
			ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v2/content/liveStations/%s", item.id);
		}
		else if (type.toUpperCase().contains("TALK_SHOW")) {
			ret.albumArtUri = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", item.seedId);
			ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/talk/createStation/showId/%s/startEpisodeId/%s",
					item.seedId, "");
		}

		ret.title = item.title;
		ret.artist = item.description;
		ret.recentItem = item;
		ret.name = item.title;
		return ret;
	}

	public static AlbumInfo fromStation(IHeartRadioStation item, String token) {
		IHeartRadioAlbumInfo ret = null;
		if (item == null)
			return ret;
		
		ret = new IHeartRadioAlbumInfo();
		// Artwork always comes from the station's own image address, whatever its type.
		ret.albumArtUri = item.imageUrl;

		String stationType = item.stationType;
		// The lowercased type is tested for "featured" before "live"; featured stations read the
		// user id with the given token rather than from the device, and other types leave
		// createStationUrl null.
		if (stationType.toLowerCase().contains("featured")) {
			ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v2/playlists/%s/FEATUREDSTATION/%s",
					IHeartRadioSharedPreference.getInstance().loadUserInfo(token).userId, item.stationId);
		} else if (stationType.toLowerCase().contains("live")) {
			ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v2/content/liveStations/%s", item.stationId);
		}

		ret.title = item.name;
		ret.artist = item.description;
		ret.station = item;
		ret.name = item.name;
		return ret;
	}

	public static AlbumInfo fromLiveRadio(LiveRadio item) {
		IHeartRadioAlbumInfo ret = null;
		if (item == null)
			return ret;

		ret = new IHeartRadioAlbumInfo();
		ret.albumArtUri = item.imageUrl;
		ret.title = item.name;
		ret.artist = item.description;
		ret.liveRadio = item;
		ret.name = item.name;
		// Every live radio is started through the liveStations address keyed by its id.
		ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v2/content/liveStations/%s", item.id);
		
		return ret;
	}
	
	public static AlbumInfo fromCustomRadio(CustomRadio item) {
		IHeartRadioAlbumInfo ret = null;
		if (item == null)
			return ret;

		ret = new IHeartRadioAlbumInfo();
		ret.albumArtUri = item.imageUrl;
		ret.title = item.label;
		ret.artist = item.description;
		ret.customRadio = item;
		ret.name = item.label;
		// Custom radio is always started as an artist station using contentId.
		ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/artistId/%s", item.contentId);
		return ret;
	}
	
	public static AlbumInfo fromSearchStationItem(SearchStationItem item) {
		IHeartRadioAlbumInfo ret = null;
		if (item == null)
			return ret;

		ret = new IHeartRadioAlbumInfo();
		ret.albumArtUri = item.imageUrl;
		ret.title = item.name;
		ret.artist = item.description;
		ret.searchStationItem = item;
		ret.name = item.name;
		// Station search results are always started as live stations by stationId.
		ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v2/content/liveStations/%s", item.stationId);
		return ret;
	}
	
	public static AlbumInfo fromSearchArtistItem(SearchArtistItem item) {
		IHeartRadioAlbumInfo ret = null;
		if (item == null)
			return ret;

		ret = new IHeartRadioAlbumInfo();
		ret.albumArtUri = item.imageUrl;
		ret.title = item.name;
		// Artist results carry no description, so the subtitle text is set to an empty string.
		ret.artist = "";
		ret.searchArtistItem = item;
		ret.name = item.name;
		ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/artistId/%s", item.artistId);
		return ret;
	}
	
	public static AlbumInfo fromSearchSongItem(SearchSongItem item) {
		IHeartRadioAlbumInfo ret = null;
		if (item == null)
			return ret;

		ret = new IHeartRadioAlbumInfo();
		ret.albumArtUri = item.imageUrl;
		ret.title = item.title;
		ret.artist = item.artistName;
		ret.searchSongItem = item;
		ret.name = item.title;
		// Song results start a track station from trackId, with the artist name as subtitle.
		ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/trackId/%s", item.trackId);
		return ret;
	}
	
	public static AlbumInfo fromSearchPodcastItem(SearchPodcastItem item) {
		IHeartRadioAlbumInfo ret = null;
		if (item == null)
			return ret;

		ret = new IHeartRadioAlbumInfo();
		ret.albumArtUri = item.imageUrl;
		ret.title = item.title;
		ret.artist = item.author;
		ret.searchPodcastItem = item;
		ret.name = item.title;
		// Podcasts start a talk station at showId with an empty episode id.
		ret.createStationUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/talk/createStation/showId/%s/startEpisodeId/%s",
				item.showId, "");
		return ret;
	}
}
