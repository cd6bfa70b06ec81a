/*
 * Shows the ticket and stock counts from the ChargeTicketXmlData that TicketActivity passes in the
 * "ExtraChargeTicket" extra, once tickets have been used. The novel button plays a sound, fetches
 * story progress, decodes the last-read story code, and opens EpisodeActivity. If that code
 * decodes to chapter 9, story 10, it first fetches ending data and passes both results along. A
 * separate sound effect plays once on creation, and the background slide runs between resume and
 * pause.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.ChargeTicketXmlData;
import jp.galbera.s_ojisama1.net.data.GetEndingXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.net.parser.GetEndingXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewStoryXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

/**
 * チケット使用後画面.<br>
 * チケットストックと所持チケットを表示する
 */
public class TicketResultActivity extends BaseActivity {
    
    /**
     * 背景スクロール用<br>
     * (縦スクロール)
     */
    private ScrollView mScrollBackground;
    /**
     * 背景スクロール用<br>
     * (横スクロール)
     */
    private HorizontalScrollView mHscrollBackground;
    /**
     * 背景スクロールを制御するスレッド
     */
    private BackgroundSlide mSlide;
    
    /**
     * 「メニューへ」ボタン
     */
    private Button mBtnMenu;
    /**
     * チケット数を表示するテキスト
     */
    private TextView mTextTicket;
    /**
     * チケットのストック数
     */
    private TextView mTextStock;
    /**
     * 「ノベル」ボタン
     */
    private Button mBtnNovel;
    /**
     * 「メニューへ」ボタン2
     */
    private Button mBtnMenu2;
    
    /**
     * 表示用データ
     */
    private ChargeTicketXmlData mData;
    
    /**
     * mData may be null if the extra is missing; the display code below shows "N" in that case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //表示用データ読み込み
        mData = (ChargeTicketXmlData)getIntent().getSerializableExtra("ExtraChargeTicket");
        //画面設定
        setContentView(R.layout.ticketresult);
        mScrollBackground = (ScrollView)findViewById(R.id.ticketresult_scroll_background);
        mHscrollBackground = (HorizontalScrollView)findViewById(R.id.ticketresult_hscroll_background);
        mBtnMenu = (Button)findViewById(R.id.ticketresult_btn_menu);
        mTextTicket = (TextView)findViewById(R.id.ticketresult_text_ticket);
        mTextStock = (TextView)findViewById(R.id.ticketresult_text_stock);
        mBtnNovel = (Button)findViewById(R.id.ticketresult_btn_novel);
        mBtnMenu2 = (Button)findViewById(R.id.ticketresult_btn_menu2);
        //各種処理設定
        setHeaderRightButtonLayout(mBtnMenu);
        setOnClickTransit(mBtnMenu,"MenuActivity");
        //ボタン設定
        mBtnNovel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SE再生後その後処理実行
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    @Override
                    public void onSeComplete() {
                        // Filled by ViewStoryXmlParser; it is read only inside the download
                        // callback, once parsing has finished.
                        final ViewStoryXmlData data = new ViewStoryXmlData();
                        executeApi(ApiUrlRequest.getViewStoryUrl(CommonData.getUserId(getApplicationContext())), 
                                new ViewStoryXmlParser(), 
                                data, 
                                getApplicationContext(), 
                                -1, 
                                null, 
                                new XmlResourceManager.OnXmlDownloadedListener() {
    
                                    @Override
                                    public void onDownloaded() {
                                        //最終話以外ならこのまま遷移
                                        StoryManageConst.StoryProgress progress = (new StoryManageConst()).new StoryProgress();
                                        // progress is an output parameter, and this call writes
                                        // chapter and story into it from the last-read story code.
                                        // StoryProgress is an inner class, so the line above needs
                                        // a StoryManageConst instance to create it.
                                        StoryManageConst.convertCodeToProgress(data.getLastReadStory(), progress);
                                        // Only this exact pair triggers the extra ending request;
                                        // every other position goes straight to the episode
                                        // screen.
                                        if(progress.chapter == 9 && progress.story == 10) {
                                            //最終話の場合は結末情報を取得してから遷移
                                            final GetEndingXmlData endingData = new GetEndingXmlData();
                                            // This second request is nested inside the first
                                            // callback. That way the story data is already parsed,
                                            // and the transition waits until the ending data has
                                            // also arrived.
                                            executeApi(ApiUrlRequest.getGetEndingUrl(CommonData.getUserId(getApplicationContext())),
                                                    new GetEndingXmlParser(), 
                                                    endingData, 
                                                    getApplicationContext(), 
                                                    -1, 
                                                    null,
                                                    new XmlResourceManager.OnXmlDownloadedListener() {
                                                        @Override
                                                        public void onDownloaded() {
                                                            // Both parsed objects travel together, under
                                                            // "ExtraStoryViewStory" and "ExtraStoryEnding".
                                                            transit("EpisodeActivity",
                                                                    "ExtraStoryViewStory", data,
                                                                    "ExtraStoryEnding", endingData,
                                                                    null, -1, true);
                                                        };
                                                    });
                                        }
                                        else {
                                            // This path sends only the story data, under the same
                                            // "ExtraStoryViewStory" key as the ending path.
                                            transit("EpisodeActivity","ExtraStoryViewStory",data,true);
                                        }
    
                                    }
                        });
                    }
                });
            }
        });
        // The second menu button leads to the same screen as the header button.
        setOnClickTransit(mBtnMenu2, "MenuActivity");
        //BGM設定
        setBgmParam(R.raw.bgm_menu, true);
        //データ表示設定
        if(mData != null) {
            // The counts shown are the post-charge values returned by the charge API, not the ones
            // TicketActivity displayed.
            mTextTicket.setText(mData.getTicket() + "");
            mTextStock.setText(mData.getStock() + "");
        }
        else {
            // "N" marks a missing result object.
            mTextTicket.setText("N");
            mTextStock.setText("N");
        }
        //Se再生処理
        Se.getInstance().play(getApplicationContext(), R.raw.appli02b, null);
        
    }
    @Override
    public void onResume(){
        super.onResume();

        //背景スライド設定
        mSlide = new BackgroundSlide(this,mScrollBackground,mHscrollBackground);
        // A fresh slide is created on every resume, pairing with the cancel in onPause.
        mSlide.execute();


    }
    
    @Override
    public void onPause(){
        super.onPause();
        // Cancelling with false lets the slide stop without interrupting its thread.
        mSlide.cancel(false);
    }
    
}
