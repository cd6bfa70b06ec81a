// Stand-in for the game server: builds the story packs (<code>.kpc) that get.story serves.
package stubs.gameserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.constant.EventStoryManageConst;
import jp.galbera.s_ojisama1.constant.GachaItemResourceConst;
import jp.galbera.s_ojisama1.constant.ItemManageConst;
import jp.galbera.s_ojisama1.constant.MinigameCharacterConst;
import jp.galbera.s_ojisama1.constant.MinigameItemConst;
import jp.galbera.s_ojisama1.constant.MinigameStoryConst;
import jp.galbera.s_ojisama1.constant.MissionManageConst;
import jp.galbera.s_ojisama1.constant.StoryManageConst;

/**
 * A story pack is a zip of the files under {@code stories/<code>/} (server data, on the test class
 * path or under stubs/server-data), the sample packs. A code with no folder of its own gets what the
 * game opens from it, made from the game's constants: the scenario that StoryManageConst,
 * EventStoryManageConst or MinigameStoryConst names for it, and for the minigame's code
 * (MINIGAME_MANAGE_NO) the images and voices that its screens load by name. A code that names
 * nothing gets {@code stories/default/}. Entries keep their paths and a fixed time, so the same code
 * always gives the same bytes (the HEAD size equals the GET body).
 */
public class StoryPacks {

	/** The minigame screen's background, the one name that MinigameActivity writes in its code. */
	private static final String MINIGAME_BACKGROUND = "minigame_image_background";

	public static byte[] build(String code) {
		Map<String, byte[]> files = new TreeMap<String, byte[]>();
		File dir = folder(code);
		try {
			if (dir == null) made(code, files);
			if (dir == null && files.isEmpty()) dir = folder("default");
			if (dir != null) list(dir, "", files);
			if (code.equals(StoryManageConst.APP_MANAGE_NO)) app(files);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				for (Map.Entry<String, byte[]> file : files.entrySet()) {
					ZipEntry entry = new ZipEntry(file.getKey());
					entry.setTime(0L);
					zip.putNextEntry(entry);
					zip.write(file.getValue());
					zip.closeEntry();
				}
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the game opens from a code: its scenarios, and the minigame's images and voices. */
	private static void made(String code, Map<String, byte[]> files) throws IOException {
		List<String> names = new ArrayList<String>();
		int slot = Api.slotOf(code);
		if (slot > 0) {
			names.add(StoryManageConst.convertKsFileName((slot - 1) / 130 + 1, (slot - 1) % 130 / 10 + 1, (slot - 1) % 10 + 1));
		}
		names.add(StoryManageConst.convertPremiumKsFileName(code));
		names.add(EventStoryManageConst.convertManageNoToKsFileName(code));
		names.add(MinigameStoryConst.getKsFileNameWithManageNo(code));
		for (int kind = 0; EventStoryManageConst.getBigEventManageNo(0, 0, 0, kind) != null; kind++) {
			for (int chara = 0; chara < EventStoryManageConst.CHARACTER_NUM; chara++) {
				for (int c = 0; c < EventStoryManageConst.CHAPTER_NUM; c++) {
					for (int s = 0; s < EventStoryManageConst.STORY_NUM; s++) {
						String name = EventStoryManageConst.getBigEventKsFileName(chara, c, s, kind);
						// a heroine past the named ones takes the first one's file name: that story is the first one's
						if (code.equals(EventStoryManageConst.getBigEventManageNo(chara, c, s, kind))
								&& (chara == 0 || !name.equals(EventStoryManageConst.getBigEventKsFileName(0, c, s, kind)))) {
							names.add(name);
						}
					}
				}
			}
		}
		for (String name : names) {
			if (name != null) files.put(name, scenario(name));
		}
		if (code.equals(StoryManageConst.MINIGAME_MANAGE_NO)) {
			// dark, under the screen's light texts
			files.put(MINIGAME_BACKGROUND + ".png", Images.png(0x202830, 160, 96));
			for (int chara = 0; chara < CommonConst.CHARACTER_NUM; chara++) {
				for (int kind = 1; kind <= MinigameCharacterConst.MINIGAME_CHARACTER_NUM; kind++) {
					String name = MinigameCharacterConst.getResourceName(chara, kind);
					art(files, name, 96, 128);
				}
			}
			for (String name : MinigameItemConst.resName) {
				files.put(name + ".png", Images.png(name));
			}
			for (int id : MinigameItemConst.manageNo) {
				files.put(Api.POYO_VOICE + id + ".wav", silence());
			}
		}
	}

	/**
	 * The app pack's art for the heroines past the six whose art the app bundles (target ids 7 and up),
	 * by the names that the screens build: stagings (DynamicStaging), gacha items (GachaResultActivity),
	 * missions (MissionActivity), work results (WorkResultActivity) and the ending item (ShopDetailActivity,
	 * ShopResultActivity); each the size of the bundled art that it stands for.
	 */
	private static void app(Map<String, byte[]> files) {
		for (int target = 7; target <= CommonConst.CHARACTER_NUM; target++) {
			for (String kind : new String[] {"silvergacha", "goldgacha", "work"}) {
				art(files, "dynamic_staging_" + kind + "_" + target, 480, 480);
			}
			for (int slot : Api.premiumSlots(target)) {
				int num = ItemManageConst.convertPremiumManageNoToNum(StoryManageConst.SIDESTORY_ITEM_MANAGE_NO[slot]);
				if (num >= 0) art(files, GachaItemResourceConst.RES_NAME_HEADER_ITEM + (num + 1), 300, 300);
			}
			int missions = MissionManageConst.MANAGED_NO[0].length;
			for (int mission = 0; mission < missions; mission++) {
				art(files, "mission_image_mission_" + (missions * (target - 1) + mission + 1), 400, 60);
				art(files, "mission_image_desc_" + target + "_" + ((mission + 1) * 2 + 1), 400, 200);
			}
			art(files, "shopdetail_image_item_ending_" + target, 300, 300);
			art(files, "shopdetail_image_name_item_ending_" + target, 400, 60);
		}
		for (int id = 1; id <= Api.WORK_KINDS; id++) {
			art(files, "workresult_image_content_" + id, 400, 200);
		}
	}

	private static void art(Map<String, byte[]> files, String name, int width, int height) {
		files.put(name + ".png", Images.png(Images.colour(name), width, height));
	}

	/** A story's scenario: which story it is, told to the player, a tap a line; the same for every code that names it. */
	private static byte[] scenario(String name) {
		return ("; " + name + "：ゲームサーバーのスタンドインがゲームの定数から作ったシナリオ\n"
				+ "[lname] [fname]さん、ここからは " + name + " のお話です。[p]\n"
				+ name + " のお話はここまでです。[p]\n").getBytes(StandardCharsets.UTF_8);
	}

	/** A tenth of a second of silence, a WAV file as the sample packs' sounds (8-bit mono, 8000 Hz). */
	private static byte[] silence() throws IOException {
		byte[] pcm = new byte[800];
		Arrays.fill(pcm, (byte) 0x80);
		AudioFormat format = new AudioFormat(8000f, 8, 1, false, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length), AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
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

	private static void list(File dir, String prefix, Map<String, byte[]> files) throws IOException {
		File[] found = dir.listFiles();
		if (found == null) return;
		for (File f : found) {
			if (f.isDirectory()) list(f, prefix + f.getName() + "/", files);
			else files.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
		}
	}
}
