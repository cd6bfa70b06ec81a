/*
 * Runs one server API call at a time in the background, shows a delayed loading dialog, and
 * reports the result back on the UI thread. executeApi cancels any earlier call, stores the URL,
 * parser, output data, context and listeners in fields, and starts a DownloadXmlTask. That task
 * passes them to ResourceHelper.downloadXml. The task's progress step starts a thread that waits
 * three seconds and then shows the dialog through mHandler, but only if the call is still running.
 * When the call ends, onPostExecute removes the dialog and either calls the download listener or
 * chooses an error handler by error kind; a cancelled call ends in onCancelled instead, with no
 * listener call.
 */
package jp.galbera.s_ojisama1.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.LoadingProgressDialog;
import jp.galbera.s_ojisama1.gui.OnBackPressedListener;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.parser.BaseXmlParser;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * サーバーとの接続APIたたく
 * <ul>
 * <li>XMLパースまで行う</li>
 * <li>xmlのダウンロードに関するハンドリングを行う</li>
 * <li>毎回UIが変わるようなら要注意(プログレスダイアログ表示など)</li>
 * <li>ダウンロードのキャンセルを扱う、どうするか...</li>
 * <li>現時点ではガチャのいきなり手持ちチャージの場合でもレスポンスがあるが、基本的にXMLパースはクライアントの仕事なのでぶれている、そのうち直す</li>
 * <li>プログレスダイアログを出すまで3秒待ってるそれでも見た目に不満がある場合3秒とって3秒後にdilaogオブジェクトがあればshow()ダイアログが自分
 * が条件にそぐわなくなったらdismiss() という方法をとれば3秒だけdialogのために割くことができる</li>
 * </ul>
 * 
 */
public class XmlResourceManager {

    /**
     * debug用のログヘッダー
     */
    private final String LOG_HEADER = "XmlResourceManager.DownloadXml.doInBackground() - ";

    /**
     * ダウンロードしたときに何か処理をする場合
     */
    public interface OnXmlDownloadedListener {
        /**
         * Called on the UI thread from onPostExecute, and only when the task returned no error.
         */
        public void onDownloaded();
    }

    /**
     * These fields are set by each executeApi call and read by the running task; a later call
     * cancels the earlier task before overwriting them.
     */
    private Context mContext;
    private String mApiUrl;
    /**
     * Created in executeApi on the caller's thread; the delay thread posts the dialog show through
     * it.
     */
    private Handler mHandler;
    private BaseXmlParser mParser;
    /**
     * null means no dialog should appear; cancelDownload and onPostExecute both set it to null.
     */
    private LoadingProgressDialog mDialog;
    private BaseXmlData mData;
    private OnXmlDownloadedListener mXmlListener;
    /**
     * The task currently running, or null when none is running.
     */
    private DownloadXmlTask mDownloadXmlTask;
    private boolean mIsPost;

    // 仕様に変更がありつつやってやってた際に、そっちの表現形の共通化が妥協、しいてあげれば代替リスナーがthisになる場所などで利用するかも。
    private BaseActivity.OnSpecialErrorListener mErrorListener1;
    private BaseActivity.OnSpecialErrorListener mErrorListener2;
    /**
     * Only values above 0 are compared with the error kind in onPostExecute.
     */
    private int mKindSpecial1;
    private int mKindSpecial2;

    /**
     * サーバーへアクセス
     * 
     * @param apiUrl 指定URL
     * @param parser 通信成功後にコールされるmParser (nullはNG)
     * @param data parserで使ってもらう用のoutputデータ
     * @param context 時点となる context
     * @param xmlListener ダウンロード完了時に呼ばれるリスナー
     * @param kindSpecial1 サーバーからあってほしくないエラーKIND
     * @param errorListener1 特殊エラー
     * @param kindSpecial2 サーバーからあってほしくないエラーKIND
     * @param errorListener2 特殊エラー
     */
    public synchronized void executeApi(String apiUrl, BaseXmlParser parser, BaseXmlData data, Context context,
            OnXmlDownloadedListener xmlListener, int kindSpecial1,
            BaseActivity.OnSpecialErrorListener errorListener1, int kindSpecial2,
            BaseActivity.OnSpecialErrorListener errorListener2) {
        // Same as the POST-capable overload, with isPost false.
        executeApi(apiUrl, parser, data, context, xmlListener, kindSpecial1, errorListener1, kindSpecial2,
                errorListener2, false);
    }

