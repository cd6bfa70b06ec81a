/*
 * Shows the present list screen with a sliding background, a menu button, a button for the
 * unclaimed present box and a button for present code entry. The box button waits for its click
 * sound to finish and then calls onClickBox, which asks the server for the current present box
 * through executeApi. The success callback and the special-error callback both transit to
 * PresentBoxActivity under the same extra key. Success passes the filled data and an error passes
 * null, so the next screen must cope with a missing payload. A new background slide is created in
 * each onResume and cancelled in onPause.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.ViewPresentboxXmlData;
import jp.galbera.s_ojisama1.net.parser.ViewPresentboxXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * プレゼントリストアクティビティ
 */
public class PresentListActivity extends BaseActivity {

    // UI
    private ScrollView mScrollBackground;
    /**
     * The vertical and horizontal scroll containers are handed together to each BackgroundSlide
     * built in onResume.
     */
    private HorizontalScrollView mHscrollBackground;
    private Button mBtnMenu;
    private Button mBtnBox;
    private Button mBtnCode;

    // 背景スライド
    private BackgroundSlide mSlide;

    /**
     * アクティビティ生成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウト
        setContentView(R.layout.presentlist);

        // UI取得
        mScrollBackground = (ScrollView)findViewById(R.id.presentlist_scroll_background);
        mHscrollBackground = (HorizontalScrollView)findViewById(R.id.presentlist_hscroll_background);
        mBtnMenu = (Button)findViewById(R.id.presentlist_btn_menu);
        mBtnBox = (Button)findViewById(R.id.presentlist_btn_box);
        mBtnCode = (Button)findViewById(R.id.presentlist_btn_code);

        // メニューボタン
        setHeaderRightButtonLayout(mBtnMenu);
        // The header menu button goes straight to MenuActivity with no server call.
        setOnClickTransit(mBtnMenu, "MenuActivity");

        // 未取得プレゼントBOXボタン
        mBtnBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SE再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    @Override
                    public void onSeComplete() {
                        // Runs only after the click sound has finished, so the server request and
                        // the screen change wait for it.
                        onClickBox();
                    }
                });
            }
        });
        // プレゼントコード入力ボタン
        setOnClickTransit(mBtnCode, "PresentCodeActivity");

        // BGM再生
        setBgmParam(R.raw.bgm_menu, true);
    }

    /**
     * 再開
     */
    @Override
    public void onResume() {
        super.onResume();

        // 背景のスライド開始
        mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
        // Each resume builds its own slide instance, so the one cancelled in onPause is never
        // executed again.
        mSlide.execute();
    }

    /**
     * 一時停止
     */
    @Override
    public void onPause() {
        // Stops the slide started in onResume; mSlide has been assigned by then because onResume
        // always comes before onPause.
        super.onPause();

        // 背景スライド停止
        mSlide.cancel(false);
    }

    /**
     * 未取得プレゼントBOXボタンを押したときのリスナー
     */
    private void onClickBox() {
        // 現在のプレゼントボックス情報を取得
        final ViewPresentboxXmlData data = new ViewPresentboxXmlData();
        // The URL is built from the stored user id, and the parser fills data in place; that is
        // why data is final and is read later inside the callbacks.
        executeApi(ApiUrlRequest.getViewPresentboxUrl(CommonData.getUserId(this)),
                new ViewPresentboxXmlParser(),
                data,
                this,
                DeveloperError.KIND_GET_PRESENTBOX,
                new OnSpecialErrorListener() {
                        // エラーの場合は、サーバから取得できなくてもそのまま次の画面に遷移
                        @Override
                        public void onOccurred() {
                            // エラー
                            DebugUtil.log("PresentListActivity.onClickBox() - プレゼントボックス情報を取得できませんでした");
                            // On failure the box screen still opens, with null under the extra key
                            // instead of data.
                            transit("PresentBoxActivity", "ExtraViewPresentbox", null);
                        }
                }, new XmlResourceManager.OnXmlDownloadedListener() {
                        @Override
                        public void onDownloaded() {
                            // On success the same extra key carries the data the parser has
                            // filled.
                            transit("PresentBoxActivity", "ExtraViewPresentbox", data);
                        }
                });
    }

}
