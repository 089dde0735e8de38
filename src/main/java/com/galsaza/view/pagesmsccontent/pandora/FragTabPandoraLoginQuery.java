/*
 * Shows a page asking the user to log in to Pandora, with a header button that opens
 * FragTabPandoraLogin in the same container. onCreateView reuses the cached cview when there is
 * one, then runs initView, bindSlots and initUtils in that order, so listeners and colors are
 * applied to views that have already been looked up. The back button is wired by the base class
 * helper bindSlotsForBackView.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.pandora.PandoraLoginProxy;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.Observable;

/**
 *
 * Pandora login query page
 *
 */
public class FragTabPandoraLoginQuery extends FragTabPandoraBase implements IInitView
{
    /**
     * Constructor
     */
    public FragTabPandoraLoginQuery()
    {
        super();
    }

    PTRScrollView scrollView;
    TextView titleView;
    Button backButton;
    Button moreButton;
    PandoraLoginProxy loginProxy;
    TextView labelView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginProxy = new PandoraLoginProxy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The cached view is reused; it is detached from any previous parent first, because a View
        // can be attached to only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_pandora_login_query, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }
        // initView must come first, because bindSlots and initUtils use the fields it assigns.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    /* (non-Javadoc)
     * @see com.galsaza.app.IInitView#initView()
     */
    @Override
    public void initView()
    {
        resources = WAApplication.instance.getResources();
        scrollView = (PTRScrollView)cview.findViewById(R.id.vscroller);
        labelView = (TextView)cview.findViewById(R.id.vpandora_label);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        backButton = (Button)cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        // Turns the header's right button into a visible "Login" button with white text and
        // 10-pixel padding on each side.
        moreButton.setText(SkinResourcesUtils.resolveString("pandora_Login"));
        moreButton.setTextColor(getResources().getColor(R.color.white));
        moreButton.setPadding(10,10,10,10);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        // The background is removed after initPageView has run, leaving the button as text only.
        moreButton.setBackgroundDrawable(null);
        labelView.setText(SkinResourcesUtils.resolveString("pandora_Please_login_to_access_Pandora"));
        titleView.setText(SkinResourcesUtils.resolveString("Pandora").toUpperCase());

        // Fill-viewport stretches the short prompt to the full height of the scroller.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setJustScrolling(true);
        scrollView.getRefreshableView().setFillViewport(true);
    }

    /* (non-Javadoc)
     * @see com.galsaza.app.IInitView#bindSlots()
     */
    @Override
    public void bindSlots()
    {
        // The back button's behavior comes from the base class helper.
        bindSlotsForBackView(backButton);

        moreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces the fragment in R.id.vfrag with the login form; getActivity() is
                // checked because the fragment may be detached.
                FragTabPandoraLogin f = new FragTabPandoraLogin();
                if (f != null && getActivity() != null) {
                    FragTabUtils.replaceFragment(getActivity(),R.id.vfrag, f, false);
                }
            }
        });

    }

    /* (non-Javadoc)
     * @see com.galsaza.app.IInitView#initUtils()
     */
    @Override
    public void initUtils()
    {
        applyColors();

    }

    private Resources resources = null;

    /**
     * Uses the shared GlobalUIConfig colors for the label text and the scroller background.
     */
    private void applyColors(){
        labelView.setTextColor(GlobalUIConfig.contentTextColor);
        scrollView.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
    }

    /**
     * Lets the base class handle the notification first, then reacts only to skin-change messages.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if (data instanceof SkinInstaller.SkinMessageObject)
        {
            updateThemeWisound();
        }
    }

	@Override
	public void updateThemeWisound() {
	}

}
