/*
 * Builds the POST request in one of two modes chosen by the builder's ParamType. The string mode
 * sends the builder's content as the body with its media type. Any other mode sends a form with
 * the params and any attached files. Both modes set the tag, headers and per-call timeouts from
 * the builder.
 */
package com.baidu.duer.net.request;

import com.baidu.duer.net.builder.NetBuilder;
import com.baidu.duer.net.builder.NetPostBuilder;
import com.baidu.duer.net.config.ParamType;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.List;

public class NetRequestPost extends NetRequest {


    public NetRequestPost(NetBuilder builder) {
        super(builder);
    }

    /**
     * 构建请求体
     */
    @Override
    protected RequestCall createRequestCall() {
        // The builder must be a NetPostBuilder, or this cast throws ClassCastException.
        NetPostBuilder postBuilder = (NetPostBuilder) builder;
        RequestCall call;
        ParamType type = builder.getParamType();
        // Only ParamType.string selects the raw-body mode. Every other value, including null,
        // falls through to the form branch.
        if (ParamType.string.equals(type)) {//string 方式传参数
            call = OkHttpUtils.postString().url(postBuilder.getUrl())
                    .tag(postBuilder.getTag())
                    .params(postBuilder.getParams())
                    .headers(postBuilder.getHeaders())
                    .mediaType(postBuilder.getMediaType())
                    .content(postBuilder.getContent())
                    .build().readTimeOut(builder.getReadTimeout())
                    .writeTimeOut(builder.getWriteTimeout())
                    .connTimeOut(builder.getConnectTimeout());
        } else {//form 表单提交
            PostFormBuilder postFormBuilder = OkHttpUtils.post();
            // A null or empty path list adds no files, and a path that does not exist is skipped
            // without any error.
            if (postBuilder.getFilePaths() != null && postBuilder.getFilePaths().size() > 0) {
                List<String> files = postBuilder.getFilePaths();
                File file;
                for (String filepath : files) {
                    file = new File(filepath);
                    if (file.exists()) {//路径存在,才加入
                        // Every file goes under the same form field name "mFile" and keeps its own
                        // file name. Three paths give three "mFile" parts.
                        postFormBuilder.addFile("mFile", file.getName(), file);// name 根据自己情况设置
                    }
                }
            }
            call = postFormBuilder.url(postBuilder.getUrl())
                    .tag(postBuilder.getTag())
                    .params(postBuilder.getParams())
                    .headers(postBuilder.getHeaders())
                    .build().readTimeOut(builder.getReadTimeout())
                    .writeTimeOut(builder.getWriteTimeout())
                    .connTimeOut(builder.getConnectTimeout());
        }
        return call;
    }
}
