/*
 * Shows a not-enough-gold screen: the gold amount carried in from the gacha screen, a sad pose of
 * the current target character, and buttons to return to the menu or start work. Pressing work
 * plays a click sound, then requests the start-work API and, once the reply is parsed, moves to
 * the work screen with that data. The scrolling background runs only between resume and pause.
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
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.PlayGachaXmlData;
import jp.galbera.s_ojisama1.net.data.StartWorkXmlData;
import jp.galbera.s_ojisama1.net.parser.StartWorkXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

public class GoldLackActivity extends BaseActivity{

	private HorizontalScrollView mHscrollBackground;
	private ScrollView mScrollBackground;
	
	private Button mBtnMenu;
	private ImageView mImageChara;
	private TextView mTextGold;
	private Button mBtnWork;
	private Button mBtnMenu2;
	
	private BackgroundSlide mSlide;
	
	private PlayGachaXmlData mData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The gacha result may be absent from the intent; in that case the gold text falls back to
		// "N" below.
		mData = (PlayGachaXmlData)getIntent().getSerializableExtra("ExtraGachaPlayGacha");
		
		/* layout */
		setContentView(R.layout.goldlack);
		// view
		mScrollBackground = (ScrollView)findViewById(R.id.goldlack_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.goldlack_hscroll_background);
		mBtnMenu = (Button)findViewById(R.id.goldlack_btn_menu);
		mImageChara = (ImageView)findViewById(R.id.goldlack_image_chara);
		mTextGold = (TextView)findViewById(R.id.goldlack_text_gold);
		mBtnWork = (Button)findViewById(R.id.goldlack_btn_work);
		mBtnMenu2 = (Button)findViewById(R.id.goldlack_btn_menu2);
		
		
		/* view setup */
		// --- header ---
		setHeaderRightButtonLayout(mBtnMenu);
		
		// --- button ---
		setOnClickTransit(mBtnMenu, "MenuActivity");
		setOnClickTransit(mBtnWork, "WorkActivity");
		// The request is sent only after the click sound finishes. The reply is parsed into data,
		// which is handed to WorkActivity under "ExtraStartWork" once downloaded. -1 and null fill
		// the error-kind and special-error-listener positions that the inquiry screen fills with
		// real values.
		mBtnWork.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					public void onSeComplete() {
						final StartWorkXmlData data = new StartWorkXmlData();
						String url = ApiUrlRequest.getStartWorkUrl(CommonData.getUserId(getApplicationContext()));
						executeApi(url, new StartWorkXmlParser(), data, getApplicationContext(), -1, 
								null, new XmlResourceManager.OnXmlDownloadedListener(){
							public void onDownloaded() {
								transit("WorkActivity", "ExtraStartWork", data);
							}						
						});
					}
				});
			}});
		setOnClickTransit(mBtnMenu2, "MenuActivity");
		
		/* character image */
		int charaNum = CommonData.getTargetId(this) - 1;
		// Target ids start at 1, so target 1 maps to character index 0.
		BackgroundCharacter.display(this, mImageChara, charaNum, BackgroundCharacter.KIND_SAD);
		
		/* TextView */
		if(mData != null){
			mTextGold.setText(mData.getGold() + "");
		}
		else{
			mTextGold.setText("N");
		}
		
		/* BGM */
		setBgmParam(R.raw.bgm_menu, true);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// A new slide is built on every resume because the previous one is cancelled in onPause.
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}

	@Override
	public void onPause(){
		super.onPause();
		mSlide.cancel(false);
	}

}
