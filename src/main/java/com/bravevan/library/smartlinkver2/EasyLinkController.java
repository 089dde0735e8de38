/*
 * Sends Wi-Fi provisioning data by encoding bytes into multicast group addresses rather than into
 * packet payloads. beginSearch(Context, String) checks that Wi-Fi is enabled and hands linking to
 * EZLink. beginSearch(String) asks the native layer to prepare the data, and the byte-array
 * beginSearch then loops in cycles, calling send_with_mcast to emit one IPv4 datagram per byte and
 * one IPv6 datagram per pair of bytes. The fields isSearching, duration and mCycleStep are shared
 * between that loop and stopSearch, which ends both the cycle loop and the per-byte loop. Start,
 * progress, stop, timeout and failures go to the single OnLinkingListener.
 */
package com.bravevan.library.smartlinkver2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galsaza.action.log.print_log.LogsUtil;
import com.wiimu.util.EZLink;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;

public class EasyLinkController {
	static final String TAG = "UDP_LINK_HANDLER";
	static final int EASYLINKDUR = 120; // 3*40
	static final int MCAST_PORT = 22349;
	static final int IP_ARR_LEN = 4;
	static final int IP_ARR_LEN6 = 16;
	static final int MCAST_ADDR0 = 239;
	static final int a55 = 0x55;
	static final int a66 = 0xAA;
	static final int EASY_LINK_PORT = 5353;
	static final String EASY_LINK_MULTI_CAST_IP = "224.0.0.251";
	OnLinkingListener onLinkingListener;
	public final static int MAX_DURATION_DEFAULT = 60 * 1000;
	private int maxDuration = MAX_DURATION_DEFAULT;
	/**
	 * Starts true, so isSearching() reports true before any search runs; stopSearch and a failed
	 * beginSearch(String) set it false, and both sending loops check it to end early.
	 */
	private boolean isSearching = true;
	/**
	 * Estimated milliseconds of the current search, built from per-byte intervals and idle pauses
	 * rather than measured, and compared against maxDuration for the timeout.
	 */
	private int duration;
	/**
	 * The sending loop overwrites this with 200 or 400 on every cycle that sends, so a value from
	 * setCycleMillis lasts only until the next sending cycle.
	 */
	private int mCycleMillis = 400;
	/**
	 * The sleep after each datagram and the per-byte cost added to duration; beginSearch(byte[])
	 * sets it to 35, and a failed beginSearch(String) resets it to 50.
	 */
	private int mSendingMillis = 50;
	private final static int CYLCE_SEPERATOR = 5;
	private final int MAX_CYCLE_COUNT_DEFAULT = 8;
	private int maxCycleCount = MAX_CYCLE_COUNT_DEFAULT;
	/**
	 * Counts the cycles of the current search; sending stops once it reaches maxCycleCount.
	 */
	private int mCycleStep = 0;
	static final boolean DEBUG = false;
	
	/**
	 * Payload length of every datagram, so only the first two data bytes travel as payload and the
	 * rest travel in the addresses; a shorter array makes the DatagramPacket constructor throw.
	 */
	private final int NONE_FLEXIBLE_SIZE = 2;

	private Context context;
	private String pass;

	private static String getIP(int[] _ip) {
		String rval = "";
		for (int i = 0; i < 4; i++) {
			if (i < 3) {
				rval = rval + _ip[i] + ".";
			} else {
				rval = rval + _ip[i];
			}
		}
		return rval;
	}

	/**
	 * Same layout as getIP but in unpadded hex, e.g. {239, 3, 85, 200} becomes "ef.3.55.c8"; it is
	 * called only for logging.
	 */
	private static String getIPHex(int[] _ip) {
		String rval = "";
		for (int i = 0; i < IP_ARR_LEN; i++) {
			if (i < 3) {
				rval = rval + Integer.toHexString(_ip[i]) + ".";
			} else {
				rval = rval + Integer.toHexString(_ip[i]);
			}
		}
		return rval;
	}

	/**
	 * Reads only entries 12 to 15, two hex digits each, e.g. 0x80, 0xAA, 0x41, 0x42 give
	 * "FF02::80aa:4142".
	 */
	private static String getIP6(int[] _ip) {
		String rval = "";
		rval = "FF02::"+
				get2zero(_ip[12])+get2zero(_ip[13])+":"+
				get2zero(_ip[14])+get2zero(_ip[15]);	
		return rval;
	}
	/**
	 * Pads to two lowercase hex digits: 0 gives "00", 10 gives "0a", 200 gives "c8"; values above
	 * 255 give more digits.
	 */
	private static String get2zero(int  d){
		String t ="00";
		if(d==0){
			t ="00";
		}else if(d<=15){
			t = "0"+Integer.toHexString(d);
		}else{
			t = Integer.toHexString(d);
		}
		return t;
	}
	/**
	 * 设置每轮最大发包时间，不大于0时使用<code>MAX_DURATION_DEFAULT</code>
	 */
	public void setMaxDuration(int duration) {
		if (duration <= 0) {
			this.maxDuration = MAX_DURATION_DEFAULT;
		} else {
			this.maxDuration = duration;
		}
	}

