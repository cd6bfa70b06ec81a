/*
 * Prepares and launches the minigame through one shared launcher instance. start checks that
 * external storage is mounted, readies ResourceManager, and stores a URL, size and kpc file name
 * for four story resources. It then steps ResourceManager.downloadState from 1 up to 4. At each
 * step checkDownload advances, asks ResourceManager to fetch, or logs an error. A finished fetch
 * re-enters through onDownloaded, which follows the same steps. Reaching state 4 opens
 * MinigameActivity, so mContext must be a BaseActivity.
 */
package jp.galbera.s_ojisama1.novel;

import android.content.Context;
import android.os.Environment;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.MinigameActivity;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ResourceHelper;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class MinigameLauncher extends CommonLauncher{
	/**
	 * Created lazily by getInstance; its mContext is replaced on every call.
	 */
	public static MinigameLauncher mInstace = null;
	
	private MinigameLauncher(){
		
	}
	
	/**
	 * Returns null only when no instance exists yet and context is null; once an instance exists,
	 * a null context is stored as is.
	 */
	public static MinigameLauncher getInstance(Context context){
		if(mInstace==null){
			if(context==null)return null;
			mInstace = new MinigameLauncher();
		}
		mInstace.mContext = context;
		return mInstace;
	}
	
	/**
	 * ゲームの開始を行う。
	 */
	public boolean start(){
		// Without mounted external storage, only an error dialog is shown and nothing is
		// downloaded.
		boolean sdMouted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if(!sdMouted){
			DebugUtil.err("NovelLauncher.start() - SD Card not found");
			DebugUtil.showDebugDialog(mContext, "SDカードがありません。");
			
		}else{
			
			//各種初期化
			//Util
			Util.setRootDirctory(mContext.getPackageName());
			
			// 必要な情報のセット。
			ResourceManager.getReady(mContext, 2);
			
			// State 1 makes the first checkDownload take its default branch, which moves to state
			// 2.
			ResourceManager.downloadState = 1;
			//本体
			String netResourceName = "000101610";
			// Each resource block fills a size, a URL and a kpc file name; the size is fetched
			// from the same URL set on the next line.
			ResourceManager.netResourceFileSize = ResourceHelper.getInstance().getNetResourceFileSize(ApiUrlRequest.getGetStoryUrl(netResourceName));
			ResourceManager.netResourceUrl = ApiUrlRequest.getGetStoryUrl(netResourceName);
			ResourceManager.kpcFileName = netResourceName+".kpc";
			//差分
			netResourceName = "000101710";
			ResourceManager.commonNetResourceFileSize = ResourceHelper.getInstance().getNetResourceFileSize(ApiUrlRequest.getGetStoryUrl(netResourceName));
			ResourceManager.commonNetResourceUrl = ApiUrlRequest.getGetStoryUrl(netResourceName);
			ResourceManager.commonKpcFileName = netResourceName+".kpc";
			//差分
			netResourceName = "000101910";
			ResourceManager.commonDiffNetResourceFileSize = ResourceHelper.getInstance().getNetResourceFileSize(ApiUrlRequest.getGetStoryUrl(netResourceName));
			ResourceManager.commonDiffNetResourceUrl = ApiUrlRequest.getGetStoryUrl(netResourceName);
			ResourceManager.commonDiffKpcFileName = netResourceName+".kpc";
			//差分2
			netResourceName = "000102110";
			ResourceManager.commonDiff2NetResourceFileSize = ResourceHelper.getInstance().getNetResourceFileSize(ApiUrlRequest.getGetStoryUrl(netResourceName));
			ResourceManager.commonDiff2NetResourceUrl = ApiUrlRequest.getGetStoryUrl(netResourceName);
			ResourceManager.commonDiff2KpcFileName = netResourceName+".kpc";
			
			// 各種リソースのダウンロードの開始。
			checkDownload( ResourceManager.downloadState );
		}
		// Returns false on both paths; the launch happens later, through checkDownload or
		// onDownloaded.
		return false;
	}
	
	/**
	 * Branches on downloadedResource(). A result of 1 advances the state, for example from 2 to 3
	 * with a recursive call, and at 4 starts the minigame. A result of 2 starts a download and
	 * stops until onDownloaded. Any other value only logs and leaves the state unchanged.
	 */
	private void checkDownload(int prevState){
		switch( ResourceManager.downloadedResource() ){

		case 1:
			switch( prevState ){
			case 2:
				ResourceManager.downloadState = 3;
				checkDownload( 3 );
				break;
			case 3:
				ResourceManager.downloadState = 4;
				checkDownload( 4 );
				break;
			case 4:
				startMinigame();
				break;
				default:
				ResourceManager.downloadState = 2;
				checkDownload( 2 );
				break;
			}
			break;
		case 2:
			download();
			break;
			
		default:
			DebugUtil.err("開発者エラー：netResourceUrlまたはnetResourceFileSizeが指定されていない");
			break;
		}
	}
	
	/**
	 * getReady runs again before the transit. A stored minigame state of 2 is reset to 0 and
	 * passed on as transit argument 1, so the next launch takes the other branch.
	 */
	private void startMinigame(){
		ResourceManager.getReady(mContext, 2);
		// ミニゲームの状態確認
		if(CommonData.getMinigameState(mContext.getApplicationContext())==2){
			CommonData.setMinigameState(mContext.getApplicationContext(), 0);
			// This cast throws ClassCastException unless mContext is a BaseActivity.
			MinigameActivity.transit( (BaseActivity)mContext ,1);
		}else{
			MinigameActivity.transit( (BaseActivity)mContext);
		}
	}
	
	@Override public Context getContext() {
		return mContext;
	}
	
	private void download(){
		DebugUtil.log("ネットリソースのダウンロード");
		ResourceManager.preGetNetResource(this);
	}
	
	/**
	 * Ends the fetch, then advances the state the same way as checkDownload's result-1 branch, so
	 * the next stage is rechecked.
	 */
	@Override
	public void onDownloaded(){
		DebugUtil.log("ネットリソースのダウンロード終了");
		ResourceManager.endGetNetResource();
		
		switch( ResourceManager.downloadState ){
		case 2:
			ResourceManager.downloadState = 3;
			checkDownload( 3 );
			break;
		case 3:
			ResourceManager.downloadState = 4;
			checkDownload( 4 );
			break;
		case 4:
			startMinigame();
			break;
		default:
			ResourceManager.downloadState = 2;
			checkDownload( 2 );
			break;
		}
	}
	
	/**
	 * ダウンロードをキャンセルする。
	 */
	public void cancel(){
		DebugUtil.log("NovelLauncher.cancel()");
		// Hands cancellation to ResourceManager; downloadState is not reset here.
		ResourceManager.onCancel();
	}
	
	/**
	 * Resume and pause go straight to ResourceManager; onResume passes this launcher, as
	 * preGetNetResource does.
	 */
	public void onResume(){
		ResourceManager.onResume(this);
	}

	public void onPause(){
		ResourceManager.onPause();
	}
}
