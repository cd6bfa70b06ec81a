/*
 * Shows the life point and item stock passed in from the previous screen, plus a consume button
 * whose role depends on those values. onCreate reads the ViewLifepointXmlData extra and displays
 * its values, or "N" when the extra is absent. It then sets isConsumeBtn, the button's enabled
 * state and its background. On a click, after the sound effect, a true isConsumeBtn sends a charge
 * request and opens RecoverResultActivity with the returned data; a false one opens ShopActivity
 * on the recover item kind. The background slide follows onResume, onPause and onDestroy.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.ActivityParam;
import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.constant.ShopItemResourceConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.ChargeLifepointXmlData;
import jp.galbera.s_ojisama1.net.data.ViewLifepointXmlData;
import jp.galbera.s_ojisama1.net.parser.ChargeLifepointXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

/**
 * 体力回復アクティビティ
 */
public class RecoverActivity extends BaseActivity {

    // UI
    private ScrollView mScrollBackground;
    private HorizontalScrollView mHscrollBackground;
    private Button mBtnMenu;
    private TextView mTextPhysical;
    private TextView mTextOwn;
    /**
     * Acts as a consume button or a go-to-shop button depending on isConsumeBtn, which onCreate
     * sets.
     */
    private Button mBtnConsume;

    // 背景スライド
    private BackgroundSlide mSlide;
    // データ
    private ViewLifepointXmlData mData;

    // スピナのアダプタ
    private ArrayAdapter<String> mAdapter;
    // 消費ボタンの押下状態
    private boolean isConsumeBtn; // 初期処理で設定

    /**
     * アクティビティ生成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent extra may be missing, so mData can be null, and every later use checks for
        // that.
        super.onCreate(savedInstanceState);

        // インテントから取り出し
        mData = (ViewLifepointXmlData) getIntent().getSerializableExtra("ExtraViewLifepoint");

        // レイアウト
        setContentView(R.layout.recover);

        // UI取得
        mScrollBackground = (ScrollView)findViewById(R.id.recover_scroll_background);
        mHscrollBackground = (HorizontalScrollView) findViewById(R.id.recover_hscroll_background);
        mBtnMenu = (Button)findViewById(R.id.recover_btn_menu);
        mTextPhysical = (TextView)findViewById(R.id.recover_text_physical);
        mTextOwn = (TextView)findViewById(R.id.recover_text_own);
        mBtnConsume = (Button)findViewById(R.id.recover_btn_consume);

        // メニューボタン
        setHeaderRightButtonLayout(mBtnMenu);
        // Same menu wiring as the other screens: header layout, then a direct transit.
        setOnClickTransit(mBtnMenu, "MenuActivity");

        // 消費ボタン
        mBtnConsume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SE再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    @Override
                    public void onSeComplete() {
                        // isConsumeBtn is read at click time, after onCreate has fixed it. It is
                        // false only when life is below the maximum and stock is zero; in every
                        // other case it is true.
                        if (isConsumeBtn) {
                            // 消費可能な場合
                            // 返し値データ
                            final ChargeLifepointXmlData data = new ChargeLifepointXmlData();
                            // サーバに回復要求を行い、取得してから、次のアクティビティに遷移、体力回復をして貰う
                            executeApi(ApiUrlRequest.getChargeLifepointUrl(CommonData.getUserId(getApplicationContext())),
                                    new ChargeLifepointXmlParser(),
                                    data,
                                    getApplicationContext(),
                                    -1,
                                    null,
                                    new XmlResourceManager.OnXmlDownloadedListener() {
                                        @Override
                                        public void onDownloaded() {
                                            // Forwards the charge result under the key that
                                            // RecoverResultActivity reads.
                                            transit("RecoverResultActivity", "ExtraChargeLifepoint", data);
                                        }
                                    });
                        } else {
                            // 消費不可能な場合はショップアクティビティに遷移（２番目のアイテム種類で初期画面を設定）
                            transit("ShopActivity", ActivityParam.SHOP_INITIAL_ITEM_KIND, Integer.valueOf(ShopItemResourceConst.RECOVER));
                        }
                    }
                });
            }
        });

        // アダプタ作成
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        // Entries are added below according to the stock count; there is always at least one
        // entry.
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // BGM再生
        setBgmParam(R.raw.bgm_menu, true);

        // 取得した体力・所持量を表示
        if (mData != null) {
            // 体力と所持量の表示
            mTextPhysical.setText(""+mData.getLifePoint());
            // Concatenating with an empty string turns the numeric values into text for the views.
            mTextOwn.setText(""+mData.getStock());
        } else {
            // 体力と所持量の表示
            mTextPhysical.setText("N");
            // "N" marks that no life point data arrived in the intent.
            mTextOwn.setText("N");
        }

        // ボタン押下状態の初期化
        isConsumeBtn = true;

        // 体力ゲージ最大値確認と所持数確認処理
        if ((mData != null) && (mData.getLifePoint() < CommonConst.PHYSICAL_RECOVER_MAX)) {
            // 消費可能
            mBtnConsume.setEnabled(true);
            // 所持量確認
            if (mData.getStock() > 0) {
                // 所持量の数だけ選択肢を追加
                for(int i=0;i<mData.getStock();i++) {
                    // Entries start at 1. For example, stock 3 gives "1", "2", "3".
                    mAdapter.add(""+(i+1));
                }
            } else {
                // 所持量0の場合、店で購入して貰う
                mAdapter.add("0"); // 最低限１つアイテムは必要
                // Zero stock: the button stays enabled but shows the shop image, and the false
                // flag below sends a click to ShopActivity instead of consuming.
                mBtnConsume.setBackgroundResource(R.drawable.ticket_btn_shop);
                // This is the only place the flag is set to false.
                isConsumeBtn = false;
            }
        } else {
            // 体力ゲージMAXのため消費不可
            mAdapter.add("0"); // 最低限１つアイテムは必要
            // Reached when life is at or above PHYSICAL_RECOVER_MAX or when mData is null. For
            // example, life equal to the maximum lands here. The button is disabled, so it cannot
            // be clicked even though isConsumeBtn stays true.
            mBtnConsume.setEnabled(false);
        }
    }

    /**
     * 再開
     */
    @Override
    public void onResume() {
        super.onResume();

        // 背景のスライド開始
        mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
        // A fresh slide is built on every resume, replacing the one cancelled in onPause.
        mSlide.execute();
    }

    /**
     * 一時停止
     */
    @Override
    public void onPause() {
        // mSlide is set in onResume, which always runs before onPause.
        super.onPause();

        // 背景スライド停止
        mSlide.cancel(false);
    }

    /**
     * 破棄
     */
    @Override
    public void onDestroy() {
        // 背景スライドを解放
        mSlide.release();
        // The slide is released before the superclass teardown. This relies on onResume having run
        // at least once, because mSlide is assigned only there.
        super.onDestroy();
    }
}
