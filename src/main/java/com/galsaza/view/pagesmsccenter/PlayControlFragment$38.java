package com.galsaza.view.pagesmsccenter;

import android.view.View;

import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

/**
 * Opens the left page, but only when the hosting activity is a MusicContentPagersActivity. Under
 * any other host the click does nothing.
 */
class PlayControlFragment$38 implements View.OnClickListener
{
    PlayControlFragment this$0;

    PlayControlFragment$38(PlayControlFragment fragment)
    {
        this.this$0 = fragment;
    }

    @Override
    public void onClick(View view)
    {
        if(this.this$0.getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity)this.this$0.getActivity()).showLeftPage(true);
        }

    }
}
