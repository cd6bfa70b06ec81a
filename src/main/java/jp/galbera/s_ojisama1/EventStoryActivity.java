/*
 * Shows the story screen for the current big event. It displays the selected chapter's title
 * image, the progress as "chapter-story", gold and the pa value. Of five story buttons, it enables
 * only those up to the current story and marks the current one with a blinking new badge. It may
 * turn story 3 or 5 into a mission button. onCreate stores the chapter passed in the intent, and
 * init rebuilds the whole display on every resume from the saved event data and the stored
 * chapter. The shared click listener waits for a sound effect to finish, then either records
 * mission values in CommonData and opens EventMissionActivity, or starts the novel for the chosen
 * story.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.anim.AnimUtil;
import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.EventStoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.ViewEventStoryXmlData;
import jp.galbera.s_ojisama1.net.parser.ViewEventStoryXmlParser;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

/** イベントストーリーアクティビティ.<br>
 */
public class EventStoryActivity extends BaseActivity{
	
	/**
	 * Destination name passed to transit on both paths of transitToEventStory.
	 */
	private static final String TRANSIT_ID="EventStoryActivity";
	
	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
	
	/**
	 * Created in each onResume and cancelled in the next onPause.
	 */
	private BackgroundSlide mSlide;
	
	private Button mBtnMenu;
	private ImageView mImageTitle;
	private TextView  mTextProgress;
	private TextView  mTextGold;
	private TextView  mTextPa;
	private Button mBtnStory1;
	private Button mBtnStory2;
	private Button mBtnStory3;
	private Button mBtnStory4;
	private Button mBtnStory5;
	private ImageView mImageNew1;
	private ImageView mImageNew2;
	private ImageView mImageNew3;
	private ImageView mImageNew4;
	private ImageView mImageNew5;
	
	/**
	 * Event data loaded in init. When it is null, every button is disabled and the text fields
	 * show "N".
	 */
	private ViewEventStoryXmlData.Event mData;
	/**
	 * Selected chapter, 1-based, read from CommonData in init. It is used both for the title image
	 * and for matching against the chapter computed from progress.
	 */
	private int mChapter;
	
	/** トランジット処理.<br>
	 * @param activity アクティビティ
	 * @param paramStr 受け渡しパラメータ文字列
	 * @param value 受け渡しパラメータ整数
	 * @param updateData APIでデータを更新してから遷移するか
	 * @param keepBgmPlaying BGMを再生し続けるか
	 */
	public static void transitToEventStory(final BaseActivity activity, final String paramStr, final int value, boolean updateData, final boolean keepBgmPlaying){
		if(updateData){
			// APIを実行してデータを更新してから遷移する
			final ViewEventStoryXmlData data = new ViewEventStoryXmlData();
			activity.executeApi(ApiUrlRequest.getViewEventStory(CommonData.getUserId(activity), ""+CommonData.getBigEventId(activity)), 
					new ViewEventStoryXmlParser(), data, activity, -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
				
				@Override
				public void onDownloaded() {
					// 現在のイベントのデータ
					ViewEventStoryXmlData.Event event = null;
					
					// If several events carry the current big event id, the loop keeps the last
					// one.
					ArrayList<ViewEventStoryXmlData.Event> events = data.getEvents();
					if(events != null){
						for(ViewEventStoryXmlData.Event e: events){
							if(e != null && e.getId() == CommonData.getBigEventId(activity)){
								event = e;
							}
						}
					}
					
					// The event must be found and saved successfully before the transit happens.
					// Otherwise only a debug dialog is shown and the screen stays where it is.
					if(event != null){
						if(event.save(activity)){
							// 保存が成功したら遷移
							activity.transit(TRANSIT_ID, paramStr, value, keepBgmPlaying);
						} else {
							DebugUtil.showDebugDialog(activity, "イベントストーリーデータ保存エラー");
						}
					} else {
						DebugUtil.showDebugDialog(activity, "イベントデータが不正です");
					}
				}
			});
		} else {
			activity.transit(TRANSIT_ID, paramStr, value, keepBgmPlaying);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_story);
		