    /**
     * サーバーへアクセス (アクセスPOST対応)
     * 
     * @param apiUrl 指定URL
     * @param parser 通信成功後にコールされるmParser (nullはNG)
     * @param data parserで使ってもらう用のoutputデータ
     * @param context 時点となる context
     * @param xmlListener ダウンロード完了時に呼ばれるリスナー
     * @param kindSpecial1 サーバーからあってほしくないエラーKIND
     * @param errorListener1 特殊エラー
     * @param kindSpecial2 サーバーからあってほしくないエラーKIND
     * @param errorListener2 特殊エラー
     * @param isPost POSTで送るか
     */
    public synchronized void executeApi(String apiUrl, BaseXmlParser parser, BaseXmlData data, Context context,
            OnXmlDownloadedListener xmlListener, int kindSpecial1,
            BaseActivity.OnSpecialErrorListener errorListener1, int kindSpecial2,
            BaseActivity.OnSpecialErrorListener errorListener2, boolean isPost) {
        // Cancelling first dismisses the previous dialog before the fields it depends on are
        // replaced.
        cancelDownload();
        mApiUrl = apiUrl;
        mParser = parser;
        mData = data;
        mContext = context;
        mXmlListener = xmlListener;
        mKindSpecial1 = kindSpecial1;
        mErrorListener1 = errorListener1;
        mKindSpecial2 = kindSpecial2;
        mErrorListener2 = errorListener2;
        mIsPost = isPost;
        // new Handler() binds to the calling thread's Looper, so executeApi must be called on a
        // thread that has one, such as the UI thread.
        mHandler = new Handler();
        // factroy入れる?
        mDialog = new LoadingProgressDialog(mContext, new OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                cancelDownload();
            }
        });
        mDownloadXmlTask = new DownloadXmlTask();
        mDownloadXmlTask.execute();
    }

    /**
     * ダウンロードキャンセル処理
     * 
     * @return
     */
    public boolean cancelDownload() {
        // Returns true only if a task existed. A dialog already showing is dismissed, and clearing
        // mDialog here makes a pending delayed show and onPostExecute skip the dialog.
        boolean ret = false;
        if (mDownloadXmlTask != null) {
            // cancel(true) may interrupt doInBackground, and AsyncTask then calls onCancelled
            // instead of onPostExecute, so neither the download listener nor the error handlers
            // run.
            mDownloadXmlTask.cancel(true);
            ret = true;
            mDownloadXmlTask = null;
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        return ret;
    }

    /**
     * The result is null on success, or the DeveloperError thrown by downloadXml.
     */
    private class DownloadXmlTask extends AsyncTask<Void, Void, DeveloperError> {
        protected DeveloperError doInBackground(Void... params) {
            DebugUtil.log(LOG_HEADER + "start");
            // Called once at the start, so onProgressUpdate runs once per task on the UI thread.
            publishProgress();
            try {
                // The error is returned rather than thrown, so that onPostExecute handles it on
                // the UI thread.
                ResourceHelper.getInstance().downloadXml(mApiUrl, mParser, mData, mContext, mIsPost);
            } catch (DeveloperError e) {
                return e;
            }
            DebugUtil.log(LOG_HEADER + "end");
            return null;
        }

        protected void onProgressUpdate(Void... progress) {
            if (mDialog != null) {
                // AsyncTaskのタイミングとUIスレッドのタイミングが微妙に異なるため、インスタンスの確認に時間がかかると発生する。
                // なのでプログレスダイアログは三秒の猶予をつける(その間はとりあえず キャッシュダイアログで我慢する)
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (mDialog != null) {
                                // Marks the dialog as wanted; onPostExecute clears this flag when
                                // the call ends.
                                mDialog.setIsWaiting(true);
                            }

                            // If a download finishes within the 3 s, for example after 2 s,
                            // onPostExecute has already cleared the flag and nulled mDialog, so
                            // the dialog is never shown.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            DebugUtil.err("XmlResourceManager.onProgressUpdate() - " + e);
                        } catch (Exception e) {
                            return;
                        }

                        try {
                            // Checked here on the delay thread and checked again inside the posted
                            // runnable, because the task may finish between the post and the time
                            // it runs.
                            if (mDialog != null && mDialog.IsWaiting()) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (mDialog != null && mDialog.IsWaiting() && !mDialog.isShowing()) {
                                                if (mDialog != null) {
                                                    mDialog.show();
                                                }
                                                // Right after show(), the waiting flag is checked
                                                // again and the dialog is dismissed if it has been
                                                // cleared.
                                                if (!mDialog.IsWaiting()) {
                                                    mDialog.dismiss();
                                                }
                                            }
                                        } catch (Exception e) {
                                            // 処理しない
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // 処理しない
                        }
                    }
                }).start();
            }
        }

        /**
         * Runs on the UI thread once doInBackground returns and the task was not cancelled.
         */
        protected void onPostExecute(DeveloperError result) {
            if (mDialog != null) {
                // The flag is cleared and mDialog nulled so that a delayed show still pending at
                // either stage finds nothing to show.
                mDialog.setIsWaiting(false);
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }
            if (result != null) {
                DebugUtil.err("XmlResourceManager.executeApi() - result.getKind() = " + result.getKind() +
                        "kindSpecial=" + mKindSpecial1);
                // GCMHelper called from GCMIntentService has no screen to show the error on: it is only logged.
                if (!(mContext instanceof BaseActivity)) {
                    return;
                }
                // The special kinds are checked before the built-in kinds. For example,
                // kindSpecial1 = 5 with an error of kind 5 calls only errorListener1; if that
                // listener is null, nothing else handles the error.
                if (mKindSpecial1 > 0 && result.getKind() == mKindSpecial1) {
                    if (mErrorListener1 != null) {
                        mErrorListener1.onOccurred();
                    }
                } else if (mKindSpecial2 > 0 && result.getKind() == mKindSpecial2) {
                    if (mErrorListener2 != null) {
                        mErrorListener2.onOccurred();
                    }
                } else if (result.getKind() == DeveloperError.KIND_CONNECT) {
                    // 接続エラーの場合
                    ((BaseActivity) mContext).showConnectErrorPopup();
                } else if (result.getKind() == DeveloperError.KIND_MAINTENANCE) {
                    // メンテナンスの場合
                    ((BaseActivity) mContext).showMaintenancePopup(result.getMessage());
                } else {
                    // Any other kind, or a special kind whose value is 0 or less, ends here and
                    // shows the error message in the debug dialog.
                    DebugUtil.showDebugDialog(mContext, result.getMessage());
                }
            } else {
                // Success is reported only through this listener; the parsed result is in the
                // BaseXmlData passed to executeApi.
                if (mXmlListener != null) {
                    mXmlListener.onDownloaded();
                }
            }
        }

        /**
         * Runs instead of onPostExecute after cancel; it clears the task reference and dismisses
         * the dialog, without calling any listener.
         */
        protected void onCancelled() {
            mDownloadXmlTask = null;
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
}
