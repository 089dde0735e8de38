/*
 * Second step of speaker provisioning. It takes the router SSID, the password and an SSID prefix
 * from the launching intent, starts the soft-AP connector on that prefix and lists only the
 * scanned networks whose SSID contains the prefix. Tapping a row installs a result callback on the
 * shared connector, hands it the chosen scan result, shows a progress dialog and runs
 * connectWithCurrentSsid on a background thread. The callback closes the progress dialog and shows
 * a result dialog whose button finishes the activity. A receiver on the application context
 * appends the current SSID to a log file on external storage for Wi-Fi state and connectivity
 * broadcasts.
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
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.calvato.IProvisionCallback;
import com.calvato.ProvisionSoftApConnector;
import com.calvato.WifiScanUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChooseWiFiActivity extends Activity {

    /**
     * Prefix-filtered scan results, built once in onCreate. The adapter and the click handler both
     * index into this list by position, so rows and entries stay aligned.
     */
    private List<ScanResult> scanResults;
    private ListView listView;
    private WListAdapter adapter;
    private String prefix;
    private Context context;
    /**
     * Created lazily in setupConnector and shared by onCreate, the item click handler and its
     * worker thread.
     */
    ProvisionSoftApConnector connector = null;
    /**
     * Router SSID and password from the intent extras, passed on by connectWithCurrentSsid.
     */
    String ssid, password;
    /**
     * Created during activity construction on the main thread, so it is bound to the main looper.
     * That lets showResultDialog post to it from the connector's callback thread.
     */
    Handler handler = new Handler();
    /**
     * Set when a connection attempt starts; writeLog measures elapsed seconds from this value.
     */
    private long startTime;
    /**
     * Opened lazily by writeLog in append mode and kept for the activity's lifetime.
     */
    private BufferedWriter logWriter = null;
    private int counter = 0;
    private final int maxRetries = 10;
	static long lastClickTime = 0;
	static long connectTime = 0;
	ProgressDialog progressDialog = null;
	/**
	 * Used when the intent carries no prefix, or only whitespace.
	 */
	public static String defaultPrefix = "wmmAudio";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_list);
        context = this;
        ssid = getIntent().getStringExtra("ssid");
        password = getIntent().getStringExtra("pwd");
        prefix = getIntent().getStringExtra("prefix");
		LogsUtil.logVerbose("WIFI_SSID_PREFIX", prefix);
		
		// Example: a prefix of " " trims to "" and is replaced by defaultPrefix. setupConnector,
		// the scan filter and the click check all need a non-null prefix.
		if (prefix == null || prefix.trim().equals(""))
		{
			//use default prefix
			prefix = defaultPrefix;
		}
        // The prefix must be settled before these calls, because the connector and the scan filter
        // both read it.
        setupConnector();

        scanMatchingSsids();
        setupListView();
        
         filter = new IntentFilter();
         filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
         filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
         // Registered on the application context, so onStop and onRestart must unregister and
         // register on that same context.
         getApplicationContext().registerReceiver(wifiReceiver, filter);
    }

	private IntentFilter filter;
	/**
	 * Result type that writeLog treats as a plain information entry instead of a connection
	 * result.
	 */
	private final int infoType = 5;
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent == null || c == null) {
                return;
            }
            WifiManager wifiManager = (WifiManager) c.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			LogsUtil.logVerbose("NETWORK_CHANGE", ">>>onReceive.wifiInfo=" + wifiInfo.toString());
			LogsUtil.logVerbose("NETWORK_CHANGE", ">>>onReceive.SSID=" + wifiInfo.getSSID());
			// Each broadcast, whatever its action, appends the currently connected SSID to the log
			// file.
			String info = "当前连接的SSID: " + wifiInfo.getSSID();
			writeLog(infoType, info); 
            String action = intent.getAction();
            // Only the network-state action reaches the switch below, which logs the state name
            // and changes nothing else.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    switch(state)
                    {
                    case CONNECTED:
        				LogsUtil.logVerbose("NETWORK_CHANGE", "CONNECTED");
                    	break;
                    case CONNECTING:
        				LogsUtil.logVerbose("NETWORK_CHANGE", "CONNECTING");
                    	break;
                    case DISCONNECTED:
        				LogsUtil.logVerbose("NETWORK_CHANGE", "DISCONNECTED");
                    	break;
                    case DISCONNECTING:
        				LogsUtil.logVerbose("NETWORK_CHANGE", "DISCONNECTING");
                    	break;
                    case SUSPENDED:
        				LogsUtil.logVerbose("NETWORK_CHANGE", "SUSPENDED");
                    	break;
                    case UNKNOWN:
        				LogsUtil.logVerbose("NETWORK_CHANGE", "UNKNOWN");
                    	break;
                    default:
                    	break;
                    }
                }
            }
        }
    };

	/**
	 * Creates the connector only once, then starts it on the soft-AP prefix.
	 */
	private void setupConnector() {
        if (connector == null) {
            connector = new ProvisionSoftApConnector(this);
        }

        connector.connectSoftAp(prefix);
    }

    /**
     * Keeps the scan results whose SSID contains the prefix.
     */

	private void scanMatchingSsids() {
        // Matching uses contains, so the prefix may appear anywhere in the SSID. With prefix
        // "wmmAudio", both "wmmAudio_01" and "x_wmmAudio" are kept.
        List<ScanResult> list = WifiScanUtils.getScanResults(this, 100L);
        scanResults = new ArrayList<ScanResult>();
        for (int i = 0; i < list.size(); i++) {
        	if(list.get(i).SSID.contains(prefix))
        	{
				LogsUtil.logVerbose("CA", "S: " + list.get(i).SSID);
				scanResults.add(list.get(i));
        	}

        }
        
    }

    private void setupListView() {
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new WListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connectTime = System.currentTimeMillis();
                ScanResult scanResult = scanResults.get(position);
                // Refuses to start when the router SSID passed in already starts with the prefix,
                // meaning the phone's network is a speaker network. An empty SSID never matches,
                // because the prefix is non-empty here.
                if(ssid.startsWith(prefix))
                {
                    Toast.makeText(context, "错误，当前已在音箱网络，请切换到路由器网络", Toast.LENGTH_LONG).show();
                    return;
                }
				
                // The callback is set before connectScanResult and before the worker thread
                // starts, so a result from either call reaches this dialog.
                connector.setCallback(new IProvisionCallback() {
                    @Override
                    public void onSuccess(int connectState, String msg) {
                        LogsUtil.logVerbose("M_SEARCH", "update setProvisionCallback success...");
						// State 1 prefixes msg with a success text naming the speaker; any other
						// state shows msg unchanged.
						switch (connectState) {
                        case 1:
                            msg = "配置成功，配置成功的音箱名：" + msg;
                            break;
                        }
						connectTime = currentMillis();
						
						
                        // Both outcomes close the progress dialog first, then showResultDialog
                        // shows the outcome.
                        showProgress(false, null);
						showResultDialog(msg);
                    }

					@Override
                    public void onFailure(String msg) {
                    	connectTime = currentMillis();
                        showProgress(false, null);
						showResultDialog("配置失败:" + msg);
                    }
                });

                connector.connectScanResult(scanResult);
                showProgress(true, "Connecting..");
				LogsUtil.logVerbose("CHOOSE_WIFI", "SSID: " + scanResult.SSID +" BSSID: " + scanResult.BSSID);
				startTime = System.currentTimeMillis();
                // connectWithCurrentSsid runs off the UI thread, so the callback may arrive on
                // this worker thread. That is why showProgress and showResultDialog both move
                // their work to the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        connector.connectWithCurrentSsid(ssid, password);
                    }
                }.start();
            }
        });

    }

	private static long currentMillis() {
        return System.currentTimeMillis();
    }

	/**
	 * Maps result codes 1 to 3 to names for the log; any other code gives an empty string.
	 */
	private String describeResult(int result) {
		String str = "";
		switch (result) {
		case 1:
			str = "CONNECT_SUCCESS_TYPE_SPEAKER";
			break;
		case 2:
			str = "CONNECT_SUCCESS_TYPE_ROLLBACK";
			break;
		case 3:
			str = "CONNECT_TYPE_FAIL";
			break;
		}
		return str;
	}

	/**
	 * Appends an entry to the log file.
	 */
	private void writeLog(int resultType, String msg) {
		// If opening fails, logWriter stays null and the entry is built but dropped at the null
		// check below. The next call tries to open the file again.
		if (logWriter == null)
		{
			try {
				final File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "soft-test.txt");
				logWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuffer logEntry = new StringBuffer();
		//log time
		logEntry.append(formatter.format(new Date()) + " ");		
		// Every entry starts with the timestamp, the type and the message.
		logEntry.append(resultType + "  " +msg + "\r\n");
		if (resultType == infoType)
		{
			logEntry.append(msg);
		}
		else 
		{
			logEntry.append("结果：" + describeResult(resultType) + " ");
			// Integer division keeps whole seconds: 12,500 ms since startTime is logged as 12.
			logEntry.append("耗时：" + (System.currentTimeMillis() - startTime)/1000 + " 秒\r\n");
		}

		// write
		if (logWriter == null) {
			return;
		}
		try {
			logWriter.write(logEntry.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Reads the activity's scanResults directly, so the counts and positions it reports are
     * exactly those of that list.
     */
    public class WListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return scanResults.size();
        }

        @Override
        public Object getItem(int position) {
            return scanResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            ScanResult result = scanResults.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.choose_item, null);
                // 显示的标题
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                // 显示的索引
                viewHolder.catalogView = (TextView) convertView.findViewById(R.id.catalog);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            LogsUtil.logInfo("SSID", result.SSID);
            viewHolder.catalogView.setVisibility(View.GONE);
            viewHolder.titleView.setText(result.SSID);
            return convertView;
        }

        final class ViewHolder {
            TextView titleView;
            TextView catalogView;
        }
    }
    /**
     * Posts with zero delay through the main-thread handler, so the dialog is built on the UI
     * thread even when called from the connector callback. MRunable carries the message into the
     * runnable.
     */
    private void showResultDialog(String message) {

		LogsUtil.logVerbose("M_SEARCH", "hideDlgDelayed...");
		class MRunable implements Runnable {
			String message;

			public void run() {
				// Dismisses progress again on the UI thread before the dialog appears.
				showProgress(false, null);
				final AlertDialog dlg = new AlertDialog.Builder(context).create();
				dlg.setMessage(message);

				dlg.setButton(SkinResourcesUtils.resolveString("adddevice_Finish"), new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dlg.dismiss();
						// Ends this activity once the user acknowledges the result.
						finish();
					}
				});

				dlg.show();

			}
		}
		MRunable rb = new MRunable();
		rb.message = message;
		handler.postDelayed(rb, 0);
    }

    /**
     * Creates one non-cancelable dialog on first use and reuses it afterwards. true sets the text
     * and shows the dialog if hidden; false dismisses it. runOnUiThread lets any thread call this.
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
					if (!progressDialog.isShowing())
						progressDialog.show();
                } else {
					progressDialog.dismiss();
                }
            }
        });
    }

	@Override
    protected void onRestart() {
        super.onRestart();
        // Restores the registration removed in onStop.
        getApplicationContext().registerReceiver(wifiReceiver, filter);
    }

	@Override
    protected void onStop() {
        super.onStop();
        // Registered in onCreate and again in onRestart, so each onStop matches one registration.
        getApplicationContext().unregisterReceiver(wifiReceiver);
    }
}
