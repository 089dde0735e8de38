/*
 * Parses a device's status JSON into flat public string and int fields and answers a few questions
 * about them: pending update, backup build, internet reachability and project prefix. fromJson
 * first pulls DeviceName and GroupName out of the raw text with regular expressions and blanks
 * them. It then parses the rest with org.json, fills each field with the JSON value or a
 * missing-key fallback, and finally restores the two extracted names. setInternetStatus is the one
 * mutator with a side effect: when the instance belongs to the application's current device, a
 * change notifies the slide menu.
 */
package com.galsaza.model;

import com.galsaza.app.WAApplication;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;

import config.GlobalConstant;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class DeviceProperty implements Serializable
{
	public String ssid = "";
	public String hiddenSsid = "";
	public String ssidStrategy = "";
	public String hardware = "";
	public String firmware = "";
	public String uuid = "";
	public String eth2Address = "";
	public String apcli0Address = "";
	public String extendedSsid = "";
	public String serviceName = "";
	public String extraInfo = "";
	public int timezone = 0;
	public int secondTimezone = 0;
	public int expired = 0;
	/**
	 * Starts at -1. fromJson writes it directly, bypassing the notification in setInternetStatus,
	 * and stores 0 when the internet key is missing.
	 */
	private int internetStatus = -1;
	public int netStatus = 0;
	public String language = "";
	public String macAddress = "";
	public String build = "";
	public String release = "";
	public String usb = "";
	
	public String mcuVersion = "";
	public String mcuVersionNew = "";
	public String time = "";
	
	public String wifiChannel = "0";
	public String psk = "";
	public String secureMode = "0";
	public String versionUpdate = "0";
	public String newVersion = "0.0.0";
	public String deviceName = "";
	public String groupName = "";
	public String project = "";
	public int languageFlags = 0;
	
	/**
	 * The -100 starting values of streams, streamsAll, plmSupport, capability and capability1
	 * remain only on an instance that no complete fromJson run has filled. For a missing key,
	 * fromJson writes 0, or -1 for streamsAll.
	 */
	public int streams = -100;
	public int streamsAll = -100;
	public String streamsAllBinary = "";
	public int plmSupport = -100;

	public int capability = -100;
	public int capability1 = -100;
	
	public String rssi = "";
	public int external = 0;
	public int presetKey = 0;
	public String upnpVersion = "0";
	public String upnpUuid = "";
	/**
	 * Null until fromJson runs. fromJson stores 0 for a missing key, so only communicationPortSet
	 * tells an explicit 0 from an absent communication_port.
	 */
	public Integer uartPassPort = null;
	public Integer communicationPort = null;
	public boolean communicationPortSet = false;
	private boolean dirty = false;
	
	public String alexaVersion = "";
	public String tvsVersion = "";
	public String duerosVersion = "";
	public String regionCode = "";
	public String auth = "";
	public String encryption = "";
	public String date = "";
	public String silenceOtaTime = "";
	public String extraSettings = "";
	public String blockedSource = "";
	public String lockedSource = "";
	
	/**
	 * Holds the JSON text after the DeviceName and GroupName values were blanked, not the text
	 * passed to fromJson.
	 */
	public String rawJson = "";
	
	public static class PROJECT_NAME
	{
	}
	
	public static class PROJECT_NAME_FOR_WIFISPEAKER
	{
	}

	public static class PROJECT_NAME_FOR_FABRIQ_CHORUS
	{
	}

	public static class PROJECT_NAME_FOR_COWIN
	{
	}

	public static class PROJECT_NAME_FOR_TIBO
	{

		/**
		 * Prefix tests on the project string; an empty value, as StringUtils.isEmpty judges it,
		 * returns false. startsWith is case-sensitive, so "TIBO_31322_A" matches but "tibo_31322"
		 * does not.
		 */
		public static boolean isTibo31322Project(String project)
		{
			return !StringUtils.isEmpty(project) && project.startsWith("TIBO_31322");
		}

		public static boolean isTibo31323Project(String project)
		{
			return !StringUtils.isEmpty(project) && project.startsWith("TIBO_31323");
		}

	}

	public static class PROJECT_NAME_FOR_BUSH
	{

		public static boolean isBush31326Project(String project)
		{
			return !StringUtils.isEmpty(project) && project.startsWith("BUSH_31326");
		}

	}

	public static class PROJECT_NAME_FOR_SYLVANIA
	{

		public static boolean isCaw18057Project(String project)
		{
			return !StringUtils.isEmpty(project) && project.startsWith("CAW-18057");
		}

		public static boolean isSylvaniaProject(String project)
		{
			return !StringUtils.isEmpty(project) && project.startsWith("SYLVANIA");
		}

	}
	public static class GGMM
	{

	}

	public void setDirty(boolean value)
	{
		dirty = value;
	}

	/**
	 * True only for the exact string "1". fromJson stores "" when VersionUpdate is missing, which
	 * reads as no update.
	 */
	public boolean hasVersionUpdate()
	{
		return versionUpdate.equals("1");
	}

	/**
	 * Case-insensitive substring test, so builds such as "Backup" or "fw_BACKUP_2" both return
	 * true.
	 */
	public boolean isBackup()
	{
		return (build != null && build.toLowerCase().contains("backup"));
	}

	@Override
	public String toString()
	{
		return "DeviceProperty [ssid=" + ssid + ", hardware=" + hardware + ", firmware=" + firmware + ", uuid=" + uuid
				+ ", eth2=" + eth2Address + ", apcli0=" + apcli0Address + ", essid=" + extendedSsid + ", netstat="
						+ netStatus + ", language=" + language + ", build=" + build + ",release=" + release + "]";
	}

	/**
	 * The new value is stored on every call. The slide menu is notified only when four conditions
	 * hold: the application has a current device, this instance has a non-null uuid, that uuid
	 * matches the device's uuid or its deviceProperty uuid, and the value changed. Being
	 * synchronized, concurrent calls on one instance run one at a time, so oldInternetStatus is
	 * the value the previous call left.
	 */
	public synchronized void setInternetStatus(int internetStatus)
	{
		final int oldInternetStatus = this.internetStatus;
		this.internetStatus = internetStatus;

		DeviceItem dev = WAApplication.instance.currentDevice;
		if (null == dev) return;
		if (null == uuid) {
			return;
		}
		if (dev.uuid.equals(uuid) || dev.deviceProperty.uuid.equals(uuid)) {
			if (this.internetStatus != oldInternetStatus) {
				MenuSlideInstaller.getInstance().notifyInternetChanged();
			}
		}
	}

	/**
	 * True only for status 1 or 2. The starting value -1, the missing-key value 0 and any other
	 * number all mean not connected.
	 */
	public boolean isInternetConnected()
	{
		return this.internetStatus != -1 && this.internetStatus != 0 && (this.internetStatus == 1 || this.internetStatus == 2);
	}

	private static String stripDeviceName(String json)
	{
		// The lookbehind and lookahead leave the quotes and neighbouring keys in place:
		// {"DeviceName":"Den","uuid":"u1"} becomes {"DeviceName":"","uuid":"u1"}. The lazy .*?
		// stops at the first "," after the opening quote, and every occurrence is blanked.
		return json.replaceAll("(?<=\"DeviceName\":\").*?(?=\",\")", "");
	}

	private static String extractDeviceName(String json)
	{
		String deviceName = "";
		// Returns only the first match, taken verbatim from the raw text, so escape sequences are
		// not decoded. When no "," follows the value, as when DeviceName is the last key before
		// the closing brace, nothing matches and "" is returned.
		Pattern p = Pattern.compile("(?<=\"DeviceName\":\").*?(?=\",\")");
		Matcher m = p.matcher(json);

		if(m.find()) {
			deviceName = m.group();
		}
		return deviceName;
	}

	private static String stripGroupName(String json)
	{
		return json.replaceAll("(?<=\"GroupName\":\").*?(?=\",\")", "");
	}

	private static String extractGroupName(String json)
	{
		String groupName = "";
		// Mirrors extractDeviceName for GroupName, with the same first-match and last-key
		// behaviour.
		Pattern p = Pattern.compile("(?<=\"GroupName\":\").*?(?=\",\")");
		Matcher m = p.matcher(json);

		if(m.find()) {
			groupName = m.group();
		}
		return groupName;
	}

	/**
	 * Both names are extracted from the original text before either is blanked, so the JSON parsed
	 * below carries empty name values and the extracted names are applied near the end. A
	 * JSONException, for example from malformed text, is printed and the partly filled result is
	 * still returned. Fields after the failing key keep their declared defaults and dirty is not
	 * reset.
	 */
	public static DeviceProperty fromJson(String jsonstr)
	{
		DeviceProperty result = new DeviceProperty();
		String extractedDeviceName = extractDeviceName(jsonstr);
		String extractedGroupName = extractGroupName(jsonstr);
		String noDevName = stripDeviceName(jsonstr);
		String noDevNoGroupName = stripGroupName(noDevName);
		String jsonString2 = noDevNoGroupName;

		JSONObject jsonObj;
		result.rawJson = jsonString2;
		try
		{
			jsonObj = new JSONObject(jsonString2);

			if (jsonObj.has("ssid")) result.ssid = jsonObj.getString("ssid");
			else result.ssid = "";

			if (jsonObj.has("hideSSID")) result.hiddenSsid = jsonObj.getString("hideSSID");
			else result.hiddenSsid = "";

			if (jsonObj.has("SSIDStrategy")) result.ssidStrategy = jsonObj.getString("SSIDStrategy");
			else result.ssidStrategy = "";

			if (jsonObj.has("hardware")) result.hardware = jsonObj.getString("hardware");
			else result.hardware = "";

			if (jsonObj.has("firmware")) result.firmware = jsonObj.getString("firmware");
			else result.firmware = "";

			if (jsonObj.has("uuid")) result.uuid = jsonObj.getString("uuid");
			else result.uuid = "";

			if (jsonObj.has("MAC")) result.macAddress = jsonObj.getString("MAC");
			else result.macAddress = "";

			if (jsonObj.has("eth2")) result.eth2Address = jsonObj.getString("eth2");
			else result.eth2Address = "";

			if (jsonObj.has("apcli0")) result.apcli0Address = jsonObj.getString("apcli0");
			else result.apcli0Address = "";

			if (jsonObj.has("essid"))
			{
				String hexString = jsonObj.getString("essid");
				result.extendedSsid = ByteIntConverter.hexToString(hexString);
			} else result.extendedSsid = "";

			if (jsonObj.has("expired")) result.expired = jsonObj.getInt("expired");
			else result.expired = 0;

			if (jsonObj.has("internet")) result.internetStatus = jsonObj.getInt("internet");
			else result.internetStatus = 0;

			if (jsonObj.has("netstat")) result.netStatus = jsonObj.getInt("netstat");
			else result.netStatus = 0;

			if (jsonObj.has("language")) result.language = jsonObj.getString("language");
			else result.language = "";

			// parseHexMask returns a long, and the cast to int keeps only its low 32 bits.
			// streams, streams_all, external, plm_support, capability and cap1 are read the same
			// way.
			if (jsonObj.has("languages")) result.languageFlags = (int) MenuBarConstantsImpl.parseHexMask(jsonObj.getString("languages"));
			else result.languageFlags = 0;

			if (jsonObj.has("Release")) result.release = jsonObj.getString("Release");
			else result.release = "";

			// build, WifiChannel and RSSI have no else branch, so a missing key leaves the
			// declared default, "" or "0".
			if (jsonObj.has("build")) result.build = jsonObj.getString("build");

			if (jsonObj.has("WifiChannel")) result.wifiChannel = jsonObj.getString("WifiChannel");

			if (jsonObj.has("RSSI")) result.rssi = jsonObj.getString("RSSI");

			// A missing securemode becomes "", which is not "0", so psk is still read when
			// present. Only an explicit "0" forces psk to "".
			if (jsonObj.has("securemode")) result.secureMode = jsonObj.getString("securemode");
			else result.secureMode = "";
			if (result.secureMode.equals("0")) result.psk = "";
			else
			{
				if (jsonObj.has("psk")) result.psk = jsonObj.getString("psk");
				else result.psk = "";
			}

			if (jsonObj.has("VersionUpdate")) result.versionUpdate = jsonObj.getString("VersionUpdate");
			else result.versionUpdate = "";

			if (jsonObj.has("new_version")) result.newVersion = jsonObj.getString("new_version");
			else result.newVersion = "";

			// NewVer is checked after new_version. When NewVer is present it takes precedence;
			// when missing, a value from new_version is kept.
			if (jsonObj.has("NewVer")) result.newVersion = jsonObj.getString("NewVer");
			else if (!jsonObj.has("new_version")) result.newVersion = "";

			if (jsonObj.has("streams"))
			{
				result.streams = (int) MenuBarConstantsImpl.parseHexMask(jsonObj.getString("streams"));
			} else result.streams = 0;

			if (jsonObj.has("streams_all"))
			{
				result.streamsAll = (int) MenuBarConstantsImpl.parseHexMask(jsonObj.getString("streams_all"));
				// Long.toBinaryString followed by reverse puts bit 0 first, so charAt(i) is bit i:
				// streamsAll 6 gives "110", reversed to "011". A negative int is sign-extended to
				// a 64-character string. When streams_all is missing, this string stays empty.
				result.streamsAllBinary = new StringBuffer(Long.toBinaryString(result.streamsAll)).reverse().toString();
			} else result.streamsAll = -1;

			if (jsonObj.has("external"))
			{
				result.external = (int) MenuBarConstantsImpl.parseHexMask(jsonObj.getString("external"));
			} else result.external = 0;

			// A missing or zero preset_key becomes 6, and the increment below turns that into 7. A
			// device reporting 10 ends with 11.
			if (jsonObj.has("preset_key"))
			{
				result.presetKey = jsonObj.getInt("preset_key");
				if (result.presetKey == 0) result.presetKey = 6;
			} else
			{
				result.presetKey = 6;
			}
			//! 下标+1。
			result.presetKey++;

			if (jsonObj.has("upnp_version")) result.upnpVersion = jsonObj.getString("upnp_version");
			else result.upnpVersion = "0";
			
			if (jsonObj.has("upnp_uuid")) result.upnpUuid = jsonObj.getString("upnp_uuid");
			else result.upnpUuid = "";
			
			if (jsonObj.has("plm_support"))
			{
				result.plmSupport = (int) MenuBarConstantsImpl.parseHexMask(jsonObj.getString("plm_support"));
			} else result.plmSupport = 0;

			if (jsonObj.has("uart_pass_port")) {
				// Integer.parseInt throws NumberFormatException for a non-numeric value, here and
				// for communication_port. The JSONException handler does not catch it, so it
				// propagates out of fromJson.
				result.uartPassPort = Integer.parseInt(jsonObj.getString("uart_pass_port"));
			} else {
				result.uartPassPort = 0;
			}
			
			if (jsonObj.has("usb")) result.usb = jsonObj.getString("usb");
			else result.usb = "";
			
			if (jsonObj.has("communication_port")) {
					result.communicationPort = Integer.parseInt(jsonObj.getString("communication_port"));
					result.communicationPortSet = true;
			} else {
				result.communicationPort = 0;
				result.communicationPortSet = false;
			}


			if (jsonObj.has("capability")) result.capability = (int) MenuBarConstantsImpl.parseHexMask(jsonObj.getString("capability"));
			else result.capability = 0;

			if (jsonObj.has("cap1")) result.capability1 = (int) MenuBarConstantsImpl.parseHexMask(jsonObj.getString("cap1"));
			else result.capability1 = 0;

			// When the regex matched, this reads the blanked "" value. When it did not match, for
			// example with DeviceName as the last key, the extracted name is empty, so the parsed
			// value read here is kept.
			if (jsonObj.has("DeviceName"))
				result.deviceName = jsonObj.getString("DeviceName");
			else result.deviceName = "";

			// The value parsed here is the blanked one. Like DeviceName, the extracted name
			// overrides it below whenever it is non-empty.
			if (jsonObj.has("GroupName"))
				result.groupName = jsonObj.getString("GroupName");
			else result.groupName = "";

			if (jsonObj.has("project"))
				result.project = jsonObj.getString("project");
			else
				result.project = "";

			if (jsonObj.has("mcu_ver"))
				result.mcuVersion = jsonObj.getString("mcu_ver");
			else
				result.mcuVersion = "";

			if (jsonObj.has("mcu_ver_new"))
				result.mcuVersionNew = jsonObj.getString("mcu_ver_new");
			else
				result.mcuVersionNew = "";

			if (jsonObj.has("time"))
				result.time = jsonObj.getString("time");
			else
				result.time = "";

			if (jsonObj.has("alexa_ver"))
				result.alexaVersion = jsonObj.getString("alexa_ver");
			else
				result.alexaVersion = "";

			if (jsonObj.has("tvs_ver"))
				result.tvsVersion = jsonObj.getString("tvs_ver");
			else
				result.tvsVersion = "";

			if (jsonObj.has("dueros_ver"))
				result.duerosVersion = jsonObj.getString("dueros_ver");
			else
				result.duerosVersion = "";

			if (jsonObj.has("auth"))
				result.auth = jsonObj.getString("auth");

			if (jsonObj.has("encry"))
				result.encryption = jsonObj.getString("encry");

			if (jsonObj.has("blocked_source"))
				result.blockedSource = jsonObj.getString("blocked_source");

			if (jsonObj.has("locked_source"))
				result.lockedSource = jsonObj.getString("locked_source");

			if (jsonObj.has("region"))
				result.regionCode = jsonObj.getString("region");

			if (!StringUtils.isEmpty(extractedDeviceName)) {
				result.deviceName = extractedDeviceName;
			}

			if (!StringUtils.isEmpty(extractedGroupName)) {
				result.groupName = extractedGroupName;
			}

			if (jsonObj.has("date"))
				result.date = jsonObj.getString("date");

			// silenceOTATime is read only when GlobalConstant.supportSilenceOta is on; otherwise
			// it stays "" even if present.
			if (GlobalConstant.supportSilenceOta && jsonObj.has("silenceOTATime"))
				result.silenceOtaTime = jsonObj.getString("silenceOTATime");

			if (jsonObj.has("tz"))
			{
				result.timezone = jsonObj.getInt("tz");
			} else
			{
				result.timezone = 0;
			}

			if (jsonObj.has("tz2"))
				result.secondTimezone = jsonObj.getInt("tz2");

			result.dirty = false;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return result;
	}

}
