/*
 * Builds request URLs for the QingTing open API and its live and on-demand stream hosts. Each
 * public method asks URLStore for a format template and fills its placeholders with String.format,
 * in the template's order. The template is rebuilt on every call from base(), which reads the
 * qingting.base system property each time, so a change to that property affects every URL built
 * afterwards.
 */
package com.galsaza.action.qingting;

public class QingTingRequestURLContent {

	public static final String accessTokenUrl() {
		String http = URLStore.accessTokenUrl();
		// The template has no placeholders, so the extra empty argument is ignored and the
		// template comes back unchanged.
		String temp = String.format(http, "" + "");
		return temp;
	}

	public static final String categoriesUrl(String accessToken) {
		String http = URLStore.categoriesUrl();
		String temp = String.format(http, accessToken);
		return temp;
	}

	public static final String categoryUrl(String accessToken)
	{
		String http		= URLStore.categoryUrl();
		// The category ID is fixed at 5 here and in channelsByAttrUrl; the %s placeholder prints
		// it as "5".
		long category 	= 5;
		String temp 	= String.format(http, category, accessToken);
		return temp;
	}

	public static final String channelsUrl(String accessToken, long categoryId, int page, int pagesize)
	{
		String http = URLStore.channelsUrl();
		String temp = String.format(http, categoryId, page, pagesize, accessToken);
		return temp;
	}

	public static final String channelProgramsUrl(String accessToken, long id, int page, int pagesize) {
		String http = URLStore.channelProgramsUrl();
		// The ID is turned into a string to fill the %s placeholder; page and pagesize fill the
		// two %d ones.
		String temp = String.format(http, "" + id, page, pagesize, accessToken);
		return temp;
	}

	public static final String billboardLivesUrl(String accessToken)
	{
		String http = URLStore.billboardLivesUrl();
		String temp = String.format(http, accessToken);
		return temp;
	}

	public static final String channelsByAttrUrl(String accessToken, long attr, int page, int pagesize)
	{
		String http 	= URLStore.channelsByAttrUrl();
		long category 	= 5;
		String temp 	= String.format(http, category, attr, page, pagesize, accessToken);
		return temp;
	}

	public static final String liveStreamUrl(String id, String deviceId)
	{
		String http = URLStore.liveStreamUrl();
		String temp = String.format(http, id, deviceId);
		return temp;
	}

	public static final String ondemandStreamUrl(String id, String deviceId)
	{
		String http = URLStore.ondemandStreamUrl();
		String temp = String.format(http, id, deviceId);
		return temp;
	}

	public static final String searchUrl(String keyword, String type, String accessToken)
	{
		String http = URLStore.searchUrl();
		// The keyword is placed into the path as given; no URL encoding happens here.
		String temp = String.format(http, keyword, type, accessToken);
		return temp;
	}

	public static final String programUrl(long id, String accessToken)
	{
		String http = URLStore.programUrl();
		String temp = String.format(http, id, accessToken);
		return temp;
	}

	/** The host's address: the setting qingting.base, on which the stream hosts sit as folders, else the host itself. */
	private static String base(String host) {
		String base = System.getProperty("qingting.base");
		return base == null ? "http://" + host : host.startsWith("api.") ? base : base + "/" + host;
	}

	private static final class URLStore {
		/*
		 * Access Token
		 */
		public static final String accessTokenUrl() {
			String temp = base("api.open.qingting.fm") + "/access?&grant_type=client_credentials";
			return temp;
		}

		/*
		 * 频道分类 获取系统定义的频道分类集合
		 */
		public static final String categoriesUrl()
		{
			String temp = base("api.open.qingting.fm") + "/v6/media/categories?access_token=%s";
			return temp;
		}

		/*
		 * 获取指定的频道分类
		 */
		public static final String categoryUrl()
		{
			String temp = base("api.open.qingting.fm") + "/v6/media/categories/%s/?access_token=%s";
			return temp;
		}

		/*
		 * 根据频道分类获取所属的频道(分页) 获取指定分类下的频道列表，支持分页获取
		 */
		public static final String channelsUrl()
		{
			// Category, page and page size are %d placeholders and need integral arguments; the
			// token comes last.
			String temp = base("api.open.qingting.fm") + "/v6/media/categories/%d/channels/order/0/curpage/%d/pagesize/%d?access_token=%s";
			return temp;
		}

		/*
		 * 获取点播频道的节目列表，支持分页获取 获取指定点播频道下的节目列表
		 */
		public static final String  channelProgramsUrl()
		{
			String temp = base("api.open.qingting.fm") + "/v6/media/channelondemands/%s/programs/curpage/%d/pagesize/%d?access_token=%s";
			return temp;
		}

		/*
		 * 获取推荐直播频道榜单 获取推荐直播频道
		 */
		public static final String  billboardLivesUrl()
		{
			String temp = base("api.open.qingting.fm") + "/v6/media/recommends/billboards/channellives?access_token=%s";
			return temp;
		}

		/*
		 * 根据频道分类和属性标签获取所属的频道(分页) 获取指定分类频道属性下的频道列表，支持分页获取
		 */
		public static final String  channelsByAttrUrl()
		{
			// Category, attribute, page and page size are %d placeholders and take integral
			// values; the token comes last.
			String temp = base("api.open.qingting.fm") + "/v6/media/categories/%d/channels/order/0/attr/%d/curpage/%d/pagesize/%d?access_token=%s";
			return temp;
		}

		/*
		 * 获取直播频道的直播流地址
		 */
		public static final String  liveStreamUrl()
		{
			// The ID becomes the playlist file name, so "123" yields /live/123.m3u8.
			String temp = base("ls.qingting.fm") + "/live/%s.m3u8?deviceid=%s";
			return temp;
		}

		/*
		 * 根据ondemand节目资源ID返回访问地址
		 */
		public static final String  ondemandStreamUrl()
		{
			String temp = base("od.open.qingting.fm") + "/%s?deviceid=%s";
			return temp;
		}

		/*
		 * 搜索
		 */
		public static final String  searchUrl()
		{
			String temp = base("api.open.qingting.fm") + "/search/%s/type/%s?access_token=%s";
			return temp;
		}

		/*
		 * 获取点播节目详情 根据节目ID获取点播节目详情
		 */
		public static final String  programUrl()
		{
			// The program ID is a %d placeholder, so programUrl passes it as a long.
			String temp = base("api.open.qingting.fm") + "/v6/media/programs/%d?access_token=%s";
			return temp;
		}
	}
}
