/*
 * Walks a new player through the tutorial story end to end, using the real activities against the
 * stubbed server. The test reads the novel screen by the position of its views in the layout tree,
 * so a change to MainActivity's view order breaks these lookups even when the story still plays.
 * Taps on the screen advance the text, and a tap on a link picks a choice. The test then checks
 * the extras handed to the finish screen and the progress saved afterwards.
 */
package jp.galbera.s_ojisama1.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.galbera.s_ojisama1.AppHost;
import jp.galbera.s_ojisama1.CommonStoryActivity;
import jp.galbera.s_ojisama1.NameActivity;
import jp.galbera.s_ojisama1.NovelFinishActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.data.CommonData;

/**
 * A new player's tutorial: NameActivity registers, NovelLauncher downloads the story packs from the
 * game-server stand-in, MainActivity plays commonstory1up3.ks and NovelFinishActivity goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class NovelTest {

	@Test
	public void tutorialPlaysTheDownloadedStoryAndFinishes() {
		AppHost.server();
		Activity name = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), NameActivity.class));
		AppHost.click(name.findViewById(R.id.name_btn_input));
		// Reaches the pre-download popup's yes button through the activity's private fields, since
		// the popup is not found by view id.
		AppHost.click((View) AppHost.field(AppHost.field(name, "mPreDownloadPopup"), "mBtnYes"));
		Activity novel = AppHost.next(name);
		assertTrue(novel instanceof MainActivity);
		// Each story pack must have been saved as a .kpc file under Util.rootDirectoryPath before
		// playback starts.
		for (String code : new String[] {"000101410", "000101110", "000101210", "000101310", "000101510", "000101810"}) {
			assertTrue(code, new File(Util.rootDirectoryPath, code + ".kpc").exists());
		}

		// The screen is the content's first child. Inside it, the text column is the second child,
		// and the column holds the link list first and the message view second.
		ViewGroup screen = (ViewGroup) ((ViewGroup) novel.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup column = (ViewGroup) screen.getChildAt(1);
		ViewGroup links = (ViewGroup) column.getChildAt(0);
		TextView message = (TextView) column.getChildAt(1);
		assertEquals("藍田 さちさん、ようこそ王宮へ。", message.getText().toString());
		AppHost.click(screen);
		AppHost.click(screen);
		// Two taps reach the choice, which offers two links.
		assertEquals(2, links.getChildCount());
		AppHost.click(links.getChildAt(0));
		// Picking the first link stores 1 as the temporary choice value.
		assertEquals(1, CommonData.getTempOad(novel));
		assertEquals("王子様は嬉しそうに笑った。", message.getText().toString());
		AppHost.click(screen);

		Activity finish = AppHost.next(novel);
		assertTrue(finish instanceof NovelFinishActivity);
		assertEquals("000101410", finish.getIntent().getStringExtra("ExtraNovelFinishCode"));
		assertNull(finish.getIntent().getStringExtra("ExtraNovelFinishPcode"));
		// The chosen value travels on as the string "1", and no parent code is passed.
		assertEquals("1", finish.getIntent().getStringExtra("ExtraNovelFinishPa"));
		assertTrue(AppHost.next(finish) instanceof CommonStoryActivity);
		assertEquals(1, CommonData.getCommonStoryProgress(finish));
	}
}
