/*
 * Fills one chapter page's two-column grid of story buttons. Grid positions are remapped to story
 * ids by getItemId. For each open id it looks up a daily side-story code, and then a premium code,
 * and uses the result to pick the button image and the marker. A click plays a sound effect and
 * then either opens the ticket-shortage screen or starts the novel player with ids and file names
 * derived from the character, page and story id. Ids at or above the progress count get the
 * disabled image.
 */
package jp.galbera.s_ojisama1.gui.story;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.anim.AnimUtil;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

/**
 * 画像選択画面グリッド用アダプター
 *
 */
public class StorySelectImageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * mPage is the page's chapter index, and StorySlideView passes -1 for its leading common page.
     * mProgress is how many story ids are open. mTicket is checked only when a story is opened for
     * the first time. mIsNew marks the last open id as new.
     */
    private int mPage;
    private int mProgress;
    private int mTicket;
    private boolean mIsNew;

    /**
     * These fields are overwritten on every getView call and always refer to the row being bound
     * at that moment.
     */
    private Button mBtnImage;
    private ImageView mImageNew;

    private ArrayList<GetPremiumXmlData.Chapter> mPremiums;
    private ArrayList<ViewStoryXmlData.Premium> mSideStoryItems;

    public StorySelectImageAdapter(Context context, int page, int progress, int ticket,
            boolean isNew, ArrayList<GetPremiumXmlData.Chapter> premiums,
            ArrayList<ViewStoryXmlData.Premium> sideStoryItems) {

        mContext = context;
        mPage = page;
        mProgress = progress;
        mTicket = ticket;
        mIsNew = isNew;
        mPremiums = premiums;
        mSideStoryItems = sideStoryItems;
    }

    @Override
    public int getCount() {
        return StoryResourceConst.RES_ID_STORY.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // With two columns, even positions fill the left column with ids 0 to 4 from top to
        // bottom, and odd positions fill the right column with ids 5 to 9. For example, position 3
        // gives 10 / 2 + 1 = 6, and position 4 gives 2.
        if (position % 2 == 0)
            return position / 2;
        else
            return StoryResourceConst.RES_ID_STORY.length / 2 + position / 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // レイアウトの読み込み
            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.story_button_content, null);
        }
        mBtnImage = (Button) convertView.findViewById(R.id.story_button_content_image);
        mImageNew = (ImageView) convertView.findViewById(R.id.story_button_content_new);

        // The stored target id is 1-based, and StoryManageConst takes a 0-based character number.
        int charaNum = CommonData.getTargetId(mContext) - 1;
        // 引継ぎコード（日替わりまたはプレミアム）
        String pStoryCode = null;
        // Set only when a matching premium story reports that it has been read, and used to hide
        // the check marker.
        boolean isPStoryRead = false;

        String sideStoryCode = null;
        // 日替わりのアイテム管理番号を取得
        String sideStoryItemNo = StoryManageConst.convertSidestoryItemManagedNo(charaNum, mPage,
                (int) getItemId(position));
        // A daily code match wins over premium. It sets sideStoryCode and pStoryCode to the same code, so
        // the premium scan below is skipped.
        if (mSideStoryItems != null && sideStoryItemNo != null) {
            for (ViewStoryXmlData.Premium p : mSideStoryItems) {
                if (p != null && p.getCode() != null && p.getCode().equals(sideStoryItemNo)) {
                    // The stored code comes from a different conversion than the item number it
                    // was matched against.
                    sideStoryCode = StoryManageConst.convertSidestoryManagedNo(charaNum, mPage,
                            (int) getItemId(position));
                    pStoryCode = sideStoryCode;
                    break;
                }
            }
        }

        // 日替わりが設定されていなければ、プレミアムをチェック
        if (sideStoryCode == null) {
            // プレミアム引継ぎコード取得
            String storyCode = StoryManageConst.convertPremiumManagedNo(charaNum, mPage,
                    (int) getItemId(position));
            // プレミアムの取得データがnullでなく、引継ぎコードがnullでなければ
            if (mPremiums != null && storyCode != null) {
                // プレミアムの取得データを走査
                for (GetPremiumXmlData.Chapter c : mPremiums) {
                    if (c != null) {
                        // 入手状態がtrueか、チャプター10の場合
                        if (c.getStorys() != null) {
                            for (GetPremiumXmlData.Story s : c.getStorys()) {
                                // A premium story counts when its item is owned ("true"), or when
                                // it belongs to chapter id 10 whatever its owned state, and its
                                // code equals the code computed for this button.
                                if ((s.getItemHave().equals("true") || c.getId() == 10)
                                        && storyCode.equals(s.getStoryCode())) {
                                    pStoryCode = storyCode;
                                    // 開封状態がtrueか
                                    if (s.getStoryRead().equals("true")) {
                                        isPStoryRead = true;
                                    }
                                    break;
                                }
                            }
                        }
                        // Stop scanning the chapters at the first match, so the first listed story
                        // with this code decides the read state.
                        if (pStoryCode != null) {
                            break;
                        }
                    }
                }
            }
        }

        // Only ids below progress are open. The others get the disabled image, and this branch
        // clears their listener and mark.
        if (getItemId(position) < mProgress) {
            // The plain numbered image is shown when there is no code, when the code is empty, or
            // when the page is 9 or higher, even if a side-story or premium code matched.
            if (pStoryCode == null || pStoryCode.equals("") || mPage >= 9) {
                mBtnImage.setBackgroundResource(StoryResourceConst.RES_ID_STORY[(int) getItemId(position)]);
            } else {
                if (sideStoryCode != null) {
                    mBtnImage.setBackgroundResource(R.drawable.story_btn_sidestory);
                } else {
                    mBtnImage.setBackgroundResource(R.drawable.story_btn_premium);
                }
            }

            // A final copy is needed for the click listener. It may be null, and it is passed to
            // the novel launcher unchanged.
            final String pSCode_ = pStoryCode;
                    
            mBtnImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Se.getInstance().play(mContext, R.raw.appli01b, new OnSeCompleteListener() {

                        @Override
                        public void onSeComplete() {

                            // Any open story except the single new one is a replay.
                            boolean isReplay = !isNewStory(position);

                            // Opening the new story with zero or fewer tickets leads to
                            // TicketLackActivity instead; replays do not need a ticket.
                            if (!isReplay && mTicket <= 0) {
                                ((BaseActivity) mContext).transit("TicketLackActivity");
                            } else {

                                String lname = CommonData.getLname(mContext);
                                String fname = CommonData.getFname(mContext);

                                NovelLauncher launcher = NovelLauncher.getInstance(mContext);
                                // The character is read again at click time rather than taken from
                                // the value computed when the row was bound.
                                int charaNum = CommonData.getTargetId(mContext) - 1;
                                int chapter = mPage;

                                String storyCode = StoryManageConst
                                        .convertManagedNo(charaNum, chapter,
                                                (int) getItemId(position));
                                // The script name takes 1-based numbers. For example, charaNum 0,
                                // page 2 and id 4 become (1, 3, 5).
                                String ksFileName = StoryManageConst.convertKsFileName(
                                        charaNum + 1, chapter + 1, (int) (getItemId(position) + 1));

                                launcher.start(storyCode, ksFileName, lname, fname,
                                        isReplay, pSCode_);
                            }
                        }
                    });
                }
            });

            // NEW!! 表示
            boolean isDisplay = false;
            // NEW takes priority over the check marker. The check marker appears only for a
            // matched premium story that is unread, is not a daily side story and is on a page
            // below 9.
            if (isNewStory(position)) {
                isDisplay = true;
                mImageNew.setImageResource(R.drawable.common_new);
            } else if (pStoryCode != null && sideStoryCode == null && !isPStoryRead && mPage < 9) {
                isDisplay = true;
                mImageNew.setImageResource(R.drawable.story_check);
            }

            // Recycled rows can still carry a blink animation, so the hidden branch also clears
            // it.
            if (isDisplay) {
                mImageNew.setVisibility(View.VISIBLE);
                AnimUtil.setBlink(mImageNew);
            } else {
                mImageNew.setVisibility(View.INVISIBLE);
                mImageNew.clearAnimation();
            }
        } else {
            mBtnImage.setBackgroundResource(StoryResourceConst.RES_ID_STORY_DISABLED[(int) getItemId(position)]);
            mBtnImage.setOnClickListener(null);
            mImageNew.setVisibility(View.INVISIBLE);
            mImageNew.clearAnimation();
        }

        return convertView;
    }

    /**
     * NEW!!の画像を表示する必要があるか
     *
     * @param position
     *            該当ポジション
     *
     * @return 表示する場合はtrue
     */
    private boolean isNewStory(int position) {
        // Only the id progress - 1 can be new. For example, progress 3 with mIsNew set marks id 2.
        return mIsNew && getItemId(position) == mProgress - 1;
    }
}
