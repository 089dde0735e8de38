/*
 * Shows a login form for Douban FM, pre-filled from stored credentials, and sends the entered name
 * and password to a device through DoubanLoginProxy. The inherited fields cview and bAlarmMode
 * drive the flow, and bAlarmMode picks both the target device and the way navigation happens
 * afterwards. A confirm tap validates the fields, shows a loading indicator with a 60-second
 * fallback hide, and starts the login. queueCallback turns the reply into a toast; on success it
 * saves the credentials and replaces this page with the channel list. Back either pops the
 * fragment back stack or falls back to the inherited goBack.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.doubanradio.DoubanLoginProxy;
import com.galsaza.action.doubanradio.DoubanLoginSessions;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.utils.FixMemory;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.MessageDlgUtil;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class FragTabDoubanLogin extends FragTabDoubanBase implements IInitView
{
    private Button backButton = null;
    private Button moreButton = null;
    private Button confirmButton = null;
    private TextView titleView = null;
    private EditText nameEdit = null;
    private EditText pwdEdit = null;
    private TextView registerView = null;
    private DoubanLoginProxy loginProxy = null;
    /**
     * Carries both the delayed loading-hide runnable and the post-login navigation runnable, so
     * removeCallbacksAndMessages(null) cancels everything queued on it.
     */
    Handler handler = new Handler();
    /**
     * Holds the name at index 0 and the password at index 1, either of which may be null when
     * nothing is stored.
     */
    private String[] loginInfo;
    private Resources resources = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the same proxy survives view recreation while the
        // fragment is retained.
        loginProxy = new DoubanLoginProxy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before the fragment detaches, so getActivity still returns the host activity here.
        FixMemory.clearInputMethodLeaks(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and reused; a reused view must leave its old parent first,
        // because Android throws when a view that already has a parent is added again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_douban_login, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        // Order matters: initView looks up the widgets that bindSlots and initUtils then use.
        // Because this runs on every onCreateView, the stored credentials are written back into
        // the fields each time.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Touches on the root are consumed here, so they never fall through to views lying behind
        // this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
    	resources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        confirmButton = (Button) cview.findViewById(R.id.vdouban_login_confirm);
        nameEdit = (EditText) cview.findViewById(R.id.vdouban_login_edit_name);
        pwdEdit = (EditText) cview.findViewById(R.id.vdouban_login_edit_pwd);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        registerView = (TextView) cview.findViewById(R.id.vdouban_login_register);

        // INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not
        // shift.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        pwdEdit.setHint(SkinResourcesUtils.resolveString("douban_Please_input_your_password"));
        nameEdit.setHint(SkinResourcesUtils.resolveString("douban_Login_in_with_Douban_account") + "/" + SkinResourcesUtils.resolveString("douban_Email_Username"));
        confirmButton.setText(SkinResourcesUtils.resolveString("douban_Login"));
        // toUpperCase() with no argument uses the default locale.
        titleView.setText(SkinResourcesUtils.resolveString("douban_Douban_FM_login").toUpperCase());
        registerView.setText(SkinResourcesUtils.resolveString("douban_Don_t_have_an_account__Sign_up_now"));

        loginInfo = DoubanLoginSessions.loadCredentials();

        if (loginInfo[0] != null) {
            nameEdit.setText(loginInfo[0]);
        }
        if (loginInfo[1] != null) {
            pwdEdit.setText(loginInfo[1]);
        }
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View bset) {
                hideKeyboard(nameEdit);
                hideKeyboard(pwdEdit);
                handleBack();
            }
        });

        // hasFocus is true when any child, such as an edit field, holds focus. Returning false
        // lets the touch carry on to normal handling.
        cview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cview.hasFocus()) {
                    cview.clearFocus();
                    hideKeyboard(nameEdit);
                    hideKeyboard(pwdEdit);
                }

                return false;
            }
        });

        // Opens the registration page through an ACTION_VIEW intent, so a browser or another app
        // handles it outside this screen.
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(nameEdit);
                hideKeyboard(pwdEdit);

                // 注册豆瓣账号
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(Uri.parse("https://accounts.douban.com/register"));
                startActivity(it);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String loginName = nameEdit.getText().toString();
                String loginPwd = pwdEdit.getText().toString();
                // The name is checked before the password, so only one hint dialog shows at a
                // time. The login starts only when both checks pass.
                if (StringUtils.isEmpty(loginName)) {
                    MessageDlgItem item = new MessageDlgItem();
                    item.activity = getActivity();
                    item.title = SkinResourcesUtils.resolveString("douban_Hint");
                    item.message = SkinResourcesUtils.resolveString("douban_The_username_can_t_be_empty");
                    item.buttonText = SkinResourcesUtils.resolveString("douban_Confirm");
                    item.buttonColor = GlobalUIConfig.dlgButtonColor;
                    MessageDlgUtil.showMessageDialog(item, new View.OnClickListener() {
                        @Override
                        public void onClick(View paramView) {
                            MessageDlgUtil.dismissMessageDialog();
                        }
                    });
                } else if (StringUtils.isEmpty(loginPwd)) {
                    MessageDlgItem item = new MessageDlgItem();
                    item.activity = getActivity();
                    item.title = SkinResourcesUtils.resolveString("douban_Hint");
                    item.message = SkinResourcesUtils.resolveString("douban_The_password_can_t_be_empty");
                    item.buttonText = SkinResourcesUtils.resolveString("douban_Confirm");
                    item.buttonColor = GlobalUIConfig.dlgButtonColor;
                    MessageDlgUtil.showMessageDialog(item, new View.OnClickListener() {
                        @Override
                        public void onClick(View paramView) {
                            MessageDlgUtil.dismissMessageDialog();
                        }
                    });
                } else {
                    WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("douban_Waiting")); // 加载中
                    // Fallback that hides the loading indicator after 60000 ms (60 s) if no
                    // callback arrives. Both callback paths remove it with
                    // removeCallbacksAndMessages(null).
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                        }
                    }, 60000);

                    hideKeyboard(nameEdit);
                    hideKeyboard(pwdEdit);

                    // In alarm mode the login goes to selectedDevice; otherwise it goes to
                    // currentDevice.
                    DeviceItem dev = null;
                    if (bAlarmMode) {
                        dev = WAApplication.instance.selectedDevice;
                    } else {
                        dev = WAApplication.instance.currentDevice;
                    }

                    loginProxy.loginDouban(dev, loginName, loginPwd, 1, 10, queueCallback);
                }
            }
        });
    }

    /**
     * Clears focus first, then hides the soft keyboard for the view's window. It does nothing more
     * when there is no InputMethodManager or it is not active.
     */
    private void hideKeyboard(View view) {
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void initUtils() {
    	applyTheme();
    }

    /**
     * Tints the confirm button's background with a normal/pressed colour list, tints both field
     * icons with the font colour and sets them as the left compound drawable, then applies the
     * font colour to the texts. A drawable that comes back null is skipped.
     */
    public void applyTheme() {
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        drawable = SkinResourcesUtils.wrapDrawable(drawable);
        ColorStateList c = SkinResourcesUtils.createColorStateList(GlobalUIConfig.btnNormalColor, GlobalUIConfig.btnPressedColor);
        drawable = SkinResourcesUtils.tintDrawableWithList(drawable, c);
        if (drawable != null) {
        	confirmButton.setBackground(drawable);
        }

        drawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_003);
        drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.fontColor);
        if (drawable != null) {
        	nameEdit.setCompoundDrawables(drawable, null, null, null);
        }
        nameEdit.setTextColor(GlobalUIConfig.fontColor);

        drawable = WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_iheartlogin_005);
        drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.fontColor);
        if (drawable != null) {
        	pwdEdit.setCompoundDrawables(drawable, null, null, null);
        }
        pwdEdit.setTextColor(GlobalUIConfig.fontColor);

        registerView.setTextColor(GlobalUIConfig.fontColor);
    }

    /**
     * Passed to loginDouban. Each callback checks getActivity first, so a reply that arrives after
     * the fragment is detached changes nothing.
     */
    DlnaServiceProvider.IQueryDoubanQueue queueCallback = new DlnaServiceProvider.IQueryDoubanQueue() {
        @Override
        public void onSuccess(final SourceItemDouban item) {
            if (getActivity() != null) {
                WAApplication.instance.showLoading(getActivity(), false, null);

                // 提示是否登录成功
                String markSearch = item.markSearch.trim();
                String words = "";
                if (markSearch.equals("1")) {
                    words = "douban_Success";
                } else if (markSearch.equals("2")) {
                    words = "douban_Fail";
                } else if (markSearch.equals("3")) {
                    words = "douban_Wrong_email_address_or_password";
                } else if (markSearch.equals("4")) {
                    words = "douban_Internal_error";
                } else if (markSearch.equals("6")) {
                    words = "douban_Invalid_Pandora_login";
                }
                if (!StringUtils.isEmpty(words)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString(words));
                }

                // Whether to navigate is decided by item.isMarkSearch(), not by the string match
                // above, so the toast and the navigation are chosen separately.
                if (item.isMarkSearch()) {
                    // 登录成功，显示豆瓣电台
                    DoubanLoginSessions.saveCredentials(item.loginUsername, item.loginPassword);
                    if (handler != null) {
                        // Drops the pending 60-second hide, and anything else queued on the
                        // handler, before the navigation is posted.
                        handler.removeCallbacksAndMessages(null);
                    }
                    // Posting defers the fragment swap until after this callback returns, and the
                    // run checks getActivity again in case the fragment detached in the meantime.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FragTabDoubanAppChls chls = null;
                            chls = new FragTabDoubanAppChls();
                            if (chls != null && getActivity() != null) {
                                chls.setSelectedItem(item);
                                // Alarm mode clears the alarm activity's back stack; otherwise the
                                // menu content container is cleared. In both cases the channel
                                // list then replaces the content of R.id.vfrag.
                                if (bAlarmMode) {
                                    ((AlarmMusicSelectActivity) getActivity()).clearBackStack();
                                    FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, chls, false);
                                } else {
                                    FragMenuContentCT.clearFragmentContainer(getActivity());
                                    FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, chls, false);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            if (getActivity() != null) {
                WAApplication.instance.showLoading(getActivity(), false, null);

                // Cancels the pending loading-hide timer, since the indicator has just been hidden
                // directly.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("douban_Fail"));
            }
        }
    };

    /**
     * When the support fragment manager has back-stack entries, the top one is popped; otherwise
     * the inherited goBack runs. Nothing happens while the fragment is detached.
     */
    private void handleBack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            int backEntryCount = fm.getBackStackEntryCount();
            if (backEntryCount > 0) {
                FragTabUtils.popBackStack2(getActivity());
            } else {
                goBack();
            }
        }
    }
}
