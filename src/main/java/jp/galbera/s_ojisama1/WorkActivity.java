/*
 * Runs the work screen from the StartWorkXmlData passed in the "ExtraStartWork" extra. It shows
 * life points and gold, and a blinking fever image when the rate is above 1. A work tap plays a
 * sound, then either opens WorkResultLackActivity when life points are short, or calls the
 * done-work API, runs a DynamicStaging and hands the parsed DoneWorkXmlData to WorkResultActivity.
 * mCanWork and mStaging together block repeated or overlapping taps. A BackgroundSlide runs
 * between onResume and onPause. On a first visit, four tutorial popups open one after another.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.AnimUtil;
import jp.galbera.s_ojisama1.anim.BackgroundCharacter;
import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.anim.DynamicStaging;
import jp.galbera.s_ojisama1.anim.OnDynamicStagingListener;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.DoneWorkXmlData;
import jp.galbera.s_ojisama1.net.data.StartWorkXmlData;
import jp.galbera.s_ojisama1.net.parser.DoneWorkXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.PrefUtil;

/**
 * バイト画面
 */
public class WorkActivity extends BaseActivity {

	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
    private BackgroundSlide mSlide;
    private DynamicStaging mStaging;

    private StartWorkXmlData mData;

    private Button mBtnMenu;
    private ImageView mImageChara;
    private ImageView mImageMessage;
    private ImageView mImageFever;
    private TextView mTextPhysical;
    private TextView mTextGold;

    private Button mBtnWork;
    /**
     * Life-point threshold for a work tap; below it the tap goes to the lack screen instead of
     * calling the API.
     */
    private final int ONE_PHYSICAL = 25;
    /**
     * Indexed by target id minus one, so with seven entries onCreate needs a target id from 1 to
     * 7.
     */
    private final int[] RES_ID_MESSAGE = {
			R.drawable.work_text_dest_1,
			R.drawable.work_text_dest_2,
			R.drawable.work_text_dest_3,
			R.drawable.work_text_dest_4,
			R.drawable.work_text_dest_5,
			R.drawable.work_text_dest_6,
			R.drawable.work_text_dest_7
    };

    /**
     * Set true in onResume and cleared by each accepted tap, so taps made while the sound effect
     * plays are ignored. It is restored only when staging already exists or mData is null; after a
     * transition it stays false until the next onResume.
     */
    private boolean mCanWork;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Null when the extra is absent; both the text setup and the work tap check for that.
		mData = (StartWorkXmlData) intent.getSerializableExtra("ExtraStartWork");

		this.setContentView(R.layout.work);

		mScrollBackground = (ScrollView) this.findViewById(R.id.work_scroll_background);
        mHscrollBackground = (HorizontalScrollView) this.findViewById(R.id.work_hscroll_background);

		mBtnMenu = (Button) this.findViewById(R.id.work_btn_menu);
		mImageChara = (ImageView) this.findViewById(R.id.work_image_chara);
		mImageMessage = (ImageView) this.findViewById(R.id.work_image_message);
		mImageFever = (ImageView) this.findViewById(R.id.work_image_fever);
		mTextPhysical = (TextView) this.findViewById(R.id.work_text_physical);
		mTextGold = (TextView) this.findViewById(R.id.work_text_gold);
		mBtnWork = (Button) this.findViewById(R.id.work_btn_work);

