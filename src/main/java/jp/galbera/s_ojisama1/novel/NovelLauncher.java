/*
 * Prepares a story for playback by filling static fields on ResourceManager with the URL, size and
 * .kpc file name of the main story, an optional pre story, the common story and four follow-on
 * common stories, and then checks them in a fixed order. start() seeds
 * ResourceManager.downloadState with 0, 1 or 2 and calls checkDownload, which either moves to the
 * next state by recursing or calls download(). When a download finishes, onDownloaded resumes the
 * same sequence. After state 6, startNovel makes sure macro.ks is in place and opens the minigame,
 * common-story or novel screen. One shared instance is used, and each getInstance call replaces
 * its context.
 */
package jp.galbera.s_ojisama1.novel;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import jp.co.eeline.eeafsdk.EeafSdkMain;
import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.MenuActivity;
import jp.galbera.s_ojisama1.MinigameActivity;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ResourceHelper;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.StartAppXmlData;
import jp.galbera.s_ojisama1.net.parser.StartAppXmlParser;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;

/**
 * ネット上からリソースをダウンロードしノベル再生
 */
public class NovelLauncher extends CommonLauncher {

	/**
	 * Shared instance, created lazily by getInstance.
	 */
	public static NovelLauncher mInstace = null;

	private NovelLauncher() {
	}

	/**
	 * Returns null only when no instance exists yet and context is null. An existing instance with
	 * a null context is returned with mContext set to null. Every other call stores the given
	 * context, so later transitions use the most recent one.
	 */
	public static NovelLauncher getInstance(Context context) {
		if (mInstace == null) {
			if (context == null) {
				return null;
			} else {
				mInstace = new NovelLauncher();
			}
		}
		mInstace.mContext = context;
		return mInstace;
	}

	/**
	 * ストーリーを再生させる。<br>
	 * 
	 * @param storyCode
	 *            　ストーリーコード
	 * @param entryKsFileName
	 *            起動ks
	 * @param lName
	 *            ResourceManager.lName に設定する値
	 * @param fName
	 *            ResourceManager.fName に設定する値
	 * @param isStatic
	 *            スタティック再生:true
	 * @return ストーリーのファイルサイズが取得できずイベント再生中の場合:true
	 */
	public boolean start(String storyCode, String entryKsFileName, String lName, String fName,
						 boolean isStatic, String pStoryCode) {

		// Stays true only when external storage reports MEDIA_MOUNTED. Without it, nothing is
		// prepared and start returns false.
		boolean sdFlag = true;

		// SDカードの有無を確認
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DebugUtil.err("NovelLauncher.start() - SD Card not found");
			DebugUtil.showDebugDialog(mContext, "SDカードがありません。");
			sdFlag = false;
		}

