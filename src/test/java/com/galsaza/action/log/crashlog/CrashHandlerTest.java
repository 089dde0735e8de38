package com.galsaza.action.log.crashlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.galsaza.action.log.LogContextUtil;
import com.galsaza.app.StandInSession;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import services.FeedbackStandIn;

/**
 * Job: feedback and logs. The app's crash handler (installed by WAApplication) saves a crash
 * report with the stack trace and its causes on the phone's storage and sends a crash notice to
 * the log server (the services stand-in) before it ends the process, and drops reports older than
 * a week when the app starts (one test method: Robolectric gives each test its own storage folder,
 * while the app keeps the folder it read first).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@BeforeClass
	public static void noSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.26.14");
		// The app is given a speaker address, but no speaker is started in this test.
		System.setProperty("start.speaker", "127.0.26.11:49621");
	}

	/** Thrown in place of the process's end, so the test goes on after the handler. */
	private static class Exit extends SecurityException {
	}

	@Test
	@SuppressWarnings("removal")
	public void uncaughtCrashIsSavedAsAReportAndOldReportsAreDropped() throws Exception {
		// The storage state is set to mounted before the handler runs, since reports are saved
		// there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Thread.UncaughtExceptionHandler handler = CrashHandler.getInstance();
		Throwable crash = new IllegalStateException("T4 crash", new IllegalArgumentException("T4 cause"));
		// Turns the handler's process exit into Exit; the empty checkPermission allows everything
		// else, including the reset below.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new Exit();
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			handler.uncaughtException(Thread.currentThread(), crash);
		} catch (Exit ended) {
			// the handler ends the process after saving
		} finally {
			// Removed in any case, so later code can end the process normally.
			System.setSecurityManager(null);
		}
		File[] reports = new File(LogContextUtil.crashLogDir).listFiles((dir, name) -> name.startsWith("crash-") && name.endsWith(".log"));
		// A missing folder counts as zero reports and fails here, not with a NullPointerException
		// on the next line.
		assertEquals(1, reports == null ? 0 : reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(report, report.contains("java.lang.IllegalStateException: T4 crash"));
		assertTrue(report, report.contains("T4 cause"));
		assertTrue(report, report.contains("versionPack=com.galsaza"));
		StandInSession.until("the crash notice reaches the log server", () -> FeedbackStandIn.RECEIVED.stream().anyMatch(r -> r.startsWith("/log/crash ")));

		// At the next start, reports older than the days kept go; this one stays.
		File old = new File(LogContextUtil.crashLogDir, "crash-2000-01-01-10-00-00.log");
		Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		CrashHandler.getInstance().deleteExpiredLogs(7);
		assertFalse("old report deleted", old.exists());
		assertTrue("new report kept", reports[0].exists());
	}
}
