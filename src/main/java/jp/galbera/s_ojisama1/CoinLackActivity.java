/*
 * Shows the coin-shortage screen, where the player sees their coin count, buys coins through a
 * pager and can open reward offer walls. onCreate reads a title flag and a GetCoinXmlData from the
 * starting intent, sets the title image and coin text, and wires the menu, notice and reward
 * buttons. The notice and reward popups are built inside a sound-effect completion callback, so
 * they appear only after the sound ends. onResume starts a new background slide and creates the
 * BillingLauncher once, then hands it, the arrows, the coin text and the title to CoinSlideView.
 * onPause cancels the slide and onDestroy finalizes billing and releases the slide. The back key
 * hides one showing popup at a time before it leaves the screen.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.CAReward_Media.CARMIntent;
import jp.co.eeline.eeafsdk.EeafSdkMain;
import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.billing.BillingLauncher;
import jp.galbera.s_ojisama1.constant.AppDriverConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.ListContentPopup;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.gui.ResizedImageView;
import jp.galbera.s_ojisama1.gui.RewardSelectPopup;
import jp.galbera.s_ojisama1.gui.coin.CoinSlideView;
import jp.galbera.s_ojisama1.net.data.GetCoinXmlData;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;

import net.jalnedor.appdriver.sdk.ADAService;

/**
 * コイン切れ画面
 */
public class CoinLackActivity extends BaseActivity
{
    // GUIコンポーネント
    private ScrollView mScrollBackground;
    private HorizontalScrollView mHscrollBackground;
    private Button mBtnMenu;
    private ResizedImageView mImageTitle;
    private Button mBtnNotice;
    private TextView mTextCoin;
    private Button mBtnReward;
    private CoinSlideView mSlideView;
    private Button mArrowLeft;
    private Button mArrowRight;
    
    // ポップアップ
    private Popup mCoinCompletionPopup;
    /**
     * The notice popup is rebuilt on every notice press, while the reward popup is built on the
     * first press and reused. onBackPressed checks all three popups.
     */
    private ListContentPopup mNoticePopup;
    private RewardSelectPopup mRewardSelectPopup;
    
    // 背景スライダー
    private BackgroundSlide mSlide;
    
    // パラメータデータ
    private GetCoinXmlData mData;
    
    // 課金ライブラリ
    private BillingLauncher mBilling;
	
	// 注意事項テキスト 
	private final String NOTICE_MESSAGE =
			"コイン購入に関しまして、さまざまな理由により購入できないケースが御座います。\n"
					+ "購入できない場合は、下記ケースをご確認の上、再度お試しいただけますと幸いで御座います。\n\n\n"
					+ "①google側でクレジットカードが保留になっている\n"
					+ "複数回に渡り連続してクレジットにて決済をされた場合、不正防止の為google側で決済が保留になるケースが御座います。6時間\uff5e24時間程度待っていただいた後、ご購入いただけますと幸いで御座います。\n"
					+ "※1日に何度も購入される予定がある場合、まとめてご購入いただけますと幸いで御座います。\n\n\n"
					+ "②キャリア決済の上限額に達している。\n"
					+ "キャリア決済を使用されている場合、キャリアの月額上限額を超えている場合購入ができなくなるケースが御座います。詳細はキャリアへお問い合わせいただけますと幸いで御座います。\n\n\n"
					+ "③「アプリ内課金がサポートされていません」のポップアップが出て購入が出来ない。\n"
					+ "しばらくお時間を待っていただいた後に、コイン購入ボタンを押していただけますと幸いで御座います。\n"
					+ "※wifiとキャリア回線を切り替えた場合に稀に起こる可能性が御座います。\n";
    
    /*--- AndroidFramework ---*/
    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The display flag defaults to 1 when the extra is absent, so the shortage title is shown
        // unless the sender passes 0 explicitly.
        Intent intent = getIntent();

        // パラメータ取得
        int isDisplay = intent.getIntExtra("ExtraCoinLackDisplay", 1);
        // The key must match the one the sender uses. If the extra is missing, mData stays null
        // and the coin text falls back to "N".
        mData = (GetCoinXmlData) intent.getSerializableExtra("ExtranCoinGetCoin");

        // ビュー設定
        setContentView(R.layout.coinlack);

        // GUIコンポーネント取得
        mScrollBackground = (ScrollView) findViewById(R.id.coinlack_scroll_background);
        mHscrollBackground = (HorizontalScrollView) findViewById(R.id.coinlack_hscroll_background);
        mBtnMenu = (Button) findViewById(R.id.coinlack_btn_menu);
        mImageTitle = (ResizedImageView) findViewById(R.id.coinlack_image_title);
        mBtnNotice = (Button) findViewById(R.id.coinlack_btn_notice);
        mTextCoin = (TextView) findViewById(R.id.coinlack_text_coin);
        mBtnReward = (Button) findViewById(R.id.coinlack_btn_reward);
        mSlideView = (CoinSlideView) findViewById(R.id.coinlack_slideView);
        mArrowLeft = (Button) findViewById(R.id.coinlack_arrow_left);
        mArrowRight = (Button) findViewById(R.id.coinlack_arrow_right);
        
