/*
 * Runnable that shows the shared logout warning dialog for a fragment unless warnings are
 * suppressed or the data item is selected. dataItem and fragment must be assigned before run is
 * called. The dialog is created once and not shown again while visible, and confirming it opens
 * the TIDAL login page.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.app.Dialog;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.model.tidal.obervable.DataItem;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

class LinkWarningTask implements Runnable
{
	DataItem dataItem;
	FragTidalBase fragment;

	@Override
	public void run()
	{
		if (!FragTidalBase.linkWarningSuppressed && !dataItem.selected)
		{
			if (FragTidalBase.linkWarningDialog == null)
			{
				// Created with the activity of the first fragment that runs the task, then reused
				// by later runs.
				FragTidalBase.linkWarningDialog = new DlgLinkWarning(fragment.getActivity());
			}
			if (!FragTidalBase.linkWarningDialog.isShowing())
			{
				FragTidalBase.linkWarningDialog.setConfirmText(SkinResourcesUtils.resolveString("tidal_I_got_it"));
				FragTidalBase.linkWarningDialog.setCancelVisible(false);
				if (dataItem.selected)
					FragTidalBase.linkWarningDialog.setAliasText("");
				else
					FragTidalBase.linkWarningDialog.setAliasText(SkinResourcesUtils.resolveString("tidal_Tidal_account_has_logout"));
				FragTidalBase.linkWarningDialog.setListener(new DlgLinkWarning.ILinkWarningListener()
				{
					@Override
					public void onConfirm(Dialog dialog)
					{
						dialog.dismiss();
						// After the dialog closes, the login page is opened through the fragment's
						// handler.
						if (fragment.handler != null)
						{
							fragment.handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									FragTiDalLogin fragLogin = new FragTiDalLogin();
									FragTabUtils.replaceFragment(fragment.getActivity(), R.id.vfrag, fragLogin, false);
								}
							});
						}
					}

					@Override
					public void onCancel(Dialog dialog)
					{
						dialog.dismiss();
					}
				});
				FragTidalBase.linkWarningDialog.show();
			}
		}
	}
}
