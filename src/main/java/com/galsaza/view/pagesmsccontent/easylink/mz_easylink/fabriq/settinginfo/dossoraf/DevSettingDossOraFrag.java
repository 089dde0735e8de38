/*
 * Shows a dashboard screen for the selected speaker, with options to rename it, sign in to or out
 * of Alexa, and factory reset it. onCreateView binds the views, wires the clicks and fills in the
 * device name and icons. onResume asks the device for its Alexa login state each time the screen
 * comes back. The answer reaches the handler as message 1 or 0, which relabels the sign-out text;
 * it also sets loggedIn, which onClick reads to choose between logging out and starting login. A
 * confirmed factory reset starts CountDownTimer, which removes the device from the registry
 * listener twice and then closes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo.dossoraf;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgFabriqAliasListOption;
import com.galsaza.view.dlg.DlgLinkNotice;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.entity.AliasListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class DevSettingDossOraFrag extends FragEasyLinkBackBase implements View.OnClickListener, IInitView
{
    /** root view */
    private View rootView = null;
    private DeviceItem deviceItem;

    /**
     * Set only by the getUserInfo callbacks and read by onClick. Until the first answer arrives it
     * is false, so a tap on the sign-out text starts a login.
     */
    private boolean loggedIn = false;
    /**
     * Taken from the application when the fragment is constructed, so it does not depend on being
     * attached. It supplies the rename dialog's gray color and is checked in startAlexaLogin's
     * error path.
     */
    private Resources resources = WAApplication.instance.getResources();
    private RelativeLayout settingLayout;

    private Button backButton;
    private ImageView settingImage;
    private TextView titleText, nameText, contentText, signOutText, resetText;
    private ImageView writeNameImage;

    private View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated without attaching to container, because the fragment framework adds
        // the returned view itself.
        rootView = inflater.inflate(R.layout.dev_setting_dossora_frag, container, false);
        // The order matters: the views must be bound before listeners are set and before
        // refreshViews writes into them.
        initViews();
        setListeners();
        loadData();
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This runs on every resume, so coming back from the Alexa screens re-reads the login
        // state and relabels the sign-out text.
        checkAlexaLogin();
    }

    public void initViews()
    {
        // The device is captured once here and used for rename and the Alexa actions. The factory
        // reset instead reads selectedDevice again when the user confirms.
        deviceItem = WAApplication.instance.selectedDevice;
        headerView = rootView.findViewById(R.id.vheader);
        backButton = rootView.findViewById(R.id.vback);
        titleText = rootView.findViewById(R.id.vtitle);
        settingLayout = rootView.findViewById(R.id.dev_setting_layoutB);
        nameText = rootView.findViewById(R.id.txt_dev_setting_dossora_name);
        writeNameImage = rootView.findViewById(R.id.img_write_name);
        settingImage = rootView.findViewById(R.id.img_setting);
        contentText = rootView.findViewById(R.id.txt_dev_setting_dossora_content);
        signOutText = rootView.findViewById(R.id.vtxt_signOut);
        resetText = rootView.findViewById(R.id.vtxt_reset);


        // These texts are placeholders: refreshViews overwrites nameText right after, and the
        // handler replaces signOutText once a login-state message arrives.
        nameText.setText(SkinResourcesUtils.resolveString("adddevice_UH_OH_"));
        resetText.setText(SkinResourcesUtils.resolveString("FACTORY RESET"));
        signOutText.setText(SkinResourcesUtils.resolveString("LOG IN"));
    }

    public void setListeners()
    {
        backButton.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        signOutText.setOnClickListener(this);
        resetText.setOnClickListener(this);
    }

    public void loadData()
    {
        refreshViews();

    }


    /**
     * Shows a loading indicator and queries the device's Alexa status. The views are not changed
     * in the callback; it sends a message to handler, which updates them on the handler's thread.
     */
    private void checkAlexaLogin() {
        String text = SkinResourcesUtils.resolveString("content_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, text);
        if (handler != null) {
            // Fallback that hides the indicator after 20000 ms even if no callback arrives. It is
            // never cancelled, so it also runs after a normal answer, when it only hides an
            // indicator that is already hidden.
            handler.postDelayed(new Runnable() {
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000);

            // 请求Alexa登录信息
            AmazonRequestAction.getUserInfo(deviceItem, "ALEXA", new AmazonRequestAction.IAmazonLoginCallback() {
                public void onSuccess(AmazonLoginInfo user) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        Message msg = Message.obtain();
                        // Only the exact strings "login" and "not login" set a state; any other
                        // status sends a message with what 0 but leaves loggedIn unchanged, and a
                        // null status throws.
                        if (user.status.equals("login")) {
                            msg.what = 1;
                            loggedIn = true;
                        } else if (user.status.equals("not login")) {
                            msg.what = 0;
                            loggedIn = false;
                        }
                        handler.sendMessage(msg);
                    }
                }

                public void onFailure(int code, Exception error) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // A failed request counts as signed out, so the next tap on the sign-out text
                    // starts login.
                    loggedIn = false;

                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            });

        }
    }

    /**
     * Created in a field initializer with no looper argument, so it is bound to the looper of the
     * thread that constructs the fragment. It applies the login-state messages and also runs the
     * delayed and posted tasks used across this class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 means signed in: the label becomes the upper-cased sign-out
                    // string, and the content string is formatted with an empty string as its
                    // argument.
                    signOutText.setText(SkinResourcesUtils.resolveString("alexa_Sign_Out").toUpperCase());
                    contentText.setText(String.format(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "doss_dev_setting_content_001"), ""));
                    break;
                case 0:
                    // Message 0 means signed out: label and content switch to the signed-out
                    // strings. Any other what value leaves the views untouched.
                    signOutText.setText(SkinResourcesUtils.resolveString("fabriq_txt_053"));
                    contentText.setText(SkinResourcesUtils.resolveString("doss_dev_setting_content_002"));
                    break;
                default:
                    break;
            }
        }
    };

    public void refreshViews()
    {
        titleText.setText(SkinResourcesUtils.resolveString("DASHBOARD"));
        // When name is empty the screen shows ssidName instead, so the device still has a visible
        // label.
        String name = deviceItem.name;
        if(StringUtils.isEmpty(deviceItem.name)) {
            name = deviceItem.ssidName;
        }
        nameText.setText(name);
        Drawable img = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");
        settingImage.setImageDrawable(img);
        Drawable imgR = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "devicemanage_devicelist_fabriq_024_default");
        writeNameImage.setImageDrawable(imgR);
    }

    public void onClick(View v)
    {
        // Dispatches by view id. The four handled ids match the listeners registered in
        // setListeners, and any other id is ignored.
        int id = v.getId();
        switch (id)
        {
            case R.id.vback:
                // Guards against a tap that arrives after the fragment is detached, when
                // getActivity() returns null.
                if(getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.dev_setting_layoutB:
                showRenameDialog();
                break;
            case R.id.vtxt_signOut:
                // loggedIn picks the action: true logs the device out of Alexa, false opens the
                // Alexa login flow.
                if(loggedIn) {
                    alexaLogOut(deviceItem);
                } else {
                    startAlexaLogin(deviceItem);
                }
                break;
            case R.id.vtxt_reset:
                showFactoryResetDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Two-button confirmation: both buttons dismiss the dialog first, and only onConfirm starts
     * the reset.
     */
    private void showFactoryResetDialog() {
        final DlgLinkNotice notice = new DlgLinkNotice(getActivity());
        String cancel = SkinResourcesUtils.resolveString("adddevice_Cancel").toUpperCase();
        String confirm = SkinResourcesUtils.resolveString("devicelist_Done").toUpperCase();
        notice.setButtonTexts(cancel, confirm);
        notice.setDescText(SkinResourcesUtils.resolveString("Are you sure you want to restore this speaker to factory settings?"));
        notice.setIconResource(SkinResourcesID.getDrawableId("devicemanage_devicelist_fabriq_026"));
        notice.setListener(new DlgLinkNotice.ILinkNoticeListener() {
            @Override
            public void onConfirm(Dialog dlg) {
                notice.dismiss();
                // Reads selectedDevice at confirm time rather than the deviceItem field. If no
                // device is selected, the dialog just closes.
                DeviceItem device = WAApplication.instance.selectedDevice;
                if(device != null) {
                    // The uuid is captured before the request so the timer removes this device
                    // even if the selection changes in the meantime.
                    final String target = device.uuid;
                    WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
                    DeviceSettingAction.restoreToDefault(device, new IOkHttpRequestCallback() {
                        @Override
                        public void onSuccess2(Object obj) {
                            super.onSuccess2(obj);
                            // On success the loading indicator stays up; CountDownTimer hides it
                            // and closes the activity about six seconds later.
                            new CountDownTimer(target).start();
                        }

                        @Override
                        public void onError2(Exception error) {
                            super.onError2(error);
                            // On failure only the indicator is hidden, and the user stays on this
                            // screen.
                            WAApplication.instance.showLoading(getActivity(), false, null);
                        }
                    });

                }
            }

            @Override
            public void onCancel(Dialog dlg) {
                notice.dismiss();
            }
        });
        notice.show();
    }

    /**
     * Builds the alias list for the rename dialog. The current name comes first, marked as
     * selected, followed by the sorted preset names from a skin string array, leaving out any that
     * equal the current name.
     */
    private void showRenameDialog() {
        if(deviceItem == null) {
            return;
        }
        String currentName = deviceItem.name;
        if(TextUtils.isEmpty(currentName)) {
            currentName = deviceItem.ssidName;
        }

        String[] strs = SkinResourcesUtils.getStringArray("devicemanage_devicerename_list_002");
        List<String> oldNamesList = new ArrayList<>();
        for (int i = 0; i < strs.length; i++) {
            // Each entry is resolved before it is compared and added. Duplicates in the array are
            // kept; only entries matching the current name are dropped.
            if(!SkinResourcesUtils.resolveString(strs[i]).equals(currentName))
                oldNamesList.add(SkinResourcesUtils.resolveString(strs[i]));
        }
        // 重命名集合排序
        Collections.sort(oldNamesList, new Comparator() {
            @Override
            public int compare(Object arg0, Object arg1) {
                return compareStrings((String) arg0, (String) arg1);
            }

            public int compareStrings(String str1, String str2) {
                // Plain String.compareTo, so the order follows character codes and is
                // case-sensitive. With current name "Kitchen" and presets "Office", "Kitchen",
                // "bedroom", the filtered list is ["Office", "bedroom"] and stays in that order
                // because 'O' sorts before 'b'. The final list is then ["Kitchen", "Office",
                // "bedroom"].
                return str1.compareTo(str2);
            }
        });
        // Inserted after sorting so the current name stays at index 0, which the loop below marks
        // as the only selected item.
        oldNamesList.add(0, currentName);
        List<AliasListItem> aliasList = new ArrayList<>();
        for (int i = 0; i < oldNamesList.size(); i++) {
            if (i == 0) {
                aliasList.add(new AliasListItem(oldNamesList.get(i), true));
            } else {
                aliasList.add(new AliasListItem(oldNamesList.get(i), false));
            }
        }

        DlgFabriqAliasListOption dialog = new DlgFabriqAliasListOption(getActivity(), aliasList);
        dialog.setAliasText(currentName);
        dialog.setTitleText(SkinResourcesUtils.resolveString("Name_your_speaker"));
        dialog.setConfirmText(SkinResourcesUtils.resolveString("content_Confirm"));
        dialog.setNameTextColor(resources.getColor(R.color.gray));
        dialog.setOnConfirmClickListener(new DlgFabriqAliasListOption.OnConfirmClickListener() {
            @Override
            public void onConfirm(final String rename) {
                // After a 2000 ms delay the chosen name appears in titleText, the header that
                // refreshViews set to the dashboard text. nameText and deviceItem are not changed
                // here.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleText.setText(rename);
                    }
                }, 2000);
            }
        });
        dialog.show();
    }

    /**
     * Fetches the device's Alexa profile and, when the profile is complete, adds the Alexa login
     * screen into R.id.vframe in fabriq mode.
     */
    private void startAlexaLogin(final DeviceItem device) {
        AmazonRequestAction.getAlexaProfile(device, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                if(obj != null && obj instanceof AlexaProfileInfo) {
                    AlexaProfileInfo profileInfo = (AlexaProfileInfo) obj;
                    if(profileInfo != null) {
                        // All four fields must be non-empty, or the retry toast is shown instead.
                        // A result that is null or not an AlexaProfileInfo is ignored without any
                        // message.
                        if (!TextUtils.isEmpty(profileInfo.id)
                                && !TextUtils.isEmpty(profileInfo.token)
                                && !TextUtils.isEmpty(profileInfo.email)
                                && !TextUtils.isEmpty(profileInfo.serverUrl)) {
                            FragAmazonAlexaLogin curFrag = new FragAmazonAlexaLogin();
                            DataInfo dataInfo = new DataInfo();
                            dataInfo.deviceItem = device;
                            dataInfo.type = R.id.vframe;
                            curFrag.setDataInfo(dataInfo);
                            curFrag.setFabriqMode(true);
                            curFrag.setProfileInfo(profileInfo);
                            FragTabUtils.addFragment(getActivity(), R.id.vframe, curFrag, false);
                        } else {
                            Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onError2(Exception error) {
                // Once the fragment is detached there is no activity to show a toast in, so the
                // error is dropped.
                if (getActivity() == null || resources == null) {
                    return;
                }
                Toast.makeText(getActivity(), SkinResourcesUtils.resolveString("alexa_Time_out__please_retry"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses the same loading pattern as checkAlexaLogin, with the same 20000 ms fallback hide that
     * is never cancelled.
     */
    private void alexaLogOut(final DeviceItem device) {
        String text = SkinResourcesUtils.resolveString("content_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, text);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000);

            // 发送Alexa登出信息
            AmazonRequestAction.alexaLogOut(device, new IOkHttpRequestCallback() {
                public void onSuccess2(Object obj) {
                    LogsUtil.logVerbose("AMAZON-ALEXA", "alexaLogOut success");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        // Posted to handler so the fragment transaction runs on the handler's
                        // thread rather than the callback's thread.
                        handler.post(new Runnable() {
                            public void run() {
                                FragAmazonAlexaReadyInfo curFrag = new FragAmazonAlexaReadyInfo();
                                DataInfo dataInfo = new DataInfo();
                                dataInfo.deviceItem = device;
                                dataInfo.type = R.id.vframe;
                                curFrag.setDeviceInfo(dataInfo);
                                // Puts the Alexa ready screen into R.id.vframe, then calls
                                // clearBackStack on the host. The cast requires the host activity
                                // to be MusicContentPagersActivity; any other host throws
                                // ClassCastException.
                                FragTabUtils.replaceFragment(getActivity(), dataInfo.type, curFrag, false);
                                ((MusicContentPagersActivity)getActivity()).clearBackStack();
                            }
                        });
                    }
                }

                public void onError2(Exception error) {
                    LogsUtil.logVerbose("AMAZON-ALEXA", "alexaLogOut onFailure ");
                    // A failure shows a fixed error-code toast and hides the indicator. loggedIn
                    // stays true, so the next tap tries to log out again.
                    WAApplication.instance.showToast(getActivity(), true, "Code = -1002");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    }

    /**
     * Timer that finishes the reset flow: it ticks every 3000 ms starting at once and removes the
     * target device from the registry listener on each tick below limit. It then posts the close
     * to handler.
     */
    private final class CountDownTimer extends Timer {
        AtomicInteger count = new AtomicInteger(0);
        /**
         * With limit 3 the ticks run at 0, 3000 and 6000 ms. Counts 1 and 2 remove the device;
         * count 3 stops the task and closes the activity.
         */
        final int limit = 3;
        String target;
        public CountDownTimer(String target) {
            this.target = target;
        }

        public void start() {
            this.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if(count.addAndGet(1) >= limit) {
                        // Inside the TimerTask, this refers to the task, so this call cancels the
                        // repeating task itself.
                        this.cancel();
                        // Posted to the main thread; skipped once the fragment is detached,
                        // since getActivity() would then be null.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                getActivity().finish();
                            }
                        });
                    } else {
                        // Runs on the Timer's background thread, not on the main thread.
                        WAApplication.browseRegistryListener.removeDeviceByUuid(target);
                    }
                }
            }, 0, 3000);
        }
    }

}
