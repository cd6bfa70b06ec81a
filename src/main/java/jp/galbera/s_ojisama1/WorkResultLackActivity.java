/*
 * Shows the not-enough-life-points screen, with the value from the "ExtraWorkPhysical" int extra
 * and the target character in its sad form. The item button plays a sound, calls the
 * view-lifepoint API and opens RecoverActivity with the parsed data. The shop button opens
 * ShopActivity with ShopItemResourceConst.RECOVER as its initial item kind. The header button goes
 * to MenuActivity. A BackgroundSlide runs from onResume until onPause.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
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
import jp.galbera.s_ojisama1.net.data.ViewLifepointXmlData;
import jp.galbera.s_ojisama1.net.parser.ViewLifepointXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

/**
 * 体力不足画面
 */
public class WorkResultLackActivity extends BaseActivity {

	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
    private BackgroundSlide mSlide;

    private Button mBtnMenu;
    private ImageView mImageChara;
    private TextView mTextPhysical;
    private Button mBtnItem;
    private Button mBtnShop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// -1 is the default when the extra is absent, and any negative value is later shown as N.
		int physical = intent.getIntExtra("ExtraWorkPhysical", -1);

		this.setContentView(R.layout.workresult2);

		mScrollBackground = (ScrollView) this.findViewById(R.id.workresult2_scroll_background);
        mHscrollBackground = (HorizontalScrollView) this.findViewById(R.id.workresult2_hscroll_background);

        mBtnMenu = (Button) this.findViewById(R.id.workresult2_btn_menu);
        mImageChara = (ImageView) this.findViewById(R.id.workresult2_image_chara);
        mTextPhysical = (TextView) this.findViewById(R.id.workresult2_text_physical);
        mBtnItem = (Button) this.findViewById(R.id.workresult2_btn_item);
        mBtnShop = (Button) this.findViewById(R.id.workresult2_btn_shop);

        // ヒロイン別の画像設定処理
        int charaNum = CommonData.getTargetId(this) - 1;
        BackgroundCharacter.display(this, mImageChara, charaNum, BackgroundCharacter.KIND_SAD);

		this.setHeaderRightButtonLayout(mBtnMenu);
		this.setOnClickTransit(mBtnMenu, "MenuActivity");

		// アイテムボタン
		mBtnItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						// Filled by executeApi and passed to RecoverActivity under
						// "ExtraViewLifepoint" once the download callback runs.
						final ViewLifepointXmlData data = new ViewLifepointXmlData();
						executeApi(ApiUrlRequest.getViewLifepointUrl(CommonData.getUserId(getApplicationContext())),
								new ViewLifepointXmlParser(), data,getApplicationContext(),
								-1, null,
								new XmlResourceManager.OnXmlDownloadedListener() {
							@Override
							public void onDownloaded() {
								transit("RecoverActivity", "ExtraViewLifepoint", data);
							}
						});
					}
				});
			}
		});

		mBtnShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
				        transit("ShopActivity", ActivityParam.SHOP_INITIAL_ITEM_KIND, ShopItemResourceConst.RECOVER);
					}
				});
			}
		});

		// Zero counts as valid and is shown. For example, 10 shows "10" and -1 shows "N".
		if (physical >= 0) {
			mTextPhysical.setText("" + physical);
		} else {
			mTextPhysical.setText("N");
		}


		this.setBgmParam(R.raw.bgm_menu, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new slide is made on every resume and cancelled again in onPause.
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		mSlide.cancel(false);
	}
}
