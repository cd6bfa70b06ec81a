/*
 * Lists the premium event stories from the GetEventPremiumXmlData passed in the intent. Each
 * chapter's stories are placed into that chapter's row of LoadingImageViews in a fixed order of
 * sixteen categories: epilogues from 14 down to 1, with the first-anniversary and special stories
 * placed between them. Only stories marked read get a click listener, a placeholder image and a
 * queued button-image URL. All queued images are then downloaded in one ImageResourceManager
 * batch, which onDestroy cancels. Clicking a story stores event story state 5 and opens
 * EventStillActivity with that story.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.constant.EventStoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.premium.EventPremiumListView;
import jp.galbera.s_ojisama1.gui.premium.LoadingImageView;
import jp.galbera.s_ojisama1.net.ImageResourceManager;
import jp.galbera.s_ojisama1.net.data.GetEventPremiumXmlData;

public class EventPremiumListActivity extends BaseActivity
{
	
	/** ボタンリスト **/
	private EventPremiumListView mList;
	
	/** メニューに戻るボタン **/
	private Button mBtnMenu;
	
	/** 鍵のイメージ **/
	private ImageView mImageMark;
	
	/** 画像をダウンロードするクラス **/
	private ImageResourceManager mManager;
	
	/** パーサーから取得したデータ **/
	private GetEventPremiumXmlData mData;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The data is read before the layout is set, and every button placement below depends on
		// it.
		mData = (GetEventPremiumXmlData) getIntent().getSerializableExtra(
				"ExtraEventPremiumList");
		setContentView(R.layout.event_premiumlist);
		
		mList = (EventPremiumListView) findViewById(R.id.event_premiumlist_list);
		mBtnMenu = (Button) findViewById(R.id.event_premiumlist_btn_menu);
		mImageMark = (ImageView) findViewById(R.id.event_premiumlist_image_mark);
		
		// 今回は鍵を消す
		mImageMark.setVisibility(View.INVISIBLE);
		
		setHeaderRightButtonLayout(mBtnMenu);
		setOnClickTransit(mBtnMenu, "MenuActivity");
		
		mManager = new ImageResourceManager();
		
		// The outer list is indexed by chapter and the inner list by slot, matching i and num
		// below.
		ArrayList<ArrayList<LoadingImageView>> listImageView = mList.getButtonList();
		// urlList and imageList are always appended together, so the URL at index k is loaded into
		// the view at index k.
		ArrayList<String> urlList = new ArrayList<String>();
		ArrayList<LoadingImageView> imageList = new ArrayList<LoadingImageView>();
		
		ArrayList<GetEventPremiumXmlData.Chapter> chapters = mData.getChapters();
		if (chapters != null)
		{
			for (int i = 0; i < chapters.size(); i++)
			{
				GetEventPremiumXmlData.Chapter chapter = chapters.get(i);
				if (chapter != null)
				{
					ArrayList<GetEventPremiumXmlData.Story> storys = chapter.getStorys();
					
					if (storys != null)
					{
						// Counts slots within the current chapter only and restarts at 0 for each
						// chapter.
						int num = 0;
						// Each pass selects only the stories of one category, so the order in a
						// row follows this state order and not the order of the stories in the
						// data. Stories that match no category take no slot.
						for (int state = 0; state < 16; state++)
						{
							for (int j = 0; j < storys.size(); j++)
							{
								GetEventPremiumXmlData.Story story = storys.get(j);
								if (story != null)
								{
									// Stories without a code are skipped before any category
									// check.
									if (story.getStoryCode() == null)
									{
										continue;
									}
									
									// エピローグは逆順に配置
									if ((state == 0 && EventStoryManageConst
											.isEpilogue14(story.getStoryCode())) ||
											(state == 1 && EventStoryManageConst
													.isEpilogue13(story.getStoryCode())) ||
											(state == 2 && EventStoryManageConst
													.isEpilogue12(story.getStoryCode())) ||
											(state == 3 && EventStoryManageConst
													.isEpilogue11(story.getStoryCode())) ||
											(state == 4 && EventStoryManageConst
													.isEpilogue10(story.getStoryCode())) ||
											(state == 5 && EventStoryManageConst
													.isEpilogue9(story.getStoryCode())) ||
											(state == 6 && EventStoryManageConst
													.isEpilogue8(story.getStoryCode())) ||
											(state == 7 && EventStoryManageConst
													.isEpilogue7(story.getStoryCode())) ||
											(state == 8 && EventStoryManageConst
													.isEpilogue6(story.getStoryCode())) ||
											(state == 9 && EventStoryManageConst
													.isFirstAnniversary(story.getStoryCode())) ||
											(state == 10 && EventStoryManageConst
													.isEpilogue5(story.getStoryCode())) ||
											(state == 11 && EventStoryManageConst
													.isSpecial1(story.getStoryCode())) ||
											(state == 12 && EventStoryManageConst
													.isEpilogue4(story.getStoryCode())) ||
											(state == 13 && EventStoryManageConst
													.isEpilogue3(story.getStoryCode())) ||
											(state == 14 && EventStoryManageConst
													.isEpilogue2(story.getStoryCode())) ||
											(state == 15 && EventStoryManageConst
													.isEpilogue1(story.getStoryCode())))
									{
										// Only the exact, case-sensitive string "true" counts as
										// read; a null value or any other value leaves the slot
										// without a listener or image.
										if (story.getStoryRead() != null &&
												story.getStoryRead().equals("true"))
										{
											// Requires the list view to supply a row for every
											// chapter index and enough slots for every matching
											// story; otherwise get throws
											// IndexOutOfBoundsException.
											LoadingImageView view = listImageView.get(i).get(num);
											
											urlList.add(story.getButtonImage());
											
											view.setOnClickListener(new EventPremiumOnClickListener(
													story));
											// Shows a placeholder drawable until the downloaded
											// button image arrives.
											view.setLoading(R.drawable.premiumlist_collection_disabled);
											
											imageList.add(view);
										}
										// The slot advances even for unread stories, so they keep
										// their position as empty slots. For example, if epilogue
										// 14 is unread and epilogue 13 is read, epilogue 13 goes
										// into slot 1 and slot 0 stays inactive.
										num++;
									}
								}
							}
						}
					}
				}
			}
		}
		
		// All read stories' images are requested in one batch after the loops finish.
		mManager.execute(this, getApplicationContext(), imageList, urlList, null);
		
		setBgmParam(R.raw.bgm_menu, true);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Stops pending downloads when the screen closes. They are started only once, in onCreate.
		if (mManager != null)
		{
			mManager.cancelDownload();
		}
	}
	/**
	 * EventPremiumList画面の一覧の押下時に設定するリスナー
	 */
	private class EventPremiumOnClickListener implements View.OnClickListener
	{
		/**
		 * Holds the story bound to this list button; each clicked button opens its own story.
		 */
		GetEventPremiumXmlData.Story mStory;
		
		/**
		 * コンストラクター
		 * 
		 * @param story ストーリー
		 */
		public EventPremiumOnClickListener(GetEventPremiumXmlData.Story story)
		{
			mStory = story;
		}
		
		public void onClick(View v)
		{
			if (mStory != null)
			{
				// EventStillActivity reads this state when its back button is pressed; any value
				// other than 3 or 4 makes it reload the premium list and return here.
				CommonData.setEventStoryState(EventPremiumListActivity.this, 5);
				transit("EventStillActivity", "ExtraStillStoryData", mStory, true);
			}
		}
	}
}
