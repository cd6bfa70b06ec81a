/*
 * Shows a list of description titles over a sliding background and opens a popup for the row the
 * user taps. The rows come from DescriptionResourceConst.TITLE through the inner adapter. The tap
 * handler waits for the R.raw.appli01b cue to complete, then calls showDescriptionPopup with the
 * row position. Rows 0 and 1 open a text popup, and later rows open an image popup from
 * RES_ID_CONTENT. The background slide is created in onResume and cancelled in onPause. Back
 * closes whichever popup is showing before it leaves the screen.
 */
package jp.galbera.s_ojisama1;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.DescriptionResourceConst;
import jp.galbera.s_ojisama1.constant.UserPolicyConst;
import jp.galbera.s_ojisama1.gui.ListContentPopup;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * 説明画面Activityクラス。
 */
public class DescriptionActivity extends BaseActivity
{
/** 背景スライドViews */
private ScrollView      mScrollBackground;
/** 背景スライドViews */
private HorizontalScrollView mHscrollBackground;
/** メニューボタン */
private Button          mBtnMenu;
/** コンテンツ一覧 */
private ListView        mListDescription;
/** コンテンツ一覧Adabter */
private DescriptionAdapter mAdapter;
/** 背景Slide */
private BackgroundSlide mSlide;
/** 説明ポップアップ */
private Popup           mDescriptionPopup;
/** 説明ポップアップ（テキスト） */
private ListContentPopup mDescriptionPopup2;

/**
 * Activity初期化処理。
 *
 * @param savedInstanceState 保存されていた画面情報
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 画面設定
    this.setContentView(R.layout.description);

    // The two background views are only stored here; onResume passes them to a new
    // BackgroundSlide, so they must be looked up before the first resume.
    mScrollBackground  = (ScrollView)findViewById(R.id.description_scroll_background);
    mHscrollBackground = (HorizontalScrollView)findViewById(R.id.description_hscroll_background);
    mBtnMenu        = (Button)findViewById(R.id.description_btn_menu);
    mListDescription= (ListView)findViewById(R.id.description_list);

    // The menu button is placed at the right of the header and opens MenuActivity by its class
    // name.
    setHeaderRightButtonLayout(mBtnMenu);
    setOnClickTransit(mBtnMenu, "MenuActivity");

    // Listアダプター初期化
    mAdapter = new DescriptionAdapter(this);
    // フェードエッジ無し
    mListDescription.setFadingEdgeLength(0);
    // スクロールバーがフェードアウトされないようにする
    mListDescription.setScrollbarFadingEnabled(false);
    // Listアダプタ設定
    mListDescription.setAdapter(mAdapter);
    // Listの各リスナー設定
    mListDescription.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view,
            final int position, final long id) {
            DebugUtil.log("DescriptionActivity.onCreate() - onItemClick(position = " + position + ")");

            // 選択のSEを再生する
            // The popup opens from the sound's completion callback, so it appears only after the
            // selection sound has finished.
            Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                @Override
                public void onSeComplete() {
                    // position is final so that the nested completion listener can capture it;
                    // showDescriptionPopup does its own bounds check on it.
                    showDescriptionPopup(position);
                }
            });
        }
    });

    // BGM再生
    setBgmParam(R.raw.bgm_menu, true);
}

/**
 * Resume時処理。
 */
@Override
public void onResume() {
    super.onResume();

    // A new slide object is built on every resume because onPause cancels the previous one and the
    // field is then overwritten.
    mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
    mSlide.execute();
}

/**
 * スリープ時、中断タスクの囲う。
 */
@Override
public void onPause() {
    super.onPause();

    // mSlide is set at this point because onResume always runs before onPause.
    mSlide.cancel(false);
}

/**
 * on back button pressed.
 */
@Override
public void onBackPressed() {
    // The image popup is checked before the text popup, and each press hides at most one of them;
    // only when neither is showing does the activity itself handle back.
    if (mDescriptionPopup != null
        && mDescriptionPopup.isShowing()) {
        mDescriptionPopup.hide();
    } else if (mDescriptionPopup2 != null
        && mDescriptionPopup2.isShowing()) {
        mDescriptionPopup2.hide();
    } else {
        super.onBackPressed();
    }
}

/**
 * 説明ポップアップ表示。
 *
 * @param position 項目ID
 */
private void showDescriptionPopup(int position) {
    // The valid range is 0 to RES_ID_CONTENT.length + 1, because two text entries come before the
    // image entries; with 5 image resources, positions 0 to 6 are shown and 7 is ignored.
    if (position < 0
        || position >= DescriptionResourceConst.RES_ID_CONTENT.length + 2) {
        return;
    }

    // Positions 0 and 1 build a text popup with a title and a body string instead of using an
    // image resource.
    if (position == 0 || position == 1) {
        String title;
        String content;
        if (position == 0) {
            title = "利用規約";
            content = UserPolicyConst.getUserPolicy();
        } else {
            title = "特定取引法の表記";
            content = ""
                + "特定商取引法に基づく表示\n\n"
                + "・販売業者\n"
                + "エグザンプル株式会社\n\n"
                + "・所在地\n"
                + "100-0000 東京都千代田区例町1-2-3　サンプルビル5F\n\n"
                + "・電話番号\n"
                + "03-0000-0000\n\n"
                + "・運営者責任\n"
                + "田中 一郎\n\n"
                + "・販売価格\n"
                + "商品毎に記載\n\n"
                + "・商品代金以外の費用\n"
                + "インターネット接続料金、通信\n\n"
                + "・代金の支払い方法・支払い時期\n"
                + "Google Inc.、Apple Inc.その他商品の購入に係る決済を代行する会社が提供する\n"
                + "お支払い方法に基づきます。\n\n"
                + "・商品の引渡時期\n"
                + "購入手続き完了後即時\n\n"
                + "・返品、返金についての特約事項\n"
                + "デジタルコンテンツな為、返品・交換は応じられません。\n\n"
                + "・動作環境\n"
                + "本アプリのHPにて対応機種をご確認ください。";
        }
        // Each tap replaces mDescriptionPopup2 with a new instance; the close listener hides
        // whatever instance the field holds when the button is clicked.
        mDescriptionPopup2 = new ListContentPopup(this, new PopupListener() {
                @Override
                public void onClickYes(View view) {
                    mDescriptionPopup2.hide();
                }
        }, "", title, content);

        mDescriptionPopup2.switchShow();

    } else {
        // The index is shifted by two to skip the text rows, so row 2 uses RES_ID_CONTENT[0] and
        // row 4 uses RES_ID_CONTENT[2].
        mDescriptionPopup = new Popup(this,
                Popup.KIND_BUTTON_ONE,
                DescriptionResourceConst.RES_ID_CONTENT[position - 2],
                R.drawable.popup_btn_return,
                -1,
                new PopupListener() {
                    @Override
                    public void onClickYes(final View view) {
                        mDescriptionPopup.hide();
                    }
                }, false, false, true);
        mDescriptionPopup.switchShow();
    }
}

/**
 * コンテンツ一覧アダプター。
 */
private class DescriptionAdapter extends BaseAdapter {
    /** タイトル */
    TextView mText;
    /** ビュー */
    LayoutInflater mInflater;

