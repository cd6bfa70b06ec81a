/*
 * Shows the takeover code received from the previous screen, or "N" when none was passed. The
 * screen also has a menu button and menu music. Its background slide runs between resume and pause
 * and is released when the activity is destroyed.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.net.data.GetTakeoverXmlData;

public class IntroductionActivity extends BaseActivity{

	private HorizontalScrollView mHscrollBackground;
	private ScrollView mScrollBackground;
	
	private Button mBtnMenu;
	private TextView mTextCode;
	
	private BackgroundSlide mSlide;
	
	private GetTakeoverXmlData mData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The takeover data may be missing; the code text then shows "N".
		mData = (GetTakeoverXmlData)getIntent().getSerializableExtra("ExtraGetTakeover");
		
		/* layout */
		setContentView(R.layout.intro);
		// view
		mScrollBackground = (ScrollView)findViewById(R.id.intro_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.intro_hscroll_background);
		mBtnMenu = (Button)findViewById(R.id.intro_btn_menu);
		mTextCode = (TextView)findViewById(R.id.intro_text_intro);
		
		
		/* view setup */
		// --- header ---
		setHeaderRightButtonLayout(mBtnMenu);
		
		// --- button ---
		setOnClickTransit(mBtnMenu, "MenuActivity");
		
		/* BGM */
		setBgmParam(R.raw.bgm_menu, true);
		
		/* TextView */
		if(mData != null){
			mTextCode.setText(mData.getTakeoverCode());
		}
		else{
			mTextCode.setText("N");
		}
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Recreated on each resume, since onPause cancels the running one.
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}

	@Override
	public void onPause(){
		super.onPause();
		mSlide.cancel(false);
	}
	
	@Override
	public void onDestroy(){
		mSlide.release();
		super.onDestroy();
	}
	
}
