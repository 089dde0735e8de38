/*
 * Holds a provider name, "local" by default, and a list of albums that starts empty.
 */
package com.galsaza.utils;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicListProvider {
	public MusicListProvider() {
		albums = new ArrayList<AlbumInfo>();
		setProviderName("local");
	}

	private String providerName;
	/**
	 * volatile makes a newly assigned list reference visible to other threads.
	 */
	private volatile List<AlbumInfo> albums;

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	
	public interface IMusicProviderType {
	}
}