		// The default is 0 when the extra is absent. Only a positive value overwrites the stored
		// chapter, so re-entering without the extra keeps the previous selection.
		int chapter = getIntent().getIntExtra("ParamChapterNum", 0);
		DebugUtil.log("EventStoryActivity.onCreate() - chapter="+chapter);
		if(chapter > 0){
			CommonData.setBigEventSelectedChapter(getApplicationContext(), chapter);
		}
		
		setBgmParam(R.raw.bgm_menu, true);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Runs on every resume, so the labels, button states and listeners all reflect whatever
		// data was saved while the screen was away.
		init();
		
		// ベースアニメーションセット
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// ベースアニメーション解除
		mSlide.cancel(false);
	}
	
	private void init(){
		// イベントデータと選択チャプターの取得
		mData = ViewEventStoryXmlData.load(this);
		mChapter = CommonData.getBigEventSelectedChapter(getApplicationContext());
		
		mScrollBackground = (ScrollView)findViewById(R.id.event_story_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.event_story_hscroll_background);
		
		mBtnMenu = (Button)findViewById(R.id.event_story_btn_menu);
		mImageTitle = (ImageView)findViewById(R.id.event_story_image_title);
		mTextProgress = (TextView)findViewById(R.id.event_story_text_progress);
		mTextGold = (TextView)findViewById(R.id.event_story_text_gold);
		mTextPa = (TextView)findViewById(R.id.event_story_text_pa);
		mBtnStory1 = (Button)findViewById(R.id.event_story_btn_story_1);
		mBtnStory2 = (Button)findViewById(R.id.event_story_btn_story_2);
		mBtnStory3 = (Button)findViewById(R.id.event_story_btn_story_3);
		mBtnStory4 = (Button)findViewById(R.id.event_story_btn_story_4);
		mBtnStory5 = (Button)findViewById(R.id.event_story_btn_story_5);
		mImageNew1 = (ImageView)findViewById(R.id.event_story_btn_new_1);
		mImageNew2 = (ImageView)findViewById(R.id.event_story_btn_new_2);
		mImageNew3 = (ImageView)findViewById(R.id.event_story_btn_new_3);
		mImageNew4 = (ImageView)findViewById(R.id.event_story_btn_new_4);
		mImageNew5 = (ImageView)findViewById(R.id.event_story_btn_new_5);
		
		// キャラクター人物ID
		int personId = -1;
		if(mData != null){
			personId = mData.getPersonId();
		}
		
		setHeaderRightButtonLayout(mBtnMenu);
		setOnClickTransit(mBtnMenu, "MenuActivity");
		
		// Stays -1 without data, and then no base mission id matches further down.
		int kind = -1;
		if(mData != null){
			kind = EventStoryManageConst.getBigEventKind(mData.getId());
		}
		
		// チャプタータイトル画像
		int[] resId = {
				R.drawable.event_story_title_1_1,
				R.drawable.event_story_title_1_2,
				R.drawable.event_story_title_1_3,
				R.drawable.event_story_title_1_ending,
				R.drawable.event_story_title_1_ending,
				R.drawable.event_story_title_2_1,
				R.drawable.event_story_title_2_2,
				R.drawable.event_story_title_2_3,
				R.drawable.event_story_title_2_ending,
				R.drawable.event_story_title_2_ending,
				R.drawable.event_story_title_3_1,
				R.drawable.event_story_title_3_2,
				R.drawable.event_story_title_3_3,
				R.drawable.event_story_title_3_ending,
				R.drawable.event_story_title_3_ending,
				R.drawable.event_story_title_4_1,
				R.drawable.event_story_title_4_2,
				R.drawable.event_story_title_4_3,
				R.drawable.event_story_title_4_ending,
				R.drawable.event_story_title_4_ending,
				R.drawable.event_story_title_5_1,
				R.drawable.event_story_title_5_2,
				R.drawable.event_story_title_5_3,
				R.drawable.event_story_title_5_ending,
				R.drawable.event_story_title_5_ending,
		};
		if(mChapter > 0){
			try {
				if(EventStoryManageConst.isBigEventChapter3None(kind)){
					if(mChapter >= 3){
						// Example: personId 2 with mChapter 3 gives index 5+3=8, which is
						// title_2_ending. With chapter 3 present, the same chapter uses index 7,
						// title_2_3. A negative or too-large index, for example personId -1 when
						// there is no data, is caught below and only logged, so the title image
						// stays unchanged.
						mImageTitle.setImageResource(resId[(personId - 1)*5+mChapter]);
					} else {
						mImageTitle.setImageResource(resId[(personId - 1)*5+mChapter-1]);
					}
				} else {
					mImageTitle.setImageResource(resId[(personId - 1)*5+mChapter-1]);
				}
			} catch (Exception e){
				DebugUtil.err(""+e);
			}
		}
		
		int mission = -1; // ミッション指定
		
		if(mData != null){
			// チャプター3がないものはチャプター3がチャプター4、チャプター4がチャプター5に対応する
			boolean none3 = EventStoryManageConst.isBigEventChapter3None(kind);
			
			// 進行状況
			// チャプター1:1～5, チャプター2:6～10, チャプター3:11～15, チャプター4:16～20, チャプター5:21～25
			int progress;
			// Chooses the progress slot: slot 1 for the chapter after chapter 2 of the event, slot
			// 2 for the chapter after that, and slot 0 otherwise.
			if((!none3 && mChapter == 4)||(none3 && mChapter == 3)){
				progress = mData.getStoryProgress(this, 1, mData.getId());
			} else if((!none3 && mChapter == 5)||(none3 && mChapter == 4)){
				progress = mData.getStoryProgress(this, 2, mData.getId());
			}else {
				progress = mData.getStoryProgress(this, 0, mData.getId());
			}
			DebugUtil.log("EventStoryActivity.onCreate() - progress="+progress);
			// Example: progress 7 gives pChapter 11/5=2 and pStory 6%5+1=2. Progress 0 gives
			// pChapter 0, and Java's remainder makes pStory (-1)%5+1=0.
			int pChapter = (progress+4)/5; // チャプター
			int pStory = (progress-1)%5+1; // ストーリー番号
			// Status 1 steps the story back by one. Progress 10 then yields pStory 4, and progress
			// 6 yields pStory 0.
			if(mData.getStatus() == 1){
				pStory -= 1;
			}
			// ストーリー終了時は調整
			if(none3){
				// Progress one past the last story would otherwise read as a new chapter. For
				// example, progress 16 would give 4-1, so it is pinned to the final story of the
				// last chapter, 3-5.
				if(progress == 16){
					pChapter = 3;pStory = 5;
				}
			} else {
				if(progress == 21){
					pChapter = 4;pStory = 5;
				}
			}
			
			if (mData.getStatus() == 0) {
				// 進行中の場合は進行状況を表示
				mTextProgress.setText(""+pChapter+"-"+pStory);
		    } else {
		    	// 終了した場合の進行状況は「-」表示
		    	mTextProgress.setText("-");
		    }
			mTextGold.setText(""+mData.getGold());
			mTextPa.setText(""+mData.getPaParameter());
			// 選択チャプターが進行中のチャプターのとき
			if(!none3&&((mChapter == 5&&mChapter-1==pChapter)||mChapter == pChapter)||
				none3&&((mChapter == 4&&mChapter-1==pChapter)||mChapter == pChapter)){
				// 進行中のストーリーより後のボタンを無効化（フォールスルー）
				switch(pStory){
					// Fall-through: each case disables its successor buttons and everything after
					// them. pStory 3 disables buttons 4 and 5, pStory 5 disables nothing, and any
					// value outside 1 to 5, such as 0, disables all five.
					default:
						mBtnStory1.setEnabled(false);
						mBtnStory1.setBackgroundResource(R.drawable.story_btn_story_1_disabled);
					case 1:
						mBtnStory2.setEnabled(false);
						mBtnStory2.setBackgroundResource(R.drawable.story_btn_story_2_disabled);
					case 2:
						mBtnStory3.setEnabled(false);
						mBtnStory3.setBackgroundResource(R.drawable.story_btn_story_3_disabled);
					case 3:
						mBtnStory4.setEnabled(false);
						mBtnStory4.setBackgroundResource(R.drawable.story_btn_story_4_disabled);
					case 4:
						mBtnStory5.setEnabled(false);
						mBtnStory5.setBackgroundResource(R.drawable.story_btn_story_5_disabled);
						break;
					case 5:
						break;
				}
				
				// Only while the event is in progress does the current story get the blinking
				// badge. Story 5 is excluded when progress sits at the final pinned value, which
				// means the event's stories are finished.
				if(mData.getStatus() == 0){
					if(pStory == 1){
						mImageNew1.setImageResource(R.drawable.common_new);
						AnimUtil.setBlink(mImageNew1);
					} else if(pStory == 2){
						mImageNew2.setImageResource(R.drawable.common_new);
						AnimUtil.setBlink(mImageNew2);
					} else if(pStory == 3){
						mImageNew3.setImageResource(R.drawable.common_new);
						AnimUtil.setBlink(mImageNew3);
					} else if(pStory == 4){
						mImageNew4.setImageResource(R.drawable.common_new);
						AnimUtil.setBlink(mImageNew4);
					} else if(pStory == 5 && !(
							(progress == 21 && !none3)||(progress == 16 && none3))){
						mImageNew5.setImageResource(R.drawable.common_new);
						AnimUtil.setBlink(mImageNew5);
					}
				}
			}
			
			// チャプター進行状況により対象ミッションを決定
			ArrayList<ViewEventStoryXmlData.Mission> ms = mData.getMissions();
			
			// イベント種別ごとの先頭ミッションID
			int baseMissionId = -1;
			// Each kind has its own starting mission id. Any other kind leaves -1 and skips the
			// mission search.
			if(kind == 0){
				baseMissionId = 25;
			} else if(kind == 1){
				baseMissionId = 55;
			} else if(kind == 2){
				baseMissionId = 85;
			} else if(kind == 3){
				baseMissionId = 110;
			} else if(kind == 4){
				baseMissionId = 135;
			} else if(kind == 5){
				baseMissionId = 160;
			} else if(kind == 6){
				baseMissionId = 185;
			}
			
			if(ms != null && baseMissionId > 0){
				
				// チャプター3なしのとき
				if(none3){
					// For kinds other than 4 to 6, missions sit at chapter 1 story 3 (sub 1),
					// chapter 1 story 5 (sub 2) and chapter 2 story 5 (sub 3). From chapter 3 on,
					// the sub id is mChapter+1.
					if(kind != 4 && kind != 5 && kind != 6){
						// チャプター1のストーリー3,5、チャプター2のストーリー5のとき
						if((pChapter == 1 && (pStory == 3 || pStory == 5)) ||
								(pChapter == 2 && pStory == 5)){
							int subMissionId;
							if(pStory == 3){
								subMissionId = 1;
							} else if(pChapter == 1){
								subMissionId = 2;
							} else {
								subMissionId = 3;
							}
							// ミッションが未達成の場合ミッションストーリー
							for(ViewEventStoryXmlData.Mission m:ms){
								// Example: personId 2, kind 1 and sub 1 give mission id 5+55+1=61.
								// A null clear flag does not count as uncleared. The loop stops at
								// the first mission with a matching id.
								if(m != null && m.getId() == (personId-1)*5+baseMissionId+subMissionId){
									if(m.getClearFlag() != null && !m.getClearFlag().equals("true")){
										mission = pStory;
										if(pStory == 3){
											mBtnStory3.setBackgroundResource(R.drawable.episode_image_chapter_mission);
										} else {
											mBtnStory5.setBackgroundResource(R.drawable.episode_image_chapter_mission);
										}
									}
									break;
								}
							}
						// チャプター3以上のストーリー3のとき
						} else if(pChapter >= 3 && pStory == 3){
							// ミッションが未達成かつストーリー未読の場合ミッションストーリー
							for(ViewEventStoryXmlData.Mission m:ms){
								// Here the sub id uses the selected chapter rather than the
								// progress chapter, unlike the branch above.
								if(m != null && m.getId() == (personId-1)*5+baseMissionId+(mChapter+1)){
									if(m.getClearFlag() != null && !m.getClearFlag().equals("true")){
										// Story 3 becomes a mission only if it has not been read
										// yet. A read state of 0 or less means unread.
										if(mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, mChapter-1, pStory-1, EventStoryManageConst.getBigEventKind(mData.getId()))) <= 0){
											mission = 3;
											mBtnStory3.setBackgroundResource(R.drawable.episode_image_chapter_mission);
										}
									}
									break;
								}
							}
						}
					} else {
						// チャプター2以下のストーリー5のとき
						if(pChapter <= 2 && pStory == 5){
							// ミッションが未達成の場合ミッションストーリー
							for(ViewEventStoryXmlData.Mission m:ms){
								// For kinds 4 to 6, the sub id is the chapter number, and story 5
								// of chapters 1 and 2 carries the mission.
								if(m != null && m.getId() == (personId-1)*5+baseMissionId+pChapter){
									if(m.getClearFlag() != null && !m.getClearFlag().equals("true")){
										mission = 5;
										mBtnStory5.setBackgroundResource(R.drawable.episode_image_chapter_mission);
									}
									break;
								}
							}
						// チャプター3以上のストーリー3のとき
						} else if(pChapter >= 3 && pStory == 3){
							// ミッションが未達成かつストーリー未読の場合ミッションストーリー
							for(ViewEventStoryXmlData.Mission m:ms){
								if(m != null && m.getId() == (personId-1)*5+baseMissionId+mChapter){
									if(m.getClearFlag() != null && !m.getClearFlag().equals("true")){
										if(mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, mChapter-1, pStory-1, EventStoryManageConst.getBigEventKind(mData.getId()))) <= 0){
											mission = 3;
											mBtnStory3.setBackgroundResource(R.drawable.episode_image_chapter_mission);
										}
									}
									break;
								}
							}
						}
					}
				// チャプター3ありのとき
				} else {
					// チャプター3以下のストーリー5のとき
					if(pChapter <= 3 && pStory == 5){
						// ミッションが未達成の場合ミッションストーリー
						for(ViewEventStoryXmlData.Mission m:ms){
							// With chapter 3 present, story 5 of chapters 1 to 3 carries the
							// mission, with sub id equal to pChapter.
							if(m != null && m.getId() == (personId-1)*5+baseMissionId+pChapter){
								if(m.getClearFlag() != null && !m.getClearFlag().equals("true")){
									mission = 5;
									mBtnStory5.setBackgroundResource(R.drawable.episode_image_chapter_mission);
								}
								break;
							}
						}
					// チャプター4以上のストーリー3のとき
					} else if(pChapter >= 4 && pStory == 3){
						// ミッションが未達成かつストーリー未読の場合ミッションストーリー
						for(ViewEventStoryXmlData.Mission m:ms){
							if(m != null && m.getId() == (personId-1)*5+baseMissionId+mChapter){
								if(m.getClearFlag() != null && !m.getClearFlag().equals("true")){
									if(mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, mChapter-1, pStory-1, EventStoryManageConst.getBigEventKind(mData.getId()))) <= 0){
										mission = 3;
										mBtnStory3.setBackgroundResource(R.drawable.episode_image_chapter_mission);
									}
								}
								break;
							}
						}
					}
				}
			}
		} else {
			// Without event data, placeholders are shown and all five buttons are disabled. The
			// listener is still attached, but its handler does nothing when mData is null.
			mTextProgress.setText("N");
			mTextGold.setText("N");
			mTextPa.setText("N");
			
			mBtnStory1.setEnabled(false);
			mBtnStory1.setBackgroundResource(R.drawable.story_btn_story_1_disabled);
			mBtnStory2.setEnabled(false);
			mBtnStory2.setBackgroundResource(R.drawable.story_btn_story_2_disabled);
			mBtnStory3.setEnabled(false);
			mBtnStory3.setBackgroundResource(R.drawable.story_btn_story_3_disabled);
			mBtnStory4.setEnabled(false);
			mBtnStory4.setBackgroundResource(R.drawable.story_btn_story_4_disabled);
			mBtnStory5.setEnabled(false);
			mBtnStory5.setBackgroundResource(R.drawable.story_btn_story_5_disabled);
		}
		
		// One listener serves all five buttons. It carries the chosen mission story number, where
		// -1 means every click plays a story.
		EventStoryOnClickListener listener = new EventStoryOnClickListener(mission);
		
		mBtnStory1.setOnClickListener(listener);
		mBtnStory2.setOnClickListener(listener);
		mBtnStory3.setOnClickListener(listener);
		mBtnStory4.setOnClickListener(listener);
		mBtnStory5.setOnClickListener(listener);
	}

	private class EventStoryOnClickListener implements View.OnClickListener {
		private int mission;
		
		public EventStoryOnClickListener(int mission){
			this.mission = mission;
		}

		@Override
		public void onClick(final View v) {
			// The action runs only in the sound effect's completion callback, so it sees mData and
			// mChapter as they are at that moment.
			Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
				@Override
				public void onSeComplete() {
					if(mData != null){
						// キャラクター人物ID
						int personId = mData.getPersonId();
						// Stays 1 if the clicked view is none of the five buttons.
						int storyNo = 1;
						
						if (v == mBtnStory1) {
							storyNo = 1;
						} else if (v == mBtnStory2) {
							storyNo = 2;
						} else if (v == mBtnStory3) {
							storyNo = 3;
						} else if (v == mBtnStory4) {
							storyNo = 4;
						} else if (v == mBtnStory5) {
							storyNo = 5;
						}
						if (storyNo == mission) {
							// ミッション実行
							if (mData != null) {
								
								// イベント種別ごとの先頭ミッションID
								int baseMissionId = -1;
								int kind = EventStoryManageConst.getBigEventKind(mData.getId());
								if(kind == 0){
									baseMissionId = 25;
								} else if(kind == 1){
									baseMissionId = 55;
								} else if(kind == 2){
									baseMissionId = 85;
								} else if(kind == 3){
									baseMissionId = 110;
								} else if(kind == 4){
									baseMissionId = 135;
								} else if(kind == 5){
									baseMissionId = 160;
								} else if(kind == 6){
									baseMissionId = 185;
								}
								
								// The required gold is read by chapter index first. If it is not
								// positive, or the kind has no base id, the click has no effect.
								int mg =  mData.getMissionNeedGold(mChapter-1);
								if(mg > 0 && baseMissionId > 0){
									
									boolean none3 = EventStoryManageConst.isBigEventChapter3None(kind);
									
									if(none3){
										// Example: kind 0 without chapter 3, mChapter 1 and
										// storyNo 5 give sub 2, mission id (personId-1)*5+27, and
										// required gold read at index 1.
										int subMissionId; // 先頭ミッションIDからの補正
										if(kind == 4 || kind == 5 || kind == 6){
											subMissionId = mChapter;
										} else {
											// 選択チャプタがチャプター3以上の場合
											if(mChapter >= 3){
												subMissionId = mChapter+1;
											// 選択チャプタがチャプター2の場合
											} else if(mChapter == 2){
												subMissionId = 3;
											// 選択チャプタがチャプター1の場合
											} else {
												if(storyNo == 3){
													subMissionId = 1;
												} else {
													subMissionId = 2;
												}
											}
										}
										CommonData.setEventMissionId(getApplicationContext(), (personId-1)*5+baseMissionId+subMissionId);
										// For layouts without chapter 3, the required gold is
										// re-read by the sub mission index, which replaces the
										// chapter-based value checked above.
										mg =  mData.getMissionNeedGold(subMissionId-1);
									} else {
										CommonData.setEventMissionId(getApplicationContext(), (personId-1)*5+baseMissionId+mChapter);
									}
									// The required gold and the current event gold are stored in
									// CommonData before the transit to the mission screen.
									CommonData.setEventMissionRequiredGold(getApplicationContext(), mg);
									CommonData.setEventMissionGold(getApplicationContext(), mData.getGold());
									transit("EventMissionActivity");
								}
							}
						} else {
							// ストーリー実行
							try {
								// Sets the big event state to 3 before launching the novel.
								CommonData.setBigEventState(getApplicationContext(), 3);
								
								int kind = -1;
								if(mData != null){
									kind = EventStoryManageConst.getBigEventKind(mData.getId());
								}
								// The person, chapter and story are passed as zero-based indices,
								// together with the event kind, to select the management number
								// and the script file.
								String mNo = EventStoryManageConst.getBigEventManageNo(personId - 1, mChapter-1, storyNo-1, kind);
								String ksFileName = EventStoryManageConst.getBigEventKsFileName(personId - 1, mChapter-1, storyNo-1, kind);

								NovelLauncher.getInstance(EventStoryActivity.this).start(mNo, ksFileName, 
														CommonData.getLname(EventStoryActivity.this),
														CommonData.getFname(EventStoryActivity.this),
										false,
										null);
								
							} catch (Exception e) {
								// Any failure while preparing or starting the novel is shown in a
								// debug dialog, and the screen stays open.
								DebugUtil.showDebugDialog(EventStoryActivity.this, e.toString());
							}
						}
					}
				}
			});
		}
	}
}
