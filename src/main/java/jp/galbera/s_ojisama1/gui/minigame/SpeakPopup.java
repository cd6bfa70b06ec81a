/*
 * Lets the player post a message with an image to Twitter, at most once per calendar day, and
 * reports the post to the game server. The speak button checks for a non-empty message, a stored
 * access token and a stored date other than today, then calls requestTweetServer(false) to ask the
 * server. If the server answers with status "true", tweet() runs imageTask, which saves the image
 * to external storage, then tweetTask, which uploads it. A successful upload calls
 * requestTweetServer(true), which stores today's date, hides the popup and starts the point-up
 * animation. The setting button starts OAuth in a browser, using the static sTwitter and
 * sRequestToken fields on MinigameActivity, or releases an existing token.
 */
package jp.galbera.s_ojisama1.gui.minigame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.MinigameActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ResourceHelper;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.PoyoStatusXmlData;
import jp.galbera.s_ojisama1.net.data.PoyoTweetXmlData;
import jp.galbera.s_ojisama1.net.parser.PoyoTweetXmlParser;
import jp.galbera.s_ojisama1.novel.ResourceManager;
import jp.galbera.s_ojisama1.res.MyFont;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.twitter.TwitterUtils;
import jp.galbera.s_ojisama1.util.DebugUtil;

import twitter4j.TwitterException;

/**
 * ぼそっとポップアップウィンドウ
 */
public class SpeakPopup extends BaseMinigamePopup {

    /** Twitter用画像 */
    private static final String TWITTER_IMAGE_FILE_NAME = "sOjiTwiImg";

    /**
     * コンストラクタ
     *
     * @param act Activity参照
     */
    public SpeakPopup(Activity act) {
        super(act, R.layout.minigame_popup_speak);
        setTextFont();
        setOnClickListener();
    }

    /**
     * Clears the static Twitter instance and request token that startAuthorize fills in, so each
     * opening begins without them.
     */
    public void show(String str) {
        super.show();

        MinigameActivity.sTwitter = null;
        MinigameActivity.sRequestToken = null;

        // 入力欄に文字列を設定する
        ((EditText)find(R.id.minigame_speak_edit_tweet)).setText(str);

        // Clears any old error and makes the link button image match whether a token is stored
        // now.
        showErrorMessage("");
        setSettingButtonCaption();
    }

    /**
     * Resume
     */
    public void onResume() {
        // Called on resume so the link button reflects a token gained or lost while the app was in
        // the background, such as during browser authorization.
        setSettingButtonCaption();
    }

    /**
     * テキストフォント設定
     */
    private void setTextFont() {
        Typeface tf = MyFont.getMinigameTypeface(mActivity);
        MyFont.setMinigameTypeface((TextView) mActivity.findViewById(R.id.minigame_speak_text_title), tf);
        MyFont.setMinigameTypeface((TextView) mActivity.findViewById(R.id.minigame_speak_text_error), tf);
        MyFont.setMinigameTypeface((TextView) mActivity.findViewById(R.id.minigame_speak_text_description1), tf);
        MyFont.setMinigameTypeface((TextView) mActivity.findViewById(R.id.minigame_speak_text_description2), tf);
    }

    /**
     * OnClickListener登録
     */
    private void setOnClickListener() {

        // ぼそっとする
        Button btnSpeak = (Button) find(R.id.minigame_speak_btn_speak);
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli01b);