	/**
	 * 设置最大发包次数 最小值为<code>MAX_CYCLE_COUNT_DEFAULT</code>
	 */
	public void setMaxCycleCount(int cycle) {
		// For example, 3 is raised to 8, while 200 is kept.
		if (cycle < MAX_CYCLE_COUNT_DEFAULT) {
			this.maxCycleCount = MAX_CYCLE_COUNT_DEFAULT;
		} else {
			this.maxCycleCount = cycle;
		}
	}

	/**
	 * 获取发包轮次
	 */
	public int getMaxCycleCount() {
		return maxCycleCount;
	}

	/**
	 * 获取每轮信号发包的最大时间
	 */
	public int getMaxDuration() {
		return maxDuration;
	}

	/**
	 * SmartLink发包轮次间隔
	 */
	public int getCycleMillis() {
		return mCycleMillis;
	}

	/**
	 * SmartLink发包轮次间隔
	 */
	public void setCycleMillis(int duration) {
		this.mCycleMillis = duration;
	}

	/**
	 * 每包之间间隔
	 */
	public int getSendingMillis() {
		return mSendingMillis;
	}

	/**
	 * 每包之间间隔
	 */
	public void setSendingMillis(int duration) {
		this.mSendingMillis = duration;
	}

	private void beginSearch(String _ssidBag, String _pwl, int is_new) {
	}

	/**
	 * 由native封装pwl信息，并开始发包
	 */
	public void beginSearch(final String password) {
		// withPassword2Search is native; if the library did not load, this throws
		// UnsatisfiedLinkError instead of returning false. On false, state is reset and only
		// onSendFailure is sent, with no onStart.
		boolean result = withPassword2Search(password);
		if (!result) {
			isSearching = false;
			duration = 0;
			mCycleStep = 0;
			mSendingMillis = 50;
			if (onLinkingListener != null) {
				onLinkingListener
						.onSendFailure(new Exception(" beginSearch called failed"));
			}
		}
	}

