/*
 * Checks the stubbed game server's rules through the app's real request path. ApiUrlRequest builds
 * each URL, ResourceHelper.downloadXml fetches it, and a parser fills the matching data object.
 * One server runs for the whole class and is reset after each test, so a test can change a
 * player's record and see the effect. A refusal from the server reaches the test as a
 * DeveloperError, and the test compares its kind number.
 */
package jp.galbera.s_ojisama1.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.galbera.s_ojisama1.constant.ItemManageConst;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.BuyShopXmlData;
import jp.galbera.s_ojisama1.net.data.GetCoinXmlData;
import jp.galbera.s_ojisama1.net.data.ViewTicketXmlData;
import jp.galbera.s_ojisama1.net.data.ChargeTicketXmlData;
import jp.galbera.s_ojisama1.net.data.DoneStoryXmlData;
import jp.galbera.s_ojisama1.net.data.InputPresentXmlData;
import jp.galbera.s_ojisama1.net.data.PoyoTouchXmlData;
import jp.galbera.s_ojisama1.net.data.StartAppXmlData;
import jp.galbera.s_ojisama1.net.data.StartNewXmlData;
import jp.galbera.s_ojisama1.net.parser.BaseXmlParser;
import jp.galbera.s_ojisama1.net.parser.BuyShopXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetCoinXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewTicketXmlParser;
import jp.galbera.s_ojisama1.net.parser.ChargeTicketXmlParser;
import jp.galbera.s_ojisama1.net.parser.DoneStoryXmlParser;
import jp.galbera.s_ojisama1.net.parser.InputPresentXmlParser;
import jp.galbera.s_ojisama1.net.parser.PoyoTouchXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartAppXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartNewXmlParser;
import stubs.gameserver.GameServer;

