/*
 * Shows the last screen of a speaker voice setup, with a congratulations title and subtitle, a
 * skinned background, and Next and Dashboard buttons. onCreateView inflates the layout once into
 * rootView and then runs initViews, bindListeners and initData in that order. The order matters
 * because the listeners attach to the buttons that initViews looks up. Next pushes a
 * FragAmazonAlexaOption through FragTabUtils. Dashboard picks one of three exits, depending on
 * finishAppOnExit and on the type of the host activity.
 */
package com.galsaza.view.pagesmsccontent.amazon.fabriq;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaOption;

public class FragAmazonAlexaFabriqCompletion extends Fragment implements IInitView {
	private View rootView = null;
	private Resources resources = null;
	private RelativeLayout containerLayout = null;
	private TextView gotoView = null;
	private Button nextButton = null;
	private Button dashboardButton = null;
	/**
	 * Chooses the Dashboard branch: when true, the activity is finished and the app slides to the
	 * device list.
	 */
	private boolean finishAppOnExit = false;
	private Handler handler = new Handler();
	TextView titleView,subtitleView;
	
	public boolean isFinishAppOnExit() {
		return finishAppOnExit;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only the first time and reused when onCreateView runs again, but
		// views are looked up and listeners bound again on every call.
		if(rootView == null)
		{
			rootView = inflater.inflate(R.layout.frag_amazon_alexa_fabriq_completion, null);
		}
		// initViews must run before bindListeners, or nextButton would still be null when its
		// listener is set.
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
		containerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_container);
		
		titleView =(TextView)rootView.findViewById(R.id.vtxt0);
		subtitleView =(TextView)rootView.findViewById(R.id.vtxt1);
		// Only the title and subtitle are null-checked; the goto view and both buttons below must
		// exist in the layout, or these calls throw.
		if(titleView !=null){
			titleView.setText(com.zalsabex.SkinResourcesUtils.resolveString("CONGRATULATIONS"));
		}
		if(subtitleView !=null){
			subtitleView.setText(com.zalsabex.SkinResourcesUtils.resolveString("Your speaker is ready!"));
		}
		
		// A positive id means the skin supplies this drawable; zero or below leaves the layout's
		// own background in place.
		int resid = SkinResourcesID.getDrawableId("sourcemanage_alexa_bg");
		if (resid > 0) {
			containerLayout.setBackgroundResource(resid);
		}

		gotoView = (TextView) rootView.findViewById(R.id.tv_goto);
		// The resolved label is upper-cased and given a trailing space, so a resolved "Go to:"
		// shows as "GO TO: ".
		gotoView.setText(SkinResourcesUtils.resolveString("Go to:").toUpperCase() + " ");

		nextButton = (Button) rootView.findViewById(R.id.vbtn1);
		nextButton.setText(SkinResourcesUtils.resolveString("alexa_Next"));
		
		dashboardButton = (Button) rootView.findViewById(R.id.vbtn2);
		dashboardButton.setText(SkinResourcesUtils.resolveString("DASHBOARD"));
	}

	public void bindListeners() {
		// Adds a FragAmazonAlexaOption to the host activity through FragTabUtils, passing
		// dataInfo's type and false.
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				FragAmazonAlexaOption option = new FragAmazonAlexaOption();
				FragTabUtils.addFragment(getActivity(), dataInfo.type, option, false);
			}
			
		});
		if(dashboardButton != null)
		{
			dashboardButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// getActivity returns null once the fragment is detached, so a late click does
					// nothing.
					if(getActivity() != null)
					{
						if(isFinishAppOnExit())
						{
							// The activity is finished first, and then AlbumMetadataUpdater is
							// asked to slide to the device list.
							getActivity().finish();
							AlbumMetadataUpdater.getInstance().slideToDeviceList();
						}
						else if(getActivity() instanceof MusicContentPagersActivity)
						{
							((MusicContentPagersActivity)getActivity()).showRightPage(true);
						}
						else
						{
							getActivity().finish();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Package-private, and not assigned anywhere in this class; the Next click reads its type.
	 */
	DataInfo dataInfo = null;
	/**
	 * Last step of the setup that onCreateView runs; it only delegates to initExtras.
	 */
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
