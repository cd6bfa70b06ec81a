/*
 * Robolectric tests that drive the story screens from the menu against a GameServer player record,
 * checking what each screen shows and what the server stores. Before each test, setUp makes a
 * target-1 player who is past the tutorial. A test may then change that record (stories read,
 * items, tickets, points) before opening the menu, so the screens see the changed state. menuRow
 * and go walk from screen to screen, cell, chapter and story find grid buttons, and play runs the
 * novel player and returns the screen after it.
 */
package jp.galbera.s_ojisama1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.gui.premium.LoadingImageView;
import jp.galbera.s_ojisama1.gui.premium.PremiumListView;
import jp.galbera.s_ojisama1.novel.ResourceManager;
import stubs.gameserver.GameServer;
import stubs.gameserver.Player;

/**
 * Stories, chapters, endings, stills, missions and work, from the menu the program opens for a
 * player made on the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {

	/**
	 * The server's live record for mUuid: tests write its fields to set up a case and read them
	 * back to check what requests stored.
	 */
	private Player mPlayer;
	/**
	 * Uuid of the current player; it changes whenever player() runs again.
	 */
	private String mUuid;

	/** A player made through START_NEW, who took a target and ended the tutorial. */
	private void player(int target) throws Throwable {
		// player replaces both fields, so calling it inside a test (as with target 2 below)
		// switches to a new player after setUp's target-1 one.
		GameServer server = AppHost.server();
		mUuid = AppHost.playerPastTheTutorial(target);
		mPlayer = server.player(mUuid);
	}

	/**
	 * Every test starts with a fresh target-1 player who is past the tutorial.
	 */
	@Before
	public void setUp() throws Throwable {
		player(1);
	}

	/** The stand-in's record of stories read: chapters 1..to, whole, of the target. */
	private void read(int target, int to) {
		// Chapters are zero-based here and each holds 10 stories; the target is turned into a
		// zero-based index. For example, read(1, 9) adds 90 codes for chapters 1 to 9 of target 1,
		// which leaves chapter 10 as the next.
		for (int c = 0; c < to; c++) {
			for (int s = 0; s < 10; s++) {
				mPlayer.storiesRead.add(StoryManageConst.convertManagedNo(target - 1, c, s));
			}
		}
	}

	/** The menu, opened as TopActivity opens it. */
	private MenuActivity menu() throws Throwable {
		Activity top = AppHost.startMenu();
		// go follows from the screen AppHost.startMenu returns to the menu it opens.
		return (MenuActivity) go(top);
	}

	/** Taps the menu row of the index (0 novel, 1 work, 4 premium) and opens its screen. */
	private Activity menuRow(int index) throws Throwable {
		MenuActivity m = menu();
		ListView list = (ListView) m.findViewById(R.id.menu_list);
		// The adapter builds a new row view for the index, and tapping its content image runs
		// whatever listener the adapter attached to it.
		AppHost.click(list.getAdapter().getView(index, null, list).findViewById(R.id.menu_button_content_image));
		return go(m);
	}

	/** The screen that {@code from} starts next, with time passing (downloads, sounds, staging). */
	private static Activity go(Activity from) {
		Activity opened = AppHost.next(from);
		// Fails with the source screen's name when nothing was started, instead of a later null
		// dereference.
		assertTrue("nothing started from " + from, opened != null);
		// Gives downloads, sounds and staging on the new screen 100 ms to settle before the test
		// looks at it.
		AppHost.idle(100);
		return opened;
	}

	/** The grid cell of an item id (left column 0-4, right 5-9) on the grid of a slide view's page. */
	private static View cell(Activity activity, int slideId, int page, int cellId, int itemId) {
		// The slide view holds a container whose children are one GridView per page.
		GridView grid = (GridView) ((ViewGroup) ((ViewGroup) activity.findViewById(slideId)).getChildAt(0)).getChildAt(page);
		// The two-column grid interleaves its items: ids 0-4 sit at even positions and ids 5-9 at
		// odd ones. For example, id 2 maps to position 4 and id 7 to (7-5)*2+1 = 5.
		int position = itemId < 5 ? itemId * 2 : (itemId - 5) * 2 + 1;
		// Child indexes count from the first visible position, so a null child means the cell is
		// off screen and the grid must scroll first.
		if (grid.getChildAt(position - grid.getFirstVisiblePosition()) == null) {
			// scrolled to, as a finger does
			grid.setSelection(position);
			AppHost.idle(100);
		}
		// The index is computed again because setSelection may have moved the first visible
		// position.
		return grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(cellId);
	}

	private static View chapter(Activity episode, int id) {
		// Chapters always live on page 0 of the episode slide view.
		return cell(episode, R.id.episode_slideView, 0, R.id.episode_button_content_image, id);
	}

	private static View story(Activity story, int page, int id) {
		// Page 0 is the common page, chapter pages follow, and the tests use page 10 for the
		// ending stories.
		return cell(story, R.id.story_slideView, page, R.id.story_button_content_image, id);
	}

	/** The page a story screen shows (0 = the common page). */
	private static int page(Activity story) throws Exception {
		// Reads the slide view's private mPage by reflection, because the test needs the page that
		// is actually showing.
		java.lang.reflect.Field f = jp.galbera.s_ojisama1.gui.HorizontalSlideView.class.getDeclaredField("mPage");
		f.setAccessible(true);
		return f.getInt(story.findViewById(R.id.story_slideView));
	}

	private static int background(View view) {
		// Robolectric's shadow gives the resource id the background drawable was made from, so it
		// can be compared with R.drawable values.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a popup's yes (or no) button. */
	private static void tap(Activity activity, String popup, boolean yes) {
		// The no button is used where a test takes the other branch of a popup chain.
		AppHost.click((View) AppHost.field(AppHost.field(activity, popup), yes ? "mBtnYes" : "mBtnNo"));
	}

	/** Plays a story that the novel player opens from {@code from}, its text the story's own; returns NovelFinishActivity. */
	private static Activity play(Activity from) throws Throwable {
		Activity novel = go(from);
		assertTrue(novel instanceof jp.galbera.s_ojisama1.novel.MainActivity);
		List<String> pages = AppHost.read(novel);
		// ksFileName is set when a story button is tapped, so the first page naming it shows that
		// the player loaded that story's script.
		assertTrue(pages.toString(), !pages.isEmpty() && pages.get(0).contains(ResourceManager.ksFileName));
		return go(novel);
	}

	@Test
	public void episodesOpenAsFarAsTheProgressAndAChapterPlaysItsNextStory() throws Throwable {
		Activity episode = menuRow(0);
		assertTrue(episode instanceof EpisodeActivity);
		// A new player has only the first chapter open.
		assertTrue(chapter(episode, 0).isEnabled());
		assertFalse(chapter(episode, 1).isEnabled());

		AppHost.click(episode.findViewById(R.id.episode_btn_common));
		Activity common = go(episode);
		assertEquals(0, page(common));

		AppHost.click(chapter(episode, 0));
		Activity stories = go(episode);
		assertEquals("1-1", text(stories, R.id.story_text_episode));
		// The ticket count falls from 5 to 4 once a new story has been read.
		assertEquals("5", text(stories, R.id.story_text_ticket));
		AppHost.click(story(stories, 1, 0));
		assertEquals("tachiharastory1-1.ks", ResourceManager.ksFileName);

		Activity finish = play(stories);
		assertTrue(finish instanceof NovelFinishActivity);
		AppHost.waitFor(() -> AppHost.field(finish, "mFinishPopup") != null);
		tap(finish, "mFinishPopup", true);
		Activity next = go(finish);
		assertEquals("1-2", text(next, R.id.story_text_episode));
		assertEquals("4", text(next, R.id.story_text_ticket));
		assertTrue(mPlayer.storiesRead.contains("010101110"));

		// 1-2, then 1-1 again: each plays its own story
		AppHost.click(story(next, 1, 1));
		assertEquals("tachiharastory1-2.ks", ResourceManager.ksFileName);
		Activity second = play(next);
		AppHost.waitFor(() -> AppHost.field(second, "mFinishPopup") != null);
		tap(second, "mFinishPopup", true);
		next = go(second);
		AppHost.click(story(next, 1, 0));
		assertEquals("tachiharastory1-1.ks", ResourceManager.ksFileName);
		// a replay spends no ticket: no popup, straight back to the stories (the test ends with no request open)
		Activity replayed = play(next);
		assertTrue(replayed instanceof NovelFinishActivity);
		// With 1-1 and 1-2 read, the next unread story shown is 1-3.
		assertEquals("1-3", text(go(replayed), R.id.story_text_episode));
	}

	@Test
	public void theNewestStoryWithoutTicketsOpensTicketLack() throws Throwable {
		// With no tickets, a story that has not been read yet cannot be played.
		mPlayer.storyTicket = 0;
		Activity episode = menuRow(0);
		AppHost.click(chapter(episode, 0));
		Activity stories = go(episode);
		AppHost.click(story(stories, 1, 0));
		assertTrue(go(stories) instanceof TicketLackActivity);
	}

	@Test
	public void aHeldSideStoryIsMarkedAndPlaysBeforeTheChapterStory() throws Throwable {
		// Story 1-1 is marked read and a side-story item is held, so the second cell of chapter 1
		// shows the side-story background.
		mPlayer.storiesRead.add("010101110");
		mPlayer.items.add(StoryManageConst.convertSidestoryItemManagedNo(0, 0, 1));
		Activity episode = menuRow(0);
		AppHost.click(chapter(episode, 0));
		Activity stories = go(episode);
		assertEquals(R.drawable.story_btn_sidestory, background(story(stories, 1, 1)));
		AppHost.click(story(stories, 1, 1));
		assertEquals("010102120", ResourceManager.pStoryCode);
		Activity finish = play(stories);
		AppHost.waitFor(() -> AppHost.field(finish, "mFinishPopup") != null);
		tap(finish, "mFinishPopup", true);
		go(finish);
		assertTrue(mPlayer.storiesRead.contains("010102120"));
	}

	@Test
	public void theTenthStoryOfAChapterReturnsToTheEpisodes() throws Throwable {
		// Nine stories of the first chapter are read, so the tenth is the last one left in it.
		for (int s = 0; s < 9; s++) {
			mPlayer.storiesRead.add(StoryManageConst.convertManagedNo(0, 0, s));
		}
		Activity episode = menuRow(0);
		AppHost.click(chapter(episode, 0));
		Activity stories = go(episode);
		AppHost.click(story(stories, 1, 9));
		Activity finish = play(stories);
		AppHost.waitFor(() -> AppHost.field(finish, "mFinishPopup") != null);
		tap(finish, "mFinishPopup", true);
		Activity next = go(finish);
		assertTrue(next instanceof EpisodeActivity);
		// Ending the chapter also opens the next chapter tile.
		assertTrue(chapter(next, 1).isEnabled());
	}

	@Test
	public void chapterTenOffersTheRouteAndTheShopForThePremiumOneAndOpensTheEndingPage() throws Throwable {
		read(1, 9);
		Activity episode = menuRow(0);
		AppHost.click(chapter(episode, 9));
		Activity select = go(episode);
		assertTrue(select instanceof EndingSelectActivity);
		tap(select, "mFirstPopup", true);
		// Saying no at the second popup brings up the fourth one, and Back from it returns to the
		// second.
		tap(select, "mSecondPopup", false);
		assertTrue(((jp.galbera.s_ojisama1.gui.Popup) AppHost.field(select, "mForthPopup")).isShowing());
		select.onBackPressed();
		assertTrue(((jp.galbera.s_ojisama1.gui.Popup) AppHost.field(select, "mSecondPopup")).isShowing());
		tap(select, "mSecondPopup", true);
		tap(select, "mThirdPopup", true);
		Activity stories = go(select);
		assertEquals(10, page(stories));
		AppHost.click(story(stories, 10, 0));
		assertEquals("tachiharastory_yujou10-1.ks", ResourceManager.ksFileName);
		assertTrue(play(stories) instanceof NovelFinishActivity);
	}

	@Test
	public void theLastEndingStoryLeadsToTheTargetChange() throws Throwable {
		read(1, 9);
		// Nine stories under chapter index 11 of target 1 are marked read, so the stories screen
		// opens at 10-10 and the tenth story on page 10 is the last.
		for (int s = 0; s < 9; s++) {
			mPlayer.storiesRead.add(StoryManageConst.convertManagedNo(0, 11, s));
		}
		Activity episode = menuRow(0);
		AppHost.click(chapter(episode, 9));
		Activity stories = go(episode);
		assertEquals("10-10", text(stories, R.id.story_text_episode));
		AppHost.click(story(stories, 10, 9));
		Activity finish = play(stories);
		AppHost.waitFor(() -> AppHost.field(finish, "mFinishPopup") != null);
		tap(finish, "mFinishPopup", true);
		Activity ending = go(finish);
		assertTrue(ending instanceof EndingActivity);
		tap(ending, "mFirstPopup", true);
		tap(ending, "mSecondPopup", true);
		tap(ending, "mThirdPopup", true);
		assertTrue(go(ending) instanceof TargetChangeActivity);
	}

	@Test
	public void aStillDownloadsPlaysItsStoryAndReturns() throws Throwable {
		// This test needs a target-2 player, so it replaces the one setUp made.
		player(2);
		String code = StoryManageConst.convertSidestoryManagedNo(1, 5, 9);
		mPlayer.items.add(StoryManageConst.convertSidestoryItemManagedNo(1, 5, 9));
		mPlayer.storiesRead.add(code);
		Activity premium = menuRow(4);
		AppHost.click(premium.findViewById(R.id.character_select_view_image2));
		Activity list = go(premium);
		// Row 5 of the premium list is tapped through each of its buttons that has a click
		// listener.
		for (LoadingImageView view : ((PremiumListView) list.findViewById(R.id.premiumlist_list)).getButtonList().get(5)) {
			if (view.hasOnClickListeners()) {
				view.performClick();
			}
		}
		Activity still = go(list);
		assertTrue(still instanceof StillActivity);
		// The play button reacts to a raw ACTION_UP touch event, which is dispatched here instead
		// of a click.
		still.findViewById(R.id.still_btn_play).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("hayamastory_gacha6-4.ks", ResourceManager.ksFileName);
		Activity back = go(play(still));
		assertTrue(back instanceof StillActivity);
		AppHost.click(back.findViewById(R.id.still_btn_back));
		assertTrue(go(back) instanceof PremiumListActivity);
	}

	@Test
	public void aMissionTileNeedsSocialPointsAndTurnsIntoTheChapter() throws Throwable {
		// Reading chapters 1 and 2 makes chapter 3 (index 2) the next, and it shows as a mission
		// tile.
		read(1, 2);
		Activity episode = menuRow(0);
		assertEquals(R.drawable.episode_image_chapter_mission, background(chapter(episode, 2)));
		AppHost.click(chapter(episode, 2));
		Activity mission = go(episode);
		assertEquals("10", text(mission, R.id.mission_text_social));
		AppHost.click(mission.findViewById(R.id.mission_btn_challenge));
		Activity lack = go(mission);
		// The new player has 0 social points, which is below the 10 the mission asks for.
		assertEquals("0", text(lack, R.id.missionresult2_text_social));
		AppHost.click(lack.findViewById(R.id.missionresult2_btn_work));
		assertTrue(go(lack) instanceof WorkActivity);

		// With 10 points the same challenge succeeds and the tile turns into the chapter's own
		// image.
		mPlayer.socialPoint = 10;
		episode = menuRow(0);
		AppHost.click(chapter(episode, 2));
		mission = go(episode);
		AppHost.click(mission.findViewById(R.id.mission_btn_challenge));
		Activity clear = go(mission);
		assertTrue(clear instanceof MissionResultActivity);
		AppHost.click(clear.findViewById(R.id.missionresult_btn_novel));
		Activity again = go(clear);
		assertEquals(R.drawable.episode_image_chapter_3, background(chapter(again, 2)));
	}

	@Test
	public void workSpendsLifePointsAndShowsTheGains() throws Throwable {
		Activity work = menuRow(1);
		AppHost.click(work.findViewById(R.id.work_btn_work));
		Activity result = go(work);
		assertEquals("5ptアップ", text(result, R.id.workresult_text_social));
		assertEquals("75", text(result, R.id.workresult_text_physical));
		// The server's life points match the 75 the result screen shows after one work.
		assertEquals(75, mPlayer.lifePoint);
	}

	@Test
	public void workWithTooFewLifePointsLeadsToTheRecovery() throws Throwable {
		// 20 life points is too few to work, so the lack screen opens and offers the recovery
		// item.
		mPlayer.lifePoint = 20;
		Activity work = menuRow(1);
		AppHost.click(work.findViewById(R.id.work_btn_work));
		Activity lack = go(work);
		assertEquals("20", text(lack, R.id.workresult2_text_physical));
		AppHost.click(lack.findViewById(R.id.workresult2_btn_item));
		assertTrue(go(lack) instanceof RecoverActivity);
	}
}
