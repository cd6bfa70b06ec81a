/*
 * Shows the screen for a mission that could not be cleared: the chosen character in its sad pose
 * over a sliding background, and the social point total from the mission result passed in the
 * intent. Both the work and shop buttons play a click sound and act only after it ends. The work
 * button first downloads start-work data for the stored user id, then opens WorkActivity with it.
 * The shop button opens ShopActivity directly, starting on the status item kind. As on the success
 * screen, the background slide lives from onResume to onPause.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundCharacter;
import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.ActivityParam;
import jp.galbera.s_ojisama1.constant.ShopItemResourceConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.StartMissionXmlData;
import jp.galbera.s_ojisama1.net.data.StartWorkXmlData;
import jp.galbera.s_ojisama1.net.parser.StartWorkXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

public class MissionResultLackActivity extends BaseActivity {
    private ScrollView mScrollBackground;
    private HorizontalScrollView mHscrollBackground;
    private ImageView mImageChara;
    private Button mBtnMenu;
    private TextView mTextSocial;
    private Button mBtnWork;
    private Button mBtnShop;

    private BackgroundSlide mSlide;
    private StartMissionXmlData mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This can be null when the intent has no ExtraMissionResult extra; the social point text
        // handles that case.
        mData = (StartMissionXmlData) getIntent().getSerializableExtra("ExtraMissionResult");

        setContentView(R.layout.missionresult2);

        mScrollBackground = (ScrollView) findViewById(R.id.missionresult2_scroll_background);
        mHscrollBackground = (HorizontalScrollView) findViewById(R.id.missionresult2_hscroll_background);
        mImageChara = (ImageView) findViewById(R.id.missionresult2_image_chara);
        mBtnMenu = (Button) findViewById(R.id.missionresult2_btn_menu);
        mTextSocial = (TextView) findViewById(R.id.missionresult2_text_social);
        mBtnWork = (Button) findViewById(R.id.missionresult2_btn_work);
        mBtnShop = (Button) findViewById(R.id.missionresult2_btn_shop);

        // 社会ポイントの設定
        if (mData != null) {
            // Concatenating with an empty string turns the numeric point value into text; for
            // example, 12 is shown as "12".
            mTextSocial.setText("" + mData.getSocialPoint());
        } else {
            // Placeholder text shown when no mission result was passed in.
            mTextSocial.setText("N");
        }

        setHeaderRightButtonLayout(mBtnMenu);
        setOnClickTransit(mBtnMenu, "MenuActivity");
        setOnClickTransit(mBtnWork, "WorkActivity");

        mBtnWork.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // SE再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    public void onSeComplete() {
                        // 次の画面に遷移
                        final StartWorkXmlData data = new StartWorkXmlData();

                        // The StartWorkXmlData is filled by the parser and handed to WorkActivity
                        // only in onDownloaded, after the request completes. -1 and null leave out
                        // the special-error kind and listener.
                        executeApi(ApiUrlRequest.getStartWorkUrl(CommonData.getUserId(getApplicationContext())), new StartWorkXmlParser(), data,
                                getApplicationContext(), -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
                                    public void onDownloaded() {
                                        transit("WorkActivity", "ExtraStartWork", data);
                                    }
                                });
                    }
                });
            }
        });

        mBtnShop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // SE再生
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    // No download is needed here; the shop is told which item kind to show first
                    // through ActivityParam.SHOP_INITIAL_ITEM_KIND.
                    public void onSeComplete() {
                        // 次の画面に遷移
                        transit("ShopActivity", ActivityParam.SHOP_INITIAL_ITEM_KIND, ShopItemResourceConst.STATUS);
                    }
                });
            }
        });

        // ユーザの選んだキャラ画像を設定
        int userChara = CommonData.getTargetId(this) - 1;
        // The stored 1-based target id minus one gives the character index; for example, id 1
        // gives index 0, shown in the sad pose.
        BackgroundCharacter.display(this, mImageChara, userChara, BackgroundCharacter.KIND_SAD);

        setBgmParam(R.raw.bgm_menu, true);
    }

    public void onResume() {
        super.onResume();
        // The slide is recreated on every resume and cancelled in onPause, so the two calls must
        // stay paired.
        mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
        mSlide.execute();
    }

    public void onPause() {
        super.onPause();
        mSlide.cancel(false);
    }
}
