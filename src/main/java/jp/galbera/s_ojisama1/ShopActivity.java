/*
 * Shows the shop. Four category labels switch a ShopSlideView between item kinds, arrow buttons
 * page through it, and a purchase button checks coins. The starting kind comes from the
 * SHOP_INITIAL_ITEM_KIND extra and defaults to TICKET, which lets RecoverActivity open the shop on
 * RECOVER. setTextColorOn keeps at most one label orange by first resetting all four to black.
 * Label clicks and the purchase act only after their click sound completes; purchase fetches coin
 * data from the server and opens CoinLackActivity with it. The background slide is tied to
 * onResume, onPause and onDestroy.
 */
package jp.galbera.s_ojisama1;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.ActivityParam;
import jp.galbera.s_ojisama1.constant.ShopItemResourceConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.shop.ShopSlideView;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetCoinXmlData;
import jp.galbera.s_ojisama1.net.parser.GetCoinXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

/**
 * ショップアクティビティ
 * 
 * MEMO インテントから初期画面をアイテム種別で指定（体力回復の時に表示するための情報）
 */
public class ShopActivity extends BaseActivity {

    // UI
    private ScrollView mScrollBackground;
    /**
     * The vertical and horizontal containers are passed together to each BackgroundSlide.
     */
    private HorizontalScrollView mHscrollBackground;
    private Button mBtnMenu;
    private TextView mTextTicket;
    private TextView mTextRecover;
    private TextView mTextStatus;
    private TextView mTextEnding;
    /**
     * The paged item view. Its arrow buttons are attached with setPagerParam before any item kind
     * is set.
     */
    private ShopSlideView mSlideView;
    private Button mArrowLeft;
    private Button mArrowRight;
    /**
     * The listener that runs on a click is the coin-request listener set later in onCreate.
     */
    private Button mBtnPurchase;

    // 背景スライド
    private BackgroundSlide mSlide;