		if (sdFlag) {
			// The root directory is set from the package name before ResourceManager.getReady
			// runs, and before any path built from Util.rootDirectoryPath is used.
			Util.setRootDirctory(mContext.getPackageName());

			ResourceManager.getReady(mContext);

			// 再生するストーリ本体のネットリソース情報を更新
			if (storyCode != null) {
				// A size of -1 means the size could not be fetched. It is tested on the next line
				// together with the event flag.
				ResourceManager.netResourceFileSize = ResourceHelper.getInstance()
						.getNetResourceFileSize(ApiUrlRequest.getGetStoryUrl(storyCode));

				// サイズが取得できずイベント再生中ならダウンロードせずに終了
				if (ResourceManager.netResourceFileSize == -1
						&& CommonData.getIsEventPlaying(mContext)) {
					// By this point only netResourceFileSize has been overwritten. The other
					// ResourceManager fields still hold the values from the previous start call,
					// and no check or download begins.
					return true;
				}

				ResourceManager.netResourceUrl = ApiUrlRequest.getGetStoryUrl(storyCode);

				// 再生するストーリ（プレ）のネットリソース情報を更新
				// プレの設定がされていないなら作らない
				if (pStoryCode != null && !pStoryCode.equals("")) {
					// With a pre story, downloadState 0 makes checkDownload begin at its default
					// branch, which is the pre story, before it moves on to state 1.
					ResourceManager.pNetResourceFileSize = ResourceHelper.getInstance()
							.getNetResourceFileSize(ApiUrlRequest.getGetStoryUrl(pStoryCode));
					ResourceManager.pNetResourceUrl = ApiUrlRequest.getGetStoryUrl(pStoryCode);

					ResourceManager.downloadState = 0;
				} else {
					// Without a pre story, the check begins at state 1, the main story.
					ResourceManager.pNetResourceFileSize = 0;
					ResourceManager.pNetResourceUrl = "";
					ResourceManager.downloadState = 1;
				}
			} else {
				// A null storyCode skips straight to state 2, the common story. The empty
				// netResourceUrl then makes checkDownload verify every follow-on story. If
				// ksFileName is also null, it makes startNovel take the start-app branch.
				ResourceManager.netResourceFileSize = 0;
				ResourceManager.netResourceUrl = "";
				ResourceManager.pNetResourceFileSize = 0;
				ResourceManager.pNetResourceUrl = "";
				ResourceManager.downloadState = 2;
			}
			// 再生する共通ストーリのネットリソース情報を更新
			ResourceManager.commonNetResourceUrl = ApiUrlRequest
					.getGetStoryUrl(StoryManageConst.MANAGE_NO[0]);

			// netResourceUrlとcommonNetResourceUrlが一致の場合はファイルサイズを再取得しない
			if (ResourceManager.netResourceUrl != null
					&& ResourceManager.commonNetResourceUrl != null
					&& ResourceManager.netResourceUrl.equals(ResourceManager.commonNetResourceUrl)) {
				DebugUtil.log("NovelLauncher.start() - reuse filesize to play CommonStory");
				// When the main story is the common story, the size already fetched is reused so
				// the same URL is not asked twice.
				ResourceManager.commonNetResourceFileSize = ResourceManager.netResourceFileSize;
			} else {
				DebugUtil.log("NovelLauncher.start() - not reuse filesize to play CommonStory");
				ResourceManager.commonNetResourceFileSize = ResourceHelper.getInstance()
						.getNetResourceFileSize(
								ApiUrlRequest.getGetStoryUrl(StoryManageConst.MANAGE_NO[0]));
			}
			ResourceManager.commonKpcFileName = StoryManageConst.MANAGE_NO[0] + ".kpc";

			// 再生する共通の続きストーリのネットリソース情報を更新
			ResourceManager.commonDiffNetResourceUrl = ApiUrlRequest
					.getGetStoryUrl("000101210");
			// Each follow-on story costs one size request here on every start call, whether or not
			// it is later checked.
			ResourceManager.commonDiffNetResourceFileSize = ResourceHelper.getInstance()
					.getNetResourceFileSize(
							ApiUrlRequest
									.getGetStoryUrl("000101210"));
			ResourceManager.commonDiffKpcFileName = "000101210.kpc";

			// 再生する共通の続きストーリのネットリソース情報を更新
			ResourceManager.commonDiff2NetResourceUrl = ApiUrlRequest
					.getGetStoryUrl("000101310");
			ResourceManager.commonDiff2NetResourceFileSize = ResourceHelper.getInstance()
					.getNetResourceFileSize(
							ApiUrlRequest
									.getGetStoryUrl("000101310"));
			ResourceManager.commonDiff2KpcFileName = "000101310.kpc";

			// 再生する共通の続きストーリのネットリソース情報を更新
			ResourceManager.commonDiff3NetResourceUrl = ApiUrlRequest
					.getGetStoryUrl("000101510");
			ResourceManager.commonDiff3NetResourceFileSize = ResourceHelper.getInstance()
					.getNetResourceFileSize(
							ApiUrlRequest
									.getGetStoryUrl("000101510"));
			ResourceManager.commonDiff3KpcFileName = "000101510.kpc";

			// 再生する共通の続きストーリのネットリソース情報を更新
			ResourceManager.commonDiff4NetResourceUrl = ApiUrlRequest
					.getGetStoryUrl("000101810");
			ResourceManager.commonDiff4NetResourceFileSize = ResourceHelper.getInstance()
					.getNetResourceFileSize(
							ApiUrlRequest
									.getGetStoryUrl("000101810"));
			ResourceManager.commonDiff4KpcFileName = "000101810.kpc";

			// With a null storyCode this yields "null.kpc", by Java string concatenation.
			ResourceManager.kpcFileName = storyCode + ".kpc";
			ResourceManager.ksFileName = entryKsFileName;
			ResourceManager.pStoryCode = pStoryCode;
			ResourceManager.lName = lName;
			ResourceManager.fName = fName;
			// Stores the static-play flag and resets the temp value to 0 before the checks start.
			CommonData.setTempStaticOad(mContext, isStatic);
			CommonData.setTempOad(mContext, 0);

			// ダウンロード状態のチェック開始
			checkDownload(ResourceManager.downloadState);
		}