        // タイトルバー設定
        if (isDisplay != 0)
        {
            // Any non-zero flag, such as the default 1, selects the shortage title. Only 0 selects
            // the normal title.
            mImageTitle.setImageResource(R.drawable.coinlack_title_lack);
        }
        else
        {
            mImageTitle.setImageResource(R.drawable.coinlack_title_normal);
        }
        if (mData != null)
        {
            // Concatenating with the empty string turns the int count into text, so 25 coins
            // displays as "25".
            mTextCoin.setText("" + mData.getCoin());
        }
        else
        {
            mTextCoin.setText("N");
        }
        
        // メニューボタンを配置
        setHeaderRightButtonLayout(mBtnMenu);
        // Tapping the menu button goes to MenuActivity, which is named here by a class-name string
        // that BaseActivity resolves.
        setOnClickTransit(mBtnMenu, "MenuActivity");
        
        // 注意ボタンを配置
        setTitleRightButtonLayout(mBtnNotice);
        // The popup is created in the completion callback, so it shows only after the sound
        // finishes. Each press builds a fresh ListContentPopup with NOTICE_MESSAGE as its body.
        mBtnNotice.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // SEの再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener()
                {
                    @Override
                    public void onSeComplete()
                    {
                        // 注意事項ポップアップ生成
                        mNoticePopup = new ListContentPopup(CoinLackActivity.this, new PopupListener()
                        {
                            @Override
                            public void onClickYes(View v)
                            {
                                // The listener hides the field's current popup, which is the
                                // instance just built because the field is reassigned on every
                                // press.
                                mNoticePopup.hide();
                            }
                        }, "", "", NOTICE_MESSAGE, false);
                        
                        // 注意事項ポップアップ表示
                        mNoticePopup.switchShow();
                    }
                });
            }
        });
        
        // 報酬選択ボタンを配置
        mBtnReward.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // SEの再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener()
                {
                    @Override
                    public void onSeComplete()
                    {
                        // 報酬選択ポップアップ生成
                        if (mRewardSelectPopup == null)
                        {
                            // The null check keeps one reward popup for the life of the activity.
                            // Its two listener methods forward to the private transit methods
                            // below.
                            mRewardSelectPopup =
                                    new RewardSelectPopup(CoinLackActivity.this, new RewardSelectPopup.RewardSelectPopupListener()
                                    {
                                        @Override
                                        public void transitCAReward()
                                        {
                                            CoinLackActivity.this.transitCAReward();
                                        }
                                        
                                        @Override
                                        public void transitAppDriver()
                                        {
                                            CoinLackActivity.this.transitAppDriver();
                                        }
                                    });
                        }
                        
                        // 報酬選択ポップアップ表示
                        mRewardSelectPopup.switchShow();
                    }
                });
            }
        });
        
        // BGMの再生
        setBgmParam(R.raw.bgm_menu, true);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // 背景アニメーションの開始
        mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
        // A new slide is created on every resume because onPause cancels the previous one.
        mSlide.execute();

        // 課金ライブラリ初期化
        if (mBilling == null)
        {
            // The null guard makes billing initialize only on the first resume. The same instance
            // is passed to the slide view on every resume and is finalized in onDestroy.
            mBilling = new BillingLauncher();
            mBilling.init(this);
        }

        // パラメータ設定
        mSlideView.setPagerParam(mArrowLeft, mArrowRight, mTextCoin, mImageTitle, mBilling);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause()
    {
        // The background slide started in onResume is cancelled here so it does not keep running
        // while the screen is not in front.
        super.onPause();

        // 背景アニメーションの停止
        mSlide.cancel(false);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        // 課金ライブラリ終了処理
        if (mBilling != null)
        {
        	// Billing is finalized only if onResume created it. The slide is released next, and
        	// the superclass teardown runs last.
        	mBilling.finalize();
        }

        // 背景アニメーションの破棄
        mSlide.release();

        super.onDestroy();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        DebugUtil.log("CoinLackActivity.onBackPressed() - start");

        // ポップアップ表示中は、それを消す
        if (mCoinCompletionPopup != null && mCoinCompletionPopup.isShowing())
        {
            // Popups are checked in a fixed order: purchase completion, then notice, then reward
            // selection. One back press hides only the first one found showing.
            DebugUtil.log("CoinLackActivity.onBackPressed() - mCoinCompletionPopup hide");
            mCoinCompletionPopup.hide();
        }
        else if (mNoticePopup != null && mNoticePopup.isShowing())
        {
            DebugUtil.log("CoinLackActivity.onBackPressed() - mNoticePopup hide");
            mNoticePopup.hide();
        }
        else if (mRewardSelectPopup != null && mRewardSelectPopup.isShowing())
        {
            DebugUtil.log("CoinLackActivity.onBackPressed() - mRewardSelectPopup hide");
            mRewardSelectPopup.hide();
        }
        else
        {
            // The activity's normal back handling runs only when none of the three popups is
            // showing.
            super.onBackPressed();
        }
    }

    /*--- EventListener ---*/

    /**
     * コインGUI更新メソッド
     *
     * @param coin
     *            所持コイン数
     */
    public void setCoinText(String coin)
    {
        // The null guard lets callers update the count before the views are looked up, or after
        // they are gone, without failing.
        if (mTextCoin != null)
        {
            mTextCoin.setText(coin);
        }
    }

    /**
     * コイン購入完了ポップアップ表示メソッド
     *
     * @param kind
     *            購入種別
     */
    public void showCoinCompletionPopup(int kind)
    {
        int resId;

        // 購入種別から画像と価格を決定
        int price;
        // The kind picks a completion image and the price reported to the conversion call. For
        // example, kind 3 gives popup_coin_1100 with price 1000, and any kind outside 1–7, such as
        // 0 or 8, falls to popup_coin_100 with price 100.
        switch (kind)
        {
            case 1:
                resId = R.drawable.popup_coin_300;
                price = 300;
                break;
            case 2:
                resId = R.drawable.popup_coin_500;
                price = 500;
                break;
            case 3:
                resId = R.drawable.popup_coin_1100;
                price = 1000;
                break;
            case 4:
                resId = R.drawable.popup_coin_2300;
                price = 2000;
                break;
            case 5:
                resId = R.drawable.popup_coin_3500;
                price = 3000;
                break;
            case 6:
                resId = R.drawable.popup_coin_6000;
                price = 5000;
                break;
            case 7:
                resId = R.drawable.popup_coin_13000;
                price = 10000;
                break;
            default:
                resId = R.drawable.popup_coin_100;
                price = 100;
                break;
        }
        
        // The conversion is sent on every call, with event "7" and the price chosen above, before
        // the popup is built.
        EeafSdkMain.sendConversion(this, "7", "", price);
        DebugUtil.log("CoinLackActivity#showCoinCompletionPopup - eeafSendConversion eeafNum=7, price=" + price);

        // ポップアップ生成
        mCoinCompletionPopup = new Popup(this, Popup.KIND_BUTTON_ONE, resId, R.drawable.popup_btn_ok, -1,
                new PopupListener()
                {
                    // Each call replaces mCoinCompletionPopup with a new popup, so this hides the
                    // one most recently shown.
                    @Override
                    public void onClickYes(View v)
                    {
                        // ポップアップを閉じる
                        mCoinCompletionPopup.hide();
                    }
                });

        // 生成したポップアップを表示
        mCoinCompletionPopup.switchShow();
    }

    /**
     * タイトルバー内右ボタンレイアウト
     *
     * @param view
     *            対象ビュー
     */
    private void setTitleRightButtonLayout(View view)
    {
        if (view != null)
        {
            // The cast requires the view's layout params to be margin-capable, which depends on
            // the parent layout in coinlack.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            final int imgHeight = 36;
            float paramScale = 1.5f;
            float scale = DisplayUtil.getDisplayDesity(this) / paramScale;
            int topSpace = 0;
            // The button is centred vertically in a title bar 49 units tall on an 800-wide basis.
            // Example: at density 1.5 the scale is 1.0, and at width 800 the result is 49 × 800 /
            // 800 / 2 = 24.5 minus 36 × 1.0 / 2 = 18, which truncates to 6. topSpace is 0, so the
            // first term adds nothing.
            lp.topMargin = (int) (topSpace * scale + 49.0f * DisplayUtil.getDisplayWidth(this) / 800.0f / 2.0f
                    - imgHeight * scale / 2.0f);
        }
    }

    /**
     * Reached only through the reward popup's transitCAReward callback.
     */
    private void transitCAReward()
    {
        // The CARMIntent activity receives its media and owner ids, the user id from CommonData, a
        // page URL, the API and app keys, and a loading message, all as string extras.
        Intent intent = new Intent(this, CARMIntent.class);
        intent.putExtra("m_id", "YOUR_MEDIA_ID");
        intent.putExtra("m_owner_id", "YOUR_OWNER_ID");
        intent.putExtra("user_id", CommonData.getUserId(getApplicationContext()));
        intent.putExtra("url", "http://car.mobadme.jp/spg/spnew/YOUR_OWNER_ID/YOUR_MEDIA_ID/index.php");
        intent.putExtra("api_key", "YOUR_API_KEY");
        intent.putExtra("app_key", "YOUR_APP_KEY");
        intent.putExtra("loading_msg", "Now Loading...");

        startActivity(intent);
    }

    private void transitAppDriver()
    {
        DebugUtil.log("CoinLackActivity.onCreate() - getUserId = " + CommonData.getUserId(this));
        // Reached through the reward popup's transitAppDriver callback. It opens the ADAService
        // offer wall with the media id from AppDriverConst and the same user id the other offer
        // path sends.
        ADAService.openOfferWall(this, AppDriverConst.getMediaId(),
                CommonData.getUserId(this));
    }
}
