package jp.galbera.s_ojisama1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.premium.EventPremiumListView;
import jp.galbera.s_ojisama1.novel.MainActivity;
import jp.galbera.s_ojisama1.novel.ResourceManager;
import stubs.gameserver.GameServer;
import stubs.gameserver.Player;

/**
 * Events: the menu's event list, an event's story and gold mission, its present, big
 * events with chapters, stories, gold missions and reset, the history and the event premium list.
 * A player made on the stand-in (START_NEW, heroine 1, tutorial done) opens the menu as TopActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

	private GameServer mServer;
	private Player mPlayer;

	@Before
	public void setUp() throws Throwable {
		mServer = AppHost.server();
		String uuid = AppHost.playerPastTheTutorial(1);
		mPlayer = mServer.player(uuid);
	}

	// a normal event from the menu: its story once, the gold mission, the present APK to the installer
	@Test
	public void normalEventPlaysItsStoryThenClearsItsMissionAndDownloadsThePresent() throws Throwable {
		Activity event = banner(menu(), 3);
		AppHost.click(event.findViewById(R.id.event_btn_help));
		assertTrue(AppHost.texts(event).contains("春のお茶会"));
		AppHost.click(event.findViewById(R.id.event_btn_challenge));
		Activity novel = go(event);
		assertEquals(MainActivity.class, novel.getClass());
		assertEquals("eventstory1-1.ks", ResourceManager.ksFileName);
		Activity mission = read(novel);
		assertEquals(EventMissionActivity.class, mission.getClass());
		assertTrue(AppHost.texts(mission).contains("300"));
		AppHost.click(mission.findViewById(R.id.event_mission_btn_challenge));
		Activity clear = go(mission);
		assertEquals(EventMissionClearActivity.class, clear.getClass());
		assertEquals(700, mPlayer.gold);
		AppHost.click(clear.findViewById(R.id.event_mission_clear_btn_clear));
		Activity present = go(clear);
		assertEquals(EventMissionDownloadActivity.class, present.getClass());
		assertEquals(View.GONE, present.findViewById(R.id.event_mission_download_btn_download2).getVisibility());
		AppHost.click(present.findViewById(R.id.event_mission_download_btn_download));
		Intent install = started(present);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// kept in the app's own folder, where no other app can replace it before the install
		assertEquals(present.getFilesDir(), new File(install.getData().getPath()).getParentFile());
		assertEquals(EventMissionDownloadActivity.class, banner(menu(), 3).getClass());
	}

	// short of gold the mission fails and leads to work; the story is not played twice
	@Test
	public void shortOfGoldTheMissionFailsAndLeadsToWork() throws Throwable {
		mPlayer.gold = 100;
		Activity mission = missionAfterStory(menu(), 3);
		AppHost.click(mission.findViewById(R.id.event_mission_btn_challenge));
		Activity fail = go(mission);
		assertEquals(EventMissionFailActivity.class, fail.getClass());
		AppHost.click(fail.findViewById(R.id.event_mission_fail_btn_work));
		assertEquals(WorkActivity.class, go(fail).getClass());
		assertTrue(mPlayer.eventsDone.isEmpty());
		Activity event = banner(menu(), 3);
		AppHost.click(event.findViewById(R.id.event_btn_challenge));
		assertEquals(EventMissionActivity.class, go(event).getClass());
	}

	// a big event: its story, the chapter screen, a chapter's story and DONE_EVENT + DONE_TNU_STORY
	@Test
	public void bigEventOpensItsChaptersAndAStoryReadMovesItOn() throws Throwable {
		Activity event = banner(menu(), 1);
		AppHost.click(event.findViewById(R.id.event_btn_challenge));
		assertEquals("tachiharaevent5story0-1.ks", ResourceManager.ksFileName);
		Activity chapters = read(go(event));
		assertEquals(EventChapterActivity.class, chapters.getClass());
		popupYes(chapters, "mEventTutorialPopup");
		assertTrue(chapters.findViewById(R.id.event_chapter_btn_chapter_1).isEnabled());
		assertFalse(chapters.findViewById(R.id.event_chapter_btn_chapter_2).isEnabled());
		AppHost.click(chapters.findViewById(R.id.event_chapter_btn_chapter_1));
		Activity stories = go(chapters);
		assertTrue(AppHost.texts(stories).contains("1-1"));
		assertFalse(stories.findViewById(R.id.event_story_btn_story_2).isEnabled());
		AppHost.click(stories.findViewById(R.id.event_story_btn_story_1));
		Activity novel = go(stories);
		assertEquals("tachiharaevent5story1-1.ks", ResourceManager.ksFileName);
		stories = read(novel);
		assertEquals(EventStoryActivity.class, stories.getClass());
		assertTrue(AppHost.texts(stories).contains("1-2"));
		assertTrue(mPlayer.eventsDone.contains(49));
		assertEquals(new HashSet<String>(Arrays.asList("000701110")), mPlayer.eventStoriesRead.get(49));
	}

	// a big event read to its second route's end: its present screen's special story, then
	// back there; the event premium list has the special story's button
	@Test
	public void bigEventReadToTheEndPlaysItsSpecialStory() throws Throwable {
		// one route read to its end, the other (pa 0) open from chapter 3's last story
		readBigEvent(49, "000715110", "000720110");
		Activity present = history(menu(), 0);
		assertEquals(EventMissionDownloadBigActivity.class, present.getClass());
		assertEquals(View.INVISIBLE, present.findViewById(R.id.event_mission_download_big_btn_special).getVisibility());
		AppHost.click(present.findViewById(R.id.event_mission_download_big_btn_chapter));
		Activity stories = chapter(go(present), 5);
		AppHost.click(stories.findViewById(R.id.event_story_btn_story_5));
		Activity novel = go(stories);
		assertEquals("tachiharaevent5story5-5.ks", ResourceManager.ksFileName);
		present = read(novel);
		assertEquals(EventMissionDownloadBigActivity.class, present.getClass());
		AppHost.click(present.findViewById(R.id.event_mission_download_big_btn_special));
		novel = go(present);
		assertEquals("tachipresent1story1-1.ks", ResourceManager.ksFileName);
		assertEquals(EventMissionDownloadBigActivity.class, read(novel).getClass());
		assertTrue(premiumButton(premiumList(menu()), 85).hasOnClickListeners());
	}

	// from the history a big event's gold mission clears, then the event is reset; an ended big
	// event shows its closed popup, no reset, and no story past those read while it was held
	@Test
	public void historyLeadsToABigEventsGoldMissionAndItsResetAndToAnEndedOne() throws Throwable {
		readBigEvent(49, "000701110", "000702110", "000703110", "000704110");
		Activity stories = chapter(history(menu(), 0), 1);
		AppHost.click(stories.findViewById(R.id.event_story_btn_story_5));
		Activity mission = go(stories);
		assertEquals(EventMissionActivity.class, mission.getClass());
		assertTrue(AppHost.texts(mission).contains("100"));
		AppHost.click(mission.findViewById(R.id.event_mission_btn_challenge));
		Activity clear = go(mission);
		assertEquals(EventMissionClearActivity.class, clear.getClass());
		assertEquals(900, mPlayer.gold);
		AppHost.click(clear.findViewById(R.id.event_mission_clear_btn_clear));
		stories = go(clear);
		AppHost.click(stories.findViewById(R.id.event_story_btn_story_5));
		assertEquals(MainActivity.class, go(stories).getClass());

		Activity chapters = history(menu(), 0);
		AppHost.click(chapters.findViewById(R.id.event_chapter_btn_reset));
		popupYes(chapters, "mResetComfirmPopup");
		until(() -> AppHost.field(chapters, "mResetPopup") != null);
		popupYes(chapters, "mResetPopup");
		assertEquals(EventChapterActivity.class, go(chapters).getClass());
		assertTrue(mPlayer.eventStoriesRead.get(49) == null);

		readBigEvent(69, "001401110", "001402110");
		Activity ended = history(menu(), 1);
		assertEquals(EventChapterActivity.class, ended.getClass());
		popupYes(ended, "mEventClosedPopup");
		assertEquals(View.INVISIBLE, ended.findViewById(R.id.event_chapter_btn_reset).getVisibility());
		AppHost.click(ended.findViewById(R.id.event_chapter_btn_chapter_1));
		stories = go(ended);
		assertEquals("-", ((TextView) stories.findViewById(R.id.event_story_text_progress)).getText().toString());
		assertTrue(stories.findViewById(R.id.event_story_btn_story_2).isEnabled());
		assertFalse(stories.findViewById(R.id.event_story_btn_story_3).isEnabled());
	}

	// an event with a story present, its mission cleared; from the history the present
	// story, then its still; the event premium list has the present story's button
	@Test
	public void historyPresentStoryPlaysAndItsStillOpens() throws Throwable {
		Activity mission = missionAfterStory(menu(), 2);
		AppHost.click(mission.findViewById(R.id.event_mission_btn_challenge));
		assertEquals(EventMissionClearActivity.class, go(mission).getClass());
		Activity present = history(menu(), 0);
		assertEquals(EventMissionDownloadActivity.class, present.getClass());
		AppHost.click(present.findViewById(R.id.event_mission_download_btn_download));
		Activity novel = go(present);
		assertEquals("event2story2-1.ks", ResourceManager.ksFileName);
		present = read(novel);
		assertEquals(EventMissionDownloadActivity.class, present.getClass());
		AppHost.click(present.findViewById(R.id.event_mission_download_btn_download2));
		Activity still = go(present);
		assertEquals(EventStillActivity.class, still.getClass());
		AppHost.click(still.findViewById(R.id.still_btn_back));
		assertEquals(EventMissionDownloadActivity.class, go(still).getClass());
		assertTrue(premiumButton(premiumList(menu()), 111).hasOnClickListeners());
	}

	// the event premium list fills the read stories' buttons (the epilogue's fifth too); a still plays its story
	@Test
	public void premiumListFillsReadStoriesAndTheirStillsPlay() throws Throwable {
		mPlayer.storiesRead.add("000720110");
		mPlayer.storiesRead.add("000305120");
		Activity list = premiumList(menu());
		assertTrue(premiumButton(list, 114).hasOnClickListeners());
		AppHost.click(premiumButton(list, 90));
		Activity still = go(list);
		assertEquals(EventStillActivity.class, still.getClass());
		View play = still.findViewById(R.id.still_btn_play);
		long t = SystemClock.uptimeMillis();
		play.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		play.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Activity novel = go(still);
		assertEquals("tachiharaevent5story4-5.ks", ResourceManager.ksFileName);
		assertEquals(EventStillActivity.class, read(novel).getClass());
	}

	// EventStoryActivity: in a big event without chapter 3 the chapter-1 mission comes before story 3
	@Test
	public void bigEventWithoutChapter3OffersTheChapter1Story3Mission() throws Throwable {
		readBigEvent(81, "002201110", "002202110");
		Activity stories = chapter(history(menu(), 0), 1);
		AppHost.click(stories.findViewById(R.id.event_story_btn_story_3));
		Activity mission = go(stories);
		assertEquals(EventMissionActivity.class, mission.getClass());
		assertEquals(91, CommonData.getEventMissionId(mission));
	}

	/** A big event the player took part in, with these of its stories read. */
	private void readBigEvent(int id, String... read) {
		mPlayer.eventsDone.add(id);
		mPlayer.eventStoriesRead.put(id, new HashSet<String>(Arrays.asList(read)));
	}

	private MenuActivity menu() throws Throwable {
		// screens a story left started are not followed
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		Activity top = AppHost.startMenu();
		return (MenuActivity) go(top);
	}

	/** The event of the list's banner (newest id first) that the menu's event button lists. */
	private static Activity banner(MenuActivity menu, int index) {
		AppHost.click(menu.findViewById(R.id.menu_btn_event));
		Activity list = go(menu);
		AppHost.click(((ViewGroup) list.findViewById(R.id.eventlist_layout)).getChildAt(index));
		return go(list);
	}

	/** The gold mission screen of a normal event of the list, after its intro story. */
	private static Activity missionAfterStory(MenuActivity menu, int index) {
		Activity event = banner(menu, index);
		AppHost.click(event.findViewById(R.id.event_btn_challenge));
		return read(go(event));
	}

	/** The screen of a row of the status screen's event history. */
	private static Activity history(MenuActivity menu, int row) {
		AppHost.click(menu.findViewById(R.id.menu_btn_status));
		Activity status = go(menu);
		AppHost.click(status.findViewById(R.id.status_btn_event_history));
		Activity history = go(status);
		ListView list = (ListView) history.findViewById(R.id.event_history_list);
		AppHost.clickItem(list, row);
		return go(history);
	}

	/** The story screen of a chapter button of the chapter screen, its tutorial closed. */
	private static Activity chapter(Activity chapters, int n) {
		popupYes(chapters, "mEventTutorialPopup");
		AppHost.click(chapters.findViewById(new int[] {0, R.id.event_chapter_btn_chapter_1, R.id.event_chapter_btn_chapter_2,
				R.id.event_chapter_btn_chapter_3, R.id.event_chapter_btn_chapter_4, R.id.event_chapter_btn_chapter_5}[n]));
		return go(chapters);
	}

	/** The screen of a row of the menu's list (0 novel .. 4 premium). */
	private static Activity row(MenuActivity menu, int index) {
		ListView list = (ListView) menu.findViewById(R.id.menu_list);
		AppHost.click(list.getAdapter().getView(index, null, list).findViewById(R.id.menu_button_content_image));
		return go(menu);
	}

	/** The event premium list that the menu's premium row opens. */
	private static Activity premiumList(MenuActivity menu) {
		Activity premium = row(menu, 4);
		AppHost.click(premium.findViewById(R.id.premium_btn_event));
		Activity list = go(premium);
		assertEquals(EventPremiumListActivity.class, list.getClass());
		return list;
	}

	/** A button of the event premium list (its one chapter), in the list's order of groups. */
	private static View premiumButton(Activity list, int n) {
		return ((EventPremiumListView) list.findViewById(R.id.event_premiumlist_list)).getButtonList().get(0).get(n);
	}

	private static void popupYes(Activity activity, String popup) {
		Object shown = AppHost.field(activity, popup);
		assertNotNull(popup, shown);
		AppHost.click((View) AppHost.field(shown, "mBtnYes"));
	}

	/** The intent the activity starts next, letting time pass for downloads. */
	private static Intent started(Activity from) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).peekNextStartedActivity();
	}

	/** Lets time pass (sounds, downloads) until the condition holds, 15 s at most. */
	private static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			AppHost.waitFor(() -> true);
			AppHost.idle(100);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Reads the story that the novel player shows, its text the story's own; the screen after NovelFinishActivity. */
	private static Activity read(Activity novel) {
		assertEquals(MainActivity.class, novel.getClass());
		List<String> pages = AppHost.read(novel);
		assertTrue(pages.toString(), !pages.isEmpty() && pages.get(0).contains(ResourceManager.ksFileName));
		return go(go(novel));
	}

	/** The screen that {@code from} opens next, letting time pass for downloads. */
	private static Activity go(Activity from) {
		started(from);
		return AppHost.next(from);
	}
}
