/*
 * Shows a feedback form where the user picks an issue type and a retailer from option lists, fills
 * in text fields, and sends the result as a ticket. When its activity is created, the fragment
 * asks FeedbackRequestAction for the ticket field definitions and keeps them in tickets. Tapping a
 * row reuses that list, or fetches it again behind a loading indicator, before opening
 * DlgListOption. The chosen options are stored in issueTypeOption and retailerOption.
 * submitFeedback later reads them, together with field ids looked up by title in tickets, to build
 * the JSON body. Result toasts go through messageHandler, keyed by the message codes 1 and -1.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.galsaza.action.feedback.FeedbackRequestAction;
import com.galsaza.action.feedback.FeedbackTicket;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dlg.DlgListOption;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitRequestFragment extends Fragment implements IInitView {
    private TextView issueTypeValue;
    private TextView retailerValue;
    private EditText subjectInput;
    private EditText nameInput;
    private EditText emailInput;
    private EditText musicServiceInput;
    private EditText descriptionInput;
    private RelativeLayout issueTypeRow;
    private RelativeLayout retailerRow;
    TextView issueTypeLabel;
    TextView retailerLabel;
    TextView musicServiceLabel;
    TextView descriptionLabel;

    View headerView;
    private Button backButton;
    private Button submitButton;
    private TextView titleView;

    private View rootView;
    private List<FeedbackTicket> tickets;

    /**
     * Being final and initialised with constants, these two are compile-time constants, which is
     * what lets them serve as case labels in the switches of onRowClicked and showOptions.
     */
    private final int issueTypeId = 1;
    private final int retailerId = 2;

    private DlgListOption optionDialog;
    private CustomFieldOptions issueTypeOption;
    private CustomFieldOptions retailerOption;

    private Resources resources = null;

    /**
     * Both selector rows share this listener, and the view id picks which option list to open. A
     * tap on a view with any other id is ignored.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_issue_type:
                    onRowClicked(issueTypeId);
                    break;
                case R.id.rl_retailer:
                    onRowClicked(retailerId);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated only on the first call and reused afterwards, while the lookups,
        // listeners and theming below run again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_submit_request, null);
        }
        // initViews must run first, because bindListeners and applyTheme use the views it looks
        // up.
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prefetches the field definitions so the option rows can usually open without a wait.
        loadTickets();
    }

    private void loadTickets() {
        FeedbackRequestAction.fetchTicketFields(new FeedbackRequestAction.IOnFeedbackListener() {
            @Override
            public void onTicketFieldsLoaded(List<FeedbackTicket> tickets) {
                SubmitRequestFragment.this.tickets = tickets;
            }

            // A failure leaves tickets null, which onRowClicked treats as the signal to fetch
            // again when a row is tapped.
            @Override
            public void onError(Throwable error) {
            }
        });
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();

        headerView = rootView.findViewById(R.id.vheader);
        titleView = ((TextView) rootView.findViewById(R.id.vtitle));
        submitButton = ((Button) rootView.findViewById(R.id.vmore));
        backButton = ((Button) rootView.findViewById(R.id.vback));
        issueTypeValue = ((TextView) rootView.findViewById(R.id.tv_issue_type));
        retailerValue = ((TextView) rootView.findViewById(R.id.tv_retailer));
        subjectInput = ((EditText) rootView.findViewById(R.id.et_subject));
        nameInput = ((EditText) rootView.findViewById(R.id.et_name));
        emailInput = ((EditText) rootView.findViewById(R.id.et_email));
        musicServiceInput = ((EditText) rootView.findViewById(R.id.et_music_service));
        descriptionInput = ((EditText) rootView.findViewById(R.id.et_desc));
        issueTypeRow = ((RelativeLayout) rootView.findViewById(R.id.rl_issue_type));
        retailerRow = ((RelativeLayout) rootView.findViewById(R.id.rl_retailer));
        issueTypeLabel = (TextView) rootView.findViewById(R.id.setting_Issue_Type_);
        retailerLabel = (TextView) rootView.findViewById(R.id.setting_Retailer_);
        musicServiceLabel = (TextView) rootView.findViewById(R.id.setting_Music_Service_);
        descriptionLabel = (TextView) rootView.findViewById(R.id.setting_Description_);
        // Only the four labels are null-checked; the inputs and header views used below have no
        // checks, so the layout must provide them.
        if(issueTypeLabel != null) issueTypeLabel.setText(SkinResourcesUtils.resolveString("setting_Issue_Type_"));
        if(retailerLabel != null) retailerLabel.setText(SkinResourcesUtils.resolveString("setting_Retailer_"));
        if(musicServiceLabel != null) musicServiceLabel.setText(SkinResourcesUtils.resolveString("setting_Music_Service_"));
        if(descriptionLabel != null) descriptionLabel.setText(SkinResourcesUtils.resolveString("setting_Description_"));
        subjectInput.setHint(SkinResourcesUtils.resolveString("setting_Subject"));
        nameInput.setHint(SkinResourcesUtils.resolveString("setting_Your_name_"));
        emailInput.setHint(SkinResourcesUtils.resolveString("setting_Your_email"));
        descriptionInput.setHint(SkinResourcesUtils.resolveString("setting_Please_enter_the_details_of_your_request__A_member_of_our_support_staff_will_respond_as_soon_as_poss"));
        musicServiceInput.setHint(SkinResourcesUtils.resolveString("Ex:Spotify, music stored on Phone, NAS, etc*"));
        titleView.setText(SkinResourcesUtils.resolveString("setting_Feedback").toUpperCase());
        // The header button with id vmore acts as the submit button on this page, shown with text
        // and with its background removed.
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setBackground(null);
        submitButton.setText(SkinResourcesUtils.resolveString("setting_Submit"));
    }

    @Override
    public void bindListeners() {
        // Consume touches so they do not reach the views underneath this page
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewBack) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disable the button briefly to prevent double submissions
                submitButton.setEnabled(false);
                submitFeedback();
                // The 2000 ms timer re-enables the button whether or not the asynchronous request
                // has finished. A validation failure returns at once, yet the button still stays
                // disabled for the full two seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitButton.setEnabled(true);
                    }
                }, 2000);
            }
        });
        issueTypeRow.setOnClickListener(rowClickListener);
        retailerRow.setOnClickListener(rowClickListener);
    }

    @Override
    public void applyTheme() {
        applyThemeColors();
    }

    /**
     * Header background and title colours come from GlobalUIConfig. The back icon is wrapped so it
     * can be tinted, then tinted with a colour list built from the title colour and the pressed
     * title colour, and the same list colours the back button's text.
     */
    private void applyThemeColors() {
        if (headerView != null) {
            headerView.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        }
        if (titleView != null) {
            titleView.setTextColor(GlobalUIConfig.headerTitleColor);
        }

        Resources resource = WAApplication.instance.getResources();
        Drawable drawable = resource.getDrawable(R.drawable.select_icon_menu_back);
        drawable = SkinResourcesUtils.wrapDrawable(drawable);
        ColorStateList backButtonColors = SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTitleColor, GlobalUIConfig.headerTitlePressedColor);
        // Both the list and the drawable must be non-null; otherwise the back button keeps the
        // styling from its layout.
        if (backButtonColors != null && drawable != null) {
            drawable = SkinResourcesUtils.tintDrawableWithList(drawable, backButtonColors);
            backButton.setTextColor(backButtonColors);
            backButton.setBackground(drawable);
        }
        ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTitleColor, GlobalUIConfig.headerTitlePressedColor);
        if (submitButton != null && colorStateList != null) {
            submitButton.setTextColor(backButtonColors);
        }
    }

    public boolean isValidEmail(String email) {
        String regEx1 = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(regEx1);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With tickets loaded, the definition titled "Issue Type" or "Retailer" supplies the options
     * to list. Without them, the list is fetched first, and this method is called again from the
     * success callback, which then takes the else branch.
     */
    private void onRowClicked(int type) {
        if (tickets == null) {
            loadTicketsThenShowOptions(type);
        } else {
            switch (type) {
                case issueTypeId:
                    FeedbackTicket issueTypeTicket = findTicket("Issue Type");
                    showOptions(type, issueTypeTicket.getCustomFieldOptions());
                    break;
                case retailerId:
                    FeedbackTicket retailerTicket = findTicket("Retailer");
                    showOptions(type, retailerTicket.getCustomFieldOptions());
                    break;
            }
        }
    }

    /**
     * Linear scan that returns the first definition whose title equals the argument exactly, case
     * included, or null when none does. tickets must be non-null when this is called.
     */
    private FeedbackTicket findTicket(String title) {
        FeedbackTicket ticket = null;
        for (int i = 0; i < tickets.size(); ++i) {
            if (tickets.get(i).getTitle().equals(title)) {
                ticket = tickets.get(i);
                break;
            }
        }
        return ticket;
    }

    private void loadTicketsThenShowOptions(final int type) {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("playview_Loading____"));

        // Hide the loading indicator after a timeout in case no response arrives
        Handler handler = new Handler();
        // The callbacks below do not cancel this timer, so it always fires after 15 * 1000 = 15000
        // ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);
        FeedbackRequestAction.fetchTicketFields(new FeedbackRequestAction.IOnFeedbackListener() {
            @Override
            public void onTicketFieldsLoaded(List<FeedbackTicket> tickets) {
                SubmitRequestFragment.this.tickets = tickets;
                WAApplication.instance.showLoading(getActivity(), false, null);
                // Calling back into onRowClicked now finds tickets set and opens the option list
                // for the same row that was tapped.
                onRowClicked(type);
            }

            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * A fresh dialog is built for each tap from the given options. Choosing an option dismisses
     * the dialog and records the choice for its row, both as the object later read by
     * buildCustomFields and as the name shown in the row.
     */
    private void showOptions(final int type, List<CustomFieldOptions> options) {
        optionDialog = new DlgListOption(this.getActivity(), options);
        optionDialog.setOptionClickListener(new OnOptionClickListener() {
            @Override
            public void onOptionClick(CustomFieldOptions option) {
                optionDialog.dismiss();
                switch (type) {
                    case issueTypeId:
                        issueTypeOption = option;
                        issueTypeValue.setText(option.getName());
                        break;
                    case retailerId:
                        retailerOption = option;
                        retailerValue.setText(option.getName());
                        break;
                }
            }
        });
        if (!optionDialog.isShowing()) {
            optionDialog.show();
        }
    }

    /**
     * Checks run in a fixed order: subject, name, email, music service, description, then email
     * format. The first failure shows a single toast and stops, so at most one message appears per
     * tap.
     */
    private void submitFeedback() {
        String subject = subjectInput.getText().toString();
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String musicService = musicServiceInput.getText().toString();
        String description = descriptionInput.getText().toString();

        if (TextUtils.isEmpty(subject)) {
            // The prompt is the "setting_Please_enter" format filled with the field's label, with
            // every asterisk removed. For a label such as "Subject*", the argument becomes
            // "Subject".
            Toast.makeText(this.getActivity(), String.format(SkinResourcesUtils.resolveString("setting_Please_enter"), SkinResourcesUtils.resolveString("setting_Subject").replace("*", "")), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this.getActivity(), String.format(SkinResourcesUtils.resolveString("setting_Please_enter"), SkinResourcesUtils.resolveString("setting_Your_name_").replace("*", "")), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this.getActivity(), String.format(SkinResourcesUtils.resolveString("setting_Please_enter"), SkinResourcesUtils.resolveString("setting_Your_email").replace("*", "")), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(musicService)) {
            Toast.makeText(this.getActivity(), String.format(SkinResourcesUtils.resolveString("setting_Please_enter"), SkinResourcesUtils.resolveString("setting_Music_Service_").replace("*", "")), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(description)) {
            Toast.makeText(this.getActivity(), String.format(SkinResourcesUtils.resolveString("setting_Please_enter"), SkinResourcesUtils.resolveString("setting_Description_").replace("*", "")), Toast.LENGTH_SHORT).show();
            return;
        }
        // The format check comes only after all the emptiness checks, so an entirely empty form
        // reports the missing subject rather than the email.
        if (!isValidEmail(email)) {
            Toast.makeText(this.getActivity(), SkinResourcesUtils.resolveString("setting_Please_enter_a_valid_email_address_"), Toast.LENGTH_SHORT).show();
            return;
        }

        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("playview_Loading____"));

        // Hide the loading indicator after a timeout in case no response arrives
        Handler handler = new Handler();
        // As with row loading, this timer is independent of the request and hides the indicator
        // after 15000 ms even if no callback arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15 * 1000);

        String json = buildTicketJson(subject, name, email, musicService, description);
        // A null body means the custom fields could not be built, for instance when no issue type
        // or retailer was picked. In that case the failure toast is posted and no request is sent.
        if (json == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            messageHandler.sendEmptyMessage(-1);
            return;
        }
        FeedbackRequestAction.createTicket(json, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object object) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // A null response is routed to onError2, so it ends in the same failure toast as a
                // transport error.
                if (object == null) {
                    onError2(new Exception("error"));
                } else {
                    OkHttpResponseItem item = (OkHttpResponseItem) object;
                    if (item == null) {
                        onError2(new Exception("error"));
                    } else {
                        // The created ticket echoes the subject back in the response
                        if (item.body.contains(subject)) {
                            messageHandler.sendEmptyMessage(1);
                            FragTabUtils.popBackStack2(getActivity());
                        }
                    }
                }
            }

            @Override
            public void onError2(Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);

                // Code -1 maps to the failure text in messageHandler.
                messageHandler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * Produces
     * {"ticket":{"subject","comment":{"body"},"requester":{"locale_id":1,"name","email"},"custom_fields":[...]}};
     * a JSONException leaves the keys added so far and still returns a string, while null is
     * returned when the custom fields cannot be built.
     */
    private String buildTicketJson(String subject, String name, String email, String musicService, String description) {
        JSONObject jsonObject = new JSONObject();

        JSONObject ticketJson = new JSONObject();
        JSONObject commentJson = new JSONObject();
        JSONObject requesterJson = new JSONObject();
        try {
            commentJson.put("body", description);

            // locale_id is the literal 1 on every request; it is not derived from the device.
            requesterJson.put("locale_id", 1);
            requesterJson.put("name", name);
            requesterJson.put("email", email);

            // The custom fields are built before anything is put into ticketJson, so a null result
            // returns before the ticket is assembled.
            JSONArray customFields = buildCustomFields(subject, musicService, description);
            if (customFields == null) {
                return null;
            }

            ticketJson.put("subject", subject);
            ticketJson.put("comment", commentJson);
            ticketJson.put("requester", requesterJson);
            ticketJson.put("custom_fields", customFields);

            jsonObject.put("ticket", ticketJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Any exception stops the array where it failed and null is returned, so no partial or empty
     * list of fields is sent.
     */
    private JSONArray buildCustomFields(String subject, String musicService, String description) {
        // Fixed ids for the four device and app details. Unlike the other five fields, these ids
        // are not looked up in tickets.
        final String ANDROID_ID = "27316478";
        final String OS_VERSION_ID = "29881348";
        final String DEVICE_ID = "27320077";
        final String APP_VERSION_ID = "27320128";

        JSONArray fields = new JSONArray();
        try {
            JSONObject issueTypeField = new JSONObject();
            // issueTypeOption and retailerOption are set only by the option dialogs. If either is
            // still null, getId throws, and the method returns null through the catch below.
            issueTypeField.put("id", issueTypeOption.getId());
            issueTypeField.put("value", issueTypeOption.getValue());
            
            JSONObject retailerField = new JSONObject();
            retailerField.put("id", retailerOption.getId());
            retailerField.put("value", retailerOption.getValue());

            // The next three ids come from the fetched definitions matched by title, so tickets
            // must be loaded and must contain "Music Service", "Description" and "Subject" for the
            // build to succeed.
            FeedbackTicket musicFieldTicket = findTicket("Music Service");
            JSONObject musicField = new JSONObject();
            musicField.put("id", musicFieldTicket.getId());
            musicField.put("value", musicService);

            FeedbackTicket descriptionTicket = findTicket("Description");
            JSONObject descriptionField = new JSONObject();
            descriptionField.put("id", descriptionTicket.getId());
            descriptionField.put("value", description);

            FeedbackTicket subjectTicket = findTicket("Subject");
            JSONObject subjectField = new JSONObject();
            subjectField.put("id", subjectTicket.getId());
            subjectField.put("value", subject);

            JSONObject androidField = new JSONObject();
            androidField.put("id", ANDROID_ID);
            androidField.put("value", "android");

            JSONObject osVersionField = new JSONObject();
            osVersionField.put("id", OS_VERSION_ID);
            osVersionField.put("value", Build.VERSION.RELEASE);

            JSONObject deviceField = new JSONObject();
            deviceField.put("id", DEVICE_ID);
            // Reads the firmware of the application's current device. A null device or property
            // throws here and ends the build the same way.
            deviceField.put("value", WAApplication.instance.currentDevice.deviceProperty.firmware);

            JSONObject appVersionField = new JSONObject();
            appVersionField.put("id", APP_VERSION_ID);
            appVersionField.put("value", WAApplication.instance.getVersionName());

            // The nine fields are added only after every object above is built, in a fixed order:
            // issue type, retailer, music service, description, subject, platform, OS version,
            // firmware, app version.
            fields.put(issueTypeField);
            fields.put(retailerField);
            fields.put(musicField);
            fields.put(descriptionField);
            fields.put(subjectField);
            fields.put(androidField);
            fields.put(osVersionField);
            fields.put(deviceField);
            fields.put(appVersionField);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return fields;
    }

    /**
     * DlgListOption receives this callback in showOptions and uses it to report the option the
     * user tapped.
     */
    public interface OnOptionClickListener {
        void onOptionClick(CustomFieldOptions option);
    }

    /**
     * Uses the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment. The request callbacks post their codes here, and the toast is shown
     * from that thread. Code 1 shows the thanks text, -1 shows the failure text, and any other
     * code shows a toast with empty text.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String result = "";
            switch(msg.what)
            {
                case 1:
                    result = SkinResourcesUtils.resolveString("setting_Thanks_for_your_feedback_");
                    break;

                case -1:
                    result = SkinResourcesUtils.resolveString("setting_Submit_unsucceeded");
                    break;

                default:
                    break;
            }

            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        }
    };
}
