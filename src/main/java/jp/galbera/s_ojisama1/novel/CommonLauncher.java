/*
 * Base class for launchers: holds a context set by subclasses, an optional progress popup, and the
 * download-finished callback.
 */
package jp.galbera.s_ojisama1.novel;

import android.content.Context;

import jp.galbera.s_ojisama1.gui.ProgressPopup;

 public abstract class CommonLauncher{


    /*
     * ダウンロード完了時にコールバック
     */
    public abstract void onDownloaded();

        protected Context mContext;

        // プログレスバー
        public ProgressPopup popup = null;

        // Contextを取得する
        public Context getContext() {
                return mContext;
        }

    }
