/*
 * Stand-in for the networked speaker (a device that is not rebuilt): its plain HTTP command side,
 * GET /httpapi.asp?command=..., answered from the same state as the UPnP side. Setup-mode calls
 * (wlanGetApListEx, wlanConnectApEx, wlanConnectHideApEx, wlanGetConnectState, EasyLinkResponseStop)
 * only change that state; no real Wi-Fi is touched. Grouping is done between stand-ins on this
 * machine, found through a small registry directory in the temp folder.
 */
package speaker;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;

class HttpApi {

	final SpeakerStandIn sp;

	HttpApi(SpeakerStandIn sp) {
		this.sp = sp;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	String handle(String query, InetAddress remote) {
		String raw = query.startsWith("command=") ? query.substring(8) : query;
		int amp = raw.indexOf('&');
		if (amp >= 0) raw = raw.substring(0, amp);
		// The app form-encodes device names (URLEncoder: a space is '+'); other commands keep a '+' as sent.
		String cmd = raw.startsWith("setDeviceName:") ? URLDecoder.decode(raw, StandardCharsets.UTF_8) : decode(raw);
		String answer = command(cmd);
		System.out.println("[speaker] httpapi " + cmd + " -> " + (answer.length() > 80 ? answer.substring(0, 80) + "..." : answer));
		return answer;
	}

	String after(String cmd, String prefix) {
		return cmd.length() > prefix.length() ? cmd.substring(prefix.length()) : "";
	}

	String command(String cmd) {
		String lc = cmd.toLowerCase(Locale.ROOT);
		// ---- status
		if (cmd.equals("getStatusEx") || cmd.equals("getStatus")) return Actions.statusJson(sp);
		if (cmd.startsWith("getStatus:ip:")) return forward(after(cmd, "getStatus:ip:"), "getStatusEx");
		if (cmd.startsWith("SlaveIP:")) {
			String rest = after(cmd, "SlaveIP:");
			int c = rest.indexOf(':');
			return c < 0 ? "Failed" : forward(rest.substring(0, c), rest.substring(c + 1));
		}
		if (cmd.equals("getPlayerStatus")) return playerStatus();
		if (cmd.equals("getDebugInfo")) return "standin debug: " + Actions.statusJson(sp);
		if (cmd.startsWith("getprivatesyslog")) return sysLog();
		if (cmd.equals("getNetwork")) {
			synchronized (sp) {
				return "{\"securemode\":\"1\",\"auth\":\"WPA2PSK\",\"encry\":\"AES\",\"psk\":\"" + SpeakerStandIn.json(sp.routerPsk) + "\"}";
			}
		}

		// ---- player
		if (cmd.startsWith("setPlayerCmd:")) return playerCmd(after(cmd, "setPlayerCmd:"));
		if (cmd.startsWith("MCUKeyShortClick:")) return presetKey(Integer.parseInt(after(cmd, "MCUKeyShortClick:").trim()));

		// ---- settings
		if (cmd.startsWith("setDeviceName:")) return setName(after(cmd, "setDeviceName:"));
		if (cmd.startsWith("setHexDeviceName:")) return setName(SpeakerStandIn.unhex(after(cmd, "setHexDeviceName:")));
		if (cmd.startsWith("setGroupName:")) {
			synchronized (sp) { sp.groupName = after(cmd, "setGroupName:"); }
			sp.upnp.notifyAll("RenderingControl");
			return "OK";
		}
		if (cmd.startsWith("setLanguage:")) { synchronized (sp) { sp.language = after(cmd, "setLanguage:"); } return "OK"; }
		if (cmd.startsWith("setSSID:")) { synchronized (sp) { sp.apSsid = SpeakerStandIn.unhex(after(cmd, "setSSID:")); } sp.registerPeer(); return "OK"; }
		if (cmd.startsWith("setHideSSID:")) { synchronized (sp) { sp.hideSsid = after(cmd, "setHideSSID:"); } return "OK"; }
		if (cmd.startsWith("setNetwork:")) return "OK";
		if (cmd.startsWith("setShutdown:")) {
			int sec = Integer.parseInt(after(cmd, "setShutdown:").trim());
			synchronized (sp) { sp.shutdownAt = sec <= 0 ? 0 : sp.now() + sec * 1000L; }
			return "OK";
		}
		if (cmd.equals("getShutdown")) {
			synchronized (sp) { return sp.shutdownAt == 0 ? "0" : "" + Math.max(0, (sp.shutdownAt - sp.now()) / 1000); }
		}
		if (cmd.startsWith("timeSync:")) return timeSync(after(cmd, "timeSync:"));
		if (cmd.startsWith("setWeatherLocation:")) { synchronized (sp) { sp.weatherLocation = after(cmd, "setWeatherLocation:").replaceAll(":$", ""); } return "OK"; }
		if (cmd.equals("getWeatherInfo")) {
			String[] w;
			synchronized (sp) { w = weather(sp.weatherLocation); }
			return "{\"location\":\"" + SpeakerStandIn.json(w[0]) + "\",\"zipcode\":\"" + SpeakerStandIn.json(w[0]) + "\",\"weather\":\"" + w[1] + "\",\"temperature\":\"" + w[2] + "\"}";
		}
		if (cmd.equals("alertget")) { synchronized (sp) { return "{\"num\":" + sp.alarms.size() + "}"; } }
		if (cmd.startsWith("talksetAlarmTone:") || cmd.startsWith("setMvRemoteSilenceOTATime:") || cmd.equals("StartCheck")
				|| cmd.equals("EasyLinkResponseStop") || cmd.startsWith("setPlayerCmd")) return "OK";
		if (cmd.equals("reboot")) {
			new Thread(() -> { try { Thread.sleep(1500); } catch (InterruptedException e) { return; } sp.ssdp.alive(); }).start();
			return "OK";
		}
		if (cmd.equals("restoreToDefault")) {
			synchronized (sp) {
				sp.groupName = "";
				sp.language = "en_us";
				sp.alarms.clear();
				sp.keyMapping = "";
				sp.presets.clear();
				sp.queues.clear();
				sp.currentQueue = "";
				sp.currentIndex = 0;
			}
			return "OK";
		}

		// ---- Wi-Fi and setup mode
		if (cmd.equals("wlanGetApListEx")) return apList();
		if (cmd.startsWith("wlanConnectApEx:") || cmd.startsWith("ConnectMasterAp:")) return connectAp(cmd);
		if (cmd.startsWith("wlanConnectHideApEx:")) {
			String[] p = after(cmd, "wlanConnectHideApEx:").split(":");
			return startConnect(p.length > 0 ? SpeakerStandIn.unhex(p[0]) : "", p.length > 1 ? SpeakerStandIn.unhex(p[1]) : "");
		}
		if (cmd.equals("wlanGetConnectState")) {
			synchronized (sp) { return sp.netstat == 1 ? "PROCESS" : sp.netstat == 2 ? "OK" : sp.connectResult.equals("OK") ? "FAIL" : sp.connectResult; }
		}
		if (cmd.equals("GetCurrentWirelessConnect")) {
			synchronized (sp) { return "{\"ssid\":\"" + SpeakerStandIn.hex(sp.routerSsid) + "\",\"status\":\"" + sp.netstat + "\"}"; }
		}

		// ---- multiroom
		if (cmd.startsWith("multiroom:")) return multiroom(after(cmd, "multiroom:"));

		// ---- firmware
		if (cmd.equals("getMvRemoteUpdateStart")) { synchronized (sp) { sp.updateStartedAt = sp.now(); } return "OK"; }
		if (cmd.equals("getMvRemoteUpdateStatus")) return updateStatus();
		if (cmd.equals("getMvRomBurnPrecent")) return "{\"progress\":" + burnPercent() + "}";
		if (cmd.equals("getMvRomDownloadStatus")) return sp.firmware.downloadStatus(sp.updateStartedAt);
		// its update server: the services stand-in's firmware server, under the first 8 characters of its uuid
		if (cmd.equals("GetUpdateServer")) return Accounts.servicesBase(sp) + "/firmware/" + sp.uuid.replace("-", "").substring(0, 8).toUpperCase(Locale.ROOT);

		// ---- voice services
		if (cmd.equals("getAlexaProfile")) {
			synchronized (sp) {
				// name: the serial number (deviceSerialNumber of the sign-in page); token: what setAlexaAccessToken gave
				return "{\"name\":\"" + sp.uuid.replace("-", "").toUpperCase(Locale.ROOT) + "\",\"token\":\"" + SpeakerStandIn.json(sp.alexaToken) + "\",\"client_id\":\"standin-" + sp.uuid.substring(0, 8)
						+ "\",\"client_secret\":\"standin\",\"id\":\"standin_product\",\"email\":\"owner@standin.invalid\",\"serverUrl\":\""
						+ java.net.URLEncoder.encode(sp.baseUrl() + "/alexa/auth", StandardCharsets.UTF_8) + "\",\"msg\":\"" + (sp.alexaToken.isEmpty() ? "not login" : "login") + "\"}";
			}
		}
		if (cmd.startsWith("setAmazonAccessToken:") || cmd.startsWith("setAlexaAccessToken:") || cmd.startsWith("setTVSAccessToken:")) {
			synchronized (sp) { sp.alexaToken = cmd.substring(cmd.indexOf(':') + 1); }
			return "OK";
		}
		if (cmd.equals("alexaLogOut")) { synchronized (sp) { sp.alexaToken = ""; } return "OK"; }

		// ---- bluetooth transmitter
		if (lc.startsWith("startbtserver:") || lc.startsWith("stopbtserver") || lc.startsWith("getbt") || lc.startsWith("delbthistory")
				|| lc.startsWith("startbtdiscovery") || lc.startsWith("stopbtdiscovery") || lc.startsWith("clearbtdiscoveryresult")
				|| lc.startsWith("connectbta2dpsynk") || lc.startsWith("disconnectbta2dpsynk") || lc.startsWith("startgetbtpairdevstat")) {
			return bt(cmd);
		}
		return "unknown command";
	}

	// ---------------------------------------------------------------- player

	String playerCmd(String c) {
		String target = "AVTransport";
		synchronized (sp) {
			if (c.equals("pause")) sp.setTransport("PAUSED_PLAYBACK");
			else if (c.equals("resume") || c.equals("play")) sp.setTransport("PLAYING");
			else if (c.equals("onepause")) sp.setTransport(sp.transportState.equals("PLAYING") ? "PAUSED_PLAYBACK" : "PLAYING");
			else if (c.equals("stop")) { sp.setTransport("STOPPED"); sp.seek(0); }
			else if (c.equals("next")) sp.next(1);
			else if (c.equals("prev")) sp.next(-1);
			else if (c.startsWith("seek:")) sp.seek(Long.parseLong(c.substring(5).trim()) * 1000);
			else if (c.startsWith("play:")) {
				sp.load(c.substring(5), SpeakerStandIn.didl(c.substring(5), "", "", "", 180000));
				sp.currentQueue = "";
				sp.currentIndex = 0;
				sp.playMedium = "NETWORK";
				sp.setTransport("PLAYING");
			}
			else if (c.startsWith("vol:")) {
				String v = c.substring(4);
				sp.volume = v.equals("++") ? sp.volume + 6 : v.equals("--") ? sp.volume - 6 : Integer.parseInt(v.trim());
				sp.volume = Math.max(0, Math.min(100, sp.volume));
				target = "RenderingControl";
			}
			else if (c.startsWith("mute:")) { sp.mute = c.substring(5).trim().equals("1"); target = "RenderingControl"; }
			else if (c.startsWith("channel:") || c.startsWith("slave_channel:")) { sp.channel = Integer.parseInt(c.substring(c.indexOf(':') + 1).trim()); target = "RenderingControl"; }
			else if (c.startsWith("loopmode:")) { sp.loopMode = Integer.parseInt(c.substring(9).trim()); target = "PlayQueue"; }
			else if (c.startsWith("switchmode:")) { sp.playMedium = c.substring(11); sp.trackSource = c.substring(11); }
			else return "unknown command";
		}
		sp.upnp.notifyAll(target);
		return "OK";
	}

	String playerStatus() {
		synchronized (sp) {
			String title = Xml.unescape(Xml.tag(sp.metadata, "title"));
			String artist = Xml.unescape(Xml.tag(sp.metadata, "artist"));
			String album = Xml.unescape(Xml.tag(sp.metadata, "album"));
			String st = sp.transportState.equals("PLAYING") ? "play" : sp.transportState.startsWith("PAUSED") ? "pause" : "stop";
			return "{\"type\":\"" + (sp.master != null ? 1 : 0) + "\",\"ch\":\"" + sp.channel + "\",\"mode\":\"10\",\"loop\":\"" + sp.loopMode
					+ "\",\"eq\":\"0\",\"status\":\"" + st + "\",\"curpos\":\"" + sp.position() + "\",\"offset_pts\":\"" + sp.position()
					+ "\",\"totlen\":\"" + sp.durationMs + "\",\"Title\":\"" + SpeakerStandIn.hex(title) + "\",\"Artist\":\"" + SpeakerStandIn.hex(artist)
					+ "\",\"Album\":\"" + SpeakerStandIn.hex(album) + "\",\"alarmflag\":\"0\",\"plicount\":\"" + Actions.queueSize(sp)
					+ "\",\"plicurr\":\"" + sp.currentIndex + "\",\"vol\":\"" + sp.volume + "\",\"mute\":\"" + (sp.mute ? 1 : 0) + "\"}";
		}
	}

	/** Plays the URL stored under Key N of the key mapping (the presets), if any. */
	String presetKey(int n) {
		String url, meta;
		synchronized (sp) {
			String key = Xml.tag(sp.keyMapping, "Key" + n);
			url = Xml.unescape(Xml.tag(key, "Url"));
			meta = Xml.unescape(Xml.tag(key, "Metadata"));
			// A named key with no Url plays what SetSpotifyPreset saved under it.
			SpeakerStandIn.Preset saved = url.isEmpty() && !Xml.tag(key, "Name").isEmpty() ? sp.presets.get(n) : null;
			if (saved != null && saved.queue != null) {
				sp.queues.put(saved.queue.name, saved.queue.copy());
				sp.currentQueue = saved.queue.name;
				sp.playQueueTrack(saved.index);
			} else {
				if (saved != null) {
					url = saved.uri;
					meta = saved.metadata;
				}
				if (url.isEmpty()) return "OK";
				sp.load(url, meta);
				sp.currentQueue = "";
				sp.currentIndex = 0;
				sp.setTransport("PLAYING");
			}
		}
		sp.upnp.notifyAll("AVTransport");
		sp.upnp.notifyAll("PlayQueue");
		return "OK";
	}

	String setName(String n) {
		synchronized (sp) { sp.name = n; }
		sp.registerPeer();
		sp.upnp.notifyAll("RenderingControl");
		return "OK";
	}

	/** timeSync:YYYYMMDDHHMMSS sets the clock the status reports. */
	String timeSync(String t) {
		try {
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
			long at = f.parse(t.trim()).getTime();
			synchronized (sp) { sp.timeOffsetMs = at - sp.now(); }
			return "OK";
		} catch (Exception e) {
			return "Failed";
		}
	}

	String sysLog() {
		return "speaker stand-in log\nname=" + sp.name + "\nuuid=" + sp.uuid + "\nstate=" + sp.transportState + "\n";
	}

	/** The location and its weather and temperature from weather.properties (folder: setting speaker.dir, default stubs/speaker). */
	static String[] weather(String location) {
		java.util.Properties p = new java.util.Properties();
		try (java.io.Reader r = new java.io.InputStreamReader(new java.io.FileInputStream(new java.io.File(System.getProperty("speaker.dir", "stubs/speaker"), "weather.properties")), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (java.io.IOException e) {
			System.out.println("[speaker] no weather data: " + e);
		}
		String[] w = p.getProperty(location.trim(), "unknown,").split(",", 2);
		return new String[] {location, w[0], w[1]};
	}

	// ---------------------------------------------------------------- Wi-Fi

	String apList() {
		// A fixed list of four networks, whatever is around, unlike the speaker, which answers
		// with the networks it finds when it scans.
		String[][] aps = {{"StandInNet", "WPA2PSK", "AES", "6", "90"}, {"StandInGuest", "OPEN", "NONE", "11", "70"}, {"K\u00fcche 2.4G", "WPA2PSK", "AES", "1", "60"}, {"Neighbour 5G", "WPA2PSK", "AES", "36", "40"}};
		StringBuilder b = new StringBuilder("{\"res\":\"" + aps.length + "\",\"aplist\":[");
		for (int i = 0; i < aps.length; i++) {
			if (i > 0) b.append(',');
			b.append("{\"ssid\":\"").append(SpeakerStandIn.hex(aps[i][0])).append("\",\"bssid\":\"02:00:00:00:00:0").append(i + 1)
					.append("\",\"rssi\":").append(aps[i][4]).append(",\"channel\":").append(aps[i][3]).append(",\"auth\":\"").append(aps[i][1])
					.append("\",\"encry\":\"").append(aps[i][2]).append("\",\"extch\":0}");
		}
		return b.append("]}").toString();
	}

	static String field(String cmd, String name) {
		for (String p : cmd.split(":")) if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
		return "";
	}

	String connectAp(String cmd) {
		String ssid = SpeakerStandIn.unhex(field(cmd, "ssid"));
		String pwd = SpeakerStandIn.unhex(field(cmd, "pwd"));
		if (cmd.startsWith("ConnectMasterAp:")) {
			// Joining another stand-in's network means joining its group.
			for (SpeakerStandIn.Peer p : sp.peers()) {
				if (p.ssid.equals(ssid) || p.name.equals(ssid)) return join(p);
			}
		}
		return startConnect(ssid, pwd);
	}

	/**
	 * Nothing is joined: the request is marked connecting, and three seconds on tickLoop reports
	 * it joined whenever connectResult is "OK", whatever the password. A real speaker would try
	 * the network.
	 */
	String startConnect(String ssid, String pwd) {
		synchronized (sp) {
			sp.routerSsid = ssid.isEmpty() ? sp.routerSsid : ssid;
			sp.routerPsk = pwd;
			sp.netstat = 1;
			sp.connectResult = "OK";
			sp.connectDoneAt = sp.now() + 3000;
		}
		return "OK";
	}

	// ---------------------------------------------------------------- grouping

	/** Sends a command to the stand-in at ip (another one on this machine), or answers it here when ip is this one. */
	String forward(String ip, String command) {
		if (ip.equals(sp.host)) return command(command);
		SpeakerStandIn.Peer p = sp.peerByHost(ip);
		if (p == null) return "Failed";
		String r = SpeakerStandIn.callPeer(p.host, p.port, command);
		return r == null ? "Failed" : r;
	}

	/** This stand-in becomes a slave of p. */
	String join(SpeakerStandIn.Peer p) {
		String me;
		synchronized (sp) {
			me = sp.host + ":" + sp.port + ":" + sp.uuid + ":" + sp.volume + ":" + sp.channel + ":" + SpeakerStandIn.hex(sp.apSsid) + ":" + SpeakerStandIn.hex(sp.name);
		}
		String r = SpeakerStandIn.callPeer(p.host, p.port, "multiroom:StandInJoin:" + me);
		if (r == null || !r.equals("OK")) return "Failed";
		synchronized (sp) { sp.master = p; }
		sp.upnp.notifyAll("AVTransport");
		reannounce();
		return "OK";
	}

	/** Joining or leaving a group moves the speaker to another network: it leaves the LAN's view and comes back in its new role. */
	void reannounce() {
		sp.ssdp.byebye();
		new Thread(() -> { try { Thread.sleep(1500); } catch (InterruptedException e) { return; } sp.ssdp.alive(); }).start();
	}

	SpeakerStandIn.Peer slaveByIp(String ip) {
		for (SpeakerStandIn.Peer p : sp.slaves) if (p.host.equals(ip) || p.uuid.equals(ip)) return p;
		return null;
	}

	String multiroom(String c) {
		if (c.equals("getSlaveList")) return Actions.slaveListJson(sp);
		if (c.startsWith("StandInJoin:")) {
			String[] p = after(c, "StandInJoin:").split(":");
			SpeakerStandIn.Peer s = new SpeakerStandIn.Peer();
			s.host = p[0];
			s.port = Integer.parseInt(p[1]);
			s.uuid = p[2];
			s.volume = Integer.parseInt(p[3]);
			s.channel = Integer.parseInt(p[4]);
			s.ssid = SpeakerStandIn.unhex(p[5]);
			s.name = SpeakerStandIn.unhex(p[6]);
			synchronized (sp) {
				sp.slaves.removeIf(x -> x.uuid.equals(s.uuid));
				sp.slaves.add(s);
			}
			sp.upnp.notifyAll("AVTransport");
			return "OK";
		}
		if (c.equals("StandInLeave")) {
			synchronized (sp) { sp.master = null; }
			sp.upnp.notifyAll("AVTransport");
			reannounce();
			return "OK";
		}
		if (c.startsWith("StandInRemove:")) {
			String id = after(c, "StandInRemove:");
			synchronized (sp) { sp.slaves.removeIf(x -> x.uuid.equals(id)); }
			sp.upnp.notifyAll("AVTransport");
			return "OK";
		}
		if (c.startsWith("ConnnectAP:") || c.startsWith("ConnectAP:")) {
			String rest = c.substring(c.indexOf(':') + 1);
			String masterIp = rest.substring(0, Math.max(0, rest.indexOf(':')));
			SpeakerStandIn.Peer m = sp.peerByHost(masterIp);
			return m == null ? connectAp(rest.substring(rest.indexOf(':') + 1)) : join(m);
		}
		if (c.equals("Ungroup")) {
			SpeakerStandIn.Peer[] list;
			SpeakerStandIn.Peer m;
			synchronized (sp) {
				list = sp.slaves.toArray(new SpeakerStandIn.Peer[0]);
				sp.slaves.clear();
				m = sp.master;
				sp.master = null;
			}
			for (SpeakerStandIn.Peer p : list) SpeakerStandIn.callPeer(p.host, p.port, "multiroom:StandInLeave");
			if (m != null) SpeakerStandIn.callPeer(m.host, m.port, "multiroom:StandInRemove:" + sp.uuid);
			sp.upnp.notifyAll("AVTransport");
			return "OK";
		}
		String[] p = c.split(":");
		SpeakerStandIn.Peer s;
		synchronized (sp) { s = p.length > 1 ? slaveByIp(p[1]) : null; }
		if (s == null) return "Failed";
		switch (p[0]) {
		case "SlaveKickout":
			synchronized (sp) { sp.slaves.remove(s); }
			SpeakerStandIn.callPeer(s.host, s.port, "multiroom:StandInLeave");
			break;
		case "SlaveMask":
		case "SlaveUnMask":
			synchronized (sp) { s.mask = p[0].equals("SlaveMask") ? "1" : "0"; }
			break;
		case "SlaveVolume":
			synchronized (sp) { s.volume = Integer.parseInt(p[2]); }
			SpeakerStandIn.callPeer(s.host, s.port, "setPlayerCmd:vol:" + p[2]);
			break;
		case "SlaveChannel":
			synchronized (sp) { s.channel = Integer.parseInt(p[2]); }
			SpeakerStandIn.callPeer(s.host, s.port, "setPlayerCmd:channel:" + p[2]);
			break;
		case "SlaveMute":
			synchronized (sp) { s.mute = p[2].equals("1"); }
			SpeakerStandIn.callPeer(s.host, s.port, "setPlayerCmd:mute:" + p[2]);
			break;
		case "SlaveDeviceName": {
			String n = decode(c.substring(c.indexOf(p[1]) + p[1].length() + 1));
			synchronized (sp) { s.name = n; }
			SpeakerStandIn.callPeer(s.host, s.port, "setHexDeviceName:" + SpeakerStandIn.hex(n));
			break;
		}
		default:
			return "unknown command";
		}
		sp.upnp.notifyAll("AVTransport");
		return "OK";
	}

	// ---------------------------------------------------------------- firmware update (simulated)

	int elapsed() {
		synchronized (sp) { return sp.updateStartedAt == 0 ? -1 : (int) ((sp.now() - sp.updateStartedAt) / 1000); }
	}

	String updateStatus() {
		int e = elapsed();
		if (e < 0) return "0";
		return e < 2 ? "10" : e < 6 ? "25" : e < 8 ? "40" : "32";
	}

	int burnPercent() {
		int e = elapsed();
		return e < 8 ? 0 : Math.min(100, (e - 8) * 20);
	}

	// ---------------------------------------------------------------- bluetooth (simulated)

	String bt(String cmd) {
		String lc = cmd.toLowerCase(Locale.ROOT);
		synchronized (sp) {
			if (lc.startsWith("startbtserver:")) { sp.btServer = Integer.parseInt(cmd.substring(14).trim()); sp.btStatus = 5; return "OK"; }
			if (lc.startsWith("stopbtserver")) { sp.btStatus = 0; return "OK"; }
			if (lc.equals("getbtstatus")) return "{\"status\":" + sp.btStatus + ",\"server\":" + sp.btServer + "}";
			if (lc.equals("getbthistory")) return btList(sp.btHistory, 0).replaceFirst("\"ct\":0", "\"ct\":" + (sp.btPair == 2 ? 1 : 0)); // the first is the one connected
			if (lc.startsWith("delbthistory")) {
				String n = cmd.substring(cmd.indexOf(':') + 1);
				for (Iterator<String[]> it = sp.btHistory.iterator(); it.hasNext();) if (it.next()[0].equals(n)) it.remove();
				return "OK";
			}
			if (lc.startsWith("startbtdiscovery")) { sp.btScanStatus = 1; sp.btScanDoneAt = sp.now() + 2000; return "OK"; }
			if (lc.equals("stopbtdiscovery")) { if (sp.btScanStatus == 1) sp.btScanStatus = 4; return "OK"; }
			if (lc.equals("clearbtdiscoveryresult")) { sp.btScanStatus = 0; return "OK"; }
			if (lc.equals("getbtdiscoveryresult")) {
				java.util.List<String[]> found = new java.util.ArrayList<>();
				if (sp.btScanStatus == 4) {
					found.add(new String[] {"Stand-in Headphones", "02:11:22:33:44:55"});
					found.add(new String[] {"Stand-in Car Kit", "02:11:22:33:44:66"});
				}
				return btList(found, sp.btScanStatus);
			}
			if (lc.startsWith("connectbta2dpsynk")) {
				String n = cmd.substring(cmd.indexOf(':') + 1);
				sp.btHistory.removeIf(x -> x[0].equals(n));
				sp.btHistory.add(0, new String[] {n, n.contains("Car") ? "02:11:22:33:44:66" : "02:11:22:33:44:55"});
				sp.btPair = 2;
				return "OK";
			}
			if (lc.startsWith("disconnectbta2dpsynk")) { sp.btPair = 0; return "OK"; }
			if (lc.equals("getbtpairstatus") || lc.equals("getbtpairdevstat") || lc.equals("startgetbtpairdevstat")) return "{\"result\":" + sp.btPair + "}";
		}
		return "unknown command";
	}

	static String btList(java.util.List<String[]> list, int scanStatus) {
		StringBuilder b = new StringBuilder("{\"num\":" + list.size() + ",\"scan_status\":" + scanStatus + ",\"list\":[");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) b.append(',');
			b.append("{\"name\":\"").append(SpeakerStandIn.json(list.get(i)[0])).append("\",\"ad\":\"").append(list.get(i)[1]).append("\",\"ct\":0,\"role\":\"Audio Sink\"}");
		}
		return b.append("]}").toString();
	}
}
