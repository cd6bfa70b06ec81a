package jp.galbera.s_ojisama1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;


import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.galbera.s_ojisama1.constant.ItemManageConst;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.novel.Util;
import jp.galbera.s_ojisama1.util.PrefUtil;
import stubs.gameserver.GameServer;
import stubs.gameserver.Player;

/**
 * Menu jobs: the menu and its list, status, push settings, premium shortcut, target
 * change, news, inquiries, help, own code, chat. Each starts from a player made on the stand-in as
 * the start-up makes one (START_NEW, CHANGE_TARGET start, DONE_TUTORIAL) and the menu opened as
 * TopActivity opens it (START_APP, then MenuActivity.startTransit).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	private GameServer mServer;
	private String mUuid;

	@Before
	public void setUp() throws Throwable {
		mServer = AppHost.server();
		mUuid = AppHost.playerPastTheTutorial(3);
	}

	/** The menu as TopActivity opens it for a returning player: START_APP, then the app pack check. */
	private MenuActivity menu() throws Throwable {
		Activity top = AppHost.startMenu();
		MenuActivity menu = (MenuActivity) AppHost.next(top);
		AppHost.idle(100);
		return menu;
	}

	/** The menu with its first-visit tutorial already read (stored as its OK button stores it). */
	private MenuActivity readMenu() throws Throwable {
		PrefUtil.setPref(RuntimeEnvironment.getApplication(), "PrefS_Ojisama", "PrefKeyTutorialMenu", true);
		return menu();
	}

	private static void answer(Popup popup, boolean yes) {
		AppHost.click((View) AppHost.field(popup, yes ? "mBtnYes" : "mBtnNo"));
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** Taps the list's row at the position (laid out on screen). */
	private static void tapRow(ListView list, int position) {
		AppHost.idle(50);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		AppHost.click(new View(list.getContext()) {
			@Override
			public boolean performClick() {
				return list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		});
	}

	private static Activity next(Activity from) {
		Activity a = AppHost.next(from);
		AppHost.idle(100);
		return a;
	}

	// the menu shows START_APP's player; NEW marks follow the stored ids and dates; the 2-page tutorial once
	@Test
	public void menuShowsThePlayerNewMarksAndTheTutorialOnce() throws Throwable {
		mServer.player(mUuid).presents.add(new Player.Present(ItemManageConst.getManageNo(1, 0), "2026/12/02 10:00", "gift"));
		MenuActivity m = menu();
		assertTrue(new java.io.File(Util.rootDirectoryPath, "000102010.kpc").exists()); // the app pack came first
		List<String> texts = AppHost.texts(m);
		assertEquals(List.of("藍田さち", "5", "0", "100", "0"), texts.subList(0, 5));
		assertEquals(3, CommonData.getTargetId(m));
		assertTrue(visible(m, R.id.menu_image_news_new)); // one news item never read
		assertTrue(visible(m, R.id.menu_image_event_new)); // running events never opened
		assertFalse(visible(m, R.id.menu_image_inquiry_new));
		ListView list = m.findViewById(R.id.menu_list);
		list.setSelection(list.getFirstVisiblePosition() + 5); // the present row
		AppHost.idle(50);
		assertTrue(visible(list.getChildAt(0), R.id.menu_button_content_new));
		assertFalse(visible(list.getChildAt(1), R.id.menu_button_content_new));
		Popup p1 = (Popup) AppHost.field(m, "mTutorialPopup1");
		assertTrue(p1.isShowing());
		answer(p1, true);
		Popup p2 = (Popup) AppHost.field(m, "mTutorialPopup2");
		assertTrue(p2.isShowing());
		answer(p2, true);
		assertFalse(p2.isShowing());
		assertEquals(Boolean.TRUE, PrefUtil.getPref(m, "PrefS_Ojisama", "PrefKeyTutorialMenu", 1));
		assertEquals(null, AppHost.field(menu(), "mTutorialPopup1"));
	}

	// each list row opens its screen; the arrows scroll the list
	@Test
	public void menuListRowsOpenTheirScreensAndTheArrowsScroll() throws Throwable {
		MenuActivity m = readMenu();
		ListView list = m.findViewById(R.id.menu_list);
		int first = list.getFirstVisiblePosition();
		assertEquals(0, first % 6); // novel on top
		String[] screens = {"EpisodeActivity", "WorkActivity", "ShopActivity", "GachaActivity", "PremiumActivity", "PresentListActivity"};
		for (int i = 0; i < screens.length; i++) {
			list.setSelection(first + i);
			AppHost.idle(50);
			AppHost.click(list.getChildAt(0).findViewById(R.id.menu_button_content_image));
			Intent[] started = new Intent[1];
			assertTrue(screens[i], AppHost.waitFor(() -> (started[0] = shadowOf(m).getNextStartedActivity()) != null));
			assertEquals("jp.galbera.s_ojisama1." + screens[i], started[0].getComponent().getClassName());
			if (i == 0) assertNotNull(started[0].getSerializableExtra("ExtraStoryViewStory"));
			if (i == 1) assertNotNull(started[0].getSerializableExtra("ExtraStartWork"));
		}
		list.setSelection(first);
		AppHost.idle(50);
		assertTrue(list.getLastVisiblePosition() < first + 5);
		AppHost.click(m.findViewById(R.id.menu_arrow_down));
		scrolled();
		assertTrue(list.getLastVisiblePosition() >= first + 5);
		list.scrollListBy(list.getChildAt(0).getHeight() / 2);
		AppHost.idle(50);
		int top = list.getFirstVisiblePosition();
		AppHost.click(m.findViewById(R.id.menu_arrow_up));
		scrolled();
		assertTrue(list.getFirstVisiblePosition() < top);
	}

	/** A second of frames for a smooth scroll. */
	private static void scrolled() {
		for (int i = 0; i < 10; i++) {
			AppHost.idle(100);
		}
	}

	/** The stand-in's player has read up to chapter 9 story 10 of target 3 and holds her ending item. */
	private StatusActivity statusAtTheEnding() throws Throwable {
		Player p = mServer.player(mUuid);
		p.storiesRead.add(StoryManageConst.convertManagedNo(2, 8, 9));
		p.items.add(ItemManageConst.getManageNo(5, 2));
		MenuActivity m = readMenu();
		AppHost.click(m.findViewById(R.id.menu_btn_status));
		return (StatusActivity) next(m);
	}

	// VIEW_STORY, CHECK_EDITEM, GET_ENDING, then the status numbers, progress and ending-item mark
	@Test
	public void statusShowsTheNumbersTheProgressAndTheEndingItem() throws Throwable {
		StatusActivity s = statusAtTheEnding();
		assertNotNull(s.getIntent().getSerializableExtra("ExtraGetEnding"));
		assertEquals(List.of("藍田さち", "5", "0", "100", "0", "0", "1000", "0", "0", "10-1"),
				List.of(text(s, R.id.status_text_name), text(s, R.id.status_text_ticket), text(s, R.id.status_text_social),
						text(s, R.id.status_text_physical), text(s, R.id.status_text_parameter), text(s, R.id.status_text_coin),
						text(s, R.id.status_text_gold), text(s, R.id.status_text_silver_ticket), text(s, R.id.status_text_gold_ticket),
						text(s, R.id.status_text_progress)));
		ImageView mark = s.findViewById(R.id.status_image_editem);
		assertEquals(R.drawable.status_image_have, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	private static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	// PUSH_STATUS fills the 3 rows; a tap switches one on the stand-in and the check follows
	@Test
	public void pushSettingsFollowTheServer() throws Throwable {
		MenuActivity m = readMenu();
		AppHost.click(m.findViewById(R.id.menu_btn_status));
		StatusActivity s = (StatusActivity) next(m);
		mServer.player(mUuid).pushTicket = false;
		AppHost.click(s.findViewById(R.id.status_btn_push_settings));
		AppHost.waitFor(() -> AppHost.field(s, "mPopupPushSettings") != null);
		ListView list = s.findViewById(R.id.push_settings_list);
		AppHost.idle(50);
		assertEquals(List.of(true, false, true), checks(list));
		list.performItemClick(list.getChildAt(0), 0, 0); // news on -> ne2
		AppHost.waitFor(() -> !checks(list).get(0));
		assertFalse(mServer.player(mUuid).pushNews);
		assertEquals(List.of(false, false, true), checks(list));
		AppHost.idle(1000);
		list.performItemClick(list.getChildAt(1), 1, 1); // ticket off -> ti1
		AppHost.waitFor(() -> checks(list).get(1));
		assertTrue(mServer.player(mUuid).pushTicket);
		assertEquals(List.of(false, true, true), checks(list));
		s.onBackPressed();
		assertFalse(visible(s, R.id.push_settings_list));
	}

	private static List<Boolean> checks(ListView list) {
		List<Boolean> out = new ArrayList<Boolean>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((CheckBox) list.getChildAt(i).findViewById(R.id.list_content_push_settings_check)).isChecked());
		}
		return out;
	}

	// the target image opens that character's premium list
	@Test
	public void targetImageOpensThePremiumListOfTheTarget() throws Throwable {
		MenuActivity m = readMenu();
		AppHost.click(m.findViewById(R.id.menu_image_target));
		Intent[] started = new Intent[1];
		assertTrue(AppHost.waitFor(() -> (started[0] = shadowOf(m).getNextStartedActivity()) != null));
		assertEquals(PremiumListActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(2, started[0].getIntExtra("ExtraPremiumCharacterNum", -1));
		assertNotNull(started[0].getSerializableExtra("ExtraPremiumGetPremium"));
	}

	// another character continues (mode start); the same one replays (mode clear); the menu shows it
	@Test
	public void targetChangeAndReplayReachTheMenu() throws Throwable {
		MenuActivity m = readMenu();
		AppHost.click(m.findViewById(R.id.menu_btn_target));
		TargetChangeActivity t = (TargetChangeActivity) next(m);
		AppHost.click(t.findViewById(R.id.character_select_view_image5));
		answer((Popup) AppHost.field(t, "mSelectComfirmPopup"), true);
		answer((Popup) AppHost.field(t, "mContinueConfirmPopup"), true);
		AppHost.waitFor(() -> AppHost.field(t, "mChangedTargetPopup") != null);
		assertEquals(5, mServer.player(mUuid).target);
		answer((Popup) AppHost.field(t, "mChangedTargetPopup"), true);
		MenuActivity m2 = (MenuActivity) next(t);
		assertEquals(5, CommonData.getTargetId(m2));
		assertEquals(R.drawable.menu_text_target_5, shadowOf(((ImageView) m2.findViewById(R.id.menu_image_target)).getDrawable()).getCreatedFromResId());

		String read = StoryManageConst.convertManagedNo(4, 0, 0);
		mServer.player(mUuid).storiesRead.add(read);
		AppHost.click(m2.findViewById(R.id.menu_btn_target));
		TargetChangeActivity t2 = (TargetChangeActivity) next(m2);
		AppHost.click(t2.findViewById(R.id.character_select_view_image5));
		answer((Popup) AppHost.field(t2, "mResetConfirmPopup"), true);
		AppHost.waitFor(() -> AppHost.field(t2, "mResetPopup") != null);
		assertFalse(mServer.player(mUuid).storiesRead.contains(read));
		answer((Popup) AppHost.field(t2, "mResetPopup"), true);
		assertEquals(MenuActivity.class, next(t2).getClass());
	}

	// GET_NEWS paged until the list stops growing; rows with NEW; a tap shows the body; the date is remembered
	@Test
	public void newsListsTheMessagesAndRemembersTheNewestDate() throws Throwable {
		MenuActivity m = readMenu();
		AppHost.click(m.findViewById(R.id.menu_btn_news));
		NewsActivity n = (NewsActivity) next(m);
		ListView list = n.findViewById(R.id.news_list);
		assertEquals(1, list.getCount());
		assertTrue(visible(list.getChildAt(0), R.id.news_content_new));
		tapRow(list, 0);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(n).contains("サービスを開始しました。")));
		assertEquals("2026/12/01 10:00", CommonData.getUserLatestNewsDate(n));
		AppHost.click(n.findViewById(R.id.news_btn_menu));
		MenuActivity back = (MenuActivity) next(n);
		assertFalse(visible(back, R.id.menu_image_news_new));
	}

	private static boolean visible(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// the form sends SEND_INQUIRY (an empty body shows its error); the reply list shows it with NEW
	@Test
	public void inquiryFormSendsAndTheReplyListShowsItAsNew() throws Throwable {
		MenuActivity m = readMenu();
		AppHost.click(m.findViewById(R.id.menu_btn_inquiry));
		InquiryReplyActivity r = (InquiryReplyActivity) next(m);
		assertEquals(0, ((ListView) r.findViewById(R.id.inquiryreply_list)).getCount());
		AppHost.click(r.findViewById(R.id.inquiryreply_btn_inquiry));
		InquiryFormActivity f = (InquiryFormActivity) next(r);
		AppHost.click(f.findViewById(R.id.inquiryform_btn_send));
		assertTrue(((Popup) AppHost.field(f, "mErrorPopup")).isShowing());
		f.onBackPressed();
		((EditText) f.findViewById(R.id.inquiryform_edit_subject)).setText("質問");
		((EditText) f.findViewById(R.id.inquiryform_edit_body)).setText(" ");
		AppHost.click(f.findViewById(R.id.inquiryform_btn_send)); // the server refuses a blank body (AP2059)
		assertTrue(AppHost.waitFor(() -> ((Popup) AppHost.field(f, "mErrorPopup")).isShowing()));
		f.onBackPressed();
		((EditText) f.findViewById(R.id.inquiryform_edit_body)).setText("ログインできません");
		AppHost.click(f.findViewById(R.id.inquiryform_btn_send));
		assertTrue(AppHost.waitFor(() -> AppHost.field(f, "mCompletionPopup") != null));
		assertEquals("ログインできません", mServer.player(mUuid).inquiries.get(0).body);

		AppHost.click(f.findViewById(R.id.inquiryform_btn_menu));
		MenuActivity m2 = (MenuActivity) next(f);
		assertTrue(visible(m2, R.id.menu_image_inquiry_new));
		AppHost.click(m2.findViewById(R.id.menu_btn_inquiry));
		InquiryReplyActivity r2 = (InquiryReplyActivity) next(m2);
		ListView list = r2.findViewById(R.id.inquiryreply_list);
		assertEquals(1, list.getCount());
		assertTrue(visible(list.getChildAt(0), R.id.inquiryreply_content_new));
		assertTrue(AppHost.texts(r2).contains("Re: 質問"));
		tapRow(list, 0);
		assertTrue(AppHost.waitFor(() -> AppHost.texts(r2).stream().anyMatch(x -> x.contains("> ログインできません"))));
		assertEquals(1, CommonData.getUserLatestInquiryId(r2));
	}

	// help's 30 rows: the terms and the legal notice as texts, the others as FAQ images
	@Test
	public void helpRowsOpenTheirTextsAndImages() throws Throwable {
		MenuActivity m = readMenu();
		AppHost.click(m.findViewById(R.id.menu_btn_description));
		DescriptionActivity d = (DescriptionActivity) next(m);
		ListView list = d.findViewById(R.id.description_list);
		assertEquals(30, list.getCount());
		for (int i = 0; i < 30; i++) {
			list.setSelection(i);
			tapRow(list, i);
			String field = i < 2 ? "mDescriptionPopup2" : "mDescriptionPopup";
			Popup p = (Popup) AppHost.field(d, field);
			assertTrue("row " + i, p != null && p.isShowing());
			if (i == 1) assertTrue(AppHost.texts(d).contains("特定取引法の表記"));
			if (i >= 2) assertNotNull("row " + i, ((ImageView) AppHost.field(p, "mImageDesc")).getDrawable());
			d.onBackPressed();
			assertFalse(p.isShowing());
		}
	}

	// GET_TAKEOVER, and IntroductionActivity shows the player's own code
	@Test
	public void introductionShowsTheOwnCode() throws Throwable {
		MenuActivity m = readMenu();
		AppHost.click(m.findViewById(R.id.menu_btn_introduction));
		IntroductionActivity in = (IntroductionActivity) next(m);
		String code = mServer.player(mUuid).takeoverCode;
		assertNotNull(code);
		assertEquals(code, text(in, R.id.intro_text_intro));
	}

	// the chat button opens the chat SDK's screen with the player's name as the account
	@Test
	public void chatOpensWithThePlayersName() throws Throwable {
		MenuActivity m = readMenu();
		AppHost.click(m.findViewById(R.id.menu_btn_chat));
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(chat);
		assertTrue(AppHost.texts(AppHost.start(chat)).get(0).contains("account: 藍田さち"));
	}

	// slip: each resume (back from the chat, the home screen) added another background layer
	@Test
	public void menuKeepsOneBackgroundLayerOverResumes() throws Throwable {
		MenuActivity m = readMenu();
		android.widget.LinearLayout layout = m.findViewById(R.id.menu_layout);
		assertEquals(1, layout.getChildCount());
		for (int i = 0; i < 2; i++) {
			new Instrumentation().callActivityOnPause(m);
			new Instrumentation().callActivityOnResume(m);
		}
		assertEquals(1, layout.getChildCount());
		assertNotEquals(null, AppHost.field(m, "mBackground"));
	}
}