    /**
     * アクティビティ生成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing extra yields TICKET, so the ticket page is the default first slide.
        super.onCreate(savedInstanceState);

        // 初期のスライドをインテントから取り出し
        int kind = getIntent().getIntExtra(ActivityParam.SHOP_INITIAL_ITEM_KIND, ShopItemResourceConst.TICKET);

        // レイアウト
        setContentView(R.layout.shop);

        // UI取得
        mScrollBackground = (ScrollView)findViewById(R.id.shop_scroll_background);
        // This and the other lookups must match the ids in the shop layout.
        mHscrollBackground = (HorizontalScrollView) findViewById(R.id.shop_hscroll_background);
        mBtnMenu = (Button)findViewById(R.id.shop_btn_menu);
        mTextTicket = (TextView)findViewById(R.id.shop_text_ticket);
        mTextRecover = (TextView)findViewById(R.id.shop_text_recover);
        mTextStatus = (TextView)findViewById(R.id.shop_text_status);
        mTextEnding = (TextView)findViewById(R.id.shop_text_ending);
        mSlideView = (ShopSlideView)findViewById(R.id.shop_slideView);
        mArrowLeft = (Button)findViewById(R.id.shop_arrow_left);
        mArrowRight = (Button)findViewById(R.id.shop_arrow_right);
        mBtnPurchase = (Button)findViewById(R.id.shop_btn_purchase);

        // メニューボタン
        setHeaderRightButtonLayout(mBtnMenu);
        // The header menu button transits directly to MenuActivity.
        setOnClickTransit(mBtnMenu, "MenuActivity");

        // チケットボタン
        mTextTicket.setOnClickListener(new View.OnClickListener() {
            // Each category label follows the same pattern: play the sound, then highlight the
            // label and switch the slide kind.
            @Override
            public void onClick(View v) {
                // SE再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    @Override
                    public void onSeComplete() {
                        // スライドをアイテム種類０に
                        setTextColorOn(0);
                        // Label index 0 pairs with TICKET. The index passed to setTextColorOn and
                        // the kind constant are kept in step by hand in each listener.
                        mSlideView.setItemKind(ShopItemResourceConst.TICKET);
                    }
                });
            }
        });
        // 回復ボタン
        mTextRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SE再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    @Override
                    public void onSeComplete() {
                        // スライドをアイテム種類１
                        setTextColorOn(1);
                        // Index 1 pairs with RECOVER, the kind RecoverActivity asks for when stock
                        // is zero.
                        mSlideView.setItemKind(ShopItemResourceConst.RECOVER);
                    }
                });
            }
        });
        // ステータスボタン
        mTextStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SE再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    @Override
                    public void onSeComplete() {
                        // スライドをアイテム種類２
                        setTextColorOn(2);
                        // Index 2 pairs with STATUS.
                        mSlideView.setItemKind(ShopItemResourceConst.STATUS);
                    }
                });
            }
        });
        // エンディングボタン
        mTextEnding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SE再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    @Override
                    public void onSeComplete() {
                        // スライドをアイテム種類３
                        setTextColorOn(3);
                        // Index 3 pairs with ENDING, the last of the four labels.
                        mSlideView.setItemKind(ShopItemResourceConst.ENDING);
                    }
                });
            }
        });

        // スライドに矢印ボタンを設定
        mSlideView.setPagerParam(mArrowLeft, mArrowRight);
        // 初期スライドを設定（インテントで指定がある場合）
        if (kind == ShopItemResourceConst.TICKET) {
            // The initial choice mirrors the label listeners, so the highlighted label always
            // matches the first slide shown.
            setTextColorOn(0);
            mSlideView.setItemKind(ShopItemResourceConst.TICKET);
        } else if (kind == ShopItemResourceConst.RECOVER) {
            // Entered when RecoverActivity passes RECOVER.
            setTextColorOn(1);
            mSlideView.setItemKind(ShopItemResourceConst.RECOVER);
        } else if (kind == ShopItemResourceConst.STATUS) {
            setTextColorOn(2);
            // Plain STATUS opens the slide with no extra argument.
            mSlideView.setItemKind(ShopItemResourceConst.STATUS);
        } else if (kind == 4) {
            // ステータスボタンを選択状態にし、アイテム種類２を第２引数１で表示
            setTextColorOn(2);
            // The literal value 4 is checked here: it highlights the status label and opens STATUS
            // through the two-argument setItemKind with 1.
            mSlideView.setItemKind(ShopItemResourceConst.STATUS,1);
        } else if (kind == ShopItemResourceConst.ENDING) {
            setTextColorOn(3);
            // A kind that matches none of these branches calls neither setTextColorOn nor
            // setItemKind, so no label is highlighted and no slide kind is set.
            mSlideView.setItemKind(ShopItemResourceConst.ENDING);
        }

        // コイン不足画面への遷移を設定（下のリスナーで上書き）
        setOnClickTransit(mBtnPurchase, "CoinLackActivity", "ExtraCoinLackDisplay", 0);
        // コイン購入処理
        mBtnPurchase.setOnClickListener(new View.OnClickListener() {
            // The click runs the coin request path below, not the direct CoinLackActivity transit
            // above.
            @Override
            public void onClick(View v) {
                // SE再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    // Runs after the click sound; the coin request is sent only from here.
                    @Override
                    public void onSeComplete() {
                            // 返し値データ
                            final GetCoinXmlData data = new GetCoinXmlData();
                            // コイン情報を取得し、コイン不足画面に遷移
                            executeApi(ApiUrlRequest.getGetCoinUrl(CommonData.getUserId(getApplicationContext())),
                                    new GetCoinXmlParser(),
                                    data,
                                    getApplicationContext(),
                                    -1,
                                    null,
                                    new XmlResourceManager.OnXmlDownloadedListener() {
                                        @Override
                                        public void onDownloaded() {
                                            // Sends two extras: the coin data under
                                            // ExtranCoinGetCoin and the display value 0 under
                                            // ExtraCoinLackDisplay, the same value the earlier
                                            // transit setup used.
                                            transit("CoinLackActivity", "ExtranCoinGetCoin", data, "ExtraCoinLackDisplay", 0, true);
                                        }
                                    });
                    }
                });
            }
        });
        // BGM再生
        setBgmParam(R.raw.bgm_menu, true);

    }

    /**
     * 再開
     */
    @Override
    public void onResume() {
        // A fresh slide is created on every resume.
        super.onResume();

        // 背景のスライド開始
        mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
        // Runs until onPause cancels it.
        mSlide.execute();
    }

    /**
     * 一時停止
     */
    @Override
    public void onPause() {
        // mSlide has been assigned by onResume before any pause.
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
        // Releases the slide before super.onDestroy and relies on onResume having set mSlide.
        super.onDestroy();
    }

    /**
     * テキストカラー設定ヘルパメソッド
     * @param no 押されたボタン
     */
    private void setTextColorOn(int no) {
        // 一旦色をすべて戻し
        mTextTicket.setTextColor(Color.BLACK);
        // Resetting all four first ensures that only the newly chosen label ends up orange.
        mTextRecover.setTextColor(Color.BLACK);
        mTextStatus.setTextColor(Color.BLACK);
        mTextEnding.setTextColor(Color.BLACK);
        // 色をｵﾚﾝｼﾞにして選択
        final int ORANGE = 0xffff8f22;
        // ORANGE is an opaque ARGB colour. Values 0 to 3 each colour one label; for example, 2
        // makes only the status label orange. Any other value leaves all four labels black.
        switch (no) {
        case 0:mTextTicket.setTextColor(ORANGE);break;
        case 1:mTextRecover.setTextColor(ORANGE);break;
        case 2:mTextStatus.setTextColor(ORANGE);break;
        case 3:mTextEnding.setTextColor(ORANGE);break;
        }
    }
}
