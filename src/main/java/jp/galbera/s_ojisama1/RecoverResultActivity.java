/*
 * Shows the life point and stock returned by the charge request, which arrive as
 * ChargeLifepointXmlData, and offers two ways on: the menu or starting work. onCreate fills the
 * text views, or shows "N" when the extra is missing, and then plays a completion sound effect.
 * The work button, after its click sound, asks the server to start work and, once the download
 * finishes, opens WorkActivity with the returned data. The background slide is started in
 * onResume, cancelled in onPause and released in onDestroy.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.ChargeLifepointXmlData;
import jp.galbera.s_ojisama1.net.data.StartWorkXmlData;
import jp.galbera.s_ojisama1.net.parser.StartWorkXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

/**
 * 体力回復結果アクティビティ
 */
public class RecoverResultActivity extends BaseActivity {

    // UI
    private ScrollView mScrollBackground;
    /**
     * The vertical and horizontal containers are passed together to each BackgroundSlide.
     */
    private HorizontalScrollView mHscrollBackground;
    private Button mBtnMenu;
    private TextView mTextPhysical;
    private TextView mTextOwn;
    private Button mBtnWork;
    /**
     * A second menu button in the body, wired the same way as the header button.
     */
    private Button mBtnMenu2;

    // 背景スライド
    private BackgroundSlide mSlide;
    // データ
    private ChargeLifepointXmlData mData;

    /**
     * アクティビティ生成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra key must match the one RecoverActivity uses when it transits here; if nothing
        // is found, mData is null.
        super.onCreate(savedInstanceState);

        // インテントから取り出し（チャージから）
        mData = (ChargeLifepointXmlData) getIntent().getSerializableExtra("ExtraChargeLifepoint");

        // レイアウト
        setContentView(R.layout.recoverresult);

        // UI取得
        mScrollBackground = (ScrollView)findViewById(R.id.recoverresult_scroll_background);
        mHscrollBackground = (HorizontalScrollView) findViewById(R.id.recoverresult_hscroll_background);
        mBtnMenu = (Button)findViewById(R.id.recoverresult_btn_menu);
        mTextPhysical = (TextView)findViewById(R.id.recoverresult_text_physical);
        mTextOwn = (TextView)findViewById(R.id.recoverresult_text_own);
        mBtnWork = (Button)findViewById(R.id.recoverresult_btn_work);
        mBtnMenu2 = (Button)findViewById(R.id.recoverresult_btn_menu2);

        // メニューボタン
        setHeaderRightButtonLayout(mBtnMenu);
        // The header menu button transits directly, with no sound or server step.
        setOnClickTransit(mBtnMenu, "MenuActivity");

        // 仕事を始めるボタン
        mBtnWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SE再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    // Runs after the click sound ends; only then is the start-work request sent.
                    @Override
                    public void onSeComplete() {
                        // XMLデータ発行
                        final StartWorkXmlData data = new StartWorkXmlData();
                        // 仕事開始を要求し、仕事画面に遷移
                        executeApi(ApiUrlRequest.getStartWorkUrl(CommonData.getUserId(getApplicationContext())),
                                new StartWorkXmlParser(),
                                data,
                                getApplicationContext(),
                                -1,
                                null,
                                new XmlResourceManager.OnXmlDownloadedListener() {
                                    @Override
                                    public void onDownloaded() {
                                        // Unlike the menu transitions, this transit is given a
                                        // trailing true along with the start-work data.
                                        transit("WorkActivity", "ExtraStartWork", data, true);
                                    }
                                });
                    }
                });
            }
        });
        // メニューボタン（2）
        setOnClickTransit(mBtnMenu2, "MenuActivity");

        // BGM再生
        setBgmParam(R.raw.bgm_menu, true);

        // 取得した体力・所持量を表示（チャージから受け取った数値を表示）
        if (mData != null) {
            // 体力と所持量の表示
            mTextPhysical.setText(""+mData.getLifePoint());
            // Shows the values after charging, not the ones shown on the previous screen.
            mTextOwn.setText(""+mData.getStock());
        } else {
            // 体力と所持量の表示
            mTextPhysical.setText("N");
            // "N" is displayed when the charge data did not arrive in the intent.
            mTextOwn.setText("N");
        }

        // 終わったらSEを再生
        Se.getInstance().play(getApplicationContext(), R.raw.appli02b, null);
    }

    /**
     * 再開
     */
    @Override
    public void onResume() {
        // Each resume creates a new slide over the two background scroll views.
        super.onResume();

        // 背景のスライド開始
        mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
        // Runs until the cancel in onPause.
        mSlide.execute();
    }

    /**
     * 一時停止
     */
    @Override
    public void onPause() {
        // mSlide is guaranteed to be set here because onResume runs before onPause.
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
        // Release happens before super.onDestroy and assumes onResume has assigned mSlide.
        super.onDestroy();
    }
}
