/*
 * Stand-in for the networked speaker (a device that is not rebuilt): the answers to the SOAP
 * actions of its services, the LastChange text of its events, and the status JSON shared with
 * httpapi.asp, all computed from the stand-in's plain state.
 */
package speaker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Actions {

	private Actions() {
	}

	static int num(Map<String, String> in, String k, int def) {
		String v = in.get(k);
		if (v == null || v.trim().isEmpty()) return def;
		return Integer.parseInt(v.trim());
	}

	static String str(Map<String, String> in, String k) {
		String v = in.get(k);
		return v == null ? "" : v;
	}

	/** Runs one action; returns null on success or "code description" for a UPnP fault. */
	static String invoke(SpeakerStandIn sp, Upnp upnp, String svc, String action, Map<String, String> in, Map<String, String> out, Set<String> changed) {
		synchronized (sp) {
			switch (action) {
			// ---------------- AVTransport
			case "SetAVTransportURI":
				sp.load(str(in, "CurrentURI"), str(in, "CurrentURIMetaData"));
				sp.currentQueue = "";
				sp.currentIndex = 0;
				sp.trackSource = "";
				sp.playMedium = "NETWORK";
				sp.setTransport("PLAYING");
				changed.add("AVTransport");
				return null;
			// This stub ignores the next URI, so GetMediaInfo always reports NextURI empty; under
			// the UPnP AVTransport standard the renderer keeps it and plays it after the current
			// track.
			case "SetNextAVTransportURI":
				return null;
			case "GetMediaInfo":
				out.put("NrTracks", "" + Math.max(1, queueSize(sp)));
				out.put("MediaDuration", SpeakerStandIn.hms(sp.durationMs));
				out.put("CurrentURI", sp.uri);
				out.put("CurrentURIMetaData", sp.metadata);
				out.put("NextURI", "");
				out.put("NextURIMetaData", "");
				out.put("TrackSource", sp.trackSource);
				out.put("PlayMedium", sp.playMedium);
				out.put("RecordMedium", "NOT_IMPLEMENTED");
				out.put("WriteStatus", "NOT_IMPLEMENTED");
				return null;
			case "GetTransportInfo":
				transportInfo(sp, out);
				return null;
			case "GetPositionInfo":
				positionInfo(sp, out);
				return null;
			case "GetDeviceCapabilities":
				out.put("PlayMedia", "NETWORK");
				out.put("RecMedia", "NOT_IMPLEMENTED");
				out.put("RecQualityModes", "NOT_IMPLEMENTED");
				return null;
			case "GetTransportSettings":
				out.put("PlayMode", sp.playMode);
				out.put("RecQualityMode", "NOT_IMPLEMENTED");
				return null;
			// The list is fixed here whatever the transport state; under the UPnP standard it
			// names only the actions allowed in the current state.
			case "GetCurrentTransportActions":
				out.put("Actions", "Play,Pause,Stop,Seek,Next,Previous");
				return null;
			case "Stop":
				sp.setTransport("STOPPED");
				sp.seek(0);
				changed.add("AVTransport");
				return null;
			case "Play":
				if (sp.uri.isEmpty() && !sp.playQueueTrack(Math.max(1, sp.currentIndex))) return "701 Transition not available";
				sp.setTransport("PLAYING");
				changed.add("AVTransport");
				return null;
			case "Pause":
				sp.setTransport("PAUSED_PLAYBACK");
				changed.add("AVTransport");
				return null;
			case "Seek": {
				String unit = str(in, "Unit");
				String target = str(in, "Target");
				if (unit.equals("TRACK_NR")) {
					sp.playQueueTrack(Integer.parseInt(target.trim()));
				} else {
					sp.seek(SpeakerStandIn.parseHms(target));
				}
				changed.add("AVTransport");
				return null;
			}
			case "Next":
				sp.next(1);
				changed.add("AVTransport");
				changed.add("PlayQueue");
				return null;
			case "Previous":
				sp.next(-1);
				changed.add("AVTransport");
				changed.add("PlayQueue");
				return null;
			case "SeekForward":
				sp.seek(sp.position() + 10000);
				changed.add("AVTransport");
				return null;
			case "SeekBackward":
				sp.seek(sp.position() - 10000);
				changed.add("AVTransport");
				return null;
			// Any value is stored unchecked here; under the UPnP AVTransport standard a play mode
			// the renderer does not support is refused with error 712.
			case "SetPlayMode":
				sp.playMode = str(in, "NewPlayMode");
				changed.add("AVTransport");
				return null;
			case "GetInfoEx":
				transportInfo(sp, out);
				positionInfo(sp, out);
				out.put("LoopMode", "" + sp.loopMode);
				out.put("PlayType", "0");
				out.put("CurrentVolume", "" + sp.volume);
				out.put("CurrentChannel", "" + sp.channel);
				out.put("SlaveFlag", sp.master != null ? "1" : "0");
				out.put("MasterUUID", sp.master != null ? sp.master.uuid : "");
				out.put("SlaveList", slaveListJson(sp));
				out.put("TrackSource", sp.trackSource);
				out.put("PlayMedium", sp.playMedium);
				out.put("InternetAccess", sp.netstat == 2 ? "1" : "0");
				out.put("VerUpdateFlag", sp.firmware.offered() != null ? "1" : "0");
				out.put("VerUpdateStatus", "0");
				out.put("BatteryFlag", "0");
				out.put("BatteryPercent", "0");
				out.put("AlarmFlag", sp.alarms.isEmpty() ? "0" : "1");
				out.put("TimeStamp", "" + (sp.now() / 1000));
				out.put("SubNum", "" + upnp.subscriptionCount());
				return null;

			// ---------------- RenderingControl
			case "ListPresets":
				out.put("CurrentPresetNameList", "FactoryDefaults");
				return null;
			// Ignored in this stub; under the UPnP RenderingControl standard it restores the
			// settings saved under the named preset.
			case "SelectPreset":
				return null;
			case "GetMute":
				out.put("CurrentMute", sp.mute ? "1" : "0");
				return null;
			case "SetMute": {
				String m = str(in, "DesiredMute").trim();
				sp.mute = m.equals("1") || m.equalsIgnoreCase("true");
				changed.add("RenderingControl");
				return null;
			}
			case "GetVolume":
				out.put("CurrentVolume", "" + sp.volume);
				return null;
			case "SetVolume":
				sp.volume = Math.max(0, Math.min(100, num(in, "DesiredVolume", sp.volume)));
				changed.add("RenderingControl");
				return null;
			case "GetControlDeviceInfo":
				out.put("MultiType", sp.master != null ? "0" : "1");
				out.put("Router", sp.master != null ? sp.master.host : "");
				out.put("Ssid", sp.apSsid);
				out.put("SlaveMask", sp.slaveMask);
				out.put("CurrentVolume", "" + sp.volume);
				out.put("CurrentMute", sp.mute ? "1" : "0");
				out.put("CurrentChannel", "" + sp.channel);
				out.put("SlaveList", slaveListJson(sp));
				out.put("Status", statusJson(sp));
				return null;
			case "SetChannel":
				sp.channel = num(in, "DesiredChannel", 0);
				changed.add("RenderingControl");
				return null;
			case "GetChannel":
				out.put("CurrentChannel", "" + sp.channel);
				return null;
			case "MultiPlaySlaveMask":
				sp.slaveMask = str(in, "SlaveMask").trim().isEmpty() ? "0" : str(in, "SlaveMask").trim();
				changed.add("RenderingControl");
				return null;
			case "SetAlarmQueue": {
				String ctx = str(in, "AlarmContext");
				String n = Xml.unescape(Xml.tag(ctx, "Name"));
				sp.alarms.put(n, ctx.contains("<AlarmInfo>") ? Xml.tag(ctx, "AlarmInfo") : ctx);
				return null;
			}
			case "GetAlarmQueue": {
				String n = str(in, "AlarmName");
				if (!n.isEmpty() && sp.alarms.containsKey(n)) {
					out.put("AlarmContext", "<AlarmInfo>" + sp.alarms.get(n) + "</AlarmInfo>");
				} else {
					StringBuilder b = new StringBuilder("<AlarmList>");
					int i = 1;
					for (String a : sp.alarms.values()) {
						b.append("<Item").append(i).append("><AlarmInfo>").append(a).append("</AlarmInfo></Item").append(i).append(">");
						i++;
					}
					out.put("AlarmContext", b.append("</AlarmList>").toString());
				}
				return null;
			}
			case "DeleteAlarmQueue":
				sp.alarms.remove(str(in, "AlarmName"));
				return null;

			// ---------------- ConnectionManager
			case "GetProtocolInfo":
				out.put("Source", "");
				out.put("Sink", "http-get:*:audio/mpeg:*,http-get:*:audio/mp4:*,http-get:*:audio/x-flac:*,http-get:*:audio/wav:*,http-get:*:audio/x-ms-wma:*,http-get:*:audio/aac:*");
				return null;
			case "GetCurrentConnectionIDs":
				out.put("ConnectionIDs", "0");
				return null;
			case "GetCurrentConnectionInfo":
				out.put("RcsID", "0");
				out.put("AVTransportID", "0");
				out.put("ProtocolInfo", "");
				out.put("PeerConnectionManager", "");
				out.put("PeerConnectionID", "-1");
				out.put("Direction", "Input");
				out.put("Status", "OK");
				return null;

			// ---------------- PlayQueue
			case "BrowseQueue":
				out.put("QueueContext", browseQueue(sp, str(in, "QueueName")));
				return null;
			case "CreateQueue":
			case "BackUpQueue":
			case "ReplaceQueue": {
				SpeakerStandIn.Queue q = parseQueue(str(in, "QueueContext"));
				if (q.name.isEmpty()) return "402 Invalid Args";
				Accounts.queueLogin(sp, q);
				sp.queues.put(q.name, q);
				changed.add("PlayQueue");
				return null;
			}
			case "DeleteQueue":
				sp.queues.remove(str(in, "QueueName"));
				if (sp.currentQueue.equals(str(in, "QueueName"))) sp.currentQueue = "";
				changed.add("PlayQueue");
				return null;
			case "AppendTracksInQueue":
			case "AppendTracksInQueueEx": {
				SpeakerStandIn.Queue add = parseQueue(str(in, "QueueContext"));
				String name = add.name.isEmpty() ? sp.currentQueue : add.name;
				SpeakerStandIn.Queue q = sp.queues.get(name);
				if (q == null) {
					sp.queues.put(add.name, add);
				} else {
					int at = action.endsWith("Ex") ? Math.max(0, Math.min(q.tracks.size(), num(in, "StartIndex", q.tracks.size()))) : q.tracks.size();
					q.tracks.addAll(at, add.tracks);
				}
				changed.add("PlayQueue");
				return null;
			}
			case "RemoveTracksInQueue": {
				String qn = str(in, "QueueName");
				SpeakerStandIn.Queue q = sp.queues.get(qn.isEmpty() || qn.equals("CurrentQueue") ? sp.currentQueue : qn);
				if (q == null) return "402 Invalid Args";
				int from = num(in, "RangStart", 1);
				int to = num(in, "RangEnd", from);
				for (int i = Math.min(to, q.tracks.size()); i >= Math.max(1, from); i--) q.tracks.remove(i - 1);
				if (sp.currentIndex > q.tracks.size()) sp.currentIndex = q.tracks.size();
				changed.add("PlayQueue");
				return null;
			}
			case "PlayQueueWithIndex": {
				String name = str(in, "QueueName");
				if (!sp.queues.containsKey(name)) return "402 Invalid Args";
				sp.currentQueue = name;
				if (!sp.playQueueTrack(Math.max(1, num(in, "Index", 1)))) return "402 Invalid Args"; // 0: from the start
				changed.add("AVTransport");
				changed.add("PlayQueue");
				return null;
			}
			case "GetQueueIndex":
				out.put("CurrentIndex", "" + sp.currentIndex);
				out.put("CurrentPage", "0");
				return null;
			case "SetQueueLoopMode":
				sp.loopMode = num(in, "LoopMode", 0);
				changed.add("PlayQueue");
				return null;
			case "GetQueueLoopMode":
				out.put("LoopMode", "" + sp.loopMode);
				return null;
			case "SetQueuePolicy":
				return null;
			case "SetSongsRecord":
			case "SetQueueRecord":
				sp.songRecords.put(str(in, "QueueName") + "/" + str(in, "SongID") + str(in, "QueueID"), str(in, "Action"));
				return null;
			case "GetKeyMapping":
				out.put("QueueContext", sp.keyMapping.isEmpty()
						? "<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName><MaxNumber>20</MaxNumber></KeyList>" : sp.keyMapping);
				return null;
			case "SetKeyMapping":
				sp.keyMapping = str(in, "QueueContext");
				return null;
			case "SetSpotifyPreset": {
				// The key keeps what is playing; its name (the queue's, else the title's) is the Result.
				if (sp.uri.isEmpty()) return "501 Action Failed";
				SpeakerStandIn.Preset p = new SpeakerStandIn.Preset();
				SpeakerStandIn.Queue q = sp.queues.get(sp.currentQueue);
				if (q != null) {
					p.queue = q.copy();
					p.index = sp.currentIndex;
				}
				p.uri = sp.uri;
				p.metadata = sp.metadata;
				sp.presets.put(num(in, "KeyIndex", 0), p);
				out.put("Result", q != null ? q.name : Xml.unescape(Xml.tag(sp.metadata, "title")));
				return null;
			}
			case "BrowseSpotifyList":
				out.put("Result", "<SpotifyList></SpotifyList>");
				return null;
			case "UserLogin":
				out.put("Result", Accounts.login(sp, str(in, "AccountSource"), str(in, "UserName"), str(in, "PassWord")));
				changed.add("PlayQueue");
				return null;
			case "UserLogout":
				out.put("Result", Accounts.logout(sp, str(in, "AccountSource")));
				changed.add("PlayQueue");
				return null;
			case "GetUserInfo":
				out.put("Result", Accounts.info(sp, str(in, "AccountSource")));
				return null;

			// ---------------- MediaManager
			case "GetMediaDiskInfo":
				// One USB disk, in the Item/Number/FreeSize form the app parses (ParserDowloadXml2ItemInfo).
				out.put("Result", "<DiskInfo><Item1><Number>1</Number><FreeSize>8000000000</FreeSize></Item1></DiskInfo>");
				return null;
			case "BrowseDownloadTask":
				out.put("TaskContext", "<TaskList></TaskList>");
				return null;
			default:
				return "401 Invalid Action";
			}
		}
	}

	static int queueSize(SpeakerStandIn sp) {
		SpeakerStandIn.Queue q = sp.queues.get(sp.currentQueue);
		return q == null ? 0 : q.tracks.size();
	}

	static void transportInfo(SpeakerStandIn sp, Map<String, String> out) {
		out.put("CurrentTransportState", sp.transportState);
		out.put("CurrentTransportStatus", "OK");
		out.put("CurrentSpeed", "1");
	}

	static void positionInfo(SpeakerStandIn sp, Map<String, String> out) {
		long pos = sp.position();
		out.put("Track", "" + Math.max(sp.uri.isEmpty() ? 0 : 1, sp.currentIndex));
		out.put("TrackDuration", SpeakerStandIn.hms(sp.durationMs));
		out.put("TrackMetaData", sp.metadata);
		out.put("TrackURI", sp.uri);
		out.put("RelTime", SpeakerStandIn.hms(pos));
		out.put("AbsTime", SpeakerStandIn.hms(pos));
		out.put("RelCount", "" + (pos / 1000));
		out.put("AbsCount", "" + (pos / 1000));
	}

	// ---------------------------------------------------------------- queues

	/** Reads a PlayList context: ListName, the ListInfo element, and the TrackN elements. */
	static SpeakerStandIn.Queue parseQueue(String ctx) {
		SpeakerStandIn.Queue q = new SpeakerStandIn.Queue();
		q.name = Xml.unescape(Xml.tag(ctx, "ListName")).trim();
		String info = Xml.tag(ctx, "ListInfo");
		q.listInfo = "<ListInfo>" + info + "</ListInfo>";
		q.tracks.addAll(Xml.numbered(Xml.tag(ctx, "Tracks"), "Track"));
		return q;
	}

	static String queueXml(SpeakerStandIn.Queue q, int lastPlayIndex) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><PlayList><ListName>").append(Xml.escape(q.name)).append("</ListName>");
		String info = q.listInfo.replaceAll("<TrackNumber>\\d*</TrackNumber>", "").replaceAll("<LastPlayIndex>\\d*</LastPlayIndex>", "");
		info = info.replace("</ListInfo>", "<TrackNumber>" + q.tracks.size() + "</TrackNumber><LastPlayIndex>" + lastPlayIndex + "</LastPlayIndex></ListInfo>");
		// The speaker writes Tracks on lines of its own; the app's current-queue parser reads it so.
		b.append(info).append("\n<Tracks>");
		for (int i = 0; i < q.tracks.size(); i++) {
			b.append("<Track").append(i + 1).append(">").append(q.tracks.get(i)).append("</Track").append(i + 1).append(">");
		}
		return b.append("</Tracks>\n</PlayList>").toString();
	}

	static String browseQueue(SpeakerStandIn sp, String name) {
		if (name.equals("TotalQueue")) {
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?><PlayQueue><TotalQueue>").append(sp.queues.size()).append("</TotalQueue>");
			b.append("<CurrentPlayList><Name>").append(Xml.escape(sp.currentQueue)).append("</Name></CurrentPlayList>");
			b.append("\n<PlayListInfo>");
			int i = 1;
			for (SpeakerStandIn.Queue q : sp.queues.values()) {
				b.append("<ListRoot><Name>").append(Xml.escape(q.name)).append("</Name><ListInfo>");
				b.append("<Source>").append(Xml.tag(q.listInfo, "SourceName")).append("</Source>");
				b.append("<SearchUrl>").append(Xml.tag(q.listInfo, "SearchUrl")).append("</SearchUrl>");
				b.append("<Quality>0</Quality><UpdateTime>0</UpdateTime>");
				b.append("<LastPlayIndex>").append(q.name.equals(sp.currentQueue) ? Math.max(1, sp.currentIndex) : 1).append("</LastPlayIndex>");
				b.append("<TrackNumber>").append(q.tracks.size()).append("</TrackNumber>").append(Stations.info(q)).append("</ListInfo></ListRoot>");
				i++;
			}
			return b.append("</PlayListInfo>\n</PlayQueue>").toString();
		}
		SpeakerStandIn.Queue q = sp.queues.get(name.equals("CurrentQueue") ? sp.currentQueue : name);
		if (q == null) {
			q = new SpeakerStandIn.Queue();
			q.name = name;
		}
		return queueXml(q, q.name.equals(sp.currentQueue) ? Math.max(1, sp.currentIndex) : 1);
	}

	// ---------------------------------------------------------------- events and status

	static String lastChange(SpeakerStandIn sp, Upnp upnp, String svc) {
		StringBuilder b = new StringBuilder();
		synchronized (sp) {
			if (svc.equals("rendertransport")) {
				b.append("<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">");
				v(b, "TransportState", sp.transportState);
				v(b, "CurrentTrackDuration", SpeakerStandIn.hms(sp.durationMs));
				v(b, "CurrentTrackMetaData", sp.metadata);
				v(b, "AVTransportURI", sp.uri);
				v(b, "CurrentTrackURI", sp.uri);
				v(b, "AVTransportURIMetaData", sp.metadata);
				v(b, "TrackSource", sp.trackSource);
				v(b, "PlaybackStorageMedium", sp.playMedium);
				v(b, "CurrentTrack", "" + Math.max(sp.uri.isEmpty() ? 0 : 1, sp.currentIndex));
				v(b, "NumberOfTracks", "" + queueSize(sp));
				v(b, "CurrentPlayMode", sp.playMode);
				v(b, "RelativeTimePosition", SpeakerStandIn.hms(sp.position()));
			} else if (svc.equals("rendercontrol")) {
				b.append("<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\">");
				b.append("<Mute channel=\"Master\" val=\"").append(sp.mute ? "1" : "0").append("\"/>");
				b.append("<Volume channel=\"Master\" val=\"").append(sp.volume).append("\"/>");
				v(b, "TimeStamp", "" + (sp.now() / 1000));
				v(b, "Channel", "" + sp.channel);
				v(b, "SlaveMask", sp.slaveMask);
				v(b, "DeviceName", sp.name);
				v(b, "GroupName", sp.groupName);
			} else if (svc.equals("PlayQueue")) {
				b.append("<Event xmlns=\"urn:schemas-wiimu-com:metadata-1-0/PlayQueue/\"><QueueID val=\"0\">");
				v(b, "CurretPlayListName", sp.currentQueue);
				v(b, "LoopMpde", "" + sp.loopMode);
				v(b, "CurrentIndex", "" + sp.currentIndex);
				b.append("</QueueID></Event>");
				return b.toString();
			} else {
				b.append("<Event><InstanceID val=\"0\">");
			}
		}
		return b.append("</InstanceID></Event>").toString();
	}

	static void v(StringBuilder b, String name, String val) {
		b.append('<').append(name).append(" val=\"").append(Xml.escape(val)).append("\"/>");
	}

	/** The getStatusEx JSON (also GetControlDeviceInfo's Status): compact, DeviceName followed by another key. */
	static String statusJson(SpeakerStandIn sp) {
		synchronized (sp) {
			Date d = new Date(sp.now() + sp.timeOffsetMs);
			String id = sp.uuid.replace("-", "").toUpperCase(Locale.ROOT);
			boolean online = sp.netstat == 2;
			StringBuilder b = new StringBuilder("{");
			kv(b, "language", sp.language);
			kv(b, "ssid", sp.apSsid);
			kv(b, "hideSSID", sp.hideSsid);
			kv(b, "SSIDStrategy", "2");
			kv(b, "firmware", sp.firmware.version());
			kv(b, "build", "release");
			kv(b, "project", "SpeakerStandIn");
			kv(b, "priv_prj", "SpeakerStandIn");
			kv(b, "Release", "20240101");
			kv(b, "hardware", "StandIn");
			kv(b, "DeviceName", sp.name);
			kv(b, "GroupName", sp.groupName.isEmpty() ? sp.name : sp.groupName);
			kv(b, "uuid", id);
			kv(b, "MAC", mac(sp, 0));
			kv(b, "BT_MAC", mac(sp, 1));
			kv(b, "eth2", "0.0.0.0");
			kv(b, "apcli0", online ? sp.host : "0.0.0.0");
			kv(b, "essid", online ? SpeakerStandIn.hex(sp.routerSsid) : "");
			kv(b, "expired", "0");
			kv(b, "internet", online ? "1" : "0");
			kv(b, "netstat", "" + sp.netstat);
			kv(b, "languages", "0x6");
			kv(b, "WifiChannel", "" + sp.wifiChannel);
			kv(b, "RSSI", online ? "-45" : "0");
			kv(b, "BSSID", online ? "02:00:00:00:00:01" : "");
			kv(b, "securemode", "1");
			kv(b, "auth", "WPA2PSK");
			kv(b, "encry", "AES");
			kv(b, "psk", sp.routerPsk);
			kv(b, "VersionUpdate", sp.firmware.offered() != null ? "1" : "0");
			kv(b, "NewVer", sp.firmware.offered() != null ? sp.firmware.offered() : "0");
			kv(b, "mcu_ver", "0");
			kv(b, "mcu_ver_new", "0");
			kv(b, "upnp_version", "1005");
			kv(b, "upnp_uuid", "uuid:" + sp.uuid);
			kv(b, "streams", "0x7ffffffe");
			kv(b, "streams_all", "0x7ffffffe");
			kv(b, "external", "0x0");
			kv(b, "plm_support", "0x2");
			kv(b, "preset_key", "6");
			kv(b, "capability", "0x600000");
			kv(b, "cap1", "0x0");
			kv(b, "usb", sp.usb ? "1" : "0");
			kv(b, "uart_pass_port", "" + sp.uart.port);
			kv(b, "region", "unknown");
			kv(b, "time", new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(d));
			kv(b, "date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(d));
			b.append("\"tz\":0,");
			if (sp.assistants) { // the voice assistants the app offers (menu and device settings)
				kv(b, "alexa_ver", "2.2.0");
				kv(b, "tvs_ver", "1.1.0");
				kv(b, "dueros_ver", "1.5.0");
			}
			b.append("\"slave_num\":").append(sp.slaves.size());
			return b.append("}").toString();
		}
	}

	static void kv(StringBuilder b, String k, String v) {
		b.append('"').append(k).append("\":\"").append(SpeakerStandIn.json(v)).append("\",");
	}

	static String mac(SpeakerStandIn sp, int n) {
		String h = sp.uuid.replace("-", "");
		return String.format("02:%s:%s:%s:%s:%02X", h.substring(0, 2), h.substring(2, 4), h.substring(4, 6), h.substring(6, 8), n).toUpperCase(Locale.ROOT);
	}

	/** {"slaves":N,"slave_list":[{name,uuid,ip,version,type,channel,volume,mute,ssid,mask}]} */
	static String slaveListJson(SpeakerStandIn sp) {
		synchronized (sp) {
			StringBuilder b = new StringBuilder("{\"slaves\":").append(sp.slaves.size()).append(",\"wmrm_version\":\"4.2\",\"slave_list\":[");
			List<SpeakerStandIn.Peer> list = sp.slaves;
			for (int i = 0; i < list.size(); i++) {
				SpeakerStandIn.Peer p = list.get(i);
				if (i > 0) b.append(',');
				b.append("{\"name\":\"").append(SpeakerStandIn.json(p.name)).append("\",\"uuid\":\"uuid:").append(p.uuid)
						.append("\",\"ip\":\"").append(p.host).append("\",\"version\":\"4.2\",\"type\":\"WiFi\",\"channel\":").append(p.channel)
						.append(",\"volume\":").append(p.volume).append(",\"mute\":\"").append(p.mute ? "1" : "0")
						.append("\",\"ssid\":\"").append(SpeakerStandIn.json(p.ssid)).append("\",\"mask\":\"").append(p.mask).append("\"}");
			}
			return b.append("]}").toString();
		}
	}
}
