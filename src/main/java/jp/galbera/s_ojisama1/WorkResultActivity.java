/*
 * Shows the outcome of one work round from the DoneWorkXmlData in the "ExtraDoneWork" extra. It
 * sets a title and content image chosen by work id, and shows social points, gold and life points
 * as text. A DynamicStaging started at the end of onCreate plays a closing sound when it ends, and
 * touches and back presses are blocked while it runs. The three buttons respond only after that.
 * Retry calls the start-work API and returns to WorkActivity with fresh StartWorkXmlData, and the
 * other two go to the menu.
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

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.anim.DynamicStaging;
import jp.galbera.s_ojisama1.anim.OnDynamicStagingListener;
import jp.galbera.s_ojisama1.constant.WorkResultConstant;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.expansion.ResourceHelper;
import jp.galbera.s_ojisama1.gui.ResizedImageView;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.DoneWorkXmlData;
import jp.galbera.s_ojisama1.net.data.StartWorkXmlData;
import jp.galbera.s_ojisama1.net.parser.StartWorkXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * バイトの結果表示
 */
public class WorkResultActivity extends BaseActivity {

	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
    private BackgroundSlide mSlide;
    private DynamicStaging mStaging;

    private ResizedImageView mImageTitle;
    private ImageView mImageContent;
    private TextView mTextSocial;
    private TextView mTextCoin;
    private TextView mTextPhysical;


    private DoneWorkXmlData mData;

    private Button mBtnRetry;
    private Button mBtnMenu;
    private Button mBtnMenu2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mData = (DoneWorkXmlData) intent.getSerializableExtra("ExtraDoneWork");

		this.setContentView(R.layout.workresult);

		mScrollBackground = (ScrollView) this.findViewById(R.id.workresult_scroll_background);
        mHscrollBackground = (HorizontalScrollView) this.findViewById(R.id.workresult_hscroll_background);

        mBtnMenu = (Button) this.findViewById(R.id.workresult_btn_menu);
        mImageTitle = (ResizedImageView) this.findViewById(R.id.workresult_image_title);
        mImageContent = (ImageView) this.findViewById(R.id.workresult_image_content);
		mTextSocial = (TextView) this.findViewById(R.id.workresult_text_social);
		mTextCoin = (TextView) this.findViewById(R.id.workresult_text_coin);
		mTextPhysical = (TextView) this.findViewById(R.id.workresult_text_physical);
		mBtnRetry = (Button) this.findViewById(R.id.workresult_btn_retry);
		mBtnMenu2 = (Button) this.findViewById(R.id.workresult_btn_menu2);


		// The result is only logged; nothing below depends on it.
		if (ResourceHelper.exists(this,3)) {
			DebugUtil.log("存在する");
		} else {
			DebugUtil.log("存在しない");
		}

		// done stays false if mData is null or any lookup below throws. For example, work id 0
		// gives index -1, and the exception is caught.
		boolean done = false;
		if (mData != null) {
			int id = mData.getWorkId();
			try {
				mImageTitle.setImageResource(WorkResultConstant.RES_ID_TITLE[id - 1]);

				// ヒロイン別の画像設定処理
				int charaNum = CommonData.getTargetId(this) - 1;
				// Target ids up to 6 use RES_ID_CONTENT resource ids. Higher ids load a named
				// image, e.g. work id 3 loads "workresult_image_content_3".
				if (charaNum < 6) {
					setResourceBitmapWithResizing(mImageContent, WorkResultConstant.RES_ID_CONTENT[id - 1]);
				} else {
					setKpcBitmapWithResizing(mImageContent, "workresult_image_content_" + id);
				}

				done = true;

			} catch (Exception e) {
				// ここに飛ぶということはWorkIdが正常でないのでエラーになる
			}
		}

		// The failure is only logged; the screen still opens with whatever images were set before
		// the exception.
		if (!done) {
			DebugUtil.err("WorkResultActivity.onCreate() - Invalid WorkId");
		}



		if (mData != null) {
			// For example, social point 10 and gold 50 show "10ptアップ" and "50ゴールド".
			mTextSocial.setText(mData.getSocialPoint() + "pt" + "アップ");
			mTextCoin.setText(mData.getGold() + "ゴールド");
			mTextPhysical.setText("" + mData.getLifePoint());
		} else {
			mTextSocial.setText("N");
			mTextCoin.setText("N");
			mTextPhysical.setText("N");
		}

		this.setHeaderRightButtonLayout(mBtnMenu);
		mBtnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// mStaging is assigned at the end of onCreate, so this button acts only once that
				// staging has finished.
				if (mStaging != null && (mStaging == null || !mStaging.isStaging())) {
					Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
						@Override
						public void onSeComplete() {
							transitToMenu(null, -1);
						}
					});
				}
			}
		});

		// バイト再挑戦
		mBtnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mStaging != null && (mStaging == null || !mStaging.isStaging())) {
					Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
						@Override
						public void onSeComplete() {

							// Filled by executeApi and passed under "ExtraStartWork", the key
							// WorkActivity reads in onCreate.
							final StartWorkXmlData data = new StartWorkXmlData();
							executeApi(ApiUrlRequest.getStartWorkUrl(CommonData.getUserId(getApplicationContext())), new StartWorkXmlParser(), data,
									getApplicationContext(), -1, null,
									new XmlResourceManager.OnXmlDownloadedListener() {
								@Override
								public void onDownloaded() {
							        transit("WorkActivity", "ExtraStartWork", data, true);
								}
							});
						}
					});
				}


			}
		});

		mBtnMenu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mStaging != null && (mStaging == null || !mStaging.isStaging())) {
					Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
						@Override
						public void onSeComplete() {
					        transitToMenu(null, -1);
						}
					});
				}
			}
		});

		this.setBgmParam(R.raw.bgm_menu, true);

		// Created after the listeners are registered; until it ends, the buttons, touches and back
		// press all stay inert.
		mStaging = new DynamicStaging(this, 6);
		mStaging.start(new OnDynamicStagingListener() {
			@Override
			public void onStagingEnd() {
				Se.getInstance().play(getApplicationContext(), R.raw.appli02b);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		mSlide.cancel(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mStaging == null || !mStaging.isStaging()) {
			return super.onTouchEvent(e);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		DebugUtil.log("WorkResultActivity.onBackPressed() - start");
		// Back is swallowed while staging runs, as are touches in onTouchEvent.
		if (mStaging != null && mStaging.isStaging()) {
			return;
		} else {
			super.onBackPressed();
		}
	}
}
