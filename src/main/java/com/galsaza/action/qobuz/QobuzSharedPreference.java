/*
 * Keeps Qobuz account data, genre choices and streaming quality in Android shared preferences
 * behind one eagerly created singleton. Account methods that take no tag read the current device
 * from the application and use its UUID as the tag. When there is no device or the tag is null or
 * empty, they do nothing or return null; otherwise a nested helper reads or writes a preferences
 * file whose name starts with that tag. Genre and quality settings live in global files rather
 * than per-device ones. Each nested helper reassigns its static prefs field at the start of every
 * call, and every save clears the file before writing and commits synchronously.
 */
package com.galsaza.action.qobuz;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QobuzSharedPreference {
	private static final QobuzSharedPreference instance = new QobuzSharedPreference();
	private QobuzSharedPreference() {
		
	}
	
	public static QobuzSharedPreference getInstance() {
		return instance;
	}
	
	/**
	 * Writes straight to the per-device user-info file under the given tag, without checking the
	 * current device or whether the tag is empty.
	 */
	public void saveUserInfo(QobuzGetUserInfoItem userInfo, String deviceTag) {
		QobuzSharedP.saveUserInfo(userInfo, deviceTag);
	}
	
	/**
	 * The tag comes from the current device's UUID, and the write is skipped silently when there
	 * is no current device or the UUID is null or empty.
	 */
	public void saveUserInfo(QobuzGetUserInfoItem userInfo) {
		DeviceItem device = WAApplication.instance.currentDevice;
		if (device != null) {
			String deviceTag = device.deviceInfoExt.getUuid();
			if (deviceTag != null && deviceTag.length() != 0) {
				saveUserInfo(userInfo, deviceTag);
			}
		}
	}
	
	/**
	 * Returns null when no tag can be resolved; otherwise it returns a fresh item whose fields are
	 * empty strings if nothing was saved, so an unsaved account shows as empty fields, not null.
	 */
	public QobuzGetUserInfoItem getUserInfo() {
		QobuzGetUserInfoItem userInfo = null;
		DeviceItem device = WAApplication.instance.currentDevice;
		if (device != null) {
			String deviceTag = device.deviceInfoExt.getUuid();
			if (deviceTag != null && deviceTag.length() != 0) {
				userInfo = getUserInfoFor(deviceTag);
			}
		}
		return userInfo;
	}
	
	/**
	 * Reads the user-info file for an explicit tag; a tag that was never saved yields an item with
	 * empty-string fields.
	 */
	public QobuzGetUserInfoItem getUserInfoFor(String deviceTag) {
		return QobuzSharedP.loadUserInfo(deviceTag);
	}
	
	/**
	 * Login info goes to a file separate from user info, so saving one leaves the other unchanged;
	 * the write is skipped when no tag can be resolved.
	 */
	public void saveLoginInfo(QobuzGetUserInfoItem item) {
		DeviceItem device = WAApplication.instance.currentDevice;
		if (device != null) {
			String deviceTag = device.deviceInfoExt.getUuid();
			if (deviceTag != null && deviceTag.length() != 0) {
				QobuzSharedP.saveLoginInfo(item, deviceTag);
			}
		}
	}
	
	/**
	 * Null when no tag resolves; otherwise holds username, password and email, each an empty
	 * string if unsaved.
	 */
	public QobuzGetUserInfoItem getLoginInfo() {
		QobuzGetUserInfoItem item = null;
		DeviceItem device = WAApplication.instance.currentDevice;
		if (device != null) {
			String deviceTag = device.deviceInfoExt.getUuid();
			if (deviceTag != null && deviceTag.length() != 0) {
				item = QobuzSharedP.loadLoginInfo(deviceTag);
			}
		}
		return item;
	}
	
	public List<QobuzBaseItem> getGenres() {
		return QobuzGenres.loadGenres();
	}
	
	public String getGenreIds() {
		return QobuzGenres.getGenreIds();
	}
	
	public void saveGenres(List<QobuzBaseItem> genres) {
		QobuzGenres.saveGenres(genres);
	}
	
	public int getStreamingQuality() {
		return QobuzStreaming.getStreamingQuality();
	}
	
	public void saveStreamingQuality(int quality) {
		QobuzStreaming.saveStreamingQuality(quality);
	}
	
	/**
	 * Login info and user info, stored per device in preferences named after the device tag.
	 */
	private static class QobuzSharedP {
		/**
		 * Shared by all four methods and reassigned at the start of each, so its value only
		 * reflects the file opened by the latest call.
		 */
		private static SharedPreferences prefs;
		
		public static QobuzGetUserInfoItem loadLoginInfo(String deviceTag) {
			// Mode 0 is Context.MODE_PRIVATE, and the file name is the device tag followed by a
			// fixed suffix, giving one login file per device.
			prefs = WAApplication.instance.getSharedPreferences(deviceTag + "local qobuz login info", 0);
			QobuzGetUserInfoItem userInfo = new QobuzGetUserInfoItem();
			userInfo.username = prefs.getString("username", "");
			userInfo.password = prefs.getString("password", "");
			userInfo.email = prefs.getString("email", "");
			return userInfo;
		}
		
		public static void saveLoginInfo(QobuzGetUserInfoItem userInfo, String deviceTag) {
			prefs = WAApplication.instance.getSharedPreferences(deviceTag + "local qobuz login info", 0);
			SharedPreferences.Editor editor = prefs.edit();
			// Clearing first drops any keys left from earlier writes, so only the keys written
			// below remain.
			editor.clear();
			editor.putString("username", userInfo.username);
			editor.putString("password", userInfo.password);
			editor.putString("email", userInfo.email);
			editor.commit();
		}

		/**
		 * Reads the auth token and guid along with the credentials; email is not read from this
		 * file.
		 */
		public static QobuzGetUserInfoItem loadUserInfo(String deviceTag) {
			prefs = WAApplication.instance.getSharedPreferences(deviceTag + "local qobuz user info", 0);
			QobuzGetUserInfoItem userInfo = new QobuzGetUserInfoItem();
			userInfo.username = prefs.getString("username", "");
			userInfo.password = prefs.getString("password", "");
			userInfo.userAuthToken = prefs.getString("auth_token", "");
			userInfo.guid = prefs.getString("guid", "");
			return userInfo;
		}

		public static void saveUserInfo(QobuzGetUserInfoItem userInfo, String deviceTag) {
			prefs = WAApplication.instance.getSharedPreferences(deviceTag + "local qobuz user info", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.putString("username", userInfo.username);
			editor.putString("password", userInfo.password);
			editor.putString("auth_token", userInfo.userAuthToken);
			editor.putString("guid", userInfo.guid);
			editor.commit();
		}
	}

	/**
	 * Keeps the genre list in one global file under indexed keys genre_name_i, genre_id_i,
	 * genre_checked_i and genre_path_i, with the count in genreids_size.
	 */
	private static class QobuzGenres {
		private static SharedPreferences prefs;
		
		public static List<QobuzBaseItem> loadGenres() {
			prefs = WAApplication.instance.getSharedPreferences("genres", 0);
			List<QobuzBaseItem> genreList = new ArrayList<QobuzBaseItem>();
			int size = prefs.getInt("genreids_size", 0);
			// Returns null, not an empty list, when no count was saved or the count is zero.
			if (size <= 0) {
				genreList = null;
			} else {
				for (int i = 0; i < size; i++) {
					GenresItem genre = new GenresItem();
					genre.genreName = prefs.getString("genre_name_" + i, "");
					genre.genreId = prefs.getString("genre_id_" + i, "");
					// An entry with no stored checked flag counts as checked here, while
					// loadCheckedGenres treats it as unchecked.
					genre.checked = prefs.getBoolean("genre_checked_" + i, true);
					// the path is stored as comma-separated ids
					String[] parentIds = prefs.getString("genre_path_" + i, "").split(",");
					// split always returns at least one element, so every genre is added. A stored
					// "1,5" yields genrePath [1, 5], while an empty string splits to one empty
					// token that is skipped, leaving the path empty. Integer.parseInt throws
					// NumberFormatException on a non-numeric token.
					if (parentIds != null && parentIds.length > 0) {
						for (int j = 0; j < parentIds.length; j++) {
							if (!StringUtils.isEmpty(parentIds[j])) {
								int id = Integer.parseInt(parentIds[j]);
								genre.genrePath.add(id);
							}
						}
						genreList.add(genre);
					}
				}
			}
			return genreList;
		}
		
		/**
		 * Comma-separated ids of the checked genres; empty when none or all are checked.
		 */
		public static String getGenreIds() {
			prefs = WAApplication.instance.getSharedPreferences("genres", 0);
			int size = prefs.getInt("genreids_size", 0);
			StringBuffer sb = new StringBuffer();
			List<QobuzBaseItem> list = loadCheckedGenres();
			// No saved genres or none checked both give an empty string.
			if (list == null || list.size() == 0) return "";
			else {
				int checkedSize = list.size();
				// Example: three saved genres with ids 10, 20 and 30 and flags true, false, true
				// give checkedSize 2, below size 3, so the result is "10,30". With all three
				// checked, checkedSize equals size and the result is empty.
				if (checkedSize >= size) {
					return "";
				} else {
					for (int i = 0; i < checkedSize; i++) {
						GenresItem genre = (GenresItem) list.get(i);
						sb.append(genre.genreId);
						if (i < checkedSize - 1) sb.append(",");
					}
					return sb.toString();
				}
			}
		}
		
		/**
		 * Decodes entries the same way as loadGenres but keeps only those whose stored checked
		 * flag is true, with a missing flag counting as unchecked. Returns null when the count is
		 * zero or absent.
		 */
		private static List<QobuzBaseItem> loadCheckedGenres() {
			prefs = WAApplication.instance.getSharedPreferences("genres", 0);
			List<QobuzBaseItem> genreList = new ArrayList<QobuzBaseItem>();
			int size = prefs.getInt("genreids_size", 0);
			if (size <= 0) {
				genreList = null;
			} else {
				for (int i = 0; i < size; i++) {
					GenresItem genre = new GenresItem();
					genre.checked = prefs.getBoolean("genre_checked_" + i, false);
					if (genre.checked) {
						genre.genreName = prefs.getString("genre_name_" + i, "");
						genre.genreId = prefs.getString("genre_id_" + i, "");
						String[] parentIds = prefs.getString("genre_path_" + i, "").split(",");
						if (parentIds != null && parentIds.length > 0) {
							for (int j = 0; j < parentIds.length; j++) {
								if (!StringUtils.isEmpty(parentIds[j])) {
									int id = Integer.parseInt(parentIds[j]);
									genre.genrePath.add(id);
								}
							}
							genreList.add(genre);
						}
					}
				}
			}
			return genreList;
		}

		/**
		 * Each element is cast to GenresItem, so the list must hold only that type, and a null
		 * list throws. List positions become the key indices, so order survives a save and load.
		 */
		public static void saveGenres(List<QobuzBaseItem> genres) {
			prefs = WAApplication.instance.getSharedPreferences("genres", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.putInt("genreids_size", genres.size());
			for (int i = 0; i < genres.size(); i++) {
				GenresItem genre = (GenresItem) genres.get(i);
				editor.putString("genre_name_" + i, genre.genreName);
				editor.putString("genre_id_" + i, genre.genreId);
				editor.putBoolean("genre_checked_" + i, genre.checked);
				// Path ids are joined with commas and no trailing comma, so [1, 5] becomes 1,5,
				// and an empty path is saved as an empty string.
				StringBuffer path = new StringBuffer();
				List<Integer> ids = genre.genrePath;
				for (int j = 0; j < ids.size(); j++) {
					path.append(ids.get(j).intValue());
					if (j < ids.size() - 1) path.append(",");
				}
				editor.putString("genre_path_" + i, path.toString());
			}
			editor.commit();
		}
	}

	/**
	 * Keeps the streaming quality as an int in its own global file.
	 */
	private static class QobuzStreaming {
		private static SharedPreferences prefs;
		
		public static int getStreamingQuality() {
			prefs = WAApplication.instance.getSharedPreferences("Qobuz_Streaming_Quality", 0);
			// Returns 2 when nothing has been saved.
			return prefs.getInt("streaming_quality", 2);
		}
		
		public static void saveStreamingQuality(int quality) {
			prefs = WAApplication.instance.getSharedPreferences("Qobuz_Streaming_Quality", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.putInt("streaming_quality", quality);
			editor.commit();
		}
	}
}
