/*
 * Robolectric tests that drive push registration, pushed messages, news checks, broadcast
 * receivers and the expansion download through the intents Android would deliver. Each test checks
 * the outcome on the server's player record or in the shadowed notification, alarm and service
 * queues. One server is shared by the class and cleared after each test. Each test gets a fresh
 * player whose uuid is stored before anything runs. Robolectric only records started services, so
 * deliverServices drains that queue, runs each service and waits for it to stop itself; push and
 * checkNews both end with it.
 */
package jp.galbera.s_ojisama1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;

import jp.galbera.s_ojisama1.billing.BillingService;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.expansion.DownloadService;
import jp.galbera.s_ojisama1.expansion.Downloader;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ResourceHelper;
import jp.galbera.s_ojisama1.net.data.StartNewXmlData;
import jp.galbera.s_ojisama1.net.parser.StartNewXmlParser;
import jp.galbera.s_ojisama1.notice.NewsCheckService;
import jp.galbera.s_ojisama1.notice.minigame.RecoverNotifyService;
import stubs.gameserver.GameServer;
import stubs.gameserver.Player;

/**
 * Push notices, services and receivers, reached as Android delivers their intents through the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * Fetched once for the class in startServer; what a test changes on it is undone by
	 * resetServer, not by fetching it again.
	 */
	private static GameServer sServer;
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Its shadow keeps posted notifications by id; every test here reads id 1.
	 */
	private final NotificationManager mNotices = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The server's record of the player made in makePlayer, read after each action to see what the
	 * app sent.
	 */
	private Player mPlayer;

	@BeforeClass
	public static void startServer() {
		sServer = AppHost.server();
	}

	/** A player made on the stand-in, its uuid stored as the program stores it. */
	@Before
	public void makePlayer() throws Throwable {
		// The start-new request runs synchronously, with the parser the app uses, so user holds
		// the issued uuid when the call returns.
		StartNewXmlData user = new StartNewXmlData();
		ResourceHelper.getInstance().downloadXml(ApiUrlRequest.getStartNewUrl("田中", "花子", null, "Android 15"),
				new StartNewXmlParser(), user, null);
		// Stored through CommonData, as the app stores it, so the code under test reads this
		// player's uuid.
		CommonData.setUserId(mApp, user.getUuid());
		mPlayer = sServer.player(user.getUuid());
	}

	@After
	public void resetServer() {
		// Maintenance is cleared explicitly as well as by reset, so a test that switched it on
		// leaves nothing for the next one.
		sServer.setMaintenance(null);
		sServer.reset();
	}

	@Test
	public void startRegistersTheTokenAndUnregistrationReleasesIt() {
		AppHost.launch();
		// Registration work runs in started services, which happen only when the queue is drained.
		deliverServices();
		// waitFor keeps polling until the sent flag is set; the server's token must then equal the
		// id GCMRegistrar holds on the device.
		assertTrue(AppHost.waitFor(() -> CommonData.getSentServerGcmKey(mApp)));
		assertEquals(GCMRegistrar.getRegistrationId(mApp), mPlayer.token);

		// The "unregistered" extra carries the package name; push adds the package category so the
		// manifest's receiver matches the intent.
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", mApp.getPackageName()));
		assertTrue(AppHost.waitFor(() -> !CommonData.getSentServerGcmKey(mApp)));
		assertNull(mPlayer.token);
	}

	@Test
	public void registrationDuringMaintenanceIsSentOnTheNextStart() {
		// Any non-null message puts the server in maintenance, so the registration sent during
		// this first start does not succeed.
		sServer.setMaintenance("メンテナンス中");
		ActivityController<TopActivity> top = launchTop();
		deliverServices();
		assertFalse(CommonData.getSentServerGcmKey(mApp));
		// The first top is destroyed in full, so the next launchTop is a new start that has to
		// send the pending registration.
		top.pause().stop().destroy();

		sServer.setMaintenance(null);
		launchTop();
		assertTrue(AppHost.waitFor(() -> CommonData.getSentServerGcmKey(mApp)));
		assertEquals(GCMRegistrar.getRegistrationId(mApp), mPlayer.token);
	}

	@Test
	public void pushShowsANoticeOnlyWhileTheAppIsAwayAndItsTapOpensTop() {
		ActivityController<TopActivity> top = launchTop();
		deliverServices();
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "前の知らせ"));
		// While top is resumed, a received message posts nothing at id 1.
		assertNull(shadowOf(mNotices).getNotification(1));

		// Once top is paused and stopped the app is away, so the next message posts id 1 with the
		// message as its content text.
		top.pause().stop();
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "新しいストーリーが届きました"));
		Notification notice = shadowOf(mNotices).getNotification(1);
		assertEquals("新しいストーリーが届きました", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(AppHost.start(tap(notice)) instanceof TopActivity);
	}

	@Test
	public void newsCheckNotifiesTheInquiryReplyThenTheNewPresent() throws Exception {
		Player.Inquiry reply = new Player.Inquiry();
		reply.id = 1;
		reply.subject = "Re: ログインについて";
		reply.reply = "ご連絡ありがとうございます。";
		reply.date = "2026/12/01 10:00";
		mPlayer.inquiries.add(reply);
		mPlayer.presents.add(new Player.Present("ti0000001", "2026/12/02 10:00", "運営より"));

		// The first check notifies only the inquiry reply; the present waits for the next check.
		checkNews();
		assertEquals("Re: ログインについて", text(shadowOf(mNotices).getNotification(1)));
		// Cleared so the notice read at id 1 after the second check is a new one, not the reply
		// left over.
		mNotices.cancelAll();

		checkNews();
		// The present's item code is shown by its item name.
		assertEquals("ストーリーチケット１", text(shadowOf(mNotices).getNotification(1)));
		assertTrue(AppHost.start(tap(shadowOf(mNotices).getNotification(1))) instanceof TopActivity);
	}

	@Test
	public void receiversRelayBillingAndConnectivityAndBootReArmsTheAlarms() {
		// Each billing broadcast must be relayed to BillingService with its extras, and the
		// connectivity change to DownloadService.
		mApp.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n-1"));
		mApp.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 7L)
				.putExtra("response_code", 0));
		mApp.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", "{}").putExtra("inapp_signature", "sig"));
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper runs the receivers; started services are then read back in the
		// order the broadcasts were sent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent notify = shadowOf(mApp).getNextStartedService();
		assertEquals(BillingService.class.getName(), notify.getComponent().getClassName());
		assertEquals("n-1", notify.getStringExtra("notification_id"));
		Intent response = shadowOf(mApp).getNextStartedService();
		assertEquals(7L, response.getLongExtra("request_id", -1));
		assertEquals(0, response.getIntExtra("response_code", -1));
		assertEquals("sig", shadowOf(mApp).getNextStartedService().getStringExtra("inapp_signature"));
		assertEquals(DownloadService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());

		long now = System.currentTimeMillis();
		// Slot 0 recovers 300000 ms (five minutes) from now, slot 1 1500000 ms (25 minutes) from
		// now.
		CommonData.setMinigamePhysicalRecoverMillis(mApp, 0, now + 300000L);
		CommonData.setMinigamePhysicalRecoverMillis(mApp, 1, now + 1500000L);
		// The boot broadcast must arm one alarm per slot, two in all.
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(2, alarms.size());
		for (ScheduledAlarm alarm : alarms) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(RecoverNotifyService.class.getName(), fired.getComponent().getClassName());
			// The intent data ends with the slot number. A "#0" alarm must trigger at now + 300000
			// ms, the other at now + 1500000 ms.
			assertEquals(now + (fired.getDataString().endsWith("#0") ? 300000L : 1500000L), alarm.getTriggerAtMs());
		}
	}

	@Test
	public void expansionDownloadIsRefusedByTheLicenceCheck() {
		// Marked mounted so the downloader can reach external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity top = launchTop().get();
		List<Integer> states = new ArrayList<Integer>();
		// Records every state in order, after the downloader's own handling has run.
		Downloader downloader = new Downloader(top) {
			@Override
			public void onDownloadStateChanged(int newState) {
				super.onDownloadStateChanged(newState);
				states.add(newState);
			}
		};
		// true means a download was needed and a service start was requested.
		assertTrue(downloader.downloadExpansionFilesIfRequired(top));
		Intent start = shadowOf(mApp).getNextStartedService();
		// The service is built from the recorded intent and bound to the intent the downloader
		// binds with, so onResume connects to this instance.
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(top, DownloadService.class),
				new ComponentName(top, DownloadService.class), service.onBind(start));
		downloader.onResume(top);
		shadowOf(Looper.getMainLooper()).idle();
		// The licence check's refusal must be the one and only state reported.
		assertEquals(List.of(IDownloaderClient.STATE_FAILED_UNLICENSED), states);
	}

	@Test
	public void expansionFileOfTheExactSizeNeedsNoDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The obb path is Android/obb/<package>/main.<version>.<package>.obb, with version 3 here.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + mApp.getPackageName()
				+ "/main.3." + mApp.getPackageName() + ".obb");
		obb.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
			// setLength extends the new file to exactly this length without writing its contents.
			file.setLength(687801613L);
		}
		// false and no started service: a file of this size is taken as complete.
		assertFalse(new Downloader(mApp).downloadExpansionFilesIfRequired(mApp));
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	private ActivityController<TopActivity> launchTop() {
		// The manifest's launcher intent, so TopActivity starts as it would from the launcher;
		// setup runs create, start, resume and makes the activity visible.
		Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		return Robolectric.buildActivity(TopActivity.class, launch).setup();
	}

	/** What the push service broadcasts to the app: through the manifest's receiver to GCMIntentService. */
	private void push(Intent intent) {
		// The package name is added as a category, as the receiver's filter expects; the services
		// it starts are then run.
		mApp.sendBroadcast(intent.addCategory(mApp.getPackageName()));
		deliverServices();
	}

	/** NewsCheckService started as its alarm's PendingIntent starts it. */
	private void checkNews() {
		// The service only gets started here; deliverServices then runs it.
		mApp.startService(new Intent(mApp, NewsCheckService.class));
		deliverServices();
	}

	/** Taps the notice: its content intent, resolved by the manifest's filters as Android resolves it. */
	private Intent tap(Notification notice) {
		// getSavedIntent reads the intent wrapped in the PendingIntent.
		Intent intent = shadowOf(notice.contentIntent).getSavedIntent();
		// The target is resolved by the manifest's filters and set on a copy, so AppHost.start
		// opens that exact activity.
		ComponentName target = intent.resolveActivity(mApp.getPackageManager());
		return new Intent(intent).setComponent(target);
	}

	private static String text(Notification notice) {
		// Expects the notice to have content text; one without it throws NullPointerException.
		return notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Runs the services that were started, as Android does (an IntentService on its worker thread), until each stops itself. */
	private void deliverServices() {
		Intent intent;
		// Idled first, so services started by receivers or posted work are already queued before
		// the drain.
		shadowOf(Looper.getMainLooper()).idle();
		// The queue is read again after each run, because a service may start further services;
		// the loop ends when none is left.
		while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// startCommand(0, 1) passes flags 0 and start id 1.
				Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
				// An IntentService stops itself once its worker thread has handled the intent; if
				// the stop never comes, the test fails.
				assertTrue(AppHost.waitFor(() -> shadowOf(service).isStoppedBySelf()));
			} catch (ClassNotFoundException e) {
				// A started component whose class cannot be loaded fails the test.
				throw new AssertionError(e);
			}
		}
	}
}