                // 入力欄の値取得
                String message = ((EditText)find(R.id.minigame_speak_edit_tweet)).getText().toString();
                // An empty message is rejected before any network work.
                if (message == null || message.length() <= 0) {
                    showErrorMessage("メッセージがかかれていません。");
                } else {
                    if (TwitterUtils.hasAccessToken(mActivity) == false) {
                        showErrorMessage("twitter連携がされてません。");
                    } else {
                        // 前回の発言日（年,月,日）と比較し、1日1回に制限する
                        String previousTweetDate = CommonData.getMinigamePreviousSpokeDate(mActivity);
                        String[] previousTweetDates = null;
                        // The stored date has the form "year,month,day" and is written by
                        // requestTweetServer. An empty, missing or short value lets the post go
                        // ahead.
                        if (previousTweetDate != null && !previousTweetDate.equals("")) {
                            previousTweetDates = previousTweetDate.split(",");
                        }

                        Calendar cal2 = Calendar.getInstance();
                        if (previousTweetDates != null && previousTweetDates.length >= 3 &&
                                previousTweetDates[0].equals("" + cal2.get(Calendar.YEAR)) && previousTweetDates[1].equals("" + cal2.get(Calendar.MONTH)) && previousTweetDates[2].equals("" + cal2.get(Calendar.DAY_OF_MONTH))) {
                            showErrorMessage("話しをするのは1日1回までです。");
                        } else {
                            // false asks the server for permission only; the real post follows
                            // only if the server answers "true".
                            requestTweetServer(false);
                        }
                    }
                }
            }
        });

        Button btnCancel = (Button) find(R.id.minigame_speak_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli02b);
                hide();
            }
        });

        Button btnSetting = (Button) find(R.id.minigame_speak_btn_setting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli01b);
                // Without a token, the typed text is saved to CommonData before the browser opens,
                // and the setting button starts authorization. With a token, the same button
                // unlinks the account.
                if (TwitterUtils.hasAccessToken(mActivity) == false) {
                    CommonData.setMinigameSpeakString(mActivity.getApplicationContext(), ((TextView) find(R.id.minigame_speak_edit_tweet)).getText().toString());
                    startAuthorize();
                } else {
                    TwitterUtils.releaseAccessToken(mActivity);
                }
                showErrorMessage("");
                setSettingButtonCaption();
            }
        });

        // 入力欄
        EditText edit = ((EditText) find(R.id.minigame_speak_edit_tweet));
        // Any touch on the input clears the error; returning false lets the EditText still handle
        // focus and the cursor.
        edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showErrorMessage("");
                return false;
            }
        });
    }

    /**
     * エラーメッセージ表示
     *
     * @param str エラーメッセージ
     */
    private void showErrorMessage(String str) {
        // A null message is shown as an empty error line.
        if (str == null) {
            str = "";
        }
        ((TextView) find(R.id.minigame_speak_text_error)).setText(str);
    }

    /**
     * 連携ボタンのキャプション設定
     */
    private void setSettingButtonCaption() {
        int resId;
        if (TwitterUtils.hasAccessToken(mActivity) == false) {
            resId = R.drawable.minigame_speak_btn_setting;
        } else {
            resId = R.drawable.minigame_speak_btn_release;
        }
        ((Button) find(R.id.minigame_speak_btn_setting)).setBackgroundResource(resId);
    }

    /**
     * Twitter連携設定起動
     */
    private void startAuthorize() {
        // The request token is fetched off the UI thread. A TwitterException leaves the URL null,
        // which shows a toast instead of opening the browser.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = null;
                try {
                    MinigameActivity.sTwitter = TwitterUtils.getTwitterInstance(mActivity);
                    // The request token is kept in a static field so it is still there when the
                    // browser returns to the app.
                    MinigameActivity.sRequestToken = MinigameActivity.sTwitter.getOAuthRequestToken(mActivity.getString(R.string.twitter_callback_url));
                    url = MinigameActivity.sRequestToken.getAuthorizationURL();
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return url;
            }

            @Override
            protected void onPostExecute(String url) {
                if (url != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mActivity.startActivity(intent);
                } else {
                    Toast.makeText(mActivity, "ツイッターの連携設定を起動できませんでした", Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute();
    }

    /**
     * サーバーリクエスト要求
     * @param withTweet ツイート後の通知の場合、true
     */
    private void requestTweetServer(final boolean withTweet) {
        // The parser fills this object before onDownloaded runs, and both branches read their
        // response from it.
        final PoyoTweetXmlData xmlData = new PoyoTweetXmlData();
        ((BaseActivity) mActivity).executeApi(
                ApiUrlRequest.getPoyoTweetUrl(CommonData.getUserId(mActivity.getApplicationContext()), withTweet),
                new PoyoTweetXmlParser(),
                xmlData,
                mActivity,
                -1,
                null,
                new XmlResourceManager.OnXmlDownloadedListener() {
                    @Override
                    public void onDownloaded() {
                        // withTweet true means the upload has already succeeded. This branch
                        // stores today's date, which blocks further posts until the date changes.
                        if (withTweet) {
                            Calendar cal = Calendar.getInstance();
                            CommonData.setMinigamePreviousSpokeDate(mActivity, "" + cal.get(Calendar.YEAR) + "," + cal.get(Calendar.MONTH) + "," + cal.get(Calendar.DAY_OF_MONTH));
                            hide();
                            // The love point and ranking for the animation come from this server
                            // response.
                            MinigameActivity.runPointUpAnimationStatic(100, xmlData.getLovePoint(), xmlData.getRanking(), -1, true);
                        } else {
                            showErrorMessage("");
                            // Only status "true" lets the upload go ahead; any other answer shows
                            // the once-per-day message.
                            if (xmlData != null && xmlData.getStatus() != null && xmlData.getStatus().equals("true")) {
                                tweet();
                            } else {
                                DebugUtil.showDebugDialog(mActivity, "話しをするのは1日1回までです。");
                            }
                        }
                    }
                });
    }

    /**
     * つぶやく
     */
    private void tweet() {
        // tweetTask is built first but started only from imageTask's onPostExecute, so the image
        // step is done before the upload reads the file.
        final AsyncTask<String, Void, Boolean> tweetTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                boolean ret = false;
                try {
                    String tweetText = null;
                    PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();
                    if (xmlData != null) {
                        tweetText = xmlData.getTweetText();
                    }
                    // This is the same file imageTask writes, either downloaded or copied from the
                    // bundled image.
                    File tweetPhoto = new File(mActivity.getExternalFilesDir(null), TWITTER_IMAGE_FILE_NAME);
                    ret = TwitterUtils.upload(mActivity, params[0], tweetText, tweetPhoto);
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Only a successful upload reports back to the server and records the date; a
                // failure leaves the date unset so the player can try again.
                if (result) {
                    requestTweetServer(true);
                } else {
                    Toast.makeText(mActivity, "ツイートできませんでした", Toast.LENGTH_SHORT).show();
                }
            }
        };

        final AsyncTask<String, Void, Boolean> imageTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {

                boolean failed = false;

                // 連携用画像保存
                try {
                    PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();
                    String tweetImageUrl = null;
                    if (xmlData != null) {
                        tweetImageUrl = xmlData.getTweetImage();
                    }
                    // A missing or empty image URL, or a DeveloperError during download, marks the
                    // step as failed and leads to the bundled image.
                    if (tweetImageUrl == null || tweetImageUrl.equals("")) {
                        failed = true;
                    }
                    if (failed == false) {
                        ResourceHelper.getInstance().downloadImage(TWITTER_IMAGE_FILE_NAME, tweetImageUrl, mActivity);
                    }
                } catch (DeveloperError e) {
                    failed = true;
                }

                // 取得できない場合は同梱画像を使用する
                if (failed) {
                    // Copies the bundled image in 1024-byte chunks. Exceptions are swallowed, so
                    // the file may be missing or partial when the upload starts.
                    try {
                        InputStream is = ResourceManager.loadStream("twitter01.png");
                        File f = new File(mActivity.getExternalFilesDir(null), TWITTER_IMAGE_FILE_NAME);
                        OutputStream out = new FileOutputStream(f);
                        byte buf[] = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        is.close();
                        out.flush();
                        out.close();
                    } catch (Exception ex) {
                    }
                }

                // The result is always true, and onPostExecute does not check it, so the upload
                // starts in every case.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The message text is read on the UI thread once the image step is done, so it may
                // include edits made while the image was being saved.
                tweetTask.execute(((EditText)find(R.id.minigame_speak_edit_tweet)).getText().toString());
            }
        };

        imageTask.execute();
    }
}
