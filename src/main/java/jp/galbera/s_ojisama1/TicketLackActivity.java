/*
 * Screen shown when the player lacks tickets, offering two ways to continue. The item button plays
 * a sound effect, fetches the user's ticket view from the API, and opens TicketActivity with the
 * parsed ViewTicketXmlData. The shop button goes straight to ShopActivity, and the header button
 * goes to the menu. A character image in its sad variant is chosen from the stored target id, and
 * the background slide runs between resume and pause.
 */
package jp.galbera.s_ojisama1;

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
import jp.galbera.s_ojisama1.net.data.ViewTicketXmlData;
import jp.galbera.s_ojisama1.net.parser.ViewTicketXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

/**
 * チケット不足時に表示される画面.<br>
 * ショップかアイテムにて購入か使用か選択させる
 */
public class TicketLackActivity extends BaseActivity {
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
     * チケット不足を伝えるキャラクター
     */
    private ImageView mImageChara;
    /**
     * 「アイテムで補充する」ボタン
     */
    private Button mBtnItem;
    /**
     * 「課金する」ボタン
     */
    private Button mBtnShop;
    
    /**
     * This screen needs no incoming extras; it fetches everything it passes on itself.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //画面設定
        setContentView(R.layout.ticketlack);
        mScrollBackground = (ScrollView)findViewById(R.id.ticketlack_scroll_background);
        mHscrollBackground = (HorizontalScrollView)findViewById(R.id.ticketlack_hscroll_background);
        mBtnMenu = (Button)findViewById(R.id.ticketlack_btn_menu);
        mImageChara = (ImageView)findViewById(R.id.ticketlack_image_chara);
        mBtnItem = (Button)findViewById(R.id.ticketlack_btn_item);
        mBtnShop = (Button)findViewById(R.id.ticketlack_btn_shop);
        //各種処理設定
        setHeaderRightButtonLayout(mBtnMenu);
        setOnClickTransit(mBtnMenu,"MenuActivity");
        mBtnItem.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //SEを再生後にその後処理を実行
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    
                    @Override
                    public void onSeComplete() {
                        // The parser fills this object, and it is passed on only after the
                        // download completes, so TicketActivity receives current counts.
                        final ViewTicketXmlData data = new ViewTicketXmlData();
                        executeApi(ApiUrlRequest.getViewTicketUrl(CommonData.getUserId(getApplicationContext())),
                                new ViewTicketXmlParser(), 
                                data,
                                getApplicationContext(),
                                -1,
                                null,
                                new XmlResourceManager.OnXmlDownloadedListener() {

                                    @Override
                                    public void onDownloaded() {
                                        // "ExtraViewTicket" is the key TicketActivity reads in its
                                        // onCreate.
                                        transit("TicketActivity", "ExtraViewTicket", data);
                                        
                                    }
                        });
                        
                    }
                });
            }
        });
        // Unlike the item button, this transition makes no API call first.
        setOnClickTransit(mBtnShop, "ShopActivity");
        //キャラクター設定
        int charaNum = CommonData.getTargetId(this) - 1;
        // The stored target id is shifted to a zero-based index, so target id 1 shows character 0,
        // in its KIND_SAD image.
        BackgroundCharacter.display(this, mImageChara,charaNum,BackgroundCharacter.KIND_SAD);
        //BGM設定
        setBgmParam(R.raw.bgm_menu,true);
    }
    @Override
    public void onResume(){
        super.onResume();

        //背景スライド処理
        mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
        // A fresh slide is made on each resume, since onPause cancels the one before it.
        mSlide.execute();

    }
    
    @Override
    public void onPause(){
        super.onPause();
        // The slide is cancelled without interrupting its thread.
        mSlide.cancel(false);
    }
}
