/*
 * Shows an artist's picture, name and biography, with a back button that pops the fragment stack.
 * setArtistAndBio must be called before onActivityCreated. That method builds the image URL from
 * the artist id, fills in the name and upper-cased title, and renders the bio as HTML with
 * tappable links in the theme color. initView must find the views before bindSlots attaches the
 * back listener.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.utils.MixTextImg;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

public class FragRhapsodyBiosBlurbs extends FragRhapsodyBase implements IInitView {
    private Artist artist;
    private String bio;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private ImageView artistImage;
    private TextView artistNameView;
    private TextView artistBioView;
    /**
     * Acts only when the clicked view is backButton, then pops the back stack through
     * FragTabUtils.
     */
    private View.OnClickListener backClickListener;

    public FragRhapsodyBiosBlurbs() {
        super();
        this.backClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if(view == FragRhapsodyBiosBlurbs.this.backButton) {
                    FragTabUtils.popBackStack2(FragRhapsodyBiosBlurbs.this.getActivity());
                }

            }
        };
    }

    /**
     * bio is rendered as HTML in onActivityCreated, which first rewrites its link tags.
     */
    public void setArtistAndBio(Artist artist, String bio) {
        this.artist = artist;
        this.bio = bio;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(this.cview == null) {
            this.cview = inflater.inflate(R.layout.frag_rhapsody_bioblurbs, null);
            this.initView();
            this.bindSlots();
            this.initUtils();
        }

        return this.cview;
    }

    public void initView() {
        this.scrollView = ((PTRScrollView)this.cview.findViewById(R.id.main_view));
        this.titleView = ((TextView)this.cview.findViewById(R.id.vtitle));
        this.backButton = ((Button)this.cview.findViewById(R.id.vback));
        this.moreButton = ((Button)this.cview.findViewById(R.id.vmore));
        // 4 is View.INVISIBLE, so the more button is hidden but still takes up its space in the
        // title bar.
        this.moreButton.setVisibility(4);
        this.initPageView(this.cview);
        this.artistImage = ((ImageView)this.cview.findViewById(R.id.artist_image));
        this.artistNameView = ((TextView)this.cview.findViewById(R.id.artist_name));
        this.artistBioView = ((TextView)this.cview.findViewById(R.id.artist_bio));
    }

    public void bindSlots() {
        this.backButton.setOnClickListener(this.backClickListener);
    }

    public void initUtils() {
        this.applyPullToRefreshMode();
    }

    private void applyPullToRefreshMode() {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an artist nothing is filled in, and the views keep their layout defaults.
        if(this.artist != null) {
            // Example: artist id "Art.1" gives IMAGES followed by
            // "/v2/artists/Art.1/images/500x500.png?montage=1x1".
            String artistImageUrl = String.format(RhapsodyConstants.IMAGES + "/v2/artists/%s/images/500x500.png?montage=1x1", new Object[]{this.artist.id});
            this.loadImageInto(this.artistImage, artistImageUrl);
            this.artistNameView.setText(this.artist.name);
            this.titleView.setText(this.artist.name.toUpperCase());
            String va = MixTextImg.toHexColorString(GlobalUIConfig.themeColor);
            // wrap each link in a font tag so links use the theme color
            this.bio=this.bio.replaceAll("<a","<font color=\'"+va+"\'><a").replaceAll("/a>","/a> </font>");
            this.artistBioView.setText(Html.fromHtml(this.bio));
            this.artistBioView.setClickable(true);
            // LinkMovementMethod makes links in the rendered text respond to taps, and
            // setClickable lets the view receive those taps.
            this.artistBioView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
