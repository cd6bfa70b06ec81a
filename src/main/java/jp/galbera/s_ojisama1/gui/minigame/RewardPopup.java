/*
 * Shows a popup that lists the minigame reward items held in MinigameActivity's shared status
 * data, one row per item, with its image, name, required love points and whether it has been
 * received. Received story items get a button that opens a novel scene, and received voice items
 * get a play/stop button. The constructor sets up the adapter, the font and the return button
 * once. The adapter reads MinigameActivity.getXmlData() afresh whenever it counts or draws rows,
 * so each redraw through updateListView reflects the current data. The playedVoice field is shared
 * by the rows and the playback callbacks: it picks the stop or play icon, and show, onPause and
 * playback completion clear it.
 */
package jp.galbera.s_ojisama1.gui.minigame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.MinigameActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.constant.MinigameStoryConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.data.PoyoItem;
import jp.galbera.s_ojisama1.net.data.PoyoStatusXmlData;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.novel.ResourceManager;
import jp.galbera.s_ojisama1.res.MyFont;
import jp.galbera.s_ojisama1.sound.Bgm;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;

/**
 * おみやげポップアップウィンドウ
 */
public class RewardPopup extends BaseMinigamePopup {

    // 再生されている音声
    private String playedVoice = null;

    /**
     * コンストラクタ
     *
     * @param act Activity参照
     */
    public RewardPopup(Activity act) {
        // Setup runs once per popup instance; show() later only refreshes the rows, so the adapter
        // and listeners are never registered twice.
        super(act, R.layout.minigame_popup_reward);
        initItemList();
        setTextFont();
        setOnClickListener();
    }

    @Override
    public void show() {
        super.show();
        // Scrolls back to the first reward and redraws the rows from the current data each time
        // the popup opens. No voice is marked as playing at that point, so every voice row starts
        // with the play icon.
        ListView list = (ListView) find(R.id.minigame_reward_list);
        list.setSelection(0);
        playedVoice = null;
        updateListView();
    }

    /**
     * ポーズ時
     */
    public void onPause() {
        // Redraws only when a voice was marked as playing, so every voice row goes back to the
        // play icon.
        if (playedVoice != null) {
            playedVoice = null;
            updateListView();
        }
    }

    /**
     * アイテムリスト初期化
     */
    private void initItemList() {
        // One adapter serves the popup for its whole life; it holds no data of its own and reads
        // the shared status data on each call.
        ListView list = (ListView) find(R.id.minigame_reward_list);
        ListAdapter adapter = new ListAdapter();
        // A fading edge length of zero turns off the fade drawn at the top and bottom edges of the
        // list.
        list.setFadingEdgeLength(0);
        list.setAdapter(adapter);
    }

    /**
     * リスト情報更新
     */
    private void updateListView() {
        ListView list = (ListView) find(R.id.minigame_reward_list);
        // invalidateViews makes the ListView call getView again for its visible rows, which is how
        // icon changes driven by playedVoice reach the screen.
        list.invalidateViews();
    }

