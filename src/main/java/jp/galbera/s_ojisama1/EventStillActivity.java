/*
 * Shows the still image of one premium story passed in the intent and lets the user replay that
 * story. The image is downloaded through ImageResourceManager. A play-button overlay appears when
 * the screen is touched and hides after 3 seconds without a new touch. Releasing the play button
 * saves the story to ev203.dat and starts the novel with the ks file for the story code. The back
 * button picks its destination from the stored event story state: 3 and 4 reload a saved event
 * from ev201.dat or ev202.dat and open the mission download screen. Any other state fetches the
 * premium list again and returns to it.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.constant.EventStoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.premium.LoadingImageView;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ImageResourceManager;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetEventPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.GetEventXmlData;
import jp.galbera.s_ojisama1.net.data.GetEventhistoryXmlData;
import jp.galbera.s_ojisama1.net.parser.GetEventPremiumXmlParser;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.ObjectFileUtil;

/**
 * イベントのStill画像を表示するActivityです。
 */
public class EventStillActivity extends BaseActivity {
    /**
     * When the extra is absent this stays null: no image is downloaded and releasing the play
     * button launches nothing.
     */
    private GetEventPremiumXmlData.Story mStory;

    /** 画像をダウンロードするクラス **/
    private ImageResourceManager mManager;

    /** Screenを戻るボタン */
    private Button mBtnBack;

    /** 再生ボタン */
    private Button mBtnPlay;

    /** StillのImage View */
    private LoadingImageView mImageBackground;

    /** 再生ボタンのレイアウト */
    private LinearLayout mLayout;
    private ImageView mImageView;
    /**
     * Created when the Activity is constructed, so the hide runnable is posted to the main thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    /**
     * True while a hide is scheduled; set by waitToVanish and cleared by vanish.
     */
    private boolean mRunFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStory = (GetEventPremiumXmlData.Story)getIntent().getSerializableExtra(
                      "ExtraStillStoryData");
        setContentView(R.layout.still);

        mImageBackground = (LoadingImageView)findViewById(R.id.still_image_background);
        mLayout = (LinearLayout)findViewById(R.id.still_layout);
        mImageView = (ImageView)findViewById(R.id.still_header);
        mBtnBack = (Button)findViewById(R.id.still_btn_back);
        mBtnPlay = (Button)findViewById(R.id.still_btn_play);
        mImageView.setImageResource(R.drawable.eventstill_header);

        // 背景画像の表示
        if (mStory != null) {
            mManager = new ImageResourceManager();
            ArrayList<LoadingImageView> imageList = new ArrayList<LoadingImageView>();
            imageList.add(mImageBackground);
            mImageBackground.setLoading(-1);

            // ダウンロード
            ArrayList<String> urlList = new ArrayList<String>();
            // Single-entry lists, so the only URL is loaded into the background view.
            urlList.add(mStory.getStillImage());
            mManager.execute(this, getApplicationContext(), imageList, urlList, null);
        }

        setHeaderRightButtonLayout(mBtnBack);

