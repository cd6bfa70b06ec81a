/*
 * Premium menu. It shows a sliding background, a menu button, a character picker and an event
 * button. Picking a character fetches that character's premium data and opens its list. The event
 * button fetches the event premium data and opens the event list. Each choice plays a sound effect
 * first, and the fetch starts only when the sound finishes. The background slide is created in
 * onResume, cancelled in onPause and released in onDestroy.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.chara.CharacterImageAdapter;
import jp.galbera.s_ojisama1.gui.chara.CharacterSelectView;
import jp.galbera.s_ojisama1.gui.chara.OnCharacterSelectedListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetEventPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.net.parser.GetEventPremiumXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetPremiumXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

public class PremiumActivity extends BaseActivity{
	/**
	 * 画面要素
	 */
	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
	private Button mBtnMenu;
	private CharacterSelectView mCharaView;
	private Button mBtnEvent;

	private BackgroundSlide mSlide;


	/**
	 * These grid constants and the adapter field are not read anywhere in this class.
	 */
	@SuppressWarnings("unused")
	private final int GRID_COLUMN_NUM=3;
	@SuppressWarnings("unused")
	private final int SCROLL_CONTENT_WIDTH=1300;
	@SuppressWarnings("unused")
	private final int GRID_WIDTH=155;
	@SuppressWarnings("unused")
	private final int GRID_HEIGHT=194;

	/**
	 * 要素
	 */
	@SuppressWarnings("unused")
	private CharacterImageAdapter mAdapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.premium);

		mScrollBackground=(ScrollView) findViewById(R.id.premium_scroll_background);
		mHscrollBackground=(HorizontalScrollView) findViewById(R.id.premium_hscroll_background);
		mBtnMenu=(Button) findViewById(R.id.premium_btn_menu);
		mCharaView=(CharacterSelectView) findViewById(R.id.premium_charaview);
		mBtnEvent=(Button) findViewById(R.id.premium_btn_event);

		// メニュー用のボタン設定
		setHeaderRightButtonLayout(mBtnMenu);
		setOnClickTransit(mBtnMenu, "MenuActivity");

		mCharaView.setOnCharacterSelectedListener(new OnCharacterSelectedListener() {

			@Override
			public void onSelected(final int i) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener(){
					@Override
					public void onSeComplete() {
						// The index must be from 0 to CHARACTER_NUM-1. The API takes a 1-based
						// number, so i+1 is sent. For example, index 0 requests character 1. The
						// 0-based i is what goes to PremiumListActivity.
						if (i>=0 && i<CommonConst.CHARACTER_NUM) {
							// スチル一覧へ移動
							final GetPremiumXmlData data=new GetPremiumXmlData();
							executeApi(ApiUrlRequest.getGetPremiumUrl(CommonData.getUserId(getApplicationContext()), (i+1))
									, new GetPremiumXmlParser(), data, getApplicationContext(), -1
									, null, new XmlResourceManager.OnXmlDownloadedListener() {

										@Override
										public void onDownloaded() {
											transit("PremiumListActivity"
													, "ExtraPremiumGetPremium", data
													, "ExtraPremiumCharacterNum", i
													, true);
										}
									});
						}
					}
				});
			}

		});

		// イベントリストへ
		mBtnEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener(){
					@Override
					public void onSeComplete() {
						// API GetEventPremiumListへ
						final GetEventPremiumXmlData data=new GetEventPremiumXmlData();
						// The event list request takes only the user id. It passes -1 and no
						// special-error listener, like the character request.
						executeApi(ApiUrlRequest.getGetEventPremiumUrl(CommonData.getUserId(getApplicationContext()))
								, new GetEventPremiumXmlParser(), data, getApplicationContext(), -1
								, null, new XmlResourceManager.OnXmlDownloadedListener() {

									@Override
									public void onDownloaded() {
										// イベント用のプレミアム一覧画面に遷移
										transit("EventPremiumListActivity"
												, "ExtraEventPremiumList", data
												, true);
									}
								});
					}
				});
			}
		});

		// BGMの設定
		setBgmParam(R.raw.bgm_menu, true);
	}

	@Override
	public void onResume() {
	    super.onResume();

	    // スライドショーの開始
	    mSlide=new BackgroundSlide(this,mScrollBackground,mHscrollBackground);
	    mSlide.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel(false) stops the slide without interrupting a step already running. onDestroy
		// releases the same object, which exists only if onResume has run.
		mSlide.cancel(false);
	}

	@Override
	public void onDestroy() {
		mSlide.release();
		super.onDestroy();
	}


}
