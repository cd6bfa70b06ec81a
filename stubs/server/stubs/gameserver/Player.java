// Stand-in for the game server: one player's state, kept in memory by GameServer.
package stubs.gameserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the stand-in knows of one player, keyed by uuid. Fields are public so that tests can read and set them.
 */
public class Player {

	/** A present waiting in the present box: item code, date (yyyy/MM/dd HH:mm) and message. */
	public static class Present {
		public String code;
		public String date;
		public String message;

		public Present(String code, String date, String message) {
			this.code = code;
			this.date = date;
			this.message = message;
		}
	}

	/** An inquiry the player sent and the reply it got: id, subject, body, reply and date. */
	public static class Inquiry {
		public int id;
		public String subject;
		public String body;
		public String reply;
		public String date;
	}

	public String uuid;
	public String name1;
	public String name2;
	/** Terminal data sent with start.new. */
	public String data;
	public int tutorialFlag;
	public int gold = 1000;
	public int coin;
	public int storyTicket = 5;
	public int silverTicket;
	public int goldTicket;
	/** Story-ticket items held (view.ticket stock). */
	public int ticketStock;
	/** Life-point recovery items held (view.lifepoint stock). */
	public int lifeStock;
	public int target;
	public int lifePoint = 100;
	/** Since when story tickets and life points have been coming back (set when they were last full). */
	public long ticketSince = System.currentTimeMillis();
	public long lifeSince = System.currentTimeMillis();
	public int socialPoint;
	public int paParameter;
	/** Story codes read, in reading order. */
	public List<String> storiesRead = new ArrayList<String>();
	/** Item codes held (premium, ending and status items). */
	public Set<String> items = new HashSet<String>();
	public List<Present> presents = new ArrayList<Present>();
	public List<Inquiry> inquiries = new ArrayList<Inquiry>();
	/** Introduction code (get.takeover; a new player may give it to start.new), made on first request. */
	public String takeoverCode;
	/** Transfer code (get.inherit, redeemed once by done.inherit), made on first request. */
	public String inheritCode;
	/** Serial codes already entered. */
	public Set<String> serialsUsed = new HashSet<String>();
	/** Event ids finished (done.event). */
	public Set<Integer> eventsDone = new HashSet<Integer>();
	/** Event story codes read, per event id. */
	public Map<Integer, Set<String>> eventStoriesRead = new HashMap<Integer, Set<String>>();
	/** Parameter per event id (done.tnu.story pa). */
	public Map<Integer, Integer> eventPa = new HashMap<Integer, Integer>();
	/** Missions cleared: regular mission codes and "eid:code" of event missions. */
	public Set<String> missionsCleared = new HashSet<String>();
	/** Push settings: news, life, story_ticket. */
	public boolean pushNews = true;
	public boolean pushLife = true;
	public boolean pushTicket = true;
	public String token;
	/** Minigame: love points per target, touches left and since when they recover, reward items taken. */
	public Map<Integer, Integer> lovePoints = new LinkedHashMap<Integer, Integer>();
	public int touchesLeft = 5;
	public long touchesSince;
	public Set<Integer> poyoItemsReceived = new HashSet<Integer>();
	/** Day (yyyyMMdd) of the last tweet reward; null = none yet. */
	public String tweetDay;

	public int lovePoint() {
		Integer lp = lovePoints.get(target);
		return lp == null ? 0 : lp;
	}
}
