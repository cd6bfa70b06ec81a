package jp.galbera.s_ojisama1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ResourceHelper;
import jp.galbera.s_ojisama1.net.data.ChangeTargetXmlData;
import jp.galbera.s_ojisama1.net.data.DoneTutorialXmlData;
import jp.galbera.s_ojisama1.net.data.StartAppXmlData;
import jp.galbera.s_ojisama1.net.data.StartNewXmlData;
import jp.galbera.s_ojisama1.net.parser.ChangeTargetXmlParser;
import jp.galbera.s_ojisama1.net.parser.DoneTutorialXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartAppXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartNewXmlParser;
import jp.galbera.s_ojisama1.novel.AppLauncher;
import jp.galbera.s_ojisama1.novel.MinigameLauncher;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.sound.Se;
import stubs.gameserver.GameServer;
import stubs.twitter.TwitterServer;

/**
 * The host's part, for the start and the tests: the game-server stand-in on loopback, the app started
 * from the manifest's launch intent, and the screens that it opens, followed as Android starts them.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the game-server stand-in (once) and points the app's base URL at it; the same for twitter4j and the Twitter stand-in. */
	public static GameServer server() {
		GameServer server = GameServer.start();
		TwitterServer.start();
		// The device's media player: every sound the app opens plays for a second.
		// A looping one starts over at its end (the shadow's own restart schedules the next end twice, doubling them each loop).
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
			info.events.clear();
			info.scheduleEventAtOffset(1000, (MediaPlayer mp, ShadowMediaPlayer smp) -> {
				if (mp.isLooping()) {
					smp.setCurrentPosition((Integer) field(smp, "startOffset") - smp.getCurrentPositionRaw());
				} else {
					smp.doStop();
					smp.invokeCompletionListener();
				}
			});
			return info;
		});
		// The device's external storage (where stories are kept) is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test is a new process: no launcher of an earlier test's screens (nor its download) carries over.
		NovelLauncher.mInstace = null;
		AppLauncher.mInstace = null;
		MinigameLauncher.mInstace = null;
		// Nor the animation clock: AnimationUtils keeps the last time it reported per thread, and a later test's smooth scroll would wait for it.
		((ThreadLocal<?>) field(AnimationUtils.class, "sAnimationState")).remove();
		return server;
	}

	/** Starts the app as the launcher does: the MAIN/LAUNCHER activity of AndroidManifest.xml. */
	public static Activity launch() {
		server();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/**
	 * A player who has ended the tutorial, made on the stand-in as the start-up makes one (START_NEW,
	 * CHANGE_TARGET start, DONE_TUTORIAL), the uuid and the terms kept as the app keeps them.
	 * Screen frames then come only as time passes: the menu's endless blinks do not keep the looper busy.
	 */
	public static String playerPastTheTutorial(int target) {
		server().reset();
		ShadowChoreographer.setPaused(true);
		Context ctx = RuntimeEnvironment.getApplication();
		StartNewXmlData made = new StartNewXmlData();
		try {
			ResourceHelper.getInstance().downloadXml(ApiUrlRequest.getStartNewUrl("藍田", "さち", null, null), new StartNewXmlParser(), made, ctx);
			CommonData.setUserId(ctx, made.getUuid());
			CommonData.setReadUserPolicy(ctx, true);
			ResourceHelper.getInstance().downloadXml(ApiUrlRequest.getChangeTargetUrl(made.getUuid(), target, "start"), new ChangeTargetXmlParser(), new ChangeTargetXmlData(), ctx);
			ResourceHelper.getInstance().downloadXml(ApiUrlRequest.getDoneTutorialUrl(made.getUuid()), new DoneTutorialXmlParser(), new DoneTutorialXmlData(), ctx);
		} catch (DeveloperError e) {
			throw new AssertionError(e);
		}
		return made.getUuid();
	}

	/** Launches the app and opens the menu as TopActivity does for a returning player: START_APP, then MenuActivity.startTransit. */
	public static Activity startMenu() {
		Activity top = launch();
		StartAppXmlData data = new StartAppXmlData();
		try {
			ResourceHelper.getInstance().downloadXml(ApiUrlRequest.getStartAppUrl(CommonData.getUserId(top)), new StartAppXmlParser(), data, top);
		} catch (DeveloperError e) {
			throw new AssertionError(e);
		}
		MenuActivity.startTransit((BaseActivity) top, "ExtraStartApp", data, null, -1, false);
		return top;
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the screen that {@code from} starts next and opens it; null if none is started in time. */
	public static Activity next(Activity from) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0] == null ? null : start(started[0]);
	}

	/**
	 * Taps a view as a user does. The game waits for its click sound before it acts: when the tap
	 * loads a sound, the device's sound pool reports that load, once.
	 */
	public static void click(View view) {
		tap(view::performClick);
	}

	/** Taps the row or cell at the position of a list or grid, as click taps a view. */
	public static void clickItem(AdapterView<?> list, int position) {
		tap(() -> list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position)));
	}

	/** Taps with a finger where the view stands on its window: the touch goes to what the window shows there. */
	public static void touch(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View window = view.getRootView();
		tap(() -> {
			long t = SystemClock.uptimeMillis();
			window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			// the view's click comes after the next frame, which its pressed state asked for
			idle(20);
		});
	}

	/**
	 * Reads the story that the novel player shows, as a reader does: a tap a page, the first choice
	 * where it offers some, until it starts its next screen. Returns the text of each page.
	 */
	public static List<String> read(Activity novel) {
		View page = ((ViewGroup) novel.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup links = (ViewGroup) field(novel, "mLinks");
		TextView message = (TextView) field(novel, "mMessage");
		List<String> pages = new ArrayList<String>();
		for (int i = 0; i < 50 && shadowOf(novel).peekNextStartedActivity() == null; i++) {
			pages.add(message.getText().toString());
			click(links.getChildCount() > 0 ? links.getChildAt(0) : page);
		}
		return pages;
	}

	private static void tap(Runnable tap) {
		// A load adds its sound to the app's map or comes with a new pool, whose ids and map start again.
		Map<?, ?> before = new HashMap<Object, Object>((Map<?, ?>) field(Se.getInstance(), "mMapSoundId"));
		Object poolBefore = field(Se.getInstance(), "mSoundPool");
		tap.run();
		if (!before.equals(field(Se.getInstance(), "mMapSoundId")) || poolBefore != field(Se.getInstance(), "mSoundPool")) {
			// The shadow's notifyResourceLoaded would report every earlier load of the same sound too.
			SoundPool pool = (SoundPool) field(Se.getInstance(), "mSoundPool");
			((SoundPool.OnLoadCompleteListener) field(shadowOf(pool), "listener")).onLoadComplete(pool, (Integer) field(Se.getInstance(), "mTempSoundId"), 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A private field of the app's (a static one where the owner is a class), as a debugger shows it. */
	public static Object field(Object owner, String name) {
		try {
			Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main looper run for the given time (animations, timers). */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper, its clock going on as the real one does, until the condition holds (background calls to the stand-in end), 30 s at most. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		do {
			idle(20);
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** The texts of the visible text views on the activity's screen. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's screen into target/NAME.png (real pixels under GraphicsMode NATIVE). */
	public static File savePng(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A view animation starts at the first frame drawn: draw one, let a second pass, draw again.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		paint(root, new Canvas(bitmap));
		idle(1000);
		bitmap.eraseColor(0);
		paint(root, new Canvas(bitmap));
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The screen as the device's renderer composes it: each group's background, then its children. */
	private static void paint(View view, Canvas canvas) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		int saved = canvas.save();
		canvas.translate(view.getLeft(), view.getTop());
		if (view.getAlpha() < 1f) {
			canvas.saveLayerAlpha(0, 0, view.getWidth(), view.getHeight(), (int) (view.getAlpha() * 255));
		}
		if (view instanceof ViewGroup) {
			if (view.getBackground() != null) {
				view.getBackground().setBounds(0, 0, view.getWidth(), view.getHeight());
				view.getBackground().draw(canvas);
			}
			canvas.translate(-view.getScrollX(), -view.getScrollY());
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				paint(group.getChildAt(i), canvas);
			}
		} else {
			view.draw(canvas);
		}
		canvas.restoreToCount(saved);
	}

}
