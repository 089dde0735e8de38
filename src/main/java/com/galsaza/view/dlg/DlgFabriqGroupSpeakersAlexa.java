/*
 * Shows an informational dialog whose title, image and description come from its layout, with one
 * button that closes it; setCancelable(true) also lets the back key close it.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;

public class DlgFabriqGroupSpeakersAlexa extends Dialog {
	private Context context = null;
	private View contentView = null;

	private Button confirmButton;
	private TextView titleView;
	private ImageView imageView;
	TextView descriptionView;

	public DlgFabriqGroupSpeakersAlexa(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;

		this.setCancelable(true);
		if (context != null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.dlg_fabriq_group_speakers_alexa, null);
			this.setContentView(contentView);
			this.bindViews();
			this.bindListeners();
			initPlaceholder();
		}
	}

	private void initPlaceholder() {

	}

	/**
	 * The title, image and description views are cached but given no content here, so they show
	 * whatever the layout defines.
	 */
	private void bindViews() {
		confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);

		imageView = (ImageView) contentView.findViewById(R.id.vimg);
		titleView = (TextView) contentView.findViewById(R.id.txt_title);
		descriptionView = (TextView) contentView.findViewById(R.id.vtxt_desc);
	}

	private void bindListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
