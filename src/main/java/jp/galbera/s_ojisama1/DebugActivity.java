/*
 * Debug screen whose list holds a single action that marks stories as read on the server. Tapping
 * it first asks the server for the ticket count. With at least one ticket it calls the story-done
 * API for a managed number built from the current target and then goes to the menu; otherwise it
 * opens the ticket-lack screen. Any other position transits to the activity named at the same
 * index in screenActivity. Creating the screen also clears the start-up timer flag and sets the
 * menu BGM.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.DoneStoryXmlData;
import jp.galbera.s_ojisama1.net.data.ViewTicketXmlData;
import jp.galbera.s_ojisama1.net.parser.DoneStoryXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewTicketXmlParser;

/* TEST */
public class DebugActivity extends BaseActivity {

	private ListView mListView1;
	
	/**
	 * Labels shown in the list; position 0 is the only one given the ticket and story-done
	 * handling.
	 */
	private final String[] screenName = {"9章9話まで読み終える(通常ストーリーのみ)"};
	/**
	 * Activity names passed to transit as strings; the index matches the list position.
	 */
	private final String[] screenActivity = {
			"TopActivity", "NameActivity", "MenuActivity", "StoryActivity", "WorkActivity", "WorkResultActivity",
			"WorkResultLackActivity", "ShopActivity", "ShopDetailActivity", "ShopResultActivity", "GachaActivity",
			"GachaResultActivity", "TicketActivity", "TicketResultActivity", "RecoverActivity", "RecoverResultActivity",
			"TargetChangeActivity", "PremiumActivity", "PremiumListActivity",
			"StillActivity", "DescriptionActivity", "IntroductionActivity",
			"CharacterSelectActivity", "MissionActivity", "MissionResultActivity",
			"MissionResultLackActivity", "NewsActivity", "CoinLackActivity",
			"GoldLackActivity", "EpisodeActivity", "TicketLackActivity", "NewContinueActivity",
			"ContinueCodeActivity", "PresentListActivity", "PresentBoxActivity",
			"PresentCodeActivity", "InquiryReplyActivity", "InquiryFormActivity",
			"EndingActivity", "EndingSelectActivity"
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug);
		
		mListView1 = (ListView) findViewById(R.id.debug_list1);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, screenName);
		mListView1.setAdapter(adapter1);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					// チケットがあればストーリー完了APIを呼ぶ
					final ViewTicketXmlData data = new ViewTicketXmlData();
					// The ticket request uses the stored user ID and passes error kind -1 with no
					// special-error listener.
					executeApi(ApiUrlRequest.getViewTicketUrl(CommonData.getUserId(getApplicationContext())), new ViewTicketXmlParser(), data, getApplicationContext(), -1,
							null,
							new XmlResourceManager.OnXmlDownloadedListener() {
								@Override
								public void onDownloaded() {
									// Proceeds only with a positive ticket count; zero or less
									// opens the ticket-lack screen instead.
									if (data.getTicket() > 0) {
										DoneStoryXmlData doneStoryData = new DoneStoryXmlData();
										// The managed story number comes from convertManagedNo
										// with the target ID minus one and 8 for both other
										// arguments; the trailing "0" is a value the code's own
										// comment says is not used.
										executeApi(ApiUrlRequest.getDoneStoryUrl(CommonData.getUserId(DebugActivity.this),
												StoryManageConst.convertManagedNo(CommonData.getTargetId(DebugActivity.this) - 1,
														8, 8),
														"0"), // 現状値は使用しないので適当に0
														new DoneStoryXmlParser(), doneStoryData, DebugActivity.this, -1, null,
														new XmlResourceManager.OnXmlDownloadedListener() {
															@Override
															public void onDownloaded() {
																// Once the story-done response is parsed, the screen
																// moves to the menu with null and -1.
																transitToMenu(null, -1);
															}
														});
									} else {
										transit("TicketLackActivity");
									}
								}
							});
				} else {
					// 遷移
					String actStr = screenActivity[position];
					// TopActivity and novel.MainActivity use the two-argument transit with false;
					// every other name uses the one-argument form.
					if (actStr.equals("TopActivity") || actStr.equals("novel.MainActivity")) {
						transit(actStr, false);
					} else {
						transit(actStr);
					}
				}
			}
			
		});
		
		// アプリ起動直後タイマーを抑制する
		CommonConst.SCREEN_TOP_INITIAL = false;
		
		setBgmParam(R.raw.bgm_menu, true);
	}
}
