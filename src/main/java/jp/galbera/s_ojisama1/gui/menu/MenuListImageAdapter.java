/*
 * Supplies a ListView with menu buttons that repeat the six drawables in RES_ID_BUTTON over 10000
 * rows, so the same cycle of buttons scrolls by many times. Each row's button gets one of six
 * shared click listeners built in the constructor, chosen by position modulo six. A click plays a
 * sound effect, and the navigation runs in its completion callback. The novel and work buttons
 * first fetch data from the server and move to their screen inside the download callback. The
 * other four move straight to a screen named by a string. up() and down() scroll the given
 * ListView by five rows.
 */
package jp.galbera.s_ojisama1.gui.menu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.Serializable;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.anim.AnimUtil;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetEndingXmlData;
import jp.galbera.s_ojisama1.net.data.StartWorkXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.net.parser.GetEndingXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartWorkXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewStoryXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * メニューボタンリストのAdapterクラス。
 *
 */
public class MenuListImageAdapter extends BaseAdapter {
	/** コンテキスト */
	private Context mContext = null;
	/** ボタンリスナ */
	private MenuButtonOnClickListener[] mListener = null;

	/** ボタン押下時のリスナ */
	private class MenuButtonOnClickListener implements View.OnClickListener {
		/**
		 * Index in RES_ID_BUTTON order that picks the branch in onClick; the constructor only
		 * creates listeners for 0 to 5.
		 */
		int mIndex = 0;

		public MenuButtonOnClickListener(int _index) {
			mIndex = _index;
		}

		@Override
		public void onClick(View v) {
			// SE再生
			Se.getInstance().play(mContext, R.raw.appli01b, new OnSeCompleteListener(){

				@Override
				public void onSeComplete() {
					// For cases 2 to 5 only targetActivity is set, so extraData and data stay null
					// and transit carries no extra.
					String targetActivity = null;
					Serializable data = null;
					String extraData = null;
					switch(mIndex){
					case 0:	// 小説
						// Final so the download callback can read the story after executeApi has
						// filled it through the parser.
						final ViewStoryXmlData storyData = new ViewStoryXmlData();
						((BaseActivity)mContext).executeApi(
								ApiUrlRequest.getViewStoryUrl(CommonData.getUserId(mContext)),
								new ViewStoryXmlParser(),
								storyData,
								mContext,
								-1,
								null,
								new XmlResourceManager.OnXmlDownloadedListener() {
									@Override
									public void onDownloaded() {
										// StoryProgress is an inner class, so a StoryManageConst
										// instance is created only to construct it;
										// convertCodeToProgress then fills chapter and story from
										// the last-read code.
										StoryManageConst.StoryProgress story = (new StoryManageConst()).new StoryProgress();
										StoryManageConst.convertCodeToProgress(
												storyData.getLastReadStory(), story);

										// Only chapter 9, story 10 triggers a second request for
										// ending data, and the episode screen then gets both the
										// story and the ending extras; any other progress goes
										// with the story extra alone.
										if(story.chapter == 9 && story.story == 10){
											final GetEndingXmlData endingData = new GetEndingXmlData();
											((BaseActivity)mContext).executeApi(
													ApiUrlRequest.getGetEndingUrl(CommonData.getUserId(mContext)),
													new GetEndingXmlParser(),
													endingData,
													mContext,
													-1,
													null,
													new XmlResourceManager.OnXmlDownloadedListener() {
														@Override
														public void onDownloaded() {
															((BaseActivity)mContext).transit("EpisodeActivity",
																	"ExtraStoryViewStory", storyData, 
																	"ExtraStoryEnding", endingData, null, -1, true);
														}
													}
											);
										}
										else{
											((BaseActivity)mContext).transit("EpisodeActivity",
													"ExtraStoryViewStory", storyData, true);
										}
									}
								}
						);
						// Returns instead of breaking so the transit after the switch is skipped;
						// the move happens later in the download callback.
						return;
					// Like the novel case, this case returns so only the download callback
					// performs the move to the work screen.
					case 1: // 仕事
					{
						final StartWorkXmlData workData = new StartWorkXmlData();
						((BaseActivity)mContext).executeApi(
								ApiUrlRequest.getStartWorkUrl(CommonData.getUserId(mContext)),
								new StartWorkXmlParser(),
								workData,
								mContext,
								-1,
								null,
								new XmlResourceManager.OnXmlDownloadedListener() {
									@Override
									public void onDownloaded() {
										((BaseActivity)mContext).transit("WorkActivity",
												"ExtraStartWork", workData, true);
									}
								}
						);
					}
					return;
					case 2: // ショップ
						// Cases 2 to 5 only choose the activity name; the transit after the switch
						// does the move with null extras.
						targetActivity = "ShopActivity";
						break;
					case 3: // ガチャ
						targetActivity = "GachaActivity";
						break;
					case 4: // プレミアム
						targetActivity = "PremiumActivity";
						break;
					case 5: // プレゼント
						targetActivity = "PresentListActivity";
						break;
					}
					((BaseActivity)mContext).transit(targetActivity, extraData, data, true);
				}
			});
		}
	}

