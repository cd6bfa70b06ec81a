/*
 * Shows the chapter-selection screen for the current big event: it enables up to five chapter
 * buttons from saved read state and opens the story screen for the chosen chapter. The static
 * entry point downloads the event's story data and saves the matching event, and only then
 * transits here. Each onResume reloads that saved data in init and rebuilds the buttons, NEW
 * badges and popups. A reset button, shown only while the event is open, confirms, calls the reset
 * API and, on success, re-enters this screen through the same download path.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.anim.AnimUtil;
import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.EventStoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.ResetEventStoryXmlData;
import jp.galbera.s_ojisama1.net.data.ViewEventStoryXmlData;
import jp.galbera.s_ojisama1.net.parser.ResetEventStoryXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewEventStoryXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.PrefUtil;

public class EventChapterActivity extends BaseActivity {
	/**
	 * Popups are kept in fields so onBackPressed can find and hide whichever is showing; each
	 * stays null until its show method first runs.
	 */
	private Popup mEventClosedPopup;
	private Popup mEventTutorialPopup;
	private Popup mResetComfirmPopup;
	private Popup mResetPopup;
	/**
	 * Background scroll animation, created and started in onResume and cancelled in onPause.
	 */
	private BackgroundSlide mSlide;
	
	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
	private Button mBtnMenu;
	private ImageView mImageTitle;
	
	private Button mBtnReset;
	private Button mBtnChapter1;
	private Button mBtnChapter2;
	private Button mBtnChapter3;
	private Button mBtnChapter4;
	private Button mBtnChapter5;
	private ImageView mImageNew1;
	private ImageView mImageNew2;
	private ImageView mImageNew3;
	private ImageView mImageNew4;
	private ImageView mImageNew5;
	
	/**
	 * Key passed with the chapter number to EventStoryActivity.transitToEventStory.
	 */
	public static final String PARAM_CHAPTER_NUM = "ParamChapterNum";
	
	/**
	 * Event reloaded from saved data in init; when it is null, every chapter is disabled and the
	 * closed popup opens.
	 */
	private ViewEventStoryXmlData.Event mData;

	
	
	
	
	
	/**
	 * Fetches the story list for the user's current big event and, in the download callback, keeps
	 * the event whose id equals that big event id; if several match, the last one wins. The event
	 * is saved before the transit because init reads it back with ViewEventStoryXmlData.load. A
	 * missing event or a failed save shows a debug dialog, and the screen is not entered.
	 */
	public static void transitToEventChapter(final BaseActivity activity,
			final boolean keepBgmPlaying) {
		final ViewEventStoryXmlData data = new ViewEventStoryXmlData();
		activity.executeApi(ApiUrlRequest.getViewEventStory(CommonData.getUserId(activity), CommonData.getBigEventId(activity) + ""), new ViewEventStoryXmlParser(),
				data, activity, -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
			@Override
			public void onDownloaded() {
				ViewEventStoryXmlData.Event currentEvent = null;
				ArrayList<ViewEventStoryXmlData.Event> events = data.getEvents();
				if(events != null) {
					for(ViewEventStoryXmlData.Event event : events) {
						if(event != null && event.getId() == CommonData.getBigEventId(activity)) {
							currentEvent = event;
						}
					}
				}
				
				if(currentEvent != null) {
					boolean result = currentEvent.save(activity);
					if(result) {
						activity.transit("EventChapterActivity", keepBgmPlaying);
					} else {
						DebugUtil.showDebugDialog(activity, "イベントストーリーデータ保存エラー");
					}
				} else {
					DebugUtil.showDebugDialog(activity, "イベントデータが不正です");
				}
			}
		});
	}

	
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_chapter);
		
		setBgmParam(R.raw.bgm_menu, true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// init runs on every resume, not once in onCreate, so returning from a story or after a
		// reset picks up freshly saved read state; it must come before the slide because it looks
		// up the two scroll views the slide uses.
		init();
		
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A new slide is created on the next resume, so only the current one needs cancelling
		// here.
		mSlide.cancel(false);
	}
	
	@Override
	public void onBackPressed() {
		// Popups are checked in a fixed order and only the first one showing is hidden, so each
		// back press closes one popup; the activity handles back normally only when none is
		// showing.
		if(mEventTutorialPopup != null && mEventTutorialPopup.isShowing()) {
			mEventTutorialPopup.hide();
		} else if(mEventClosedPopup != null && mEventClosedPopup.isShowing()) {
			mEventClosedPopup.hide();
		} else if(mResetComfirmPopup != null && mResetComfirmPopup.isShowing()) {
			mResetComfirmPopup.hide();
		} else if(mResetPopup != null && mResetPopup.isShowing()) {
			mResetPopup.hide();
		} else {
			super.onBackPressed();
		}
	}

	
	
	
	
	
	/**
	 * Loads the saved event, binds the views and derives each chapter button's state from the
	 * event status (0 open, 1 closed) and per-story read counts looked up by manage number.
	 */
	private void init() {
		mData = ViewEventStoryXmlData.load(this);
		mScrollBackground = (ScrollView) findViewById(R.id.event_chapter_scroll_background);
		mHscrollBackground = (HorizontalScrollView) findViewById(R.id.event_chapter_hscroll_background);
		mBtnMenu = (Button) findViewById(R.id.event_chapter_btn_menu);
		mImageTitle = (ImageView) findViewById(R.id.event_chapter_image_title);
		mBtnReset = (Button) findViewById(R.id.event_chapter_btn_reset);
		mBtnChapter1 = (Button) findViewById(R.id.event_chapter_btn_chapter_1);
		mBtnChapter2 = (Button) findViewById(R.id.event_chapter_btn_chapter_2);
		mBtnChapter3 = (Button) findViewById(R.id.event_chapter_btn_chapter_3);
		mBtnChapter4 = (Button) findViewById(R.id.event_chapter_btn_chapter_4);
		mBtnChapter5 = (Button) findViewById(R.id.event_chapter_btn_chapter_5);
		mImageNew1 = (ImageView) findViewById(R.id.event_chapter_btn_new_1);
		mImageNew2 = (ImageView) findViewById(R.id.event_chapter_btn_new_2);
		mImageNew3 = (ImageView) findViewById(R.id.event_chapter_btn_new_3);
		mImageNew4 = (ImageView) findViewById(R.id.event_chapter_btn_new_4);
		mImageNew5 = (ImageView) findViewById(R.id.event_chapter_btn_new_5);
		
	    setHeaderRightButtonLayout(mBtnMenu);
	    setOnClickTransit(mBtnMenu, "MenuActivity");
	    
	    // personId stays -1 without data; it picks the title image, and personId - 1 is the first
	    // argument of every manage-number lookup.
	    int personId = -1;
	    if(mData != null) {
	    	personId = mData.getPersonId();
	    }
	    final int[] titleArray = new int[] {R.drawable.event_chapter_title_1,
	    									R.drawable.event_chapter_title_2,
	    									R.drawable.event_chapter_title_3,
	    									R.drawable.event_chapter_title_4,
	    									R.drawable.event_chapter_title_5};
	    try {
	    	// personId 1 to 5 selects title images 1 to 5; any other value, such as -1, throws an
	    	// out-of-bounds exception that is swallowed, leaving the layout's title image in
	    	// place.
	    	mImageTitle.setImageResource(titleArray[personId - 1]);
	    } catch(Exception e) {}
	    
	    if(mData != null && mData.getStatus() == 0) {	// 開催中
			mBtnReset.setVisibility(View.VISIBLE);
			mBtnReset.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
	    	    		@Override
	    	    		public void onSeComplete() {
	    	    			showResetComfirmPopup();
	    	    		}
	    	    	});
	    		}
	    	});
		} else {
			mBtnReset.setVisibility(View.INVISIBLE);
		}
	    
	    

	    
	    
		
		if(mData != null) {
			int kind = EventStoryManageConst.getBigEventKind(mData.getId());
			// Chapter 1 is enabled while the event is open; after it closes, only if its first
			// story (chapter index 0, story 0) or an ending has been read.
			if(mData.getStatus() == 0 || mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, 0, 0, kind)) > 0
					                  || isReadAtLeastOneEnding(personId)) {
   	    		mBtnChapter1.setEnabled(true);
		    } else {
		    	mBtnChapter1.setEnabled(false);
		    	mBtnChapter1.setBackgroundResource(R.drawable.episode_image_chapter_1_disabled);
		    }
		    // While open, chapter 2 needs story 4 of chapter index 0 read, so finishing one
		    // chapter unlocks the next. While closed, it needs its own first story read or an
		    // ending read.
		    if((mData.getStatus() == 0 && 
		    	   mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, 0, 4, kind)) > 0) || 
		       (mData.getStatus() == 1 &&
		    	   (mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, 1, 0, kind)) > 0 || isReadAtLeastOneEnding(personId)))) {
		    	mBtnChapter2.setEnabled(true);
		    } else {
		    	mBtnChapter2.setEnabled(false);
		    	mBtnChapter2.setBackgroundResource(R.drawable.episode_image_chapter_2_disabled);
		    }
		    // Event kinds without a third chapter hide button 3, and the later checks shift to
		    // chapter indexes one lower.
		    if(EventStoryManageConst.isBigEventChapter3None(kind)) {
		    	mBtnChapter3.setVisibility(View.INVISIBLE);
		    	mBtnChapter3.setEnabled(false);
		    } else {
		    	if((mData.getStatus() == 0 && 
	        	   mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, 1, 4, kind)) > 0) ||
		    	   (mData.getStatus() == 1 &&
	        		   (mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, 2, 0, kind)) > 0 || isReadAtLeastOneEnding(personId)))) {
		    		mBtnChapter3.setEnabled(true);
		    	} else {
		    		mBtnChapter3.setEnabled(false);
		    		mBtnChapter3.setBackgroundResource(R.drawable.episode_image_chapter_3_disabled);
		    		}
		    }
		    // Buttons 4 and 5 start disabled and are switched on only by the checks below.
		    mBtnChapter4.setEnabled(false);
		    mBtnChapter5.setEnabled(false);
		    // Chapter index before the branch: 1 without a third chapter, 2 with one. While the
		    // event is open and its story 4 is read, the PaParameter sign enables exactly one of
		    // buttons 4 and 5: negative gives 4, zero or more gives 5.
		    int chapter3Temp = EventStoryManageConst.isBigEventChapter3None(kind)? 1 : 2;
		    if(mData.getStatus() == 0 && 
		       mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, chapter3Temp, 4, kind)) > 0) {
		    	if(mData.getPaParameter() < 0) {
		    		mBtnChapter4.setEnabled(true);
		    	} else {
	        		mBtnChapter5.setEnabled(true);
	        	}
		    }
		    // Button 4's own chapter index (2 or 3) is enabled when its story 4 is read while open
		    // or its story 0 is read while closed. This can enable button 4 alongside a button 5
		    // enabled above.
		    chapter3Temp = EventStoryManageConst.isBigEventChapter3None(kind)? 2 : 3;
		    if((mData.getStatus() == 0 && 
	           mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, chapter3Temp, 4, kind)) > 0) || 
	           (mData.getStatus() == 1 && 
	           mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, chapter3Temp, 0, kind)) > 0)) {
		     	mBtnChapter4.setEnabled(true);
		    }
		    // Same test for button 5, using chapter index 3 or 4.
		    chapter3Temp = EventStoryManageConst.isBigEventChapter3None(kind)? 3 : 4;
		    if((mData.getStatus() == 0 && 
	           mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, chapter3Temp, 4, kind)) > 0) || 
	           (mData.getStatus() == 1 &&
	           mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, chapter3Temp, 0, kind)) > 0)) {
		    	mBtnChapter5.setEnabled(true);
		    }
		    
		    
		    
		    
		    
		    if(mData.getStatus() == 0) {
		    	// Progress 1, 6 and 11 badge buttons 1, 2 and 3. A value of 16, or 11 when the
		    	// kind has no third chapter, badges button 4 or 5, chosen by the PaParameter sign
		    	// as above; any other value shows no badge. Example: no third chapter, progress 11
		    	// and PaParameter -2 puts the blinking NEW on button 4.
		    	int progress = mData.getStoryProgress(this, 0, mData.getId());
			
				if(progress == 1) {
					mImageNew1.setImageResource(R.drawable.common_new);
					AnimUtil.setBlink(mImageNew1);
				} else if(progress == 6) {
					mImageNew2.setImageResource(R.drawable.common_new);
					AnimUtil.setBlink(mImageNew2);
				} else if(progress == 11 && !EventStoryManageConst.isBigEventChapter3None(kind)) {
					mImageNew3.setImageResource(R.drawable.common_new);
					AnimUtil.setBlink(mImageNew3);
				} else if((progress == 16 && !EventStoryManageConst.isBigEventChapter3None(kind)) || (progress == 11 && EventStoryManageConst.isBigEventChapter3None(kind))) {
					if(mData.getPaParameter() < 0) {
						mImageNew4.setImageResource(R.drawable.common_new);
						AnimUtil.setBlink(mImageNew4);
					} else {
						mImageNew5.setImageResource(R.drawable.common_new);
						AnimUtil.setBlink(mImageNew5);
					}
				}
		    }
		} else {
			// Without saved data, all chapters stay disabled, and the closed popup below opens as
			// well.
			mBtnChapter1.setEnabled(false);
			mBtnChapter2.setEnabled(false);
			mBtnChapter3.setEnabled(false);
			mBtnChapter4.setEnabled(false);
			mBtnChapter5.setEnabled(false);
		}
		
		// One shared listener serves all five buttons and tells them apart by view identity.
		EventChapterOnClickListener chapterOnClick = new EventChapterOnClickListener(this);
		mBtnChapter1.setOnClickListener(chapterOnClick);
		mBtnChapter2.setOnClickListener(chapterOnClick);
		mBtnChapter3.setOnClickListener(chapterOnClick);
		mBtnChapter4.setOnClickListener(chapterOnClick);
		mBtnChapter5.setOnClickListener(chapterOnClick);
		
		
		
		
		
		// Missing data is handled like a closed event.
		if(mData == null || mData.getStatus() == 1) {	// 非開催中
			showEventClosedPopup();
		}
		
		
		// The tutorial opens on each resume until its OK button stores true under this key; it is
		// created after the closed popup, and onBackPressed hides the tutorial first.
		if(!(Boolean) PrefUtil.getPref(this, 
				                       "PrefS_Ojisama", 
				                       "PrefKeyTutorialBigEvent", 
				                       PrefUtil.TYPE_BOOLEAN)) {
			showTutorialPopup();
		}
	}
	
	/**
	 * Plays the click sound and maps the pressed button to a chapter number only in the
	 * sound-complete callback, then opens the story screen for that chapter.
	 */
	class EventChapterOnClickListener implements View.OnClickListener {
		/**
		 * Activity passed on to EventStoryActivity.transitToEventStory.
		 */
		BaseActivity context;
		
		EventChapterOnClickListener(BaseActivity context) {
			this.context = context;
		}
		
		@Override
		public void onClick(final View v) {
			Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
				@Override
				public void onSeComplete() {
					// Without data, kind stays 0 for the chapter-3 check.
					int kind = 0;
					if(mData != null) {
						kind = EventStoryManageConst.getBigEventKind(mData.getId());
					}
					
					// Buttons 1 to 3 map to chapters 1 to 3. When the kind has no third chapter,
					// buttons 4 and 5 map to chapters 3 and 4; otherwise they map to 4 and 5. A
					// view matching no button keeps the default of 1.
					int chapterNum = 1;
					if(v == mBtnChapter1) {
						chapterNum = 1;
					} else if(v == mBtnChapter2) {
						chapterNum = 2;
					} else if(v == mBtnChapter3) {
						chapterNum = 3;
					} else if(v == mBtnChapter4) {
						if(EventStoryManageConst.isBigEventChapter3None(kind)) {
							chapterNum = 3;
						} else {
							chapterNum = 4;
						}
					} else if(v == mBtnChapter5) {
						if(EventStoryManageConst.isBigEventChapter3None(kind)) {
							chapterNum = 4;
						} else {
							chapterNum = 5;
						}
					}
					// エピソード選択画面へ遷移
					EventStoryActivity.transitToEventStory(context, 
													       PARAM_CHAPTER_NUM, 
													       chapterNum, 
													       false, 
													       true);
				}
			});
		}
	};
	
	/**
	 * Reports whether the first story of either of the last two chapter indexes has been read: 2
	 * and 3 without a third chapter, 3 and 4 with one, which are the chapters behind buttons 4 and
	 * 5. Returns false when there is no data.
	 */
	private boolean isReadAtLeastOneEnding(int personId) {
		boolean result = false;
		if(mData != null) {
			int cNum1;
			int cNum2;
			int kind = EventStoryManageConst.getBigEventKind(mData.getId());
			if(EventStoryManageConst.isBigEventChapter3None(kind)) {
				cNum1 = 2;
				cNum2 = 3;
			} else {
				cNum1 = 3;
				cNum2 = 4;
			}
			if(mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, cNum1, 0, kind)) > 0 || 
			   mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo(personId - 1, cNum2, 0, kind)) > 0) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * OK hides the popup and stores the flag that init checks, so the tutorial does not reopen on
	 * later resumes.
	 */
	private void showTutorialPopup() {
	    mEventTutorialPopup = new Popup(this, Popup.KIND_BUTTON_ONE,
	    		                        R.drawable.popup_abount_big_event, 
	    		                        R.drawable.popup_btn_ok, 
	    		                        -1, new PopupListener() {
	    	@Override
	    	public void onClickYes(View v) {
	    		mEventTutorialPopup.hide();
	    		PrefUtil.setPref(getApplicationContext(), 
	    	                     "PrefS_Ojisama", 
	    	                     "PrefKeyTutorialBigEvent", 
	    	                     true);
	    	}
	    });
	    mEventTutorialPopup.switchShow();
	}
	
	/**
	 * OK only closes the popup; the chapter buttons stay as init set them.
	 */
	private void showEventClosedPopup() {
	    mEventClosedPopup = new Popup(this, Popup.KIND_BUTTON_ONE,
	    		                        R.drawable.popup_no_event, 
	    		                        R.drawable.popup_btn_ok, 
	    		                        -1, new PopupListener() {
	    	@Override
	    	public void onClickYes(View v) {
	    		mEventClosedPopup.hide();
	    	}
	    });
	    mEventClosedPopup.switchShow();
	}
	
	/**
	 * Yes hides the confirmation and calls the reset API. The result popup opens only when both
	 * returned flags equal the string "true"; any other value, including null, shows a debug
	 * dialog instead.
	 */
	private void showResetComfirmPopup() {
	    mResetComfirmPopup = new Popup(this, Popup.KIND_BUTTON_TWO, 
	                                   R.drawable.popup_confirm_reset_event, 
	                                   R.drawable.popup_btn_yes, 
	                                   R.drawable.popup_btn_no, new PopupListener() {
	        @Override
	        public void onClickYes(View v) {
	            mResetComfirmPopup.hide();
	            final ResetEventStoryXmlData data = new ResetEventStoryXmlData();
	            executeApi(ApiUrlRequest.getResetEventStory(CommonData.getUserId(EventChapterActivity.this), CommonData.getBigEventId(getApplicationContext()) + ""), 
	            		new ResetEventStoryXmlParser(), data, EventChapterActivity.this, -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
	            	@Override
    				public void onDownloaded() {
	            		String resetEventStory = data.getResetEventStory();
	            		String resetPaParameter = data.getResetPaParameter();
	            		if(resetEventStory != null && resetEventStory.equals("true")
	            				                   && resetPaParameter != null && resetPaParameter.equals("true")) {
	            			showResetPopup();
	            		} else {
	            			DebugUtil.showDebugDialog(EventChapterActivity.this, "イベントストーリーのリセットに失敗しました");
	            		}
	    			}
	            });
	        }
	    });
	    mResetComfirmPopup.switchShow();	
	}
	
	private void showResetPopup() {
	    // Returning re-runs the download, save and transit path with keepBgmPlaying true, so the
	    // screen is rebuilt from the reset data on the server.
	    mResetPopup = new Popup(this, Popup.KIND_BUTTON_ONE, 
                                   R.drawable.popup_reset_event, 
                                   R.drawable.popup_btn_return, 
                                   -1, new PopupListener() {
	        @Override
	        public void onClickYes(View v) {
	            mResetPopup.hide();
	            transitToEventChapter(EventChapterActivity.this, true);
	        }
	    });
	    mResetPopup.switchShow();
	}
}
