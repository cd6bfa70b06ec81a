// Stand-in for the game server: the rules of each API endpoint, computed from the request and the players' state.
package stubs.gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.constant.EventStoryManageConst;
import jp.galbera.s_ojisama1.constant.MinigameConst;
import jp.galbera.s_ojisama1.constant.MinigameItemConst;
import jp.galbera.s_ojisama1.constant.MissionManageConst;
import jp.galbera.s_ojisama1.constant.StoryManageConst;

/**
 * One method per endpoint of ApiUrlConst. Each returns the XML body ({@code <set>} root) or throws
 * {@link Refusal}, which becomes {@code <error><code>APxxxx</code><message>..</message></error>}.
 * The world the players share (news, events, serial codes) is read from {@code gameserver/world.txt}.
 */
class Api {

	/** An answer with an API error code instead of data. */
	static class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * An event of the world: id, type (N normal, B big), heroine, title, gold it needs, its story, its
	 * download, its status (0 running, 1 ended).
	 */
	static class Event {
		int id;
		String type;
		int person;
		String title;
		int requiredGold;
		String story;
		String download;
		int status;

		boolean isBig() {
			return type.equalsIgnoreCase("B");
		}

		/** Id of a big event's gold mission m (1..5), or -1. */
		int missionId(int m) {
			int kind = EventStoryManageConst.getBigEventKind(id);
			return kind < 0 ? -1 : BIG_MISSION_BASE[kind] + (person - 1) * 5 + m;
		}

		/** The story that the event's present is (its download {@code <code>.kpc}), or null. */
		String presentStory() {
			return download != null && download.endsWith(".kpc") ? download.substring(0, download.length() - 4) : null;
		}

		/** A big event's last stories of its two routes: chapters 4 and 5, or 3 and 4 where it has no chapter 3. */
		List<String> routeEnds() {
			int kind = EventStoryManageConst.getBigEventKind(id);
			int c = EventStoryManageConst.isBigEventChapter3None(kind) ? 2 : 3;
			return Arrays.asList(EventStoryManageConst.getBigEventManageNo(person - 1, c, 4, kind),
					EventStoryManageConst.getBigEventManageNo(person - 1, c + 1, 4, kind));
		}

		/** A big event's stories: every code EventStoryManageConst gives for its heroine and kind. */
		List<String> stories() {
			List<String> codes = new ArrayList<String>();
			if (isBig()) {
				int kind = EventStoryManageConst.getBigEventKind(id);
				for (int c = 0; c < EventStoryManageConst.CHAPTER_NUM; c++) {
					for (int s = 0; s < EventStoryManageConst.STORY_NUM; s++) {
						String code = EventStoryManageConst.getBigEventManageNo(person - 1, c, s, kind);
						if (code != null) codes.add(code);
					}
				}
			} else if (story != null) {
				codes.add(story);
			}
			return codes;
		}
	}

	/** Coins in each coin pack (coin item num 0..7). */
	static final int[] COIN_PACK = {100, 300, 500, 1100, 2300, 3500, 6000, 13000};
	/** Coins that a shop item of each item kind (1..5) costs. */
	static final int[] SHOP_PRICE = {0, 100, 100, 100, 100, 300};
	static final int TICKET_MAX = CommonConst.TICKET_CHARGE_MAX;
	static final int LIFE_MAX = CommonConst.PHYSICAL_RECOVER_MAX;
	static final int WORK_LIFE = CommonConst.WORK_CONSUME_PHYSICAL;
	/** A story ticket comes back every hour, a life point every three minutes, up to their maximum. */
	static final long TICKET_BACK_MS = 60 * 60 * 1000L;
	static final long LIFE_BACK_MS = 3 * 60 * 1000L;
	static final int WORK_KINDS = 30;
	static final int SILVER_GACHA_GOLD = 100;
	static final int GOLD_GACHA_COIN = 30;
	static final int NEWS_PAGE = 5;
	static final int POYO_TOUCHES = 5;
	static final int[] POYO_NEED_LOVE = {10, 30, 60};
	static final int[] GIFT_COIN = {10, 30, 50};
	static final int[] GIFT_LOVE = {5, 15, 30};
	/** Love points that a tweet brings, as SpeakPopup's balloon and the help show. */
	static final int TWEET_LOVE = 100;
	/** A reward item's voice is this name and its id (a sound of the minigame's story pack). */
	static final String POYO_VOICE = "minigame_voice";
	/** Gold of a big event's five gold missions (chapter missions 1..5 of its heroine). */
	static final int[] BIG_MISSION_GOLD = {100, 200, 300, 400, 500};
	/** Mission id before the first of each big-event kind (0..6); a heroine's five follow at (heroine-1)*5. */
	static final int[] BIG_MISSION_BASE = {25, 55, 85, 110, 135, 160, 185};

	private final GameServer mServer;
	private final Random mRandom = new SecureRandom();
	final List<String[]> mNews = new ArrayList<String[]>();
	final List<Event> mEvents = new ArrayList<Event>();
	final Map<String, String[]> mSerials = new LinkedHashMap<String, String[]>();

	Api(GameServer server) {
		mServer = server;
		reset();
	}

