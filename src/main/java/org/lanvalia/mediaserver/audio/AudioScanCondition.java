package org.lanvalia.mediaserver.audio;

import java.io.File;

/**
 * Holds the root folder, recursion flag and depth limit for one scan; a null root is rejected.
 */
public class AudioScanCondition    implements Cloneable
{
	private File                rootFile; // root scan folder;
	private boolean             recursive; // scan whole sub folders;
	/**
	 * Counts levels below the root folder.
	 */
	private int                 maxDepth; // If recursive flag is true,this parameter is valuable;it specifies the depth to scan.
	
	
	public AudioScanCondition(File rootFile, boolean recursive, int maxDepth)
	{
		this.rootFile = rootFile;
		this.recursive=recursive;
		this.maxDepth=maxDepth;
		
		// Fields are assigned before this check, but the exception still stops the object being
		// returned.
		if (rootFile == null)
		{
			throw new IllegalArgumentException("File( rootFile ) is null");
		}
	
	}

	
	public File getRootFile() {return this.rootFile;}
	public boolean isRecursive() {return this.recursive;}
	public int     getMaxDepth() {return this.maxDepth;}
	
    /**
     * Shallow copy: the File reference is shared, which is harmless as File is immutable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
    
    /**
     * Does nothing when src is missing; the rename result is ignored, so a failed rename goes
     * unreported.
     */
    public static void renameFile(final File  src, final File dst)
    {
    	if (src.exists()) 
    	{
    		  src.renameTo(dst);
    	}
    }
    
    // Renames the file so that its extension becomes "mp3".
    public static File convertToMp3(final File src)
    {
    	File dst=null;
    	if(src.exists())
    	{
    		String srcFilePath=src.getAbsolutePath(); 
		    int dotIndex=srcFilePath.lastIndexOf(".");
		    if(dotIndex!=-1)
		    {   
		    	// Keeps everything up to and including the last dot, so "song.ape" becomes
		    	// "song.mp3"; only the name changes, not the audio data.
		    	String dstFilePath=srcFilePath.substring(0, dotIndex+1)+"mp3";
		    	
		    	dst=new File(dstFilePath);
		    	
		    	renameFile(src, dst);
		    }
    	}
    	
    	// Null when src is missing or has no dot; otherwise the target File even if the rename
    	// failed.
    	return dst;
    }
    
    
}
