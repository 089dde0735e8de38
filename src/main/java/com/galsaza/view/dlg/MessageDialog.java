/*
 * Shows a message dialog with a title, a message and either one button or a cancel and option
 * pair. Style fields hold resource ids for colours, sizes and backgrounds, plus bold flags, all
 * set in the constructor. onCreate inflates the layout and binds the views and click listeners.
 * Then applyStyleRules and applyTheme turn those ids into view properties. Views and resources
 * exist only after onCreate, which show triggers, so setters that touch views belong after show.
 * Under AppConfig.zoloStyle a separate layout is used, and applyTheme overwrites the colour,
 * background and bold settings with a fixed set.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;

import config.AppConfig;

public class MessageDialog extends Dialog {

   public Button singleButton;
   public TextView title;
   public TextView message;
   /**
    * These colour and size fields are resource ids resolved in applyTheme, not colour values or
    * pixel sizes.
    */
   private int titleColor;
   private int messageColor;
   private int singleButtonColor;
   private int titleTextSize;
   private int messageTextSize;
   private int singleButtonTextSize;
   private boolean titleBold;
   private boolean messageBold;
   private boolean singleButtonBold;
   private Resources resources;
   private int backgroundRes;
   private View.OnClickListener singleButtonListener;
   private LinearLayout twoButtonLayout;
   public Button cancelButton;
   private int cancelButtonColor;
   private int cancelButtonTextSize;
   private boolean cancelButtonBold;
   private int cancelButtonBackground;
   private int singleButtonBackground;
   public Button optionButton;
   private int optionButtonColor;
   private int optionButtonTextSize;
   private boolean optionButtonBold;
   private int optionButtonBackground;
   /**
    * Receives both the cancel click and the option click.
    */
   private MessageDialog.MessageDlgClickListener twoButtonListener;
   private LinearLayout contentLayout;
   /**
    * Set to 1 in the constructor; applyStyleRules changes the bold flags only for 2.
    */
   private int layoutStyle;
   private View dividerTop;
   private View dividerMiddle;
   private View dividerBottom;

   public MessageDialog(Context context, int theme) {
      super(context, theme);
      // Stays null until onCreate, so applyTheme and setDialogStyle need the dialog to have been
      // created.
      this.resources = null;
      this.backgroundRes = R.drawable.dialog_message;
      this.titleColor = R.color.black;
      this.titleTextSize = R.dimen.font_20;
      this.titleBold = true;
      this.messageColor = R.color.black;
      this.messageTextSize = R.dimen.font_16;
      this.messageBold = false;
      this.singleButtonColor = R.color.blue;
      this.singleButtonTextSize = R.dimen.font_20;
      this.singleButtonBold = true;
      this.singleButtonBackground = R.drawable.iheart_button_5_select;
      this.cancelButtonColor = R.color.blue;
      this.cancelButtonTextSize = R.dimen.font_20;
      this.cancelButtonBold = true;
      this.cancelButtonBackground = R.drawable.iheart_button_6_select;
      this.optionButtonColor = R.color.blue;
      this.optionButtonTextSize = R.dimen.font_20;
      this.optionButtonBold = true;
      this.optionButtonBackground = R.drawable.iheart_button_7_select;
      this.layoutStyle = 1;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.resources = WAApplication.instance.getResources();
      this.setContentView(this.getLayoutId());
      this.bindViews();
      this.bindListeners();
      // The style rules run before applyTheme so that the adjusted bold flags are the ones
      // applied.
      this.applyStyleRules();
      this.applyTheme();
   }

   private int getLayoutId() {
      return AppConfig.zoloStyle?R.layout.message_dialog_layout_zolo:R.layout.message_dialog_layout;
   }

   private void bindViews() {
      this.title = (TextView)this.findViewById(R.id.title);
      this.message = (TextView)this.findViewById(R.id.message);
      this.singleButton = (Button)this.findViewById(R.id.btn_message_dlg);
      this.twoButtonLayout = (LinearLayout)this.findViewById(R.id.layout_two_btn);
      this.cancelButton = (Button)this.findViewById(R.id.vcancel);
      this.optionButton = (Button)this.findViewById(R.id.voption);
      this.dividerTop = this.findViewById(R.id.vline1);
      this.dividerMiddle = this.findViewById(R.id.vline2);
      this.dividerBottom = this.findViewById(R.id.split);
      this.contentLayout = (LinearLayout)this.findViewById(R.id.linearLayout1);
      // Clears any text the layout carries until the setters fill it in.
      this.title.setText("");
      this.message.setText("");
   }

   private void bindListeners() {
      // The handlers read the listener fields at click time, so listeners can be set before or
      // after creation. A missing listener makes the click do nothing, and no button dismisses the
      // dialog here.
      this.singleButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(MessageDialog.this.singleButtonListener != null) {
               MessageDialog.this.singleButtonListener.onClick(v);
            }

         }
      });
      this.cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(MessageDialog.this.twoButtonListener != null) {
               MessageDialog.this.twoButtonListener.onCancel();
            }

         }
      });
      this.optionButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(MessageDialog.this.twoButtonListener != null) {
               MessageDialog.this.twoButtonListener.onOption();
            }

         }
      });
   }

   private void applyStyleRules() {
      // Style 2 drops bold from the option button and makes the message bold; other values keep
      // the defaults.
      if(this.layoutStyle != 1 && this.layoutStyle == 2) {
         this.optionButtonBold = false;
         this.messageBold = true;
      }

   }

   public void setDialogStyle(int style) {
      if(style == 1) {
         // Style 1 gives the window, the cancel button and the option button the dlg_msg_bg
         // drawable; any other value gives them dialog_message.
         this.backgroundRes = this.cancelButtonBackground = this.optionButtonBackground = R.drawable.dlg_msg_bg;
      } else {
         this.backgroundRes = this.cancelButtonBackground = this.optionButtonBackground = R.drawable.dialog_message;
      }

      // Under zoloStyle, applyTheme resets these backgrounds again, so the chosen style shows only
      // outside that mode.
      this.applyTheme();
   }

   private void applyTheme() {
      if(AppConfig.zoloStyle) {
         this.singleButtonBackground = R.drawable.shape_alexalanguage_dlg_btn_zolo;
         this.cancelButtonBackground = R.color.transparent;
         this.optionButtonBackground = R.color.transparent;
         this.titleColor = R.color.color_2C2827;
         this.messageColor = R.color.color_2C2827;
         this.cancelButtonColor = R.color.color_2C2827;
         this.optionButtonColor = R.color.color_2C2827;
         this.backgroundRes = R.drawable.shape_alexalanguage_dlg;
         this.titleBold = false;
         this.messageBold = false;
         this.cancelButtonBold = false;
         this.optionButtonBold = false;
         this.singleButtonBold = false;
      }

      // The window and the content layout share one background so the dialog's frame and body
      // match.
      this.getWindow().setBackgroundDrawableResource(this.backgroundRes);
      this.contentLayout.setBackgroundResource(this.backgroundRes);
      this.title.setTextColor(this.resources.getColor(this.titleColor));
      // Unit 0 means pixels, matching getDimensionPixelSize.
      this.title.setTextSize(0, (float)this.resources.getDimensionPixelSize(this.titleTextSize));
      this.title.getPaint().setFakeBoldText(this.titleBold);
      this.message.setTextColor(this.resources.getColor(this.messageColor));
      this.message.setTextSize(0, (float)this.resources.getDimensionPixelSize(this.messageTextSize));
      this.message.getPaint().setFakeBoldText(this.messageBold);
      this.singleButton.setTextColor(this.resources.getColor(this.singleButtonColor));
      this.singleButton.setTextSize(0, (float)this.resources.getDimensionPixelSize(this.singleButtonTextSize));
      this.singleButton.getPaint().setFakeBoldText(this.singleButtonBold);
      this.singleButton.setBackgroundResource(this.singleButtonBackground);
      this.cancelButton.setTextColor(this.resources.getColor(this.cancelButtonColor));
      this.cancelButton.setTextSize(0, (float)this.resources.getDimensionPixelSize(this.cancelButtonTextSize));
      this.cancelButton.getPaint().setFakeBoldText(this.cancelButtonBold);
      this.cancelButton.setBackgroundResource(this.cancelButtonBackground);
      this.optionButton.setTextColor(this.resources.getColor(this.optionButtonColor));
      this.optionButton.setTextSize(0, (float)this.resources.getDimensionPixelSize(this.optionButtonTextSize));
      this.optionButton.getPaint().setFakeBoldText(this.optionButtonBold);
      this.optionButton.setBackgroundResource(this.optionButtonBackground);
   }

   public void setTitleText(String text) {
      if(!StringUtils.isEmpty(text)) {
         // Visibility 0 shows the title and 8 removes it so it takes no space.
         this.title.setVisibility(0);
         this.title.setText(text);
      } else {
         this.title.setVisibility(8);
      }

   }

   public void setMessageText(String text) {
      if(!StringUtils.isEmpty(text)) {
         this.message.setVisibility(0);
         this.message.setText(text);
      } else {
         // An empty message is hidden with 4 (invisible), which keeps its space in the layout,
         // unlike the title.
         this.message.setVisibility(4);
      }

   }

   public void setMessageColor(int color) {
      this.message.setTextColor(color);
   }

   public void setSingleButtonText(String text) {
      // Null or empty text keeps the current label.
      if(this.singleButton != null && !StringUtils.isEmpty(text)) {
         this.singleButton.setText(text);
      }

   }

   public void setSingleButtonTextAndColor(String text, int textColor) {
      if(this.singleButton != null && !StringUtils.isEmpty(text)) {
         this.singleButton.setText(text);
         this.singleButton.setTextColor(textColor);
      }

   }

   public void setSingleButtonListener(View.OnClickListener listener) {
      this.singleButtonListener = listener;
   }

   public void setTwoButtonListener(MessageDialog.MessageDlgClickListener listener) {
      this.twoButtonListener = listener;
   }

   public void setCancelButtonText(String text) {
      this.cancelButton.setText(text);
   }

   public void setCancelButtonTextAndColor(String text, int textColor) {
      this.cancelButton.setText(text);
      // The colour is applied directly; the resource id field stays as is, so calling
      // setDialogStyle afterwards restores the themed colour.
      this.cancelButton.setTextColor(textColor);
   }

   public void setOptionButtonText(String text) {
      this.optionButton.setText(text);
   }

   public void setOptionButtonTextAndColor(String text, int textColor) {
      this.optionButton.setText(text);
      this.optionButton.setTextColor(textColor);
   }

   public void setTwoButtonMode(boolean enable) {
      // true shows the cancel and option pair and hides the single button; false does the reverse.
      if(enable) {
         this.twoButtonLayout.setVisibility(0);
         this.singleButton.setVisibility(8);
      } else {
         this.twoButtonLayout.setVisibility(8);
         this.singleButton.setVisibility(0);
      }

   }

   /**
    * onCancel comes from the cancel button and onOption from the option button.
    */
   public interface MessageDlgClickListener {
      void onCancel();

      void onOption();
   }
}
