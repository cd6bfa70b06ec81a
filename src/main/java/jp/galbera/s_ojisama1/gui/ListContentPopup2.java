/*
 * Shows an agree-or-disagree overlay inflated from the listpopup2 layout, filling its date, title
 * and HTML body from the constructor arguments. Both buttons play a sound first: agree then passes
 * mBtnAgree to the listener's onClickYes, while disagree only hides the overlay and does not tell
 * the listener. The overlay starts hidden, and switchShow toggles it while swallowing touches
 * meant for views behind it.
 */
package jp.galbera.s_ojisama1.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

public class ListContentPopup2 extends Popup {

    private View mView;

    private ImageView mImageBackground;

    private Button mBtnAgree;
    private Button mBtnDisagree;

    private TextView mTextDate;
    private TextView mTextTitle;
    private TextView mTextContent;

    private PopupListener mListener;

    /**
     * Defaults is_content to true, so the layout's own background image stays.
     */
    public ListContentPopup2(final Context context, PopupListener listener, String date, String title, String content) {
        this(context, listener, date, title, content, true);
    }

    public ListContentPopup2(final Context context, PopupListener listener, String date, String title, String content, boolean is_content) {
        // The base builds and attaches its own hidden overlay too; everything below uses mView.
        super(context, Popup.KIND_BUTTON_ONE, 0, 0, 0, null);
        // The cast requires an Activity, since the inflater and addContentView come from it.
        Activity act = (Activity)context;
        mListener = listener;

        // ポップアップのレイアウトを取得
        mView = act.getLayoutInflater().inflate(R.layout.listpopup2, null);
        act.addContentView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        mImageBackground = (ImageView)mView.findViewById(R.id.listpopup2_image_background);
        if(!is_content) mImageBackground.setImageResource(R.drawable.popup_coinlack_notice);

        // 同意するボタン
        mBtnAgree = (Button)mView.findViewById(R.id.listpopup2_btn_agree);

        mBtnAgree.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 効果音を再生し終わったらタッチイベントを実行
                Se.getInstance().play(context, R.raw.appli01b, new OnSeCompleteListener() {
                    public void onSeComplete() {
                        if (mListener != null) {
                            // With a null listener, agree only plays the sound and the overlay
                            // stays up.
                            mListener.onClickYes(mBtnAgree);
                        }
                    }
                });
            }
        });

        // 同意しないボタン
        mBtnDisagree = (Button)mView.findViewById(R.id.listpopup2_btn_disagree);

        mBtnDisagree.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 効果音を再生し終わったらタッチイベントを実行
                Se.getInstance().play(context, R.raw.appli01b, new OnSeCompleteListener() {
                    public void onSeComplete() {
                        // Hides after the sound ends; unlike the base two-button popup, onClickNo
                        // is not consulted.
                        hide();
                    }
                });
            }
        });

        //日付
        mTextDate = (TextView)mView.findViewById(R.id.listpopup2_text_date);
        mTextDate.setTextColor(Color.WHITE);
        mTextDate.setText(date);
        //タイトル
        mTextTitle = (TextView)mView.findViewById(R.id.listpopup2_text_title);
        mTextTitle.setTextColor(Color.WHITE);
        // A null title shows as the text null after the space.
        mTextTitle.setText( "　"+title);//全角スペースいれて整形
        //本文
        mTextContent = (TextView)mView.findViewById(R.id.listpopup2_text_content);
        mTextContent.setTextColor(Color.WHITE);
        // Lets the user tap links in the HTML body.
        mTextContent.setMovementMethod(LinkMovementMethod.getInstance());
        if(content!=null && !content.equals("")){
            // Html.fromHtml folds raw newlines into spaces, so each one becomes a br tag first to
            // keep its line break.
            String bindata = content.replaceAll(String.valueOf('\n'), "<br />");
            final Spanned htmlStr = Html.fromHtml(bindata);
            htmlStr.toString().replace("<br />", System.getProperty("line.separator"));//改行
            mTextContent.setText(htmlStr);
        }
        // メインタグを非表示にしておく
        mView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isShowing() {
        return (mView.getVisibility() == View.VISIBLE);
    }

    // ポップアップを表示
    @Override
    public void switchShow() {
        // Only INVISIBLE leads to showing; GONE takes the hide branch.
        if (mView.getVisibility() == View.INVISIBLE) {  // 表示
            mView.setVisibility(View.VISIBLE);
            mView.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // タッチイベントを処理済みにして下位タグに渡さない
                    return true;
                }
            });
        }
        else {      // 非表示
            mView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hide() {
        mView.setVisibility(View.INVISIBLE);
    }
}
