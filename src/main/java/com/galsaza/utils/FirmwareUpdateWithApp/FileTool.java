/*
 * Helpers for the per-device firmware folders under FileUtil.baseDir: reading a whole file into
 * bytes, overwriting a file with text, checking files against an md5.txt listing and deleting a
 * device's folder. A folder name is the first 8 characters of the whitespace-stripped device uuid
 * followed by the device model. The shared lock lets FirmwareDownloadService serialize its reads
 * and rewrites of the record files.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FileTool {
	/**
	 * Monitor held by FirmwareDownloadService while it reads downloadrecord.txt and while it
	 * rewrites the record files.
	 */
	public static Object lock = new Object();
	/**
	 * Reads in 1024-byte chunks; on any read or open failure it returns an empty array rather than
	 * null, so callers can always build a String from the result.
	 */
	public static byte[] readFileBytes(String path) {
		byte[] buffer = null;
		try {
			BufferedInputStream bufferStream = new BufferedInputStream(new FileInputStream(path));
			byte[] inByte = new byte[1024];
			ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
			int n = 0;
			while((n=bufferStream.read(inByte)) != -1) {
				stream.write(inByte, 0, n);
			}
			bufferStream.close();
			buffer = stream.toByteArray();
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer != null ? buffer : new byte[0];
	}

	/**
	 * FileWriter(path) replaces any existing content; I/O errors are printed and not passed to the
	 * caller.
	 */
	public static void writeFile(String content, String path) {
		FileWriter w;
		try {
			w = new FileWriter(path);
			w.write(content, 0, content.length());
			w.flush();
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each line of md5.txt is expected as "<md5><two spaces><filename>". Listed files that do not
	 * exist are skipped, and the first existing file whose MD5 differs returns false. The method
	 * returns true otherwise, also when every line is skipped or fails to parse. It returns false
	 * when md5.txt is missing or empty.
	 */
	public static boolean verifyFirmwareMd5(DeviceItem item) {
		String deviceId = item.deviceProperty.uuid.replaceAll("\\s*", "");
		boolean result = false;
		String productName = item.deviceModel;
		// For example, uuid "1234 5678 9abc" becomes "123456789abc", and with model "X1" the
		// folder is "12345678X1"; a stripped uuid shorter than 8 characters makes substring throw.
		String uuid = deviceId.substring(0, 8) + productName;
		
		File destFile =  new File(FileUtil.baseDir + "/" +  uuid + "/md5.txt");
		if (!destFile.exists()) {
			return false;
		}
		byte[] content = FileTool.readFileBytes(FileUtil.baseDir + "/" + uuid + "/md5.txt");
		String text = "";
		try {
			text = new String(content, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		if(StringUtils.isEmpty(text))
			return false;
		String[] md5ToFile = text.split("\n");
		for (int i = 0; i < md5ToFile.length; ++i) {
			String md5Str = md5ToFile[i];
			// Splits on exactly two spaces; a line without that separator has no line[1] and
			// throws inside the try.
			String[] line = md5Str.split("  ");
			try {
				String md5 = line[0];
				String fileName = line[1];
				File md5File = new File(FileUtil.baseDir + "/" + uuid + "/" + fileName);
				if (!md5File.exists())
					continue;
				String fileMd5 = MD5Filter.computeMd5(md5File);
				if(fileMd5.equals(md5)){
					continue;
				}else {
					LogsUtil.logVerbose("FIRMWARE-UPDATE","md5Verify 不相等 "+md5File.getAbsolutePath()+"-----"+fileMd5+"------"+md5);
					return result;
				}

			} catch (Exception e) {
				// A line that cannot be parsed or checked only schedules md5.txt for deletion when
				// the VM exits, and the loop goes on with the next line.
				LogsUtil.logVerbose("FIRMWARE-UPDATE","md5Verify  Exception e: "+e.getMessage());
				destFile.deleteOnExit();
			}
		}
		result = true;
		return result;
	}

	/**
	 * Removes the whole folder for the device, named the same way as in verifyFirmwareMd5.
	 */
	public static void deleteDeviceFiles(DeviceItem item) {
		String deviceId = item.deviceProperty.uuid.replaceAll("\\s*", "");
		String productName = item.deviceModel;
		String uuid = deviceId.substring(0, 8) + productName;		 
		File destFile =  new File(FileUtil.baseDir + "/" + uuid + "/");
		com.galsaza.action.log.crashlog.FileUtil.deleteRecursively(destFile);
	}

	public static void deleteFile(File theFileToDelete) {
		if (theFileToDelete != null) {
			com.galsaza.action.log.crashlog.FileUtil.deleteRecursively(theFileToDelete);
			LogsUtil.logVerbose("FIRMWARE-UPDATE","Exception of md5Verify cause deleteFile run");
		}
	}
}
