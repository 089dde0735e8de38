// Stands in for okhttputils' request description (com.zhy.http.okhttp.request.OkHttpRequest): the
// url, tag, headers and body that the builders collected; builds the okhttp3 Request.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class OkHttpRequest {
    private final String url;
    private final Object tag;
    private final Map<String, String> headers;
    private final RequestBody body;

    /** A null body makes a GET request, any other a POST. */
    public OkHttpRequest(String url, Object tag, Map<String, String> headers, RequestBody body) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.body = body;
    }

    /** The url, query parameters included. */
    public String getUrl() {
        return url;
    }

    /** The okhttp3 request; a POST body reports its upload progress to the callback. */
    Request generateRequest(final Callback callback) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            Headers.Builder h = new Headers.Builder();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    h.add(e.getKey(), e.getValue());
                }
            }
            builder.headers(h.build());
        }
        if (body == null) {
            return builder.get().build();
        }
        return builder.post(callback == null ? body : new CountingBody(body, callback)).build();
    }

    @Override
    public String toString() {
        return "OkHttpRequest{url='" + url + "', tag=" + tag + ", headers=" + headers + "}";
    }

    /** Counts the bytes written and posts the fraction done to the callback. */
    private static class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback callback;

        CountingBody(RequestBody delegate, Callback callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total > 0) {
                        final float progress = written * 1.0f / total;
                        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.inProgress(progress);
                            }
                        });
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
