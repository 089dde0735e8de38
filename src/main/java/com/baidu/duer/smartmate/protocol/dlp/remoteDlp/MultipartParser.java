package com.baidu.duer.smartmate.protocol.dlp.remoteDlp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;

/**
 * 解析云端下行的 multipart 长连接：每个分段的正文交给 onData，流结束或出错时 onClose。
 */
public class MultipartParser {

    public interface IMultipartParserListener {
        void onData(String body);

        void onClose();
    }

    private final IMultipartParserListener listener;

    public MultipartParser(IMultipartParserListener listener) {
        this.listener = listener;
    }

    /**
     * The boundary parameter of the response's Content-Type, or null when it has none.
     */
    public static String getBoundary(Response response) {
        String contentType = response.header("Content-Type");
        if (contentType == null) {
            return null;
        }
        String boundary = null;
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.startsWith("boundary=")) {
                // Quotes are stripped, so boundary="abc" gives abc. If several boundary parameters
                // appear, the last one wins.
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        return boundary;
    }

    /**
     * Reads parts until the closing boundary or the end of the stream, blocking the calling
     * thread. Part headers end at the first empty line; the rest up to the next boundary line is
     * the body. skip is the number of leading parts to drop.
     */
    public void parse(InputStream in, String boundary, int skip) {
        // With a null boundary the delimiter is just "--", so any line starting with two dashes
        // splits parts.
        String delimiter = "--" + (boundary != null ? boundary : "");
        int partIndex = 0;
        try {
            String line;
            boolean inPart = false;
            boolean inBody = false;
            StringBuilder body = new StringBuilder();
            // Lines before the first delimiter are preamble and ignored. A part still open when
            // the stream ends never reaches onData.
            while ((line = readLine(in)) != null) {
                if (line.startsWith(delimiter)) {
                    // A part with an empty body is neither delivered nor counted toward skip.
                    if (inPart && body.length() > 0) {
                        if (partIndex >= skip) {
                            listener.onData(trimEnd(body));
                        }
                        partIndex++;
                    }
                    body.setLength(0);
                    // The closing boundary stops reading even if the stream stays open. The last
                    // body was already delivered above.
                    if (line.startsWith(delimiter + "--")) {
                        break;
                    }
                    inPart = true;
                    inBody = false;
                } else if (inPart && !inBody) {
                    if (line.isEmpty()) {
                        inBody = true;
                    }
                } else if (inBody) {
                    // readLine dropped the line break, so one \n is added back. trimEnd later
                    // removes the trailing ones.
                    body.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            // the stream was closed or broke; reported as a close below
        } finally {
            // This runs on every exit: closing boundary, end of stream, IOException, or an
            // exception from the listener. onClose is called once per parse.
            try {
                in.close();
            } catch (IOException ignored) {
            }
            listener.onClose();
        }
    }

    private static String trimEnd(StringBuilder sb) {
        int end = sb.length();
        while (end > 0 && (sb.charAt(end - 1) == '\n' || sb.charAt(end - 1) == '\r')) {
            end--;
        }
        return sb.substring(0, end);
    }

    /**
     * Reads one byte at a time so nothing past the newline is taken from the stream. Returns null
     * only when no byte was read, so a last line without \n is still returned.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        boolean any = false;
        while ((b = in.read()) != -1) {
            any = true;
            if (b == '\n') {
                break;
            }
            out.write(b);
        }
        if (!any) {
            return null;
        }
        String line = new String(out.toByteArray(), StandardCharsets.UTF_8);
        // CRLF lines lose their \r here.
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }
}
