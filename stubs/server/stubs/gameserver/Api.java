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
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import jp.galbera.s_ojisama1.constant.EventStoryManageConst;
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

	/** An event of the world: id, type (N normal, B big), heroine, title, gold it needs, its story, its download. */
	static class Event {
		int id;
		String type;
		int person;
		String title;
		int requiredGold;
		String story;
		String download;

		boolean isBig() {
			return type.equalsIgnoreCase("B");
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
	static final int TICKET_MAX = 5;
	static final int LIFE_MAX = 100;
	static final int WORK_LIFE = 25;
	static final int WORK_KINDS = 30;
	static final int SILVER_GACHA_GOLD = 100;
	static final int GOLD_GACHA_COIN = 30;
	static final int NEWS_PAGE = 5;
	static final int POYO_TOUCHES = 10;
	static final int[] POYO_NEED_LOVE = {10, 30, 60};
	static final int[] GIFT_COIN = {10, 30, 50};
	static final int[] GIFT_LOVE = {5, 15, 30};
	static final int[] BIG_MISSION_GOLD = {100, 200, 300};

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
		if (!mEvents.isEmpty()) {
			StringBuilder ids = new StringBuilder(",");
			for (Event e : mEvents) ids.append(e.id).append(',');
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
		return x.end();
	}

	// ---- helpers

	/** The player named by the uuid parameter. */
	private Player user(Map<String, String> p) {
		Player u = mServer.mPlayers.get(p.get("uuid"));
		if (u == null) throw new Refusal("AP2002", "ユーザーが見つかりません");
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
