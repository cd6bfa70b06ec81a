package jp.galbera.s_ojisama1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.android.vending.billing.MarketBillingService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.galbera.s_ojisama1.billing.BillingConstant;
import jp.galbera.s_ojisama1.billing.BillingService;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ResourceHelper;
import jp.galbera.s_ojisama1.net.data.StartNewXmlData;
import jp.galbera.s_ojisama1.net.parser.StartNewXmlParser;
import jp.galbera.s_ojisama1.sound.Se;
import stubs.gameserver.GameServer;
import stubs.gameserver.Player;

/**
 * Coins bought on the coin screen: a pack tap goes through BillingLauncher and BillingService to the
 * market, whose answer comes back as a broadcast through SoReceiver and BillingService.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinPurchaseTest {

	/**
	 * Shared by both tests: it is started once in startServer and reset after each test rather
	 * than restarted.
	 */
	private static GameServer sServer;
	private final Application mApp = RuntimeEnvironment.getApplication();
	private ActivityController<CoinLackActivity> mCoinLack;
	private ServiceController<BillingService> mBillingService;
	/**
	 * Start id given to startCommand. It is incremented before each use, so within one test
	 * instance the commands get ids 1, 2, 3 and so on.
	 */
	private int mStartId;

	@BeforeClass
	public static void startServer() {
		sServer = AppHost.server();
	}

	@After
	public void closeScreen() throws Exception {
		mCoinLack.destroy();
		sServer.reset();
		// The next test starts as a new process does, with no sound loaded.
		Field se = Se.class.getDeclaredField("mInstance");
		se.setAccessible(true);
		se.set(null, null);
	}

	@Test
	public void unpaidMarketCancelsAndAddsNoCoins() throws Throwable {
		Player player = openCoinScreen(Robolectric.setupService(MarketBillingService.class));

		// Each of the two taps must produce its own cancel response, and neither may leave coins
		// or an alert dialog.
		for (int tap = 0; tap < 2; tap++) {
			Intent answer = tapPack(0);
			assertEquals(BillingConstant.ACTION_RESPONSE_CODE, answer.getAction());
			assertEquals(BillingConstant.ResponseCode.RESULT_USER_CANCELED.ordinal(),
					answer.getIntExtra("response_code", -1));
		}
		assertEquals(0, player.coin);
		assertEquals("0", coinText());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void paidPurchaseAddsTheCoinsOfThePack() throws Throwable {
		Player player = openCoinScreen(Robolectric.setupService(PaidMarket.class));

		tapPack(1);
		// The coin label changes only after the purchase round trip, so this polls with waitFor
		// instead of asserting at once; pack 1 is expected to give 300 coins.
		assertTrue(AppHost.waitFor(() -> "300".equals(coinText())));
		assertEquals(300, player.coin);
	}

	/** A new player opens the coin screen from the shop's purchase button, with this market bound. */
	private Player openCoinScreen(MarketBillingService market) throws Throwable {
		// A bind to the market's action and package is routed to this service's binder, so the
		// app's bindService reaches the given market instance.
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BillingConstant.MARKET_BILLING_SERVICE_ACTION).setPackage(BillingConstant.MARKET_PACKAGE_NAME),
				new ComponentName(BillingConstant.MARKET_PACKAGE_NAME, market.getClass().getName()),
				market.onBind(null));
		StartNewXmlData user = new StartNewXmlData();
		ResourceHelper.getInstance().downloadXml(ApiUrlRequest.getStartNewUrl("田中", "花子", null, "Android 15"),
				new StartNewXmlParser(), user, null);
		CommonData.setUserId(mApp, user.getUuid());

		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		AppHost.click(shop.findViewById(R.id.shop_btn_purchase));
		Intent[] next = new Intent[1];
		// Captures the intent the shop starts, then builds CoinLackActivity from it so the screen
		// gets the same extras.
		assertTrue(AppHost.waitFor(() -> (next[0] = shadowOf(shop).getNextStartedActivity()) != null));
		mCoinLack = Robolectric.buildActivity(CoinLackActivity.class, next[0]).setup();
		// The service is only created here; commands reach it later through runBillingCommands
		// calling startCommand.
		mBillingService = Robolectric.buildService(BillingService.class).create();
		// Drains any commands queued while the coin screen opened, so that a later tapPack returns
		// only messages caused by its own tap.
		runBillingCommands();
		return sServer.player(user.getUuid());
	}

	/** Taps a coin pack (0..3 on the first page); returns the first market message that reached BillingService. */
	private Intent tapPack(int position) {
		ViewGroup pages = (ViewGroup) mCoinLack.get().findViewById(R.id.coinlack_slideView);
		// The slide view's first child is the first page, and that page's first child is the grid
		// of packs.
		GridView grid = (GridView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
		grid.performItemClick(grid, position, position);
		return runBillingCommands();
	}

	/** Runs what SoReceiver passes on to BillingService, as Android does; returns the first command. */
	private Intent runBillingCommands() {
		Intent first = null;
		Intent command;
		// Idles first so that broadcasts and posts pending from the tap are delivered before the
		// loop looks for started services.
		shadowOf(Looper.getMainLooper()).idle();
		// Running one command can start another (for example, the market's reply to a request), so
		// the loop continues until none is queued; only the first command is returned.
		while ((command = shadowOf(mApp).getNextStartedService()) != null) {
			if (first == null) {
				first = command;
			}
			// Stands in for Android delivering the intent to onStartCommand, with flags 0 and a
			// new start id.
			mBillingService.withIntent(command).startCommand(0, ++mStartId);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return first;
	}

	private String coinText() {
		return ((TextView) mCoinLack.get().findViewById(R.id.coinlack_text_coin)).getText().toString();
	}

	/**
	 * The market as this test sets it: the buyer pays at the checkout, the market notifies the app
	 * and reports the order when the app asks; the stand-in answers the rest.
	 */
	public static class PaidMarket extends MarketBillingService {
		/**
		 * Product id from the last REQUEST_PURCHASE, echoed in the order that
		 * GET_PURCHASE_INFORMATION reports.
		 */
		private String mItemId;

		@Override
		protected Bundle sendBillingRequest(Bundle request) {
			String method = request.getString("BILLING_REQUEST");
			String packageName = request.getString("PACKAGE_NAME");
			Bundle response = new Bundle();
			response.putInt("RESPONSE_CODE", 0);
			if ("REQUEST_PURCHASE".equals(method)) {
				mItemId = request.getString("ITEM_ID");
				// When the app sends this intent, it broadcasts IN_APP_NOTIFY to the app with a
				// notification id built from the item; for example, item X gives notify-X.
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(this, 0,
						new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName)
								.putExtra("notification_id", "notify-" + mItemId),
						PendingIntent.FLAG_IMMUTABLE));
			} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
				// Builds one JSON order from the first requested notification id, the remembered
				// item, the current time and purchase state 0.
				String order = "{\"notificationId\":\"" + request.getStringArray("NOTIFY_IDS")[0]
						+ "\",\"productId\":\"" + mItemId + "\",\"purchaseTime\":" + System.currentTimeMillis()
						+ ",\"purchaseState\":0}";
				// Broadcasts the order as PURCHASE_STATE_CHANGED, carrying the request's nonce and
				// an empty signature.
				sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName)
						.putExtra("inapp_signed_data", "{\"nonce\":" + request.getLong("NONCE") + ",\"orders\":[" + order + "]}")
						.putExtra("inapp_signature", ""));
			} else {
				// Any other method gets the base market's answer instead of the RESPONSE_CODE 0
				// bundle.
				return super.sendBillingRequest(request);
			}
			return response;
		}
	}
}
