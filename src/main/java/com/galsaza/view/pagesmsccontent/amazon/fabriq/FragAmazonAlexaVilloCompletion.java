/*
 * Shows a completion screen for a speaker voice setup: a congratulations title and subtitle, a "Go
 * to:" label, a skinned banner image and a Dashboard button that finishes the host activity.
 * onCreateView inflates the layout once into rootView, then runs initViews before bindListeners,
 * because the listener goes on the button that initViews looks up, and finally initData.
 */
package com.galsaza.view.pagesmsccontent.amazon.fabriq;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtil;

public class FragAmazonAlexaVilloCompletion extends Fragment implements IInitView {
	private View rootView = null;
	private Resources resources = null;
	private TextView titleView,subtitleView;
	private TextView gotoView = null;
	private Button dashboardButton = null;
	private ImageView bannerImage = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only on the first call; later calls reuse rootView but still look up views and
		// bind listeners again.
		if(rootView == null)
		{
			rootView = inflater.inflate(R.layout.frag_amazon_alexa_villo_completion, null);
		}
		initViews();
		bindListeners();		
		initData();
        
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initViews() {		
		resources = WAApplication.instance.getResources();
		titleView =(TextView)rootView.findViewById(R.id.vtxt0);
		// Title and subtitle are skipped when the layout lacks them, while the goto view and
		// banner image must be present.
		if(titleView !=null){
			titleView.setText(com.zalsabex.SkinResourcesUtils.resolveString("CONGRATULATIONS"));
		}
		subtitleView =(TextView)rootView.findViewById(R.id.vtxt1);
		if(subtitleView !=null){
			subtitleView.setText(com.zalsabex.SkinResourcesUtils.resolveString("Your speaker is ready!"));
		}
		
		gotoView = (TextView) rootView.findViewById(R.id.tv_goto);
		// Unlike the sibling completion screen, the label is word-capitalized rather than fully
		// upper-cased, and has no trailing space.
		gotoView.setText(SkinResourcesUtils.capitalizeWords(SkinResourcesUtils.resolveString("Go to:")));
		
		dashboardButton = (Button) rootView.findViewById(R.id.vbtn2);
		// Null-checked here and again in bindListeners, so a layout without this button just shows
		// no Dashboard action.
		if(dashboardButton != null)
		{
			dashboardButton.setText(SkinResourcesUtils.resolveString("DASHBOARD"));
		}
		
		bannerImage = (ImageView) rootView.findViewById(R.id.vimg);
		// The banner bitmap is decoded from the skin drawable; when decoding yields null the image
		// view keeps whatever the layout set.
		Bitmap img = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("sourcemanage_alexa_006"));
		if (img != null) {
			bannerImage.setImageBitmap(img);
		}
	}

	public void bindListeners() {
		if(dashboardButton != null)
		{
			dashboardButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Dashboard only finishes the host activity, and does nothing when the
					// fragment is already detached.
					if(getActivity() != null)
					{
						getActivity().finish();
					}
				}
			});
		}
	}
	
	public void initData() {
		initExtras();
	}	
	private void initExtras()
	{
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
