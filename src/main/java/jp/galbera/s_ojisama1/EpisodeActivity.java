/*
 * Shows the episode screen for the current target. It reads view-story and ending data from the
 * intent, sets a title image for the target, and positions a slide view at the last chapter and
 * story read. The common-part button waits for the R.raw.appli01b cue to complete, fetches premium
 * data, and then opens StoryActivity. The ending data goes with it only when it exists and its
 * mid-flow flag is "true". The background slide is created in onResume, cancelled in onPause and
 * released in onDestroy.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.ResizedImageView;
import jp.galbera.s_ojisama1.gui.episode.EpisodeResourceConst;
import jp.galbera.s_ojisama1.gui.episode.EpisodeSlideView;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetEndingXmlData;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.net.parser.GetPremiumXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;

/**
 * エピソード画面Activityクラス。
 */
public class EpisodeActivity extends BaseActivity
{
/** 背景スライドViews */
private ScrollView      mScrollBackground;
/** 背景スライドViews */
private HorizontalScrollView mHscrollBackground;
/** メニューボタン */
private Button          mBtnMenu;
/** 共通パートボタン */
private Button          mBtnCommon;
/** タイトルImage */
private ResizedImageView mImageTitle;
/** 各話エピソードスライド */
private EpisodeSlideView mSlideView;

/** 背景Slide */
private BackgroundSlide mSlide;

/** 各話エピソード情報 */
private ViewStoryXmlData mData;
/** エンディング情報 */
private GetEndingXmlData mEndingData;


/**
 * Activity初期化処理。
 *
 * @param savedInstanceState 保存されていた画面情報
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // データ受け取り
    mData  = (ViewStoryXmlData)getIntent().getSerializableExtra("ExtraStoryViewStory");
    // The ending data may be absent; the common-part handler checks it for null before it reads
    // the mid-flow flag.
    mEndingData = (GetEndingXmlData)getIntent().getSerializableExtra("ExtraStoryEnding");

    // 画面設定
    this.setContentView(R.layout.episode);

    mScrollBackground  = (ScrollView)findViewById(R.id.episode_scroll_background);
    mHscrollBackground = (HorizontalScrollView)findViewById(R.id.episode_hscroll_background);
    mBtnMenu           = (Button)findViewById(R.id.episode_btn_menu);
    mBtnCommon         = (Button)findViewById(R.id.episode_btn_common);
    mImageTitle        = (ResizedImageView)findViewById(R.id.episode_image_title);
    mSlideView         = (EpisodeSlideView)findViewById(R.id.episode_slideView);

    // The menu button is placed at the right of the header and opens MenuActivity by its class
    // name.
    setHeaderRightButtonLayout(mBtnMenu);
    setOnClickTransit(mBtnMenu, "MenuActivity");

    // タイトルの設定
    int charaNum = CommonData.getTargetId(this) - 1;
    // Target ids start at 1, so charaNum is the id minus one; target 1 uses TITLE[0].
    mImageTitle.setImageResource(EpisodeResourceConst.TITLE[charaNum]);

    // 共通パートの設定
    setTitleRightButtonLayout(mBtnCommon);
    mBtnCommon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // SE再生
            Se.getInstance().play(EpisodeActivity.this, R.raw.appli01b, new OnSeCompleteListener() {
                @Override
                public void onSeComplete() {
                    // プレミアムかどうかを取得し、ストーリーを開始する
                    final GetPremiumXmlData data = new GetPremiumXmlData();
                    // The premium data object is filled by the parser before onDownloaded runs,
                    // and it is then passed to StoryActivity.
                    executeApi(ApiUrlRequest.getGetPremiumUrl(CommonData.getUserId(EpisodeActivity.this),
                            CommonData.getTargetId(EpisodeActivity.this)),
                            new GetPremiumXmlParser(), data,
                            EpisodeActivity.this, -1, null,
                            new XmlResourceManager.OnXmlDownloadedListener() {
                        @Override
                        public void onDownloaded() {
                            // Of the three branches, the ending data is added only when it is
                            // present and getMidFlow equals "true". The other two branches make
                            // the same transit, without the ending data.
                            if (EpisodeActivity.this.mEndingData != null) {
                                if (EpisodeActivity.this.mEndingData.getMidFlow() != null
                                    && EpisodeActivity.this.mEndingData.getMidFlow().equals("true")) {
                                    transit("StoryActivity",
                                        "ExtraStoryViewStory", EpisodeActivity.this.mData,
                                        "ExtraStoryPremium", data,
                                        "ExtraStoryEnding", EpisodeActivity.this.mEndingData,
                                        "ExtraStoryInitialPage", -1,
                                        true);
                                } else {
                                    transit("StoryActivity",
                                        "ExtraStoryViewStory", EpisodeActivity.this.mData,
                                        "ExtraStoryPremium", data,
                                        "ExtraStoryInitialPage", -1,
                                        true);
                                }
                            }  else {
                                transit("StoryActivity",
                                    "ExtraStoryViewStory", EpisodeActivity.this.mData,
                                    "ExtraStoryPremium", data,
                                    "ExtraStoryInitialPage", -1,
                                    true);
                            }
                        }
                    });
                }

            });
        }
    });


    // StoryProgress is a non-static inner class, so it needs an instance of StoryManageConst to be
    // created.
    final StoryManageConst constant = new StoryManageConst();
    final StoryManageConst.StoryProgress progress = constant.new StoryProgress();
    // The last-read story code is decoded into the chapter and story fields of progress, which
    // then set the slide view's starting page.
    StoryManageConst.convertCodeToProgress(mData.getLastReadStory(), progress);
    DebugUtil.log("StoryActivity.onCreate() - progress.chapter = " + progress.chapter + ",progress.story = " + progress.story);

    // スライド状態をセットする
    mSlideView.setPagerParam(progress.chapter, progress.story, mData, mEndingData);

    // BGM再生
    setBgmParam(R.raw.bgm_menu, true);
}

/**
 * Resume時処理。
 */
@Override
public void onResume() {
    super.onResume();

    mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
    mSlide.execute();
}

/**
 * スリープ時、中断タスクの囲う。
 */
@Override
public void onPause() {
    super.onPause();

    mSlide.cancel(false);
}

@Override
public void onDestroy() {
    // The slide is released before super.onDestroy. mSlide is set at this point because onResume
    // always runs before onDestroy.
    mSlide.release();
    super.onDestroy();
}

/**
 * This adjusts the top margin of the common-part button to match the title area, based on screen
 * width and density.
 */
private void setTitleRightButtonLayout(final View viewButton){
    if (viewButton != null) {
        // タイトルのレイアウト調整
        final ViewGroup.MarginLayoutParams btnParams = (ViewGroup.MarginLayoutParams)viewButton.getLayoutParams();
        // The display density is divided by 1.5, so a density of 1.5 gives a factor of 1.
        float logicalDensity = DisplayUtil.getDisplayDesity(this)/1.5f;
        final float refHeaderHeight = 40.0f;
        // The title height scales with screen width at 40 per 800 pixels; a width of 720 gives 36.
        final float marginTop = DisplayUtil.getDisplayWidth(this) * 40.0f / 800;
        // The button is centred against a 40-unit reference height. With width 720 and density 1.5
        // this gives 36/2 − 40×1/2 = −2, so the margin can be negative.
        btnParams.topMargin    = (int)(marginTop/2.0f - (refHeaderHeight * logicalDensity)/2.0f);       // TOPマージン
    }
}

}
