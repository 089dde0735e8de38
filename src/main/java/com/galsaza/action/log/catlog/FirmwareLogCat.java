/*
 * Fetches logs from networked devices with plain HTTP GET requests to each device's IP and reports
 * the results through small callback interfaces. Each method builds a URL from the device IP and
 * hands it to OkHttpUtils with a callback. That callback turns a null response, or an exception
 * thrown while handling success, into the handler's onFailure. fetchSysLog also saves the
 * downloaded log body into LogContextUtil.firmwareLogDir through writeLogFile, and fetchLog can
 * empty that same directory first. A null handler is accepted everywhere, and results are then
 * dropped.
 */
package com.galsaza.action.log.catlog;

import com.galsaza.action.log.LogContextUtil;
import com.galsaza.action.log.crashlog.FileUtil;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FirmwareLogCat {
    
    //获取设备的日志
    public static synchronized void fetchLog(final boolean clear, final DeviceItem device, final IHandlerRequest handler) {
        // A null device fails at once through the handler, and no request is made.
        if(device == null) {
            if(handler != null) {
                handler.onFailure(new Throwable("device is null"));
            }
            return;
        }
        String url = "http://" + device.ip + "/httpapi.asp?command=getprivatesyslog";
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object reType) {
                super.onSuccess2(reType);
                
                if(reType == null) {
                    onError2(new Exception("error"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem) reType;
                    if(item == null) {
                        onError2(new Exception("error"));
                    } else {
                        try {
                        	if (handler != null) {
                        	    if (clear) {
                                    FileUtil.deletePath(LogContextUtil.firmwareLogDir);
                                }
                                // The status is the numeric response code, so code 200 becomes
                                // "200". An exception thrown by deletePath or by the handler's own
                                // onSuccess lands in the catch and is reported again as onFailure,
                                // so a handler can receive both calls.
                                handler.onSuccess(device, item.code + "");
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                            onError2(e);
                        }
                    }
                }
            }
            
            @Override
            public void onError2(Exception e) {
                super.onError2(e);
                if(handler != null) {
                    handler.onFailure(e);
                }
            }
        });
    }

    /**
     * Asks device to fetch the private syslog of otherDevice, whose IP is carried in the command.
     * The result is again just the response code, passed back together with both devices.
     */
    public static synchronized void fetchLogFromDevice(final DeviceItem device, final DeviceItem otherDevice, final IOtherHandlerRequest handler) {
        if(device == null || otherDevice == null) {
            if(handler != null) {
                handler.onFailure(new Throwable("device is null"));
            }
            return;
        }
        // For an other device at IP x, the command becomes getprivatesyslog:ip:x.
        String url = "http://" + device.ip + "/httpapi.asp?command=getprivatesyslog:ip:" + otherDevice.ip;
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object reType) {
                super.onSuccess2(reType);

                if(reType == null) {
                    onError2(new Exception("error"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem) reType;
                    if(item == null) {
                        onError2(new Exception("error"));
                    } else {
                        try {
                            if(handler != null) {
                                handler.onSuccess(device, otherDevice, item.code + "");
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                            onError2(e);
                        }
                    }
                }
            }

            @Override
            public void onError2(Exception e) {
                super.onError2(e);
                if(handler != null) {
                    handler.onFailure(e);
                }
            }
        });
    }

    
    /**
     * Callback for fetchLogFromDevice; status holds the HTTP response code as text.
     */
    public interface IOtherHandlerRequest {
        public void onSuccess(DeviceItem device, DeviceItem otherDevice, String status);
        public void onFailure(Throwable e);
    }
    
    //获取设备的日志
    public static synchronized void fetchSysLog(final String fileName, final DeviceItem device, final IHandlerRequest handler) {
        String url = "http://" + device.ip + "/data/sys.log";
        OkHttpUtils.get(url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object reType) {
                super.onSuccess2(reType);

                if(reType == null) {
                    onError2(new Exception("error"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem) reType;
                    if(item == null) {
                        onError2(new Exception("error"));
                    } else {
                        try {
                        	if(handler != null) {
                        	    // The file is written only when a handler is present. A write
                        	    // failure is swallowed inside writeLogFile, so onSuccess still
                        	    // follows.
                        	    String data = item.body;
                        	    writeLogFile(fileName, data);                                
                                    
                        	    //callback
                        		handler.onSuccess(device, data);
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                            onError2(e);
                        }
                    }
                }
            }
            
            @Override
            public void onError2(Exception e) {
                super.onError2(e);
                if(handler != null) {
                    handler.onFailure(e);
                }
            }
        });
    }

    /**
     * Replaces any existing file of that name, because the stream opens without append, and
     * creates the directory tree when it is missing. Text is encoded with the platform default
     * charset. An IOException is printed and not rethrown.
     */
    private static void writeLogFile(String fileName, String logdata) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(logdata);
            
            String filepath = LogContextUtil.firmwareLogDir;
            File fileDir = new File(filepath);
            if(!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File file = new File(filepath + File.separator + fileName);
            if(!file.exists()) {
                file.createNewFile();
            }
            
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buff = sb.toString().getBytes();
            fos.write(buff);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shared callback for fetchLog and fetchSysLog: status is the response code text from
     * fetchLog, but the full log body from fetchSysLog.
     */
    public interface IHandlerRequest {
        public void onSuccess(DeviceItem device, String status);
        public void onFailure(Throwable e);
    }
    
}
