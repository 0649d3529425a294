/*
 * Prepares log files for upload and starts LogUploader with the device id and a temporary
 * directory at baseDir/tmp. uploadCrashLog covers the crash directory. uploadAllLog covers every
 * HLog directory on a new thread and returns the uploader so the caller can cancel it.
 * getNeedUploadFileMap maps each directory to its files modified within the last 30 days.
 * comporessLog turns each non-empty list into zip archives named
 * android_<deviceId>_<dirName>_<timestamp>.zip, starting a new archive once one passes 256 KiB.
 */
package com.talnodex.logutil.logupload;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.talnodex.log.HLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogUploadUtil {
	/**
	 * Checked after each file is added, so an archive closes as soon as it exceeds 262144 bytes
	 * and can run over by the last file's compressed share.
	 */
	private static final int  MAX_SINGLE_ZIP_FILE_SIZE = 256 * 1024;
	private static final String TAG = "LogUploadUtil";
	
	
	private static String  getDeviceId(Context context) 
	{
		TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = phoneMgr.getDeviceId();
		if(deviceId == null)
		{
			// A missing id becomes the text "null" so archive names can still be built.
			deviceId = "null";
		}
		return deviceId;
	}
	
	public static void uploadCrashLog(Context context, LogUploadHandler handler)
	{
		String path       = HLog.getCarshLogDir();
		String tmpDir 	  = HLog.getLogBaseDir() + File.separator + "tmp";
		String deviceId   = getDeviceId(context);
		LogUploader uploader = new LogUploader(deviceId, tmpDir, context);
		// Called directly, so the upload starts on the caller's thread, unlike uploadAllLog.
		uploader.upload(path, handler, false);
	}
	
	public static LogUploader uploadAllLog(Context context, LogUploadHandler handler) 
	{
		//获取deviceId, IMEI
		String deviceId   = getDeviceId(context);
		
		//设置临时目录
		String tmpDir     = HLog.getLogBaseDir() + File.separator + "tmp";
				
		//上传所有目录下的日志文件
		final LogUploader uploader = new LogUploader(deviceId, tmpDir, context);
		// The directory list is captured before the thread starts, so loggers added later are not
		// included.
		final List<String> dirList = HLog.getLogDirList();
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				uploader.upload(dirList, handler, true);
			}
		}).start();
		// Returned while the upload may still be running; callers keep it to call cancelUpload.
		return uploader;
	}
	
	public static List<ZipFile> comporessLog(Map<String, List<File>> dirToFileListMap, String tmpFileDir, String deviceId)
	{
		Set<Map.Entry<String, List<File>>> dirToFileListSet = dirToFileListMap.entrySet();
		Iterator<Map.Entry<String, List<File>>> iterator = dirToFileListSet.iterator();
		List<File> fileList = null;
		Map.Entry<String, List<File>> entry = null;
		List<ZipFile> ret = new ArrayList<ZipFile>();
		while(iterator.hasNext())
		{
			entry    = iterator.next();
			fileList = entry.getValue();
			// Directories with no recent files produce no archive.
			if(fileList.size() > 0)
			{
				String dir           = entry.getKey();
				File dirPath         = new File(dir);
				// For device id "abc" and directory /logs/debug_push, the prefix is
				// android_abc_debug_push.
				String zipFilePrefix = "android_" + deviceId + "_" + dirPath.getName();
				List<ZipFile> zipFileList = zip(fileList, tmpFileDir, zipFilePrefix);
				// A null from zip means that directory failed; it adds nothing and the other
				// directories still run.
				if(zipFileList != null)
				{
					ret.addAll(zipFileList);
				}
			}			
		}
		return ret;
	}
	
	public static Map<String, List<File>> getNeedUploadFileMap(List<String> dirList)
	{
		Map<String, List<File>> ret = new HashMap<String, List<File>>();
		String dirPath  = null;
		List<File> fileList = null;
		for(int i = 0; i < dirList.size(); i++)
		{
			dirPath  = dirList.get(i);
			fileList = getFilesModifiedIn30Days(dirPath);
			// Every directory gets an entry, even when it is missing or empty, because
			// getFilesModifiedIn30Days returns an empty list then.
			ret.put(dirPath, fileList);
		}
		return ret;
	}
	
	public static List<File> getFilesModifiedIn30Days(String dirPath)
	{
		List<File> ret = new ArrayList<File>();
		File dir       = new File(dirPath);
		// listFiles gives null when the path is not a readable directory, which leads to an empty
		// result.
		File[] files = dir.listFiles();
		if(files != null)
		{
			//30天之前的文件不需要上传
			Calendar calendarBefore29Days = Calendar.getInstance(); //29天前0点的日历
			calendarBefore29Days.setTime(new Date());
			calendarBefore29Days.set(Calendar.HOUR_OF_DAY, 0);
			calendarBefore29Days.set(Calendar.MINUTE, 0);
			calendarBefore29Days.set(Calendar.SECOND, 0);
			calendarBefore29Days.set(Calendar.MILLISECOND, 0);
			// The cutoff is midnight 29 days back. If it is now day 30 at 15:00, the cutoff is day
			// 1 at 00:00, and only files modified strictly after it are kept; subdirectories are
			// skipped.
			calendarBefore29Days.add(Calendar.DAY_OF_MONTH, -29);
			
			Calendar calendar = Calendar.getInstance();
			for(File file:files)
			{
				if(file.isFile())
				{
					calendar.setTimeInMillis(file.lastModified());
					//只获取30天内的文件 即大于Calendar（29天前0点0分0秒）
					if(calendar.after(calendarBefore29Days))
					{
						ret.add(file);
					}
				}
			}
		}
		return ret;
	}
	
	public static void deleteFiles(String dirPath)
	{
		File dir   = new File(dirPath);
		File[] fileList = dir.listFiles();
		if(fileList != null)
		{
			for(File file:fileList)
			{
				// Removes only direct entries; a non-empty subdirectory remains because
				// File.delete removes only empty directories.
				file.delete();
			}
		}	
	}
	
	private static String getCurrentZipFileName(String prefix)
	{
		//设置时间格式
	    SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	    //new Date()为获取当前系统时间
	    String date = formatDate.format(new Date());
		return prefix + "_" + date + ".zip"; 
	}
	
	private static ZipOutputStream getNewZipOutputStream(String destPath)
	{
		ZipOutputStream stream = null;
		try 
		{
			// Returns null if the file cannot be created, for example when destDir does not exist,
			// because FileOutputStream does not create parent directories.
			CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(destPath), new CRC32()); 
			stream = new ZipOutputStream(cos); 
			return stream;
		}
		catch (Exception e)
		{
			return stream;
		}
	}
	
	/**
	 * 压缩多个文件 
	 * @param sourceFileList 源文件
	 * @param destDir 压缩文件输出目录
	 * @param prefix 压缩文件名前缀
	 * @return 生成的压缩文件列表，出错时为null
	 */
	private static List<ZipFile> zip(List<File> sourceFileList, String destDir, String prefix)
	{
		List<ZipFile> ret = new ArrayList<ZipFile>();
		String currentzipFileName = getCurrentZipFileName(prefix);
		String destPath           = destDir + File.separator + currentzipFileName;
		ZipOutputStream zos        = getNewZipOutputStream(destPath);

		List<File> originFileList = new ArrayList<File>();
		File zipFile = null;
		
		for(File file:sourceFileList)  
		{
			// After a rollover zos is null, so the next archive is opened only when another file
			// arrives, which avoids an empty archive. If reopening still fails, addFileToZip gets
			// null, fails, and the whole call returns null.
			if(zos == null)
			{
				zos = getNewZipOutputStream(destPath);
			}
			if(addFileToZip(file, zos))
			{
				originFileList.add(file);
				zipFile = new File(destPath);
				//压缩文件超过256K就切换
				if(zipFile.exists() && zipFile.length() > MAX_SINGLE_ZIP_FILE_SIZE)
				{
					try
					{
						zos.closeEntry();
						zos.close();
						// The archive records exactly the source files written into it; the list
						// is replaced with a new one right after.
						ZipFile zip = new ZipFile(zipFile, originFileList);
						ret.add(zip);
						HLog.i(TAG, "压缩文件" + zipFile.getName() + "完成");
						currentzipFileName = getCurrentZipFileName(prefix);
						destPath           = destDir + File.separator + currentzipFileName;
						zos                = null;
						originFileList     = new ArrayList<File>();
					}
					catch(Exception e)
					{
						// Any failure discards the whole result, including archives already
						// finished, although their files stay in destDir.
						ret = null;
						return ret;
					}
				}
			}
			else
			{
				ret = null;
				return ret;
			}
		}
		//把最后一个文件确定上去
		if(originFileList.size() > 0 && zos != null)
		{
			try
			{
				zos.closeEntry();
				zos.close();
				zipFile = new File(destPath);
				ZipFile zip = new ZipFile(zipFile, originFileList);
				ret.add(zip);
				HLog.i(TAG, "压缩文件" + zipFile.getName() + "完成");
			}
			catch(Exception e)
			{
				ret = null;
			}
		}

		return ret;
	}
	
	private static boolean addFileToZip(File file, ZipOutputStream zos)
	{
		boolean ret = false;
		try 
		{
			// The entry is named by the file name alone, without its directory path.
			ZipEntry entry = new ZipEntry(file.getName());
			zos.putNextEntry(entry);
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));      
			try
			{
				int count; 
				byte data[] = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1.
				while((count = bis.read(data, 0, 1024)) != -1) 
				{     
					zos.write(data, 0, count); 
				}
			}
			finally
			{
				// The source stream is closed even when writing to the archive throws.
				bis.close();
			}
			zos.flush();
			return true;
		} 
		catch (Exception e)
		{
			try
			{
				// On failure the archive stream is closed so its file is released; zip then
				// returns null without using the stream again.
				if(zos != null)
				{
					zos.close();
				}
			}
			catch(IOException ioe)
			{
				
			}
			return ret;
		}
	}
}
