package com.utils.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/*
 * 上传线程
 * */
final class FtpUploadThread extends Thread {
    String localDir;
    String host;
    String username;
    String password;
    String remoteDir;
    String remoteSubDir;
    String fileName;
    @Override
    public void run() {
        FTPClient client = new FTPClient();

        try {
            client.a(host);
            boolean loggedIn = client.d(username, password);
            int replyCode = client.n();
                    if(loggedIn && FTPReply.b(replyCode)) {
                        // Succesfully logged in
                        //build dir
                        client.l(remoteDir);
                        client.j(remoteDir);
                        client.l(remoteSubDir);
                        client.j(remoteSubDir);
                        client.c(10240);
                        client.x();
                        File file=new File(localDir,fileName);

                        FileInputStream in = new FileInputStream(file);
                        client.a(fileName, in);
                        // The local stream is closed before client.w(). An IOException from the
                        // upload skips close() and jumps to the catch.
                        in.close();
                        client.w();
                    }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // client.b() runs in every case, including when the login check fails or an
            // IOException is thrown.
            try {
                client.b();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
