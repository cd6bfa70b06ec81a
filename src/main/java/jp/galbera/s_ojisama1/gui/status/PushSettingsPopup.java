/*
 * Runs a push-settings overlay that is attached over the activity's content and kept invisible
 * until show() is called. Tapping a row requests the opposite of that row's current state from the
 * server through BaseActivity.executeApi, and the reply object is then passed to update(), which
 * loads it into the adapter and redraws the rows. A flag that a Handler resets after one second
 * drops repeated taps. show(), hide() and isShowing() only change or read the overlay's
 * visibility.
 */
package jp.galbera.s_ojisama1.gui.status;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.PushStatusXmlData;
import jp.galbera.s_ojisama1.net.parser.PushStatusXmlParser;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * プッシュ通知設定ポップアップ用クラス
 *
 */
public class PushSettingsPopup {

    private View mView;
    private ListView mList;
    private PushSettingsListAdapter mAdapter;

    /**
     * new Handler() binds to the constructing thread's Looper, so the popup must be created on a
     * thread that has one, such as the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * True for one second after an accepted tap. While it is set, further taps are ignored.
     */
    private boolean isClick = false;

    public PushSettingsPopup(final Activity act) {

        // ビューを取得
        mView = act.getLayoutInflater().inflate(R.layout.pop_push_settings, null);
        // -1 is MATCH_PARENT for both width and height, so the overlay spans the whole content
        // area.
        act.addContentView(mView, new LinearLayout.LayoutParams(-1, -1));
        mView.setVisibility(View.INVISIBLE);

        mList = (ListView) mView.findViewById(R.id.push_settings_list);

        mList.setVerticalScrollBarEnabled(false);

        // The rows read as off until show() or update() supplies status data.
        mAdapter = new PushSettingsListAdapter(act);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                
                DebugUtil.log("PushSettingsPopup#onItemClick()");

                // The one-second timer starts at the tap, not when the server replies.
                if (!isClick) {
                    isClick = true;

                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isClick = false;
                        }
                    }, 1000);

                    // The suffix is chosen from the row's current state: for example, if the news
                    // row is on, param becomes "ne2", and if it is off, param becomes "ne1".
                    String param = null;
                    switch (position) {
                    case 0:
                        if (mAdapter.isOn(0))
                            param = "ne2";
                        else
                            param = "ne1";
                        break;
                    case 1:
                        if (mAdapter.isOn(1))
                            param = "ti2";
                        else
                            param = "ti1";
                        break;
                    case 2:
                    // Any position other than 0 or 1 sends the third row's parameter.
                    default:
                        if (mAdapter.isOn(2))
                            param = "li2";
                        else
                            param = "li1";
                        break;
                    }

                    // A new object is created for each tap. It goes to executeApi together with
                    // the parser, and the listener hands this same object to update(). The
                    // activity must be a BaseActivity, or the cast throws ClassCastException on a
                    // tap.
                    final PushStatusXmlData data = new PushStatusXmlData();
                    ((BaseActivity) act).executeApi(
                            ApiUrlRequest.getPushStatusUrl(CommonData.getUserId(act), param),
                            new PushStatusXmlParser(), data, act, -1,
                            null, new XmlResourceManager.OnXmlDownloadedListener() {

                                @Override
                                public void onDownloaded() {
                                    // The checkboxes are redrawn from the reply, so the displayed
                                    // state follows the server's answer rather than the tap
                                    // itself.
                                    update(data);
                                }
                            });
                }
            }
        });
    }

    /**
     * 表示
     *
     * @param data
     *            プッシュ通知ステータスデータ
     */
    public void show(PushStatusXmlData data) {

        mView.setVisibility(View.VISIBLE);
        // If data is null, the adapter keeps the states it already had.
        update(data);
    }

    /**
     * 更新し、再描画
     *
     * @param data
     *            プッシュ通知ステータスデータ
     */
    public void update(PushStatusXmlData data) {
        mAdapter.update(data);
        // invalidateViews() makes the list rebind its visible rows through getView so that they
        // pick up the new flags.
        mList.invalidateViews();
    }

    /**
     * 表示中か?
     *
     * @return 表示中の場合true
     */
    public boolean isShowing() {
        return (mView.getVisibility() == View.VISIBLE);
    }

    /**
     * 非表示に
     */
    public void hide() {
        // Only the visibility changes; the adapter's states remain for the next show().
        mView.setVisibility(View.INVISIBLE);
    }

}
