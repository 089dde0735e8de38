/*
 * Shows a feedback form with subject, name, email, music service, issue type and description
 * fields, styles it from GlobalUIConfig, and sends the entry through FeedBackManager. When the
 * activity is created, the ticket field definitions are fetched in the background and kept in
 * tickets. Tapping the issue type row either reuses those definitions or fetches them under a
 * loading indicator, then fills a list dialog; the picked option is stored in selectedOption and
 * shown in issueTypeText. Submit checks the fields in a fixed order, builds a LogInfoItem, and
 * reports the outcome as a toast through resultHandler, popping the back stack on success.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.feedback.CustomFieldOptions;
import com.galsaza.action.feedback.FeedBackManager;
import com.galsaza.action.feedback.FeedBackUtil;
import com.galsaza.action.feedback.FeedbackRequestAction;
import com.galsaza.action.feedback.FeedbackTicket;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.dlg.DlgListOption;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.List;
import java.util.Locale;

/**
 * Implements IInitView, whose initViews, bindListeners and setupTheme are called here, in that
 * order, from onCreateView.
 */
public class SubmitFeedbackFragment extends Fragment implements IInitView {

    public interface OnOptionClickListener {
    }

    private View rootView;
    private View headerView;

    private TextView titleText;
    Button backButton;
    Button moreButton;

    private EditText subjectEdit;
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText musicServiceEdit;
    private EditText descriptionEdit;
    private RelativeLayout issueTypeLayout;
    private TextView issueTypeText;
    private TextView issueLabel;
    private TextView descriptionLabel;
    private TextView retailerText;
    private TextView musicServiceLabel;

    /**
     * Request code carried through the issue type click, ticket loading and option dialog paths;
     * it is the only case each of those switch statements handles, so its value just has to match
     * across them.
     */
    private final int issueTypeCode = 1;

    private DlgListOption optionDialog;
    /**
     * Field definitions from the server; null until a fetch succeeds, which handleIssueTypeClick
     * uses to decide whether to fetch again.
     */
    private List<FeedbackTicket> tickets;
    /**
     * Option last picked in the issue type dialog; submitFeedback reads its value into the
     * request.
     */
    private CustomFieldOptions selectedOption;
    private Resources resources = null;
    /**
     * Main-thread handler for the two-second submit button re-enable and the submit loading
     * timeout; onDestroy removes only the timeout task from it.
     */
    private Handler handler = new Handler();

