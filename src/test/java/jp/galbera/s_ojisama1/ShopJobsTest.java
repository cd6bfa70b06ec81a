/*
 * Robolectric tests that walk from the menu to the shop, gacha, coin, ticket, recovery, premium
 * and present screens. They tap views and check both what is shown and the player's fields on the
 * game server. setUp resets the server, creates a player, sets its target and stores its uuid
 * before any screen opens. Navigation chains through go, which polls until the current activity
 * has started the next one; row and click both end with it. Popups and private fields are read by
 * reflection. Images are compared by drawable constant state, or by decoded pixels when a view
 * holds a resized bitmap.
 */
package jp.galbera.s_ojisama1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import jp.co.CAReward_Media.CARMIntent;
import jp.galbera.s_ojisama1.constant.GachaItemResourceConst;
import jp.galbera.s_ojisama1.constant.ItemManageConst;
import jp.galbera.s_ojisama1.constant.ShopItemResourceConst;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.premium.LoadingImageView;
import jp.galbera.s_ojisama1.gui.premium.PremiumListView;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ResourceHelper;
import jp.galbera.s_ojisama1.net.data.ChangeTargetXmlData;
import jp.galbera.s_ojisama1.net.data.StartNewXmlData;
import jp.galbera.s_ojisama1.net.parser.ChangeTargetXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartNewXmlParser;
import stubs.gameserver.GameServer;
import stubs.gameserver.Player;

