package com.utils.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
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
            client.connect(host);
            boolean loggedIn = client.login(username, password);
            int replyCode = client.getReplyCode();
                    if(loggedIn && FTPReply.isPositiveCompletion(replyCode)) {
                        // Succesfully logged in
                        //build dir
                        client.makeDirectory(remoteDir);
                        client.changeWorkingDirectory(remoteDir);
                        client.makeDirectory(remoteSubDir);
                        client.changeWorkingDirectory(remoteSubDir);
                        client.setBufferSize(10240);
                        client.setFileType(FTP.BINARY_FILE_TYPE);
                        client.enterLocalPassiveMode();
                        File file=new File(localDir,fileName);

                        FileInputStream in = new FileInputStream(file);
                        client.storeFile(fileName, in);
                        // The local stream is closed before client.logout(). An IOException from the
                        // upload skips close() and jumps to the catch.
                        in.close();
                        client.logout();
                    }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // client.disconnect() runs in every case, including when the login check fails or an
            // IOException is thrown.
            try {
                client.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