    public SubmitFeedbackFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so when the fragment's view is recreated the
        // same tree is reused and the setup steps below run on it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_submit_feedback, null);
        }

        // Order matters: bindListeners and setupTheme use the views that initViews looks up, and
        // would hit null fields if run first.
        initViews();
        bindListeners();
        setupTheme();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prefetches ticket fields so the issue type dialog can usually open without a wait; if
        // this fetch fails, tickets stays null and the first issue type tap fetches again.
        requestFeedbackTickets();
    }

    private void requestFeedbackTickets() {
        FeedbackRequestAction.fetchTicketFields(new FeedbackRequestAction.IOnFeedbackListener() {
            @Override
            public void onTicketFieldsLoaded(List<FeedbackTicket> tickets) {
                SubmitFeedbackFragment.this.tickets = tickets;
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();

        headerView = rootView.findViewById(R.id.vheader);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);

        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        issueTypeText = rootView.findViewById(R.id.tv_issue_type);
        issueLabel = rootView.findViewById(R.id.tv_issue_label);
        descriptionLabel = rootView.findViewById(R.id.tvdescrip);
        retailerText = rootView.findViewById(R.id.tv_retailer);


        subjectEdit = rootView.findViewById(R.id.et_subject);
        nameEdit = rootView.findViewById(R.id.et_name);
        emailEdit = rootView.findViewById(R.id.et_email);
        musicServiceEdit = (EditText) rootView.findViewById(R.id.et_music_service);
        descriptionEdit = rootView.findViewById(R.id.et_desc);
        issueTypeLayout = rootView.findViewById(R.id.rl_issue_type);

        musicServiceLabel = (TextView) rootView.findViewById(R.id.setting_Music_Service_);
        // This label is null-checked before use, unlike the other views here, which are used
        // unchecked and so must exist in the layout.
        if (musicServiceLabel != null) {
            musicServiceLabel.setText(SkinResourcesUtils.resolveString("setting_Music_Service_"));
        }


        musicServiceEdit.setHint(SkinResourcesUtils.resolveString("Ex:Spotify, music stored on Phone, NAS, etc*"));


        nameEdit.setHint(SkinResourcesUtils.resolveString("setting_Your_name_"));
        descriptionLabel.setText(SkinResourcesUtils.resolveString("setting_Description_"));
        issueLabel.setText(SkinResourcesUtils.resolveString("setting_Issue_Type_"));

        descriptionEdit.setHint(SkinResourcesUtils.resolveString("setting_Please_enter_the_details_of_your_request__A_member_of_our_support_staff_will_respond_as_soon_as_poss"));
        titleText.setText(SkinResourcesUtils.resolveString("setting_Feedback").toUpperCase());
        emailEdit.setHint(SkinResourcesUtils.resolveString("setting_Your_email_address") + "*");
        // All asterisks in the resolved subject string are removed before one is appended, so the
        // hint ends with exactly one, e.g. "Subject*" from either "Subject" or "Subject*".
        subjectEdit.setHint(SkinResourcesUtils.resolveString("setting_Subject").replaceAll("\\*", "") + "*");

        // The header's more button serves as the Submit action: it is made visible, relabeled, and
        // has its background removed.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setText(SkinResourcesUtils.resolveString("setting_Submit"));
        moreButton.setBackground(null);
    }

    @Override
    public void bindListeners() {
        // Returning true consumes every touch that reaches the root, so such touches are not
        // passed on to views beneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With entries on the back stack, only this level is popped through FragTabUtils;
                // with none, the whole activity is finished.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                int count = fragmentManager.getBackStackEntryCount();
                if (count > 0) {
                    FragTabUtils.popBackStack2(getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for two seconds after each tap, so repeated taps within
                // that window do not send the form twice; it is re-enabled whether or not
                // validation passed.
                moreButton.setEnabled(false);
                submitFeedback();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moreButton.setEnabled(true);
                    }
                }, 2000);
            }
        });
        issueTypeLayout.setOnClickListener(issueTypeClickListener);
    }

    @Override
    public void setupTheme() {
        applyTheme();
    }

    public void applyTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        // Header and title are null-checked, but the fields below are not.
        if (headerView != null) {
            headerView.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        }

        if (titleText != null) {
            titleText.setTextColor(GlobalUIConfig.headerTextColor);
        }

        nameEdit.setTextColor(GlobalUIConfig.contentTextColor);
        emailEdit.setTextColor(GlobalUIConfig.contentTextColor);
        descriptionEdit.setTextColor(GlobalUIConfig.contentTextColor);
        musicServiceEdit.setTextColor(GlobalUIConfig.contentTextColor);
        subjectEdit.setTextColor(GlobalUIConfig.contentTextColor);
        issueTypeText.setTextColor(GlobalUIConfig.secondaryTextColor);

        issueLabel.setTextColor(GlobalUIConfig.contentTextColor);
        descriptionLabel.setTextColor(GlobalUIConfig.contentTextColor);

        // The back icon is wrapped and tinted with a colour list built from the header text and
        // accent colours; if either the drawable or the list cannot be made, the back button keeps
        // its layout styling.
        Drawable targetDrawable = SkinResourcesUtils
                .wrapDrawable((WAApplication.instance.getResources()).getDrawable(R.drawable.select_icon_menu_back));
        ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTextColor,
                GlobalUIConfig.accentColor);
        if (csl != null && targetDrawable != null) {
            targetDrawable = SkinResourcesUtils.tintDrawableWithList(targetDrawable, csl);

            backButton.setTextColor(csl);
            backButton.setBackground(targetDrawable);
        }

        // Same two colours as the back button, rebuilt as a list for the Submit text.
        ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTextColor, GlobalUIConfig.accentColor);
        if (moreButton != null && colorStateList != null) {
            moreButton.setTextColor(colorStateList);
        }
    }

    private View.OnClickListener issueTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the issue type row is given this listener in bindListeners, so only its id is
            // matched.
            switch (v.getId()) {
                case R.id.rl_issue_type:
                    handleIssueTypeClick(issueTypeCode);
                    break;
            }
        }
    };

    private void handleIssueTypeClick(int code) {

        // With no ticket fields yet, the click is deferred: loadTickets fetches them and calls
        // back into this method with the same code once they arrive.
        if (tickets == null) {
            loadTickets(code);
        } else {
            switch (code) {
                case issueTypeCode:
                    // Looks up the ticket field whose title equals "Issue Type" exactly
                    // (case-sensitive) and lists its options in the dialog.
                    List<CustomFieldOptions> options = findTicketByName("Issue Type").getCustomFieldOptions();
                    showOptionDialog(code, options);
                    break;
            }
        }
    }

    private FeedbackTicket findTicketByName(String name) {
        // Linear scan returning the first ticket whose title equals name, or null when none
        // matches.
        for (int i = 0; i < tickets.size(); i++) {
            if (tickets.get(i).getTitle().equals(name)) {
                return tickets.get(i);
            }
        }
        return null;
    }

    private void loadTickets(int code) {
        // The loading indicator is shown, and a separate handler hides it after 15 * 1000 = 15000
        // ms whether or not the fetch has finished, so a fetch that never answers does not leave
        // it up.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("playview_Loading____"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);

        FeedbackRequestAction.fetchTicketFields(new FeedbackRequestAction.IOnFeedbackListener() {
            @Override
            public void onTicketFieldsLoaded(List<FeedbackTicket> tickets) {
                // Stores the fields, hides the indicator and re-enters handleIssueTypeClick, which
                // takes the dialog branch when the delivered list is non-null.
                SubmitFeedbackFragment.this.tickets = tickets;
                WAApplication.instance.showLoading(getActivity(), false, null);
                handleIssueTypeClick(code);
            }

            @Override
            public void onError(Throwable e) {
                // On failure only the indicator is hidden; tickets stays as it was, so the next
                // tap fetches again.
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    private void showOptionDialog(final int code, List<CustomFieldOptions> options) {
        // A new dialog is built on every call with the given options; its listener closes it and,
        // for the issue type code, records the option and shows its label.
        optionDialog = new DlgListOption(getActivity(), options);
        optionDialog.setOptionClickListener(new SubmitRequestFragment.OnOptionClickListener() {
            @Override
            public void onOptionClick(com.galsaza.action.feedback.CustomFieldOptions option) {
                optionDialog.dismiss();
                switch (code) {
                    case issueTypeCode:
                        selectedOption = option;
                        issueTypeText.setText(option.getLabel());
                        break;
                }
            }
        });

        if (!optionDialog.isShowing()) {
            optionDialog.show();
        }
    }

    /**
     * Hides the submit loading indicator; it is posted on handler rather than a fresh Handler so
     * that onDestroy can cancel it.
     */
    private Runnable loadingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    private void submitFeedback() {
        String subject = subjectEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String from = emailEdit.getText().toString();
        // The issue type row's displayed label is what the empty check below tests as device; the
        // value actually sent is taken from selectedOption.
        String device = issueTypeText.getText().toString();
        String musicService = musicServiceEdit.getText().toString();
        String description = descriptionEdit.getText().toString();

        FragmentActivity act = getActivity();
        // Nothing is checked or sent when the fragment is not attached to an activity.
        if (act != null) {
            String separtor = StringUtils.getSeparator();
            // Checks run in the order name, email, subject, issue type, description, then email
            // format, and only the first failure is toasted; each message joins the "please enter"
            // text and the field label, asterisks removed, with StringUtils.getSeparator().
            if (TextUtils.isEmpty(name)) {
                WAApplication.instance.showToast(act, true, SkinResourcesUtils.resolveString("setting_Please_enter") + separtor + SkinResourcesUtils.resolveString("setting_Your_name_").replace("*", ""));
            } else if (TextUtils.isEmpty(from)) {
                WAApplication.instance.showToast(act, true, SkinResourcesUtils.resolveString("setting_Please_enter") + separtor + SkinResourcesUtils.resolveString("setting_Your_email").replace("*", ""));
            } else if (TextUtils.isEmpty(subject)) {
                WAApplication.instance.showToast(act, true, SkinResourcesUtils.resolveString("setting_Please_enter") + separtor + SkinResourcesUtils.resolveString("setting_Subject").replace("*", ""));
            } else if (TextUtils.isEmpty(device)) {
                WAApplication.instance.showToast(act, true, SkinResourcesUtils.resolveString("setting_Please_enter") + separtor + SkinResourcesUtils.resolveString("setting_Issue_Type_").replace("*", ""));
            } else if (TextUtils.isEmpty(description)) {
                WAApplication.instance.showToast(act, true, SkinResourcesUtils.resolveString("setting_Please_enter") + separtor + SkinResourcesUtils.resolveString("setting_Description_").replace("*", ""));
            } else if (!StringUtils.isEmailValid(from)) {
                WAApplication.instance.showToast(act, true, SkinResourcesUtils.resolveString("setting_Please_enter_a_valid_email_address_"));
            } else {
                WAApplication.instance.showLoading(act, true, SkinResourcesUtils.resolveString("playview_Loading____"));

                // 1000 * 60 * 2 = 120000 ms, two minutes, after which the indicator is hidden even
                // if no response has arrived.
                handler.postDelayed(loadingTimeoutTask, 1000 * 60 * 2);
                LogInfoItem item = new LogInfoItem();

                item.subject = subject;
                item.email = from;
                item.description = description;
                item.userName = name;
                item.issueType = selectedOption.getValue();
                Resources rsc = WAApplication.instance.getResources();
                Locale curLocaleBack = rsc.getConfiguration().locale;
                // The resources are switched to the "en" locale just long enough to resolve
                // app_name, so appNameKey comes from that locale's string rather than the user's;
                // the saved locale is put back right after.
                FeedBackUtil.withLocale(rsc, "en");

                item.appName = SkinResourcesUtils.resolveString("app_name");
                // Lowercases the name and replaces spaces with underscores, e.g. an app_name of
                // "My App" gives appNameKey "my_app"; other characters are kept.
                item.appNameKey = item.appName.toLowerCase().replaceAll(" ", "_");

                LogsUtil.logVerbose("NORDA-UI", "APP NAME EN: " + item.appNameKey);
                FeedBackUtil.applyLocale(rsc, curLocaleBack);

                DeviceItem deviceItem = WAApplication.instance.currentDevice;
                // Device details are attached only when a current device is set; otherwise
                // deviceInfo keeps its default.
                if (deviceItem != null) {
                    item.deviceInfo = deviceItem.deviceProperty.rawJson;
                }

                FeedBackManager fm = new FeedBackManager(item, new IOkHttpRequestCallback() {
                    @Override
                    public void onSuccess2(Object result) {
                        // The outcome toast is sent through resultHandler with code 1 for success
                        // or -1 for failure; success also leaves the form by popping the back
                        // stack, while failure keeps it filled in for another try.
                        resultHandler.sendEmptyMessage(1);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.getSupportFragmentManager().popBackStack();
                        }
                    }

                    @Override
                    public void onError2(Exception error) {
                        resultHandler.sendEmptyMessage(-1);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });

                fm.submit();
            }
        }
    }

    /**
     * Maps the result codes to a localized toast; a code other than 1 or -1 would show an empty
     * message. The application context is used, so the toast can still appear after the fragment
     * has been popped.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = "";
            switch (msg.what) {
                case -1:
                    message = SkinResourcesUtils.resolveString("setting_Submit_unsucceeded");
                    break;
                case 1:
                    message = SkinResourcesUtils.resolveString("setting_Thanks_for_your_feedback_");
                    break;
            }
            Toast.makeText(WAApplication.instance, message, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending two-minute hide of the submit loading indicator, so it does not run
        // after the fragment is gone.
        handler.removeCallbacks(loadingTimeoutTask);
    }
}
