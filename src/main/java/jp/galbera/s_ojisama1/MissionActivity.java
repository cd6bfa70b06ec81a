/*
 * Shows a mission's picture, description and required social points for the current target
 * character, using mission data passed in. Characters with an index below 6 take their images from
 * resource id tables; the others load images by a built file name. The challenge button plays a
 * click sound. It then goes to the result screen with the mission number when the data says the
 * mission is cleared, or to the lack screen with the whole data otherwise.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.MissionManageConst;
import jp.galbera.s_ojisama1.constant.MissionResourceConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.data.StartMissionXmlData;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class MissionActivity extends BaseActivity{

	private HorizontalScrollView mHscrollBackground;
	private ScrollView mScrollBackground;
	
	private Button mBtnMenu;
	private ImageView mImageMission;
	private ImageView mImageDesc;
	private TextView mTextSocial;
	private Button mBtnChallenge;
	
	private BackgroundSlide mSlide;
	
	private StartMissionXmlData mData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mData = (StartMissionXmlData)getIntent().getSerializableExtra("ExtraMissionResult");
		
		/* layout */
		setContentView(R.layout.mission);
		// view
		mScrollBackground = (ScrollView)findViewById(R.id.mission_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.mission_hscroll_background);
		mBtnMenu = (Button)findViewById(R.id.mission_btn_menu);
		mImageMission = (ImageView)findViewById(R.id.mission_image_mission);
		mImageDesc = (ImageView)findViewById(R.id.mission_image_desc);
		mTextSocial = (TextView)findViewById(R.id.mission_text_social);
		mBtnChallenge = (Button)findViewById(R.id.mission_btn_challenge);
		
		/* 画像のセット */
		int charaNum = CommonData.getTargetId(this) - 1;
		if(mData != null){
			// Converts the mission code from the data into the mission number that indexes both
			// image lookups below.
			int missionNum = MissionManageConst.convertManageNoToNum(mData.getCode());
			DebugUtil.log("MissionActivity.onCreate() - " +
					"charaNum = " + charaNum + ", missionNum = " + missionNum);
			
			// Targets 1 to 6 (index 0 to 5) use packaged resources. Their index is flat: the row
			// length of MANAGED_NO times the character index, plus the mission number. For
			// example, with rows of 5, character 2 and mission 3 give entry 13.
			try{
				/* 画像セット */
				if((CommonData.getTargetId(this) - 1) < 6){
					// 新画像
					setResourceBitmapWithResizing(mImageMission, MissionResourceConst.
							RES_ID_MISSION[(MissionManageConst.MANAGED_NO[0].length * charaNum) + missionNum]);
				}
				else{
					// File names count from 1, hence the +1; the same example gives
					// "mission_image_mission_14".
					setKpcBitmapWithResizing(mImageMission, "mission_image_mission_" + 
								((MissionManageConst.MANAGED_NO[0].length * charaNum) + missionNum + 1));
				}
				
				if((CommonData.getTargetId(this) -1) < 6){
					// 新画像
					setResourceBitmapWithResizing(mImageDesc, MissionResourceConst.
							RES_ID_DESC[charaNum][missionNum]);
				}
				else{
					// Description names use character+1 and (mission+1)*2+1; for example,
					// character 2 and mission 3 give "mission_image_desc_3_9".
					setKpcBitmapWithResizing(mImageDesc, "mission_image_desc_" + (charaNum+1) + "_" + (((missionNum+1)*2)+1));
				}
				
			} catch(Exception e){ }
			
			/* TextViewの更新 */
			mTextSocial.setText(mData.getNeedSocialPoint() + "");
		}
		else{
			mTextSocial.setText("N");
		}
		
		/* view setup */
		// --- header ---
		setHeaderRightButtonLayout(mBtnMenu);
		
		// --- button ---
		setOnClickTransit(mBtnMenu, "MenuActivity");
		mBtnChallenge.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					public void onSeComplete() {
						// A cleared mission is detected by comparing the clear value with the
						// literal string "true"; any other value goes to the lack screen.
						if(mData == null){
							DebugUtil.showDebugDialog(MissionActivity.this, "MissionActivity() - ミッション情報がありません");
						}
						else if(mData.getClear().equals("true")){
							int missionNum = MissionManageConst.convertManageNoToNum(mData.getCode());
							transit("MissionResultActivity", "ExtraMissionNum", missionNum);
						}
						else{
							transit("MissionResultLackActivity", "ExtraMissionResult", mData);
						}
					}
				});
			}});
		
		/* BGM */
		setBgmParam(R.raw.bgm_menu, true);
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}

	@Override
	public void onPause(){
		super.onPause();
		mSlide.cancel(false);
	}

}
