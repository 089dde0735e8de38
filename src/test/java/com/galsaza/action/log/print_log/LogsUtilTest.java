package com.galsaza.action.log.print_log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsaza.action.log.LogContextUtil;
import com.galsaza.app.WAApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: feedback and logs. The app's log lines go to the day's log file (the file that is sent with
 * feedback) from initLog until releaseLog, with their level and tag.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsUtilTest {

	@BeforeClass
	public static void noSpeaker() {
		System.setProperty("start.speaker", "127.0.0.45:49570");
	}

	@Test
	public void linesAreWrittenToTheDaysLogFileWhileItIsOpen() throws Exception {
		LogsUtil.logError("T4", "before the file is open");
		LogsUtil.initLog(WAApplication.instance);
		LogsUtil.logError("T4", "speaker lost");
		LogsUtil.logUi("screen opened");
		LogsUtil.releaseLog(WAApplication.instance);
		LogsUtil.logError("T4", "after the file is closed");

		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		String log = new String(Files.readAllBytes(new File(LogContextUtil.appLogDir, "log-" + day + ".txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("E/T4: speaker lost"));
		assertTrue(log, log.contains("/" + LogsUtil.TAG_UI + ": screen opened"));
		assertFalse(log, log.contains("before the file is open"));
		assertFalse(log, log.contains("after the file is closed"));
	}
}
