/*
 * Drives the minigame screen end to end under Robolectric. Each test makes a player past the
 * tutorial, opens the menu as TopActivity does, taps the minigame button and builds
 * MinigameActivity from the intent that was started. Its ActivityController stays in mGame, so
 * tests can pause, resume, stop or hand it a new intent. Stroking, star recovery, alarms and
 * notices, tweeting, gifts, rewards, ranking and help are checked on screen and against the
 * GameServer player record. The After step clears the sound singleton between tests.
 */
package jp.galbera.s_ojisama1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.data.MinigameCountData;
import jp.galbera.s_ojisama1.notice.minigame.RecoverNotifyService;
import jp.galbera.s_ojisama1.novel.ResourceManager;
import jp.galbera.s_ojisama1.sound.Bgm;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.twitter.TwitterUtils;
import stubs.gameserver.GameServer;
import stubs.gameserver.Player;
import stubs.twitter.TwitterServer;

/** The minigame: entered from the menu's button, against the game-server and Twitter stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MinigameJobsTest {

	private GameServer mServer;
	/**
	 * The server-side record of this test's player. Tests set its coins, touches and love points
	 * before or during play, then read them back to see what the app sent.
	 */
	private Player mPlayer;
	/**
	 * Set only by enter, so strokedMinutesAgo and any test that pauses, stops or sends an intent
	 * must call enter first.
	 */
	private ActivityController<MinigameActivity> mGame;

	@Before
	public void setUp() throws Throwable {
		mServer = AppHost.server();
		String uuid = AppHost.playerPastTheTutorial(3);
		mPlayer = mServer.player(uuid);
	}

	@After
	public void newProcess() throws Exception {
		// The next test starts as a new process does, with no sound loaded.
		Field se = Se.class.getDeclaredField("mInstance");
		se.setAccessible(true);
		se.set(null, null);
	}

	/** The menu as TopActivity opens it, then its minigame button. */
	private MinigameActivity enter() throws Throwable {
		Activity top = AppHost.startMenu();
		MenuActivity menu = (MenuActivity) AppHost.next(top);
		AppHost.click(menu.findViewById(R.id.menu_btn_minigame));
		// A one-slot array lets the polling lambda hand back the intent it found; the activity is
		// then built from that intent, so the menu's extras reach it. setup() runs it through
		// create, start and resume.
		Intent[] next = new Intent[1];
		assertTrue(AppHost.waitFor(() -> (next[0] = shadowOf(menu).getNextStartedActivity()) != null));
		mGame = Robolectric.buildActivity(MinigameActivity.class, next[0]).setup();
		return mGame.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void enterShowsThePlayersPoyo() throws Throwable {
		MinigameActivity game = enter();
		assertEquals("藍田さち", text(game, R.id.minigame_text_name));
		assertEquals("0", text(game, R.id.minigame_text_love));
		assertEquals("1位", text(game, R.id.minigame_text_ranking));
		// All five star images are visible while no stroke has been spent.
		assertEquals(5, stars(game));
		assertEquals(1, CommonData.getMinigameState(game));
		// Queued work gets 600 ms, so the background bitmap and the character's layout are in
		// place before they are checked.
		AppHost.idle(600);
		assertTrue(game.findViewById(R.id.minigame_layout_background).getBackground() instanceof BitmapDrawable);
		View chara = game.findViewById(R.id.minigame_image_chara);
		assertTrue(chara.getWidth() > 0 && chara.getHeight() > 0 && shows(chara));
		assertEquals(View.VISIBLE, game.findViewById(R.id.minigame_text_message).getVisibility());
		assertTrue(text(game, R.id.minigame_text_message).length() > 0);
	}

	@Test
	public void strokeSpendsAStarForTheLoveTheServerCounts() throws Throwable {
		MinigameActivity game = enter();
		stroke(game);
		// The label must equal the server's count, so the love shown comes from the server's
		// answer and not from a local sum.
		assertEquals(mPlayer.lovePoint() + "", text(game, R.id.minigame_text_love));
		assertTrue(mPlayer.lovePoint() > 0);
		assertEquals(4, stars(game));
		// One stroke costs one touch on the server, 5 down to 4, and stores a recovery base date
		// and two alarms.
		assertEquals(4, mPlayer.touchesLeft);
		assertTrue(CommonData.getMinigamePhysicalBaseDate(game).length() > 0);
		assertEquals(2, shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void aStarComesBackEveryTenMinutesUpToFive() throws Throwable {
		MinigameActivity game = enter();
		stroke(game);
		assertEquals(4, stars(game));
		// Trace: after the stroke 4 stars show; a base date 9 minutes back still gives 4, 10
		// minutes back gives 5 and clears the date to "". A second stroke with the date 60 minutes
		// back could earn six stars, but the count stops at 5.
		strokedMinutesAgo(game, 9);
		assertEquals(4, stars(game));
		strokedMinutesAgo(game, 10);
		assertEquals(5, stars(game));
		assertEquals("", CommonData.getMinigamePhysicalBaseDate(game));
		stroke(game);
		strokedMinutesAgo(game, 60);
		assertEquals(5, stars(game));
		assertEquals(5, MinigameCountData.read(game));
	}

	/** The recovery base date as a stroke {@code minutes} ago stored it, then the screen resumed. */
	private void strokedMinutesAgo(MinigameActivity game, int minutes) {
		// The stored form is the Calendar fields joined by commas: year, zero-based month, day,
		// 24-hour hour, minute, second. The minutes are subtracted before the fields are read, so
		// a subtraction that crosses midnight also rolls the day back.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -minutes);
		CommonData.setMinigamePhysicalBaseDate(game, c.get(Calendar.YEAR) + "," + c.get(Calendar.MONTH) + "," + c.get(Calendar.DATE)
				+ "," + c.get(Calendar.HOUR_OF_DAY) + "," + c.get(Calendar.MINUTE) + "," + c.get(Calendar.SECOND));
		// Pausing and resuming makes the screen read the base date again and recompute the stars.
		mGame.pause().resume();
		AppHost.idle(10);
	}

	@Test
	public void strokeRefusedByTheServerShowsTheNoMoreDialog() throws Throwable {
		MinigameActivity game = enter();
		// No touches left, counted from now, makes the server refuse the stroke. Love stays at "0"
		// and all five stars stay, because the screen only spends a star once the server accepts.
		mPlayer.touchesLeft = 0;
		mPlayer.touchesSince = System.currentTimeMillis();
		stroke(game);
		assertEquals("0", text(game, R.id.minigame_text_love));
		assertEquals(5, stars(game));
		assertEquals("これ以上なでる事はできません。回数が回復するまでしばらくお待ちください",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void bootReArmsTheRecoveryAlarms() throws Throwable {
		MinigameActivity game = enter();
		stroke(game);
		// The full-recovery time is read before the alarms are cancelled, so it can be compared
		// with what the boot receiver arms from stored data.
		long full = CommonData.getMinigamePhysicalRecoverMillis(game, 1);
		AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// With every alarm cancelled, any alarm found later can only have come from the boot
			// broadcast.
			am.cancel(a.operation);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// the receiver runs on the main looper once the broadcast is delivered, later on a loaded machine
		AppHost.waitFor(() -> !shadowOf(am).getScheduledAlarms().isEmpty());
		List<Long> at = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			at.add(a.getTriggerAtMs());
		}
		assertTrue(at.toString(), at.contains(full));
		// Boot arms the same two alarms a stroke arms, one of them at the stored full-recovery
		// time.
		assertEquals(2, at.size());
	}

	@Test
	public void fullRecoveryAlarmNotifiesWhenTheAppIsAway() throws Throwable {
		MinigameActivity game = enter();
		stroke(game);
		// The activity is stopped and ActivityManager reports the package's process as cached, so
		// the alarm's receiver finds the app in the background.
		mGame.pause().stop();
		ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(game.getPackageName(), 1, null);
		away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(away));
		AlarmManager am = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// Only the alarm set for the full-recovery time is fired; the other alarm stays
			// scheduled.
			if (a.getTriggerAtMs() == CommonData.getMinigamePhysicalRecoverMillis(game, 1)) {
				shadowOf(am).fireAlarm(a);
			}
		}
		Intent alarm;
		// Started services are drained until RecoverNotifyService turns up, skipping any other
		// services the app started.
		do {
			alarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (alarm.getComponent() == null || !alarm.getComponent().getClassName().equals(RecoverNotifyService.class.getName()));
		// Robolectric does not run a started service by itself, so it is built and given one start
		// command here.
		Robolectric.buildService(RecoverNotifyService.class, alarm).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// The recovery notice is posted under id 6. After it, the stored full-recovery time reads
		// -1.
		assertTrue(AppHost.waitFor(() -> shadowOf(nm).getNotification(6) != null));
		assertEquals(-1, CommonData.getMinigamePhysicalRecoverMillis(game, 1));
	}

	@Test
	public void tweetLinksTwitterPostsWithTheImageAndIsCredited() throws Throwable {
		MinigameActivity game = enter();
		AppHost.click(game.findViewById(R.id.minigame_btn_speak));
		AppHost.click(game.findViewById(R.id.minigame_speak_btn_speak));
		// An empty message is refused on the screen before any account linking.
		assertEquals("メッセージがかかれていません。", text(game, R.id.minigame_speak_text_error));
		((TextView) game.findViewById(R.id.minigame_speak_edit_tweet)).setText("こんにちは");

		// Linking: the browser opens Twitter's page, which sends the user back to the callback.
		AppHost.click(game.findViewById(R.id.minigame_speak_btn_setting));
		Intent[] browser = new Intent[1];
		assertTrue(AppHost.waitFor(() -> (browser[0] = shadowOf(game).getNextStartedActivity()) != null));
		// Redirects are not followed, so the Location header of the authorization page yields the
		// callback URI the browser would open.
		HttpURLConnection page = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
		// The manifest must route that callback URI back to MinigameActivity; newIntent then
		// delivers it as the browser's return would.
		assertEquals(MinigameActivity.class.getName(),
				game.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		mGame.newIntent(callback);
		assertTrue(AppHost.waitFor(() -> TwitterUtils.hasAccessToken(game)));

		AppHost.click(game.findViewById(R.id.minigame_speak_btn_speak));
		// the love label rises by the balloon's 100, as the help promises
		assertTrue(AppHost.waitFor(() -> "100".equals(text(game, R.id.minigame_text_love))));
		assertEquals("100", text(game, R.id.minigame_text_balloon));
		TwitterServer.Tweet tweet = TwitterServer.start().tweets().get(TwitterServer.start().tweets().size() - 1);
		assertEquals("こんにちは:藍田さちと遊んでいます", tweet.text);
		assertTrue(tweet.media.length > 0);
		assertEquals(100, mPlayer.lovePoint());

		AppHost.click(game.findViewById(R.id.minigame_btn_speak));
		((TextView) game.findViewById(R.id.minigame_speak_edit_tweet)).setText("もう一度");
		AppHost.click(game.findViewById(R.id.minigame_speak_btn_speak));
		// A second message on the same day is refused with an error on the speak screen.
		assertEquals("話しをするのは1日1回までです。", text(game, R.id.minigame_speak_text_error));
	}

	@Test
	public void giftBoughtWithCoinsBringsItsLove() throws Throwable {
		// After row 2's purchase and row 1's purchase, the server holds 10 of these 40 coins.
		// Giving row 1's gift adds 15 love, shown in both the label and the balloon.
		mPlayer.coin = 40;
		MinigameActivity game = enter();
		AppHost.click(game.findViewById(R.id.minigame_btn_give));
		assertTrue(shows(row(game, R.id.minigame_give_list, 0).findViewById(R.id.minigame_give_list_image_item)));
		tapGift(game, 2);
		AppHost.click(game.findViewById(R.id.minigame_give2_btn_purchase));
		assertTrue(game.findViewById(R.id.minigame_give4_btn_return).isShown());
		AppHost.click(game.findViewById(R.id.minigame_give4_btn_return));

		tapGift(game, 1);
		AppHost.click(game.findViewById(R.id.minigame_give2_btn_purchase));
		assertTrue(AppHost.waitFor(() -> game.findViewById(R.id.minigame_give3_btn_give).isShown()));
		AppHost.click(game.findViewById(R.id.minigame_give3_btn_give));
		assertEquals(10, mPlayer.coin);
		assertEquals("15", text(game, R.id.minigame_text_love));
		assertEquals("15", text(game, R.id.minigame_text_balloon));
	}

	@Test
	public void rewardsDueAreClaimedOneByOneThenListed() throws Throwable {
		// 35 love makes two rewards due. They are claimed one screen at a time, and the server
		// then records items 21 and 22.
		mPlayer.lovePoints.put(mPlayer.target, 35);
		MinigameActivity game = enter();
		AppHost.click(game.findViewById(R.id.minigame_btn_menu));
		AppHost.click(game.findViewById(R.id.minigame_btn_reward));
		assertTrue(AppHost.waitFor(() -> game.findViewById(R.id.minigame_reward2_btn_ok).isShown()));
		assertEquals("ごほうび1", text(game, R.id.minigame_reward2_text_item));
		assertTrue(shows(game.findViewById(R.id.minigame_reward2_image_item)));
		AppHost.click(game.findViewById(R.id.minigame_reward2_btn_ok));
		assertTrue(AppHost.waitFor(() -> "ごほうび2".equals(text(game, R.id.minigame_reward2_text_item))));
		AppHost.click(game.findViewById(R.id.minigame_reward2_btn_ok));
		assertTrue(AppHost.waitFor(() -> game.findViewById(R.id.minigame_reward_list).isShown()));
		assertTrue(shows(row(game, R.id.minigame_reward_list, 1).findViewById(R.id.minigame_reward_list_image_item)));
		assertEquals(new HashSet<Integer>(Arrays.asList(21, 22)), mPlayer.poyoItemsReceived);
		// one more claimed with the list closed: the list shows it received when it opens again
		AppHost.click(game.findViewById(R.id.minigame_reward_btn_return));
		// Love is raised on the server only; the stroke makes the screen fetch the new value, and
		// the wait ends once the label has left 35.
		mPlayer.lovePoints.put(mPlayer.target, 60);
		stroke(game);
		assertTrue(AppHost.waitFor(() -> !"35".equals(text(game, R.id.minigame_text_love))));
		AppHost.click(game.findViewById(R.id.minigame_btn_reward));
		assertTrue(AppHost.waitFor(() -> "ごほうび3".equals(text(game, R.id.minigame_reward2_text_item))));
		AppHost.click(game.findViewById(R.id.minigame_reward2_btn_ok));
		assertTrue(AppHost.waitFor(() -> game.findViewById(R.id.minigame_reward_list).isShown()));
		// the row that the list shows, not a new one from its adapter (row): the slip was in the rows kept from before
		View third = ((ListView) game.findViewById(R.id.minigame_reward_list)).getChildAt(2);
		assertEquals(View.VISIBLE, third.findViewById(R.id.minigame_reward_list_btn_read).getVisibility());
	}

	@Test
	public void rewardStoryPlaysAndComesBackToTheListAndAVoicePlays() throws Throwable {
		// 60 love makes three rewards due, so the loop below claims three.
		mPlayer.lovePoints.put(mPlayer.target, 60);
		MinigameActivity game = enter();
		AppHost.click(game.findViewById(R.id.minigame_btn_menu));
		AppHost.click(game.findViewById(R.id.minigame_btn_reward));
		for (int i = 0; i < 3; i++) {
			assertTrue(AppHost.waitFor(() -> game.findViewById(R.id.minigame_reward2_btn_ok).isShown()));
			AppHost.click(game.findViewById(R.id.minigame_reward2_btn_ok));
		}
		assertTrue(AppHost.waitFor(() -> game.findViewById(R.id.minigame_reward_list).isShown()));
		AppHost.click(rewardButton(game, 0));
		// The first row's read button picks the script that the novel screen then plays.
		assertEquals("minigame1story1-7.ks", ResourceManager.ksFileName);

		// AppHost.next follows each started activity in turn: the novel, its finish screen, then
		// back to the minigame with its reward list open.
		Activity novel = AppHost.next(game);
		assertEquals(jp.galbera.s_ojisama1.novel.MainActivity.class, novel.getClass());
		assertEquals("藍田 さちさん、いつもなでてくれてありがとう。", AppHost.read(novel).get(0));
		Activity finish = AppHost.next(novel);
		assertTrue(finish instanceof NovelFinishActivity);
		Activity back = AppHost.next(finish);
		assertTrue(back instanceof MinigameActivity);
		assertTrue(AppHost.waitFor(() -> back.findViewById(R.id.minigame_reward_list).isShown()));

		AppHost.click(rewardButton(back, 2));
		MediaPlayer voice = (MediaPlayer) AppHost.field(Bgm.getInstance(), "mPlayer");
		assertTrue(voice.isPlaying());
		// The third row's button plays its voice through Bgm's MediaPlayer, from the cached file
		// minigame_voice23.
		assertEquals(DataSource.toDataSource(new File(back.getCacheDir(), "minigame_voice23").getPath()), shadowOf(voice).getDataSource());
	}

	private static View rewardButton(Activity game, int position) {
		return row(game, R.id.minigame_reward_list, position).findViewById(R.id.minigame_reward_list_btn_read);
	}

	/** A row of a list, as its adapter makes it anew. */
	private static View row(Activity game, int listId, int position) {
		ListView list = (ListView) game.findViewById(listId);
		// A null convertView makes the adapter build a new row from its data, not reuse the row on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Whether the image view shows an image. */
	private static boolean shows(View image) {
		return ((ImageView) image).getDrawable() != null;
	}

	@Test
	public void rankingListsThePlayersOfTheTarget() throws Throwable {
		MinigameActivity game = enter();
		AppHost.click(game.findViewById(R.id.minigame_btn_menu));
		AppHost.click(game.findViewById(R.id.minigame_btn_ranking));
		assertTrue(AppHost.waitFor(() -> text(game, R.id.minigame_ranking_text_rank).equals("藍田さちの順位：1位")));
		AppHost.click(game.findViewById(R.id.minigame_ranking_text_last_week));
		// The last-week tab lists one player, and the date of that ranking is stored under the
		// values 3 and 1.
		assertTrue(AppHost.waitFor(() -> ((ListView) game.findViewById(R.id.minigame_ranking_list)).getAdapter().getCount() == 1));
		assertTrue(CommonData.getMinigamePreviousRankingDate(game, 3, 1).length() > 0);
	}

	private static void tapGift(Activity game, int position) {
		ListView list = (ListView) game.findViewById(R.id.minigame_give_list);
		// The row is built by the adapter, and its position also serves as the item id. The 10 ms
		// idle lets the click's handler run.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHost.idle(10);
	}

	@Test
	public void helpThenBackToTheMenu() throws Throwable {
		MinigameActivity game = enter();
		AppHost.click(game.findViewById(R.id.minigame_btn_menu));
		AppHost.click(game.findViewById(R.id.minigame_btn_help));
		assertTrue(game.findViewById(R.id.minigame_help_text_help).isShown());
		// Back closes the help text and leaves the minigame open; only the return button goes to
		// the menu.
		game.onBackPressed();
		assertTrue(!game.findViewById(R.id.minigame_help_text_help).isShown());
		AppHost.click(game.findViewById(R.id.minigame_btn_return));
		assertTrue(AppHost.next(game) instanceof MenuActivity);
	}

	/** Stroke mode on, then a finger's taps where the character stands until the touch goes to the server. */
	private void stroke(MinigameActivity game) {
		AppHost.click(game.findViewById(R.id.minigame_btn_stroke));
		View chara = game.findViewById(R.id.minigame_image_chara);
		assertTrue(AppHost.waitFor(() -> chara.getWidth() > 0));
		// Eight touches 310 ms apart, about 2.5 s in all, until the touch is sent to the server.
		for (int i = 0; i < 8; i++) {
			AppHost.touch(chara);
			AppHost.idle(310);
		}
		// The wait ends when the love label leaves "0" (accepted) or an alert dialog exists
		// (refused), so both outcomes finish the helper.
		AppHost.waitFor(() -> !"0".equals(text(game, R.id.minigame_text_love)) || ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	private static int stars(Activity a) {
		int n = 0;
		// Counts visible star images out of five, which gives the touches left as the screen shows
		// them.
		for (int id : new int[] {R.id.minigame_image_star1, R.id.minigame_image_star2, R.id.minigame_image_star3, R.id.minigame_image_star4, R.id.minigame_image_star5}) {
			if (a.findViewById(id).getVisibility() == View.VISIBLE) n++;
		}
		return n;
	}
}