    /**
     * アダプターコンストラクタ。
     *
     * @param context コンテキスト
     */
    public DescriptionAdapter(Context context) {
        // getSystemService is called on the enclosing activity, and the context parameter is not
        // used.
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * アダプタビュー生成処理。
     *
     * @param position 項目ID
     * @param convertView コンバート元
     * @param parent 親グループ
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so mText only ever
        // refers to the row inflated last.
        View view = mInflater.inflate(R.layout.description_content, null);

        mText = (TextView)view.findViewById(R.id.description_content_title);
        mText.setText(this.getItem(position));

        return view;
    }

    /**
     * アイテム数取得。
     *
     * @return アイテム数
     */
    public int getCount() {
        // The row count comes from TITLE, separately from the RES_ID_CONTENT length that
        // showDescriptionPopup checks, so a row outside that range opens nothing.
        return DescriptionResourceConst.TITLE.length;
    }

    /**
     * アイテム取得。
     *
     * @param position 項目ID
     * @return アイテム
     */
    public String getItem(int position) {
        return DescriptionResourceConst.TITLE[position];
    }

    /**
     * アイテムID取得。
     *
     * @param position 項目ID
     * @return アイテムID
     */
    public long getItemId(int position) {
        // The item id is just the position.
        return position;
    }

}
}
