package org.lanvalia.mediaserver.audio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Job: phone music, the scan. The rules by which the phone's file scan (AudioScanTask, as
 * AudioScanner starts it) picks song files: audio types only, nothing under a hidden folder, and
 * no folder deeper than the depth limit (counted in path components).
 */
public class AudioScanTaskTest {

	private static File file(File dir, String path) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] {1, 2, 3});
		return f;
	}

	@Test
	public void scanFindsAudioFilesOutsideHiddenFoldersWithinTheDepthLimit() throws Exception {
		File root = Files.createTempDirectory("t3scan").toFile();
		file(root, "Alpha.MP3");
		file(root, "cover.jpg");
		file(root, "sub/Beta.ogg");
		file(root, "sub/deeper/Gamma.mp3");
		file(root, ".hidden/Delta.flac");
		int depth = root.getAbsolutePath().split("/").length;
		final List<String> found = new ArrayList<String>();
		new AudioScanTask(new AudioScanCondition(root, true, depth + 1), new IAudioScanListener() {
			@Override
			public void onScanStarted() {
			}

			@Override
			public void onScanFinished(List<File> files) {
				for (File f : files) {
					found.add(f.getAbsolutePath().substring(root.getAbsolutePath().length() + 1));
				}
			}
		}).run();
		Collections.sort(found);
		assertEquals("[Alpha.MP3, sub/Beta.ogg]", found.toString());
	}
}
