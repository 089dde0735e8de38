/*
 * Reads the music tag list and saves the user's chosen tags, both against the same style URL, with
 * GET to read and POST to write. Reads go through the inner TagListParser, which overrides parse.
 * It maps the whole response with JsonHelper onto MusicTagList and wraps that in an EntryResponse,
 * taking the status from the list's own status and code fields.
 */
package com.baidu.duer.smartmate.music.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.libcore.api.Status;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.base.data.DuerBaseApi;
import com.baidu.duer.smartmate.music.bean.MusicTagList;
import com.leon.parser.JsonHelper;

import java.util.HashMap;
import java.util.Map;

public class MusicApi extends DuerBaseApi {

    /**
     * 获取标签列表
     * @param context
     * @param psizt
     * @param callBack
     */
    public void getTagList(Context context, int psizt, NetResultCallBack<MusicTagList> callBack) {
        Map<String, String> params = new HashMap<>();
        // The page size is sent as text with no range check, so zero or negative values pass
        // through unchanged.
        params.put("psize", String.valueOf(psizt));

        requestGet(context, "https://xiaodu.baidu.com/music/square/style", params, new TagListParser(),
                callBack);
    }

    /**
     * 保持选择的标签列表
     * @param context
     * @param ids
     * @param callBack
     */
    public void postTags(Context context, String ids, NetResultCallBack<Object> callBack) {
        Map<String, String> params = new HashMap<>();
        // ids is forwarded as one string, so joining several ids falls to the caller.
        params.put("tags", ids);

        requestPostWithStrParam(context, "https://xiaodu.baidu.com/music/square/style", params,
                new BaseParser(Object.class), callBack);
    }

    /**
     * As an inner non-static class, each TagListParser instance holds a reference to its enclosing
     * MusicApi.
     */
    public class TagListParser extends BaseParser {
        public TagListParser() {
            super(MusicTagList.class);
        }

        /**
         * 解析同一的response
         *
         * @param response
         * @return
         */
        public EntryResponse<MusicTagList> parseTagList(String response) {
            EntryResponse<MusicTagList> entryResponse = null;
            // An empty or null response returns null, and so does a parse exception or a null
            // parse result below.
            if (TextUtils.isEmpty(response)) {
                return entryResponse;
            }

            MusicTagList baseResult = null;
            try {
                JsonHelper jsonHelper = new JsonHelper();
                baseResult = jsonHelper.fromJson(response, MusicTagList.class);
            } catch (Exception e) {
                return entryResponse;
            }

            if (baseResult != null) {
                entryResponse = new EntryResponse<MusicTagList>();
                entryResponse.setData(baseResult);
                // Status and code are read from fields of the parsed body itself, not from a
                // separate envelope.
                entryResponse.setStatus(new Status(baseResult.getStatus(), baseResult.getCode()));
            }
            return entryResponse;
        }

        /**
         * Routes the generic parse entry point to the typed tag-list parsing, so callers of parse
         * receive an EntryResponse or null.
         */
        @Override
        public Object parse(String response) {
            return parseTagList(response);
        }
    }
}
