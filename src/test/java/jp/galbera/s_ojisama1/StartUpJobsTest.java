package jp.galbera.s_ojisama1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;

import jp.galbera.s_ojisama1.anim.TopAnimation;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ResourceHelper;
import jp.galbera.s_ojisama1.net.data.DoneTutorialXmlData;
import jp.galbera.s_ojisama1.net.data.StartNewXmlData;
import jp.galbera.s_ojisama1.net.parser.DoneTutorialXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartNewXmlParser;
import stubs.gameserver.GameServer;

/**
 * Start-up jobs: title, start check, forced update, terms, new or continue, registration,
 * takeover by code, hand-over code, tutorial and character choice, exit, errors.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobsTest {

	private GameServer mServer;

	@Before
	public void setUp() {
		mServer = AppHost.server();
		mServer.reset();
	}

	/** A finger put down on the screen. */
	private static void tap(Activity activity) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
		AppHost.idle(10);
	}

	/** A private field of the object's class or of a class it extends. */
	private static Object field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the class it extends
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError(name);
	}

	private static boolean showing(Activity activity, String popupField) {
		Popup p = (Popup) field(activity, popupField);
		return p != null && p.isShowing();
	}

	/** Taps the Yes (OK) button of a popup the screen holds. */
	private static void yes(Activity activity, String popupField) {
		AppHost.click((View) field(field(activity, popupField), "mBtnYes"));
	}

	/** Lets the device's frames run (16 ms each) until the condition holds, at most the given time. */
	private static boolean frames(BooleanSupplier condition, long maxMillis) {
		for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 16) {
			AppHost.idle(16);
		}
		return condition.getAsBoolean();
	}

	/** Launch, logo, the animated title (a tap skips it) and the title. */
	private static TopActivity title() {
		// the device draws frames as its clock runs: the animation takes its real time
		ShadowChoreographer.setPaused(true);
		TopActivity top = (TopActivity) AppHost.launch();
		TopAnimation anim = (TopAnimation) AppHost.field(top, "mTanim");
		tap(top); // ignored while the logo shows
		assertEquals(0, anim.getState());
		frames(() -> anim.getState() == 1, 15000);
		assertEquals(1, anim.getState());
		tap(top);
		assertEquals(2, anim.getState());
		AppHost.idle(1000);
		return top;
	}

	// title, tap; terms on the first start (disagree stays, agree goes on); new or continue
	@Test
	public void firstStartGoesThroughTheTermsToNewOrContinue() {
		TopActivity top = title();
		tap(top); // VERSION
		assertTrue(AppHost.waitFor(() -> showing(top, "mUserPolicyPopup")));
		AppHost.click(top.findViewById(R.id.listpopup2_btn_disagree));
		assertFalse(showing(top, "mUserPolicyPopup"));
		assertFalse(CommonData.getReadUserPolicy(top));
		assertNull(shadowOf(top).peekNextStartedActivity());

		tap(top);
		assertTrue(AppHost.waitFor(() -> showing(top, "mUserPolicyPopup")));
		AppHost.click(top.findViewById(R.id.listpopup2_btn_agree));
		assertTrue(CommonData.getReadUserPolicy(top));
		Activity nc = AppHost.next(top);
		assertEquals(NewContinueActivity.class, nc.getClass());
		AppHost.click(nc.findViewById(R.id.newcontinue_btn_continue));
		assertEquals(ContinueCodeActivity.class, AppHost.next(nc).getClass());
	}

	/** The title as a returning user taps it: the agreed terms are stored as the popup stores them. */
	private static TopActivity onTitle() {
		CommonData.setReadUserPolicy(RuntimeEnvironment.getApplication(), true);
		return title();
	}

	// name entry checks, START_NEW, the uuid kept, the tutorial story started
	@Test
	public void registrationKeepsTheUuidAndStartsTheTutorial() {
		TopActivity top = onTitle();
		tap(top);
		Activity nc = AppHost.next(top);
		AppHost.click(nc.findViewById(R.id.newcontinue_btn_new));
		NameActivity name = (NameActivity) AppHost.next(nc);
		EditText lname = (EditText) name.findViewById(R.id.name_edit_lname);
		EditText fname = (EditText) name.findViewById(R.id.name_edit_fname);
		EditText intro = (EditText) name.findViewById(R.id.name_edit_intro);
		for (String[] bad : new String[][] {{"", "花子"}, {"山田", "はなこさん"}}) {
			lname.setText(bad[0]);
			fname.setText(bad[1]);
			AppHost.click(name.findViewById(R.id.name_btn_input));
			assertTrue(showing(name, "mInputErrorPopup"));
			yes(name, "mInputErrorPopup");
			assertFalse(showing(name, "mInputErrorPopup"));
		}
		lname.setText("山田");
		fname.setText("はなこ");
		intro.setText("NOSUCH");
		AppHost.click(name.findViewById(R.id.name_btn_input));
		yes(name, "mPreDownloadPopup");
		assertTrue(AppHost.waitFor(() -> showing(name, "mIntroErrorPopup")));
		assertEquals("", CommonData.getUserId(name));

		intro.setText("");
		yes(name, "mIntroErrorPopup");
		AppHost.click(name.findViewById(R.id.name_btn_input));
		yes(name, "mPreDownloadPopup");
		Intent story = waitStarted(name);
		String uuid = CommonData.getUserId(name);
		assertEquals("山田", mServer.player(uuid).name1);
		assertEquals("はなこ", mServer.player(uuid).name2);
		assertEquals("はなこ", CommonData.getFname(name));
		assertEquals("jp.galbera.s_ojisama1.novel.MainActivity", story.getComponent().getClassName());
	}

	private static Intent waitStarted(Activity from) {
		Intent[] started = new Intent[1];
		AppHost.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** A player made through NameActivity's request, kept as NameActivity keeps it. */
	private String registered() throws DeveloperError {
		StartNewXmlData data = new StartNewXmlData();
		ResourceHelper.getInstance().downloadXml(ApiUrlRequest.getStartNewUrl("山田", "はなこ", null, null),
				new StartNewXmlParser(), data, null);
		Context app = RuntimeEnvironment.getApplication();
		CommonData.setUserId(app, data.getUuid());
		CommonData.setLname(app, data.getName1());
		CommonData.setFname(app, data.getName2());
		return data.getUuid();
	}

	/** Plays the story the novel player opened (a tap a page) and follows it to the screen after NovelFinishActivity. */
	private static Activity playStory(Activity from) {
		Activity novel = AppHost.next(from);
		assertEquals("jp.galbera.s_ojisama1.novel.MainActivity", novel.getClass().getName());
		AppHost.read(novel);
		Activity finish = AppHost.next(novel);
		assertEquals(NovelFinishActivity.class, finish.getClass());
		return AppHost.next(finish);
	}

	// the common stories through the novel player, CommonStoryActivity offering the next; after the
	// last, the character choice, CHANGE_TARGET, DONE_TUTORIAL, START_APP and the menu; the next start
	// opens the menu. It begins where nine stories leave the progress (as NovelFinishActivity stores it).
	@Test
	public void tutorialEndsInTheCharacterChoiceAndTheMenu() throws DeveloperError {
		String uuid = registered();
		CommonData.setCommonStoryProgress(RuntimeEnvironment.getApplication(), 9);
		TopActivity top = onTitle();
		tap(top); // START_APP: tutorial_flag 0, stories read: the story list
		Activity screen = AppHost.next(top);
		assertEquals(CommonStoryActivity.class, screen.getClass());
		GridView grid = (GridView) ((ViewGroup) screen.findViewById(R.id.common_story_layout)).getChildAt(0);
		View cell = grid.getAdapter().getView(9, null, grid); // the last story's row, as the scrolled grid shows it
		AppHost.click(cell.findViewById(R.id.story_button_content_image));
		screen = playStory(screen);
		assertEquals(CharacterSelectActivity.class, screen.getClass());
		Activity select = screen;
		yes(select, "mTutorialPopup");
		AppHost.click(select.findViewById(R.id.character_select_view_image3));
		yes(select, "mSelectComfirmPopup");
		select.onBackPressed(); // the choice is made: Back leaves its popup, with no exit popup over it
		assertTrue(showing(select, "mSelectedCharacterPopup"));
		assertFalse(showing(select, "mEndPopup"));
		yes(select, "mSelectedCharacterPopup");
		Activity menu = AppHost.next(select);
		assertEquals(MenuActivity.class, menu.getClass());
		assertEquals(3, mServer.player(uuid).target);
		assertEquals(1, mServer.player(uuid).tutorialFlag);
		assertEquals(3, CommonData.getTargetId(menu));

		TopActivity again = title();
		tap(again);
		assertEquals(MenuActivity.class, AppHost.next(again).getClass());
	}

	// a server version above the app's versionCode: the update popup, its store button, no further
	@Test
	public void newerServerVersionStopsAtTheUpdatePopup() {
		mServer.setVersion(2);
		TopActivity top = onTitle();
		tap(top);
		assertTrue(AppHost.waitFor(() -> showing(top, "mVersionUpPopup")));
		yes(top, "mVersionUpPopup");
		Intent store = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=jp.galbera.s_ojisama1", store.getDataString());
		assertNull(shadowOf(top).getNextStartedActivity());
		assertFalse(top.isFinishing());
	}

	// the hand-over code from the title's menu key (GET_INHERIT), then on a new device the
	// code screen: blank and wrong codes, then DONE_INHERIT keeps the account's uuid and goes on to the menu
	@Test
	public void handOverCodeMovesTheAccountToANewDevice() throws DeveloperError {
		String uuid = registered();
		ResourceHelper.getInstance().downloadXml(ApiUrlRequest.getDoneTutorialUrl(uuid), new DoneTutorialXmlParser(),
				new DoneTutorialXmlData(), null);
		TopActivity top = onTitle();
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		yes(top, "mContinueCodeConfirmationPopup");
		assertTrue(AppHost.waitFor(() -> showing(top, "mContinueCodePopup")));
		String code = mServer.player(uuid).inheritCode;
		assertTrue(AppHost.texts(top).contains(code));

		// the new device
		top.getSharedPreferences(CommonData.PREF_NAME_S_OJISAMA, Context.MODE_PRIVATE).edit().clear().commit();
		TopActivity fresh = onTitle();
		tap(fresh);
		Activity nc = AppHost.next(fresh);
		AppHost.click(nc.findViewById(R.id.newcontinue_btn_continue));
		ContinueCodeActivity cc = (ContinueCodeActivity) AppHost.next(nc);
		EditText edit = (EditText) cc.findViewById(R.id.continuecode_edit_code);
		for (String bad : new String[] {"", "WRONG"}) {
			edit.setText(bad);
			AppHost.click(cc.findViewById(R.id.continuecode_btn_entry));
			assertTrue(AppHost.waitFor(() -> showing(cc, "mErrorPopup")));
			yes(cc, "mErrorPopup");
		}
		assertEquals("", CommonData.getUserId(cc));
		edit.setText(code);
		AppHost.click(cc.findViewById(R.id.continuecode_btn_entry));
		assertTrue(AppHost.waitFor(() -> showing(cc, "mSuccessPopup")));
		assertEquals(uuid, CommonData.getUserId(cc));
		yes(cc, "mSuccessPopup");
		assertTrue(AppHost.waitFor(() -> showing(cc, "mPreDownloadPopup")));
		yes(cc, "mPreDownloadPopup");
		assertEquals(MenuActivity.class, AppHost.next(cc).getClass());
	}

	// Back with nothing open: the exit popup; yes closes the app
	@Test
	public void backOnTheTitleAsksAndExits() {
		TopActivity top = onTitle();
		top.onBackPressed();
		assertTrue(showing(top, "mEndPopup"));
		yes(top, "mEndPopup");
		assertTrue(top.isFinishing());
	}

	// maintenance on the stand-in, then a device without a network: their popups on the title
	@Test
	public void maintenanceAndConnectionErrorsShowTheirPopups() {
		TopActivity top = onTitle();
		mServer.setMaintenance("ただいまメンテナンス中です");
		tap(top);
		assertTrue(AppHost.waitFor(() -> showing(top, "mMaintenancePopup")));
		assertTrue(AppHost.texts(top).contains("ただいまメンテナンス中です"));
		top.onBackPressed();
		mServer.setMaintenance(null);

		ConnectivityManager cm = (ConnectivityManager) top.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(top);
		assertTrue(AppHost.waitFor(() -> showing(top, "mConnectErrorPopup")));
		assertNull(shadowOf(top).getNextStartedActivity());
	}

	// an answer slower than 3 s shows the loading dialog; leaving the screen cancels the request and takes the dialog down
	@Test
	public void aRequestCancelledWhileItsLoadingDialogShowsTakesTheDialogDown() throws Exception {
		TopActivity top = onTitle();
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (mServer) { // the stand-in answers under this lock
				held.countDown();
				try {
					answer.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}).start();
		held.await();
		tap(top);
		Object manager = field(top, "mXmlResourceManager");
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field(manager, "mDownloadXmlTask");
		Dialog loading = (Dialog) field(manager, "mDialog");
		assertTrue(AppHost.waitFor(loading::isShowing));
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(top);
		answer.countDown();
		assertTrue(AppHost.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
		assertFalse(loading.isShowing());
	}
}