		this.setHeaderRightButtonLayout(mBtnMenu);
		mBtnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// DynamicStagingが実行されていない場合のみ影響あり
				if (mStaging == null) {
					Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
						@Override
						public void onSeComplete() {
							transitToMenu(null, -1);
						}
					});
				}
			}
		});

		// バイト
		mBtnWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 連打防止
				if (!mCanWork) {
					return;
				}
				mCanWork = false;

				// DynamicStagingが実行されていたら
				if (mStaging != null) {
					mCanWork = true;
					return;
				}

				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						if (mData == null) {
							mCanWork = true;
							return;
						}

						// For example, 24 life points opens WorkResultLackActivity with 24, while
						// 25 or more calls the done-work API.
						if (mData.getLifePoint() < ONE_PHYSICAL) {
							transit("WorkResultLackActivity", "ExtraWorkPhysical", mData.getLifePoint());
						} else {
							final DoneWorkXmlData data = new DoneWorkXmlData();
							// The same data object given to executeApi is handed to
							// WorkResultActivity, but only after the staging started in
							// onDownloaded reports its end.
							executeApi(ApiUrlRequest.getDoneWorkUrl(CommonData.getUserId(getApplicationContext())), new DoneWorkXmlParser(), data,
									getApplicationContext(), -1, null,
									new XmlResourceManager.OnXmlDownloadedListener() {
										@Override
										public void onDownloaded() {
											mStaging = new DynamicStaging(WorkActivity.this, 5);
											mStaging.start(new OnDynamicStagingListener() {
												@Override
												public void onStagingEnd() {
											        transit("WorkResultActivity", "ExtraDoneWork", data);
												}
											});
										}
									});
						}
					}
				});
			}
		});

		// Target id 1 becomes index 0, used for both the character image and RES_ID_MESSAGE.
		int charaNum = CommonData.getTargetId(this) - 1;
		BackgroundCharacter.display(this, mImageChara, charaNum, BackgroundCharacter.KIND_NORMAL);
		mImageMessage.setImageResource(RES_ID_MESSAGE[charaNum]);

		this.setBgmParam(R.raw.bgm_menu, true);

        // These fixed strings are what displayTextOutline receives; when it returns true, mData's
        // values are not written to the text views in this method.
        TextView[] textView = { mTextPhysical, mTextGold };
        String[] text = { "100", "50" };
        // 縁取りがない場合はここでテキストを設定
        boolean canDraw = DebugUtil.displayTextOutline(textView, text);
        if (!canDraw) {
        	if (mData != null) {
    			mTextPhysical.setText("" + mData.getLifePoint());
    			mTextGold.setText("" + mData.getGold());

    			// Rate 2 shows and blinks the fever image; rate 1 or lower hides it and stops any
    			// running animation.
    			if (mData.getRate() > 1) {
    				mImageFever.setVisibility(View.VISIBLE);
    				AnimUtil.setBlink(mImageFever);
    			} else {
    				mImageFever.setVisibility(View.INVISIBLE);
    				mImageFever.clearAnimation();
    			}
    		} else {
    			// N stands in the fields when no start-work data arrived.
    			mTextPhysical.setText("N");
    			mTextGold.setText("N");
    		}
        }

        // The tutorial opens while this stored flag is false; only the fourth popup's OK sets it
        // to true.
        if (!(Boolean) PrefUtil.getPref(getApplicationContext(),
				"PrefS_Ojisama", "PrefKeyTutorialWork", PrefUtil.TYPE_BOOLEAN)) {
			showTutorialPopup();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// A new slide is made on every resume and cancelled in onPause, so mSlide always holds the
		// latest one, which onDestroy releases.
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();

		// Re-enables the work button each time the screen comes back to the foreground.
		mCanWork = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		mSlide.cancel(false);
	}

	@Override
	public void onDestroy() {
		mSlide.release();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While staging runs, every touch is consumed here and not passed on.
		if (mStaging == null || !mStaging.isStaging()) {
			return super.onTouchEvent(e);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		DebugUtil.log("WorkActivity.onBackPressed() - start");
		// Back is ignored during staging or on the first popup. On popups two to four it hides the
		// current one and shows the previous one again, stepping backwards through the tutorial.
		// Otherwise it falls through to the default behaviour.
		if ((mStaging != null && mStaging.isStaging())
				|| (mTutorialPopup1 != null && mTutorialPopup1.isShowing())) {
			return;
		} else if (mTutorialPopup1 != null && mTutorialPopup2 != null && mTutorialPopup2.isShowing()) {
			mTutorialPopup2.hide();
			mTutorialPopup1.switchShow();
		} else if (mTutorialPopup2 != null && mTutorialPopup3 != null && mTutorialPopup3.isShowing()) {
			mTutorialPopup3.hide();
			mTutorialPopup2.switchShow();
		} else if (mTutorialPopup3 != null && mTutorialPopup4 != null && mTutorialPopup4.isShowing()) {
			mTutorialPopup4.hide();
			mTutorialPopup3.switchShow();
		} else {
			super.onBackPressed();
		}
	}

	private Popup mTutorialPopup1;
	private Popup mTutorialPopup2;
	private Popup mTutorialPopup3;
	private Popup mTutorialPopup4;
	/**
	 * Each popup is created inside the previous one's handler, so later fields stay null until
	 * reached; the null checks in onBackPressed depend on this.
	 */
	private void showTutorialPopup() {
		mTutorialPopup1 = new Popup(this, Popup.KIND_BUTTON_ONE, R.drawable.popup_aboutwork_1, R.drawable.popup_btn_next, -1, new PopupListener() {
			@Override
			public void onClickYes(View v) {
				mTutorialPopup1.hide();
				mTutorialPopup2 = new Popup(WorkActivity.this, Popup.KIND_BUTTON_ONE, R.drawable.popup_aboutwork_2, R.drawable.popup_btn_next, -1, new PopupListener() {
					@Override
					public void onClickYes(View v) {
						mTutorialPopup2.hide();
						mTutorialPopup3 = new Popup(WorkActivity.this, Popup.KIND_BUTTON_ONE, R.drawable.popup_aboutwork_3, R.drawable.popup_btn_next, -1, new PopupListener() {
							@Override
							public void onClickYes(View v) {
								mTutorialPopup3.hide();
								mTutorialPopup4 = new Popup(WorkActivity.this, Popup.KIND_BUTTON_ONE, R.drawable.popup_aboutwork_4, R.drawable.popup_btn_ok, -1, new PopupListener() {
									@Override
									public void onClickYes(View v) {
										mTutorialPopup4.hide();
										// Stored only on the last popup's OK, so leaving
										// mid-tutorial means onCreate shows it again next time.
										PrefUtil.setPref(getApplicationContext(),
												"PrefS_Ojisama", "PrefKeyTutorialWork", true);
									}
								});
								mTutorialPopup4.switchShow();
							}
						});
						mTutorialPopup3.switchShow();
					}
				});
				mTutorialPopup2.switchShow();
			}
		});
		mTutorialPopup1.switchShow();
	}
}
