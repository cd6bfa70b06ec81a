/*
 * Runs after a story has been played and chooses the next screen. onCreate reads the story codes
 * from the Intent and calls execApi, which checks the state flags saved in CommonData (event,
 * still, minigame, big mission, common story) before it handles a normal story. For a normal
 * story, the steps go through mState: 0 reports the story as finished, 1 reports the premium story
 * and sums the tickets used, and 2 (finishProcess) fetches story data and moves on. Each network
 * step calls the next one from its download callback. The shared connection-error listener reruns
 * execApi(mState), so a retry restarts at the current step.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.eeline.eeafsdk.EeafSdkMain;
import jp.galbera.s_ojisama1.constant.EventStoryManageConst;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.DoneEventXmlData;
import jp.galbera.s_ojisama1.net.data.DoneStoryXmlData;
import jp.galbera.s_ojisama1.net.data.DoneTnuStoryXmlData;
import jp.galbera.s_ojisama1.net.data.GetEndingXmlData;
import jp.galbera.s_ojisama1.net.data.GetEventPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.GetEventXmlData;
import jp.galbera.s_ojisama1.net.data.GetEventhistoryXmlData;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.net.parser.DoneEventXmlParser;
import jp.galbera.s_ojisama1.net.parser.DoneStoryXmlParser;
import jp.galbera.s_ojisama1.net.parser.DoneTnuStoryXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetEndingXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetPremiumXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewStoryXmlParser;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.ObjectFileUtil;

public class NovelFinishActivity extends BaseActivity{
	/**
	 * Running total of tickets used across the story and premium completion calls. popupProcess
	 * shows the finish popup only when this is above zero.
	 */
	private int mTicketConsumption;
	/**
	 * Current step for execApi (0 story done, 1 premium done, 2 moving on). It is read again when
	 * the user retries after a connection error.
	 */
	private int mState;
	private String mStoryCode;
	private String mPStoryCode;
	/**
	 * Passed as the third argument to the done-story and big-mission done URLs. The premium done
	 * call uses the literal "0" in its place.
	 */
	private String mOad;

	private Popup mFinishPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		DebugUtil.log("NovelFinishActivity().onCreate() - start");

		// 引数チェック
		Intent intent=getIntent();
		// All three extras may be absent. Only mStoryCode is checked here, and a null or empty
		// value sends the user straight back to the top screen.
		mStoryCode=intent.getStringExtra("ExtraNovelFinishCode");
		mPStoryCode=intent.getStringExtra("ExtraNovelFinishPcode");
		mOad=intent.getStringExtra("ExtraNovelFinishPa");
		DebugUtil.log("NovelFinishActivity.onCreate() - mStoryCode = " + mStoryCode + ",mPStoryCode = " + mPStoryCode + ",mOad = " + mOad);

		// 引数の値がおかしい場合はトップへ戻す
		if (mStoryCode==null || mStoryCode.equals("")) {
			transit("TopActivity", false);
		} else {
			// 視聴終了(ストーリー)
			mState=0;
			// チケット消費合計を０に
			mTicketConsumption=0;
			// APIを繋げる
			execApi(mState);
		}
	}

	/**
	 * super is not called, so the back key does nothing while this screen's API chain runs.
	 */
	@Override
	public void onBackPressed() {
		DebugUtil.log("NovelFinishActivity.onBackPressed() - start");

		// 何もしない
	}

	/**
	 * APIを実行して適した遷移を行う
	 *
	 * @param state
	 * 		0:視聴終了(ストーリー)
	 * 		1:視聴終了(プレミアム)
	 * 		2:ストーリー進行
	 */
	private void execApi(int state) {
		// Values 1 to 5 each pick an event screen and load the matching saved object file. Any
		// value above 0 also skips the whole cascade below.
		int eventState=CommonData.getEventStoryState(this);

		switch (eventState) {
		case 1:
			// イベントミッション 1個目のDL中
			transit("EventMissionDownloadActivity", "ExtraEventOne", (GetEventXmlData.Event) ObjectFileUtil.load(this, "ev201.dat"),
					null, null, null, null, null, -1, "EventScenarioIsScenario", true, false);
			break;

		case 2:
			// イベントミッション 1個目のDL中(履歴)
			transit("EventMissionDownloadActivity", "ExtraEventOneHistory", (GetEventhistoryXmlData.Event) ObjectFileUtil.load(this, "ev202.dat"),
					null, null, null, null, null, -1, "EventScenarioIsScenario", true, false);
			break;

		case 3:
		case 4:
		case 5:
			// イベント関連（プレミアムストーリー）
			transit("EventStillActivity", "ExtraStillStoryData"
					, (GetEventPremiumXmlData.Story)ObjectFileUtil.load(this, "ev203.dat")
					, false);
			break;
		}

		// The branches below run only when eventState is 0 or less. They are tested in order and
		// only the first match acts.
		if (eventState > 0) {
			// 下記の処理を無視する
		} else if (CommonData.getIsStillPlaying(this)) {
			// スチル閲覧
			CommonData.setIsStillPlaying(this, false);

			// The still screen needs the story and character held in MainApplication. Without a
			// story it falls back to the menu.
			if (MainApplication.mStory != null){
				// プレミアムストーリー用
				transit("StillActivity", "ExtraStillStoryData", MainApplication.mStory, "ExtraPremiumCharacterNum", MainApplication.mChara, false);
			} else {
				// ストーリー情報がない場合はメインメニューに戻す
				transitToMenu(null, -1, false);
			}
		} else if (CommonData.getIsEventPlaying(this)) {
			// イベント関連
			CommonData.setIsEventPlaying(this, false);
			// The tutorial flag is set for the big-mission id or the mission id before moving, so
			// those screens treat the tutorial as done.
			if (CommonData.getBigEventState(this) > 0) {	// 大型ミッションの場合
				int id=CommonData.getBigEventId(this);
				CommonData.setEventTutorialFlag(this, id, true);	//チュートリアル済みにセット(一度大型ミッション画面をタップしたことにする)
				EventChapterActivity.transitToEventChapter(this, false);
			} else {

			int id=CommonData.getEventMissionId(this);
			CommonData.setEventTutorialFlag(this, id, true);	//チュートリアル済みにセット(一度ミッション画面をタップしたことにする)
			transit("EventMissionActivity", false);
			}
		} else if (CommonData.getMinigameState(getApplicationContext())==2) {
			// ミニゲーム後のストーリーを再生する
			NovelLauncher.getInstance(NovelFinishActivity.this)
				.start("000101610", null, CommonData.getLname(getApplicationContext()), CommonData.getFname(getApplicationContext()), true, null);
		} else if (mStoryCode.equals("null")){
			// ストーリーコードが"null"の場合はそのまま遷移処理へ
			finishProcess();
		} else if (CommonData.getBigEventState(this) > 0) {	// 大型ミッションの場合(大型ミッションシナリオクリア後)

			// State 3 is reset to 1 before any API call. Any later pass through execApi with that
			// state then takes the download branch instead of sending the completion notice again.
			if (CommonData.getBigEventState(this) == 3){

				CommonData.setBigEventState(this, 1);

				// 大型ミッションのシナリオコードを取得する
				int bigMissionPersonId= CommonData.getEventMissionPersonId(getApplicationContext());
				int bigMissionProgress = 0;
				int bigMissionKind = EventStoryManageConst.getBigEventKind(CommonData.getBigEventId(this));
				// The person id is 1-based, so 1 is subtracted. Progress 0 asks for the first
				// scenario key of this mission kind.
				String strStoryKey = EventStoryManageConst.getBigEventManageNo(bigMissionPersonId-1,bigMissionProgress,0,bigMissionKind);
				//取得しなければいけないシナリオコードと実行したシナリオコードがあっているか
				if (strStoryKey == null || strStoryKey.equals(mStoryCode)){
					//Ｓｔｅｐ1　大型ミッション完了通知⇒　大型ミッション完了通知(シナリオ)へ
					DoneEventXmlData doneEventData = new DoneEventXmlData();
					executeApi(ApiUrlRequest.getDoneEventUrl(CommonData.getUserId(getApplicationContext()),"android",CommonData.getBigEventId(this))
							, new DoneEventXmlParser(), doneEventData, getApplicationContext(), DeveloperError.KIND_EVENT_NOT_EXIST, new OnSpecialErrorListener() {

								@Override
								public void onOccurred() {
									// イベントが存在しない場合
									DebugUtil.err("EventMissionActivity.onCreate() - イベント不存在");
									DebugUtil.showDebugDialog(NovelFinishActivity.this, "イベントが存在しません");
								}

							}, new XmlResourceManager.OnXmlDownloadedListener() {
								@Override
								public void onDownloaded() {

									DebugUtil.log("EventMissionActivity.onCreate() - イベント完了通知送信完了");
									finishBigEventNotice(bigMissionPersonId);
								}
							});
				}else{
					finishBigEventNotice(bigMissionPersonId);
				}

			}else {
				//Ｓｔｅｐ1　大型ミッションシナリオ再生前共通ストーリークリア後　⇒　大型ミッションDL
				EventMissionDownloadBigActivity.transitToEventMissionDownloadBigActivity(this, false);
			}

		} else if (mStoryCode.equals("000101410")) {
			// BFS４チェック
			int storyNo=CommonData.getCommonStoryNum(this);
			// Progress advances only when the story just read is the newest one. Re-reading an
			// older story leaves it unchanged.
			if (storyNo==CommonData.getCommonStoryProgress(this)) {
				CommonData.setCommonStoryProgress(this, storyNo+1);
			}
			int eeafSeqNum=-1;
			// Only story numbers 0, 2, 4 and 9 map to a conversion number (2, 3, 4, 5). Every
			// other number keeps -1 and nothing is sent.
			switch (storyNo) {
				case 0:
					eeafSeqNum=2;
					break;
				case 2:
					eeafSeqNum=3;
					break;
				case 4:
					eeafSeqNum=4;
					break;
				case 9:
					eeafSeqNum=5;
					break;
			}
			if (eeafSeqNum>0){
				// EeaFに報告
				EeafSdkMain.sendConversion(this, ""+eeafSeqNum, "", 0);
			}
			if(eeafSeqNum > 0){
				DebugUtil.log("NovelFinishActivity#execApi - eeafSendConversion eeafNum=" + eeafSeqNum);
			}
			// Story numbers 0 to 8 return to the common story list. Number 9 and above goes on to
			// character selection.
			if (storyNo<9) {
				transit("CommonStoryActivity", false);
			} else {
				// すぐキャラセレに遷移
				transit("CharacterSelectActivity", false);
			}
		} else {
			// 通常ストーリーの場合
			switch (state) {
			// When mState is 1 and there is no premium code, the premium call is skipped. The
			// ticket total from the story call decides the popup.
			case 0:
				finishNotice();
				break;
			case 1:
				if (mPStoryCode!=null && !mPStoryCode.equals("")) {
					pFinishNotice();
				} else {
					popupProcess();
				}
				break;
			default:
				finishProcess();
				break;
			}
		}
	}

	/**
	 * プレミアムストーリーの視聴終了APIを実行する
	 */
	private void pFinishNotice() {
		// Reports the premium story as done with "0" in place of mOad. On success it adds that
		// call's tickets to the total, for example 2 from the story plus 3 here gives 5, which
		// triggers the popup.
		final DoneStoryXmlData data=new DoneStoryXmlData();
		executeApi(ApiUrlRequest.getDoneStoryUrl(CommonData.getUserId(this), mPStoryCode, "0")
				, new DoneStoryXmlParser(), data, this
				, DeveloperError.KIND_CONNECT, new NovelFinishOnSpeacialErrorListener(), new XmlResourceManager.OnXmlDownloadedListener() {
					@Override
					public void onDownloaded() {
						// チケット消費合計に今回のチケット消費分を加える
						mTicketConsumption+=data.getTicket();

						// ポップアップ処理
						popupProcess();
					}
				});
	}

	/**
	 * ストーリーの視聴終了APIを実行する
	 */
	private void finishNotice() {
		final DoneStoryXmlData data=new DoneStoryXmlData();
		executeApi(ApiUrlRequest.getDoneStoryUrl(CommonData.getUserId(this), mStoryCode, mOad)
					, new DoneStoryXmlParser(), data, this
					, DeveloperError.KIND_CONNECT, new NovelFinishOnSpeacialErrorListener(), new XmlResourceManager.OnXmlDownloadedListener() {
						@Override
						public void onDownloaded() {
							// The code made from progress (-1, 0, 0) goes directly to character
							// selection, with no premium step or ticket popup.
							if (mStoryCode.equals(StoryManageConst.convertManagedNo(-1, 0, 0))) {
								transit("CharacterSelectActivity", false);
							} else {
								// チケット消費合計を今回のチケット消費分にする
								mTicketConsumption=data.getTicket();

								// 次はプレミアムストーリーのAPIへつなぐ
								mState=1;
								// mState is set before the call, so a connection-error retry
								// during the premium step resumes at step 1 instead of reporting
								// the story again.
								execApi(mState);
							}
						}
					});
	}

	/**
	 * ポップアップ処理を行う
	 */
	private void popupProcess() {
		// チケット消費がない場合はそのまま遷移処理へ
		if (mTicketConsumption<=0) {
			// A total of zero or less skips the popup. Only the popup's OK button continues to
			// finishProcess.
			finishProcess();
		} else {
			// チケットが消費されているのでポップアップを出す
			showFinishPopup();
		}
	}

	/**
	 * 終了ポップアップを表示する
	 */
	private void showFinishPopup() {
		// A one-button popup whose OK hides it and then calls finishProcess, the same next step as
		// when no tickets were used.
		mFinishPopup=new Popup(this,Popup.KIND_BUTTON_ONE,R.drawable.popup_finish_reading,R.drawable.popup_btn_ok,-1,new PopupListener() {

			@Override
			public void onClickYes(View v) {
				mFinishPopup.hide();

				// 画面遷移
				finishProcess();
			}
		});
		mFinishPopup.switchShow();
	}

	/**
	 * 遷移処理をする
	 */
	private void finishProcess() {
		// ストーリーの進行状況に合わせて対応する画面へと遷移させる
		mState=2;

		// The progress is filled from mStoryCode and captured by the callbacks below. They read
		// its story and chapter after each download.
		StoryManageConst.StoryProgress progress=(new StoryManageConst()).new StoryProgress();
		// With a null or empty code, transitToMenu is called and progress keeps its default
		// values.
		if (mStoryCode!=null && !mStoryCode.equals("")) {
			StoryManageConst.convertCodeToProgress(mStoryCode, progress);
		} else {
			transitToMenu(null, -1);
		}
		//エンディング閲覧時のストーリー管理番号処理
		if ( (mStoryCode!=null && !mStoryCode.equals("")) && progress.story == 10){

			//エンディング（個別または共通）かチェックする
			if ( (progress.chapter >= 10) && (progress.chapter <= 13) ){
				//エンディングから遷移
				transit("EndingActivity", false);
			} else {
				// エピソード一覧へ遷移する
				final ViewStoryXmlData viewStoryData = new ViewStoryXmlData();
				// Story 10, chapters other than 10 to 13, goes to the episode list. That needs the
				// view-story data first.
				executeApi(ApiUrlRequest.getViewStoryUrl(CommonData.getUserId(getApplicationContext()))
						, new ViewStoryXmlParser(), viewStoryData, getApplicationContext(), DeveloperError.KIND_CONNECT,
						new NovelFinishOnSpeacialErrorListener(),
						new XmlResourceManager.OnXmlDownloadedListener() {
							@Override
							public void onDownloaded() {
								// Chapter 9 comes right before the ending, so the ending data is
								// fetched too and passed to EpisodeActivity. Chapters other than 9
								// pass only the view-story data.
								if(progress.chapter==9){ //エンディング遷移直前のチャプター(9)
									StoryManageConst.StoryProgress lastReadProgress = (new StoryManageConst()).new StoryProgress();
									StoryManageConst.convertCodeToProgress(viewStoryData.getLastReadStory(), lastReadProgress);

									final GetEndingXmlData getEndingData = new GetEndingXmlData();
									// Passes -1 and a null listener, so this call has no special
									// retry handling.
									executeApi(ApiUrlRequest.getGetEndingUrl(CommonData.getUserId(getApplicationContext())), new GetEndingXmlParser(), getEndingData, getApplicationContext(),
											-1, null, new XmlResourceManager.OnXmlDownloadedListener() {

										@Override
										public void onDownloaded() {
											// エンディング取得後にエピソードへ遷移
											transit("EpisodeActivity"
													, "ExtraStoryViewStory", viewStoryData
													, "ExtraStoryEnding", getEndingData
													, null, -1
													, false);
										}
									});
								} else	//エピソード遷移直前のチャプター(1~8)
									transit("EpisodeActivity"
											, "ExtraStoryViewStory", viewStoryData
											, false);
							}
					});
			}
		} else {
			// ストーリー画面へ遷移する
			final ViewStoryXmlData viewStoryData = new ViewStoryXmlData();
			// All other codes load view-story data, then premium data for the saved target id,
			// then open StoryActivity. Each step starts inside the previous step's download
			// callback.
			executeApi(ApiUrlRequest.getViewStoryUrl(CommonData.getUserId(getApplicationContext()))
					, new ViewStoryXmlParser(), viewStoryData, getApplicationContext(), DeveloperError.KIND_CONNECT,
					new NovelFinishOnSpeacialErrorListener(),
					new XmlResourceManager.OnXmlDownloadedListener() {
						@Override
						public void onDownloaded() {
							final GetPremiumXmlData getPremiumData = new GetPremiumXmlData();
							// Passes -1 and a null listener, so only the view-story call above can
							// trigger the retry popup.
							executeApi(ApiUrlRequest.getGetPremiumUrl(CommonData.getUserId(getApplicationContext()), CommonData.getTargetId(getApplicationContext()))
									, new GetPremiumXmlParser(), getPremiumData, getApplicationContext(), -1,
									null,
									new XmlResourceManager.OnXmlDownloadedListener() {

								@Override
								public void onDownloaded() {
									// 画像一覧取得後にストーリー画面へ遷移
									int initialPage=-1;
									// The chapter sets the start page: below 0 gives -1, 0 gives
									// 0, and others give chapter-1. For example, chapter 5 opens
									// page 4.
									if (progress.chapter<0) {
										initialPage=-1;
									} else if (progress.chapter==0) {
										initialPage=0;
									} else {
										initialPage=progress.chapter-1;
									}
									// Pages are capped at 9. Chapter 12 gives 11, which becomes 9.
									if (initialPage>=10) {
										initialPage=9;
									}
									final int ip=initialPage;

									// 最新の既読ストーリーの進捗を確認する
									StoryManageConst.StoryProgress lastReadProgress = (new StoryManageConst()).new StoryProgress();
									StoryManageConst.convertCodeToProgress(viewStoryData.getLastReadStory(), lastReadProgress);

									// This checks the last story read on the server, not the one
									// just played. Only chapter 9 of story 10 also loads ending
									// data for StoryActivity.
									if(lastReadProgress.chapter==9 && lastReadProgress.story==10)	//10話（エンディング開始）
									{
										final GetEndingXmlData getEndingData = new GetEndingXmlData();
										executeApi(ApiUrlRequest.getGetEndingUrl(CommonData.getUserId(getApplicationContext())), new GetEndingXmlParser(), getEndingData, getApplicationContext(),
												-1, null, new XmlResourceManager.OnXmlDownloadedListener() {

											@Override
											public void onDownloaded() {
												// エンディング取得後にストーリーへ遷移
												transit("StoryActivity"
														, "ExtraStoryViewStory", viewStoryData
														, "ExtraStoryPremium", getPremiumData
														, "ExtraStoryEnding", getEndingData
														, "ExtraStoryInitialPage", ip
														, false);
											}
										});
									}else {
										transit("StoryActivity"
												, "ExtraStoryViewStory", viewStoryData
												, "ExtraStoryPremium", getPremiumData
												, "ExtraStoryInitialPage", ip
												, false);
									}
								}
							});
						}
				});
		}
	}

	/**
	 * 大型ミッション完了通知
	 */
	private void finishBigEventNotice(final int personId) {

		// ミッション攻略完了通知(大型ミッション完了API)
		final DoneTnuStoryXmlData data=new DoneTnuStoryXmlData();
		// Sends the big-mission done call with the played code. It passes -1 and no special-error
		// listener, so connection retry does not apply here.
		executeApi(ApiUrlRequest.getDoneTnuStoryUrl(CommonData.getUserId(this), mStoryCode, mOad)
				, new DoneTnuStoryXmlParser(), data, this
				, -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
					// Every fifth progress step ends a chapter. (progress+4)/5 gives the chapter
					// number. Without chapter 3, progress 10 gives 2 (chapter screen) and 15 gives
					// 3 (download screen). With chapter 3, the limit is 3, so 20 gives 4 and leads
					// to the download screen. Any other progress opens the next event story
					// directly.
					@Override
					public void onDownloaded() {

						//シナリオの進行を取得
						int bigMissionProgress = EventStoryManageConst.getBigEventProgress(personId - 1, mStoryCode,EventStoryManageConst.getBigEventKind(CommonData.getBigEventId(NovelFinishActivity.this)));

						//チャプター遷移演出の再生可否を判定
						if (bigMissionProgress%5 == 0){
							//チャプターの区切り

							//シナリオタイプを取得(チャプター3があるか)
							if ( EventStoryManageConst.isBigEventChapter3None(EventStoryManageConst.getBigEventKind(CommonData.getBigEventId(NovelFinishActivity.this))) ){
								//チャプター3なし

								if ( (bigMissionProgress + (5 -1)) / 5 > 2 ){
									//最終チャプターが終了した場合
									EventMissionDownloadBigActivity.transitToEventMissionDownloadBigActivity(NovelFinishActivity.this, false);
								}else{
									//チャプター遷移演出へ
									EventChapterActivity.transitToEventChapter(NovelFinishActivity.this, false);
								}
							}else{
								//チャプター3あり

								if ( (bigMissionProgress + (5 -1)) / 5 > 3 ){
									//最終チャプターが終了した場合
									EventMissionDownloadBigActivity.transitToEventMissionDownloadBigActivity(NovelFinishActivity.this, false);
								}else{
									//チャプター遷移演出へ
									EventChapterActivity.transitToEventChapter(NovelFinishActivity.this, false);
								}
							}
						} else{
							//チャプター遷移演出なしで次のストーリーへ
							EventStoryActivity.transitToEventStory(NovelFinishActivity.this, null, -1, true, false);
						}
					}
				});
	}

	/**
	 * 特殊（接続エラー時）処理
	 */
	private class NovelFinishOnSpeacialErrorListener implements OnSpecialErrorListener {

		@Override
		public void onOccurred() {
			// The connection-error popup field is created once and reused. Later errors only show
			// it again.
			if (mConnectErrorPopup==null) {
				mConnectErrorPopup=new Popup(NovelFinishActivity.this,Popup.KIND_BUTTON_ONE,R.drawable.popup_connecterror,R.drawable.popup_btn_ok,-1,new PopupListener() {

					@Override
					public void onClickYes(View v) {
						// Retrying with the current mState redoes the step that failed. The
						// CommonData checks at the top of execApi run again as well.
						mConnectErrorPopup.hide();

						// もう一度通信を試みる
						execApi(mState);
					}
				});
			}
			mConnectErrorPopup.switchShow();
		}
	}
}
