/*
 * Shows the player's ticket count and stock, taken from the ViewTicketXmlData passed in the
 * "ExtraViewTicket" extra, and lets them choose how many stocked tickets to use. onCreate fills a
 * spinner with the choices 1 to n, where n is bounded both by the room left below
 * CommonConst.TICKET_CHARGE_MAX and by the stock; when nothing can be charged it shows a single
 * "0" instead. After its sound effect, the charge button either calls the charge API and opens
 * TicketResultActivity with the parsed result, or opens ShopActivity when isChargeBtn was cleared.
 * A BackgroundSlide is created on each resume, cancelled on pause and released on destroy.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.ChargeTicketXmlData;
import jp.galbera.s_ojisama1.net.data.ViewTicketXmlData;
import jp.galbera.s_ojisama1.net.parser.ChargeTicketXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

/**
 * チケットの選択画面.<br>
 * チケットの使用枚数を選択する
 */
public class TicketActivity extends BaseActivity {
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
     * チケットストックを表示するテキスト
     */
    private TextView mTextStock;
    /**
     * チケットのプルダウン
     */
    private Spinner mSpinner;
    /**
     * チケットの使用ボタン
     */
    private Button mBtnCharge;
    
    /**
     * プルダウンのデータ
     */
    private ArrayAdapter<String> mAdapter;
    /**
     * ボタンの制御<br>
     * false:購入(ショップへ移動)
     */
    private boolean isChargeBtn;
    
    /**
     * 表示用データ
     */
    private ViewTicketXmlData mData;
    
    /**
     * The intent extra is read before any view is set up, because both the text fields and the
     * spinner contents below depend on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //表示データ設定
        mData = (ViewTicketXmlData)getIntent().getSerializableExtra("ExtraViewTicket");
        //画面設定
        setContentView(R.layout.ticket);
        mScrollBackground = (ScrollView)findViewById(R.id.ticket_scroll_background);
        mHscrollBackground = (HorizontalScrollView)findViewById(R.id.ticket_hscroll_background);
        mBtnMenu = (Button)findViewById(R.id.ticket_btn_menu);
        mTextTicket = (TextView)findViewById(R.id.ticket_text_ticket);
        mTextStock = (TextView)findViewById(R.id.ticket_text_stock);
        mSpinner = (Spinner)findViewById(R.id.ticket_spinner);
        mBtnCharge = (Button)findViewById(R.id.ticket_btn_charge);
        //各種処理設定
        setHeaderRightButtonLayout(mBtnMenu);
        setOnClickTransit(mBtnMenu,"MenuActivity");
        //ボタン動作設定
        mBtnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SE再生後その後処理実行
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    @Override
                    public void onSeComplete() {
                        //使用可能ならチケットを使用して結果画面へ、そうでなければショップへ遷移
                        if(isChargeBtn) {
                            // This object starts empty, is filled by ChargeTicketXmlParser, and is
                            // only handed on once the download listener fires.
                            final ChargeTicketXmlData data = new ChargeTicketXmlData();
                            // Spinner positions are zero-based while the entries start at "1", so
                            // the third entry (position 2) requests 3 tickets. The "0" entry never
                            // reaches this call: the button is either disabled or isChargeBtn is
                            // false whenever it is shown.
                            executeApi(ApiUrlRequest.getChargeTicketUrl(
                                    CommonData.getUserId(getApplicationContext()),
                                    mSpinner.getSelectedItemPosition() + 1),
                                    new ChargeTicketXmlParser(),
                                    data,
                                    getApplicationContext(),
                                    -1,
                                    null,
                                    new XmlResourceManager.OnXmlDownloadedListener() {

                                        @Override
                                        public void onDownloaded() {
                                            // The result goes under "ExtraChargeTicket", the key
                                            // TicketResultActivity reads.
                                            transit("TicketResultActivity", "ExtraChargeTicket", data);

                                        }
                                    });

                        }
                        else {
                            transit("ShopActivity");
                        }
                    }
                });
            }
        });
        //Spinner設定
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item); 
        // Only the adapter is set up here; its items are added below, after the data checks.
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //BGM設定
        setBgmParam(R.raw.bgm_menu,true);
        //データ表示設定
        if(mData != null) {
            // Appending an empty string turns the count into text before it is displayed.
            mTextTicket.setText(mData.getTicket() + "");
            mTextStock.setText(mData.getStock() + "");
        }
        else {
            // "N" is shown when the screen was opened without ticket data.
            mTextTicket.setText("N");
            mTextStock.setText("N");
        }
        //プルダウンの内容を設定
        isChargeBtn = true;
        // isChargeBtn is reset to true first, so only the zero-stock branch below switches the
        // button to the shop. With no data, or with tickets already at the maximum, the button is
        // simply disabled.
        if(mData == null || mData.getTicket() >= CommonConst.TICKET_CHARGE_MAX) {
            mAdapter.add("0");
            mBtnCharge.setEnabled(false);
        }
        else {
            mBtnCharge.setEnabled(true);
            //ストックが存在する場合は枚数に合わせて表示
            if(mData.getStock() > 0) {
                // The loop stops at whichever limit is smaller. For example, with room for 3 more
                // tickets and a stock of 1, the break fires at i == 1, so the only entry is "1".
                for(int i=0;i<CommonConst.TICKET_CHARGE_MAX-mData.getTicket();i++) {
                    if(i == mData.getStock()) {
                        break;
                    }
                    mAdapter.add((i + 1) + "");
                }
            }
            //ストックが存在しない場合はボタンをショップへの遷移に切り替える
            else {
                // With no stock, the same button is reused as a shop link: its image changes and
                // isChargeBtn becomes false, so the listener above opens ShopActivity.
                mAdapter.add("0");
                mBtnCharge.setBackgroundResource(R.drawable.ticket_btn_shop);
                isChargeBtn = false;
            }
        }
        //adapterとspinnerを関連付ける
        mSpinner.setAdapter(mAdapter);
        
    }
    @Override
    public void onResume(){
        super.onResume();

        //背景スライド設定
        mSlide = new BackgroundSlide(this,mScrollBackground,mHscrollBackground);
        // A new slide is built on every resume because onPause cancels the previous one.
        mSlide.execute();

    }
    
    @Override
    public void onPause(){
        super.onPause();
        // Passing false lets the running slide stop without interrupting its thread.
        mSlide.cancel(false);
    }
    
    @Override
    public void onDestroy() {
        // This relies on onResume having assigned mSlide at least once.
        mSlide.release();
        
        super.onDestroy();
    }
}
