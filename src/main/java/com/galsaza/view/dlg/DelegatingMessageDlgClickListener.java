/*
 * Forwards dialog cancel and option clicks to a replaceable inner listener, and does nothing while
 * that listener field is null.
 */
package com.galsaza.view.dlg;

final class DelegatingMessageDlgClickListener implements MessageDialog.MessageDlgClickListener
{
    MessageDialog.MessageDlgClickListener listener;

    @Override
    public void onCancel()
    {
        if (listener != null)
            listener.onCancel();
    }

    @Override
    public void onOption()
    {
        if (listener != null)
            listener.onOption();
    }

    DelegatingMessageDlgClickListener()
    {
    }
}
