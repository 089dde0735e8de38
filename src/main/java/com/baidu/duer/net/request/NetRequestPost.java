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
        // The builder must be a NetPostBuilder, or this cast fails.
        NetPostBuilder postBuilder = (NetPostBuilder) builder;
        RequestCall call;
        ParamType type = builder.getParamType();
        // String mode sends raw content with the given media type; any other type sends a form.
        if (ParamType.string.equals(type)) {//string 方式传参数
            call = OkHttpUtils.e().a(postBuilder.getUrl())
                    .a((Object) postBuilder.getTag())
                    .b(postBuilder.getParams())
                    .a(postBuilder.getHeaders())
                    .b(postBuilder.getMediaType())
                    .b(postBuilder.getContent())
                    .a().c(builder.getReadTimeout())
                    .a(builder.getWriteTimeout())
                    .b(builder.getConnectTimeout());
        } else {//form 表单提交
            PostFormBuilder postFormBuilder = OkHttpUtils.f();
            // Files that do not exist are skipped silently; every attached file uses the form
            // field name "mFile".
            if (postBuilder.getFilePaths() != null && postBuilder.getFilePaths().size() > 0) {
                List<String> files = postBuilder.getFilePaths();
                File file;
                for (String filepath : files) {
                    file = new File(filepath);
                    if (file.exists()) {//路径存在,才加入
                        postFormBuilder.a("mFile", file.getName(), file);// name 根据自己情况设置
                    }
                }
            }
            // Params and headers are added after files, on the same form builder.
            call = postFormBuilder.a(postBuilder.getUrl())
                    .a((Object) postBuilder.getTag())
                    .a(postBuilder.getParams())
                    .b(postBuilder.getHeaders())
                    .a().c(builder.getReadTimeout())
                    .a(builder.getWriteTimeout())
                    .b(builder.getConnectTimeout());
        }
        return call;
    }
}
