package com.galsaza.utils.FirmwareUpdateWithApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A small HTTP server on the phone that serves the files of one folder (the downloaded firmware),
 * so that a speaker can fetch its image from the app. It starts when constructed. The HTTP work is
 * done by org.nanohttpd (fi.iki.elonen.NanoHTTPD).
 */
public class NanoHTTPD {

    private final Server server;

    /** Starts serving root on port; throws when the port can't be bound. */
    public NanoHTTPD(int port, File root) throws IOException {
        server = new Server(port, root);
        // true starts daemon threads, so the server does not keep the process alive; reads use the
        // library's default socket timeout.
        server.start(fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    /** Stops the server. */
    public void stop() {
        server.stop();
    }

    private static class Server extends fi.iki.elonen.NanoHTTPD {

        private final File root;

        Server(int port, File root) {
            super(port);
            this.root = root;
        }

        @Override
        public Response serve(IHTTPSession session) {
            if (session.getMethod() != Method.GET && session.getMethod() != Method.HEAD)
                return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "Method not allowed");
            try {
                // Canonical paths resolve ".." and links, so the prefix check below compares the
                // real locations of files.
                File base = root.getCanonicalFile();
                // A URI with a leading slash still joins under base, since new File(parent, child)
                // treats the child as relative.
                File file = new File(base, session.getUri()).getCanonicalFile();
                // only files inside the served folder
                if (!file.getPath().startsWith(base.getPath() + File.separator) || !file.isFile())
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
                String mime = getMimeTypeForFile(file.getName());
                if (mime == null)
                    mime = "application/octet-stream";
                // A file removed between the check and the open throws here and is answered with a
                // 500.
                return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
            } catch (IOException e) {
                // String.valueOf turns a null message into text, so building the error response
                // does not fail.
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
            }
        }
    }
}