	/**
	 * 发包，内部使用
	 */
	private void beginSearch(final byte[] pwInfoBag) {
		// The 35 ms interval overrides any earlier setSendingMillis value for this search.
		isSearching = true;
		duration = 0;
		mCycleStep = 0;
		mSendingMillis = 35;

		if (this.onLinkingListener != null) {
			onLinkingListener.onStart();
			onLinkingListener.onProgress(0, getMaxDuration());
		}
		int packcules = pwInfoBag.length;
		// Blocks the calling thread. Example with 20 bytes and the defaults: each of the first 8
		// cycles adds 20 * 35 = 700, reaching 5600; each later cycle adds only the 400 ms pause,
		// so the 60000 timeout comes after 136 idle cycles.
		while (isSearching) {
			LogsUtil.logWarn(TAG, "CycleStep is " + mCycleStep + " ,cycleMillis:" + getCycleMillis() +" ,sendMillis:"+getSendingMillis()
					+" , duration="+duration);
			// stopSearch resets duration and fires onStop before onTimeout is sent.
			if (duration >= getMaxDuration()) {
				stopSearch();
				onTimeout();
				break;
			}
			// Past the cycle limit nothing is sent; the loop only advances duration by the pause
			// until the timeout.
			if (mCycleStep >= getMaxCycleCount()) {
				duration += getCycleMillis();
			} else {
				send_with_mcast(pwInfoBag, packcules);

				// Adds one configured interval per byte and counts neither the IPv6 sends nor the
				// time actually slept.
				duration += packcules * getSendingMillis();

				// The first five cycles pause 200 ms and later ones 400 ms; the last value chosen
				// is also the step for idle cycles.
				if (this.mCycleStep < CYLCE_SEPERATOR) {
					setCycleMillis(200);
				} else {
					setCycleMillis(400);
				}
			}

			// Skipped once stopSearch has run, so no progress event follows onStop.
			if (onLinkingListener != null && isSearching) {
				onLinkingListener.onProgress(duration, getMaxDuration());
			}
			try {
				// InterruptedException is swallowed, so interrupting the thread does not end the
				// search; only stopSearch or the timeout does.
				Thread.currentThread().sleep(getCycleMillis());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mCycleStep++;
		}
	}

	/**
	 * 发送组播UDP包
	 */
	private void send_with_mcast(byte[] pwInfoBag, int length) {

		LogsUtil.logVerbose("min", "send_with_mcast");
		int[] mcast_ip = new int[IP_ARR_LEN];
		int[] mcast_ip6 = new int[IP_ARR_LEN6];
		for (int i = 0; i < IP_ARR_LEN; i++) {
			if (i == 0) {
				mcast_ip[i] = MCAST_ADDR0;
			} else {
				mcast_ip[i] = 0;
			}
		}

		for (int i = 0; i < IP_ARR_LEN6; i++) {
			if (i == 0) {
				mcast_ip6[i] = 0xff;
			} else if(i == 1){
				mcast_ip6[i] = 0x02;
			}else{
				mcast_ip6[i] = 0;
			}
		}
		
		// Each cycle first sends two datagrams to the bare base addresses.
		send(getIP(mcast_ip), pwInfoBag, NONE_FLEXIBLE_SIZE);
		send6(getIP6(mcast_ip6), pwInfoBag, NONE_FLEXIBLE_SIZE);
	
		// i indexes the v4 bytes, p indexes the v6 bytes (two per packet)
		for (int i = 0, p = 0; i < length; i++) {
			if (isSearching) {
				int t_sign;
				// Odd indexes carry a55 and even ones a66, e.g. i = 0 gives 0xAA and i = 1 gives
				// 0x55.
				if (i % 2 > 0) {
					t_sign = a55;
				} else {
					t_sign = a66;
				}
				// send v4
				mcast_ip[1] = Math.abs(0x7F & i);
				mcast_ip[2] = Math.abs(t_sign);

				if (pwInfoBag[i] < 0) {
					mcast_ip[3] = UnsignedUtils.unsignedByteToInt(pwInfoBag[i]);
				} else {
					mcast_ip[3] = pwInfoBag[i];

				}

				LogsUtil.logVerbose("send sock v4 = ", ""+getIPHex(mcast_ip));
				send(getIP(mcast_ip), pwInfoBag, NONE_FLEXIBLE_SIZE);

				try {
					Thread.currentThread().sleep(this.getSendingMillis());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// send v6
				if (p < length) {
					// Entry 12 takes the IPv4 index i, not p, so IPv6 datagram n carries bytes 2n
					// and 2n+1 under index n.
					mcast_ip6[12] = Math.abs(0x7F & i);
					mcast_ip6[13] = Math.abs(t_sign);
					
					if (pwInfoBag[p] < 0) {
						mcast_ip6[14] = UnsignedUtils.unsignedByteToInt(pwInfoBag[p]);
					} else {
						mcast_ip6[14] = pwInfoBag[p];
					}
					p++;
					
					// The 0x80 flag marks two packed bytes; with an odd length the last datagram
					// carries one byte, a 0 filler and no flag. With 5 bytes: i = 0 sends 0x80
					// with bytes 0 and 1, i = 1 sends 0x81 with bytes 2 and 3, and i = 2 sends
					// 0x02 with byte 4.
					if (p < length) {
						if (pwInfoBag[p] < 0) {
							mcast_ip6[15] = UnsignedUtils.unsignedByteToInt(pwInfoBag[p]);
						} else {
							mcast_ip6[15] = pwInfoBag[p];
						}
						p++;	
						
						mcast_ip6[12] |= 0x80;
					}else{
						mcast_ip6[15] = 0;
					}

					send6(this.getIP6(mcast_ip6), pwInfoBag, NONE_FLEXIBLE_SIZE);
					try {
						Thread.currentThread().sleep(this.getSendingMillis());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				} 

	
			} else {
				break;
			}
		}
	}



	/**
	 * V4发包
	 */
	private void send(String _mcastIp, byte[] _pwInfoBag, int cmd_size) {
		
        // Each call binds a new socket to MCAST_PORT and closes it after one datagram; send errors
        // are only logged, while earlier errors such as a failed bind or address lookup go to
        // onSendFailure, possibly many times per cycle.
        try {
 
                InetAddress address = Inet4Address.getLocalHost();
                DatagramSocket socket = null;
                socket = new DatagramSocket(MCAST_PORT);

                socket.setReuseAddress(true);
                DatagramPacket packet = new DatagramPacket(_pwInfoBag,cmd_size);
                packet.setAddress(InetAddress.getByName(_mcastIp));
                packet.setPort(MCAST_PORT);
                try {
                    socket.send(packet);
                    socket.close();
                } catch (Exception ex) {
                    LogsUtil.logInfo(TAG, "search err: " + ex.getMessage());
                    ex.printStackTrace();
                    try {
                        socket.close();
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
            
       } catch ( Exception ex) {
			ex.printStackTrace();
            if (this.onLinkingListener != null) {
                onLinkingListener.onSendFailure(ex);
            }
        }
	}

	/**
	 * v6发包
	 */
	private void send6(String _mcastIp, byte[] _pwInfoBag, int cmd_size) {
		DatagramPacket packet;
		// Mirrors send for the IPv6 group, but send errors are logged without a stack trace and
		// close errors are ignored.
		try {
			DatagramSocket socket = null;
			socket = new DatagramSocket(MCAST_PORT);
			socket.setReuseAddress(true);
			packet = new DatagramPacket(_pwInfoBag,cmd_size);
			
			packet.setAddress(InetAddress.getByName(_mcastIp));
			packet.setPort(MCAST_PORT);

			try {

				socket.send(packet);
				
				LogsUtil.logVerbose("send sock v6 = ", ""+_mcastIp);
				
				socket.close();
			} catch (Exception ex) {
				LogsUtil.logInfo(TAG, "search err: " + ex.getMessage());

				try {
					socket.close();
				} catch (Exception ex1) {

				}
			}
		} catch (Exception ex) {
			if (this.onLinkingListener != null) {
				onLinkingListener.onSendFailure(ex);
			}
		}
	}

	/**
	 * 结束发包
	 */
	public void stopSearch() {
		// Ends the cycle loop at its next check and the per-byte loop at its next byte, although a
		// sleep already under way still finishes; afterwards getDuration reads 0.
		isSearching = false;
		duration = 0;
		if (this.onLinkingListener != null) {
			onLinkingListener.onStop();
		}
	}

	private void onTimeout() {
		if (this.onLinkingListener != null) {
			onLinkingListener.onTimeout();
		}
	}

	public boolean isSearching() {
		return isSearching;
	}

	public int getDuration() {
		return duration;
	}



	/**
	 * Adds the first offset bytes as signed values, folds carries above 16 bits back in and
	 * inverts the low 16 bits. For example, bytes 1 and 2 sum to 3 and return 0xFFFC (65532),
	 * while offset 0 returns 65535.
	 */
	private static int check_sum(byte[] data, int offset) {
		long sum = UnsignedUtils.unsignedIntToLong(0);

		for (int i = 0; i < offset; i++)
			sum += (long) data[i];

		while ((sum >> 16) > 0)
			sum = (sum & 0xffff) + (sum >> 16);
		long sumInverted = (sum ^ 0xffff) * 1L;
		return UnsignedUtils.unsignedShortToInt((short) sumInverted);
	}

	public void test() {
	}
	
	public void setOnLinkingListener(
			final OnLinkingListener onLinkingListener) {
		this.onLinkingListener = onLinkingListener;
	}

	/**
	 * 检查WiFi已开启后由EZLink开始发包
	 */
	public void beginSearch(final Context context, String password){
		
			// This path leaves the cycle state and listener untouched; it only checks Wi-Fi and
			// calls EZLink, and it throws IllegalArgumentException when Wi-Fi is not enabled.
			this.context = context;
			this.pass = password;
			WifiManager wfman = (WifiManager) context.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			int wstate = wfman.getWifiState();
			boolean wexists = (wstate == WifiManager.WIFI_STATE_ENABLED);

			if (wexists) {
				WifiInfo wifiInfo = wfman.getConnectionInfo();
				int ipsrc = wifiInfo.getIpAddress();
				String thiswifiSsid = wifiInfo.getSSID();

				// Strips the quotes Android puts around SSIDs; charAt(0) is read unconditionally,
				// so the SSID must not be empty.
				StringBuffer ssid = new StringBuffer(thiswifiSsid);
				if (ssid.charAt(0) == '"') {
					ssid.deleteCharAt(0);
				}

				if (ssid.charAt(ssid.length() - 1) == '"') {
					ssid.deleteCharAt(ssid.length() - 1);
				}
				String _ssidBag = ssid.toString();
			}
			if (wexists) {
				EZLink.startLink(context,password);
			} else {
				throw new IllegalArgumentException(
						"wfman.getWifiState()!=WifiManager.WIFI_STATE_ENABLED");
		}
	}

	/**
	 * All three are native, so calling any of them without the loaded library throws
	 * UnsatisfiedLinkError.
	 */
	private native void WithWifiInfoBeginSearch(String ssid, String password,
			int is_2K);

	private native boolean withPassword2Search(final String password);

	private native boolean test(final byte[] _pwInfoBag);

	static {
		try {
			System.loadLibrary("EasylinkControllerVer2");
		} catch (UnsatisfiedLinkError e) {
			// The native sender is not shipped; beginSearch(Context, String) hands linking to EZLink.
		}
	}

}
