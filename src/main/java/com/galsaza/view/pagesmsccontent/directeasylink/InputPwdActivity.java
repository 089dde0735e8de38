/*
 * First step of speaker provisioning: a form for an SSID prefix, the router SSID and a password. A
 * receiver fills the SSID field with the connected network's name on Wi-Fi state and connectivity
 * broadcasts. The commit button throttles repeated taps and checks three things: Wi-Fi is on, the
 * phone has an address, and any typed SSID matches the connected one. It then launches
 * ChooseWiFiActivity with the three values as extras.
 */
package com.galsaza.view.pagesmsccontent.directeasylink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galsaza.R;
import com.galsaza.utils.WifiResultsUtil;
import com.calvato.WifiScanUtils;

import java.util.Date;

public class InputPwdActivity extends Activity {

    private EditText prefixInput, ssidInput, passwordInput;
	private Button commitButton;
    private String currentSsid = null;
	Handler handler = new Handler();
	/**
	 * Starts 8 seconds in the past so the first tap passes the 3-second throttle, since 8000 ≥
	 * 3000.
	 */
	public Date lastSubmitTime = new Date(System.currentTimeMillis() - 8000L);
	ProgressDialog progressDialog = null;
	public Context context;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
		context = this;
        prefixInput = (EditText) findViewById(R.id.vinssid_prefix);
        ssidInput = (EditText) findViewById(R.id.vinssid_eg2);
        passwordInput = (EditText) findViewById(R.id.vinpwd_ap_eg2);
		commitButton = (Button) findViewById(R.id.vcommit_eg2);
		// Prefilled with a fixed prefix the user can edit; if it is left blank, ChooseWiFiActivity
		// falls back to its own default.
		prefixInput.setText("LinkPlay");
        setupCommitButton();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED"); // wifi断开
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); // wifi连接
        // Registered on this activity and unregistered in onDestroy.
        registerReceiver(wifiStateReceiver, filter);
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
    
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent == null || c == null) {
                return;
            }

            // Defaults to 0 when the extra is missing, as on connectivity broadcasts.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            // On every broadcast, overwrites the SSID field with the connected network's name with
            // quotes removed. This replaces anything the user typed.
            currentSsid = WifiResultsUtil.getConnectionInfo().getSSID().replaceAll("\"", "");
            ssidInput.setText(currentSsid);
            // The switch only reassigns currentSsid in the enabled case; the field has already
            // been updated above.
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    WifiInfo info = WifiResultsUtil.getConnectionInfo();
                    if (info != null) {
                        currentSsid = info.getSSID();
                        if (currentSsid == null) {
                            break;
                        }
                    }

					break;

                case WifiManager.WIFI_STATE_ENABLING:

                case WifiManager.WIFI_STATE_DISABLING:
                case WifiManager.WIFI_STATE_DISABLED:
                case WifiManager.WIFI_STATE_UNKNOWN:
                default:
                    break;
            }
        }
    };

    private void setupCommitButton() {
        if (commitButton != null) {
			commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ssid = ssidInput.getText().toString().trim();
					String pwd = passwordInput.getText().toString().trim();
					long currentTime = new Date(System.currentTimeMillis()).getTime();
					// Example: taps at 10,000 ms and 11,500 ms differ by 1,500 ms, which is under
					// 3,000, so the second tap is rejected with a toast.
					if(currentTime - lastSubmitTime.getTime() < 3000L)
					{
						Toast.makeText(context, "错误，按键太快，请这轮结束后再试", Toast.LENGTH_LONG).show();
					}
					else
					{
						// Updated before the checks below, so a tap those checks reject still
						// starts a new 3-second window.
						lastSubmitTime = new Date(System.currentTimeMillis());
						
                        WifiManager wifiManager = (WifiManager) InputPwdActivity.this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						if(wifiManager != null)
						{
                            // 3 is WifiManager.WIFI_STATE_ENABLED.
                            if(wifiManager.getWifiState() != 3)
                            {
								Toast.makeText(context, "错误，请打开Wifi", Toast.LENGTH_LONG).show();
								return;
                            }
							String ip = WifiScanUtils.getIpAddress(InputPwdActivity.this.context);
							// Rejects a missing address, or any address text starting with "0"
							// such as 0.0.0.0.
							if(ip == null || ip.startsWith("0"))
							{
								Toast.makeText(context, "错误，当前手机所在网络不正确", Toast.LENGTH_LONG).show();
								return;
							}
							WifiInfo connectionInfo = wifiManager.getConnectionInfo();
							String str = connectionInfo.getSSID();
							String ssid2 = WifiScanUtils.normalizeSsid(str);
							// An empty SSID skips this comparison. A typed SSID must equal the
							// normalized SSID of the current connection.
							if(!ssid.isEmpty() && !ssid.equals(ssid2))
							{
								Toast.makeText(context, "错误，输入的SSID与Wifi当前所在的SSID不一致，请保持一致，或者为空", Toast.LENGTH_LONG).show();
								return;
							}
							currentSsid = ssidInput.getText().toString();
							startChooseWiFi(ssid, pwd, context);
						}
					}
                }
            });
        }
    }
	
	/**
	 * The extra keys "ssid", "pwd" and "prefix" must match the keys ChooseWiFiActivity reads in
	 * onCreate.
	 */
	public void startChooseWiFi(String ssid, String pwd, Context context)
	{
		final Intent intent = new Intent(context, ChooseWiFiActivity.class);
		intent.putExtra("ssid", ssid);
		intent.putExtra("pwd", pwd);
		intent.putExtra("prefix", prefixInput.getText().toString());
		startActivity(intent);
	}
	
	/**
	 * Creates one non-cancelable progress dialog on first use and reuses it; runOnUiThread lets
	 * any thread show or dismiss it.
	 */
	void showProgress(final boolean flag, final String tint) {
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
				}
                if (flag) {
					progressDialog.setMessage(tint);
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
                } else {
					progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiStateReceiver);
    }

	/**
	 * Runnable that shows a message dialog. Both message and activity must be set before it runs;
	 * its button only dismisses the dialog.
	 */
	static class MessageDialogTask implements Runnable {
		String message;
		InputPwdActivity activity;

		@Override
		public void run() 
		{
			activity.showProgress(false, null);
		
			final AlertDialog.Builder b = new AlertDialog.Builder(activity.context);
			final AlertDialog dlg = b.create();
			dlg.setMessage(message);

			dlg.setButton("确定", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					dlg.dismiss();
				}
			});
		
			dlg.show();

		}
	}
}
