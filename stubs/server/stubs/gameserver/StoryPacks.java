// Stand-in for the game server: builds the story packs (<code>.kpc) that get.story serves.
package stubs.gameserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A story pack is a zip of the files under {@code stories/<code>/} (server data, on the test class
 * path or under stubs/server-data); a code with no folder of its own gets {@code stories/default/}.
 * Entries keep their paths relative to that folder and a fixed time, so the same code always gives
 * the same bytes (the HEAD size equals the GET body).
 */
public class StoryPacks {

	public static byte[] build(String code) {
		File dir = folder(code);
		if (dir == null) dir = folder("default");
		List<String> names = new ArrayList<String>();
		if (dir != null) list(dir, "", names);
		Collections.sort(names);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : names) {
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(0L);
				zip.putNextEntry(entry);
				zip.write(Files.readAllBytes(new File(dir, name).toPath()));
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	/** The pack folder of a code: from the class path, else from the source tree; null if none. */
	private static File folder(String code) {
		if (code.isEmpty() || code.contains("/") || code.contains("\\") || code.contains("..")) return null;
		URL url = StoryPacks.class.getClassLoader().getResource("stories/" + code);
		if (url != null && url.getProtocol().equals("file")) {
			try {
				File dir = new File(url.toURI());
				if (dir.isDirectory()) return dir;
			} catch (URISyntaxException e) {
			}
		}
		File dir = new File("stubs/server-data/stories/" + code);
		return dir.isDirectory() ? dir : null;
	}

	private static void list(File dir, String prefix, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) list(f, prefix + f.getName() + "/", names);
			else names.add(prefix + f.getName());
		}
	}
}