		return false;
	}

	/**
	 * 必要な状態のダウンロードが完了しているかチェック<br>
	 * この処理が共通ストーリの再生もカバーしているため処理が分かりづらくなっている<br>
	 */
	private void checkDownload(int state) {
		// The target id decides which follow-on stories need checking in states 3 to 6.
		int id = CommonData.getTargetId(mContext);
		boolean flag = false;
		// States 0 to 2 (pre, main and common story) are always checked.
		if (state <= 2) {
			// プレ・本ストーリ・共通ストーリのダウンロード時
			flag = true;
		} else if (state == 3
				|| state == 4
				|| state == 5
				|| state == 6) {
			// 続きストーリダウンロード時

			if (state == 3
					&& id == 4) {
				// Each follow-on state is checked on its own only for one target id: state 3 with
				// id 4, 4 with 5, 5 with 6, and 6 with 7.
				flag = true;
			} else if (state == 4
					&& id == 5) {
				flag = true;
			} else if (state == 5
					&& id == 6) {
				flag = true;
			} else if (state == 6
					&& id == 7) {
				flag = true;
			} else if (ResourceManager.netResourceUrl != null
					&& ResourceManager.commonNetResourceUrl != null
					&& ResourceManager.netResourceUrl.equals(ApiUrlRequest
							.getGetStoryUrl("000101410"))) {
				// When the main story URL is the one for "000101410", every follow-on state is
				// checked whatever the target id.
				flag = true;
			} else if (ResourceManager.netResourceUrl != null
					&& ResourceManager.netResourceUrl.equals("")) {
				// An empty main URL, which start sets when storyCode is null, also checks every
				// follow-on state.
				flag = true;
			}
		}

		int dstate;
		// dstate 1 means nothing needs downloading and 2 means a download must start. Any other
		// value from downloadedResource is logged as a setup error and stops the sequence. An
		// unchecked state counts as 1.
		if (flag) {
			dstate = ResourceManager.downloadedResource();
		} else {
			// 確認不要のためダウンロード済み扱い
			dstate = 1;
		}

		// Worked sequence with a pre story and nothing to fetch: 0 goes to the default branch and
		// then 1, 2, 3, 4, 5, 6, and finally startNovel. That is at most seven nested calls.
		switch (dstate) {
		// ダウンロード不要
		case 1: {
			switch (state) {
			case 1: {

				// 共通ストーリのDL確認
				ResourceManager.downloadState = 2;
				checkDownload(2);
			}
				break;

			case 2: {

				// 共通の続きストーリのDL確認
				ResourceManager.downloadState = 3;
				checkDownload(3);
			}
				break;

			case 3: {

				// 共通の続きストーリのDL確認
				ResourceManager.downloadState = 4;
				checkDownload(4);
			}
				break;
			case 4: {

				// 共通の続きストーリのDL確認
				ResourceManager.downloadState = 5;
				checkDownload(5);
			}
				break;

			case 5: {

				// 共通の続きストーリのDL確認
				ResourceManager.downloadState = 6;
				checkDownload(6);
			}
				break;
			case 6: {

				// すべてのストーリーの確認が終わったら再生
				startNovel();
			}
				break;

			// The default branch covers state 0, the pre story, and moves on to the main story.
			default: {
				// 本ストーリのDL確認
				ResourceManager.downloadState = 1;
				checkDownload(1);
			}
				break;
			}
		}
			break;

		// リソースダウンロードを開始
		case 2: {
			// Returns at once. The sequence continues only when onDownloaded is called back, and
			// it resumes from the same downloadState.
			download();
		}
			break;

		default: {
			DebugUtil.err("開発者エラー：netResourceUrlまたはnetResourceFileSizeが指定されていない");
		}
			break;
		}
	}

	private void startNovel() {

		// An empty main URL with no entry ks file means no story was chosen. Instead, app settings
		// are fetched and the menu is opened, and macro.ks is not processed.
		if (ResourceManager.netResourceUrl != null && ResourceManager.netResourceUrl.equals("")
				&& ResourceManager.ksFileName == null) {

			// 各アプリ設定値をサーバーから取得
			final StartAppXmlData savedInstanceState = new StartAppXmlData();
			((BaseActivity) mContext).executeApi(ApiUrlRequest.getStartAppUrl(CommonData
					.getUserId(mContext)), new StartAppXmlParser(), savedInstanceState, mContext,
					-1, null, new XmlResourceManager.OnXmlDownloadedListener() {

						@Override
						public void onDownloaded() {

							// The StartAppXmlData passed on here is the same instance that was
							// handed to executeApi.
							MenuActivity.startTransit((BaseActivity) NovelLauncher.this.mContext, "ExtraStartApp",
									savedInstanceState, null, -1, false);

						}

					});
		} else {

			// ResourceManager is readied again before macro.ks is looked up on storage.
			ResourceManager.getReady(mContext);

			// macro.ksの処理（コピー or 更新）
			if (macroKsProcess()) {
				// ミニゲーム用ストーリーの再生か
				if (ResourceManager.netResourceUrl != null
						&& ResourceManager.netResourceUrl.equals(ApiUrlRequest
								.getGetStoryUrl("000101610"))) {
					// Minigame state 2 is reset to 0 and the minigame opens with argument 1. Any
					// other state opens it with no argument.
					if (CommonData.getMinigameState(mContext.getApplicationContext()) == 2) {

						// 状態を戻す
						CommonData.setMinigameState(mContext.getApplicationContext(),
								0);
						MinigameActivity.transit((BaseActivity) mContext, 1);
					} else {
						MinigameActivity.transit((BaseActivity) mContext);
					}

				} else {
					// The EEAF conversion "1" is sent only when the kpc is "000101410.kpc" and the
					// entry ks is the first common divided ks file.
					if (ResourceManager.kpcFileName != null && ResourceManager.ksFileName != null
							&& ResourceManager.kpcFileName.equals("000101410.kpc")
							&& ResourceManager.ksFileName.equals(StoryManageConst.COMMON_DIVIDED_KS_FILE_NAME[0])) {

						// EEAF 通知
						EeafSdkMain.sendConversion(mContext, "1", "", 0);
						DebugUtil
								.log("NovelLauncher#startNovel - eeafSendConversion eeafNum=1");
					}

					// When the main URL equals the common story URL, the common-story screen
					// opens. Otherwise the novel screen opens.
					if (ResourceManager.netResourceUrl != null
							&& ResourceManager.commonNetResourceUrl != null
							&& ResourceManager.netResourceUrl
									.equals(ResourceManager.commonNetResourceUrl)) {
						// 共通ストーリー再生時
						((BaseActivity) mContext).transit("PreCommonNovelActivity", false);
						// mContext is cleared after the transition, so getInstance must be called
						// with a context again before the next use.
						mContext = null;

					} else {

						((BaseActivity) mContext).transit("novel.MainActivity", false);

						mContext = null;
					}
				}
			}
		}
	}

	/**
	 * ネットリソースをダウンロード
	 */
	private void download() {
		DebugUtil.log("ネットリソースのダウンロード");
		ResourceManager.preGetNetResource(this);
	}

	/**
	 * ダウンロード完了後の処理
	 */
	@Override
	public void onDownloaded() {

		// Called by the download machinery after a successful download. It advances downloadState
		// with the same table as checkDownload's case 1, and it checks the next state rather than
		// the one just fetched.
		DebugUtil.log("ネットリソースのダウンロード終了");

		// 終了処理
		ResourceManager.endGetNetResource();

		switch (ResourceManager.downloadState) {
		case 1: {

			// 共通ストーリのDL確認
			ResourceManager.downloadState = 2;
			checkDownload(2);
		}
			break;
		case 2: {

			// 共通の続きストーリのDL確認
			ResourceManager.downloadState = 3;
			checkDownload(3);
		}
			break;
		case 3: {

			// 共通の続きストーリのDL確認
			ResourceManager.downloadState = 4;
			checkDownload(4);
		}
			break;
		case 4: {

			// 共通の続きストーリのDL確認
			ResourceManager.downloadState = 5;
			checkDownload(5);
		}
			break;
		case 5: {

			// 共通の続きストーリのDL確認
			ResourceManager.downloadState = 6;
			checkDownload(6);
		}
			break;
		case 6: {

			// すべてのストーリーの確認が終わったら再生
			startNovel();
		}
			break;
		default: {
			// 本ストーリのDL確認
			ResourceManager.downloadState = 1;
			checkDownload(1);
		}
			break;
		}

	}

	/**
	 * Cancel, resume and pause are forwarded to ResourceManager. onResume passes this launcher so
	 * the download can report back to it.
	 */
	public void cancel() {
		DebugUtil.log("NovelLauncher.cancel()");
		ResourceManager.onCancel();
	}

	public void onResume() {
		ResourceManager.onResume(this);
	}

	public void onPause() {
		ResourceManager.onPause();
	}

	/**
	 * v110のmacro.ks コピー、上書き更新<br>
	 * 
	 * @return 異常終了:false 正常終了:true
	 */
	private boolean macroKsProcess() {

		// Stays true when no copy is needed, and turns false only if the copy throws an
		// IOException.
		boolean flag = true;

		DebugUtil.log("NovelLauncher.macroKsProcess() - start");

		// v110のmacro.ksが存在しかつ、最新バージョンの場合アセットからのコピー不要
		if (ResourceManager.getSDResource("macro.ks") == null || !CommonData
				.getIsMacroKsV110(mContext)) {
			// The copy happens when macro.ks is missing from storage or the stored flag says it is
			// not the latest version.
			String fileName = "";
			// A display density of 1.5 or lower picks the normal asset. Anything above, such as
			// 2.0, picks the high one.
			if (DisplayUtil.getDisplayDesity(mContext) <= 1.5f) {
				fileName = "macro_normal.ks";
			} else {
				fileName = "macro_high.ks";
			}
			DebugUtil.log("NovelLauncher.macroKsProcess() - v110のmacro.ksが存在しないので"
					+ fileName + "からコピーします");
			try {
				// Copies the asset line by line into macro.ks as UTF-8. newLine writes the
				// platform separator, so the source line endings are not kept.
				BufferedReader br = ResourceManager.loadScenario(fileName, mContext);
				try {
					String path = Util.rootDirectoryPath + "/macro.ks";
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
							path), "UTF-8"));
					try {
						String line;
						while ((line = br.readLine()) != null) {
							bw.write(line);
							bw.newLine();
						}
					} finally {
						bw.close();
					}
				} finally {
					br.close();
				}
				// macro.ksが最新バージョンという情報をセット
				CommonData.setIsMacroKsV110(mContext, true);
				// The version flag is set only after both streams closed without an exception.
				DebugUtil.log("NovelLauncher.macroKsProcess() - successfully end");
			} catch (IOException e) {
				DebugUtil.err("NovelLauncher.macroKsProcess() - " + e.toString());
				// A false result makes startNovel open no screen at all.
				flag = false;
			}
		}

		return flag;
	}
}
