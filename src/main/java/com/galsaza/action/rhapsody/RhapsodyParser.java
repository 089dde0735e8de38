/*
 * Turns org.json trees into model objects by recursive descent. Each list parser loops over an
 * array and calls the matching single-object parser. That parser reads each known key and calls
 * further parsers for nested objects and arrays, so tracks, albums, artists, genres, tags and
 * posts nest as deep as the JSON does. Every method catches JSONException itself and prints it,
 * and most return what they built so far. Absent keys become "", -1, 0L, false or null rather than
 * errors, and the class keeps no state.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.Content;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.Images;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Posts;
import com.galsaza.model.rhapsody.SimilarArtist;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.model.rhapsody.Tags;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.model.rhapsody.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RhapsodyParser {

	/**
	 * parse track list
	 * 
	 * @param jsonArray tracks
	 * 
	 * @return List<Tracks>
	 */
	public static List<Tracks> parseTrackList(JSONArray jsonArray) {
		List<Tracks> tracksList = null;
		// Null or empty input gives null rather than an empty list, so callers must null-check;
		// every list parser in this class follows this rule.
		if (jsonArray == null || jsonArray.length() <= 0) {
			return tracksList;
		}
		tracksList = new ArrayList<Tracks>();
		// If an element is not an object, getJSONObject throws and the loop ends, keeping only the
		// items parsed before it; for example [track, 5, track] yields a one-item list.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				tracksList.add(parseTrack(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tracksList;
	}

	public static Tracks parseTrack(JSONObject jsonObject) {
		Tracks track = null;
		if (jsonObject == null) {
			return track;
		}
		track = new Tracks();
		try {
			// A field is read only when its key is present; a value that cannot be read as the
			// asked type throws, and every field after it stays unassigned. A missing duration is
			// stored as -1.
			track.trackId = jsonObject.has("id") ? jsonObject.getString("id") : "";
			track.title = jsonObject.has("name") ? jsonObject.getString("name")
					: "";
			track.disc = jsonObject.has("disc") ? jsonObject.getString("disc")
					: "";
			track.sample = jsonObject.has("sample") ? jsonObject.getString("sample")
					: "";
			track.duration = jsonObject.has("duration") ? jsonObject.getInt("duration")
					: -1;
			// Nested artist, album and genre go through their own parsers; an album can hold
			// tracks that hold albums again, so recursion depth follows the JSON nesting.
			track.artist = jsonObject.has("artist") ? parseArtist(jsonObject
					.getJSONObject("artist")) : null;
			track.album = jsonObject.has("album") ? parseAlbum(jsonObject
					.getJSONObject("album")) : null;
			track.genre = jsonObject.has("genre") ? parseGenre(jsonObject
					.getJSONObject("genre")) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return track;
	}

	/**
	 * parse artist information
	 * 
	 * @param jsonObject artist
	 * 
	 * @return Artist
	 */
	public static Artist parseArtist(JSONObject jsonObject) {
		Artist artist = null;
		if (jsonObject == null) {
			return artist;
		}
		artist = new Artist();
		try {
			artist.id = jsonObject.has("id") ? jsonObject.getString("id") : "";
			artist.name = jsonObject.has("name") ? jsonObject.getString("name")
					: "";
			// The genre goes through parseGenre, which can recurse further into subgenres.
			artist.genre = jsonObject.has("genre") ? parseGenre(jsonObject
					.getJSONObject("genre")) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return artist;
	}

	/**
	 * parse album
	 * 
	 * @param jsonObject albums
	 * 
	 * @return Album
	 */
	public static Album parseAlbum(JSONObject jsonObject) {
		Album album = null;
		if (jsonObject == null) {
			return album;
		}
		album = new Album();
		try {
			album.id = jsonObject.has("id") ? jsonObject.getString("id") : "";
			album.title = jsonObject.has("name") ? jsonObject.getString("name")
					: "";
			// subtitle is filled from "label", while title comes from "name"; discCount is kept as
			// a string.
			album.subtitle = jsonObject.has("label") ? jsonObject.getString("label")
					: "";
			album.discCount = jsonObject.has("discCount") ? jsonObject
					.getString("discCount") : "";
			album.artist = jsonObject.has("artist") ? parseArtist(jsonObject
					.getJSONObject("artist")) : null;
			album.type = jsonObject.has("type") ? parseType(jsonObject
					.getJSONObject("type")) : null;
			album.tags = jsonObject.has("tags") ? parseTags(jsonObject
					.getJSONArray("tags")) : null;
			// Only the first image object is kept; an empty "images" array gives null images.
			album.images = jsonObject.has("images") ? parseImages(jsonObject
					.getJSONArray("images").optJSONObject(0)) : null;
			album.tracks = jsonObject.has("tracks") ? parseTrackList(jsonObject
					.getJSONArray("tracks")) : null;
			// lengthSeconds takes the "released" value read as a long, or -1 when the key is
			// absent.
			album.lengthSeconds = jsonObject.has("released") ? jsonObject
					.getLong("released") : -1;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return album;
	}

	public static Genre parseGenre(JSONObject jsonObject) {
		Genre genre = null;
		if (jsonObject == null) {
			return genre;
		}
		genre = new Genre();
		try {
			genre.id = jsonObject.has("id") ? jsonObject.getString("id") : "";
			genre.name = jsonObject.has("name") ? jsonObject.getString("name")
					: "";
			genre.description = jsonObject.has("description") ? jsonObject
					.getString("description") : "";
			// Subgenres recurse through parseGenreList; an empty array and a missing key both
			// leave subGenres null.
			genre.subGenres = jsonObject.has("subgenres") ? parseGenreList(jsonObject
					.getJSONArray("subgenres")) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return genre;
	}

	/*
	 * String images
	 * 1500x1000
	 * 356x237
	 * 150x100
	 * 70x47
	 */
	public static Map<String, String> parseImageUrls(JSONArray jsonArray) {
		Map<String, String> images = null;
		// Null or empty input gives null; otherwise the map is keyed by size text and may be empty
		// when no URL names one of the four sizes.
		if (jsonArray == null || jsonArray.length() <= 0) {
			return images;
		}
		images = new HashMap<String, String>();

		try {
			// Each URL is tested against the sizes in the listed order and stored under the first
			// one it contains. A later URL of the same size replaces an earlier one, and URLs
			// matching none, or with no url key (""), are dropped. For example, a url containing
			// "150x100" lands under key "150x100".
			for (int i = 0; i < jsonArray.length(); i++) {
				// image is never null here, because getJSONObject returns an object or throws.
				Images image = parseImages(jsonArray.getJSONObject(i));
				if (image.url.contains("1500x1000")) {
					images.put("1500x1000", image.url);
				} else if (image.url.contains("356x237")) {
					images.put("356x237", image.url);
				} else if (image.url.contains("150x100")) {
					images.put("150x100", image.url);
				} else if (image.url.contains("70x47")) {
					images.put("70x47", image.url);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return images;
	}

	private static Images parseImages(JSONObject jsonObject) {
		Images images = null;
		// Null input is the only case that returns null; width and height stay strings.
		if (jsonObject == null) {
			return images;
		}
		images = new Images();
		try {
			images.width = jsonObject.has("width") ? jsonObject.getString("width")
					: "";
			images.height = jsonObject.has("height") ? jsonObject
					.getString("height") : "";
			images.url = jsonObject.has("url") ? jsonObject.getString("url") : "";
			images.medium = jsonObject.has("medium") ? jsonObject
					.getString("medium") : "";
			images.large = jsonObject.has("large") ? jsonObject.getString("large")
					: "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return images;
	}

	public static List<Posts> parsePostsList(JSONArray jsonArray) {
		List<Posts> postsList = null;
		if (jsonArray == null || jsonArray.length() <= 0) {
			return postsList;
		}
		postsList = new ArrayList<Posts>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				postsList.add(parsePosts(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postsList;
	}

	public static Posts parsePosts(JSONObject jsonObject) {
		// There is no null guard here, unlike parseTrack, so the argument must be non-null.
		Posts posts = new Posts();
		try {
			posts.id = jsonObject.has("id") ? jsonObject.getString("id") : "";
			posts.name = jsonObject.has("name") ? jsonObject.getString("name") : "";
			posts.author = jsonObject.has("author") ? jsonObject.getString("author") : "";
			// date is read as a long and defaults to 0L when absent.
			posts.date = jsonObject.has("date") ? jsonObject.getLong("date") : 0L;
			posts.imageUrl = jsonObject.has("image") ? jsonObject.getString("image") : "";
			posts.type = jsonObject.has("type") ? jsonObject.getString("type") : "";
			posts.primaryMedia = jsonObject.has("primaryMedia") ? jsonObject.getString("primaryMedia") : "";
			// Content, playlists, albums, tracks and stations use their list parsers, while
			// "posts" and "related" recurse back into parsePostsList for nested post lists.
			posts.contents = jsonObject.has("content") ? parseContentList(jsonObject.getJSONArray("content")) : null;
			posts.playlists = jsonObject.has("playlists") ? parsePlaylistsList(jsonObject.getJSONArray("playlists")) : null;
			posts.albums = jsonObject.has("albums") ? parseAlbumList(jsonObject.getJSONArray("albums")) : null;
			posts.tracks = jsonObject.has("tracks") ? parseTrackList(jsonObject.getJSONArray("tracks")) : null;
			posts.stations = jsonObject.has("stations") ? parseStationList(jsonObject.getJSONArray("stations")) : null;
			posts.posts = jsonObject.has("posts") ? parsePostsList(jsonObject.getJSONArray("posts")) : null;
			posts.relatedPosts = jsonObject.has("related") ? parsePostsList(jsonObject.getJSONArray("related")) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return posts;
	}

	private static Type parseType(JSONObject jsonObject) {
		Type type = null;
		if (jsonObject == null) {
			return type;
		}
		type = new Type();
		try {
			type.id = jsonObject.has("id") ? jsonObject.getString("id") : "";
			type.name = jsonObject.has("name") ? jsonObject.getString("name") : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return type;
	}

	private static Tags parseTags(JSONArray jsonArray) {
		Tags tags = null;
		if (jsonArray == null || jsonArray.length() <= 0) {
			return tags;
		}
		tags = new Tags();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is stored through toString, so strings keep their text and numbers
				// or objects become their JSON text.
				tags.values.add(jsonArray.get(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tags;
	}

	/**
	 * parse artist list
	 * 
	 * @param jsonArray artist list
	 * 
	 * @return List<Artist>
	 */
	public static List<Artist> parseArtistList(JSONArray jsonArray) {
		List<Artist> artistsList = null;
		if (jsonArray == null || jsonArray.length() <= 0) {
			return artistsList;
		}
		artistsList = new ArrayList<Artist>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				artistsList.add(parseArtist(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return artistsList;
	}

	public static List<Tag> parseTagList(JSONArray jsonArray) {
		List<Tag> tags = null;
		if (jsonArray == null || jsonArray.length() <= 0) {
			return tags;
		}
		tags = new ArrayList<Tag>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				tags.add(parseTag(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tags;
	}

	public static Tag parseTag(JSONObject jsonObject) {
		Tag tag = null;
		if (jsonObject == null) {
			return tag;
		}
		tag = new Tag();
		try {
			tag.type = jsonObject.has("type") ? jsonObject.getString("type") : "";
			tag.name = jsonObject.has("name") ? jsonObject.getString("name") : "";
			tag.id = jsonObject.has("id") ? jsonObject.getString("id") : "";
			// protected defaults to false when absent.
			tag.isProtected = jsonObject.has("protected") ? jsonObject.getBoolean("protected") : false;
			tag.shortcut = jsonObject.has("shortcut") ? jsonObject.getString("shortcut") : "";
			// parent and children recurse into parseTag and parseTagList, rebuilding the tag tree
			// to the depth of the JSON.
			tag.parent = jsonObject.has("parent") ? parseTag(jsonObject.getJSONObject("parent")) : null;
			tag.children = jsonObject.has("children") ? parseTagList(jsonObject.getJSONArray("children")) : null;
			tag.genres = jsonObject.has("genres") ? parseGenreList(jsonObject.getJSONArray("genres")) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tag;
	}

	public static List<Genre> parseGenreList(JSONArray jsonArray) {
		List<Genre> genreList = null;
		if (jsonArray == null || jsonArray.length() <= 0) {
			return genreList;
		}
		genreList = new ArrayList<Genre>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				genreList.add(parseGenre(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return genreList;
	}

	public static List<Album> parseAlbumList(JSONArray jsonArray) {
		List<Album> albumList = null;
		if (jsonArray == null || jsonArray.length() <= 0) {
			return albumList;
		}
		albumList = new ArrayList<Album>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				albumList.add(parseAlbum(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return albumList;
	}

	public static SimilarArtist parseSimilarArtist(JSONObject jsonObject) {
		SimilarArtist artist = null;
		if (jsonObject == null) {
			return artist;
		}
		artist = new SimilarArtist();
		try {
			// Keys map to fields as follows: contemporaries to artists, followers to fansAlsoLike,
			// influencers to topArtists and related to relatedArtists. Each field is null when its
			// key is missing or its array is empty.
			artist.artists = jsonObject.has("contemporaries") ? parseArtistList(jsonObject.getJSONArray("contemporaries")) : null;
			artist.fansAlsoLike = jsonObject.has("followers") ? parseArtistList(jsonObject.getJSONArray("followers")) : null;
			artist.topArtists = jsonObject.has("influencers") ? parseArtistList(jsonObject.getJSONArray("influencers")) : null;
			artist.relatedArtists = jsonObject.has("related") ? parseArtistList(jsonObject.getJSONArray("related")) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return artist;
	}

	public static List<Playlists> parsePlaylistsList(JSONArray jsonArray) {
		List<Playlists> playlistsList = null;
		if (jsonArray == null || jsonArray.length() <= 0) {
			return playlistsList;
		}
		playlistsList = new ArrayList<Playlists>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				playlistsList.add(parsePlaylists(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playlistsList;
	}

	public static Playlists parsePlaylists(JSONObject jsonObject) {
		// There is no null guard here, so the argument must be non-null.
		Playlists playlists = new Playlists();
		try {
			playlists.id = jsonObject.has("id") ? jsonObject.getString("id") : "";
			playlists.name = jsonObject.has("name") ? jsonObject.getString("name") : "";
			// curator is filled from "author".
			playlists.curator = jsonObject.has("author") ? jsonObject.getString("author") : "";
			playlists.description = jsonObject.has("description") ? jsonObject.getString("description") : "";
			playlists.created = jsonObject.has("created") ? jsonObject.getString("created") : "";
			playlists.primaryGenreId = jsonObject.has("primaryGenreId") ? jsonObject.getString("primaryGenreId") : "";
			playlists.tags = jsonObject.has("tags") ? parseTagList(jsonObject.getJSONArray("tags")) : null;
			// totalPlays, numberOfFollowers and trackCount ("numberOfTracks") are kept as strings,
			// not numbers.
			playlists.totalPlays = jsonObject.has("totalPlays") ? jsonObject.getString("totalPlays") : "";
			playlists.numberOfFollowers = jsonObject.has("numberOfFollowers") ? jsonObject.getString("numberOfFollowers") : "";
			playlists.trackCount = jsonObject.has("numberOfTracks") ? jsonObject.getString("numberOfTracks") : "";
			playlists.artists = jsonObject.has("sampleArtists") ? parseArtistList(jsonObject.getJSONArray("sampleArtists")) : null;
			playlists.genres = jsonObject.has("genres") ? parseGenreList(jsonObject.getJSONArray("genres")) : null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playlists;
	}

	public static List<Station> parseStationList(JSONArray jsonArray) {
		List<Station> stationList = null;
		if (jsonArray == null || jsonArray.length() <= 0) {
			return stationList;
		}
		stationList = new ArrayList<Station>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				stationList.add(parseStation(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stationList;
	}

	private static Station parseStation(JSONObject jsonObject) {
		// Unlike most parsers here, any JSONException makes this return null, and parseStationList
		// adds that null to its list.
		Station station = new Station();
		try {
			station.id = jsonObject.has("id") ? jsonObject.getString("id") : "";
			station.name = jsonObject.has("name") ? jsonObject.getString("name") : "";
			station.type = jsonObject.has("type") ? jsonObject.getString("type") : "";
			station.artists = jsonObject.has("artists") ? jsonObject.getString("artists") : "";
			station.summary = jsonObject.has("summary") ? jsonObject.getString("summary") : "";
			station.description = jsonObject.has("description") ? jsonObject.getString("description") : "";
			// "images" is read as a single object here, whereas parseAlbum reads an array. If it
			// holds an array, getJSONObject throws and the whole station becomes null.
			station.images = jsonObject.has("images") ? parseImages(jsonObject.getJSONObject("images")) : null;
			// image copies the url of images, or "" when images is absent.
			station.image = station.images != null ? station.images.url : "";
		} catch (JSONException e) {
			e.printStackTrace();
			station = null;
		}
		return station;
	}

	private static List<Content> parseContentList(JSONArray jsonArray) {
		List<Content> contentList = null;
		if (jsonArray == null || jsonArray.length() <= 0) {
			return contentList;
		}
		contentList = new ArrayList<Content>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				contentList.add(parseContent(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contentList;
	}

	private static Content parseContent(JSONObject jsonObject) {
		// On failure this returns null, and parseContentList adds that null as an element.
		Content content = new Content();
		try {
			content.content = jsonObject.has("content") ? jsonObject.getString("content") : "";
			content.mediaType = jsonObject.has("mediaType") ? jsonObject.getString("mediaType") : "";
		} catch (JSONException e) {
			e.printStackTrace();
			content = null;
		}
		return content;
	}
}