        // 戻るボタン
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b,
                                      new OnSeCompleteListener() {
                    public void onSeComplete() {
                        // The state is read at press time, so it reflects whichever screen last
                        // stored it; for example, the premium list stores 5, which leads to the
                        // default branch.
                        int state = CommonData.getEventStoryState(EventStillActivity.this);
                        switch (state) {
                            case 3:
                                // Loads the object stored under ev201.dat; the cast requires that
                                // file to hold a GetEventXmlData.Event.
                                GetEventXmlData.Event event =
                                    (GetEventXmlData.Event)ObjectFileUtil.load(
                                        EventStillActivity.this, "ev201.dat");
                                transit("EventMissionDownloadActivity",
                                        "ExtraEventOne", event, null,
                                        null, null, null, null, -1,
                                        "EventScenarioIsScenario", true, true);
                                break;
                            case 4:
                                GetEventhistoryXmlData.Event eventHistory =
                                    (GetEventhistoryXmlData.Event)ObjectFileUtil.load(
                                        EventStillActivity.this,
                                        "ev202.dat");
                                transit("EventMissionDownloadActivity",
                                        "ExtraEventOneHistory", eventHistory, null,
                                        null, null, null, null, -1,
                                        "EventScenarioIsScenario", true, true);
                                break;
                            default:
                                // イベント特設画面リスト
                                final GetEventPremiumXmlData data =
                                    new GetEventPremiumXmlData();
                                executeApi(ApiUrlRequest
                                        .getGetEventPremiumUrl(CommonData
                                                               .getUserId(getApplicationContext())),
                                           new GetEventPremiumXmlParser(), data,
                                           getApplicationContext(), -1,
                                           null, new XmlResourceManager.OnXmlDownloadedListener() {
                                    public void onDownloaded() {
                                        transit("EventPremiumListActivity",
                                                "ExtraEventPremiumList", data,
                                                true);
                                    }
                                }
                                          );
                                break;
                        }
                    }
                });
            }
        });

        // 再生ボタン
        mBtnPlay.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int act = event.getAction();

                // The novel launches on release, and the event is consumed by returning true.
                if (act == MotionEvent.ACTION_UP) {
                    if (mStory != null) {
                        // The story is saved to ev203.dat before the launch, and this happens even
                        // when no ks file name is found.
                        ObjectFileUtil.save(EventStillActivity.this, mStory,
                                            "ev203.dat");

                        String lname = CommonData.getLname(EventStillActivity.this);
                        String fname = CommonData.getFname(EventStillActivity.this);

                        NovelLauncher launcher = NovelLauncher.getInstance(EventStillActivity.this);

                        // ksファイル名を設定
                        String ksFileName =
                            EventStoryManageConst.convertManageNoToKsFileName(mStory.getStoryCode());
                        // A story code without a ks file name starts nothing.
                        if (ksFileName != null) {
                            launcher.start(mStory.getStoryCode(), ksFileName, lname, fname, true,
                                           null);
                        }
                    }

                    return true;
                } else if (act == MotionEvent.ACTION_DOWN) {
                    // 押下中に再生ボタンが消えないように
                    if (mRunFlag) {
                        mHandler.removeCallbacks(mRunnable);
                    }

                    Se.getInstance().play(getApplicationContext(), R.raw.appli07b);
                }

                // Returning false leaves the down event to the button's own handling.
                return false;
            }
        });
        setBgmParam(R.raw.bgm_menu, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The overlay starts hidden on every resume, including a return from the novel.
        mLayout.setVisibility(View.INVISIBLE);
    }

    public void onPause() {
        super.onPause();

        // Removes the pending hide so it cannot run while the screen is paused.
        if (mRunFlag) {
            mHandler.removeCallbacks(mRunnable);
        }

        if (mManager != null) {
            // Stops any pending still-image download when the screen leaves the foreground.
            mManager.cancelDownload();
        }
    }

    /**
     * 再生ボタンを表示した後、3秒後に再生ボタンを非表示にします.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Only down events that reach the Activity, i.e. that no child view consumed, show the
        // overlay and restart the timer.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            waitToVanish();
        }

        return false;
    }

    /**
     * 3秒間処理が無い状態にします（3秒後に再生ボタンを非表示にします）.
     */
    private void waitToVanish() {
        mLayout.setVisibility(View.VISIBLE);

        // Built once and reused so that removeCallbacks always matches the instance that was
        // posted.
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                public void run() {
                    vanish();
                }
            };
        }

        // Removing before posting restarts the countdown instead of stacking hides; a touch at 0 s
        // followed by one at 2 s hides the overlay at 5 s.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 3000);
        mRunFlag = true;
    }

    /**
     * 再生ボタンを非表示にします.
     */
    private void vanish() {
        mLayout.setVisibility(View.INVISIBLE);
        mRunFlag = false;
    }
}
