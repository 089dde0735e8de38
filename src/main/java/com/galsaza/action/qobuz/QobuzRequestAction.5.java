package com.galsaza.action.qobuz;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.search.SearchAlbumsData;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchArticlesData;
import com.galsaza.model.qobuz.search.SearchArticlesItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsData;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn Qobuz search JSON into model beans. A missing key leaves that bean
 * field at its default. A key whose value has the wrong type throws JSONException, and the helpers
 * handle that in two ways: item parsers drop the whole item, and page parsers keep what they have
 * read so far.
 */
public class QobuzRequestAction {

    /**
     * Builds one track. Returns null when the input is null or when any present key fails to read
     * as the expected type. In that case the track is lost entirely, not kept half-filled. Nested
     * objects (composer, album, performer) are flattened into prefixed fields on the same bean.
     */
    private static SearchTracksItem parseSearchTracksItem(JSONObject json){
        if(json == null) return  null;
        SearchTracksItem bean = new SearchTracksItem();
        try {
            if (json.has("id")){
                bean.id = json.getString("id");
            }
            if (json.has("composer")){
                JSONObject jsonComposer = json.getJSONObject("composer");
                if (jsonComposer != null){
                    if (jsonComposer.has("id")){
                        bean.composerId = jsonComposer.getString("id");
                    }
                    if (jsonComposer.has("name")){
                        bean.composerName = jsonComposer.getString("name");
                    }
                }
            }
            if (json.has("title")){
                bean.title = json.getString("title");
            }
            if (json.has("performers")){
                bean.performers = json.getString("performers");
            }
            if (json.has("duration")){
                bean.duration = json.getString("duration");
            }
            // Album keys such as purchasable, streamable and maximum_bit_depth repeat the
            // track-level keys read further down. They go into separate album-prefixed fields, so
            // the two sets never overwrite each other.
            if (json.has("album")){
                JSONObject jsonAlbum = json.getJSONObject("album");
                if (jsonAlbum != null){
                    if (jsonAlbum.has("tracks_count")){
                        bean.albumTracksCount = jsonAlbum.getString("tracks_count");
                    }
                    if (jsonAlbum.has("genre")){
                        JSONObject jsonGenre = jsonAlbum.getJSONObject("genre");
                        if (jsonGenre != null){
                            //genre
                            if (jsonGenre.has("path")){
                                // Every path element must read as an int. One element that does
                                // not throws, and the whole track is discarded. Elements are
                                // appended in array order, so the list keeps the server's ordering
                                // from the first entry to the last.
                                JSONArray jsonPath = jsonGenre.getJSONArray("path");
                                if (jsonPath != null){
                                    int size_path = jsonPath.length();
                                    for (int i = 0; i < size_path; i++){
                                        int path = jsonPath.getInt(i);
                                        bean.albumGenrePath.add(path);
                                    }
                                }
                            }
                            if (jsonGenre.has("id")){
                                bean.albumGenreId = jsonGenre.getString("id");
                            }
                            if (jsonGenre.has("slug")){
                                bean.albumGenreSlug = jsonGenre.getString("slug");
                            }
                            if (jsonGenre.has("color")){
                                bean.albumGenreColor = jsonGenre.getString("color");
                            }
                            if (jsonGenre.has("name")){
                                bean.albumGenreName = jsonGenre.getString("name");
                            }
                        }
                    }
                    if (jsonAlbum.has("image")){
                        JSONObject jsonImage = jsonAlbum.getJSONObject("image");
                        if (jsonImage != null){
                            if (jsonImage.has("small")){
                                bean.albumImageSmall = jsonImage.getString("small");
                            }
                            if (jsonImage.has("large")){
                                bean.albumImageLarge = jsonImage.getString("large");
                            }
                            if (jsonImage.has("thumbnail")){
                                bean.albumImageThumbnail = jsonImage.getString("thumbnail");
                            }
                        }
                    }
                    if (jsonAlbum.has("media_count")){
                        bean.albumMediaCount = jsonAlbum.getString("media_count");
                    }
                    if (jsonAlbum.has("label")){
                        JSONObject jsonLabel = jsonAlbum.getJSONObject("label");
                        if (jsonLabel != null){
                            if (jsonLabel.has("id")){
                                bean.albumLabelId = jsonLabel.getString("id");
                            }
                            if (jsonLabel.has("slug")){
                                bean.albumLabelSlug = jsonLabel.getString("slug");
                            }
                            if (jsonLabel.has("supplier_id")){
                                bean.albumLabelSupplierId = jsonLabel.getString("supplier_id");
                            }
                            if (jsonLabel.has("albums_count")){
                                bean.albumLabelAlbumsCount = jsonLabel.getString("albums_count");
                            }
                            if (jsonLabel.has("name")){
                                bean.albumLabelName = jsonLabel.getString("name");
                            }
                        }
                    }
                    if (jsonAlbum.has("id")){
                        bean.albumId = jsonAlbum.getString("id");
                    }
                    if (jsonAlbum.has("released_at")){
                        bean.albumReleasedAt = jsonAlbum.getString("released_at");
                    }
                    if (jsonAlbum.has("title")){
                        bean.albumTitle = jsonAlbum.getString("title");
                    }
                    if (jsonAlbum.has("duration")){
                        bean.albumDuration = jsonAlbum.getString("duration");
                    }
                    if (jsonAlbum.has("artist")){
                        JSONObject jsonArtist = jsonAlbum.getJSONObject("artist");
                        if (jsonArtist != null){
                            if (jsonArtist.has("id")){
                                bean.albumArtistId = jsonArtist.getString("id");
                            }
                            if (jsonArtist.has("slug")){
                                bean.albumArtistSlug = jsonArtist.getString("slug");
                            }
                            if (jsonArtist.has("albums_count")){
                                bean.albumArtistAlbumsCount = jsonArtist.getString("albums_count");
                            }
                            if (jsonArtist.has("name")){
                                bean.albumArtistName = jsonArtist.getString("name");
                            }
                        }
                    }
                    if (jsonAlbum.has("qobuz_id")){
                        bean.albumQobuzId = jsonAlbum.getString("qobuz_id");
                    }
                    // getBoolean throws when the value cannot be read as a boolean. That failure
                    // sends the whole track to the catch block, not just this flag.
                    if (jsonAlbum.has("purchasable")){
                        bean.albumPurchasable = jsonAlbum.getBoolean("purchasable");
                    }
                    if (jsonAlbum.has("streamable")){
                        bean.albumStreamable = jsonAlbum.getBoolean("streamable");
                    }
                    if (jsonAlbum.has("previewable")){
                        bean.albumPreviewable = jsonAlbum.getBoolean("previewable");
                    }
                    if (jsonAlbum.has("sampleable")){
                        bean.albumSampleable = jsonAlbum.getBoolean("sampleable");
                    }
                    if (jsonAlbum.has("downloadable")){
                        bean.albumDownloadable = jsonAlbum.getBoolean("downloadable");
                    }
                    if (jsonAlbum.has("displayable")){
                        bean.albumDisplayable = jsonAlbum.getBoolean("displayable");
                    }
                    if (jsonAlbum.has("purchasable_at")){
                        bean.albumPurchasableAt = jsonAlbum.getString("purchasable_at");
                    }
                    if (jsonAlbum.has("popularity")){
                        bean.albumPopularity = jsonAlbum.getString("popularity");
                    }
                    if (jsonAlbum.has("streamable_at")){
                        bean.albumStreamableAt = jsonAlbum.getString("streamable_at");
                    }
                    if (jsonAlbum.has("maximum_sampling_rate")){
                        bean.albumMaximumSamplingRate = jsonAlbum.getString("maximum_sampling_rate");
                    }
                    if (jsonAlbum.has("maximum_bit_depth")){
                        bean.albumMaximumBitDepth = jsonAlbum.getString("maximum_bit_depth");
                    }

                }

            }
            if (json.has("performer")){
                JSONObject jsonPerformer = json.getJSONObject("performer");
                if (jsonPerformer != null){
                    if (jsonPerformer.has("id")){
                        bean.performerId = jsonPerformer.getString("id");
                    }
                    if (jsonPerformer.has("name")){
                        bean.performerName = jsonPerformer.getString("name");
                    }
                }
            }
            if (json.has("media_number")){
                bean.mediaNumber = json.getString("media_number");
            }
            if (json.has("copyright")){
                bean.copyright = json.getString("copyright");
            }
            if (json.has("track_number")){
                bean.trackNumber = json.getString("track_number");
            }
            if (json.has("version")){
                bean.version = json.getString("version");
            }
            if (json.has("purchasable")){
                bean.purchasable = json.getBoolean("purchasable");
            }
            if (json.has("streamable")){
                bean.streamable = json.getBoolean("streamable");
            }
            if (json.has("previewable")){
                bean.previewable = json.getBoolean("previewable");
            }
            if (json.has("sampleable")){
                bean.sampleable = json.getBoolean("sampleable");
            }
            if (json.has("downloadable")){
                bean.downloadable = json.getBoolean("downloadable");
            }
            if (json.has("displayable")){
                bean.displayable = json.getBoolean("displayable");
            }
            if (json.has("purchasable_at")){
                bean.purchasableAt = json.getString("purchasable_at");
            }
            if (json.has("streamable_at")){
                bean.streamableAt = json.getString("streamable_at");
            }
            if (json.has("maximum_sampling_rate")){
                bean.maximumSamplingRate = json.getString("maximum_sampling_rate");
            }
            if (json.has("maximum_bit_depth")){
                bean.maximumBitDepth = json.getString("maximum_bit_depth");
            }
            if (json.has("hires")){
                bean.hires = json.getBoolean("hires");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return bean;
    }

    /**
     * Builds one page of article results. Returns null for null input, and also when "items" is
     * absent or empty. That return happens even though limit, offset and total were already read,
     * so a caller cannot tell "no input" from "no hits".
     */
    private static SearchArticlesData parseSearchArticlesData(JSONObject json){
        if (json == null) return null;
        SearchArticlesData bean = new SearchArticlesData();
        try {
            if (json.has("limit")){
                bean.limit = json.getInt("limit");
            }
            if (json.has("offset")){
                bean.offset = json.getInt("offset");
            }
            if (json.has("total")){
                bean.total = json.getInt("total");
            }
            JSONArray jsonItems = null;
            if (json.has("items")){
                 jsonItems = json.getJSONArray("items");
            }
            // An empty or absent items array short-circuits to null before any item is parsed.
            if (jsonItems == null || jsonItems.length() == 0){
                return null;
            }
            int size_items = jsonItems.length();
            // Items that parse to null are skipped. As a result, items.size() can be smaller than
            // the array length, and it is not tied to total.
            for (int i = 0; i < size_items; i++){
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                SearchArticlesItem item = parseSearchArticlesItem(jsonItem);
                if(item != null){
                    bean.items.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Any non-null object yields a fresh item. No fields are read from the JSON.
     */
    private static SearchArticlesItem parseSearchArticlesItem(JSONObject json){
        if (json == null) return null;
        SearchArticlesItem bean = new SearchArticlesItem();
        return bean;
    }

    /**
     * Builds one page of playlist results. It follows the same rules as the article page: null for
     * null input or an empty or absent items array, dropped null items, and a partial bean on a
     * read failure.
     */
    private static SearchPlaylistsData parseSearchPlaylistsData(JSONObject json){
        if (json == null) return null;
        SearchPlaylistsData bean = new SearchPlaylistsData();
        try {
            if (json.has("limit")){
                bean.limit = json.getInt("limit");
            }
            if (json.has("offset")){
                bean.offset = json.getInt("offset");
            }
            if (json.has("total")){
                bean.total = json.getInt("total");
            }
            JSONArray jsonItems = null;
            if (json.has("items")){
                jsonItems = json.getJSONArray("items");
            }
            // An empty or absent items array returns null, even though limit, offset and total
            // were already set on the bean.
            if (jsonItems == null || jsonItems.length() == 0){
                return null;
            }
            int size_items = jsonItems.length();
            for (int i = 0; i < size_items; i++){
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                SearchPlaylistsItem item = parseSearchPlaylistsItem(jsonItem);
                if(item != null){
                    bean.items.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Builds one playlist. Returns null for null input, or when any present key fails to read as
     * its expected type. Genres, images150, images300 and images are copied element by element in
     * array order.
     */
    private static SearchPlaylistsItem parseSearchPlaylistsItem(JSONObject json){
        if (json == null) return null;
        SearchPlaylistsItem bean = new SearchPlaylistsItem();
        try {
            if (json.has("tracks_count")){
                bean.tracksCount = json.getString("tracks_count");
            }
            if (json.has("public_at")){
                bean.publicAt = json.getString("public_at");
            }
            if (json.has("genres")){
                JSONArray jsonGenres = json.getJSONArray("genres");
                if (jsonGenres != null){
                    int size_genres = jsonGenres.length();
                    for (int i = 0; i < size_genres; i++){
                        JSONObject jsonGenre = jsonGenres.getJSONObject(i);
                        // Genre entries that parse to null are left out, so genres can be shorter
                        // than the JSON array.
                        GenresItem item = parseGenresItem(jsonGenre);
                        if (item != null) {
                            bean.genres.add(item);
                        }
                    }
                }
            }
            if (json.has("images150")){
                JSONArray jsonImages150 = json.getJSONArray("images150");
                if (jsonImages150 != null){
                    int size_images_150 = jsonImages150.length();
                    for (int i = 0; i < size_images_150; i++){
                        String image150 = jsonImages150.getString(i);
                        // Each URL goes into the slot with the same index as in the JSON array.
                        // The bean's array must therefore have at least as many slots as the JSON
                        // array has entries.
                        bean.images150[i] = image150;
                    }
                }
            }
            if (json.has("published_from")){
                bean.publishedFrom = json.getString("published_from");
            }
            if (json.has("published_to")){
                bean.publishedTo = json.getString("published_to");
            }
            if (json.has("is_collaborative")){
                bean.isCollaborative = json.getBoolean("is_collaborative");
            }
            if (json.has("images300")){
                JSONArray jsonImages300 = json.getJSONArray("images300");
                if (jsonImages300 != null){
                    int size_images_300 = jsonImages300.length();
                    for (int i = 0; i < size_images_300; i++){
                        String image300 = jsonImages300.getString(i);
                        bean.images300[i] = image300;
                    }
                }
            }
            if (json.has("users_count")){
                bean.usersCount = json.getString("users_count");
            }
            if (json.has("id")){
                bean.id = json.getString("id");
            }
            if (json.has("duration")){
                bean.duration = json.getString("duration");
            }
            if (json.has("updated_at")){
                bean.updatedAt = json.getString("updated_at");
            }
            if (json.has("is_featured")){
                bean.isFeatured = json.getBoolean("is_featured");
            }
            if (json.has("featured_artists")){
            }
            if (json.has("is_public")){
                bean.isPublic = json.getBoolean("is_public");
            }
            if (json.has("description")){
                bean.description = json.getString("description");
            }
            if (json.has("name")){
                bean.name = json.getString("name");
            }
            // The owner object is flattened into ownerId and ownerName. A missing owner leaves
            // both at their defaults.
            if (json.has("owner")){
                JSONObject jsonOwner = json.getJSONObject("owner");
                if (jsonOwner != null){
                    if (jsonOwner.has("id")){
                        bean.ownerId = jsonOwner.getString("id");
                    }
                    if (jsonOwner.has("name")){
                        bean.ownerName = jsonOwner.getString("name");
                    }
                }
            }
            if (json.has("images")){
                JSONArray jsonImages = json.getJSONArray("images");
                if (jsonImages != null){
                    int size_images = jsonImages.length();
                    for (int i = 0; i < size_images; i++){
                        String image = jsonImages.getString(i);
                        bean.images[i] = image;
                    }
                }
            }
            if (json.has("created_at")){
                bean.createdAt = json.getString("created_at");
            }
            if (json.has("timestamp_position")){
                bean.timestampPosition = json.getString("timestamp_position");
            }
            if (json.has("is_published")){
                bean.isPublished = json.getBoolean("is_published");
            }
            if (json.has("title")){
                bean.title = json.getString("title");
            }
            if (json.has("tracks_count")){
                bean.tracksCount = json.getString("tracks_count");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return bean;
    }

    /**
     * Builds one page of album results. The rules match the other page parsers: null for null
     * input or an empty or absent items array, null items skipped, and a partial bean when a read
     * fails.
     */
    private static SearchAlbumsData parseSearchAlbumsData(JSONObject json){
        if (json == null) return null;
        SearchAlbumsData bean = new SearchAlbumsData();
        try {
            if (json.has("limit")){
                bean.limit = json.getInt("limit");
            }
            if (json.has("offset")){
                bean.offset = json.getInt("offset");
            }
            if (json.has("total")){
                bean.total = json.getInt("total");
            }
            JSONArray jsonItems = null;
            if (json.has("items")){
                jsonItems = json.getJSONArray("items");
            }
            // An empty or absent items array returns null after limit, offset and total have
            // already been read.
            if (jsonItems == null || jsonItems.length() == 0){
                return null;
            }
            int size_items = jsonItems.length();
            for (int i = 0; i < size_items; i++){
                JSONObject jsonItem = jsonItems.getJSONObject(i);
                SearchAlbumsItem item = parseSearchAlbumsItem(jsonItem);
                if(item != null){
                    bean.items.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Builds one album. Returns null for null input, or when any present key fails to read as its
     * type. Genre, image, label and artist sub-objects are flattened into prefixed fields.
     */
    private static SearchAlbumsItem parseSearchAlbumsItem(JSONObject json){
        if (json == null) return null;
        SearchAlbumsItem bean = new SearchAlbumsItem();
        try {
            if (json.has("id")){
                bean.id = json.getString("id");
            }
            if (json.has("genre")){
                JSONObject jsonGenre = json.getJSONObject("genre");
                if (jsonGenre != null){
                    if (jsonGenre.has("path")){
                        JSONArray jsonPath = jsonGenre.getJSONArray("path");
                        if (jsonPath != null){
                            int size_path = jsonPath.length();
                            for (int i = 0; i < size_path; i++){
                                // Path elements must read as ints. One bad element makes the whole
                                // album null, and the page parser then skips it.
                                int path = jsonPath.getInt(i);
                                bean.genrePath.add(path);
                            }
                        }
                    }
                    if (jsonGenre.has("id")){
                        bean.genreId = jsonGenre.getString("id");
                    }
                    if (jsonGenre.has("name")){
                        bean.genreName = jsonGenre.getString("name");
                    }
                    if (jsonGenre.has("color")){
                        bean.genreColor = jsonGenre.getString("color");
                    }
                    if (jsonGenre.has("slug")){
                        bean.genreSlug = jsonGenre.getString("slug");
                    }
                }
            }
            if (json.has("title")){
                bean.title = json.getString("title");
            }
            if (json.has("tracks_count")){
                bean.tracksCount = json.getString("tracks_count");
            }
            if (json.has("released_at")){
                bean.releasedAt = json.getString("released_at");
            }
            if (json.has("duration")){
                bean.duration = json.getString("duration");
            }
            if (json.has("media_count")){
                bean.mediaCount = json.getString("media_count");
            }
            if (json.has("image")){
                JSONObject jsonImage = json.getJSONObject("image");
                if (jsonImage != null){
                    if (jsonImage.has("small")){
                        bean.imageSmall = jsonImage.getString("small");
                    }
                    if (jsonImage.has("large")){
                        bean.imageLarge = jsonImage.getString("large");
                    }
                    if (jsonImage.has("thumbnail")){
                        bean.imageThumbnail = jsonImage.getString("thumbnail");
                    }
                }
            }
            if (json.has("label")){
                JSONObject jsonLabel = json.getJSONObject("label");
                if (jsonLabel != null){
                    if (jsonLabel.has("id")){
                        bean.labelId = jsonLabel.getString("id");
                    }
                    if (jsonLabel.has("slug")){
                        bean.labelSlug = jsonLabel.getString("slug");
                    }
                    if (jsonLabel.has("supplier_id")){
                        bean.labelSupplierId = jsonLabel.getString("supplier_id");
                    }
                    if (jsonLabel.has("albums_count")){
                        bean.labelAlbumsCount = jsonLabel.getString("albums_count");
                    }
                    if (jsonLabel.has("name")){
                        bean.labelName = jsonLabel.getString("name");
                    }
                }
            }
            if (json.has("artist")){
                JSONObject jsonArtist = json.getJSONObject("artist");
                if (jsonArtist != null){
                    if (jsonArtist.has("id")){
                        bean.artistId = jsonArtist.getString("id");
                    }
                    if (jsonArtist.has("slug")){
                        bean.artistSlug = jsonArtist.getString("slug");
                    }
                    if (jsonArtist.has("albums_count")){
                        bean.artistAlbumsCount = jsonArtist.getString("albums_count");
                    }
                    if (jsonArtist.has("name")){
                        bean.artistName = jsonArtist.getString("name");
                    }
                }
            }
            if (json.has("qobuz_id")){
                bean.qobuzId = json.getString("qobuz_id");
            }
            if (json.has("purchasable")){
                bean.purchasable = json.getBoolean("purchasable");
            }
            if (json.has("previewable")){
                bean.previewable = json.getBoolean("previewable");
            }
            if (json.has("sampleable")){
                bean.sampleable = json.getBoolean("sampleable");
            }
            if (json.has("downloadable")){
                bean.downloadable = json.getBoolean("downloadable");
            }
            if (json.has("displayable")){
                bean.displayable = json.getBoolean("displayable");
            }
            if (json.has("streamable")){
                bean.streamable = json.getBoolean("streamable");
            }
            if (json.has("popularity")){
                bean.popularity = json.getString("popularity");
            }
            if (json.has("purchasable_at")){
                bean.purchasableAt = json.getString("purchasable_at");
            }
            if (json.has("streamable_at")){
                bean.streamableAt = json.getString("streamable_at");
            }
            if (json.has("maximum_sampling_rate")){
                bean.maximumSamplingRate = json.getString("maximum_sampling_rate");
            }
            if (json.has("maximum_bit_depth")){
                bean.maximumBitDepth = json.getString("maximum_bit_depth");
            }
            if (json.has("hires")){
                bean.hires = json.getBoolean("hires");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return bean;
    }

}