/**
 * Rules of the game-server stand-in, driven through the app's own request builders, HTTP client and
 * parsers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerRulesTest {

	/**
	 * Shared by every test. It is started once, in startServer, and reset after each test, so
	 * players, coins and maintenance mode from one test do not carry into the next.
	 */
	private static GameServer sServer;

	@BeforeClass
	public static void startServer() {
		sServer = GameServer.start();
	}

	@After
	public void resetServer() {
		sServer.reset();
	}

	/**
	 * Fills the given data object through the parser and returns that same object, so a test can
	 * read a getter straight off the call. Any refusal from the server propagates as a
	 * DeveloperError.
	 */
	private static <T extends BaseXmlData> T call(String url, BaseXmlParser parser, T data) throws DeveloperError {
		ResourceHelper.getInstance().downloadXml(url, parser, data, null);
		return data;
	}

	private static int kindOf(String url, BaseXmlParser parser, BaseXmlData data) {
		try {
			call(url, parser, data);
		} catch (DeveloperError e) {
			// The error kind is the only thing the tests compare. For example, buying with too few
			// coins gives 3.
			return e.getKind();
		}
		fail("no error from " + url);
		// Never reached, because fail throws an AssertionError. The return only satisfies the
		// compiler.
		return -1;
	}

	/**
	 * Registers a player with two name parts, no invitation code and an OS string, and returns the
	 * uuid the server assigned. Most tests start with a fresh player.
	 */
	private static String newPlayer() throws DeveloperError {
		return call(ApiUrlRequest.getStartNewUrl("田中", "花子", null, "Android 15"), new StartNewXmlParser(),
				new StartNewXmlData()).getUuid();
	}

	@Test
	public void startNewMakesThePlayerThatStartAppReports() throws DeveloperError {
		String uuid = newPlayer();
		StartAppXmlData app = call(ApiUrlRequest.getStartAppUrl(uuid), new StartAppXmlParser(), new StartAppXmlData());
		assertEquals("花子", app.getName2());
		assertEquals(0, app.getTutorialFlag());
		// Compared with the server's own record rather than with a constant, so the test holds
		// whatever a new player is given.
		assertEquals(sServer.player(uuid).storyTicket, app.getStoryTicket());
	}

	@Test
	public void shopTakesCoinsAndRefusesWhenShortOrOwned() throws DeveloperError {
		String uuid = newPlayer();
		String ticket = ItemManageConst.getManageNo(1, 0);
		String ending = ItemManageConst.getManageNo(5, 0);
		// A fresh player cannot afford the ticket item and gets kind 3. Setting the coins to 500
		// directly on the server record then makes the same purchase go through.
		assertEquals(3, kindOf(ApiUrlRequest.getBuyShopUrl(uuid, ticket), new BuyShopXmlParser(), new BuyShopXmlData()));
		sServer.player(uuid).coin = 500;
		assertEquals("true", call(ApiUrlRequest.getBuyShopUrl(uuid, ticket), new BuyShopXmlParser(), new BuyShopXmlData()).getBuy());
		assertEquals(1, call(ApiUrlRequest.getViewTicketUrl(uuid), new ViewTicketXmlParser(), new ViewTicketXmlData()).getStock());
		// The first purchase of item (5, 0) succeeds, and buying it again is refused with kind 11.
		call(ApiUrlRequest.getBuyShopUrl(uuid, ending), new BuyShopXmlParser(), new BuyShopXmlData());
		assertEquals(11, kindOf(ApiUrlRequest.getBuyShopUrl(uuid, ending), new BuyShopXmlParser(), new BuyShopXmlData()));
		// Two purchases were made, so the balance must have dropped below the 500 set above.
		assertTrue(call(ApiUrlRequest.getGetCoinUrl(uuid), new GetCoinXmlParser(), new GetCoinXmlData()).getCoin() < 500);
	}

	@Test
	public void storiesSpendTicketsThatChargingRefills() throws DeveloperError {
		String uuid = newPlayer();
		// Gives the player 3 tickets in stock, so a charge can be made later.
		sServer.player(uuid).ticketStock = 3;
		// Each finished story costs one ticket: 1 is left after the first story and 0 after the
		// second.
		assertEquals(1, call(ApiUrlRequest.getDoneStoryUrl(uuid, "010101110", "0"), new DoneStoryXmlParser(), new DoneStoryXmlData()).getTicket());
		assertEquals(0, call(ApiUrlRequest.getDoneStoryUrl(uuid, "010101110", "0"), new DoneStoryXmlParser(), new DoneStoryXmlData()).getTicket());
		ChargeTicketXmlData charged = call(ApiUrlRequest.getChargeTicketUrl(uuid, 1), new ChargeTicketXmlParser(), new ChargeTicketXmlData());
		// Charging one from stock brings the tickets to 5 and the stock from 3 down to 2.
		assertEquals(5, charged.getTicket());
		assertEquals(2, charged.getStock());
		// A second charge right after the first is refused. Kind 0 is therefore an error kind
		// here, not a sign of success.
		assertEquals(0, kindOf(ApiUrlRequest.getChargeTicketUrl(uuid, 1), new ChargeTicketXmlParser(), new ChargeTicketXmlData()));
	}

	@Test
	public void refusalsAndMaintenanceGiveTheirKinds() throws DeveloperError {
		String uuid = newPlayer();
		// An unknown invitation code in start_new gives kind 2, and an unknown present code gives
		// kind 9.
		assertEquals(2, kindOf(ApiUrlRequest.getStartNewUrl("a", "b", "NOSUCHCODE", null), new StartNewXmlParser(), new StartNewXmlData()));
		assertEquals(9, kindOf(ApiUrlRequest.getInputPresentUrl(uuid, "NOSUCHCODE", null), new InputPresentXmlParser(), new InputPresentXmlData()));
		// The first five touches are accepted, and the sixth is refused with kind 13.
		for (int i = 0; i < 5; i++) {
			call(ApiUrlRequest.getPoyoTouchUrl(uuid, 1, 3), new PoyoTouchXmlParser(), new PoyoTouchXmlData());
		}
		assertEquals(13, kindOf(ApiUrlRequest.getPoyoTouchUrl(uuid, 1, 3), new PoyoTouchXmlParser(), new PoyoTouchXmlData()));
		sServer.setMaintenance("ただいまメンテナンス中です");
		// While a maintenance message is set, even start_app is refused with kind 100.
		assertEquals(100, kindOf(ApiUrlRequest.getStartAppUrl(uuid), new StartAppXmlParser(), new StartAppXmlData()));
	}
}
