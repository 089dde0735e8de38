/*
 * Shows a dashboard for the selected speaker with its name, firmware version, Alexa login state
 * and a factory reset action. onCreateView builds and skins the view, then onActivityCreated
 * queries the Alexa login status, whose result reaches the UI as message 0 or 1 on statusHandler.
 * The login button opens the Alexa login fragment inside the music content activity, or asks to
 * log out when loggedIn is set. Rename and factory reset go through confirmation dialogs. A
 * confirmed reset starts CountDownTimer, which removes the device from the registry listener and
 * finishes the activity on its third tick, while handler carries the delayed UI work.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.ResourceManage;
import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.zalsabex.SkinResourcesValue;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.utils.BitmapUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgFabriqAliasListOption;
import com.galsaza.view.dlg.DlgLinkNotice;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.entity.AliasListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragFabriqDevSetting extends FragEasyLinkBackBase implements IInitView {

  /**
   * Inflated once and kept, so repeat onCreateView calls reuse the same view tree.
   */
  private View rootView = null;

  private Button backButton,  loginButton, factoryResetButton;
  private TextView titleView, deviceNameView, firmwareVersionView, loginStatusView;
  private ImageView editNameView, deviceIconView;

  private Resources resources = null;
  /**
   * Created with the fragment, so it posts to the Looper of the constructing thread; callbacks and
   * the reset timer post their UI changes through it.
   */
  private Handler handler = new Handler();

  private DeviceItem deviceItem;
  /**
   * Set by checkAlexaLogin from the reported status and cleared when logout is confirmed; it
   * decides whether the login button logs in or out.
   */
  private boolean loggedIn = false;

  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.veasy_link_prev:
          getActivity().finish();
          break;
        case R.id.btn_log:
          if (loggedIn) {
            showLogoutDialog();
          } else {
            onLoginButtonClick();
          }
          break;

        case R.id.btn_factory_reset:
          showFactoryResetDialog();
          // The button stays disabled for 500 ms after a tap, so a second tap in that window opens
          // no second dialog.
          factoryResetButton.setEnabled(false);
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              factoryResetButton.setEnabled(true);
            }
          }, 500);
          break;
        default:
          break;
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    if (null == rootView) {
      rootView = inflater.inflate(R.layout.frag_fabriq_dev_setting, null);
    }
    // These three run on every call, even when the cached view is reused, so texts, listeners and
    // skin are applied again each time.
    initViews();
    bindListeners();
    refreshSkin();

    return rootView;

  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs once the activity exists, because the loading dialog it shows is bound to
    // getActivity().
    checkAlexaLogin();
  }

  public void initViews() {
    resources = WAApplication.instance.getResources();
    // Snapshot of the app-wide selected device; when it is null the name and firmware fields keep
    // their layout text, and rename, login, logout and the status check do nothing.
    deviceItem = WAApplication.instance.selectedDevice;
    backButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
    loginButton = (Button) rootView.findViewById(R.id.btn_log);
    factoryResetButton = (Button) rootView.findViewById(R.id.btn_factory_reset);

    titleView = (TextView) rootView.findViewById(R.id.vtxt_title);
    deviceNameView = (TextView) rootView.findViewById(R.id.tv_dev_name);
    firmwareVersionView = (TextView) rootView.findViewById(R.id.tv_firmware_ver);
    loginStatusView = (TextView) rootView.findViewById(R.id.tv_log_statu_desc);

    editNameView = (ImageView) rootView.findViewById(R.id.iv_edit_dev_name);
    deviceIconView = (ImageView) rootView.findViewById(R.id.iv_dev_icon);

    factoryResetButton.setText(SkinResourcesUtils.resolveString("FACTORY RESET"));

    titleView.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("DASHBOARD")));

    if (deviceItem != null) {
      String deviceName = deviceItem.name;
      // An empty or null name falls back to the SSID name; showRenameDialog uses the same rule.
      if (TextUtils.isEmpty(deviceName)) {
        deviceName = deviceItem.ssidName;
      }
      deviceNameView.setText(deviceName);
      firmwareVersionView.setText(String.format(SkinResourcesUtils.resolveString("devicelist_Firmware_Version") + ":", deviceItem.deviceProperty.firmware));
    }
  }

  public void bindListeners() {
    backButton.setOnClickListener(clickListener);
    loginButton.setOnClickListener(clickListener);
    factoryResetButton.setOnClickListener(clickListener);

    editNameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showRenameDialog();
      }
    });
  }

  public void refreshSkin() {
    applySkinResources();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops the device icon bitmap cached by applySkinResources under the same key, so the next
    // instance decodes it again.
    WAApplication.instance.removeCachedBitmap("devicemanage_devicelist_fabriq_025");
  }

  private void showRenameDialog() {
    if (deviceItem != null) {
      String currName = deviceItem.name;
      if (TextUtils.isEmpty(currName)) {
        currName = deviceItem.ssidName;
      }
      String[] defaultAliases = SkinResourcesUtils.getStringArray("devicemanage_devicerename_list_002");
      List<String> aliases = new ArrayList<>();
      for (int i = 0; i < defaultAliases.length; i++) {
        String str = SkinResourcesUtils.resolveString(defaultAliases[i]);
        // The current name is skipped here and re-added at index 0 after sorting, so it appears
        // once and first.
        if (!str.equals(currName)) {
          aliases.add(SkinResourcesUtils.resolveString(defaultAliases[i]));
        }
      }
      // String.compareTo orders by UTF-16 code units, so uppercase sorts before lowercase: Office,
      // Bedroom, attic becomes Bedroom, Office, attic.
      Collections.sort(aliases, new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
          return compareStrings(lhs, rhs);
        }

        public int compareStrings(String lhs, String rhs){
          return lhs.compareTo(rhs);
        }
      });
      // With current name Kitchen and resolved defaults Office, Kitchen, Bedroom, the list becomes
      // Kitchen, Bedroom, Office.
      aliases.add(0, currName);
      List<AliasListItem> items = new ArrayList<>();

      for (int i = 0; i < aliases.size(); i++) {
        // Only the first item, the current name, is flagged true; every other alias gets false.
        items.add(0==i ? new AliasListItem(aliases.get(i), true) : new AliasListItem(aliases.get(i), false));
      }
      DlgFabriqAliasListOption dlg = new DlgFabriqAliasListOption(getActivity(), items);
      dlg.setAliasText(currName);
      dlg.setTitleText(SkinResourcesUtils.resolveString("Name_your_speaker"));
      dlg.setConfirmText(SkinResourcesUtils.resolveString("content_Confirm"));
      dlg.setOnConfirmClickListener(new DlgFabriqAliasListOption.OnConfirmClickListener() {
        @Override
        public void onConfirm(final String newName) {
          // The new name is only shown in the view and announced through MenuRightFragInstaller;
          // this method does not change deviceItem.name.
          handler.post(new Runnable() {
            @Override
            public void run() {
              deviceNameView.setText(newName);
              MenuRightFragInstaller.getInstance().notifyDeviceStatusUpdate();
            }
          });
        }
      });
      dlg.show();
    }
  }

  private void showLogoutDialog() {
    final DlgLinkNotice dlg = new DlgLinkNotice(getActivity());
    dlg.setButtonTexts(SkinResourcesUtils.resolveString("adddevice_Cancel").toUpperCase(), SkinResourcesUtils.resolveString("devicelist_Done").toUpperCase());
    dlg.setDescText(SkinResourcesUtils.resolveString("fabriq_txt_057"));
    dlg.setListener(new DlgLinkNotice.ILinkNoticeListener() {

      @Override
      public void onConfirm(Dialog dlg1) {
        dlg.dismiss();
        // loggedIn is cleared as soon as logout is confirmed, before the request answers, so the
        // next button tap goes to login.
        loggedIn = false;
        logoutAlexa();
      }

      @Override
      public void onCancel(Dialog dlg1) {
        dlg.dismiss();
      }
    });
    dlg.show();
  }

  private void logoutAlexa() {
    if (deviceItem != null) {
      String msg = SkinResourcesUtils.resolveString("alexa_Logging_out___");
      WAApplication.instance.showLoading(getActivity(), true, msg);
      if (handler != null) {

        // Fallback that hides the loading dialog after 20 seconds if no callback has hidden it
        // first.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
          }
        }, 20000);

        AmazonRequestAction.alexaLogOut(deviceItem, new IOkHttpRequestCallback() {
          @Override
          public void onSuccess2(Object res) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            if(handler != null){
              // Message 0 switches the texts to the logged-out state; the error path only hides
              // the loading dialog and leaves the texts as they were.
              statusHandler.sendEmptyMessage(0);
            }
          }

          @Override
          public void onError2(Exception error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
          }
        });
      }
    }
  }

  private void onLoginButtonClick() {
    if (deviceItem != null) {
      openAlexaLogin(deviceItem);
    }
  }

  private void openAlexaLogin(DeviceItem deviceItem) {
    // Login needs the music content activity and a DLNA provider registered for the device uuid;
    // if either is missing nothing happens and this activity stays open.
    MusicContentPagersActivity mainact = WAActivityManager.getInstance().findMusicContentActivity();
    if (mainact != null) {
      DlnaServiceProvider dlnaServiceProvider = DlnaServiceProviderPool.getInstance().getProvider(deviceItem.uuid);
      if (dlnaServiceProvider != null) {
        // Makes this device current in every shared holder; dataInfo below takes its device from
        // currentDevice, so these assignments must come first.
        WAApplication.instance.setDlnaServiceProvider(dlnaServiceProvider);
        WAApplication.instance.currentDevice = deviceItem;
        WAApplication.instance.deviceKey = deviceItem.uuid;
        MenuSlideInstaller.getInstance().setUuid(deviceItem.uuid);
        MenuSlideInstaller.getInstance().setInternetChanged(false);
        FragMenuContentCT.setFooterVisible(true);
        FragAmazonAlexaLogin frag = new FragAmazonAlexaLogin();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = WAApplication.instance.currentDevice;
        dataInfo.type = R.id.vfrag;
        frag.setDataInfo(dataInfo);
        frag.setFabriqMode(true);
        // The login fragment replaces the content of R.id.vfrag in the main activity, which is
        // then shown with its menu page hidden, and this activity finishes so the user lands
        // there.
        FragTabUtils.replaceFragment(mainact, R.id.vfrag, frag, false);
        mainact.showCenterPage(true);
        mainact.showMenuPageAnimated(false);
        getActivity().finish();
      }
    }
  }

  private void showFactoryResetDialog() {
    final DlgLinkNotice dlg = new DlgLinkNotice(getActivity());
    dlg.setButtonTexts(SkinResourcesUtils.resolveString("adddevice_Cancel").toUpperCase(), SkinResourcesUtils.resolveString("devicelist_Done").toUpperCase());
    dlg.setDescText(SkinResourcesUtils.resolveString("Are you sure you want to restore this speaker to factory settings?"));
    dlg.setIconResource(SkinResourcesID.getDrawableId("devicemanage_devicelist_fabriq_026"));
    dlg.setListener(new DlgLinkNotice.ILinkNoticeListener() {
      @Override
      public void onConfirm(Dialog dialog) {
        dlg.dismiss();
        // Reads the selected device again at confirm time instead of using deviceItem, and keeps
        // its uuid for the polling timer.
        DeviceItem selected = WAApplication.instance.selectedDevice;
        if (selected != null) {
          final String uuid = selected.uuid;
          String msg = SkinResourcesUtils.resolveString("adddevice_Please_wait");
          WAApplication.instance.showLoading(getActivity(), true, msg);
          DeviceSettingAction.restoreToDefault(selected, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object res) {
              super.onSuccess2(res);
              // On success the loading dialog stays up; the timer hides it and finishes the
              // activity about six seconds later.
              CountDownTimer timer = new CountDownTimer(uuid);
              timer.startPolling();
            }

            @Override
            public void onError2(Exception error) {
              super.onError2(error);
              WAApplication.instance.showLoading(getActivity(), false, null);
            }
          });
        }
      }

      @Override
      public void onCancel(Dialog dialog) {
        dlg.dismiss();
      }
    });
    dlg.show();
  }

  private void applySkinResources() {

    if (rootView != null) {
      // The icon bitmap is shared through the application cache under this key; on a miss it is
      // decoded and stored, and onDestroy removes it.
      Bitmap bkg = WAApplication.instance.getCachedBitmap("devicemanage_devicelist_fabriq_025");
      if (bkg == null) {
        bkg = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("devicemanage_devicelist_fabriq_025"));
        WAApplication.instance.cacheBitmap("devicemanage_devicelist_fabriq_025", bkg);
      }
      if (bkg != null) {
        deviceIconView.setImageBitmap(bkg);
      }
      Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
      if (backDrawable != null) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
        backButton.setCompoundDrawables(backDrawable, null, null, null);
      }

      // Builds a state list from the two named skin images for the edit-name icon; a null result
      // leaves the layout's image.
      StateListDrawable sd = ResourceManage.getInstance(getActivity()).createStateListDrawable(getResources(), SkinResourcesValue.getPackageName(),
              "devicemanage_devicelist_fabriq_024_default", "devicemanage_devicelist_fabriq_024_highlighted");
      if (sd != null) {
        editNameView.setImageDrawable(sd);
      }



    }

  }

  private void checkAlexaLogin() {
    if (deviceItem != null) {
      String msg = SkinResourcesUtils.resolveString("adddevice_Please_wait");
      WAApplication.instance.showLoading(getActivity(), true, msg);
      if (handler != null) {

        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
          }
        }, 20000);

        AmazonRequestAction.getUserInfo(deviceItem, "ALEXA", new AmazonRequestAction.IAmazonLoginCallback() {
          @Override
          public void onSuccess(final AmazonLoginInfo info) {
            // With no handler the dialog is hidden at once and the reported status is ignored.
            if (handler == null) {
              WAApplication.instance.showLoading(getActivity(), false, null);
              return;
            }
            // The dialog is hidden one second after the answer, while the status is applied
            // through the handler straight away.
            handler.postDelayed(new Runnable() {
                                  @Override
                                  public void run() {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                  }
                                }, 1000
            );

            handler.post(new Runnable() {
              @Override
              public void run() {
                // Only the exact strings login and not login change state; any other status leaves
                // loggedIn and the texts unchanged.
                if (info.status.equals("login")) {
                  loggedIn = true;
                  statusHandler.sendEmptyMessage(1);
                } else if (info.status.equals("not login")) {
                  loggedIn = false;
                  statusHandler.sendEmptyMessage(0);
                }
              }
            });
          }

          @Override
          public void onFailure(int error, Exception e) {
            // Any failure is shown as logged out, and the dialog is hidden one second later.
            loggedIn = false;
            statusHandler.sendEmptyMessage(0);
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
              }
            }, 1000);
          }
        });
      }
    }
  }

  /**
   * Applies the login state to the status text and button: what 0 means logged out, 1 logged in,
   * and other values are ignored; callbacks send it messages instead of touching the views
   * directly.
   */
  private Handler statusHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          loginStatusView.setText(SkinResourcesUtils.resolveString("To use Alexa Voice Service. log in with your Amazon account credentials or sign up for an account."));
          loginButton.setText(SkinResourcesUtils.resolveString("LOG IN"));
          break;
        case 1:
          loginStatusView.setText(SkinResourcesUtils.resolveString("You_have_logged_into_Amazon_Alexa"));
          loginButton.setText(SkinResourcesUtils.resolveString("alexa_Sign_Out"));
          break;
        default:
          break;
      }
    }
  };

  /**
   * Timer that, once started, ticks at once and then every 3 seconds; ticks run on the Timer's own
   * thread, so the UI work is posted to handler.
   */
  private final class CountDownTimer extends Timer {
    /**
     * Counts ticks; incremented from the timer thread on each run.
     */
    AtomicInteger counter = new AtomicInteger(0);
    final int maxCount = 3;
    String deviceId;

    public CountDownTimer(String id) {
      deviceId = id;
    }

    public void startPolling() {
      this.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {
          // Trace: the tick at 0 s gives 1 and the one at 3 s gives 2, each removing the device
          // from the registry listener; the tick at 6 s gives 3, stops the task and finishes the
          // activity.
          int count = counter.addAndGet(1);
          if (count >= maxCount) {
            // This is the TimerTask's cancel, so this task does not run again.
            cancel();
            handler.post(new Runnable() {
              @Override
              public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // The activity may already be gone by the third tick, so it is checked before
                // finishing.
                if (getActivity() != null) {
                  getActivity().finish();
                }
              }
            });
          } else {
            WAApplication.instance.browseRegistryListener.removeDeviceByUuid(deviceId);
          }
        }
      }, 0, 3000);
    }
  }

}
