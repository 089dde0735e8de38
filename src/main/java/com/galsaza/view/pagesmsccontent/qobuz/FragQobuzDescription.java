/*
 * Shows an album's description page: its title, artist, hi-res badge, bit-depth and sample-rate
 * format, release date with label, description text, and a digital booklet link. setReleaseItem
 * must be called before the view is created, because initView reads releaseItem without a null
 * check. setDetailInfo is optional and supplies only the booklet URL. The back button pops the tab
 * back stack, and tapping the booklet link opens its URL with ACTION_VIEW.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailAlbumInfoItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.Time2StringFormat;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.Observable;

public class FragQobuzDescription extends FragQobuzBase {
	private Handler handler = new Handler();
	private TextView titleView = null;
	private Button backButton = null;
	private Button moreButton;
	private RelativeLayout labelLayout = null;
	private TextView titleLabel = null;
	private TextView artistLabel = null;
	private TextView hiResLabel = null;
	private TextView formatLabel = null;
	private TextView releasedLabel = null;
	private TextView descriptionLabel = null;
	private TextView bookletLabel = null;
	/**
	 * Required before onCreateView; every label is filled from it.
	 */
	private QobuzNewReleasesItem releaseItem = null;
	/**
	 * Optional; when null or without a URL, the booklet link stays hidden.
	 */
	private NewReleaseDetailAlbumInfoItem detailItem = null;
	private Resources resources;
	
	public void setDetailInfo(NewReleaseDetailAlbumInfoItem item) {
		detailItem = item;
	}
	
	public void setReleaseItem(QobuzNewReleasesItem item) {
		releaseItem = item;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and populated only once, so item setters called later do not change
		// the labels.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_qobuz_description, null);
			initView();
			bindSlots();
			initUtils();
		}
		
		return cview;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		titleLabel = (TextView) cview.findViewById(R.id.vlabel1);
		artistLabel = (TextView) cview.findViewById(R.id.vlabel2);
		hiResLabel = (TextView) cview.findViewById(R.id.vlabel3);
		formatLabel = (TextView) cview.findViewById(R.id.vlabel4);
		releasedLabel = (TextView) cview.findViewById(R.id.vlabel5);
		descriptionLabel = (TextView) cview.findViewById(R.id.vlabel6);
		bookletLabel = (TextView) cview.findViewById(R.id.vlabel7);
		labelLayout = (RelativeLayout) cview.findViewById(R.id.vlabellayout);
		
		hiResLabel.setText(SkinResourcesUtils.resolveString("HI-RES"));
		titleView.setText(releaseItem.title.toUpperCase());
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		bookletLabel.setText(SkinResourcesUtils.resolveString("qobuz_See_digital_booklet"));
		String bookletUrl = detailItem == null ? "" : detailItem.bookletUrl;
		// The booklet link is shown only when detailItem has a non-empty URL.
		if (StringUtils.isEmpty(bookletUrl)) {
			bookletLabel.setVisibility(View.GONE);
		} else {
			bookletLabel.setVisibility(View.VISIBLE);
		}
		
		titleLabel.setText(releaseItem.title);
		artistLabel.setText(releaseItem.artistName);
		// With bitDepth 24 and sampleRate 96, this gives "24 bits / 96 kHz - " followed by the
		// stereo string.
		String formatText = releaseItem.bitDepth + " bits / " + releaseItem.sampleRate + " kHz - " + SkinResourcesUtils.resolveString("qobuz_Stereo");
		formatLabel.setText(formatText);
		// labelLayout is shown only for hi-res releases.
		if (releaseItem.hires) {
			labelLayout.setVisibility(View.VISIBLE);
		} else {
			labelLayout.setVisibility(View.GONE);
		}
		// "" + releasedAt turns the value into a string for formatDate; the label name goes on a
		// second line after "at ".
		releasedLabel.setText(SkinResourcesUtils.resolveString("qobuz_Released") + " " 
				+ Time2StringFormat.formatDate("" + releaseItem.releasedAt, resources) + "\nat " + releaseItem.labelName);
		
		// indexOf finds the first occurrence, and the span runs to the end of the text. An empty
		// label name therefore styles the whole text.
		int startIndex = releasedLabel.getText().toString().indexOf(releaseItem.labelName);
		SpannableString sp = new SpannableString(releasedLabel.getText().toString());
		sp.setSpan(new ClickableSpan() {
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// The span recolors the label name to dark gray and removes the default link
				// underline.
				ds.setColor(resources.getColor(R.color.dark_gray));
				ds.setUnderlineText(false);
			}
		
			// Clicks do nothing; the span only restyles the text.
			@Override
			public void onClick(android.view.View widget) {
				
			}
			
		}, startIndex, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		releasedLabel.setText(sp);
		
		descriptionLabel.setText(releaseItem.description);
		
		moreButton.setVisibility(View.INVISIBLE);
		initPageView(cview);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					// Pops only while the fragment is attached to an activity.
					FragTabUtils.popBackStack2(getActivity());
				}
			}

		});
		
		bookletLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is not re-checked here; the link is already hidden when the URL is
				// empty.
				if (detailItem != null) {
					Uri uri = Uri.parse(detailItem.bookletUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri
							);
					startActivity(intent);
				}
			}

		});
	}

	@Override
	public void initUtils() {
		
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Only delegates, so the base login-status dialog still applies to this page.
		super.update(observable, data);
	}
}
