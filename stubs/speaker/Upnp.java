/*
 * Stand-in for the networked speaker (a device that is not rebuilt): its UPnP side. It serves the
 * device description (/description.xml, a MediaRenderer root device), one SCPD per service,
 * answers the SOAP actions the app sends from the stand-in's plain state, and keeps GENA
 * subscriptions, sending LastChange events (<Event><InstanceID val="0"><Name val="..."/>...) on
 * each change.
 */
package speaker;

import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Upnp {

	static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";

	/** One service: type, id, short name used in its URLs, and its actions ("Name:in:Arg/type,...;out:Arg/type,..."). */
	static class Svc {
		final String type, id, shortName;
		final Map<String, String[][]> actions = new LinkedHashMap<>(); // action -> {ins, outs}, each "Arg/type"

		Svc(String type, String id, String shortName, String... specs) {
			this.type = type;
			this.id = id;
			this.shortName = shortName;
			for (String spec : specs) {
				String[] p = spec.split("\\|", -1);
				actions.put(p[0], new String[][] {split(p.length > 1 ? p[1] : ""), split(p.length > 2 ? p[2] : "")});
			}
		}

		static String[] split(String s) {
			return s.isEmpty() ? new String[0] : s.split(",");
		}
	}

	static class Subscription {
		String sid, service;
		List<String> callbacks = new ArrayList<>();
		long expires;
		long seq = 0;
	}

	final SpeakerStandIn sp;
	final List<Svc> services = new ArrayList<>();
	final Map<String, Subscription> subs = new LinkedHashMap<>();

	static final String I = "InstanceID/ui4";

	Upnp(SpeakerStandIn sp) {
		this.sp = sp;
		String[] posOut = {"Track/ui4", "TrackDuration", "TrackMetaData", "TrackURI", "RelTime", "AbsTime", "RelCount/i4", "AbsCount/i4"};
		services.add(new Svc("urn:schemas-upnp-org:service:AVTransport:1", "urn:upnp-org:serviceId:AVTransport", "rendertransport",
				"SetAVTransportURI|" + I + ",CurrentURI,CurrentURIMetaData|",
				"SetNextAVTransportURI|" + I + ",NextURI,NextURIMetaData|",
				"GetMediaInfo|" + I + "|NrTracks/ui4,MediaDuration,CurrentURI,CurrentURIMetaData,NextURI,NextURIMetaData,TrackSource,PlayMedium,RecordMedium,WriteStatus",
				"GetTransportInfo|" + I + "|CurrentTransportState,CurrentTransportStatus,CurrentSpeed",
				"GetPositionInfo|" + I + "|" + String.join(",", posOut),
				"GetDeviceCapabilities|" + I + "|PlayMedia,RecMedia,RecQualityModes",
				"GetTransportSettings|" + I + "|PlayMode,RecQualityMode",
				"GetCurrentTransportActions|" + I + "|Actions",
				"Stop|" + I + "|", "Play|" + I + ",Speed|", "Pause|" + I + "|",
				"Seek|" + I + ",Unit,Target|", "Next|" + I + "|", "Previous|" + I + "|",
				"SeekForward|" + I + "|", "SeekBackward|" + I + "|",
				"SetPlayMode|" + I + ",NewPlayMode|",
				"GetInfoEx|" + I + "|CurrentTransportState,CurrentTransportStatus,CurrentSpeed," + String.join(",", posOut)
						+ ",LoopMode/ui4,PlayType,CurrentVolume/ui2,CurrentChannel/ui2,SlaveFlag,MasterUUID,SlaveList,TrackSource,PlayMedium,"
						+ "InternetAccess,VerUpdateFlag,VerUpdateStatus,BatteryFlag,BatteryPercent,AlarmFlag,TimeStamp,SubNum/ui4"));
		services.add(new Svc("urn:schemas-upnp-org:service:RenderingControl:1", "urn:upnp-org:serviceId:RenderingControl", "rendercontrol",
				"ListPresets|" + I + "|CurrentPresetNameList",
				"SelectPreset|" + I + ",PresetName|",
				"GetMute|" + I + ",Channel|CurrentMute/boolean",
				"SetMute|" + I + ",Channel,DesiredMute/boolean|",
				"GetVolume|" + I + ",Channel|CurrentVolume/ui2",
				"SetVolume|" + I + ",Channel,DesiredVolume/ui2|",
				"GetControlDeviceInfo|" + I + "|MultiType,Router,Ssid,SlaveMask,CurrentVolume/ui2,CurrentMute/boolean,CurrentChannel/ui2,SlaveList,Status",
				"SetChannel|" + I + ",Channel,DesiredChannel/ui2|",
				"GetChannel|" + I + "|CurrentChannel/ui2",
				"MultiPlaySlaveMask|" + I + ",SlaveMask|",
				"SetAlarmQueue|AlarmContext|",
				"GetAlarmQueue|AlarmName|AlarmContext",
				"DeleteAlarmQueue|AlarmName|"));
		services.add(new Svc("urn:schemas-upnp-org:service:ConnectionManager:1", "urn:upnp-org:serviceId:ConnectionManager", "connectionmanager",
				"GetProtocolInfo||Source,Sink",
				"GetCurrentConnectionIDs||ConnectionIDs",
				"GetCurrentConnectionInfo|ConnectionID/i4|RcsID/i4,AVTransportID/i4,ProtocolInfo,PeerConnectionManager,PeerConnectionID/i4,Direction,Status"));
		services.add(new Svc("urn:schemas-wiimu-com:service:PlayQueue:1", "urn:wiimu-com:serviceId:PlayQueue", "PlayQueue",
				"BrowseQueue|QueueName|QueueContext",
				"CreateQueue|QueueContext|",
				"DeleteQueue|QueueName|",
				"BackUpQueue|QueueContext|",
				"ReplaceQueue|QueueContext|",
				"AppendTracksInQueue|QueueContext|",
				"AppendTracksInQueueEx|QueueContext,Direction/ui4,StartIndex/ui4|",
				"RemoveTracksInQueue|QueueName,RangStart/ui4,RangEnd/ui4|",
				"PlayQueueWithIndex|QueueName,Index/ui4|",
				"GetQueueIndex|QueueName|CurrentIndex/ui4,CurrentPage/ui4",
				"SetQueueLoopMode|LoopMode/ui4|",
				"GetQueueLoopMode||LoopMode/ui4",
				"SetQueuePolicy|QueueName|",
				"SetSongsRecord|QueueName,SongID,Action|",
				"SetQueueRecord|QueueName,QueueID,Action|",
				"GetKeyMapping||QueueContext",
				"SetKeyMapping|QueueContext|",
				"SetSpotifyPreset|KeyIndex/ui4|Result",
				"BrowseSpotifyList||Result",
				"UserLogin|AccountSource,UserName,PassWord,SavePass,Code,Proxy|Result",
				"UserLogout|AccountSource|Result",
				"GetUserInfo|AccountSource|Result"));
		services.add(new Svc("urn:schemas-wiimu-com:service:MediaManager:1", "urn:wiimu-com:serviceId:MediaManager", "MediaManager",
				"GetMediaDiskInfo||Result",
				"BrowseDownloadTask||TaskContext"));
	}

	Svc byShort(String s) {
		for (Svc v : services) if (v.shortName.equals(s)) return v;
		return null;
	}

	// ---------------------------------------------------------------- HTTP

	SpeakerStandIn.Response handle(SpeakerStandIn.Request r) throws Exception {
		String p = r.path;
		if (p.equals("/") || p.equals("/description.xml")) {
			return SpeakerStandIn.Response.of(200, "text/xml; charset=\"utf-8\"", description());
		}
		if (p.startsWith("/upnp/") && p.endsWith(".xml")) {
			Svc s = byShort(p.substring(6, p.length() - 4));
			if (s != null) return SpeakerStandIn.Response.of(200, "text/xml; charset=\"utf-8\"", scpd(s));
		}
		if (p.startsWith("/upnp/control/") && r.method.equals("POST")) {
			Svc s = byShort(p.substring("/upnp/control/".length()));
			if (s != null) return soap(s, r);
		}
		if (p.startsWith("/upnp/event/")) {
			Svc s = byShort(p.substring("/upnp/event/".length()));
			if (s != null) return gena(s, r);
		}
		return SpeakerStandIn.Response.of(404, "text/plain", "not found");
	}

	String description() {
		String name;
		synchronized (sp) {
			name = sp.name;
		}
		StringBuilder b = new StringBuilder();
		b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		b.append("<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:dlna=\"urn:schemas-dlna-org:device-1-0\">");
		b.append("<specVersion><major>1</major><minor>0</minor></specVersion>");
		b.append("<URLBase>").append(sp.baseUrl()).append("</URLBase>");
		b.append("<device><deviceType>").append(DEVICE_TYPE).append("</deviceType>");
		b.append("<friendlyName>").append(Xml.escape(name)).append("</friendlyName>");
		// Manufacturer, model name, model number and description are fixed texts here, whereas a
		// real device's description names its own maker and model.
		b.append("<manufacturer>Stand-in</manufacturer><manufacturerURL>http://").append(sp.host).append("/</manufacturerURL>");
		b.append("<modelDescription>Speaker stand-in (no audio)</modelDescription><modelName>SpeakerStandIn</modelName>");
		b.append("<modelNumber>1</modelNumber><modelURL>http://").append(sp.host).append("/</modelURL>");
		b.append("<serialNumber>").append(sp.uuid.replace("-", "").substring(0, 12).toUpperCase()).append("</serialNumber>");
		b.append("<UDN>uuid:").append(sp.uuid).append("</UDN>");
		b.append("<dlna:X_DLNADOC>DMR-1.50</dlna:X_DLNADOC>");
		b.append("<serviceList>");
		for (Svc s : services) {
			b.append("<service><serviceType>").append(s.type).append("</serviceType><serviceId>").append(s.id).append("</serviceId>");
			b.append("<SCPDURL>/upnp/").append(s.shortName).append(".xml</SCPDURL>");
			b.append("<controlURL>/upnp/control/").append(s.shortName).append("</controlURL>");
			b.append("<eventSubURL>/upnp/event/").append(s.shortName).append("</eventSubURL></service>");
		}
		b.append("</serviceList></device></root>");
		return b.toString();
	}

	static String argName(String a) {
		int i = a.indexOf('/');
		return i < 0 ? a : a.substring(0, i);
	}

	static String argType(String a) {
		int i = a.indexOf('/');
		return i < 0 ? "string" : a.substring(i + 1);
	}

	String scpd(Svc s) {
		StringBuilder b = new StringBuilder();
		Map<String, String> vars = new LinkedHashMap<>();
		b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">");
		b.append("<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
		for (Map.Entry<String, String[][]> e : s.actions.entrySet()) {
			b.append("<action><name>").append(e.getKey()).append("</name><argumentList>");
			for (int dir = 0; dir < 2; dir++) {
				for (String a : e.getValue()[dir]) {
					String n = argName(a);
					String var = "A_ARG_TYPE_" + n;
					vars.putIfAbsent(var, argType(a));
					b.append("<argument><name>").append(n).append("</name><direction>").append(dir == 0 ? "in" : "out")
							.append("</direction><relatedStateVariable>").append(var).append("</relatedStateVariable></argument>");
				}
			}
			b.append("</argumentList></action>");
		}
		b.append("</actionList><serviceStateTable>");
		// Unlike the standard UPnP AV service descriptions, which list named state variables such
		// as TransportState with allowed values, only LastChange is evented here. Every argument
		// gets its own A_ARG_TYPE_ variable, typed by the first action that names it.
		b.append("<stateVariable sendEvents=\"yes\"><name>LastChange</name><dataType>string</dataType></stateVariable>");
		for (Map.Entry<String, String> v : vars.entrySet()) {
			b.append("<stateVariable sendEvents=\"no\"><name>").append(v.getKey()).append("</name><dataType>").append(v.getValue()).append("</dataType></stateVariable>");
		}
		b.append("</serviceStateTable></scpd>");
		return b.toString();
	}

	// ---------------------------------------------------------------- SOAP

	SpeakerStandIn.Response soap(Svc s, SpeakerStandIn.Request r) {
		String sa = r.header("soapaction").replace("\"", "");
		String action = sa.contains("#") ? sa.substring(sa.indexOf('#') + 1) : sa;
		if (!s.actions.containsKey(action)) return fault(401, "Invalid Action");
		Map<String, String> in = Xml.soapArgs(r.body, action);
		Map<String, String> out = new LinkedHashMap<>();
		Set<String> changed = new LinkedHashSet<>();
		String err;
		try {
			err = Actions.invoke(sp, this, s.shortName, action, in, out, changed);
		} catch (NumberFormatException e) {
			err = "402 Invalid Args";
		}
		if (err != null) {
			int sp1 = err.indexOf(' ');
			return fault(Integer.parseInt(err.substring(0, sp1)), err.substring(sp1 + 1));
		}
		StringBuilder b = new StringBuilder();
		b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
		b.append("<u:").append(action).append("Response xmlns:u=\"").append(s.type).append("\">");
		for (String a : s.actions.get(action)[1]) {
			String n = argName(a);
			String v = out.get(n);
			b.append("<").append(n).append(">").append(Xml.escape(v == null ? "" : v)).append("</").append(n).append(">");
		}
		b.append("</u:").append(action).append("Response></s:Body></s:Envelope>");
		for (String svc : changed) notifyAll(svc);
		return SpeakerStandIn.Response.of(200, "text/xml; charset=\"utf-8\"", b.toString());
	}

	static SpeakerStandIn.Response fault(int code, String desc) {
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
				+ "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
				+ "<errorCode>" + code + "</errorCode><errorDescription>" + Xml.escape(desc) + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>";
		return SpeakerStandIn.Response.of(500, "text/xml; charset=\"utf-8\"", body);
	}

	// ---------------------------------------------------------------- GENA

	SpeakerStandIn.Response gena(Svc s, SpeakerStandIn.Request r) {
		String sid = r.header("sid");
		if (r.method.equals("UNSUBSCRIBE")) {
			synchronized (subs) {
				if (subs.remove(sid) == null) return SpeakerStandIn.Response.of(412, "text/plain", "");
			}
			return SpeakerStandIn.Response.of(200, "text/plain", "");
		}
		if (!r.method.equals("SUBSCRIBE")) return SpeakerStandIn.Response.of(405, "text/plain", "");
		int timeout = 1800;
		String t = r.header("timeout");
		if (t.toLowerCase().startsWith("second-")) {
			try { timeout = Integer.parseInt(t.substring(7)); } catch (NumberFormatException e) { timeout = 1800; }
		}
		Subscription sub;
		boolean fresh = false;
		synchronized (subs) {
			if (!sid.isEmpty()) {
				sub = subs.get(sid);
				if (sub == null) return SpeakerStandIn.Response.of(412, "text/plain", "");
			} else {
				sub = new Subscription();
				sub.sid = "uuid:" + UUID.randomUUID();
				sub.service = s.shortName;
				for (String part : r.header("callback").split(">")) {
					String u = part.replace("<", "").trim();
					if (!u.isEmpty()) sub.callbacks.add(u);
				}
				if (sub.callbacks.isEmpty()) return SpeakerStandIn.Response.of(412, "text/plain", "");
				subs.put(sub.sid, sub);
				fresh = true;
			}
			sub.expires = System.currentTimeMillis() + timeout * 1000L;
		}
		SpeakerStandIn.Response resp = SpeakerStandIn.Response.of(200, "text/plain", "");
		resp.headers.put("SID", sub.sid);
		resp.headers.put("TIMEOUT", "Second-" + timeout);
		if (fresh) {
			final Subscription first = sub;
			Thread th = new Thread(() -> {
				try { Thread.sleep(200); } catch (InterruptedException e) { return; }
				send(first);
			}, "gena-initial");
			th.setDaemon(true);
			th.start();
		}
		return resp;
	}

	int subscriptionCount() {
		synchronized (subs) {
			int n = 0;
			long now = System.currentTimeMillis();
			for (Subscription s : subs.values()) if (s.expires > now) n++;
			return n;
		}
	}

	/** Sends the current LastChange of one service (AVTransport, RenderingControl, PlayQueue ...) to all its subscribers. */
	void notifyAll(String service) {
		String shortName = service.equals("AVTransport") ? "rendertransport" : service.equals("RenderingControl") ? "rendercontrol" : service;
		List<Subscription> list = new ArrayList<>();
		synchronized (subs) {
			long now = System.currentTimeMillis();
			subs.values().removeIf(s -> s.expires < now);
			for (Subscription s : subs.values()) if (s.service.equals(shortName)) list.add(s);
		}
		for (Subscription s : list) {
			Thread th = new Thread(() -> send(s), "gena");
			th.setDaemon(true);
			th.start();
		}
	}

	void send(Subscription s) {
		String lastChange = Actions.lastChange(sp, this, s.service);
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><LastChange>"
				+ Xml.escape(lastChange) + "</LastChange></e:property></e:propertyset>";
		long seq;
		synchronized (s) {
			seq = s.seq++;
		}
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		for (String cb : s.callbacks) {
			try {
				URL u = new URL(cb);
				int port = u.getPort() > 0 ? u.getPort() : 80;
				try (Socket sock = new Socket(u.getHost(), port)) {
					sock.setSoTimeout(5000);
					String path = u.getFile().isEmpty() ? "/" : u.getFile();
					String head = "NOTIFY " + path + " HTTP/1.1\r\nHOST: " + u.getHost() + ":" + port + "\r\n"
							+ "CONTENT-TYPE: text/xml; charset=\"utf-8\"\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\n"
							+ "SID: " + s.sid + "\r\nSEQ: " + seq + "\r\nCONTENT-LENGTH: " + data.length + "\r\nConnection: close\r\n\r\n";
					OutputStream o = sock.getOutputStream();
					o.write(head.getBytes(StandardCharsets.UTF_8));
					o.write(data);
					o.flush();
					sock.getInputStream().read(new byte[256]);
				}
				return;
			} catch (Exception e) {
				// try the next callback URL
			}
		}
	}
}
