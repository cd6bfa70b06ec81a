package jp.galbera.s_ojisama1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.galbera.s_ojisama1.anim.TopAnimation;
import jp.galbera.s_ojisama1.sound.Bgm;

/**
 * The start (README): the game-server stand-in on loopback, then the Application and the launcher
 * activity that AndroidManifest.xml names, as Android starts them. Prints the title screen's texts
 * and saves its picture as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void startsOnTheTitle() throws Exception {
		Activity top = AppHost.launch();
		assertTrue(top.getApplication() instanceof MainApplication);
		assertEquals(TopActivity.class, top.getClass());

		// logo, then the animated title, then the title itself
		AppHost.idle(7000);
		assertEquals(2, ((TopAnimation) AppHost.field(top, "mTanim")).getState());
		MediaPlayer bgm = (MediaPlayer) AppHost.field(Bgm.getInstance(), "mPlayer");
		assertTrue(bgm.isPlaying());
		assertEquals(R.raw.bgm_top, shadowOf(bgm).getSourceResId());

		System.out.println("Screen: " + top.getClass().getSimpleName() + " texts: " + AppHost.texts(top));
		System.out.println("Picture: " + AppHost.savePng(top, "start").getAbsolutePath());
	}
}