/**
 * Shop, gacha, coins, tickets, life points, premium stories and presents, each from
 * the menu of a player made on the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	/**
	 * Fetched and reset in setUp, so each test starts without the players and settings of earlier
	 * ones.
	 */
	private GameServer mServer;
	private Player mPlayer;

	@Before
	public void setUp() throws Throwable {
		mServer = AppHost.server();
		mServer.reset();
		// Screen frames come only as time passes: the menu's endless blink does not keep the looper busy.
		ShadowChoreographer.setPaused(true);
		Context ctx = RuntimeEnvironment.getApplication();
		StartNewXmlData made = new StartNewXmlData();
		// Synchronous start-new request with the app's parser, so made holds the new uuid at once.
		ResourceHelper.getInstance().downloadXml(ApiUrlRequest.getStartNewUrl("山田", "花子", null, null), new StartNewXmlParser(), made, ctx);
		CommonData.setUserId(ctx, made.getUuid());
		// Sends a target change with 1 and "start" before the menu opens; the parsed reply is not
		// used.
		ResourceHelper.getInstance().downloadXml(ApiUrlRequest.getChangeTargetUrl(made.getUuid(), 1, "start"), new ChangeTargetXmlParser(), new ChangeTargetXmlData(), ctx);
		// The server-side record each test seeds with coins, items and presents before opening a
		// screen.
		mPlayer = mServer.player(made.getUuid());
	}

	/** The menu, opened as TopActivity opens it after START_APP (the app's story pack comes first). */
	private static MenuActivity menu() throws Throwable {
		Activity top = AppHost.startMenu();
		return (MenuActivity) go(top);
	}

	/** The next screen, letting time pass for downloads and stagings; laid out. */
	private static Activity go(Activity from) {
		// Stops after 30 s, or as soon as from has started an activity. Each round idles the host
		// and sleeps 30 ms so background downloads can progress.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && shadowOf(from).peekNextStartedActivity() == null;) {
			AppHost.idle(100);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the interruption stays visible; the loop goes on
				// waiting.
				Thread.currentThread().interrupt();
			}
		}
		Activity next = AppHost.next(from);
		// One more idle, so the new screen is laid out before its views are queried.
		AppHost.idle(100);
		return next;
	}

	/** Taps the menu list row of the given index (2 shop, 3 gacha, 4 premium, 5 present). */
	private static Activity row(MenuActivity menu, int index) {
		ListView list = menu.findViewById(R.id.menu_list);
		AppHost.idle(100);
		// Item ids are taken to cycle through six values. The wanted row is the nearest one at or
		// after the first visible position. Example: first visible position 10 with id 4 and index
		// 2 gives (2 - 4 + 6) % 6 = 4, so position 14.
		int position = list.getFirstVisiblePosition() + (int) ((index - list.getItemIdAtPosition(list.getFirstVisiblePosition()) + 6) % 6);
		// Scrolls the row into view so it is among the list's children.
		list.setSelection(position);
		AppHost.idle(100);
		// Child indexes count from the first visible position, not from the adapter's start.
		AppHost.click(list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.menu_button_content_image));
		return go(menu);
	}

	private static Activity click(Activity a, int id) {
		AppHost.click(a.findViewById(id));
		return go(a);
	}

	/** Grid page {@code page} of a shop or coin slide view. */
	private static AdapterView<?> page(Activity a, int slideId, int page) {
		// The slide view's first child holds one adapter view per page.
		return (AdapterView<?>) ((ViewGroup) ((ViewGroup) a.findViewById(slideId)).getChildAt(0)).getChildAt(page);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A field of the screen's, declared by it or by BaseActivity. */
	private static Object field(Activity a, String name) {
		try {
			// BaseActivity's own fields are tried first; a NoSuchFieldException falls through to
			// AppHost.field for fields the screen declares.
			java.lang.reflect.Field f = BaseActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(a);
		} catch (NoSuchFieldException e) {
			return AppHost.field(a, name);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean showing(Activity a, String popupField) {
		Object p = field(a, popupField);
		try {
			// isShowing is called reflectively because the popup types differ; a null field counts
			// as not showing.
			return p != null && (Boolean) p.getClass().getMethod("isShowing").invoke(p);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean showing(Activity a, String popupField, int image) {
		// The image is looked for only while the popup is showing.
		return showing(a, popupField) && shows(field(a, popupField), image);
	}

	/** Whether a popup (or screen) shows the drawable as one of its images. */
	private static boolean shows(Object popup, int drawable) {
		// Checks every declared field up the class chain, stopping before Object, for a view that
		// holds the drawable.
		for (Class<?> c = popup.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				f.setAccessible(true);
				try {
					if (f.get(popup) instanceof View && shownIn((View) f.get(popup), drawable)) return true;
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
		return false;
	}

	private static boolean shownIn(View v, int drawable) {
		// Drawables loaded from one resource share their ConstantState, so equal states mean the
		// same resource. Image views are matched directly, and view groups are searched child by
		// child.
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && ((ImageView) v).getDrawable().getConstantState()
				.equals(v.getContext().getDrawable(drawable).getConstantState())) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shownIn(((ViewGroup) v).getChildAt(i), drawable)) return true;
			}
		}
		return false;
	}

	/** Whether a resized image view shows the drawable's picture. */
	private static boolean picture(ImageView v, int drawable) {
		// A resized image gets its own BitmapDrawable, so constant states no longer match; sameAs
		// instead compares the decoded resource and the shown bitmap by size and pixels.
		return v.getDrawable() instanceof BitmapDrawable && BitmapFactory.decodeResource(v.getResources(), drawable)
				.sameAs(((BitmapDrawable) v.getDrawable()).getBitmap());
	}

	private static void yes(Object popup) {
		// The popup must derive from Popup, where mBtnYes is declared; the walk up the class chain
		// stops there.
		Class<?> c = popup.getClass();
		while (c != Popup.class) c = c.getSuperclass();
		try {
			java.lang.reflect.Field f = c.getDeclaredField("mBtnYes");
			f.setAccessible(true);
			AppHost.click((View) f.get(popup));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	// the shop's tabs, and an item that opens its detail with the coins held
	@Test
	public void shopItemOpensItsDetailWithTheCoins() throws Throwable {
		// 300 coins set, so detail must show "300".
		mPlayer.coin = 300;
		Activity shop = row(menu(), 2);
		assertEquals(ShopActivity.class, shop.getClass());
		AppHost.click(shop.findViewById(R.id.shop_text_recover));
		// The selected recover tab must have this text colour.
		assertEquals(0xffff8f22, ((TextView) shop.findViewById(R.id.shop_text_recover)).getCurrentTextColor());
		AppHost.idle(100);
		// Item 1 on the recover tab's first page; the detail must hold kind 1 and number 1.
		AppHost.clickItem(page(shop, R.id.shop_slideView, 0), 1);
		Activity detail = go(shop);
		assertEquals(ShopDetailActivity.class, detail.getClass());
		assertEquals("300", text(detail, R.id.shopdetail_text_coin));
		assertEquals(1, AppHost.field(detail, "mItemKind"));
		assertEquals(1, AppHost.field(detail, "mItemNum"));
	}

	// buying takes coins and shows the item; "use" opens the tickets with the new stock
	@Test
	public void buyingShowsTheItemAndUseOpensTheTickets() throws Throwable {
		mPlayer.coin = 300;
		Activity shop = row(menu(), 2);
		AppHost.clickItem(page(shop, R.id.shop_slideView, 0), 0);
		Activity result = click(go(shop), R.id.shopdetail_btn_buy);
		assertEquals(ShopResultActivity.class, result.getClass());
		// The first item on the default tab takes 100 of the 300 coins and adds one ticket to
		// stock.
		assertEquals(200, mPlayer.coin);
		assertEquals(1, mPlayer.ticketStock);
		assertEquals(View.VISIBLE, result.findViewById(R.id.shopresult_btn_use).getVisibility());
		Activity ticket = click(result, R.id.shopresult_btn_use);
		assertEquals(TicketActivity.class, ticket.getClass());
		// The ticket screen shows the stock of 1 just bought.
		assertEquals("1", text(ticket, R.id.ticket_text_stock));
	}

	// an ending item already owned (AP2019) shows its popup; too few coins (AP2012) the coin screen
	@Test
	public void buyingAnOwnedEndingItemOrWithTooFewCoins() throws Throwable {
		// Kind 5, index 0 is already owned, so buying the first ending item shows the owned-item
		// popup.
		mPlayer.items.add(ItemManageConst.getManageNo(5, 0));
		Activity shop = row(menu(), 2);
		AppHost.click(shop.findViewById(R.id.shop_text_ending));
		AppHost.idle(100);
		AppHost.clickItem(page(shop, R.id.shop_slideView, 0), 0);
		Activity detail = go(shop);
		AppHost.click(detail.findViewById(R.id.shopdetail_btn_buy));
		// Polls until the popup shows, with its own image.
		assertTrue(AppHost.waitFor(() -> showing(detail, "mOwnEdItemPopup", R.drawable.popup_own_ending_item)));
		yes(AppHost.field(detail, "mOwnEdItemPopup"));
		assertFalse(showing(detail, "mOwnEdItemPopup"));

		// Coins were never set here, so buying the same item again opens the lack screen with 0
		// coins and no ticket.
		shop = click(detail, R.id.shopdetail_btn_list);
		AppHost.clickItem(page(shop, R.id.shop_slideView, 0), 0);
		Activity lack = click(go(shop), R.id.shopdetail_btn_buy);
		assertEquals(CoinLackActivity.class, lack.getClass());
		assertTrue(picture(lack.findViewById(R.id.coinlack_image_title), R.drawable.coinlack_title_lack));
		assertEquals("0", text(lack, R.id.coinlack_text_coin));
		assertEquals(0, mPlayer.ticketStock);
	}

	// the result shows the ending item bought, not the target's
	@Test
	public void resultShowsTheEndingItemBought() throws Throwable {
		mPlayer.coin = 300;
		// Target 7 must not change the result picture, which is the first item of row 3.
		mPlayer.target = 7;
		Activity shop = row(menu(), 2);
		AppHost.click(shop.findViewById(R.id.shop_text_ending));
		AppHost.idle(100);
		AppHost.clickItem(page(shop, R.id.shop_slideView, 0), 0);
		Activity result = click(go(shop), R.id.shopdetail_btn_buy);
		assertEquals(ShopResultActivity.class, result.getClass());
		assertTrue(picture(result.findViewById(R.id.shopresult_image_item), ShopItemResourceConst.RES_ID_ITEM[3][0]));
	}

	// a gacha with nothing left (AP2053) shows its popup; gold gacha without coins the coin screen
	@Test
	public void emptyGachaShowsItsPopupAndGoldGachaWithoutCoinsTheCoinScreen() throws Throwable {
		// Owns every side-story item whose code starts with "ps01", so the gacha has nothing left
		// to give.
		for (String code : StoryManageConst.SIDESTORY_ITEM_MANAGE_NO) {
			if (code.startsWith("ps01")) mPlayer.items.add(code);
		}
		Activity gacha = row(menu(), 3);
		// Each of the three tutorial popups is answered with yes before the gacha buttons are
		// tapped.
		for (String p : new String[] {"mTutorialPopup1", "mTutorialPopup2", "mTutorialPopup3"}) {
			yes(AppHost.field(gacha, p));
		}
		AppHost.click(gacha.findViewById(R.id.gacha_btn_silver));
		Activity g = gacha;
		assertTrue(AppHost.waitFor(() -> showing(g, "mPopup", R.drawable.popup_nomore_gold_gacha)));
		yes(field(gacha, "mPopup"));
		// No coins were set, so the gold gacha opens the coin screen with the lack title.
		Activity lack = click(gacha, R.id.gacha_btn_gold);
		assertEquals(CoinLackActivity.class, lack.getClass());
		assertTrue(picture(lack.findViewById(R.id.coinlack_image_title), R.drawable.coinlack_title_lack));
	}

	// a silver gacha paid with gold wins an item and gold; with too little gold, the gold-lack screen
	@Test
	public void silverGachaWinsAnItemOrLacksGold() throws Throwable {
		// 100 gold covers the silver gacha; 50 below does not.
		mPlayer.gold = 100;
		Activity gacha = row(menu(), 3);
		for (String p : new String[] {"mTutorialPopup1", "mTutorialPopup2", "mTutorialPopup3"}) {
			yes(AppHost.field(gacha, p));
		}
		Activity result = click(gacha, R.id.gacha_btn_silver);
		assertEquals(GachaResultActivity.class, result.getClass());
		assertEquals(1, mPlayer.items.size());
		// The won item's number picks the title by wrapping round the array. If it held five
		// titles, item 7 would show title 2.
		int won = ItemManageConst.convertPremiumManageNoToNum(mPlayer.items.iterator().next());
		assertTrue(((ImageView) result.findViewById(R.id.gacharesult_image_item)).getDrawable() instanceof BitmapDrawable);
		assertTrue(picture(result.findViewById(R.id.gacharesult_title), GachaItemResourceConst.RES_ID_TITLE[won % GachaItemResourceConst.RES_ID_TITLE.length]));
		// The text is the player's gold left after the draw, followed by the suffix.
		assertEquals(mPlayer.gold + "ゴールドゲット", text(result, R.id.gacharesult_text_gold));
		// The result's buttons wait for its opening staging, which frames under the test host do not run: from the gacha screen again
		mPlayer.gold = 50;
		Activity lack = click(row(menu(), 3), R.id.gacha_btn_silver);
		assertEquals(GoldLackActivity.class, lack.getClass());
		// The lack screen shows the 50 gold held.
		assertEquals(mPlayer.gold + "", text(lack, R.id.goldlack_text_gold));
		// heroine 7's item picture comes by name from the app pack
		mPlayer.target = 7;
		mPlayer.gold = 100;
		result = click(row(menu(), 3), R.id.gacha_btn_silver);
		assertEquals(GachaResultActivity.class, result.getClass());
		assertTrue(((ImageView) result.findViewById(R.id.gacharesult_image_item)).getDrawable() instanceof BitmapDrawable);
	}

	// the coin screen from the shop: coins, 8 packs, the notice and the two free-coin offers
	@Test
	public void coinScreenShowsCoinsPacksNoticeAndOffers() throws Throwable {
		mPlayer.coin = 120;
		Activity coin = click(row(menu(), 2), R.id.shop_btn_purchase);
		assertEquals(CoinLackActivity.class, coin.getClass());
		// Entered from the shop, not from a failed purchase, so the title is the normal one.
		assertTrue(picture(coin.findViewById(R.id.coinlack_image_title), R.drawable.coinlack_title_normal));
		assertEquals("120", text(coin, R.id.coinlack_text_coin));
		// Eight coin packs in all, spread over two pages.
		assertEquals(8, page(coin, R.id.coinlack_slideView, 0).getCount() + page(coin, R.id.coinlack_slideView, 1).getCount());
		AppHost.click(coin.findViewById(R.id.coinlack_btn_notice));
		assertTrue(showing(coin, "mNoticePopup"));
		assertTrue(AppHost.texts(coin).toString().contains("キャリア決済の上限額に達している"));
		// Back closes the notice popup before the reward button is tapped.
		coin.onBackPressed();
		AppHost.click(coin.findViewById(R.id.coinlack_btn_reward));
		assertTrue(showing(coin, "mRewardSelectPopup"));
		AppHost.click(coin.findViewById(R.id.reward_btn_ca));
		// The first free-coin offer starts its own activity.
		assertEquals(CARMIntent.class.getName(), shadowOf(coin).getNextStartedActivity().getComponent().getClassName());
		AppHost.click(coin.findViewById(R.id.coinlack_btn_reward));
		AppHost.click(coin.findViewById(R.id.reward_btn_appdriver));
		// The second offer is checked only through its log line.
		assertTrue(ShadowLog.getLogsForTag("appdriver-log").toString().contains("open OfferWall start"));
	}

	// tickets charged from stock, the result, on to the stories; without stock to the shop
	@Test
	public void ticketsChargeFromStockOrLeadToTheShop() throws Throwable {
		mPlayer.storyTicket = 2;
		mPlayer.ticketStock = 4;
		MenuActivity menu = menu();
		Activity ticket = click(menu, R.id.menu_btn_ticket);
		assertEquals("2", text(ticket, R.id.ticket_text_ticket));
		assertEquals("4", text(ticket, R.id.ticket_text_stock));
		Spinner spinner = ticket.findViewById(R.id.ticket_spinner);
		// Three amounts to choose from; selection 2 charges three tickets from stock: 2 + 3 = 5
		// tickets, 4 - 3 = 1 left.
		assertEquals(3, spinner.getCount());
		spinner.setSelection(2);
		Activity result = click(ticket, R.id.ticket_btn_charge);
		assertEquals(TicketResultActivity.class, result.getClass());
		assertEquals("5", text(result, R.id.ticketresult_text_ticket));
		assertEquals("1", text(result, R.id.ticketresult_text_stock));
		assertEquals(EpisodeActivity.class, click(result, R.id.ticketresult_btn_novel).getClass());

		mPlayer.storyTicket = 3;
		mPlayer.ticketStock = 0;
		// With no stock, charging leads to the shop.
		ticket = click(menu(), R.id.menu_btn_ticket);
		assertEquals(ShopActivity.class, click(ticket, R.id.ticket_btn_charge).getClass());
	}

	// a recovery item fills the life points, then on to work; without stock the shop's recover tab
	@Test
	public void recoveryFillsLifePointsOrLeadsToTheShop() throws Throwable {
		mPlayer.lifePoint = 40;
		mPlayer.lifeStock = 2;
		Activity recover = click(menu(), R.id.menu_btn_recover);
		assertEquals("40", text(recover, R.id.recover_text_physical));
		assertEquals("2", text(recover, R.id.recover_text_own));
		Activity result = click(recover, R.id.recover_btn_consume);
		assertEquals(RecoverResultActivity.class, result.getClass());
		// One item fills 40 life points to 100 and takes the stock from 2 to 1.
		assertEquals("100", text(result, R.id.recoverresult_text_physical));
		assertEquals("1", text(result, R.id.recoverresult_text_own));
		assertEquals(WorkActivity.class, click(result, R.id.recoverresult_btn_work).getClass());

		mPlayer.lifePoint = 40;
		mPlayer.lifeStock = 0;
		recover = click(menu(), R.id.menu_btn_recover);
		Activity shop = click(recover, R.id.recover_btn_consume);
		assertEquals(ShopActivity.class, shop.getClass());
		// The shop opens on its recover tab, marked by the selected colour.
		assertEquals(0xffff8f22, ((TextView) shop.findViewById(R.id.shop_text_recover)).getCurrentTextColor());
	}

	// a character's premium stories with their images; a read one opens its still, an unread one its popup
	@Test
	public void premiumStoriesOfACharacter() throws Throwable {
		String read = null;
		String unread = null;
		// The two arrays run in parallel. The first "ps0101" item gets the story number at the
		// same index marked read; the first "ps0102" item is left unread.
		for (int i = 0; i < StoryManageConst.SIDESTORY_ITEM_MANAGE_NO.length; i++) {
			String item = StoryManageConst.SIDESTORY_ITEM_MANAGE_NO[i];
			if (item.startsWith("ps0101") && read == null) {
				read = item;
				mPlayer.storiesRead.add(StoryManageConst.SIDESTORY_MANAGE_NO[i]);
			} else if (item.startsWith("ps0102") && unread == null) {
				unread = item;
			}
		}
		mPlayer.items.add(read);
		mPlayer.items.add(unread);
		Activity premium = row(menu(), 4);
		assertEquals(PremiumActivity.class, premium.getClass());
		Activity list = click(premium, R.id.character_select_view_image1);
		assertEquals(PremiumListActivity.class, list.getClass());
		PremiumListView view = list.findViewById(R.id.premiumlist_list);
		// Chapter indexes 0 and 1 hold the read and the unread story.
		LoadingImageView chapter1 = tappable(view, 0);
		LoadingImageView chapter2 = tappable(view, 1);
		// Waits until both chapter images have loaded before tapping.
		assertTrue(AppHost.waitFor(() -> chapter1.getDrawable() != null && chapter2.getDrawable() != null));
		AppHost.click(chapter2);
		assertTrue(showing(list, "mNotReadPopup", R.drawable.popup_premium_not_read));
		// Back closes the not-read popup.
		list.onBackPressed();
		AppHost.click(chapter1);
		Activity still = go(list);
		assertEquals(StillActivity.class, still.getClass());
		// the still downloads its picture (the test ends with no download open)
		assertTrue(AppHost.waitFor(() -> ((LoadingImageView) still.findViewById(R.id.still_image_background)).getDrawable() != null));
	}

	// the events' premium stories
	@Test
	public void premiumEventsOpenTheirList() throws Throwable {
		assertEquals(EventPremiumListActivity.class, click(row(menu(), 4), R.id.premium_btn_event).getClass());
	}

	/** The button of a chapter that answers a tap (an owned story). */
	private static LoadingImageView tappable(PremiumListView view, int chapter) {
		// Only owned stories have click listeners, so the first view with one is the owned story.
		for (LoadingImageView v : view.getButtonList().get(chapter)) {
			if (v.hasOnClickListeners()) return v;
		}
		throw new AssertionError("no owned story in chapter " + (chapter + 1));
	}

	// the present box lists the newest first, both new; one received is gone after the refresh
	@Test
	public void presentBoxListsNewestFirstAndReceivingRemovesOne() throws Throwable {
		// Kind 1 is a ticket and kind 3 a recovery item.
		String ticket = ItemManageConst.getManageNo(1, 0);
		String recover = ItemManageConst.getManageNo(3, 0);
		mPlayer.presents.add(new Player.Present(ticket, "2026/12/01 10:00", "older"));
		mPlayer.presents.add(new Player.Present(recover, "2026/12/02 10:00", "newer"));
		Activity box = click(row(menu(), 5), R.id.presentlist_btn_box);
		assertEquals(PresentBoxActivity.class, box.getClass());
		ListView list = box.findViewById(R.id.presentbox_list);
		// Both presents are listed, newer first, each marked new.
		assertEquals(2, list.getChildCount());
		assertEquals("newer", ((TextView) list.getChildAt(0).findViewById(R.id.presentbox_content_description)).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.presentbox_content_new).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.presentbox_content_new).getVisibility());
		// Position 1 is the older ticket present; receiving it adds one to stock and leaves only
		// the newer one.
		AppHost.clickItem(list, 1);
		yes(AppHost.field(box, "mReceivePopup"));
		// The adapter is refreshed after the receive, so the test polls for one entry and idles
		// before reading rows.
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1));
		AppHost.idle(100);
		assertEquals(1, list.getChildCount());
		assertEquals("newer", ((TextView) list.getChildAt(0).findViewById(R.id.presentbox_content_description)).getText().toString());
		assertEquals(1, mPlayer.ticketStock);
	}

	// a present code gives its present in a popup; an empty or wrong code shows the error popup
	@Test
	public void presentCodeGivesItsPresentOrAnError() throws Throwable {
		Activity code = click(row(menu(), 5), R.id.presentlist_btn_code);
		assertEquals(PresentCodeActivity.class, code.getClass());
		// An empty code shows the input-error popup without waiting.
		AppHost.click(code.findViewById(R.id.presentcode_btn_input));
		assertTrue(showing(code, "mErrorPopup", R.drawable.popup_inputerror_presentcode));
		code.onBackPressed();
		((EditText) code.findViewById(R.id.presentcode_edit_code)).setText("WRONG");
		AppHost.click(code.findViewById(R.id.presentcode_btn_input));
		// A wrong code shows the error popup only after the reply, hence the wait.
		assertTrue(AppHost.waitFor(() -> showing(code, "mErrorPopup")));
		code.onBackPressed();
		((EditText) code.findViewById(R.id.presentcode_edit_code)).setText("WELCOME");
		AppHost.click(code.findViewById(R.id.presentcode_btn_input));
		assertTrue(AppHost.waitFor(() -> showing(code, "mPresentPopup")));
		// A valid code's popup names its present, a kind 1 item, and the ticket stock rises to 1.
		assertTrue(AppHost.texts(code).contains(ItemManageConst.getName(ItemManageConst.getManageNo(1, 0))));
		assertEquals(1, mPlayer.ticketStock);
	}
}
