package jp.galbera.s_ojisama1.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import jp.galbera.s_ojisama1.CommonStoryActivity;
import jp.galbera.s_ojisama1.NameActivity;
import jp.galbera.s_ojisama1.NovelFinishActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.sound.Se;
import stubs.gameserver.GameServer;

/**
 * A new player's tutorial: NameActivity registers, NovelLauncher downloads the story packs from the
 * game-server stand-in, MainActivity plays commonstory1up3.ks and NovelFinishActivity goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class NovelTest {

	@BeforeClass
	public static void startServer() {
		GameServer.start();
	}

	@Test
	public void tutorialPlaysTheDownloadedStoryAndFinishes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		primeSe();

		NameActivity name = Robolectric.buildActivity(NameActivity.class).setup().get();
		name.findViewById(R.id.name_btn_input).performClick();
		tapPopupYes(name);
		final Intent[] next = new Intent[1];
		final Activity from = name;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		for (String code : new String[] {"000101410", "000101110", "000101210", "000101310", "000101510", "000101810"}) {
			assertTrue(code, new File(Util.rootDirectoryPath, code + ".kpc").exists());
		}

		MainActivity novel = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) novel.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup column = (ViewGroup) screen.getChildAt(1);
		ViewGroup links = (ViewGroup) column.getChildAt(0);
		TextView message = (TextView) column.getChildAt(1);
		assertEquals("藍田 さちさん、ようこそ王宮へ。", message.getText().toString());
		screen.performClick();
		screen.performClick();
		assertEquals(2, links.getChildCount());
		links.getChildAt(0).performClick();
		assertEquals(1, CommonData.getTempOad(novel));
		assertEquals("王子様は嬉しそうに笑った。", message.getText().toString());
		screen.performClick();

		Intent finish = shadowOf(novel).getNextStartedActivity();
		assertEquals(NovelFinishActivity.class.getName(), finish.getComponent().getClassName());
		assertEquals("000101410", finish.getStringExtra("ExtraNovelFinishCode"));
		assertNull(finish.getStringExtra("ExtraNovelFinishPcode"));
		assertEquals("1", finish.getStringExtra("ExtraNovelFinishPa"));

		NovelFinishActivity done = Robolectric.buildActivity(NovelFinishActivity.class, finish).setup().get();
		assertEquals(CommonStoryActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, CommonData.getCommonStoryProgress(done));
	}

	/** Loads the tap sound once, so that later taps get their sound-complete callback at once. */
	private static void primeSe() throws Exception {
		Se.getInstance().play(org.robolectric.RuntimeEnvironment.getApplication(), R.raw.appli01b);
		Field pool = Se.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		shadowOf((SoundPool) pool.get(Se.getInstance())).notifyResourceLoaded(R.raw.appli01b, true);
	}

	/** Taps the yes button of the popup shown last. */
	private static void tapPopupYes(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View popup = content.getChildAt(content.getChildCount() - 1);
		firstButton(popup).performClick();
	}

	private static Button firstButton(View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = firstButton(((ViewGroup) view).getChildAt(i));
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds (background threads do the network work). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