	/** Reloads the shared world. */
	void reset() {
		mNews.clear();
		mEvents.clear();
		mSerials.clear();
		InputStream in = Api.class.getClassLoader().getResourceAsStream("gameserver/world.txt");
		if (in == null) return;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.split("\t");
				if (f[0].equals("news")) {
					mNews.add(new String[] {f[1], f[2], f[3]});
				} else if (f[0].equals("event")) {
					Event e = new Event();
					e.id = Integer.parseInt(f[1]);
					e.type = f[2];
					e.person = Integer.parseInt(f[3]);
					e.title = f[4];
					e.requiredGold = Integer.parseInt(f[5]);
					e.story = f[6].equals("-") ? null : f[6];
					e.download = f[7].equals("-") ? null : f[7];
					e.status = Integer.parseInt(f[8]);
					mEvents.add(e);
				} else if (f[0].equals("serial")) {
					mSerials.put(f[1], new String[] {f[2], f[3]});
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	String answer(String name, Map<String, String> p) {
		try {
			switch (name) {
			case "version": return version();
			case "start.app": return startApp(user(p));
			case "start.new": return startNew(p);
			case "get.inherit": return getInherit(user(p));
			case "get.takeover": return getTakeover(user(p));
			case "change.takeover": return changeTakeover(user(p), p.get("code"));
			case "done.inherit": return doneInherit(p.get("code"));
			case "done.tutorial": return doneTutorial(user(p));
			case "start.work": return startWork(user(p));
			case "done.work": return doneWork(user(p));
			case "get.premium": return getPremium(user(p), number(p, "target"));
			case "view.ticket": return viewTicket(user(p));
			case "view.lifepoint": return viewLifepoint(user(p));
			case "change.target": return changeTarget(user(p), number(p, "target"), p.get("mode"));
			case "get.news": return getNews(user(p), p.get("sp"));
			case "get.inquiry": return getInquiry(user(p));
			case "send.inquiry": return sendInquiry(user(p), p.get("subject"), p.get("body"));
			case "view.story": return viewStory(user(p));
			case "done.story": return doneStory(user(p), p.get("code"), p.get("pa"), false);
			case "done.tnu.story": return doneStory(user(p), p.get("code"), p.get("pa"), true);
			case "get.coin": return getCoin(user(p));
			case "buy.shop": return buyShop(user(p), p.get("item"));
			case "play.gacha": return playGacha(user(p), p.get("mode"));
			case "charge.ticket": return chargeTicket(user(p), number(p, "charge"));
			case "charge.lifepoint": return chargeLifepoint(user(p));
			case "add.coin": return addCoin(user(p), p.get("item"));
			case "get.ending": return getEnding(user(p));
			case "start.mission": return startMission(user(p), p.get("code"));
			case "view.presentbox": return viewPresentbox(user(p));
			case "get.present": return getPresent(user(p), p.get("item"));
			case "input.present": return inputPresent(user(p), p.get("code"));
			case "check.editem": return checkEditem(user(p));
			case "get.event": return getEvent(user(p));
			case "done.event": return doneEvent(user(p), number(p, "eid"));
			case "get.eventhistory": return getEventhistory(user(p));
			case "get.eventpremium": return getEventpremium(user(p));
			case "start.gold.mission": return startGoldMission(user(p), number(p, "code"));
			case "reset.event.story": return resetEventStory(user(p), number(p, "eid"));
			case "view.event.story": return viewEventStory(user(p), number(p, "eid"));
			case "register.token": return registerToken(user(p), p.get("token"), true);
			case "released.token": return registerToken(user(p), p.get("token"), false);
			case "push.status": return pushStatus(user(p), p.get("cm"));
			case "poyo.status": return poyoStatus(user(p));
			case "poyo.touch": return poyoTouch(user(p), number(p, "gp"));
			case "poyo.gift": return poyoGift(user(p), number(p, "gn"));
			case "poyo.item": return poyoItem(user(p), number(p, "in"));
			case "poyo.ranking": return poyoRanking(user(p), p.get("t"));
			case "poyo.tweet": return poyoTweet(user(p), "tweet".equals(p.get("f")));
			default: return null;
			}
		} catch (Refusal r) {
			return "<set><error><code>" + r.code + "</code><message>" + esc(r.getMessage()) + "</message></error></set>";
		}
	}

	// ---- account

	private String version() {
		return new X().leaf("version", mServer.getVersion()).end();
	}

	private String startApp(Player u) {
		X x = new X().leaf("version", mServer.getVersion()).open("user")
				.leaf("uuid", u.uuid).leaf("name1", u.name1).leaf("name2", u.name2)
				.leaf("tutorial_flag", u.tutorialFlag).leaf("gold", u.gold).leaf("coin", u.coin)
				.leaf("story_ticket", u.storyTicket).leaf("silver_ticket", u.silverTicket)
				.leaf("gold_ticket", u.goldTicket).leaf("target", u.target).leaf("life_point", u.lifePoint)
				.leaf("social_point", u.socialPoint).leaf("pa_parameter", u.paParameter).close("user");
		if (!mNews.isEmpty()) {
			x.open("news").leaf("latest_id", mNews.size()).leaf("latest_date", mNews.get(mNews.size() - 1)[0]).close("news");
		}
		x.open("inquiry").leaf("latest_id", u.inquiries.size()).close("inquiry");
		if (!u.presents.isEmpty()) {
			x.open("present").leaf("latest_date", u.presents.get(u.presents.size() - 1).date).close("present");
		}
		if (!running().isEmpty()) {
			StringBuilder ids = new StringBuilder(",");
			for (Event e : running()) ids.append(e.id).append(',');
			x.open("event").leaf("event_ids", ids).close("event");
		}
		return x.end();
	}

	private String startNew(Map<String, String> p) {
		String name1 = p.get("name1");
		String name2 = p.get("name2");
		if (name1 == null || name1.isEmpty() || name2 == null || name2.isEmpty()) {
			throw new Refusal("AP2000", "名前を入力してください");
		}
		Player inviter = null;
		String code = p.get("code");
		if (code != null && !code.isEmpty()) {
			for (Player o : mServer.players()) {
				if (code.equals(o.takeoverCode)) inviter = o;
			}
			if (inviter == null) throw new Refusal("AP2001", "紹介コードが正しくありません");
		}
		Player u = new Player();
		do {
			u.uuid = "u-" + Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
		} while (mServer.mPlayers.containsKey(u.uuid));
		u.name1 = name1;
		u.name2 = name2;
		u.data = p.get("data");
		mServer.mPlayers.put(u.uuid, u);
		X x = new X().open("user").leaf("uuid", u.uuid).leaf("name1", u.name1).leaf("name2", u.name2)
				.leaf("tutorial_flag", u.tutorialFlag).close("user");
		// an introduction brings both players a story-ticket item in the present box
		String gift = Items.code(1, 0);
		if (inviter != null && gift != null) {
			inviter.presents.add(new Player.Present(gift, now(), u.name1 + u.name2 + "さんの紹介"));
			u.presents.add(new Player.Present(gift, now(), "紹介コード特典"));
			x.open("present", "id", 1).leaf("code", gift).leaf("name", Items.name(gift)).close("present");
		}
		return x.end();
	}

	private String getInherit(Player u) {
		if (u.inheritCode == null) u.inheritCode = newCode();
		return new X().open("inherit").leaf("code", u.inheritCode).close("inherit").end();
	}

	private String getTakeover(Player u) {
		if (u.takeoverCode == null) u.takeoverCode = newCode();
		return new X().open("takeover").leaf("code", u.takeoverCode).close("takeover").end();
	}

	/** Sets the player's introduction code to the one asked for, unless another player has it. */
	private String changeTakeover(Player u, String code) {
		boolean free = code != null && !code.isEmpty();
		for (Player o : mServer.players()) {
			if (o != u && code != null && code.equals(o.takeoverCode)) free = false;
		}
		if (free) u.takeoverCode = code;
		if (u.takeoverCode == null) u.takeoverCode = newCode();
		return new X().open("takeover").leaf("change", free).leaf("code", u.takeoverCode).close("takeover").end();
	}

	/** Hands the account whose transfer code this is to the new device; the code is spent. */
	private String doneInherit(String code) {
		for (Player o : mServer.players()) {
			if (code != null && code.equals(o.inheritCode)) {
				o.inheritCode = null;
				return new X().open("user").leaf("uuid", o.uuid).close("user").end();
			}
		}
		throw new Refusal("AP2056", "引き継ぎコードが正しくありません");
	}

	private String doneTutorial(Player u) {
		u.tutorialFlag = 1;
		return new X().open("tutorial").leaf("flag_update", true).close("tutorial").end();
	}

	// ---- work and missions

	private String startWork(Player u) {
		return new X().open("user").leaf("life_point", u.lifePoint).leaf("rate", 1).leaf("gold", u.gold).close("user").end();
	}

	/** A job costs WORK_LIFE life points and pays gold and social points. */
	private String doneWork(Player u) {
		if (u.lifePoint < WORK_LIFE) throw new Refusal("AP2013", "体力が足りません");
		int id = 1 + mRandom.nextInt(WORK_KINDS);
		int gold = 100;
		int social = 5;
		u.lifePoint -= WORK_LIFE;
		u.gold += gold;
		u.socialPoint += social;
		return new X().open("work").leaf("id", id).leaf("gold", gold).leaf("social_point", social).close("work")
				.open("user").leaf("life_point", u.lifePoint).close("user").end();
	}

	/** A mission of MissionManageConst is cleared once the player has the social points its place asks. */
	private String startMission(Player u, String code) {
		int num = code == null ? -1 : MissionManageConst.convertManageNoToNum(code);
		if (num < 0) throw new Refusal("AP2000", "ミッションがありません");
		int need = 10 * (num + 1) * (num + 1);
		boolean clear = u.missionsCleared.contains(code) || u.socialPoint >= need;
		if (clear) u.missionsCleared.add(code);
		return new X().open("mission").leaf("code", code).leaf("clear", clear).leaf("social_point", u.socialPoint)
				.leaf("need_social_point", need).close("mission").end();
	}

	// ---- tickets, life, coins, shop, gacha

	private String viewTicket(Player u) {
		return new X().open("user").leaf("ticket", u.storyTicket).leaf("stock", u.ticketStock).close("user").end();
	}

	private String viewLifepoint(Player u) {
		return new X().open("user").leaf("life_point", u.lifePoint).leaf("stock", u.lifeStock).close("user").end();
	}

	/** Moves ticket items from the stock into story tickets, up to TICKET_MAX. */
	private String chargeTicket(Player u, int charge) {
		if (charge < 1 || charge > u.ticketStock || u.storyTicket + charge > TICKET_MAX) {
			throw new Refusal("AP2015", "チケットを補充できません");
		}
		u.ticketStock -= charge;
		u.storyTicket += charge;
		return viewTicket(u);
	}

	/** One recovery item fills the life points. */
	private String chargeLifepoint(Player u) {
		if (u.lifeStock < 1 || u.lifePoint >= LIFE_MAX) throw new Refusal("AP2016", "体力を回復できません");
		u.lifeStock--;
		u.lifePoint = LIFE_MAX;
		return viewLifepoint(u);
	}

	private String getCoin(Player u) {
		return new X().open("user").leaf("coin", u.coin).close("user").end();
	}

	private String buyShop(Player u, String item) {
		int[] kn = Items.kindNum(item);
		if (kn == null || kn[0] < 1 || kn[0] >= SHOP_PRICE.length) throw new Refusal("AP2000", "アイテムがありません");
		if (kn[0] == 5 && u.items.contains(item)) throw new Refusal("AP2019", "購入済みのアイテムです");
		if (u.coin < SHOP_PRICE[kn[0]]) throw new Refusal("AP2012", "コインが足りません");
		u.coin -= SHOP_PRICE[kn[0]];
		Items.give(u, item);
		return new X().open("shop").leaf("buy", true).close("shop").end();
	}

	/** Credits a coin pack bought in the market. */
	private String addCoin(Player u, String item) {
		int[] kn = Items.kindNum(item);
		if (kn == null || kn[0] != 0) throw new Refusal("AP2000", "コインアイテムがありません");
		Items.give(u, item);
		return new X().open("coin").leaf("add", true).leaf("coin", u.coin).close("coin").end();
	}

	/**
	 * Silver pays a silver ticket or gold, gold pays a gold ticket or coins; each draws a premium
	 * item of the target heroine (ps for silver, pg for gold) that the player lacks. A player who
	 * cannot pay gets get_gold 0 and no item.
	 */
	private String playGacha(Player u, String mode) {
		boolean silver = "silver".equals(mode);
		if (!silver && !"gold".equals(mode)) throw new Refusal("AP2000", "ガチャの種類が正しくありません");
		List<Integer> pool = new ArrayList<Integer>();
		for (int slot : premiumSlots(u.target)) {
			String code = StoryManageConst.SIDESTORY_ITEM_MANAGE_NO[slot];
			if (code.startsWith(silver ? "ps" : "pg") && !u.items.contains(code)) pool.add(slot);
		}
		if (pool.isEmpty()) throw new Refusal("AP2053", "ガチャのアイテムがありません");
		String pay;
		int value;
		if (silver && u.silverTicket > 0) {
			pay = "silver_ticket";
			value = 1;
			u.silverTicket--;
		} else if (!silver && u.goldTicket > 0) {
			pay = "gold_ticket";
			value = 1;
			u.goldTicket--;
		} else if (silver && u.gold >= SILVER_GACHA_GOLD) {
			pay = "gold";
			value = SILVER_GACHA_GOLD;
			u.gold -= value;
		} else if (!silver && u.coin >= GOLD_GACHA_COIN) {
			pay = "coin";
			value = GOLD_GACHA_COIN;
			u.coin -= value;
		} else {
			return new X().open("gacha").leaf("mode", mode).leaf("pay", silver ? "gold" : "coin").leaf("value", 0)
					.open("current").leaf("coin", u.coin).leaf("gold", u.gold).leaf("get_gold", 0).close("current")
					.close("gacha").end();
		}
		int slot = pool.get(mRandom.nextInt(pool.size()));
		String code = StoryManageConst.SIDESTORY_ITEM_MANAGE_NO[slot];
		u.items.add(code);
		int getGold = silver ? 10 + mRandom.nextInt(41) : 50 + mRandom.nextInt(151);
		u.gold += getGold;
		return new X().open("gacha").leaf("mode", mode).leaf("pay", pay).leaf("value", value)
				.open("item", "id", slot).leaf("code", code).leaf("name", Items.name(code)).close("item")
				.open("current").leaf("coin", u.coin).leaf("gold", u.gold).leaf("get_gold", getGold).close("current")
				.close("gacha").end();
	}

	// ---- stories

	private String changeTarget(Player u, int target, String mode) {
		if (target < 1 || target > 7) throw new Refusal("AP2000", "キャラクターが正しくありません");
		int old = u.target;
		if ("clear".equals(mode)) {
			String prefix = String.format("%02d", target);
			u.storiesRead.removeIf(c -> c.startsWith(prefix));
			u.paParameter = 0;
		}
		u.target = target;
		return new X().open("target").leaf("old_target", old).leaf("new_target", target).leaf("change", true)
				.close("target").end();
	}

	/** The last main story of chapters 1..9 of the target that the player read, or "none" (endings are told by get.ending). */
	private static String lastRead(Player u) {
		String prefix = String.format("%02d", u.target);
		String last = "none";
		for (String c : u.storiesRead) {
			if (c.startsWith(prefix) && slotOf(c) > 0 && (slotOf(c) - 1) % 130 / 10 < 9) last = c;
		}
		return last;
	}

	private String viewStory(Player u) {
		X x = new X().open("story").leaf("last_read_story", lastRead(u)).leaf("ticket", u.storyTicket).close("story");
		List<String> premium = new ArrayList<String>();
		for (String item : u.items) {
			// the side-story items held (StorySelectImageAdapter matches them to SIDESTORY_ITEM_MANAGE_NO)
			if (item.startsWith("ps") || item.startsWith("pg")) {
				premium.add(item);
			}
		}
		if (!premium.isEmpty()) {
			x.open("item");
			for (String c : premium) x.open("premium").leaf("code", c).close("premium");
			x.close("item");
		}
		return x.end();
	}

	/**
	 * Records a read. A main story (MANAGE_NO) read for the first time costs one story ticket; pa
	 * is added to the parameter (to the event's for done.tnu.story).
	 */
	private String doneStory(Player u, String code, String pa, boolean tnu) {
		if (code == null || code.isEmpty()) throw new Refusal("AP2000", "ストーリーがありません");
		int ticket = 0;
		if (!tnu && slotOf(code) > 0 && !u.storiesRead.contains(code)) {
			if (u.storyTicket < 1) throw new Refusal("AP2014", "チケットが足りません");
			u.storyTicket--;
			ticket = 1;
		}
		int delta = 0;
		try {
			delta = Integer.parseInt(pa);
		} catch (NumberFormatException e) {
		}
		if (tnu) {
			for (Event e : mEvents) {
				if (e.stories().contains(code)) {
					Set<String> read = u.eventStoriesRead.computeIfAbsent(e.id, k -> new HashSet<String>());
					read.add(code);
					u.eventPa.merge(e.id, delta, Integer::sum);
					// both routes read to their end open the present screen's special story
					if (e.isBig() && read.containsAll(e.routeEnds())) givePresent(u, e);
				}
			}
		} else {
			u.paParameter = Math.max(-100, Math.min(100, u.paParameter + delta));
		}
		if (!u.storiesRead.contains(code)) u.storiesRead.add(code);
		return new X().open("story").leaf("code", code).leaf("done", true).leaf("ticket", ticket).close("story").end();
	}

	/** Slots of the side stories (premium items) of a heroine, chapters 1..9. */
	static List<Integer> premiumSlots(int target) {
		List<Integer> slots = new ArrayList<Integer>();
		if (target < 1 || target > 7) return slots;
		for (int i = 0; i < 90; i++) {
			int slot = 1 + (target - 1) * 130 + i;
			if (!StoryManageConst.SIDESTORY_ITEM_MANAGE_NO[slot].isEmpty()) slots.add(slot);
		}
		return slots;
	}

	/** MANAGE_NO slot of a main story code, or -1. */
	static int slotOf(String code) {
		for (int i = 0; i < StoryManageConst.MANAGE_NO.length; i++) {
			if (StoryManageConst.MANAGE_NO[i].equals(code)) return i;
		}
		return -1;
	}

	private static String mainCode(int target, int chapter, int story) {
		return StoryManageConst.convertManagedNo(target - 1, chapter - 1, story - 1);
	}

	/**
	 * Chapters 1..9, in order, list the heroine's side stories (item ps/pg); chapter 10 lists her ending
	 * premium stories (chapters 10..13), unlocked by her ending item.
	 */
	private String getPremium(Player u, int target) {
		if (target < 1 || target > 7) throw new Refusal("AP2000", "キャラクターが正しくありません");
		X x = new X().open("premium");
		List<Integer> slots = premiumSlots(target);
		for (int c = 1; c <= 9; c++) {
			x.open("chapter", "id", c);
			for (int slot : slots) {
				if ((slot - 1) % 130 / 10 + 1 == c) {
					premiumStory(x, u, (slot - 1) % 10 + 1, StoryManageConst.SIDESTORY_MANAGE_NO[slot],
							StoryManageConst.SIDESTORY_ITEM_MANAGE_NO[slot]);
				}
			}
			x.close("chapter");
		}
		x.open("chapter", "id", 10);
		String endingItem = Items.code(5, target - 1);
		int n = 0;
		for (int i = 90; i < 130; i++) {
			String code = StoryManageConst.PREMIUM_MANAGE_NO[1 + (target - 1) * 130 + i];
			if (!code.isEmpty() && endingItem != null) premiumStory(x, u, ++n, code, endingItem);
		}
		return x.close("chapter").close("premium").end();
	}

	private void premiumStory(X x, Player u, int id, String story, String item) {
		x.open("story", "id", id).leaf("story_code", story).leaf("story_read", u.storiesRead.contains(story))
				.leaf("item_code", item).leaf("item_have", u.items.contains(item))
				.leaf("button_image", mServer.imageUrl(u.uuid, "btn_" + story + ".png"))
				.leaf("still_image", mServer.imageUrl(u.uuid, "still_" + story + ".png"))
				.leaf("button_image_wb", mServer.imageUrl(u.uuid, "btnwb_" + story + ".png")).close("story");
	}

	/**
	 * Normal ending by the parameter (10 defence, 11 offence, 12 friend); premium ending (13)
	 * needs the heroine's ending item. An ending chapter begun and not read to its story 10 is in mid
	 * flow, at the last story read there.
	 */
	private String getEnding(Player u) {
		int t = Math.max(1, u.target);
		boolean done910 = u.storiesRead.contains(mainCode(t, 9, 10));
		int normal = u.paParameter <= -30 ? 10 : u.paParameter >= 30 ? 11 : 12;
		int midChapter = 0;
		String midCode = "";
		for (int c = 10; c <= 13; c++) {
			for (int s = 1; s < 10 && u.storiesRead.contains(mainCode(t, c, s)) && !u.storiesRead.contains(mainCode(t, c, 10)); s++) {
				midChapter = c;
				midCode = mainCode(t, c, s);
			}
		}
		String item = Items.code(5, t - 1);
		if (item == null) item = "none";
		X x = new X().open("ending").open("current").leaf("done9_10", done910).leaf("mid_flow", midChapter > 0)
				.leaf("mid_chapter", midChapter);
		if (!midCode.isEmpty()) x.leaf("mid_code", midCode);
		return x.close("current").open("normal").leaf("chapter", normal).leaf("start_code", mainCode(t, normal, 1))
				.close("normal").open("premium").leaf("item_code", item).leaf("item_have", u.items.contains(item))
				.leaf("start_code", mainCode(t, 13, 1)).close("premium").close("ending").end();
	}

	/** Whether the player holds the ending item of the target heroine. */
	private String checkEditem(Player u) {
		String item = Items.code(5, u.target - 1);
		return new X().open("ending").leaf("item", item != null && u.items.contains(item)).close("ending").end();
	}

	// ---- news, inquiries, presents

	/** Messages from number sp (1-based) on, NEWS_PAGE at a time; an empty list past the end. */
	private String getNews(Player u, String sp) {
		int from = 1;
		try {
			from = Math.max(1, Integer.parseInt(sp));
		} catch (NumberFormatException e) {
		}
		X x = new X().open("news");
		for (int i = from - 1; i < mNews.size() && i < from - 1 + NEWS_PAGE; i++) {
			String[] n = mNews.get(i);
			x.open("message", "id", i + 1).leaf("date", n[0]).leaf("title", n[1]).leaf("content", n[2]).close("message");
		}
		return x.close("news").end();
	}

	private String getInquiry(Player u) {
		X x = new X().open("replys");
		for (Player.Inquiry q : u.inquiries) {
			x.open("reply", "id", q.id).leaf("subject", q.subject).leaf("body", q.reply).leaf("date", q.date).close("reply");
		}
		return x.close("replys").end();
	}

	/** Keeps the inquiry and answers it with an acknowledgement quoting it. */
	private String sendInquiry(Player u, String subject, String body) {
		if (body == null || body.trim().isEmpty()) throw new Refusal("AP2059", "お問い合わせ内容を入力してください");
		Player.Inquiry q = new Player.Inquiry();
		q.id = u.inquiries.size() + 1;
		q.subject = "Re: " + (subject == null || subject.isEmpty() ? "お問い合わせ" : subject);
		q.body = body;
		q.reply = "お問い合わせを受け付けました。\n> " + body;
		q.date = now();
		u.inquiries.add(q);
		return new X().open("inquiry").leaf("receive", true).close("inquiry").end();
	}

	/** The box, oldest first; an empty box is AP2011. */
	private String viewPresentbox(Player u) {
		if (u.presents.isEmpty()) throw new Refusal("AP2011", "プレゼントはありません");
		X x = new X().open("presentbox").leaf("latest_date", u.presents.get(u.presents.size() - 1).date);
		for (Player.Present pr : u.presents) {
			x.open("present").leaf("code", pr.code).leaf("date", pr.date).leaf("message", pr.message).close("present");
		}
		return x.close("presentbox").end();
	}

	/** Takes one present with this code out of the box and gives its item. */
	private String getPresent(Player u, String item) {
		for (Player.Present pr : u.presents) {
			if (pr.code.equals(item)) {
				u.presents.remove(pr);
				Items.give(u, item);
				return new X().open("presentbox").leaf("receive", true).close("presentbox").end();
			}
		}
		throw new Refusal("AP2000", "プレゼントがありません");
	}

	/** A serial code of the world, once per player, gives its item at once; any other code is AP2045. */
	private String inputPresent(Player u, String code) {
		String[] kn = code == null ? null : mSerials.get(code);
		String item = kn == null ? null : Items.code(Integer.parseInt(kn[0]), Integer.parseInt(kn[1]));
		if (item == null || u.serialsUsed.contains(code)) throw new Refusal("AP2045", "シリアルコードが正しくありません");
		u.serialsUsed.add(code);
		Items.give(u, item);
		return new X().open("presentbox").open("present", "id", 1).leaf("code", item).leaf("name", Items.name(item))
				.close("present").close("presentbox").end();
	}

	// ---- events

	private Event event(int id) {
		for (Event e : mEvents) {
			if (e.id == id) return e;
		}
		throw new Refusal("AP2032", "イベントがありません");
	}

	/** The events being held (status 0): the menu's event button and the event list offer these alone. */
	private List<Event> running() {
		List<Event> running = new ArrayList<Event>();
		for (Event e : mEvents) {
			if (e.status == 0) running.add(e);
		}
		return running;
	}

	/** Gives the event's story present: its story is the player's, as get.eventpremium lists it. */
	private static void givePresent(Player u, Event e) {
		String code = e.presentStory();
		if (code != null && !u.storiesRead.contains(code)) u.storiesRead.add(code);
	}

	private String getEvent(Player u) {
		if (running().isEmpty()) throw new Refusal("AP2032", "イベントがありません");
		X x = new X().open("events");
		for (Event e : running()) {
			x.open("event", "id", e.id).leaf("title", e.title).leaf("person_id", e.person)
					.leaf("title_image_url", mServer.imageUrl(u.uuid, "ev" + e.id + "_title.png"))
					.leaf("main_image_url", mServer.imageUrl(u.uuid, "ev" + e.id + "_main.png"))
					.leaf("main_help_text", e.title)
					.leaf("kpc_url", mServer.storyUrl(e.story != null ? e.story : e.stories().get(0)))
					.leaf("required_gold", e.requiredGold).leaf("gold", u.gold);
			eventTail(x, u, e);
		}
		return x.close("events").end();
	}

	private void eventTail(X x, Player u, Event e) {
		x.leaf("dl_image_url", mServer.imageUrl(u.uuid, "ev" + e.id + "_dl.png"))
				.leaf("dl_item_url_low", mServer.downloadUrl(e.download == null ? e.stories().get(0) + ".kpc" : e.download))
				.leaf("dl_item_url_hgih", mServer.downloadUrl("")).leaf("end_help_text", e.title)
				.leaf("done_flag", u.eventsDone.contains(e.id)).leaf("type", e.type).close("event");
	}

	/** Finishes an event; a normal event takes the gold it needs and gives its present. */
	private String doneEvent(Player u, int eid) {
		Event e = event(eid);
		int used = 0;
		if (!e.isBig() && !u.eventsDone.contains(eid)) {
			if (u.gold < e.requiredGold) throw new Refusal("AP2033", "ゴールドが足りません");
			used = e.requiredGold;
			u.gold -= used;
			givePresent(u, e);
		}
		u.eventsDone.add(eid);
		return new X().open("event").leaf("title", e.title).leaf("used_gold", used).close("event").end();
	}

	private String getEventhistory(Player u) {
		X x = new X().open("events");
		boolean any = false;
		for (Event e : mEvents) {
			if (!u.eventsDone.contains(e.id)) continue;
			any = true;
			x.open("event", "id", e.id).leaf("title", e.title).leaf("person_id", e.person);
			eventTail(x, u, e);
		}
		if (!any) throw new Refusal("AP2032", "終了したイベントがありません");
		return x.close("events").end();
	}

	/** Every event story of EventStoryManageConst, read or not, in one chapter. */
	private String getEventpremium(Player u) {
		X x = new X().open("premium").open("chapter", "id", 1);
		int id = 0;
		for (String code : EventStoryManageConst.STORY_MANAGE_NO) {
			boolean read = u.storiesRead.contains(code);
			x.open("story", "id", ++id).leaf("story_code", code).leaf("story_read", read)
					.leaf("button_image", mServer.imageUrl(u.uuid, "evbtn_" + code + ".png"))
					.leaf("still_image", mServer.imageUrl(u.uuid, "evstill_" + code + ".png")).close("story");
		}
		return x.close("chapter").close("premium").end();
	}

	/** A big event's gold mission (code = mission id) is cleared when the player can pay its gold. */
	private String startGoldMission(Player u, int code) {
		for (Event e : mEvents) {
			for (int m = 1; m <= BIG_MISSION_GOLD.length; m++) {
				if (e.isBig() && e.missionId(m) == code) {
					int need = BIG_MISSION_GOLD[m - 1];
					int before = u.gold;
					boolean clear = u.missionsCleared.contains(e.id + ":" + m);
					if (!clear && u.gold >= need) {
						u.gold -= need;
						u.missionsCleared.add(e.id + ":" + m);
						clear = true;
					}
					return new X().open("mission").leaf("code", code).leaf("clear", clear).leaf("before_gold", before)
							.leaf("current_gold", u.gold).leaf("need_gold", need).close("mission").end();
				}
			}
		}
		throw new Refusal("AP2000", "ミッションがありません");
	}

	private String resetEventStory(Player u, int eid) {
		event(eid);
		Set<String> read = u.eventStoriesRead.remove(eid);
		if (read != null) u.storiesRead.removeAll(read);
		u.eventPa.remove(eid);
		return new X().open("reset_story").leaf("reset_event_story", true).leaf("reset_pa_parameter", true)
				.close("reset_story").end();
	}

	/** Progress of the event asked for: stories read, gold missions cleared; its status in the world. */
	private String viewEventStory(Player u, int eid) {
		Event e = event(eid);
		Set<String> read = u.eventStoriesRead.getOrDefault(e.id, new HashSet<String>());
		X x = new X().open("events").open("event", "id", e.id).leaf("gold", u.gold).leaf("person_id", e.person)
				.leaf("pa_parameter", u.eventPa.getOrDefault(e.id, 0)).leaf("status", e.status);
		int id = 0;
		for (String code : e.stories()) {
			x.open("story", "id", ++id).leaf("code", code).leaf("story_read", read.contains(code)).close("story");
		}
		for (int m = 1; m <= BIG_MISSION_GOLD.length; m++) {
			x.open("mission", "id", e.missionId(m)).leaf("need_gold", BIG_MISSION_GOLD[m - 1])
					.leaf("clear_flag", u.missionsCleared.contains(e.id + ":" + m)).close("mission");
		}
		return x.close("event").close("events").end();
	}

	// ---- push

	private String registerToken(Player u, String token, boolean register) {
		u.token = register ? token : null;
		return new X().open("register").leaf(register ? "token_registered" : "token_released", true).close("register").end();
	}

	/** cm switches one setting: ne news, ti story ticket, li life; 1 on, 2 off. */
	private String pushStatus(Player u, String cm) {
		if (cm != null && cm.length() == 3) {
			boolean on = cm.charAt(2) == '1';
			if (cm.startsWith("ne")) u.pushNews = on;
			if (cm.startsWith("ti")) u.pushTicket = on;
			if (cm.startsWith("li")) u.pushLife = on;
		}
		return new X().open("push").leaf("news", u.pushNews ? "ON" : "OFF").leaf("life", u.pushLife ? "ON" : "OFF")
				.leaf("story_ticket", u.pushTicket ? "ON" : "OFF").close("push").end();
	}

	// ---- minigame

	private X poyoHead(Player u) {
		return new X().leaf("name1", u.name1).leaf("name2", u.name2).leaf("target", u.target).leaf("gold", u.gold)
				.leaf("coin", u.coin).leaf("love_point", u.lovePoint());
	}

	/** The player's place among all players by love points for the same target. */
	private int rank(Player u) {
		int rank = 1;
		for (Player o : mServer.players()) {
			if (o != u && o.target == u.target && o.lovePoint() > u.lovePoint()) rank++;
		}
		return rank;
	}

	private void poyoItems(X x, Player u) {
		x.open("items");
		for (int n = 0; n < 3; n++) {
			int id = Math.max(0, u.target - 1) * 10 + n + 1;
			String story = String.format("0038%02d110", Math.max(0, u.target - 1) * 3 + n + 1);
			x.open("item", "id", id).leaf("item_name", "ごほうび" + (n + 1)).leaf("image", MinigameItemConst.getResourceName(id))
					.leaf("need_love_point", POYO_NEED_LOVE[n]).leaf("item_type", n == 2 ? "voice" : "story").leaf("gold", 0)
					.leaf("kpc_url", mServer.storyUrl(story)).leaf("voice", POYO_VOICE + id)
					.leaf("receive", u.poyoItemsReceived.contains(id)).close("item");
		}
		x.close("items");
	}

	private void poyoGifts(X x) {
		x.open("gifts");
		for (int n = 0; n < GIFT_COIN.length; n++) {
			x.open("gift", "id", n + 1).leaf("gift_name", "プレゼント" + (n + 1)).leaf("need_coin", GIFT_COIN[n])
					.leaf("love_point", GIFT_LOVE[n]).close("gift");
		}
		x.close("gifts");
	}

	private String poyoStatus(Player u) {
		X x = poyoHead(u).leaf("ranking", rank(u)).leaf("text", u.name1 + u.name2 + "と遊んでいます")
				.leaf("image", mServer.imageUrl(u.uuid, "tweet.png"));
		poyoItems(x, u);
		poyoGifts(x);
		return x.end();
	}

	/**
	 * A touch adds the love points the game rolled. Touches are stars: POYO_TOUCHES at most, one
	 * back every MinigameConst.COUNT_RECOVER_TIME seconds; with none left the answer is AP2067.
	 */
	private String poyoTouch(Player u, int gp) {
		long now = System.currentTimeMillis();
		long period = MinigameConst.COUNT_RECOVER_TIME * 1000L;
		if (u.touchesLeft < POYO_TOUCHES) {
			long back = (now - u.touchesSince) / period;
			u.touchesLeft = (int) Math.min(POYO_TOUCHES, u.touchesLeft + back);
			u.touchesSince += back * period;
		}
		if (u.touchesLeft <= 0) throw new Refusal("AP2067", "タッチできる回数がありません");
		if (u.touchesLeft == POYO_TOUCHES) u.touchesSince = now;
		u.touchesLeft--;
		u.lovePoints.put(u.target, u.lovePoint() + Math.max(0, gp));
		return poyoHead(u).leaf("ranking", rank(u)).end();
	}

	/** A gift costs its coins and brings its love points. */
	private String poyoGift(Player u, int gn) {
		if (gn < 1 || gn > GIFT_COIN.length) throw new Refusal("AP2000", "プレゼントがありません");
		if (u.coin < GIFT_COIN[gn - 1]) throw new Refusal("AP2012", "コインが足りません");
		u.coin -= GIFT_COIN[gn - 1];
		u.lovePoints.put(u.target, u.lovePoint() + GIFT_LOVE[gn - 1]);
		X x = poyoHead(u).leaf("ranking", rank(u));
		poyoGifts(x);
		return x.end();
	}

	/** A reward item is taken once the love points reach what it needs. */
	private String poyoItem(Player u, int in) {
		int n = in - Math.max(0, u.target - 1) * 10 - 1;
		if (n < 0 || n >= POYO_NEED_LOVE.length || u.lovePoint() < POYO_NEED_LOVE[n]) {
			throw new Refusal("AP2000", "アイテムを受け取れません");
		}
		u.poyoItemsReceived.add(in);
		X x = poyoHead(u).leaf("receive", true);
		poyoItems(x, u);
		return x.end();
	}

	private String poyoRanking(Player u, String t) {
		List<Player> all = new ArrayList<Player>();
		for (Player o : mServer.players()) {
			if (o.target == u.target) all.add(o);
		}
		all.sort((a, b) -> b.lovePoint() - a.lovePoint());
		X x = new X().leaf("type", t == null ? "tt" : t).leaf("target", u.target).leaf("my_rank", rank(u)).open("ranking");
		for (int i = 0; i < all.size() && i < 10; i++) {
			Player o = all.get(i);
			x.open("data", "rank", rank(o)).leaf("name1", o.name1).leaf("name2", o.name2).leaf("love_point", o.lovePoint())
					.close("data");
		}
		return x.close("ranking").end();
	}

	/** One tweet a day is allowed and brings TWEET_LOVE love points. */
	private String poyoTweet(Player u, boolean tweeted) {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		boolean allowed = !today.equals(u.tweetDay);
		if (tweeted && allowed) {
			u.tweetDay = today;
			u.lovePoints.put(u.target, u.lovePoint() + TWEET_LOVE);
		}
		return new X().leaf("status", allowed).leaf("love_point", u.lovePoint()).leaf("ranking", rank(u)).end();
	}

	// ---- helpers

	/** The player named by the uuid parameter. */
	private static int number(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A new hand-over code: 8 letters and digits. */
	private String newCode() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 8; i++) b.append(chars.charAt(mRandom.nextInt(chars.length())));
		return b.toString();
	}

	private Player user(Map<String, String> p) {
		Player u = mServer.mPlayers.get(p.get("uuid"));
		if (u == null) throw new Refusal("AP2002", "ユーザーが見つかりません");
		long now = System.currentTimeMillis();
		if (u.storyTicket >= TICKET_MAX) {
			u.ticketSince = now;
		} else {
			long back = (now - u.ticketSince) / TICKET_BACK_MS;
			u.storyTicket = (int) Math.min(TICKET_MAX, u.storyTicket + back);
			u.ticketSince += back * TICKET_BACK_MS;
		}
		if (u.lifePoint >= LIFE_MAX) {
			u.lifeSince = now;
		} else {
			long back = (now - u.lifeSince) / LIFE_BACK_MS;
			u.lifePoint = (int) Math.min(LIFE_MAX, u.lifePoint + back);
			u.lifeSince += back * LIFE_BACK_MS;
		}
		return u;
	}

	static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
	}

	static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Builds a {@code <set>} document; leaves hold their text with no whitespace around it. */
	static class X {
		private final StringBuilder mB = new StringBuilder("<set>");

		X open(String tag) {
			mB.append('<').append(tag).append('>');
			return this;
		}

		X open(String tag, String attr, Object value) {
			mB.append('<').append(tag).append(' ').append(attr).append("=\"").append(esc(value)).append("\">");
			return this;
		}

		X close(String tag) {
			mB.append("</").append(tag).append('>');
			return this;
		}

		X leaf(String tag, Object value) {
			return open(tag).text(value).close(tag);
		}

		X text(Object value) {
			mB.append(esc(value));
			return this;
		}

		String end() {
			return mB.append("</set>").toString();
		}
	}
}
