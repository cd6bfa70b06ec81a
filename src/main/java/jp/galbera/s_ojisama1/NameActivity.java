/*
 * Handles name entry and first registration. On creation it either shows the saved surname, given
 * name and introduction as locked fields, or prefills default names for a new user. The input
 * button plays a click sound, then validates both name parts with checkName. A failed check shows
 * an error popup; a passed check asks for confirmation in a pre-download popup. Confirming calls
 * startNew, which plays the common story at once when a user id is already saved. Otherwise it
 * first registers through the start-new API, stores the returned id and names, and then plays it.
 * The three popup fields are shared with onBackPressed, which closes whichever one is showing
 * before leaving the screen.
 */
package jp.galbera.s_ojisama1;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.StartNewXmlData;
import jp.galbera.s_ojisama1.net.parser.StartNewXmlParser;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class NameActivity extends BaseActivity {
    /**
     * Inclusive upper bound on the character count of each name part in checkName; the
     * introduction is not length-checked.
     */
    static private final int MAX_NAME_LENGTH = 3;

    private EditText mEditLname;
    private EditText mEditFname;
    private EditText mEditIntro;

    private Button mBtnBack;
    private Button mBtnInput;
    private Popup mInputErrorPopup;
    private Popup mIntroErrorPopup;
    private Popup mPreDownloadPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.name);

        mEditLname = (EditText) findViewById(R.id.name_edit_lname);
        mEditFname = (EditText) findViewById(R.id.name_edit_fname);
        mEditIntro = (EditText) findViewById(R.id.name_edit_intro);

        // A non-empty saved surname is taken to mean the user already registered. Only in that
        // case are the other saved values loaded and all three fields locked.
        String lname = CommonData.getLname(getApplicationContext());

        if (lname != null && !lname.equals("")) {
            mEditLname.setText(lname);
            // With focus disabled, saved values cannot be edited. The given name and introduction
            // are locked even when their saved value is empty.
            mEditLname.setFocusable(false);
            String fname = CommonData.getFname(getApplicationContext());
            if (fname != null && !fname.equals("")) {
                mEditFname.setText(fname);
            }
            mEditFname.setFocusable(false);
            String intro = CommonData.getIntro(getApplicationContext());
            if (intro != null && !intro.equals("")) {
                mEditIntro.setText(intro);
            }
            mEditIntro.setFocusable(false);
        } else {
            // Defaults for a new user; each part is 2 characters, so they pass checkName
            // unchanged.
            mEditLname.setText("藍田");
            mEditFname.setText("さち");
        }

        mBtnBack = (Button) findViewById(R.id.name_btn_back);
        setHeaderRightButtonLayout(mBtnBack);
        setOnClickTransit(mBtnBack, "NewContinueActivity");
        mBtnInput = (Button) findViewById(R.id.name_btn_input);
        mBtnInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    @Override
                    public void onSeComplete() {
                        // Validation runs only after the click sound completes, so the popup
                        // appears after the sound.
                        if (!checkName()) {
                            // 名前が正しくない時
                            mInputErrorPopup = new Popup(NameActivity.this, Popup.KIND_BUTTON_ONE, R.drawable.popup_inputerror_name,
                                    R.drawable.popup_btn_ok, -1, new PopupListener() {
                                        @Override
                                        public void onClickYes(View v) {
                                            // OKが押された
                                            mInputErrorPopup.hide();
                                        }
                                    });
                            mInputErrorPopup.switchShow();
                        } else {
                            // 名前がOKの時
                            // 先読みのポップアップを表示
                            showPreDownloadPopup();
                        }
                    }
                });
            }
        });

        setBgmParam(R.raw.bgm_menu, true);
    }

    /**
     * Back closes at most one open popup per press, checking the input error, then the
     * introduction error, then the pre-download popup. The activity is left only when none is
     * showing.
     */
    @Override
    public void onBackPressed() {
        if (mInputErrorPopup != null && mInputErrorPopup.isShowing()) {
            mInputErrorPopup.hide();
        } else if (mIntroErrorPopup != null && mIntroErrorPopup.isShowing()) {
            mIntroErrorPopup.hide();
        } else if (mPreDownloadPopup != null && mPreDownloadPopup.isShowing()) {
            mPreDownloadPopup.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when both the surname and given name are 1 to MAX_NAME_LENGTH characters.
     * A null Editable in either field leaves the result false.
     */
    private boolean checkName() {
        boolean isOk = false;

        Editable lEdit = mEditLname.getText();
        if (lEdit != null) {
            String lStr = lEdit.toString();
            int lLength = lStr.length();

            Editable fEdit = mEditFname.getText();
            if (fEdit != null) {
                String fStr = fEdit.toString();
                int fLength = fStr.length();

                DebugUtil.log("NameActivity.checkName() - lLength = " + lLength + ", fLength = " + fLength);
                // For example, surname "ab" (2) with given name "abcd" (4) fails because 4 exceeds
                // 3. An empty part fails because its length is 0.
                if (lLength > 0 && lLength <= MAX_NAME_LENGTH && fLength > 0 && fLength <= MAX_NAME_LENGTH) {
                    isOk = true;
                }
            }
        }

        return isOk;
    }

    private void showPreDownloadPopup() {
        // Only the confirm button gets a handler here; choosing it closes the popup before
        // startNew runs.
        mPreDownloadPopup = new Popup(this, Popup.KIND_BUTTON_TWO, R.drawable.popup_predownload, R.drawable.popup_btn_predownload,
                R.drawable.popup_btn_cancel, new PopupListener() {
                    @Override
                    public void onClickYes(View v) {
                        // OK が押された
                        mPreDownloadPopup.hide();
                        startNew();
                    }
                });
        mPreDownloadPopup.switchShow();
    }

    private void startNew() {
        // UUIDが存在するかチェック
        String uuid = CommonData.getUserId(getApplicationContext());

        // A saved, non-empty user id skips registration entirely. The story then uses the names
        // already stored in CommonData, not the current field text.
        if (uuid != null && !uuid.equals("")) {
            // 既にUUIDが存在する場合
            playCommonStory();
        } else {
            // UUIDが存在しない場合
            // デバイス情報を取得
            String ostype = "Android バージョン" + android.os.Build.VERSION.RELEASE;
            // The device description is built from OS release, manufacturer and model, each
            // separated by a space, and sent with the start-new request.
            ostype += " " + android.os.Build.MANUFACTURER;
            ostype += " " + android.os.Build.MODEL;
            DebugUtil.log("デバイス情報:" + ostype);

            final StartNewXmlData data = new StartNewXmlData();

            // The request sends the field text as typed. DeveloperError.KIND_INVITE paired with
            // the listener below is the error case that gets its own popup instead of the default
            // handling.
            executeApi(ApiUrlRequest.getStartNewUrl(mEditLname.getText().toString(), mEditFname.getText().toString(), mEditIntro.getText()
                    .toString(), ostype), new StartNewXmlParser(), data, getApplicationContext(), DeveloperError.KIND_INVITE,
                    new OnSpecialErrorListener() {
                        @Override
                        public void onOccurred() {
                            // Shows the introduction error popup, which only closes itself; the
                            // fields stay editable so the user can retry.
                            mIntroErrorPopup = new Popup(NameActivity.this, Popup.KIND_BUTTON_ONE, R.drawable.popup_introductionerror,
                                    R.drawable.popup_btn_ok, -1, new PopupListener() {
                                        @Override
                                        public void onClickYes(View v) {
                                            // OK が押された
                                            mIntroErrorPopup.hide();
                                        }
                                    });
                            mIntroErrorPopup.switchShow();
                        }
                    }, new XmlResourceManager.OnXmlDownloadedListener() {
                        public void onDownloaded() {
                            // UUID、名前、紹介文を保存
                            CommonData.setUserId(getApplicationContext(), data.getUuid());
                            // The names are stored from the server response, name1 as surname and
                            // name2 as given name, rather than from the fields. The introduction
                            // is taken from the field.
                            CommonData.setFname(getApplicationContext(), data.getName2());
                            CommonData.setLname(getApplicationContext(), data.getName1());
                            if (mEditIntro.getText() != null) {
                                CommonData.setIntro(getApplicationContext(), mEditIntro.getText().toString());
                            }
                            if (mEditFname != null) {
                                // Fields are locked after a successful registration, matching how
                                // onCreate treats a saved user.
                                mEditFname.setFocusable(false);
                            }
                            if (mEditLname != null) {
                                mEditLname.setFocusable(false);
                            }
                            if (mEditIntro != null) {
                                mEditIntro.setFocusable(false);
                            }

                            // 共通小説を再生
                            playCommonStory();
                        }
                    });
        }
    }

    /**
     * Reads the names back from CommonData, so it works the same on both paths through startNew.
     */
    private void playCommonStory() {
        String fname = CommonData.getFname(getApplicationContext());
        String lname = CommonData.getLname(getApplicationContext());
        NovelLauncher.getInstance(this).start("000101410", StoryManageConst.COMMON_DIVIDED_KS_FILE_NAME[0], lname, fname, false, null);
    }
}
