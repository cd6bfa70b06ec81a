/*
 * Shows the mission-cleared screen: the chosen character in its happy pose over a sliding
 * background, with the menu BGM and an entry sound effect. When the launching intent carries a
 * mission number, the screen also records that mission as cleared. The novel button plays a click
 * sound, then downloads view-story data for the stored user id and moves to EpisodeActivity once
 * that data is filled. The background slide is created on every resume and cancelled on every
 * pause, so onPause relies on onResume having set mSlide first.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import jp.galbera.s_ojisama1.anim.BackgroundCharacter;
import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.net.parser.ViewStoryXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

public class MissionResultActivity extends BaseActivity {
    private ScrollView mScrollBackground;
    private HorizontalScrollView mHscrollBackground;
    private Button mBtnMenu;
    private Button mBtnNovel;
    private ImageView mImageChara;

    private BackgroundSlide mSlide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // -1 marks a launch without ExtraMissionNum; the clear flag at the end of onCreate is only
        // written for values of 0 or more.
        int missionNum = intent.getIntExtra("ExtraMissionNum", -1);

        setContentView(R.layout.missionresult);

        mScrollBackground = (ScrollView) findViewById(R.id.missionresult_scroll_background);
        mHscrollBackground = (HorizontalScrollView) findViewById(R.id.missionresult_hscroll_background);
        mBtnMenu = (Button) findViewById(R.id.missionresult_btn_menu);
        mImageChara = (ImageView) findViewById(R.id.missionresult_image_chara);
        mBtnNovel = (Button) findViewById(R.id.missionresult_btn_novel);

        setHeaderRightButtonLayout(mBtnMenu);
        setOnClickTransit(mBtnMenu, "MenuActivity");
        setOnClickTransit(mBtnNovel, "novel.MainActivity");

        mBtnNovel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // SE再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    public void onSeComplete() {
                        // 次の画面に遷移
                        final ViewStoryXmlData data = new ViewStoryXmlData();

                        // The data object is filled during the download and read only inside
                        // onDownloaded, so it is complete when passed on. The -1 and null take the
                        // slots where NameActivity passes a DeveloperError kind and an
                        // OnSpecialErrorListener, so no special-error handler is given here.
                        executeApi(ApiUrlRequest.getViewStoryUrl(CommonData.getUserId(getApplicationContext())), new ViewStoryXmlParser(),
                                data, getApplicationContext(), -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
                                    public void onDownloaded() {
                                        transit("EpisodeActivity", "ExtraStoryViewStory", data, true);
                                    }
                                });
                    }
                });
            }
        });

        // Target ids are stored 1-based while the character index is 0-based; for example, target
        // id 3 gives index 2. The same index picks the picture and keys the clear flag below.
        int userChara = CommonData.getTargetId(this) - 1;
        BackgroundCharacter.display(this, mImageChara, userChara, BackgroundCharacter.KIND_HAPPY);

        setBgmParam(R.raw.bgm_menu, true);
        Se.getInstance().play(this, R.raw.appli08);

        // ミッションのクリア状態のフラグをセット（ExtraMissionNumが設定されていた場合のみ）
        if (missionNum >= 0) {
            CommonData.setMissionClearFlag(this, userChara, missionNum, true);
        }
    }

    public void onResume() {
        super.onResume();
        // A fresh BackgroundSlide is built on each resume because the previous one was cancelled
        // in onPause.
        mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
        mSlide.execute();
    }

    public void onPause() {
        super.onPause();
        mSlide.cancel(false);
    }
}
