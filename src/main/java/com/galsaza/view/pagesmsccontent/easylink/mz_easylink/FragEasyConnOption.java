/*
 * Stereo option screen asking whether to pair a second speaker to the first. The screen's own
 * buttons replace the shared bottom navigation: back, title and next are all hidden. Skip asks the
 * host LinkDeviceAddActivity to swap in FragEasyConnComplete, whose Next then opens alias
 * settings. Views are bound in initViews before initListeners attaches click handlers, so that
 * order must hold.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 * Stereo mode connection option
 * @ingroup MUZO
 */
public class FragEasyConnOption extends FragEasyLinkBackBase implements IInitView
{
    View rootView;
    TextView titleView;
    TextView messageView;
    private Button connectModeButton;
    private Button skipButton;
    private ImageView speakerIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_link_conn_option, null);
        }

        initViews();
        initListeners();
        initData();

        setupNavigation(rootView);

        return rootView;
    }

    public void initViews()
    {
        titleView = (TextView) rootView.findViewById(R.id.vtxt_label);
        // Title and message are null-checked, so a layout without them still works.
        if (titleView != null)
        {
            titleView.setText(SkinResourcesUtils.resolveString("STEREO CONNECTION OPTION"));
        }

        // The id is used exactly as the layout declares it.
        messageView = (TextView) rootView.findViewById(R.id.vtxt_labe2);
        if (messageView != null)
        {
            messageView.setText(SkinResourcesUtils.resolveString("Would you like to pair your second speaker to your first to enjoy stereo sound?"
                    + "(Note:when speakers are paired in stereo mode, they cannot be controlled individually, they will act as one pair)"));
        }

        connectModeButton = (Button) rootView.findViewById(R.id.btn_conn_mode);
        skipButton = (Button) rootView.findViewById(R.id.btn_skip);
        speakerIcon = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);

        // The two buttons are not null-checked, so the layout must contain btn_conn_mode and
        // btn_skip; initListeners depends on the same fields.
        connectModeButton.setText(SkinResourcesUtils.resolveString("YES, CONNECT ME TO STEREO MODE"));
        skipButton.setText(SkinResourcesUtils.resolveString("SKIP"));

        setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_BACK").toUpperCase());

        // With prev and next both invisible, the user leaves this screen only through its own
        // buttons or a back-stack pop.
        setPrevVisible(rootView, false);
        setTitleShown(rootView, false);
        setNextVisible(rootView, false);
    }

    public void initListeners()
    {
        connectModeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skip goes straight to the completion screen through the host's replaceFragment,
                // passing true.
                FragEasyConnComplete completView = new FragEasyConnComplete();
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(completView, true);
            }
        });
    }

    public void initData()
    {
        initExtra();
    }

    @Override
    public void onPrevious()
    {
        if (getActivity() != null)
        {
            // Pops the back stack to return to the screen that was shown before this one.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onNext()
    {
        // Only the base behaviour runs here, and the shared Next button is hidden anyway.
        super.onNext();
    }

    private void initExtra()
    {
    }
}
