/*
 * Downloads one URL with a synchronous Apache HttpClient GET and streams the response body into a
 * local file path. It reports the outcome as an integer code instead of throwing: 0 on success, 10
 * for a malformed URL, 2, 7 or 1 for protocol, connect-timeout or other I/O failures of the
 * request, 3 when the file cannot be created or opened, 5 when copying fails, and 6 for any status
 * other than 200. The parsed URI and the target file are kept in static fields, so every call
 * shares them.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.action.log.print_log.LogsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadFile {
    private static URI uri;
    private static File targetFile = null;

    public static int download(String target, String strUrl, DownloadCallback cb) {

        // Stays 10 only when the URL does not parse; every later path overwrites it or returns its
        // own code.
        int resultCode = 10;

        try {
            LogsUtil.logVerbose("FIRMWARE-UPDATE", "文件URL创建成功：" + strUrl + " ,SavePATH：" + target);
            uri = new URI(strUrl);
        } catch (URISyntaxException e) {
            LogsUtil.logVerbose("FIRMWARE-UPDATE", "文件URL创建失败");
            e.printStackTrace();
            return resultCode;
        }

        String boundary = "--m" + "\r\n";
        String body = boundary;
        body += "Content-Type: application/octet-stream\r\n\r\n";
        byte[] data = body.getBytes();

        HttpGet requestGet = new HttpGet(uri);//通过Get方式请求

        //网络参数
        HttpParams httpParams = new BasicHttpParams();
        // Both timeouts are 1000 * 10 ms, i.e. 10 seconds to connect and 10 seconds of silence
        // allowed while reading.
        int timeoutConnection = 1000 * 10;
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
        int timeoutSocket = 1000 * 10;
        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        HttpResponse httpResponse = null;
        // ClientProtocolException and ConnectTimeoutException both extend IOException, so they
        // must be caught before it to get their own codes 2 and 7.
        try {
            httpResponse = httpClient.execute(requestGet);//执行同步网络请求
        } catch (ClientProtocolException e) {
            LogsUtil.logVerbose("FIRMWARE-UPDATE", "ClientProtocolException  : " + e.getMessage());
            e.printStackTrace();
            resultCode = 2;
        } catch (ConnectTimeoutException ex) {
            LogsUtil.logVerbose("FIRMWARE-UPDATE", "ConnectTimeoutException  : " + ex.getMessage());
            ex.printStackTrace();
            resultCode = 7;
        } catch (IOException e) {
            LogsUtil.logVerbose("FIRMWARE-UPDATE", "IOException  : " + e.getMessage());
            e.printStackTrace();
            resultCode = 1;
        }

        // After any request failure httpResponse is still null, so the method returns here before
        // dereferencing it.
        if (resultCode == 2 || resultCode == 7 || resultCode == 1) {
            return resultCode;
        }
        int code = httpResponse.getStatusLine().getStatusCode();//获取响应代码  200表示成功

        if (code == HttpStatus.SC_OK) {
            LogsUtil.logVerbose("FIRMWARE-UPDATE", "resultCode=200，准备新建文件");
            //连接成功
            InputStream ips = null;
            try {
                ips = httpResponse.getEntity().getContent(); //获取网络输入流
            } catch (IllegalStateException e) {
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "IllegalStateException: " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "IOException: " + e.getMessage());
                e.printStackTrace();
            }

            /* 文件的长度,网络输入流大小 */
            long fileTotalSize = httpResponse.getEntity().getContentLength();

            try {
                // createNewFile runs only when the file is missing; an existing file is kept and
                // then truncated when the FileOutputStream below opens it.
                targetFile = new File(target);
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                }
                if (targetFile == null) {  //文件或文件目录创建失败
                    return 4;
                }
            } catch (IOException e) {
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "创建文件IOException:" + e.getMessage());
                e.printStackTrace();
                return 3;
            }

            /* 文件输出流本地文件目录 */
            OutputStream ops = null;
            try {
                ops = new FileOutputStream(targetFile);
            } catch (FileNotFoundException e) {
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "outputStream FileNotFoundException:" + e.getMessage());
                e.printStackTrace();
                return 3;
            }

            // The body is copied in chunks of at most 600 bytes, flushing after each one; read
            // returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[600];
            try {
                int length = ips.read(buffer, 0, buffer.length);
                long index = 0;
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "开始写入数据");
                while (length > 0) {
                    ops.write(buffer, 0, length);
                    ops.flush();

                    // Running count of bytes written so far, e.g. 600 after the first full chunk.
                    index += length;
                    length = ips.read(buffer, 0, buffer.length);
                }

                /* 关闭输入流、输出流 */
                ips.close();
                ops.close();
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "写入数据完成，流关闭");

                resultCode = 0;
            } catch (IOException ex) {
                LogsUtil.logVerbose("FIRMWARE-UPDATE", "写入数据IPException异常: " + ex.getMessage());
                ex.printStackTrace();
                resultCode = 5;
            }

        } else {
            LogsUtil.logVerbose("FIRMWARE-UPDATE", "下载文件请求失败resultCode不是200");
            // A reachable server that answers with, say, 404 or 500 lands here.
            resultCode = 6;
        }

        return resultCode;
    }
}