    /**
     * フォント設定
     */
    private void setTextFont() {
        Typeface tf = MyFont.getMinigameTypeface(mActivity);
        // Only the title text gets the minigame typeface here; row text keeps its layout font.
        MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_reward_text_title), tf);
    }

    /**
     * OnClickListener登録
     */
    private void setOnClickListener() {

        // この画面のカスタムコントロールの取得
        Button btn;

        // 戻る
        btn = (Button) find(R.id.minigame_reward_btn_return);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Plays the cancel sound before closing, the same sound the other popups' cancel
                // buttons use.
                Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli02b);
                hide();
            }
        });
    }

    /**
     * Reward画面アイテム用ListAdapter
     */
    private class ListAdapter extends BaseAdapter {

        /**
         * コンストラクタ
         */
        public ListAdapter() {
            // NOP
        }

        @Override
        public int getCount() {
            // The count comes straight from the shared item list, so missing data or a missing
            // list gives zero rows.
            PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();
            if (xmlData != null && xmlData.getItems() != null) {
                return xmlData.getItems().size();
            }

            return 0;
        }

        @Override
        public String getItem(int position) {
            // Rows are built from the status data inside getView, so this return value is not used
            // to draw anything.
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling every row stops the list from selecting or highlighting rows; only the
            // button inside a row reacts to taps.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so each branch below must set the status text and the button
            // again for this row. Otherwise a reused view would keep another item's state.
            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.minigame_popup_reward_list_content, null);
            }

            // データ取得
            PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();

            // アイテムデータ
            String image = null;
            // These defaults cover a missing item. The name shows as "Error", the need count of -1
            // also shows as "Error", and the row counts as not received.
            String itemName = "Error";
            int itemNeedLovePoint = -1;
            boolean receiveFlag = false;
            String manageNo = null;
            String itemType = null;
            String voice = null;
            if (xmlData != null) {
                ArrayList<PoyoItem> items = xmlData.getItems();
                if (items != null && items.size() > position) {
                    PoyoItem item = items.get(position);
                    if (item != null) {
                        image = item.getImage();
                        itemName = item.getItemName();
                        itemNeedLovePoint = item.getNeedLovePoint();
                        item.getGold();
                        // The received flag is the text "true"; any other value, including null,
                        // counts as not received.
                        if (item.getReceive() != null && item.getReceive().equals("true")) {
                            receiveFlag = true;
                        }

                        // 管理番号はURLの"="以降
                        String kpcUrl = item.getKpcUrl();
                        if (kpcUrl != null) {
                            // kpcUrlParts[1] is the text between the first and second "=". For example,
                            // ".../x?no=123" gives "123". A URL without "=" leaves manageNo null,
                            // and the read button then does nothing.
                            String[] kpcUrlParts = kpcUrl.split("=");
                            if (kpcUrlParts != null && kpcUrlParts.length > 1) {
                                manageNo = kpcUrlParts[1];
                            }
                        }
                        itemType = item.getItemType();

                        voice = item.getVoice();
                    }
                }
            }

            // 画像更新
            Bitmap bm = null;
            if (image != null) {
                // When there is no image name, bm stays null and setImageBitmap clears the picture
                // left over from a recycled row.
                bm = ResourceManager.loadBitmap(mActivity.getResources(), image, 1.0f);
            }
            ((ImageView) convertView.findViewById(R.id.minigame_reward_list_image_item)).setImageBitmap(bm);

            // 各内容更新
            float d = DisplayUtil.getDisplayDesity(mActivity);
            float size;
            // Names longer than 8 characters get the smaller base size so they fit the row; for
            // example a 10-character name uses 9 and a 5-character name uses 13.
            if (itemName.length() > 8) {
                size = 9.0f;
            } else {
                size = 13.0f;
            }
            ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_name)).setTextSize(size * d / 1.5f);
            ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_name)).setText(itemName);
            String needLove = "Error";
            // Only a positive count is shown as a number; zero or the -1 default shows "Error".
            if (itemNeedLovePoint > 0) {
                needLove = "" + itemNeedLovePoint;
            }
            ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_need)).setText("必要愛情数:" + needLove);
            // A not-received row shows a blue "未取得" label and hides and disables the button. Its
            // old listener stays on the view but cannot fire while disabled.
            if (!receiveFlag) {
                ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_get)).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_get)).setText("未取得");
                ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_get)).setTextColor(Color.BLUE);
                ((Button) convertView.findViewById(R.id.minigame_reward_list_btn_read)).setVisibility(View.INVISIBLE);
                ((TextView) convertView.findViewById(R.id.minigame_reward_list_btn_read)).setEnabled(false);
            } else {
                ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_get)).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_get)).setText("取得済");
                ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_get)).setTextColor(Color.RED);
                ((Button) convertView.findViewById(R.id.minigame_reward_list_btn_read)).setVisibility(View.INVISIBLE);
                ((Button) convertView.findViewById(R.id.minigame_reward_list_btn_read)).setEnabled(false);
                ((Button) convertView.findViewById(R.id.minigame_reward_list_btn_read)).setOnClickListener(null);
                // A received row first gets the default state: red "取得済" text, with the button
                // hidden, disabled and cleared of its listener. A null or unknown item type keeps
                // that state.
                if (itemType != null) {
                    if (itemType.equals("gold") || itemType.equals("side_story")) {
                        ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_get)).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_get)).setText("取得済");
                        ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_get)).setTextColor(Color.RED);
                        ((Button) convertView.findViewById(R.id.minigame_reward_list_btn_read)).setVisibility(View.INVISIBLE);
                        ((TextView) convertView.findViewById(R.id.minigame_reward_list_btn_read)).setEnabled(false);
                    } else if (itemType.equals("story")) {
                        // The final copies let the listeners capture the value of this item at the
                        // time getView ran.
                        final String storyManageNo = manageNo;
                        ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_get)).setVisibility(View.INVISIBLE);
                        ((Button) convertView.findViewById(R.id.minigame_reward_list_btn_read)).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.minigame_reward_list_btn_read)).setEnabled(true);
                        ((Button) convertView.findViewById(R.id.minigame_reward_list_btn_read)).setBackgroundResource(R.drawable.minigame_reward_btn_read);
                        ((Button) convertView.findViewById(R.id.minigame_reward_list_btn_read)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With no number taken from the URL, the read button is shown but
                                // does nothing.
                                if (storyManageNo != null) {
                                    onClickRead(storyManageNo);
                                }
                            }
                        });
                    } else if (itemType.equals("voice")) {
                        final String voiceFileName = voice;
                        ((TextView) convertView.findViewById(R.id.minigame_reward_list_text_get)).setVisibility(View.INVISIBLE);
                        Button btnRead = (Button) convertView.findViewById(R.id.minigame_reward_list_btn_read);
                        btnRead.setVisibility(View.VISIBLE);
                        btnRead.setEnabled(true);
                        if (voice != null) {
                            // The stop icon appears only where this row's voice equals
                            // playedVoice; rows that share the same voice name would all show it.
                            if (playedVoice != null && voice.equals(playedVoice)) {
                                btnRead.setBackgroundResource(R.drawable.minigame_reward_btn_stop);
                            } else {
                                btnRead.setBackgroundResource(R.drawable.minigame_reward_btn_play);
                            }
                        } else {
                            btnRead.setBackgroundResource(R.drawable.minigame_reward_btn_play);
                        }
                        btnRead.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (voiceFileName != null) {
                                    // Tapping the playing row stops it; tapping any other row
                                    // starts that voice and moves the playing marker to it.
                                    if (playedVoice != null && voiceFileName.equals(playedVoice)) {
                                        onStopVoice();
                                    } else {
                                        onClickPlayVoice(voiceFileName);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            return convertView;
        }

        /**
         * 読むボタン押下
         *
         * @param manageNo 管理番号
         */
        private void onClickRead(String manageNo) {
            // The confirm sound plays even when a missing value below stops the launch.
            Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli01b);

            // The number taken from the URL selects the script file; a null file name, a null
            // number or a missing name1 or name2 skips the launch without any message.
            String kpcFileName = MinigameStoryConst.getKsFileNameWithManageNo(manageNo);
            String name1 = null;
            String name2 = null;
            PoyoStatusXmlData xmlData = MinigameActivity.getXmlData();
            if (xmlData != null) {
                name1 = xmlData.getName1();
                name2 = xmlData.getName2();
            }
            if (manageNo != null && kpcFileName != null && name1 != null && name2 != null) {
                // Minigame state 2 is stored before the novel starts.
                CommonData.setMinigameState(mActivity.getApplicationContext(), 2);
                NovelLauncher.getInstance(mActivity).start(manageNo, kpcFileName, name1, name2, true, null);
            }
        }

        /**
         * 音声ボタン押下
         * @param voiceFileName 再生する音声ファイル名
         */
        private void onClickPlayVoice(String voiceFileName) {
            DebugUtil.log("RewardPopup#onClickPlayVoice() - voiceFileName=" + voiceFileName);
            // The completion listener calls onStopVoice when the clip ends, which restores the
            // minigame BGM and resets the icon.
            boolean ret = Bgm.getInstance().playKpc(mActivity, voiceFileName, false, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onStopVoice();
                }
            });
            // When loading fails, a debug dialog appears and playedVoice stays as it was, so the
            // icons do not change.
            if (ret == false) {
                DebugUtil.showDebugDialog(mActivity, "音声の読み込みに失敗しました");
            } else {
                playedVoice = voiceFileName;
                updateListView();
            }
        }

        /**
         * 音声完了
         */
        private void onStopVoice() {
            // The minigame BGM is restarted only when a voice was marked as playing. The list is
            // redrawn either way, so a stray stop icon is cleared.
            if (playedVoice != null) {
                Bgm.getInstance().play(mActivity, R.raw.bgm_minigame, true);
                playedVoice = null;
            }
            updateListView();
        }
    }
}
