/*
 * Builds the song option menu for local music tabs from the skin's "song_options" string array,
 * with one SongOptionItem per entry. The lifecycle and next-play overrides only pass through to
 * FragTabBackBase.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.view.View;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.model.SongOptionItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.GlobalConstant;

/**
 * 基类
 *
 */
public class FragTabLocBase extends FragTabBackBase {

	@Override
	public void initPageView(View view) {
		super.initPageView(view);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	
	@Override
	public void initOptionList()
	{
		strOptions = SkinResourcesUtils.getStringArray("song_options");
		if(strOptions!=null)
		{
			// A rebuild replaces the earlier items instead of appending to them.
			if(moptionList!=null)
				moptionList.clear();
			
			for(int i=0; i<strOptions.length; i++) {
				SongOptionItem item = new SongOptionItem();
				item.label = SkinResourcesUtils.resolveString(strOptions[i]);
				// The array index decides each option. Indices 0 and 3 to 9 get an option type
				// equal to the index and an icon. Indices 1, 2 and anything above 9 fall to the
				// default, staying disabled with type -1 and no icon.
				switch (i) {
				case 0:
					item.checked = false;
					item.enabled = true;
					item.optionType = 0;
					// The position field holds a drawable resource id for the option's icon, not a
					// list position.
					item.position = R.drawable.icon_option0;
					break;
				case 3:
					item.checked = true;
					item.enabled = true;
					item.optionType = 3;
					item.position = R.drawable.icon_option1;
					break;
				case 4:
					item.checked = true;
					item.enabled = true;
					item.optionType = 4;
					item.position = R.drawable.icon_option2;
					break;
				case 5:
					item.checked = true;
					item.enabled = true;
					item.optionType = 5;
					item.position = R.drawable.icon_option3;
					break;
				case 6:
					item.checked = true;
					item.enabled = true;
					// When GlobalConstant.limitSongOptions is set, options 6 and 7 start unchecked
					// instead of checked.
					if(GlobalConstant.limitSongOptions){
						item.checked = false;
					}
					item.optionType = 6;
					item.position = R.drawable.icon_option4;
					break;
				case 7:
					item.checked = true;
					item.enabled = true;
					if(GlobalConstant.limitSongOptions){
						item.checked = false;
					}
					item.optionType = 7;
					item.position = R.drawable.icon_option5;
					break;
				case 8:
					item.checked = false;
					item.enabled = true;
					item.optionType = 8;
					item.position = R.drawable.icon_option7_an;
					break;
				case 9:
					item.checked = false;
					item.enabled = true;
					item.optionType = 9;
					item.position = R.drawable.icon_option6_an;
					break;
				default:
					item.checked = false;
					item.enabled = false;
					item.optionType = -1;
					item.position = 0;
					break;
				}
				moptionList.add(item);
			}
		}
	}
	
	@Override
	public void optionNextPlay()
	{
		super.optionNextPlay();
	}

}
