/*
 * Backs a three-row list of push-notification switches, one row each for news, ticket recovery and
 * stamina recovery. Each row shows fixed main and sub text and a checkbox whose state comes from
 * mChecked. update() fills mChecked from server status data, and isOn() lets the owning popup read
 * a row's current state before it sends a change.
 */
package jp.galbera.s_ojisama1.gui.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.net.data.PushStatusXmlData;

/**
 * プッシュ通知設定用リストアダプタ
 *
 */
public class PushSettingsListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * One flag per row, in the same order as TEXT_MAIN and TEXT_SUB: 0 news, 1 ticket, 2 life. It
     * changes only through update().
     */
    private boolean[] mChecked;

    /**
     * Row labels are indexed directly by list position, so both arrays must keep as many entries
     * as getCount() returns.
     */
    private static final String[] TEXT_MAIN = { "プッシュ通知", "チケット回復通知", "体力回復通知" };
    private static final String[] TEXT_SUB = { "ニュース等をプッシュ通信でお知らせします。", "チケット回復時にプッシュ通信でお知らせします。",
            "体力回復時にプッシュ通信でお知らせします。" };

    public PushSettingsListAdapter(Context context) {
        mContext = context;
        // getCount() returns 3, so this array has three slots, and all of them read as off until
        // update() is called.
        mChecked = new boolean[getCount()];
    }

    /**
     * データ更新
     *
     * @param data
     *            プッシュステータスデータ
     */
    public void update(PushStatusXmlData data) {
        // A null argument leaves the previous states untouched instead of clearing them.
        if (data != null) {
            // Only the exact string "ON" counts as on; null, "OFF", "on" or any other value turns
            // the row off.
            if (data.getNews() != null && data.getNews().equals("ON"))
                mChecked[0] = true;
            else
                mChecked[0] = false;

            if (data.getTicket() != null && data.getTicket().equals("ON"))
                mChecked[1] = true;
            else
                mChecked[1] = false;

            if (data.getLife() != null && data.getLife().equals("ON"))
                mChecked[2] = true;
            else
                mChecked[2] = false;
        }
    }

    /**
     * プッシュ通知のON/OFFを取得
     *
     * @param position
     *            表示位置
     *
     * @return ON/OFF 状態
     */
    public boolean isOn(int position) {
        // The position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        return mChecked[position];
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public String getItem(int position) {
        // Item objects are not used; the row content is taken from the arrays by position in
        // getView.
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the previous row's text and check state, so every widget below is
        // set again for each position.
        if (convertView == null) {
            // レイアウトの読み込み
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_content_push_settings, null);
        }

        TextView textMain = (TextView) convertView
                .findViewById(R.id.list_content_push_settings_text_main);
        textMain.setText(TEXT_MAIN[position]);

        TextView textSub = (TextView) convertView
                .findViewById(R.id.list_content_push_settings_text_sub);
        textSub.setText(TEXT_SUB[position]);

        CheckBox cb = (CheckBox) convertView
                .findViewById(R.id.list_content_push_settings_check);
        cb.setChecked(mChecked[position]);

        return convertView;
    }
}
