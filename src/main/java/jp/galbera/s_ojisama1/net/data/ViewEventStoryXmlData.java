/*
 * Holds the events parsed from an event-story response and answers questions about one event's
 * stories and missions. getStoryProgress calls getStoryReadState and EventStoryManageConst to pick
 * the next story id, and getMissionNeedGold looks a mission up by index. Event.save puts the
 * person id and gold into CommonData and then writes the Event to "ev310.dat", which the static
 * load reads back. appends renders the whole structure as debug text.
 */
package jp.galbera.s_ojisama1.net.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import jp.galbera.s_ojisama1.constant.EventStoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.util.ObjectFileUtil;

public class ViewEventStoryXmlData
extends BaseXmlData {

	private static final long serialVersionUID = 1L;
	
	protected ArrayList<Event> mEvents;

	public void setData( ArrayList<Event> events ) {
		mEvents = events;
	}
	
	public ArrayList<Event> getEvents() {
		return mEvents;
	}

	/**
	 * Reads back the object that Event.save wrote under "ev310.dat" and casts it to Event, so a
	 * stored object of any other type makes the cast throw ClassCastException.
	 */
	public static Event load( Context context ) {
		return (Event)ObjectFileUtil.load( context, "ev310.dat" );
	}

	/**
	 * Non-static inner class, so an Event, like a Story or Mission, can only be created through an
	 * enclosing ViewEventStoryXmlData and keeps a reference to it; Java serialization of an Event
	 * also writes that enclosing object.
	 */
	public class Event
	implements Serializable {

		private static final long serialVersionUID = 1L;

		private int					id;
		private int					gold;
		private int					person_id;
		private int					pa_parameter;
		private int					status;
		private ArrayList<Story>	storys;
		private ArrayList<Mission>	missions;

		public Event( int id, int gold, int person_id, int pa_parameter, int status, ArrayList<Story> storys, ArrayList<Mission> missions ) {
			this.id = id;
			this.gold = gold;
			this.person_id = person_id;
			this.pa_parameter = pa_parameter;
			this.status = status;
			this.storys = storys;
			this.missions = missions;
		}

		public int getId() {
			return id;
		}

		public int getGold() {
			return gold;
		}

		public int getPersonId() {
			return person_id;
		}

		public int getPaParameter() {
			return pa_parameter;
		}

		public int getStatus() {
			return status;
		}

		public ArrayList<Story> getStorys() {
			return storys;
		}

		public ArrayList<Mission> getMissions() {
			return missions;
		}

		/**
		 * CommonData is updated before the file write, so those two values stay set even when the
		 * write reports false; the result is whatever ObjectFileUtil.save returns.
		 */
		public boolean save( Context context ) {
			CommonData.setEventMissionPersonId( context, getPersonId() );
			CommonData.setEventMissionGold( context, getGold() );
			return ObjectFileUtil.save( context, this, "ev310.dat" );
		}

		/**
		 * 指定のストーリーが既読済かをチェック
		 * @param storyCode
		 * @return 0:未読,1:既読済,-1:検索失敗
		 */
		public int getStoryReadState( String storyCode ) {
			if (storyCode != null && storys != null) {
				for (Story story : storys) {
					if (story != null && story.getCode() != null && story.getCode().equals( storyCode )) {
						// A matched story whose storyRead is null or anything but the exact text
						// "true" counts as unread (0); the first match in list order decides, so a
						// later story with the same code is never checked.
						return (story.getStoryRead() != null && story.getStoryRead().equals( "true" )) ? 1 : 0;
					}
				}
			}
			return -1;
		}

		/**
		 * 次のストーリーを取得
		 * @param kind 0=pa_parameterで自動判定,1=pa_parameter<0側の路線,2=pa_parameter>=0側の路線
		 */
		public int getStoryProgress( Context context, int kind, int event_id ) {
			// Stories are scanned in list order and the first one that qualifies gives the result,
			// so the order of the list matters; a kind other than 0, 1 or 2 matches neither route
			// branch, leaving only the common stories.
			if (storys != null) {
				for (Story story : storys) {
					if (story != null) {
						int big_event_kind = EventStoryManageConst.getBigEventKind( event_id );
						if (EventStoryManageConst.isBigEventChapter3None( big_event_kind )) {
							if (story.getId() <= 10) {
								// Common stories are offered only when status is 0 or both
								// big-event manage numbers (chapters 2 and 3 here) are unread or
								// not found (state 0 or -1). Because of the else-if, an id up to
								// 10 never reaches the route branches even when this gate fails.
								if (status == 0 || (
									getStoryReadState( EventStoryManageConst.getBigEventManageNo( person_id - 1, 2, 0, big_event_kind ) ) <= 0
									&&
									getStoryReadState( EventStoryManageConst.getBigEventManageNo( person_id - 1, 3, 0, big_event_kind ) ) <= 0
								)) {
									if (story.getStoryRead() != null && ! story.getStoryRead().equals( "true" )) return story.getId(); // 未プレイだったら、ここが次のシナリオと判断
								}
							} else if (((kind == 0 && pa_parameter < 0) || kind == 1) && story.getId() <= 15) {
								// Lower route: the first unread id 11–15 is returned as is, and
								// once id 15 is read the answer is 16; a story with a null
								// storyRead is passed over.
								if (story.getStoryRead() != null) {
									if (! story.getStoryRead().equals( "true" )) return story.getId(); // 未プレイだったら、ここが次のシナリオと判断
									else
									if (story.getId() == 15) return 16;
								}
							} else if (((kind == 0 && pa_parameter >= 0) || kind == 2) && story.getId() > 15) {
								if (story.getStoryRead() != null) {
									// Higher-route ids 16–20 are shifted down by 5, so both routes
									// report 11–15 and end at 16; e.g. stories 1–17 read, 18
									// unread, kind 0 and pa_parameter 3 gives 13, while ids 11–15
									// fail both route tests and are skipped.
									if (! story.getStoryRead().equals( "true" )) return story.getId() - 5; // 未プレイだったら、ここが次のシナリオと判断
									else
									if (story.getId() == 20) return 16;
								}
							}
						} else {
							if (story.getId() <= 15) {
								if (status == 0 || (
									getStoryReadState( EventStoryManageConst.getBigEventManageNo( person_id - 1, 3, 0, big_event_kind ) ) <= 0
									&&
									getStoryReadState( EventStoryManageConst.getBigEventManageNo( person_id - 1, 4, 0, big_event_kind ) ) <= 0
								)) {
									if (story.getStoryRead() != null && ! story.getStoryRead().equals( "true" )) return story.getId(); // 未プレイだったら、ここが次のシナリオと判断
								}
							} else if (((kind == 0 && pa_parameter < 0) || kind == 1) && story.getId() <= 20) {
								// Same scheme moved up by 5: the lower route returns 16–20 or 21,
								// and the higher route maps 21–25 to 16–20 and returns 21 after id
								// 25.
								if (story.getStoryRead() != null) {
									if (! story.getStoryRead().equals( "true" )) return story.getId(); // 未プレイだったら、ここが次のシナリオと判断
									else
									if (story.getId() == 20) return 21;
								}
							} else if (((kind == 0 && pa_parameter >= 0) || kind == 2) && story.getId() > 20) {
								if (story.getStoryRead() != null) {
									if (! story.getStoryRead().equals( "true" )) return story.getId() - 5; // 未プレイだったら、ここが次のシナリオと判断
									else
									if (story.getId() == 25) return 21;
								}
							}
						}
					}
				}
			}
			return -1;
		}

		/**
		 * ミッションの必要ゴールドを取得
		 * @param chapter ミッションの番号
		 */
		public int getMissionNeedGold( int chapter ) {
			Mission mission;
			// chapter is a zero-based index; -1 comes back for a null list, an index at or past
			// the size, or a null entry, and the assignment runs only after the size test passes.
			if (missions != null && missions.size() > chapter && (mission = missions.get( chapter )) != null) {
				return mission.getNeedGold();
			}
			return -1;
		}
	}

	public class Story
	implements Serializable {

		private static final long	serialVersionUID	= 1L;

		private int		id;
		private String	code;
		private String	storyRead;

		public Story( int id, String code, String storyRead ) {
			this.id = id;
			this.code = code;
			this.storyRead = storyRead;
		}

		public int getId() {
			return id;
		}

		public String getCode() {
			return code;
		}

		public String getStoryRead() {
			return storyRead;
		}
	}

	public class Mission
	implements Serializable {
		private static final long	serialVersionUID	= 1L;
		
		private int		id;
		private int		need_gold;
		private String	clear_flag;
		
		public Mission( int id, int need_gold, String clear_flag ) {
			this.id = id;
			this.need_gold = need_gold;
			this.clear_flag = clear_flag;
		}

		public int getId() {
			return id;
		}

		public int getNeedGold() {
			return need_gold;
		}

		public String getClearFlag() {
			return clear_flag;
		}
	}
	
	/**
	 * One line per event with its fields, then its stories and missions; a null event, story or
	 * mission list leaves only its label, and a final newline is always written.
	 */
	@Override
	public void appends( StringBuffer sbf ) {
		sbf.append( "events : ");
		if (mEvents != null) {
			for (Event event : mEvents) {
				sbf.append( "id=" + event.getId() );
				sbf.append( "gold=" + event.getGold() );
				sbf.append( "person_id=" + event.getPersonId() );
				sbf.append( "pa_parameter=" + event.getPaParameter() );
				sbf.append( "status=" + event.getStatus() );
				
				// ストーリー
				sbf.append( ",storys : ");
				ArrayList<Story> storys = event.getStorys();
				if (storys != null) {
					for (Story story : storys) {
						sbf.append( "id=" + story.getId() );
						sbf.append( ",code=" + story.getCode() );
						sbf.append( ",storyRead=" + story.getStoryRead() );
					}
				}
				
				// ミッション
				sbf.append( ",missions : ");
				ArrayList<Mission> missions = event.getMissions();
				if (missions != null) {
					for (Mission mission : missions) {
						sbf.append( "id=" + mission.getId() );
						sbf.append( ",need_gold=" + mission.getNeedGold() );
						sbf.append( "clear_flag=" + mission.getClearFlag() );
					}
				}
				
				sbf.append( "\n" );
			}
		}
		sbf.append( "\n" );
	}
}