	/** プレゼント新着フラグ */
	private boolean mIsPresentNew = false;

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 * @param isPresentNew trueのとき、プレゼント新着アイコンを表示する。
	 */
	public MenuListImageAdapter(Context context, boolean isPresentNew) {
		super();
		mContext = context;
		mIsPresentNew = isPresentNew;

		// RES_ID_BUTTON is already set here because field initializers run before the rest of the
		// constructor body, so one listener is made per drawable, indexed the same way, letting
		// getView pick the listener with the drawable's index.
		mListener = new MenuButtonOnClickListener[RES_ID_BUTTON.length];
		for(int i=0; i<mListener.length; i++){
			mListener[i] = new MenuButtonOnClickListener(i);
		}
	}

	/**
	 * Row count reported to the list; with six buttons repeating, 10000 rows hold 1666 full cycles
	 * plus four more rows.
	 */
	private final int BUTTON_MAX_NUM = 10000;

	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return BUTTON_MAX_NUM;
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Maps any row to its button index, for example position 13 gives 13 % 6 = 1, the work
		// button; getView uses it for both the drawable and the listener.
		return position % RES_ID_BUTTON.length;
	}

	/** ボタン */
	private Button mBtnContentImage = null;
	/** 新着アイコン */
	private ImageView mImageContentNew = null;

    /**
     * The order here fixes what indices 0 to 5 mean in onClick and in the present-icon check in
     * getView, where 5 is the present button.
     */
    private final int[] RES_ID_BUTTON = {R.drawable.menu_list_novel, R.drawable.menu_list_work,
    											  R.drawable.menu_list_shop, R.drawable.menu_list_gacha,
    											  R.drawable.menu_list_premium, R.drawable.menu_list_present};

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused as is; a new one is inflated only when the list has none
		// to give.
		if(convertView == null){
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.menu_button_content, null);
		}
		// These fields are overwritten on each getView call and hold only the views of the row
		// bound last.
		mBtnContentImage = (Button) convertView.findViewById(R.id.menu_button_content_image);
		mImageContentNew = (ImageView) convertView.findViewById(R.id.menu_button_content_new);

		mBtnContentImage.setBackgroundResource(RES_ID_BUTTON[(int) getItemId(position)]);
		mBtnContentImage.setOnClickListener(mListener[(int) getItemId(position)]);

		// プレゼント新着アイコン表示
		if(mIsPresentNew && (position % RES_ID_BUTTON.length) == 5){
			// Reached only for present rows, for example position 11 since 11 % 6 = 5, and only
			// when the flag given to the constructor was true.
			mImageContentNew.setImageResource(R.drawable.common_new);
			mImageContentNew.setVisibility(View.VISIBLE);
			AnimUtil.setBlink(mImageContentNew);
		}
		else{
			// A recycled view may come from a present row with a blinking icon, so the animation
			// is stopped and the icon hidden for every other row.
			mImageContentNew.clearAnimation();
			mImageContentNew.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/** スクロール位置 */
	private int mScrollPos = 0;

	/**
	 * スクロールを上方向に移動する。
	 * @param listView ListView
	 */
	public void up(ListView listView){
		DebugUtil.log("MenuListImageAdapter.up() - getFirstVisiblePosition()=" + listView.getFirstVisiblePosition());
		// Scrolls to five rows before the first visible one, mirroring down(), stopping at row 0.
		listView.smoothScrollToPosition(Math.max(0, listView.getFirstVisiblePosition() - (RES_ID_BUTTON.length - 1)));
	}

	/**
	 * スクロールを下方向に移動する。
	 * @param listView ListView
	 */
	public void down(ListView listView){
		DebugUtil.log("MenuListImageAdapter.down() - getFirstVisiblePosition()=" + listView.getFirstVisiblePosition());
		// Target is the first visible row plus five (six buttons minus one), for example first
		// visible 12 scrolls until row 17 is in view.
		listView.smoothScrollToPosition(listView.getFirstVisiblePosition() + RES_ID_BUTTON.length - 1);
	}
}
