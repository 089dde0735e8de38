/*
 * Shows a title-less dialog with one tip text and one button, built from the tvs_dialog layout by
 * every constructor through initView. A click on the button goes to whatever IOneButtonCallBack is
 * set at that moment. The setters write straight into the views that initView found.
 */
package com.tencent.ai.tvs.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import mimerel.smartService.R;

public class TVSDialog extends Dialog implements View.OnClickListener{

    private TextView mTips;
    private TextView mButton;
    private IOneButtonCallBack mOneButtonCallback;


    public  TVSDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    public TVSDialog(@NonNull Context context,@StyleRes int themeResId){
        super(context,themeResId);
        initView();
    }

    protected TVSDialog(@NonNull Context context,boolean cancelable,@Nullable DialogInterface.OnCancelListener cancelListener){
        super(context,cancelable,cancelListener);
        initView();
    }

    private void initView(){
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tvs_dialog);
        mTips = (TextView) findViewById(R.id.tvs_tips_text);
        mButton = (TextView) findViewById(R.id.tvs_tips_btn);
        // Field initializers run after super() and before the constructor body, so
        // mOneButtonOnClickListener is already set here even though it is declared further down.
        mButton.setOnClickListener(mOneButtonOnClickListener);
    }
    public void setOneButtonListener(IOneButtonCallBack callback){
        mOneButtonCallback = callback;
    }

    public void setButtonText(String tipString){
        // The views are assigned in initView, so they are null only if the layout lacks these ids.
        if (mButton != null){
            mButton.setText(tipString);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public interface IOneButtonCallBack{
        void onClick();
    }

    public void setTip(String tips){
        if (mTips != null){
            mTips.setText(tips);
        }
    }
    /**
     * The callback is read at click time, so it can be set or replaced after construction. With
     * none set, a click does nothing and does not dismiss the dialog.
     */
    private View.OnClickListener mOneButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOneButtonCallback != null){
                mOneButtonCallback.onClick();
            }
        }
    };

}
