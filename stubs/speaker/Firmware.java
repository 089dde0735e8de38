/*
 * Stand-in for the speaker's firmware update. Option --new-firmware VERSION offers a newer version
 * (status VersionUpdate 1, NewVer VERSION). After getMvRemoteUpdateStart, the download status that
 * the app's FirmwareNewUpdater polls (getMvRomDownloadStatus) steps through download (status 1,
 * progress), write (status 3, wsize) to done (6); the speaker then reboots and comes back three
 * seconds later with the new version and no update offered. GetUpdateServer answers the services
 * stand-in's firmware server (services/FirmwareStandIn), whose firmware.properties gives the version.
 */
package speaker;

class Firmware {

	String version = "4.2.1000", offered;
	long rebootDoneAt;

	Firmware(String[] args) {
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals("--new-firmware")) offered = args[i + 1];
		}
	}

	/** The running version (the new one once the reboot after an update is over). */
	synchronized String version() {
		if (rebootDoneAt > 0 && System.currentTimeMillis() >= rebootDoneAt) {
			version = offered;
			offered = null;
			rebootDoneAt = 0;
		}
		return version;
	}

	/** The version offered, or null. */
	synchronized String offered() {
		version();
		return offered;
	}

	/** getMvRomDownloadStatus for an update started at that time (0: none). */
	synchronized String downloadStatus(long startedAt) {
		long e = startedAt == 0 ? -1 : System.currentTimeMillis() - startedAt;
		int status = e < 0 ? 0 : e < 3000 ? 1 : e < 6000 ? 3 : 6;
		int p = status == 1 ? (int) (e / 30) : status > 1 ? 100 : 0;
		int w = status == 3 ? (int) ((e - 3000) / 30) : status == 6 ? 100 : 0;
		if (status == 6 && offered != null && rebootDoneAt == 0) rebootDoneAt = System.currentTimeMillis() + 3000;
		String target = offered != null ? offered : version;
		return "{\"status\":" + status + ",\"count\":1,\"dcount\":" + (status > 1 ? 1 : 0) + ",\"tsize\":100,\"dsize\":0,\"csize\":100,\"progress\":" + p
				+ ",\"name\":\"standin\",\"ver\":\"" + version + "\",\"new_ver\":\"" + target + "\",\"wsize\":" + w + "}";
	}
}
