/*
 * Shows the failure screen for an event mission: a sad character image, a sliding background and
 * three buttons. The character image is chosen from the stored event mission person id. The work
 * button plays a sound effect, then calls the start-work API and opens WorkActivity with the
 * parsed result. The shop button also waits for its sound effect, then opens the shop with the
 * recover item kind preselected. The background slide is built in onResume and cancelled in
 * onPause, so it only runs while the screen is in the foreground.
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
import jp.galbera.s_ojisama1.constant.ActivityParam;
import jp.galbera.s_ojisama1.constant.ShopItemResourceConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.StartWorkXmlData;
import jp.galbera.s_ojisama1.net.parser.StartWorkXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

public class EventMissionFailActivity extends BaseActivity
{
	private Button mBtnMenu;
	private Button mBtnWork;
	private Button mBtnShop;
	private ImageView mImageChara;
	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
	
	/**
	 * Replaced on every onResume and cancelled in onPause; onPause can use it because the Activity
	 * lifecycle always runs onResume before onPause.
	 */
	private BackgroundSlide mSlide;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_mission_fail);
		
		mScrollBackground = (ScrollView)findViewById(R.id.event_mission_fail_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.event_mission_fail_hscroll_background);
		mImageChara = (ImageView)findViewById(R.id.event_mission_fail_image_chara);
		mBtnMenu = (Button)findViewById(R.id.event_mission_fail_btn_menu);
		mBtnWork = (Button)findViewById(R.id.event_mission_fail_btn_work);
		mBtnShop = (Button)findViewById(R.id.event_mission_fail_btn_shop);
		
		setHeaderRightButtonLayout(mBtnMenu);
		setOnClickTransit(mBtnMenu, "MenuActivity");
		
		mBtnWork.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				// The transition is started from the sound-complete callback, so the screen
				// changes only after the click sound has finished.
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener()
				{
					
					public void onSeComplete()
					{
						// Kept final so the download listener can hand to WorkActivity the same
						// instance the parser filled in.
						final StartWorkXmlData data = new StartWorkXmlData();
						
						executeApi(ApiUrlRequest.getStartWorkUrl(CommonData.getUserId(getApplicationContext())), new StartWorkXmlParser(), data, getApplicationContext(), -1, null, new XmlResourceManager.OnXmlDownloadedListener()
						{
							
							public void onDownloaded()
							{
								// Runs only once the start-work XML has been downloaded, so
								// WorkActivity receives populated data.
								transit("WorkActivity", "ExtraStartWork", data);
							}
						});
					}
				});
			}
		});
		
		mBtnShop.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener()
				{
					
					public void onSeComplete()
					{
						// The item kind is boxed with Integer.valueOf so it can be passed as an
						// intent extra to ShopActivity.
						transit("ShopActivity", ActivityParam.SHOP_INITIAL_ITEM_KIND, Integer.valueOf(ShopItemResourceConst.RECOVER));
					}
				});
			}
		});
		
		// The stored person id is reduced by one to give the index passed to BackgroundCharacter,
		// e.g. a stored id of 3 becomes index 2.
		int charaNum = CommonData.getEventMissionPersonId(getApplicationContext()) - 1;
		BackgroundCharacter.display(this, mImageChara, charaNum, BackgroundCharacter.KIND_SAD);
		setBgmParam(R.raw.bgm_menu, true);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// A fresh slide is built on each resume because the previous one was cancelled in onPause.
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}
	@Override 
	public void onPause()
	{
		super.onPause();
		mSlide.cancel(false);
	}
}
