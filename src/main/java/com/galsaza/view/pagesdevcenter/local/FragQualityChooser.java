/*
 * A settings screen for picking one of three streaming audio qualities: super, high or low. It
 * reads the saved quality once the view is built, mirrors the choice as check icons, and writes it
 * back only when Done is pressed. The three constants sdQuality, hdQuality and fdQuality stand in
 * for the EQuality values. selectedQuality is the one piece of state shared by the click handlers,
 * updateCheckIcons and saveQuality. onCreateView must run initViews before setListeners and
 * refreshTheme, because both use the views and Resources that initViews looks up.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.quality.QualityChooseAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import org.teleal.cling.support.playqueue.callback.model.EQuality;
import org.teleal.cling.support.playqueue.callback.xml.PlayQueueXmlConstants;

public class FragQualityChooser extends Fragment implements IInitView
{
    Button backButton;//返回
    Button moreButton;//done
    Button qualitySdButton;//超高
    Button qualityHdButton;//高品
    Button qualityFdButton;//标准
    TextView titleView;
    TextView qualityHdLabel;//高品音质
    TextView qualitySdLabel;//320kpbs
    TextView qualityFdLabel;//64kpbs
    View rootView;

    //完全对应枚举音质种类
    final int sdQuality=1;//超高
    final int hdQuality=2;//高品
    final int fdQuality=3;//标准
    
    /**
     * Zero matches none of the three constants, so until a saved quality or a click sets it, no
     * check icon is drawn and Done saves nothing.
     */
    int selectedQuality = 0;    
    private Resources resources = null;
    
    public FragQualityChooser()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across onCreateView calls, such as when the fragment comes
        // back from the back stack. A reused view is first detached from its old parent, because
        // Android allows a view only one parent and would throw IllegalStateException when it is
        // attached to the new container.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_ls_qualitychoose, null);
        }
        else
        {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        
        initViews();
        setListeners();
        refreshTheme();
        
        return rootView;
    }
    
    @Override
    public void initViews()
    {
        // applyColors reads colors through this field, so refreshTheme is only safe after
        // initViews has run.
        resources = WAApplication.instance.getResources();
        
        backButton = (Button)rootView.findViewById(R.id.vback);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        
        qualitySdButton = (Button)rootView.findViewById(R.id.vquality_sd);//超高
        qualityHdButton = (Button)rootView.findViewById(R.id.vquality_hd);//高品
        qualityFdButton = (Button)rootView.findViewById(R.id.vquality_fd);//标准
        
        titleView = (TextView)rootView.findViewById(R.id.vtitle);

        qualityHdLabel=(TextView)rootView.findViewById(R.id.vquality_hda);//高品label
        qualitySdLabel=(TextView)rootView.findViewById(R.id.vquality_sda);//320kpbsabel
        qualityFdLabel=(TextView)rootView.findViewById(R.id.vquality_fda);//64kpbsabel
        
        qualitySdButton.setText(SkinResourcesUtils.resolveString("setting_Super_quality"));//超高

        qualitySdLabel.setText(SkinResourcesUtils.resolveString("setting_320kbps_SQ_"));
        
        qualityHdButton.setText(SkinResourcesUtils.resolveString("setting_High_quality"));//高品

        qualityHdLabel.setText(SkinResourcesUtils.resolveString("setting_128kbps_HQ_Recommend"));
        
        qualityFdButton.setText(SkinResourcesUtils.resolveString("setting_Low_quality"));//标准

        qualityFdLabel.setText(SkinResourcesUtils.resolveString("setting_64kbps"));
        
        
        String[] settingNames = SkinResourcesUtils.getStringArray("list_setting");
        // The screen title is the second entry of the "list_setting" array, upper-cased.
        // LocalSettingActivity_tibo builds its list from the same array and opens this fragment
        // from position 1, so the title matches the row that was tapped. The array must have at
        // least two entries.
        titleView.setText(SkinResourcesUtils.resolveString(settingNames[1]).toUpperCase());
        
        setupDoneButton();
        
        // Maps the stored enum onto the local constants, for example HIGH_DEFINITION becomes
        // hdQuality (2). Any other value leaves selectedQuality as it was, which is still 0 the
        // first time.
        EQuality savedQuality = QualityChooseAction.getQuality(WAApplication.instance);
        if(savedQuality == EQuality.SUPER_DEFINITION)
        {
        	selectedQuality = sdQuality;//超高
        }
        else if(savedQuality == EQuality.HIGH_DEFINITION)
        {
        	selectedQuality = hdQuality;//高品
        }
        else if(savedQuality == EQuality.FLUENCY_DEFINITION)
        {
        	selectedQuality = fdQuality;//标准
        }
        
        refreshChecks();
    }

    @Override
    public void setListeners()
    {
        //假触摸，防止事件穿透
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves without calling saveQuality, so any tap made on this screen is dropped.
                FragTabUtils.popBackStack2(getActivity());
            }
        });
        
        qualityFdButton.setOnClickListener(new View.OnClickListener()//标准
        {
            @Override
            public void onClick(View v)
            {
                selectedQuality = fdQuality;
                refreshChecks();
            }
        });
        
        qualityHdButton.setOnClickListener(new View.OnClickListener()//高品
        {
            @Override
            public void onClick(View v)
            {
                selectedQuality = hdQuality;
                refreshChecks();
            }
        });
        
        qualitySdButton.setOnClickListener(new View.OnClickListener()//超高
        {
            @Override
            public void onClick(View v)
            {
                selectedQuality = sdQuality;
                refreshChecks();
            }
        });
        
        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The field is passed in, so whatever was last tapped, or the loaded value, is
                // what gets written.
                saveQuality(selectedQuality);
                FragTabUtils.popBackStack2(getActivity());
            }
        });
        
    }

    @Override
    public void refreshTheme()
    {
        applyColors();
    }
    
    private void applyColors()
    {

    	qualitySdButton.setTextColor(resources.getColor(R.color.white));//超高
    	qualityHdButton.setTextColor(resources.getColor(R.color.white));//高品
    	qualityFdButton.setTextColor(resources.getColor(R.color.white));//标准
        
        TextView label = (TextView)rootView.findViewById(R.id.vquality_sda);
        label.setTextColor(resources.getColor(R.color.white));

        label = (TextView)rootView.findViewById(R.id.vquality_hda);
        label.setTextColor(resources.getColor(R.color.white));
        label = (TextView)rootView.findViewById(R.id.vquality_fda);
        label.setTextColor(resources.getColor(R.color.white));

        // The label views are looked up again by the same ids that initViews stored, so these are
        // the same objects as the label fields.
        rootView.setBackgroundColor(resources.getColor(R.color.content_bg));
    }
    
    
    private void setupDoneButton()
    {
    	moreButton.setText(SkinResourcesUtils.resolveString("setting_Done"));
    	moreButton.setTextColor(Color.WHITE);
    	// The background is removed, so the text alone makes up the button, with 10px of
    	// horizontal padding.
    	moreButton.setPadding(10, 0, 10, 0);
    	moreButton.setBackgroundDrawable(null);
    	moreButton.setVisibility(View.VISIBLE);
    }
    
    private void refreshChecks()
    {
        updateCheckIcons();
    }

    //三个按钮添加选中标志::setCompoundDrawablesWithIntrinsicBounds
    private void updateCheckIcons()
    {
        if(selectedQuality == sdQuality)//超高
        {
            setCheckIcon(qualitySdButton,
                    R.drawable.icon_check);
            setCheckIcon(qualityHdButton,
                    R.drawable.icon_check_false);
            setCheckIcon(qualityFdButton,
                    R.drawable.icon_check_false);
        }
        else if(selectedQuality == hdQuality)//高品
        {
            setCheckIcon(qualitySdButton,
                    R.drawable.icon_check_false);
            setCheckIcon(qualityHdButton,
                    R.drawable.icon_check);
            setCheckIcon(qualityFdButton,
                    R.drawable.icon_check_false);
        }
        else if(selectedQuality == fdQuality)//标准
        {
            setCheckIcon(qualitySdButton,
                    R.drawable.icon_check_false);
            setCheckIcon(qualityHdButton,
                    R.drawable.icon_check_false);
            setCheckIcon(qualityFdButton,
                    R.drawable.icon_check);
        }
    }
    
    private void saveQuality(int selectedQuality)
    {
        if(selectedQuality == sdQuality)//超高
        {
            // The value is written in two places: the static default, which is seen at once in
            // this process, and QualityChooseAction, which is where initViews reads it back from
            // the next time.
            PlayQueueXmlConstants.defaultQuality = EQuality.SUPER_DEFINITION;
            QualityChooseAction.saveQuality(WAApplication.instance, EQuality.SUPER_DEFINITION);
        }
        else if(selectedQuality == hdQuality)//高品
        {
            PlayQueueXmlConstants.defaultQuality = EQuality.HIGH_DEFINITION;
            QualityChooseAction.saveQuality(WAApplication.instance, EQuality.HIGH_DEFINITION);
        }
        else if(selectedQuality == fdQuality)//标准
        {
            PlayQueueXmlConstants.defaultQuality = EQuality.FLUENCY_DEFINITION;
            QualityChooseAction.saveQuality(WAApplication.instance, EQuality.FLUENCY_DEFINITION);
        }
    }
    
    private void setCheckIcon(Button button, int resId)
    {
        // The icon goes in the left slot at its intrinsic size, and the zeros clear the top, right
        // and bottom slots.
        button.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }    
}
