/*
 * Collects a feedback subject, an optional email and a description, asks the user to confirm, then
 * submits a support ticket as JSON. At the same time it pulls firmware logs from each master
 * speaker and its grouped slaves and uploads the app's logs to a server. After confirmation,
 * sendFeedback waits five seconds and calls submitFeedback, which starts a 50-second countdown,
 * the per-device log requests, the ticket request and a one-second poll. Log callbacks share the
 * static expectedLogCount and receivedLogCount, and the upload starts once receivedLogCount
 * reaches the expected total. The ticket and upload callbacks set feedbackSubmitted, logUploaded
 * and confirmationId; the poll reads them and posts to resultHandler, which shows the outcome and
 * resets them.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.feedback.FeedbackRequestAction;
import com.galsaza.action.feedback.FeedbackTicket;
import com.galsaza.action.log.FeedbackSharePref;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.catlog.FirmwareLogCat;
import com.galsaza.action.log.mail.LogSendServerRequest;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceDebugLogManager;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.AppConfig;
import config.GlobalUIConfig;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDebugLogFragment extends Fragment implements IInitView {
  // resultHandler message types
  private static final int MSG_SEND_SUCCESS = 1;
  /**
   * Posted when the poll's 45 s check finds no successful ticket, or by TimeCount when its 50 s
   * countdown ends; resultHandler then shows a failure dialog or toast.
   */
  private static final int MSG_SEND_FAILED  = -1;
  /**
   * Posted when the ticket request fails; resultHandler saves the typed form through
   * FeedbackSharePref and, outside customStyle, leaves the page.
   */
  private static final int MSG_SKIP_ACTION  = -2;

  /**
   * Inflated once and reused across onCreateView calls, so the view fields below keep pointing at
   * the same views when the fragment's view is recreated.
   */
  private View rootView;

  private EditText subjectInput = null;
  private EditText emailInput = null;
  private EditText descriptionInput = null;
  private TextView titleView = null;
  private Button backButton = null;
  private Button moreButton = null;

  /**
   * Taken from WAApplication.currentDevice in initViews; submitFeedback checks it for null to
   * choose between the master-device path, the device access-point path and app logs only, and the
   * access-point path replaces it with a placeholder.
   */
  private DeviceItem device = null;
  /**
   * Backstop countdown of 50 s; cancelled and recreated on every submit, and cancelled again by
   * resultHandler and onDestroy.
   */
  private TimeCount actionTimer;

  private boolean sendPending = false;
  /**
   * Set by the ticket callback and cleared by resultHandler; the poll reports early success only
   * when this and logUploaded are both true.
   */
  private boolean feedbackSubmitted = false;
  /**
   * Set only when the log upload returns a non-null response; cleared by resultHandler.
   */
  private boolean logUploaded = false;
  /**
   * Response body of the log upload, shown to the user as the confirmation ID; while empty, a
   * success message is turned into a failure notice.
   */
  private String confirmationId = "";
  /**
   * Fires every second, starting 3 s after submit; any earlier timer is cancelled before a new one
   * is made.
   */
  private Timer pollTimer;
  private final int timeoutMillis = 50000;
  /**
   * When true, leaving the page finishes the host activity instead of popping the fragment back
   * stack; set through setFinishActivityOnClose.
   */
  private boolean finishActivityOnClose = false;
  /**
   * Searched by findTicketByTitle while the custom fields are built; while null, no title lookup
   * matches.
   */
  private List<FeedbackTicket> feedbackTickets;

  /**
   * Runs the delayed submit on the thread that created the fragment; onDestroy clears it, so a
   * pending submit does not run after the fragment is gone.
   */
  private Handler delayHandler = new Handler();

  private View headerView;
  private Resources resources;
  private Button sendButton;
  TextView feedbackLabel;
  View divider1;
  View divider2;
  View divider3;
  /**
   * Only one dialog of each kind is kept; showing a new one first dismisses any that is already
   * showing.
   */
  MessageDialog messageDialog;
  DlgLinkWarningNew linkWarningDialog;

  public void setFinishActivityOnClose(boolean finishOnClose) {
    this.finishActivityOnClose = finishOnClose;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      // The layout is inflated with no parent, so no layout params from the container are applied
      // to the root.
      rootView = inflater.inflate(R.layout.frag_send_debug_log, null);
    } else {
      // A view can have only one parent, so a cached root is detached from its old container
      // before it is returned again.
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
    }
    // initViews must run first, because bindListeners and applyTheme use the views it looks up.
    initViews();
    bindListeners();
    applyTheme();
    return rootView;
  }

  public void initViews() {
    resources = WAApplication.instance.getResources();
    device = WAApplication.instance.currentDevice;
    headerView = rootView.findViewById(R.id.vheader);

    titleView = (TextView) rootView.findViewById(R.id.vtitle);
    backButton = (Button) rootView.findViewById(R.id.vback);
    divider1 = rootView.findViewById(R.id.vline1);
    feedbackLabel = (TextView) rootView.findViewById(R.id.tv_feedback_label);
    divider2 = rootView.findViewById(R.id.vline2);
    divider3 = rootView.findViewById(R.id.vline3);
    subjectInput = (EditText) rootView.findViewById(R.id.et_subject);
    emailInput = (EditText) rootView.findViewById(R.id.et_email);
    descriptionInput = (EditText) rootView.findViewById(R.id.et_desc);
    moreButton = (Button) rootView.findViewById(R.id.vmore);
    sendButton = (Button) rootView.findViewById(R.id.feedback_send_audiopro);
    if (sendButton != null) {
      sendButton.setText(SkinResourcesUtils.resolveString("setting_Send"));
    }
    // The header's extra button acts as a second Send button: it is made visible, given the Send
    // text and stripped of its background, and bindListeners wires it to validateAndSubmit like
    // sendButton.
    moreButton.setVisibility(View.VISIBLE);
    feedbackLabel.setText(SkinResourcesUtils.resolveString("setting_We_always_listen_to_you__our_users__nIf_you_have_any_feedback_to_help_us_improve_our_app__pl"));
    subjectInput.setHint(SkinResourcesUtils.resolveString("setting_Subject"));
    emailInput.setHint(SkinResourcesUtils.resolveString("setting_Your_email"));
    descriptionInput.setHint(SkinResourcesUtils.resolveString("setting_Please_describe_your_problem_here"));
    String settingFeedback = SkinResourcesUtils.resolveString("setting_SEND_US_FEEDBACK");
    // toUpperCase without an argument applies the device's default locale rules.
    titleView.setText(settingFeedback.toUpperCase());
    String localLanguage = Locale.getDefault().getLanguage();
    moreButton.setText(SkinResourcesUtils.resolveString("setting_Send"));
    moreButton.setBackground(null);

  }

  public void bindListeners() {
    // Back leaves the page the same way the dialogs do after a successful send: it finishes the
    // activity or pops the back stack, depending on finishActivityOnClose.
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (finishActivityOnClose) {
          getActivity().finish();
        } else {
          FragTabUtils.popBackStack2(getActivity());
        }
      }
    });
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        validateAndSubmit();
      }
    });
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        validateAndSubmit();
      }
    });
  }

  // whether closing a dialog should also leave this page
  private boolean navigateAfterDismiss = false;

  /**
   * Checks the form in order: subject, then description, then email. Each failed check shows one
   * hint dialog and stops. Only a form that passes all checks reaches the confirm dialog, which
   * carries a LogInfoItem holding the three values.
   */
  private void validateAndSubmit() {
    String subject = subjectInput.getText().toString();
    String description = descriptionInput.getText().toString();
    String email = emailInput.getText().toString();
    if (StringUtils.isEmpty(subject)) {
      showWarningDialog(getActivity(), SkinResourcesUtils.resolveString("setting_Hint"),
          SkinResourcesUtils.resolveString("setting_Please_enter_the_subject_of_the_problem"),
          SkinResourcesUtils.resolveString("setting_Confirm"));
    } else if (StringUtils.isEmpty(description)) {
      // Cleared so that closing this hint keeps the user on the page, even after an earlier
      // success set it to true.
      navigateAfterDismiss = false;
      showWarningDialog(getActivity(), SkinResourcesUtils.resolveString("setting_Hint"),
          SkinResourcesUtils.resolveString("setting_Please_describe_the_problem_you_have_"),
          SkinResourcesUtils.resolveString("setting_Confirm"));
    } else {
      // Validate email if provided
      if (!StringUtils.isEmpty(email)) {
        // A non-empty email must pass StringUtils.isEmail. An empty email is accepted unless
        // customStyle is on, in which case the else branch below rejects it.
        if (!StringUtils.isEmail(email)) {
          showWarningDialog(getActivity(), SkinResourcesUtils.resolveString("setting_Hint"),
              SkinResourcesUtils.resolveString("setting_Please_enter_a_valid_email_address_"),
              SkinResourcesUtils.resolveString("setting_Confirm"));
          return;
        }
      } else if (AppConfig.customStyle) {
        String title = "";
        if (AppConfig.customStyle) {
          title = SkinResourcesUtils.resolveString("setting_Invalid_Email_Address");
        }
        showWarningDialog(getActivity(), title,
            SkinResourcesUtils.resolveString("setting_Can_t_find_an_email_account"),
            SkinResourcesUtils.resolveString("setting_Confirm"));
        return;
      }

      // This item feeds only the ticket JSON; the later log upload reads the text fields again.
      LogInfoItem item = new LogInfoItem();
      item.subject = subject;
      item.email = email;
      item.description = description;
      showConfirmDialog(item, getActivity(),
          SkinResourcesUtils.resolveString("setting_Hint"),
          SkinResourcesUtils.resolveString("setting_Send_us_feedback"),
          SkinResourcesUtils.resolveString("setting_Cancel"),
          SkinResourcesUtils.resolveString("setting_Confirm"));
    }
  }

  /**
   * Produces {"ticket":{subject, comment:{body}, requester:{locale_id:1, email},
   * custom_fields:[...]}} from the item. A JSONException stops the build, and whatever obj holds
   * at that point is returned, which is "{}" if the failure comes before the last put.
   */
  private String buildTicketJson(LogInfoItem item) {
    JSONObject obj = new JSONObject();
    JSONObject ticket = new JSONObject();
    try {
      JSONObject commentObj = new JSONObject();
      commentObj.put("body", item.description);
      JSONObject requesterObj = new JSONObject();
      requesterObj.put("locale_id", 1);
      requesterObj.put("email", item.email);
      JSONArray customFields = buildCustomFields(item.subject, item.description);
      ticket.put("subject", item.subject);
      ticket.put("comment", commentObj);
      ticket.put("requester", requesterObj);
      ticket.put("custom_fields", customFields);
      obj.put("ticket", ticket);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return obj.toString();
  }

  /**
   * Returns an array of {id, value} objects for the platform name, the Android release, the
   * current device's project and the app version name. Fields are appended only at the end, so any
   * exception thrown before that, such as a missing current device, is swallowed and yields an
   * empty array.
   */
  private JSONArray buildCustomFields(String subject, String description) {
    JSONArray customFields = new JSONArray();
    try {
      FeedbackTicket descriptionTicket = findTicketByTitle("Description");
      if (descriptionTicket != null) {
        JSONObject descObj = new JSONObject();
        descObj.put("id", descriptionTicket.getId());
        descObj.put("value", description);
      }

      FeedbackTicket subjectTicket = findTicketByTitle("Subject");
      if (subjectTicket != null) {
        JSONObject subObj = new JSONObject();
        subObj.put("id", subjectTicket.getId());
        subObj.put("value", subject);
      }

      JSONObject platformField = new JSONObject();
      platformField.put("id", "27316478");
      platformField.put("value", "android");

      JSONObject versionField = new JSONObject();
      versionField.put("id", "29881348");
      versionField.put("value", Build.VERSION.RELEASE);

      JSONObject modelField = new JSONObject();
      modelField.put("id", "27320077");
      modelField.put("value", WAApplication.instance.currentDevice.deviceProperty.project);

      JSONObject appVersionField = new JSONObject();
      appVersionField.put("id", "27320128");
      appVersionField.put("value", WAApplication.instance.getVersionName());

      customFields.put(platformField);
      customFields.put(versionField);
      customFields.put(modelField);
      customFields.put(appVersionField);
    } catch (Exception e) {
    }
    return customFields;
  }

  /**
   * Linear, case-sensitive scan for the first ticket whose title equals the argument; returns null
   * when the list is null or has no match.
   */
  private FeedbackTicket findTicketByTitle(String title) {
    FeedbackTicket result = null;
    if (feedbackTickets != null) {
      for (int i = 0; i < feedbackTickets.size(); i++) {
        FeedbackTicket ticket = feedbackTickets.get(i);
        if (ticket.getTitle().equals(title)) {
          return ticket;
        }
      }
    }
    return result;
  }

  /**
   * These counters are static, so every instance of this fragment shares them. Each send resets
   * them before counting.
   */
  static int expectedLogCount = 0;
  static int receivedLogCount = 0;

  /**
   * Starts log collection in one of three ways: master devices and their slaves, a device reached
   * over its access point, or app logs only. It then sends the ticket and starts the poll. The
   * poll, TimeCount and the ticket's error callback are the three sources of resultHandler
   * messages.
   */
  private void submitFeedback(String ticketJson) {
    LogsUtil.log("APP-UI", "FEEDBACK CONTENT: " + ticketJson);
    // Each submit replaces the countdown, so an earlier countdown cannot post a stale failure.
    if (actionTimer != null) {
      actionTimer.cancel();
    }
    actionTimer = new TimeCount(timeoutMillis, 1000);
    actionTimer.start();
    expectedLogCount = 0;
    receivedLogCount = 0;

    if (this.device != null) {
      List<DeviceItem> masterDevices = WAUpnpDeviceManager.getInstance().getMasterDevices();
      if (masterDevices != null && masterDevices.size() > 0) {
        // Only the first non-null master is asked with shareEnabled true; the line after the call
        // sets it to false for every later master.
        boolean shareEnabled = true;
        int deviceCount = masterDevices.size();
        for (int i = 0; i < deviceCount; i++) {
          DeviceItem deviceItem = masterDevices.get(i);
          if (deviceItem != null) {
            FirmwareLogCat.fetchLog(shareEnabled, deviceItem, masterLogHandler);
            shareEnabled = shareEnabled ? false : shareEnabled;
            List<DeviceItem> slaveDevices = WASlaveListDeviceManager.getInstance().getDevicesByGroup(deviceItem.uuid);
            int slaveCount = slaveDevices == null ? 0 : slaveDevices.size();
            // Each non-null master adds one for itself plus its slave count. For example, two
            // masters with 3 and 0 slaves give 1+3+1+0 = 5 expected logs.
            expectedLogCount++;
            expectedLogCount = expectedLogCount + slaveCount;
            for (int j = 0; j < slaveCount; j++) {
              DeviceItem slaveDevice = slaveDevices.get(j);
              if (slaveDevice != null) {
                // Slave logs are requested through their master device.
                FirmwareLogCat.fetchLogFromDevice(deviceItem, slaveDevice, slaveLogHandler);
              }
            }
          }
        }
      } else {
        // With no master devices, this path uploads only the app logs. The ticket is still
        // submitted and the poll timer below still runs.
        uploadLogsOnly();
      }
    } else if (WifiResultsUtil.isConnectedToDeviceAp()) {
      // No device was chosen, but WifiResultsUtil reports a device access-point connection, so a
      // placeholder device is queried. Its host comes from the speaker.setup.host system property
      // or a fixed default. expectedLogCount stays 0 on this path, so the first log callback
      // already meets the threshold, since 1 >= 0.
      device = new DeviceItem();
      device.ip = System.getProperty("speaker.setup.host", "10.10.10.254");
      device.name = "UNKNOW";
      FirmwareLogCat.fetchLog(false, device, masterLogHandler);
    } else {
      // With neither a device nor a device access point, only app logs are uploaded.
      uploadLogsOnly();
    }

    // Runs alongside the log work, and a null result is handled as an error. An error cancels the
    // poll and posts MSG_SKIP_ACTION only if a poll timer exists at that moment.
    FeedbackRequestAction.submitTicket(ticketJson, new IOkHttpRequestCallback() {
      @Override public void onSuccess2(Object result) {
        if (result == null) {
          onError2(null);
        } else if (result != null) {
          feedbackSubmitted = true;
        }
      }

      @Override public void onError2(Exception e) {
        if (pollTimer != null) {
          pollTimer.cancel();
          if (resultHandler != null) {
            resultHandler.sendEmptyMessage(MSG_SKIP_ACTION);
          }
        }
      }
    });

    // A poll left from an earlier submit is stopped first, so only one poll checks the shared
    // flags.
    if (pollTimer != null) {
      pollTimer.cancel();
      pollTimer = null;
    }

    // The poll waits 3 s, then checks every second. Once more than 45 s have passed, it stops and
    // reports success if the ticket went through, otherwise failure. That first trips near 46 s,
    // before the 50 s TimeCount ends. Before then, it reports success as soon as feedbackSubmitted
    // and logUploaded are both true.
    final long startTime = System.currentTimeMillis();
    pollTimer = new Timer();
    pollTimer.schedule(new TimerTask() {
      @Override public void run() {
        if (System.currentTimeMillis() - startTime > 45000) {
          LogsUtil.log("APP-UI", "SendDebugLog send timeout!");
          pollTimer.cancel();
          if(feedbackSubmitted){
            resultHandler.sendEmptyMessage(MSG_SEND_SUCCESS);
          }else{
            resultHandler.sendEmptyMessage(MSG_SEND_FAILED);
          }
        }
        if (feedbackSubmitted && logUploaded) {
          LogsUtil.log("APP-UI", "SendDebugLog send success!");
          pollTimer.cancel();
          resultHandler.sendEmptyMessage(MSG_SEND_SUCCESS);
        }
      }
    }, 3000, 1000);
  }

  /**
   * Builds the thanks text with the confirmation ID formatted into it, showing null as empty;
   * simpleStyle drops the dialog title. The caller sets navigateAfterDismiss first, so closing
   * this dialog leaves the page.
   */
  private void showConfirmation(String confirmationId) {
    if (confirmationId == null) {
      confirmationId = "";
    }
    String content = SkinResourcesUtils.resolveString("setting_Thanks_for_your_feedback_");
    content = content + "\n" + String.format(SkinResourcesUtils.resolveString("setting_Your_confirmation_ID_is___"), confirmationId);
    String title = SkinResourcesUtils.resolveString("setting_Hint");
    if (AppConfig.simpleStyle) {
      title = "";
    }
    showWarningDialog(getActivity(), title, content, SkinResourcesUtils.resolveString("setting_Done"));
  }

  /**
   * Handles the first reply from a master device. On "200" it requests the system log file named
   * master-<name>-<time>.log, with the time in yyyyMMdd_HHmmss, and hands the result to
   * serverLogHandler.
   */
  FirmwareLogCat.IHandlerRequest masterLogHandler = new FirmwareLogCat.IHandlerRequest() {
    @Override public void onSuccess(DeviceItem deviceItem, String result) {
      // A log download starts only when the device answers exactly "200". Any other answer is
      // counted as a finished log.
      if (!StringUtils.isEmpty(result) && result.equals("200")) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = "master-" + deviceItem.name + "-" + sdf.format(new Date()) + ".log";
        FirmwareLogCat.fetchSysLog(fileName, deviceItem, serverLogHandler);
      } else {
        countLogDone();
      }
    }

    // A failed request still counts toward the expected total, so an unreachable device does not
    // hold back the upload.
    @Override public void onFailure(Throwable error) {
      LogsUtil.log("APP-UI", "privateSysLogHandler onFailed: " + error.getMessage());
      countLogDone();
    }
  };

  /**
   * Same flow as masterLogHandler, applied to a slave: the file name carries both the master and
   * slave names, and the log fetch is sent to the master device.
   */
  FirmwareLogCat.IOtherHandlerRequest slaveLogHandler = new FirmwareLogCat.IOtherHandlerRequest() {
    @Override public void onSuccess(DeviceItem masterDevice, DeviceItem slaveDevice, String result) {
      if (!StringUtils.isEmpty(result) && result.equals("200")) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = "slave-" + masterDevice.name + "-" + slaveDevice.name + "-" + sdf.format(
            new Date()) + ".log";
        FirmwareLogCat.fetchSysLog(fileName, masterDevice, serverLogHandler);
      } else {
        countLogDone();
      }
    }

    @Override public void onFailure(Throwable error) {
      countLogDone();
    }
  };

  /**
   * Receives the outcome of each system log fetch. Success is counted here and failure goes
   * through countLogDone, so each expected log adds one to receivedLogCount either way.
   */
  FirmwareLogCat.IHandlerRequest serverLogHandler = new FirmwareLogCat.IHandlerRequest() {
    @Override public void onSuccess(DeviceItem masterDevice, String result) {
      receivedLogCount++;
      // Failures from any handler also increment receivedLogCount; this path and countLogDone
      // start the upload. The upload begins once the count reaches expectedLogCount.
      if (receivedLogCount >= expectedLogCount) {
        // The upload runs on its own thread. Its callback only sets confirmationId and
        // logUploaded; the poll reports the result.
        new Thread(new Runnable() {
          @Override public void run() {
            try {
              String userId = WAApplication.instance.getShortPackageName().replaceAll(" ", "");
              String subject = subjectInput.getText().toString();
              String description = descriptionInput.getText().toString();
              String email = emailInput.getText().toString();
              LogInfoItem logInfoItem = new LogInfoItem();
              logInfoItem.appName = userId;
              logInfoItem.subject = subject;
              logInfoItem.email = email;
              logInfoItem.description = description;
              LogSendServerRequest.sendLogs(logInfoItem, new IOkHttpRequestCallback() {
                @Override public void onSuccess2(Object result) {
                  super.onSuccess2(result);
                  // A null response goes to onError2, which only logs, so logUploaded stays false
                  // and the poll ends at its timeout.
                  if (result == null) {
                    onError2(new Exception("error"));
                  } else {
                    OkHttpResponseItem responseItem = (OkHttpResponseItem) result;
                    if (responseItem == null) {
                      onError2(new Exception("error"));
                    } else {
                      confirmationId = responseItem.body;
                      logUploaded = true;
                      LogsUtil.log("APP-UI", "uploadLogs onSuccess: " + responseItem.body);
                    }
                  }
                }

                @Override public void onError2(Exception error) {
                  super.onError2(error);
                  if (error != null) {
                    LogsUtil.log("APP-UI", "uploadLogs onFailure: " + error.getMessage());
                  }
                }
              });
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }).start();
      }
    }

    @Override public void onFailure(Throwable error) {
      LogsUtil.log("APP-UI", "sysLogHandler onfailed: " + error.getMessage());
      countLogDone();
    }
  };

  /**
   * Counts a log that finished without producing a file. For example, with expectedLogCount at 5,
   * the fifth counted log reaches 5 >= 5 and starts uploadLogsOnly.
   */
  private void countLogDone() {
    receivedLogCount++;
    if (receivedLogCount >= expectedLogCount) {
      uploadLogsOnly();
    }
  }

  // Upload logs to server without trying to send device logs
  private void uploadLogsOnly() {
    // Reads the current form text and sets appName to the short package name with spaces removed,
    // then sends it with LogSendServerRequest. On success it stores the response body as
    // confirmationId and sets logUploaded; on failure it only logs, so the poll runs on to its
    // timeout.
    new Thread(new Runnable() {
      @Override public void run() {
        try {
          String userId = WAApplication.instance.getShortPackageName().replaceAll(" ", "");
          String subject = subjectInput.getText().toString();
          String description = descriptionInput.getText().toString();
          String email = emailInput.getText().toString();
          LogInfoItem logInfoItem = new LogInfoItem();
          logInfoItem.appName = userId;
          logInfoItem.subject = subject;
          logInfoItem.email = email;
          logInfoItem.description = description;
          LogSendServerRequest.sendLogs(logInfoItem, new IOkHttpRequestCallback() {
            @Override public void onSuccess2(Object result) {
              super.onSuccess2(result);
              if (result == null) {
                onError2(new Exception("error"));
              } else {
                OkHttpResponseItem responseItem = (OkHttpResponseItem) result;
                if (responseItem == null) {
                  onError2(new Exception("error"));
                } else {
                  confirmationId = responseItem.body;
                  logUploaded = true;
                  LogsUtil.log("APP-UI", "uploadLogs onSuccess: " + responseItem.body);
                }
              }
            }

            @Override public void onError2(Exception error) {
              super.onError2(error);
              if (error != null) {
                LogsUtil.log("APP-UI", "uploadLogs onFailure: " + error.getMessage());
              }
            }
          });
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  @Override
  public void applyTheme() {
    applyThemeForMode();
  }

  /**
   * Sets the default palette from GlobalUIConfig. The back icon is wrapped and tinted with a state
   * list built from the header text color and its highlight color, and the back button is left
   * unchanged if either the drawable or the list is null.
   */
  private void applyBaseColors() {
    rootView.setBackgroundColor(GlobalUIConfig.contentBgColor);
    if (headerView != null) {
      headerView.setBackgroundColor(GlobalUIConfig.headerBgColor);
    }
    if (titleView != null) {
      titleView.setTextColor(GlobalUIConfig.headerTextColor);
    }
    Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
    drawable = SkinResourcesUtils.wrapDrawable(drawable);
    ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTextColor, GlobalUIConfig.headerTextHighlightColor);
    if (colorStateList != null && drawable != null) {
      drawable = SkinResourcesUtils.tintDrawableWithList(drawable, colorStateList);
      backButton.setTextColor(colorStateList);
      backButton.setBackground(drawable);
    }
    if (feedbackLabel != null) {
      // The label gets a fixed resource color here; simpleStyle and customStyle replace it.
      int textColor = resources.getColor(R.color.color_505050);
      feedbackLabel.setTextColor(textColor);
    }
    subjectInput.setTextColor(GlobalUIConfig.contentTextColor);
    emailInput.setTextColor(GlobalUIConfig.contentTextColor);
    descriptionInput.setTextColor(GlobalUIConfig.contentTextColor);
    ColorStateList buttonColors = SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTextColor, GlobalUIConfig.headerTextHighlightColor);
    if (moreButton != null && buttonColors != null) {
      moreButton.setTextColor(colorStateList);
    }
    if (divider1 != null) {
      divider1.setBackgroundColor(GlobalUIConfig.themeColor);
    }
    if (divider2 != null) {
      divider2.setBackgroundColor(GlobalUIConfig.themeColor);
    }
    if (divider3 != null) {
      divider3.setBackgroundColor(GlobalUIConfig.themeColor);
    }
  }

  /**
   * Applies the base colors, then the simpleStyle overrides, or the customStyle overrides when
   * simpleStyle is off, so simpleStyle wins when both are set.
   */
  private void applyThemeForMode() {
    applyBaseColors();
    if (AppConfig.simpleStyle) {
      if (feedbackLabel != null) {
        feedbackLabel.setTextColor(GlobalUIConfig.contentTextColor);
      }
      if (divider1 != null) {
        divider1.setBackgroundColor(GlobalUIConfig.themeColor);
      }
      if (divider2 != null) {
        divider2.setBackgroundColor(GlobalUIConfig.themeColor);
      }
      if (divider3 != null) {
        divider3.setBackgroundColor(GlobalUIConfig.themeColor);
      }
    } else if (AppConfig.customStyle) {
      if (headerView != null) {
        headerView.setBackgroundColor(GlobalUIConfig.titleBarColor);
      }
      rootView.setBackgroundColor(GlobalUIConfig.pageBgColor);
      if (feedbackLabel != null) {
        feedbackLabel.setTextColor(GlobalUIConfig.primaryTextColor);
        // setTextSize with unit 0 (TypedValue.COMPLEX_UNIT_PX) uses the dimension's pixel value as
        // it is, with no second scaling.
        float fontSize = getResources().getDimension(R.dimen.font_18);
        feedbackLabel.setTextSize(0, fontSize);
      }
      if (divider1 != null) {
        divider1.setBackgroundColor(GlobalUIConfig.accentColor);
      }
      if (divider2 != null) {
        divider2.setBackgroundColor(GlobalUIConfig.accentColor);
      }
      if (divider3 != null) {
        divider3.setBackgroundColor(GlobalUIConfig.accentColor);
      }
      subjectInput.setTextColor(GlobalUIConfig.primaryTextColor);
      float inputFontSize = getResources().getDimension(R.dimen.font_15);
      subjectInput.setTextSize(0, inputFontSize);
      emailInput.setTextColor(GlobalUIConfig.primaryTextColor);
      emailInput.setTextSize(0, inputFontSize);
      descriptionInput.setTextColor(GlobalUIConfig.primaryTextColor);
      descriptionInput.setTextSize(0, inputFontSize);
      float buttonFontSize = getResources().getDimension(R.dimen.font_20);
      moreButton.setTextSize(0, buttonFontSize);
      titleView.setTextSize(0, buttonFontSize);
      String settingFeedback = SkinResourcesUtils.resolveString("setting_SEND_US_FEEDBACK");
      titleView.setText(settingFeedback.toUpperCase());
    }
  }

  // Shows a simple warning/info dialog
  private void showWarningDialog(Context context, String title, String message, String buttonText) {
    // A showing dialog of the same kind is dismissed first. Both variants read
    // navigateAfterDismiss when the button is pressed, not when the dialog is built, so a hint
    // shown after a success also leaves the page.
    if (AppConfig.customStyle) {
      if (linkWarningDialog != null && linkWarningDialog.isShowing()) {
        linkWarningDialog.dismiss();
        linkWarningDialog = null;
      }
      linkWarningDialog = new DlgLinkWarningNew(context);
      linkWarningDialog.hideCancelButton();
      linkWarningDialog.setTitleText(title);
      linkWarningDialog.setAliasText(message);
      linkWarningDialog.setConfirmText(buttonText);
      linkWarningDialog.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
        @Override public void onConfirm(Dialog dialog) {
          dialog.dismiss();
          if (navigateAfterDismiss) {
            if (finishActivityOnClose) {
              getActivity().finish();
            } else {
              FragTabUtils.popBackStack2(getActivity());
            }
          }
        }

        @Override public void onCancel(Dialog dialog) {
          dialog.dismiss();
        }
      });
      linkWarningDialog.show();
    } else {
      if (messageDialog != null && messageDialog.isShowing()) {
        messageDialog.dismiss();
        messageDialog = null;
      }
      // This variant cannot be closed by Back or an outside tap; only its single button closes it.
      messageDialog = new MessageDialog(context, R.style.CustomDialog);
      messageDialog.show();
      messageDialog.setTitleText(title);
      messageDialog.setMessageText(message);
      messageDialog.setSingleButtonTextAndColor(buttonText, GlobalUIConfig.themeColor);
      messageDialog.setTwoButtonMode(false);
      messageDialog.setCanceledOnTouchOutside(false);
      messageDialog.setCancelable(false);
      messageDialog.setSingleButtonListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          messageDialog.dismiss();
          if (navigateAfterDismiss) {
            if (finishActivityOnClose) {
              getActivity().finish();
            } else {
              FragTabUtils.popBackStack2(getActivity());
            }
          }
        }
      });
    }
  }

  // Shows confirm dialog
  private void showConfirmDialog(final LogInfoItem item, Context context, String title, String message,
      String cancelText, String confirmText) {
    // In this branch sending is wired to the listener's onCancel callback, while onConfirm only
    // closes the dialog; setButtonTexts receives the confirm text first.
    if (AppConfig.customStyle) {
      if (linkWarningDialog != null && linkWarningDialog.isShowing()) {
        linkWarningDialog.dismiss();
        linkWarningDialog = null;
      }
      linkWarningDialog = new DlgLinkWarningNew(context);
      linkWarningDialog.setTitleText(title);
      linkWarningDialog.setAliasText(message);
      linkWarningDialog.setButtonTexts(confirmText, cancelText);
      linkWarningDialog.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
        @Override public void onConfirm(Dialog dialog) {
          dialog.dismiss();
        }

        @Override public void onCancel(Dialog dialog) {
          dialog.dismiss();
          sendFeedback(item);
        }
      });
      linkWarningDialog.show();
    } else {
      if (messageDialog != null && messageDialog.isShowing()) {
        messageDialog.dismiss();
        messageDialog = null;
      }
      messageDialog = new MessageDialog(context, R.style.CustomDialog);
      messageDialog.show();
      messageDialog.setTitleText(title);
      messageDialog.setMessageText(message);
      messageDialog.setCancelButtonTextAndColor(cancelText, GlobalUIConfig.accentColor);
      messageDialog.setOptionButtonTextAndColor(confirmText, GlobalUIConfig.accentColor);
      messageDialog.setTwoButtonMode(true);
      messageDialog.setCanceledOnTouchOutside(false);
      // onOption sends the feedback; onCancel only closes the dialog.
      messageDialog.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {
        @Override public void onCancel() {
          messageDialog.dismiss();
        }

        @Override public void onOption() {
          messageDialog.dismiss();
          sendFeedback(item);
        }
      });
    }
  }

  // Builds JSON ticket and sends the feedback
  private void sendFeedback(LogInfoItem item) {
    // The JSON is built before the delay, so it holds the form as the user confirmed it even if
    // the fields change during the wait.
    final String ticketJson = buildTicketJson(item);
    WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("setting_Please_wait"));
    DeviceDebugLogManager.getInstance();
    // Loading stays visible until resultHandler hides it; device debug tasks are started first,
    // and the submit runs 5 s later.
    DeviceDebugLogManager.runDebugTasks();
    delayHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        submitFeedback(ticketJson);
      }
    }, 5000);

  }

  /**
   * Created on the fragment's thread, so results posted from the Timer and upload threads are
   * handled there. Every message cancels the countdown and hides loading. Every case except the
   * customStyle skip path, which returns early, then resets feedbackSubmitted, logUploaded and
   * confirmationId for the next send.
   */
  private Handler resultHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (actionTimer != null) {
        actionTimer.cancel();
      }
      WAApplication.instance.showLoading(getActivity(), false, null);
      switch (msg.what) {
        case MSG_SEND_SUCCESS:
          // A success with no confirmation ID, as when the ticket went through but the upload
          // never returned, is shown as a failure.
          if (!TextUtils.isEmpty(confirmationId)) {
            navigateAfterDismiss = true;
            // The saved draft is cleared and the form emptied, and navigateAfterDismiss makes the
            // confirmation dialog's button leave the page.
            FeedbackSharePref.getInstance().clearFeedback();
            showConfirmation(confirmationId);
            subjectInput.setText("");
            emailInput.setText("");
            descriptionInput.setText("");
          } else {
            if (AppConfig.customStyle) {
              showWarningDialog(getActivity(), SkinResourcesUtils.resolveString("setting_Hint"),
                  SkinResourcesUtils.resolveString("setting_Debug_log_sending_failed_"),
                  SkinResourcesUtils.resolveString("setting_Cancel"));
            } else {
              String failText = SkinResourcesUtils.resolveString("content_Fail");
              Toast.makeText(getActivity(), failText, Toast.LENGTH_SHORT).show();
            }
          }
          break;
        case MSG_SEND_FAILED:
          if (AppConfig.customStyle) {
            showWarningDialog(getActivity(), SkinResourcesUtils.resolveString("setting_Hint"),
                SkinResourcesUtils.resolveString("setting_Debug_log_sending_failed_"),
                SkinResourcesUtils.resolveString("setting_Cancel"));
          } else {
            String failText = SkinResourcesUtils.resolveString("content_Fail");
            Toast.makeText(getActivity(), failText, Toast.LENGTH_SHORT).show();
          }
          break;
        case MSG_SKIP_ACTION:
          // The typed form is saved as a draft through FeedbackSharePref.
          LogInfoItem savedItem = new LogInfoItem();
          savedItem.subject = subjectInput.getText().toString();
          savedItem.email = emailInput.getText().toString();
          savedItem.description = descriptionInput.getText().toString();
          FeedbackSharePref.getInstance().saveFeedback(savedItem);
          if (AppConfig.customStyle) {
            // Returning here also skips the flag reset at the end of handleMessage.
            return;
          }
          if (finishActivityOnClose) {
            getActivity().finish();
          } else {
            FragTabUtils.popBackStack2(getActivity());
          }
          break;
      }
      feedbackSubmitted = false;
      logUploaded = false;
      confirmationId = "";
    }
  };

  @Override
  public void onDestroy() {
    // The countdown, the poll timer, the delayed submit and pending results are all stopped here.
    if (actionTimer != null) {
      actionTimer.cancel();
    }
    if (pollTimer != null) {
      pollTimer.cancel();
      pollTimer = null;
    }
    delayHandler.removeCallbacksAndMessages(null);
    resultHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * Countdown started by submitFeedback with 50000 ms total and 1000 ms ticks; ticks do nothing,
   * and only the end matters.
   */
  class TimeCount extends CountDownTimer {
    public TimeCount(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);// Params: total time, interval
    }

    /**
     * Reports failure when the countdown runs out before resultHandler cancels it.
     */
    @Override public void onFinish() {
      LogsUtil.log("APP-UI", "SendDebugLog action timeout!");
      resultHandler.sendEmptyMessage(MSG_SEND_FAILED);
    }

    @Override public void onTick(long millisUntilFinished) {
    }
  }
}
