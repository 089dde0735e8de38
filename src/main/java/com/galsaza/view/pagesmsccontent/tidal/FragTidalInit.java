/*
 * Entry page for TIDAL that shows a login prompt. When pendingLoginRefresh is set, it instead asks
 * the selected device for its TIDAL login state and routes to the matching page. onCreateView
 * inflates the layout once, then looks up views, wires clicks and sets up utilities in that order.
 * onResume either shows the prompt or hides it and calls loadUserInfo. The reply leads to the main
 * page for a logged-in user or to the login page, and a 20-second fallback bounds the loading
 * indicator.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalLoginRequest;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;

public class FragTidalInit extends FragTidalBase implements IInitView {

	TextView tvPleaseLogin;
	private Button btnBack = null;
	private Button btnLogin = null;
	private TextView tvTitle = null;
	private RelativeLayout layoutContent = null;
	private Resources resources = null;
	/**
	 * Static, so it is shared by all instances; the next onResume that sees it true clears it
	 * after starting the lookup.
	 */
	public static boolean pendingLoginRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in cview, so a returning fragment reuses it and skips the
		// setup calls.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_tidal_init, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragMenuContentCT.setFooterVisible(true);
	}
	@Override
	public void onResume() {
		super.onResume();
		if (pendingLoginRefresh) {
			// Content stays hidden while the login state is fetched; only some reply outcomes
			// below make it visible again.
			layoutContent.setVisibility(View.GONE);
			loadUserInfo();
			pendingLoginRefresh = false;
		} else {
			layoutContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		layoutContent = (RelativeLayout) cview
				.findViewById(R.id.vcontentview);
		btnBack = (Button) cview.findViewById(R.id.vback);
		tvPleaseLogin = (TextView) cview.findViewById(R.id.vtxt1);
		tvTitle = (TextView) cview.findViewById(R.id.vtitle);
		btnLogin = (Button) cview.findViewById(R.id.vmore);
		btnLogin.setVisibility(View.VISIBLE);
		if (tvPleaseLogin != null) {
			tvPleaseLogin
					.setText(SkinResourcesUtils.resolveString("tidal_Please_login_tidal_"));
		}
		btnLogin.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils
				.resolveString("tidal_Login")));
		
		// Runs only after every view lookup above; the login button's background is cleared after
		// it.
		initPageView(cview);
		btnLogin.setBackground(null);
		if(AppConfig.SHOW_TIDAL_LOGIN_TITLE)
		{
			tvTitle.setText(SkinResourcesUtils.resolveString("tidal_TIDAL_LOGIN"));
		}
		else
		{
			tvTitle.setText(SkinResourcesUtils.resolveString("tidal_Please_login_tidal_").toUpperCase());
		}
		
	}

	@Override
	public void bindSlots() {

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FragTiDalLogin fragLgoin = new FragTiDalLogin();
				FragTabUtils.replaceFragment(getActivity(), R.id.vfrag,
						fragLgoin, false);
				((MusicContentPagersActivity) getActivity())
						.clearBackStack();

			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	private Handler uiHandler4 = new Handler();

	@SuppressWarnings({ "rawtypes", "unused" })
	private void loadUserInfo() {
		String txt = SkinResourcesUtils.resolveString("tidal_Loading____");
		WAApplication.instance.showLoading(getActivity(), true, txt);
		// Fallback that hides the loading indicator after 20 seconds even if no reply arrives; the
		// callbacks do not cancel it.
		uiHandler4.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 20 * 1000);

		// The lookup is keyed by the selected device's UUID, and the reply's msg field picks the
		// outcome.
		TiDalLoginRequest.getInstance().getUserInfo(selectedUUID, "Tidal",
				new TiDalLoginRequest.IGetUserInfoListener() {
					@Override
					public void onSuccess(final TiDalGetUserInfoItem userInfo) {
						WAApplication.instance.showLoading(getActivity(),
								false, null);
						if (uiHandler4 != null) {
							uiHandler4.post(new Runnable() {
								@Override
								public void run() {
									// The fragment may be detached by the time the reply is
									// handled; then nothing is changed.
									if (getActivity() != null) {
										// Auto_Define is the logged-in case: the info is stored
										// under selectedUUID and handed to a new main page.
										if (userInfo.msg.equals("Auto_Define")) {
											TiDalSharedPrefer
													.getInstance()
													.saveUserInfo(
															selectedUUID,
															userInfo);
											// This check comes after userInfo.msg was already
											// read, so it cannot stop a null userInfo.
											if (userInfo != null) {
												FragTiDalMain fragTiDalMainFavorite = new FragTiDalMain();
												fragTiDalMainFavorite
														.setUserInfo(userInfo);
												FragTabUtils
														.clearBackStack(getActivity());
												// In alarm mode the menu content is kept and only
												// the fragment is replaced.
												if (!bAlarmMode) {
													FragTabUtils
															.resetMenuContent(getActivity());
												}
												FragTabUtils
														.replaceFragment(
																getActivity(),
																R.id.vfrag,
																fragTiDalMainFavorite,
																false);
											}
										} else if (userInfo.msg
												.equals("not login")) {
											// Content is shown again before the login page
											// replaces this one.
											layoutContent
													.setVisibility(View.VISIBLE);
											FragTiDalLogin fragLgoin = new FragTiDalLogin();
											FragTabUtils
													.clearBackStack(getActivity());
											if (!bAlarmMode) {
												FragTabUtils
														.resetMenuContent(getActivity());
											}
											FragTabUtils.replaceFragment(
													getActivity(), R.id.vfrag,
													fragLgoin, false);
										} else if (userInfo.msg
												.equals("action timeout")) {
											// A timeout also opens the login page but leaves
											// layoutContent hidden; any other msg changes nothing,
											// so the page stays blank.
											FragTiDalLogin fragLgoin = new FragTiDalLogin();
											FragTabUtils
													.clearBackStack(getActivity());
											if (!bAlarmMode) {
												FragTabUtils
														.resetMenuContent(getActivity());
											}
											FragTabUtils.replaceFragment(
													getActivity(), R.id.vfrag,
													fragLgoin, false);
										}

									}

								}
							});
						}
					}

					@Override
					public void onFailure(Throwable error) {
						if (uiHandler4 != null) {
							uiHandler4.post(new Runnable() {
								@Override
								public void run() {
									// Skips a missing or destroyed activity; otherwise the content
									// is shown together with the empty view.
									if (getActivity() != null
											&& !getActivity().isDestroyed()) {
										WAApplication.instance.showLoading(
												getActivity(), false, null);
										layoutContent
										.setVisibility(View.VISIBLE);
										showEmptyView(true);
									}
								}
							});
						}
					}
				});

	}
}
