/*
 * Runs the title screen. On creation it sets up the AppDriver and Eeaf SDKs, sends a one-time
 * install conversion, and registers for GCM push once a user ID is stored. A TopAnimation, created
 * on the first resume, holds a state that gates input: touches, the menu key and the tablet action
 * item act only in state 2. A touch then calls the start-app API (user ID known) or the version
 * API (no ID) and compares the server version with the installed versionCode. The result is the
 * version-up popup, the terms-of-use popup, or a move to the next screen. The back and menu
 * handlers share the four popup fields to find which popup is open.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import jp.co.eeline.eeafsdk.EeafSdkMain;
import jp.galbera.s_ojisama1.anim.TopAnimation;
import jp.galbera.s_ojisama1.constant.AppDriverConst;
import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.constant.UserPolicyConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.expansion.Downloader;
import jp.galbera.s_ojisama1.gui.ContinueCodePopup;
import jp.galbera.s_ojisama1.gui.ListContentPopup2;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetInheritXmlData;
import jp.galbera.s_ojisama1.net.data.StartAppXmlData;
import jp.galbera.s_ojisama1.net.data.VersionXmlData;
import jp.galbera.s_ojisama1.net.parser.GetInheritXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartAppXmlParser;
import jp.galbera.s_ojisama1.net.parser.VersionXmlParser;
import jp.galbera.s_ojisama1.notice.GCMHelper;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;

import net.jalnedor.appdriver.sdk.ADAService;

public class TopActivity extends BaseActivity {

	// 引き継ぎ、バージョンアップ
	private Popup mContinueCodeConfirmationPopup;
	/**
	 * Each popup field stays null until its show method first runs, and every later call replaces
	 * it with a new instance; the back and menu handlers null-check them for that reason.
	 */
	private ContinueCodePopup mContinueCodePopup;
	private Popup mVersionUpPopup;
	private ListContentPopup2 mUserPolicyPopup;
	
	// アニメーション
	private TopAnimation mTanim;
	
	// ダウンローダ
	private Downloader mDownloader;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // AppDriver is set up on every creation, before the one-time conversion below.
        initAppDriver();
        
        // インストール後の初回のみ
        if (!CommonData.getIsInitialLaunchForCpi(this)) {
        	// The flag is saved only after the conversion call returns, so an exception thrown
        	// from it leaves the conversion to be tried again on the next launch.
        	sendEeafCPI();
        	CommonData.setIsInitialLaunchForCpi(this, true);
        }
        
        // Registration is skipped entirely while no user ID is stored, so a fresh install
        // registers on a later launch, after an ID has been saved.
        registerGCMKey();
        
        // With all three debug constants true, the screen jumps straight to the menu; otherwise
        // the event story state is reset to 0 and the DAU background flag is cleared.
        if (CommonConst.DEBUG && CommonConst.TITLE_DEBUG && CommonConst.SCREEN_TOP_INITIAL) {
		    MenuActivity.startTransit(this);
        }
        else {        
    		// 初期化
    		CommonData.setEventStoryState(this, 0);
    		CommonData.setIsBackgroundForDau(this, false);
        }
    }
    
    @Override
    public void onResume() {
    	// The animation is built once per activity instance, so a later resume does not restart
    	// it.
    	if (mTanim == null) {
	    	mTanim = new TopAnimation(this);
	    	mTanim.setState(0);
	    	mTanim.startAnimation();
    	}
    	
    	// ダウンロード
    	if (mDownloader != null) {
    		mDownloader.onResume(this);
    	}
    	
    	// 呼び出し
    	super.onResume();
    }
    
    @Override
    public void onStop() {
    	// ダウンロード
    	if (mDownloader != null) {
    		mDownloader.onStop(this);
    	}
    	
    	// 呼び出し
    	super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean ret = true;
    	
    	// Tablets where this check is true get an action bar item in place of the hardware menu
    	// key; selecting it in onOptionsItemSelected does what the menu key does.
    	if (DisplayUtil.isHoneycombTablet(this)) {
    		MenuItem actionItem = menu.add("引き継ぎコード発行");
    		actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    		actionItem.setIcon(android.R.drawable.ic_menu_share);
    	}
    	else {
        	ret = super.onCreateOptionsMenu(menu);
    	}
    	
    	return ret;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret;
    	
    	if (DisplayUtil.isHoneycombTablet(this)) {
    		// Every item selection on such a tablet is reported as handled, even when the
    		// animation is not in state 2 and nothing happens.
    		if (mTanim.getState() == 2) {
	    		onMenuKeyProcess();
	    	}
	    	ret = true;
    	}
    	else {
    		ret = super.onOptionsItemSelected(item);
    	}
    	
    	return ret;
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean ret = true;
		
		DebugUtil.log("TopActivity.onTouchEvent() - start");
		
	    // Only ACTION_DOWN is acted on. In state 1 a tap calls displayTitle; in state 2 it starts
	    // the launch flow; other states fall through to super.
	    if(e.getAction() == MotionEvent.ACTION_DOWN) {
			// Before the first onResume no animation exists, so the touch is consumed without
			// effect.
			if (mTanim == null) {
				return ret;
			}
			
	    	switch (mTanim.getState()) {
	    	case 1:
	    		DebugUtil.log("TopActivity.onTouchEvent() - state anim process");
	    		mTanim.displayTitle();
	    		return ret;
	    	case 2:
	    		return onTouchProcess();
	    	default:
	    		break;
	    	}
	    }
		
	    ret = super.onTouchEvent(e);
	    return ret;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		
	    if(e.getAction() == KeyEvent.ACTION_DOWN) {
		    switch(e.getKeyCode()) {
			    case KeyEvent.KEYCODE_MENU:
			    	// Outside state 2 the menu key returns false without reaching super, so it
			    	// goes no further in this activity.
			    	return mTanim.getState() == 2 ? onMenuKeyProcess() : false ;
		    }
	    }
	    
	    return super.dispatchKeyEvent(e);
	}
	
	@Override
	protected boolean onBackPressedIntermidiate() {
		boolean ret = true;
	
		// Popups are closed one per press in fixed order: confirmation, code, version-up, then
		// terms. False is returned only in state 2 with none showing; any other state reports the
		// key as handled.
		if (mTanim.getState() == 2) {
			if (mContinueCodeConfirmationPopup != null && mContinueCodeConfirmationPopup.isShowing()) {
	    		mContinueCodeConfirmationPopup.hide();
	    	}
	    	else if (mContinueCodePopup != null && mContinueCodePopup.isShowing()) {
	    		mContinueCodePopup.hide();
	    	}
	    	else if (mVersionUpPopup != null && mVersionUpPopup.isShowing()) {
	    		mVersionUpPopup.hide();
	    	}
	    	else if (mUserPolicyPopup != null && mUserPolicyPopup.isShowing()) {
	    		mUserPolicyPopup.hide();
	    	}
	    	else {
	    		ret = false;
	    	}
		}
		
		return ret;
	}
	
	@Override
	public void playBGM() {
		// The top screen's track is set before the base class plays it.
		setBgmParam(R.raw.bgm_top, true);
		super.playBGM();
	}
	
	/**
	 * AppDriverを初期化します。
	 */
	private void initAppDriver() {
    	// AppDriver
        if (CommonConst.APPDRIVER_DEBUG && CommonConst.DEBUG) {
        	// The sandbox is used only when both APPDRIVER_DEBUG and DEBUG are true.
        	ADAService.setupInSandbox(this, AppDriverConst.getSiteId(), AppDriverConst.getSiteKey());
        }
        else {
        	ADAService.setup(this, AppDriverConst.getSiteId(), AppDriverConst.getSiteKey());
        }
	}
	
	/**
	 * eeafNumに「0」でCPIしたことを送信します。
	 */
	private void sendEeafCPI() {
		// 一回のみ
		EeafSdkMain.adInit(this);
		
		String eeafNum = "0";
		String discountCode = "";
		
		EeafSdkMain.sendConversion(this, eeafNum, discountCode);
		DebugUtil.log("TopActivity#sendEeafCPI() - sendConversion eeafNum=" + eeafNum);
	}
	
	/**
	 * タッチ時の処理を行います。
	 * @return タッチを受け付けたらtrue、そうでなければfalse
	 */
	private boolean onTouchProcess() {
		boolean ret = true;
		
		DebugUtil.log("TopActivity.onTouchProcess() - start");
		
		// ユーザーIDが取得済みの場合
		if (hasUserId()) {
			// The same data object is filled by the parser and read in the listener, which runs
			// after the download completes.
			final StartAppXmlData data = new StartAppXmlData();
			
			// APIリクエスト
        	executeApi(
        			ApiUrlRequest.getStartAppUrl(CommonData.getUserId(this)),
        			new StartAppXmlParser(),
        			data,
        			this,
        			-1,
        			null,
        			new XmlResourceManager.OnXmlDownloadedListener() {				
        				@Override
        				public void onDownloaded() {
        					// バージョンチェック
        					long ver = data.getVersion(); // サーバースクリプトのバージョン
        					long appVer = 0; // アプリケーションのバージョン
        					try {
        						// Example: server version 12 and versionCode 11 gives 12 > 11, so
        						// the update popup shows; with both at 11 the terms check runs
        						// next.
        						appVer = (long)getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
    						} catch (PackageManager.NameNotFoundException e) {
    							// デバッグ・ダイアログ
    							DebugUtil.showDebugDialog(TopActivity.this, e.toString());
    							// If the package lookup fails, a debug dialog is shown and no
    							// popup or transition follows.
    							return;
    						}
    						
    						if (ver > appVer) {
    							// アップデート提示
    							showVersionUpPopup();
    						}
    						else if (!CommonData.getReadUserPolicy(getApplicationContext())) {
    							// 利用規約への同意
    							showUserPolicyPopup(true, data);
    						}
    						else{
    							// 遷移
    							sortTransition0(data);
    						}
        				}
        			});
		}
		// ユーザーIDが未取得の場合
		else {
			final VersionXmlData data = new VersionXmlData();
			
			// APIリクエスト
        	executeApi(
        			ApiUrlRequest.getVersionUrl(),
        			new VersionXmlParser(),
        			data,
        			this,
        			-1,
        			null,
        			new XmlResourceManager.OnXmlDownloadedListener() {				
        				@Override
        				public void onDownloaded() {
        					// バージョンチェック
        					long ver = data.getVersion(); // サーバースクリプトのバージョン
        					// Unlike the branch above, a lookup failure does not return here:
        					// appVer stays -1, so any server version of 0 or more shows the
        					// version-up popup.
        					long appVer = -1; // アプリケーションのバージョン
    						try {
    							appVer = (long)getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
    						} catch (PackageManager.NameNotFoundException e) {
    							// デバッグ・ダイアログ
    							DebugUtil.showDebugDialog(TopActivity.this, e.toString());
    						}
    						
    						if (ver > appVer) {
    							// アップデート提示
    							showVersionUpPopup();
    						}
    						else if (!CommonData.getReadUserPolicy(getApplicationContext())) {
    							// 利用規約への同意
    							showUserPolicyPopup(false, null);
    						}
    						else {
          						// 遷移
    							sortTransition1();
    						}
        				}
        			});
		}
		
		return ret;
	}
	
	/**
	 * 振り分け遷移処理0を行います。
	 * @param data Xmlデータ（バージョン取得済み）
	 */
	private void sortTransition0(StartAppXmlData data) {
		// ユーザID取得
		EeafSdkMain.sendActiveUser(this);
		DebugUtil.log("TopActivity#sortTransition0() sendActivityUser");
		
		// チュートリアルストーリーへ
		if (data.getTutorialFlag() == 0) {				
			// 共通ストーリーに移行
			if (CommonData.getCommonStoryProgress(getApplicationContext()) > 0) {
				// A tutorial flag of 0 leads into the story. The user goes to CommonStoryActivity
				// when common story progress is above 0; otherwise the novel launcher starts the
				// first common story file with the two names from the response.
				transit("CommonStoryActivity", false);
			}
			else {				
				// ノベルゲーム開始
                NovelLauncher.getInstance(this).start("000101410", StoryManageConst.COMMON_DIVIDED_KS_FILE_NAME[0], data.getName1(), data.getName2(), false, null);
			}
		}
		// メニュー画面へ
		else {			
			// Any other tutorial flag opens the menu, passing the start-app response under the
			// ExtraStartApp key.
			MenuActivity.startTransit(this, "ExtraStartApp", data, null, -1, false);
		}
	}
	
	/**
	 * 振り分け遷移処理1を行います。
	 */
	private void sortTransition1() {
		// ユーザID取得
		EeafSdkMain.sendActiveUser(this);
		// Passing false to transit marks that BGM should not keep playing before the named
		// activity starts and this one finishes.
		DebugUtil.log("TopActivity#sortTransition1() sendActivityUser");
		
		// 引継コード入力画面に移行
		transit("NewContinueActivity", false);
	}
	
	/**
	 * 引き継ぎ確認ポップアップを表示します。
	 */
	private void showContinueCodeConfirmationPopup() {
		// A new confirmation popup replaces any earlier one; only its yes button is given
		// behaviour here.
		mContinueCodeConfirmationPopup = new Popup(this, Popup.KIND_BUTTON_TWO, R.drawable.popup_continuecode_confirmation, R.drawable.popup_btn_yes, R.drawable.popup_btn_no,  new PopupListener() {
        	
        	@Override
        	public void onClickYes(View v) {
        		// Yes fetches the continuation code for the stored user ID; once it arrives, the
        		// confirmation closes and the code popup opens with it.
        		final GetInheritXmlData data = new GetInheritXmlData();
    			
    			// APIリクエスト
            	executeApi(
            			ApiUrlRequest.getGetInheritUrl(CommonData.getUserId(getApplicationContext())),
            			new GetInheritXmlParser(),
            			data,
            			getApplicationContext(),
            			-1,
            			null,
            			new XmlResourceManager.OnXmlDownloadedListener() {				
            				@Override
            				public void onDownloaded() {
            					// 取得したコードを表示
            					mContinueCodeConfirmationPopup.hide();
            					showContinueCodePopup(data.getCode());
            				}
            			});
        	}
        });
		
        mContinueCodeConfirmationPopup.switchShow();
	}
	
	/**
	 * 引き継ぎコードポップアップを表示します。
	 * @param code 引き継ぎコード
	 */
	private void showContinueCodePopup(String code) {
		mContinueCodePopup = new ContinueCodePopup(this, new PopupListener() {
        	
        	@Override
        	public void onClickYes(View v) {
        		// ポップアップを非表示
        		mContinueCodePopup.hide();
        	}
        }, code);
		
        mContinueCodePopup.switchShow();
	}
	
	/**
	 * バージョンアップ・ポップアップを表示します。
	 */
	private void showVersionUpPopup() {
		// Yes opens the store page with an ACTION_VIEW intent and closes the popup. The activity
		// stays on the top screen, so a later tap repeats the version check.
		mVersionUpPopup = new Popup(this, Popup.KIND_BUTTON_ONE, R.drawable.popup_version, R.drawable.popup_googleplay, -1,  new PopupListener() {
        	
        	@Override
        	public void onClickYes(View v) {
        		// googleplayに移動
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonConst.GOOGLE_PLAY_URL));
        		startActivity(intent);
        		
        		// ポップアップを非表示
        		mVersionUpPopup.hide();
        	}
        });
		
        mVersionUpPopup.switchShow();
	}
	
	/**
	 * 利用規約ポップアップを表示します。
	 * @param fromStartApp 起動APIのXmlDataから呼び出す場合にtrue
	 * @param data 起動APIのXmlData 
	 */
	private void showUserPolicyPopup(final boolean fromStartApp, final StartAppXmlData data) {
		mUserPolicyPopup = new ListContentPopup2(this, new PopupListener() {
        	
        	@Override
        	public void onClickYes(View v) {
        		// Consent is saved before moving on, so the next check skips this popup;
        		// fromStartApp picks the route, and data is read only when it is true.
        		mUserPolicyPopup.hide();
        		
				// 利用規約の同意を保存
				CommonData.setReadUserPolicy(getApplicationContext(), true);
				
				// 遷移します
				if (fromStartApp) {
					sortTransition0(data);
				}
				else {
					sortTransition1();
				}
        	}
        }, // yes
        	"", // text
        	"利用規約", // title
        	UserPolicyConst.getUserPolicy() // 利用規約
        );
		
        mUserPolicyPopup.switchShow();
	}
	
	/**
	 * ユーザーIDが取得済みかを返します。
	 * @return ユーザーIDが取得済みの場合にtrue
	 */
	private boolean hasUserId() {
		// An empty stored user ID counts as no ID; this decides both the API used on touch and
		// whether GCM registration runs.
		return !CommonData.getUserId(this).equals("");
	}
	
	/**
	 * Menuキーの処理を行います。
	 * @return 処理を行ったらtrue、行わなければfalse
	 */
	private boolean onMenuKeyProcess() {
		boolean ret = true;
		
    	// The list may hold null entries for popups never created; the terms popup is checked
    	// separately, outside the list.
    	ArrayList<Popup> plist = new ArrayList<Popup>();
    	plist.add(mContinueCodeConfirmationPopup);
    	plist.add(mContinueCodePopup);
    	plist.add(mVersionUpPopup);
    	
    	// ポップアップ表示中のためメニューキーが使用できない
    	if (isShowingEitherPopup(plist) || (mUserPolicyPopup != null && mUserPolicyPopup.isShowing())) {
    		// Returning false leaves the key unhandled while a listed popup or the user policy
    		// popup is open.
    		ret = false;
    	}
    	// 引き継ぎ確認ポップアップを表示
    	else {
    		// With no popup open, the menu key opens the continuation code confirmation.
    		showContinueCodeConfirmationPopup();
    	}
		
		return ret;
	}
	
	/**
	 * GCM用のキーを登録します。
	 */
	private void registerGCMKey() {
		// ユーザーIDが取得済みの場合
		if (hasUserId()) {
			// 端末とマニフェストファイルをチェック
			GCMRegistrar.checkDevice(this);
			// Device support and manifest setup are checked before any registration ID is read.
			GCMRegistrar.checkManifest(this);
			
			// registration IDの取得
			final String regId = GCMRegistrar.getRegistrationId(this);
			// An empty registration ID means the device is not registered. The sent-to-server flag
			// is cleared before register is called, so a new ID is not assumed to be on the
			// server.
			if (regId.equals("")) {
				// GCMに登録していない
				DebugUtil.log("TopActivity#registerGCMKey - GCM not registered");
				CommonData.setSentServerGcmKey(getApplicationContext(), false);
				GCMRegistrar.register(this, CommonConst.GCM_SENDER_ID);
			}
			else {
				// 既に登録済み
				DebugUtil.log("TopActivity#registerGCMKey - GCM already registered");
			
				// キーをサーバに登録していなければ登録
				if (!CommonData.getSentServerGcmKey(getApplicationContext())) {
					// An existing ID is sent to the server only while the flag says it has not
					// been sent yet.
					GCMHelper.sendRegistrationKeyToServer(this, regId);
				}
			}
		}
	}
    
}
