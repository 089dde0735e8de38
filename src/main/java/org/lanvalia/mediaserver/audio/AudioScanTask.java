/*
 * Walks the scan condition's folder tree on its own thread, gathers the files whose extension
 * counts as audio and passes the list to the listener. The listener's start call is made in the
 * constructor, on the thread that creates the task, and its finish call is made on the scan thread
 * after the walk. A static flag allows one scan at a time, so a task run while another is scanning
 * returns at once and reports nothing.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;
import java.util.LinkedList;

// This class is a concrete implementation thread to scan sdcard files;
public class  AudioScanTask extends Thread
{
	/**
	 * Shared by all tasks, and cleared only after the listener's finish call returns.
	 */
	public static boolean               isScanning=false;
	
	
	
	private AudioScanCondition          condition;
	private LinkedList<File>            foundFiles;
	private IAudioScanListener          listener;
	
	
	
	public AudioScanTask( AudioScanCondition condition, IAudioScanListener listener )
	{
		if (condition == null)
		{
			throw new IllegalArgumentException(" AudioScanCondition is null" );
		}
		try
		{
	    	this.condition =(AudioScanCondition) condition.clone();
		}
		catch ( CloneNotSupportedException e )
		{
		
			e.printStackTrace();
			throw new IllegalArgumentException(" AudioScanCondition can not be cloned" );
		}
		
		foundFiles=new LinkedList<File>();
		this.listener=listener;
		
		if(this.listener!=null)
		{
			 this.listener.onScanStarted();
		}
	}
	
	@Override
	public void run()
	{
		super.run();
		if(isScanning==true)
		{
			return;
		}
		else
		{
			isScanning=true;
		}
		File rootFile=this.condition.getRootFile();
		int maxDepth=this.condition.getMaxDepth();
		// The depth limit counts levels below the root, so add the root's own path components.
		int base=(rootFile==null) ? 0 : rootFile.getAbsolutePath().split("/").length-1;
		// A root of '/storage/emulated/0' splits into four parts, the first of them empty, so base
		// is 3 and a depth of 6 gives a limit of 9. The cap keeps a very large depth from
		// overflowing.
		int limit=(maxDepth>Integer.MAX_VALUE-base) ? Integer.MAX_VALUE : maxDepth+base;
		scanFiles(rootFile,this.condition.isRecursive(), limit);
		if(this.listener!=null)
		{
			this.listener.onScanFinished(this.foundFiles);
		}
		
		isScanning=false;
	}
	
	private void scanFiles(File rootFile, boolean recursive, int maxdepth)
	{
		boolean hidden=false;
		
		if ( rootFile == null) return;
		
		if ( rootFile.isDirectory() )
		{
			String curPath=rootFile.getAbsolutePath();
			String[] comps=curPath.split("/");
			
			// skip hidden folders and everything below them
			for(String comp : comps)
			{
			    if(comp.startsWith("."))
			    {
			    	hidden=true;
			    	break;
			    }
			}
			
			if(hidden==true)
			{
				return;
			}
			
			
			if(recursive==true)
			{    
				 // A folder is listed only when its own part count is within the limit. With a
				 // limit of 9, folders down to 5 levels below the root are opened and files up to
				 // 6 levels deep are found, while a depth of 0 lists nothing.
				 if(comps.length<=maxdepth)
				 {
					 File[] files=rootFile.listFiles();
					if(files==null)
					{
						return;
					}
					for(File file : files)
					 {
						 this.scanFiles(file, recursive,maxdepth);
					 }
				 }
				 
			}
			else
			{
			   File[] files=rootFile.listFiles();
			   if(files==null)
			   {
				   return;
			   }
			 
			   for(File file : files)
			   {
				   this.scanFiles(file, recursive, maxdepth);
			   }
			   
			}
		}
		else
		{
			final String filePath  = rootFile.getAbsolutePath();   
			int dotIndex=filePath.lastIndexOf(".");
			if(dotIndex!=-1)
			{
				final String postfix= filePath.substring(dotIndex).toLowerCase();
			    final boolean isAudioType=AudioFileTypeManager.isAudioType(postfix);
			    
			    if( isAudioType == true )
			    {  
			    	foundFiles.add(rootFile);
			    }
			}
		}
	}
	
 
}
