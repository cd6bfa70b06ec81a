/*
 * A singleton launcher that, when external storage is mounted, points ResourceManager at a story
 * file's download URL and size. It then either opens MenuActivity straight away or downloads the
 * file first. start() stores the extras to pass on and runs the check, and checkDownload() picks
 * the path from ResourceManager.downloadedResource(). onDownloaded() is the callback from
 * preGetNetResource(); it ends the download and moves on to the menu. getInstance() must run first
 * because it sets mContext, which startApp() casts to BaseActivity. onResume, onPause and cancel
 * forward to ResourceManager.
 */
package jp.galbera.s_ojisama1.novel;

import android.content.Context;
import android.os.Environment;

import java.io.Serializable;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ResourceHelper;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class AppLauncher extends CommonLauncher {

    /**
     * These extras are handed to BaseActivity.transit when MenuActivity opens, and are held
     * between start() and the asynchronous onDownloaded().
     */
    private int mValue;
    private Serializable mData;
    private String mDataExtraName, mValueExtraName;
    private boolean mKeepBgmPlaying;
    /**
     * Stays null until getInstance is first called with a non-null context.
     */
    public static AppLauncher mInstace=null;

    // コンストラクタ
    private AppLauncher() {
    }


    /**
     * インスタンス取得
     *
     * @param baseContext
     * @return
     */
    static public AppLauncher getInstance(Context baseContext) {

            // A null context on the first call returns null without creating the instance; on
            // later calls mContext is replaced even by null.
            if(mInstace==null) {
                    // 最初
                    if (baseContext == null) return null;
                    else mInstace = new AppLauncher( );
            }
            // 各アクセス毎にcontextみたいなものは洗い替え
            mInstace.mContext = baseContext;
            return mInstace;
    }

    public boolean start(BaseActivity context, String dataExtraName, Serializable data, String valueExtraName, int value,
            boolean keepBgmPlaying) {

    	mDataExtraName = dataExtraName;
        mData = data;
        mValueExtraName = valueExtraName;
        mValue = value;
        mKeepBgmPlaying = keepBgmPlaying;

        //Load check
        boolean sdMounted = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);


        // Without mounted external storage, nothing is downloaded or started; only a debug dialog
        // appears.
        if (!sdMounted) {
            DebugUtil.err("NovelLauncher.start() - SD Card not found");
            DebugUtil.showDebugDialog(mContext, "SDカードがありません。");
        } else {

            Util.setRootDirctory(mContext.getPackageName());
            //読み込み開始のグラフィックを呼び込み
            ResourceManager.getReady(mContext, 1);

            ResourceManager.downloadState=1;

            //ダウンロードファイルの種類
            String kpcFileName = "000102010";

            // The size and the URL both come from the same file name; the size is fetched before
            // the URL is stored.
            ResourceManager.netResourceFileSize = ResourceHelper.getInstance().getNetResourceFileSize(ApiUrlRequest.getGetStoryUrl(kpcFileName));
            ResourceManager.netResourceUrl = ApiUrlRequest.getGetStoryUrl(kpcFileName);
            ResourceManager.kpcFileName = kpcFileName + ".kpc";

            //ダウンロード開始
            //最初はサイズだけ調べて，そのあとにpreGet開始
            checkDownload(ResourceManager.downloadState);
        }

        // Returns false on both branches.
        return false;
    }

    private void checkDownload(int state) {
        int downloadResult = ResourceManager.downloadedResource();
        // Result 1 means the file is already present and 2 means it must be fetched; any other
        // value is logged as a missing URL or size setup.
        switch (downloadResult) {
        case 1://ダウンロード不要
            startApp();
            break;
        case 2:
            //ダウンロード開始
            download();
            break;
        default:
            DebugUtil.err("開発者エラー：netResourceUrlまたはnetResourceFileSizeが指定されていない");
            break;
        }
    }

    private void startApp() {
        //読み込み開始のグラフィックを呼び込み
        ResourceManager.getReady(mContext, 1);

        // MenuActivityへ遷移
        ((BaseActivity) mContext).transit("MenuActivity", mDataExtraName, mData, mValueExtraName, mValue, mKeepBgmPlaying);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * ダウンロード開始
     */
    private void download() {
            // ダウンロードを行う．完了後onDownloaded()が呼び出される
            DebugUtil.log("ネットリソースのダウンロード");

            ResourceManager.preGetNetResource(this);
    }

    /*
     * ResourceManager.preGetNetResource()内でダウンロード完了時にコールバック
     * @see
     * jp.galbera.s_ojisama1.novel.CommonLauncher#onDownloaded()
     */
    @Override
    public void onDownloaded() {
        //ダウンロード完了．
        DebugUtil.log("ネットリソースのダウンロード終了");
        // The download is ended before startApp runs, so the menu transition follows a finished
        // fetch.
        ResourceManager.endGetNetResource();

        int downloadState = ResourceManager.downloadState;

        startApp();
    }

    /*
     * キャンセル処理
     */
    public void cancel() {
        DebugUtil.log("NovelLauncher.cancel()");

        ResourceManager.onCancel();

    }

    /**
     * ダイアログ生成後 onResume 処理。
     */
    public void onResume() {
        ResourceManager.onResume(this);
    }

    public void onPause() {
        ResourceManager.onPause();
    }
}
