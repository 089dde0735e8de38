/*
 * Per-row state for a recently played list under management: the album, the row's View, and
 * selected and editing flags that start false. Each field is private with a plain getter and
 * setter, and nothing here ties one field to another.
 */
package com.galsaza.model;

import android.view.View;

import java.io.Serializable;

public class RecentlyMgtInfo implements Serializable
{

	private boolean selected = false;
	private View view = null;
	private AlbumInfo album = null;
	private boolean isEditing = false;
	


	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public void setAlbum(AlbumInfo album)
	{
		this.album = album;
	}

	public boolean isSelected()
	{
		return this.selected;
	}

	public AlbumInfo getAlbum()
	{
		return album;
	}

	public void setView(View view)
	{
		this.view = view;
	}

	public View getView()
	{
		return view;
	}
	
	public void setEditing(boolean isEditing)
	{
		this.isEditing = isEditing;
	}
	
	public boolean isEditing()
	{
		return this.isEditing;
	}
}
