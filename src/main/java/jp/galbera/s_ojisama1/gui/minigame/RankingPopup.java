/*
 * Shows the minigame ranking for the current character in a popup, with five tabs (kinds 0 to 4)
 * that each pick a ranking scope, and opens on kind 0. requestRanking either rebuilds a ranking
 * from rows cached through CommonData for this character and kind, when the cached date matches
 * today, or downloads it with executeApi and rewrites that cache. Both paths store the result in
 * mXmlData and then call updateKind, which restyles the tabs and refreshes the list, rank line and
 * empty-state text. The inner ListAdapter, loadRankText and loadDisplayData all read mXmlData
 * live. On the first request the popup becomes visible only after data is in place, so any early
 * return leaves it hidden.
 */
package jp.galbera.s_ojisama1.gui.minigame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.MinigameActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.PoyoRankingXmlData;
import jp.galbera.s_ojisama1.net.data.PoyoStatusXmlData;
import jp.galbera.s_ojisama1.net.parser.PoyoRankingXmlParser;
import jp.galbera.s_ojisama1.res.MyFont;
import jp.galbera.s_ojisama1.sound.Se;

/**
 * ミニゲームのランキングポップアップ
 */
public class RankingPopup extends BaseMinigamePopup {
    /** Mydata */
    private PoyoRankingXmlData mXmlData;

    /** Constructor.
     * @param act 親Activity */
    public RankingPopup(Activity act) {
        // The three setup calls below look up views from this layout, so they must run after the
        // superclass constructor.
        super(act, R.layout.minigame_popup_ranking);

        // View部品配置
        initItemList();

        // テキストのフォント設定
        setTextFont();

        // クリックイベント設定
        setOnClickListener();
    }

    /**
     * The popup is not shown right away. requestRanking(0, true) calls the superclass show only
     * once this week's data is available, from the cache or from the download callback.
     */
    @Override
    public void show() {
        // ランキング通信
        requestRanking(0, true);
    }

    /** アイテム・リストを設定. */
    private void initItemList() {
        // The adapter holds no rows of its own and reads mXmlData on every call, so
        // invalidateViews in updateKind is enough to show new data.
        ListView list = (ListView)find(R.id.minigame_ranking_list);
        ListAdapter adapter = new ListAdapter();
        // A fading edge length of 0 turns off the fade at the list's top and bottom edges.
        list.setFadingEdgeLength(0);
        list.setAdapter(adapter);
    }

    /** テキストのフォントを設定. */
    private void setTextFont() {
        // The typeface is fetched once and shared by all eight labels, which are looked up on the
        // activity rather than through find.
        Typeface tf = MyFont.getMinigameTypeface(mActivity);
        MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_ranking_text_title), tf);
        MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_ranking_text_this_week), tf);
        MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_ranking_text_last_week), tf);
        MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_ranking_text_this_month), tf);
        MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_ranking_text_last_month), tf);
        MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_ranking_text_account), tf);
        MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_ranking_text_rank), tf);
        MyFont.setMinigameTypeface((TextView)mActivity.findViewById(R.id.minigame_ranking_text_description), tf);
    }

    /** クリックイベントを設定. */
    private void setOnClickListener() {
        // Tab-to-kind mapping: this week 0, last week 1, this month 2, last month 3, account 4. It
        // must match the scope array order in requestRanking and the ts array in updateKind. Each
        // tab passes initial=false, so it only refreshes a popup that is already showing.
        find(R.id.minigame_ranking_text_this_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli01b);
                requestRanking(0, false);
            }
        });
        find(R.id.minigame_ranking_text_last_week).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli01b);
                requestRanking(1, false);
            }
        });
        find(R.id.minigame_ranking_text_this_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli01b);
                requestRanking(2, false);
            }
        });
        find(R.id.minigame_ranking_text_last_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli01b);
                requestRanking(3, false);
            }
        });
        find(R.id.minigame_ranking_text_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli01b);
                requestRanking(4, false);
            }
        });

        // The return button plays a different sound from the tabs and only hides the popup;
        // mXmlData and the cache are kept.
        find(R.id.minigame_ranking_btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ランキングクローズ
                Se.getInstance().play(mActivity.getApplicationContext(), R.raw.appli02b);
                hide();
            }
        });
    }

    /** ランキングのリクエストを送信. 
     * @param kind 種別
     * @param initial 初期表示フラグ */
    private void requestRanking(final int kind, final boolean initial) {
        // 種別チェック
        if (kind < 0 || kind >= 5) return;

        // 前回日付取得
        final PoyoStatusXmlData xd = MinigameActivity.getXmlData();
        // Without status data, or with a target outside 1..CHARACTER_NUM, the method returns
        // silently, and on the initial call the popup is never shown.
        if (xd == null || xd.getTarget() <= 0 || xd.getTarget() > CommonConst.CHARACTER_NUM) return;
        // The cache is keyed by target and kind. The date is stored as "year,month,day" from
        // Calendar fields when a download completes, so it has the same format that is parsed
        // here.
        String date = CommonData.getMinigamePreviousRankingDate(mActivity, xd.getTarget(), kind);
        String obj_dates[] = null;
        if (date != null && !date.equals("")) {
            obj_dates = date.split(",");
        }
        // 前回日付と今日の日付が同じなら
        Calendar now = Calendar.getInstance();
        // Both sides use Calendar.MONTH, which is zero-based, so they agree. A missing date or
        // fewer than three parts falls through to the network request.
        if (obj_dates != null && obj_dates.length >= 3 && obj_dates[0].equals(String.valueOf(now.get(Calendar.YEAR)))
        && obj_dates[1].equals(String.valueOf(now.get(Calendar.MONTH)))
        && obj_dates[2].equals(String.valueOf(now.get(Calendar.DATE)))) {
            // 保持データから返す
            final PoyoRankingXmlData xmlData = new PoyoRankingXmlData();
            // Only my rank and the row list are cached; everything else in the rebuilt data comes
            // from the fixed arguments passed to setData below.
            int my_rank = CommonData.getMinigamePreviousRankingMyrank(mActivity, xd.getTarget(), kind);
            String obj_datas;
            String obj_data[];
            ArrayList<PoyoRankingXmlData.Ranking> rankings = new ArrayList<PoyoRankingXmlData.Ranking>();
            int idx = 0;
            // Reads up to 100 rows, stopping early only when a read returns null. Rows that are ""
            // are skipped without ending the loop, and so are malformed rows: fewer than four
            // comma fields, or a non-numeric rank or love point, since the parse exception is
            // swallowed.
            do {
                obj_datas = CommonData.getMinigamePreviousRankingData(mActivity, xd.getTarget(), kind, idx);
                obj_data = null;
                if (obj_datas != null && !obj_datas.equals("")) {
                    obj_data = obj_datas.split(",");
                }
                if (obj_data != null && obj_data.length >= 4) {
                    try {
                        int rank = Integer.parseInt(obj_data[0]);
                        int lovepoint = Integer.parseInt(obj_data[3]);
                        rankings.add(xmlData.new Ranking(rank, obj_data[1], obj_data[2], lovepoint));
                    }catch (Exception e) {
                    }
                }
                idx++;
            }while(obj_datas != null && idx < 100);

            // The first two arguments are fixed values, because the cache does not keep those
            // fields.
            xmlData.setData("", -1, my_rank, rankings);

            // 保持してるウツワ
            mXmlData = xmlData;

            // 種別表示更新
            updateKind(kind);

            // 初期表示だったら表示
            if (initial) {
                // Goes through the superclass show because this class's show would start another
                // request.
                RankingPopup.super.show();
            }

            // Returning here skips the network request entirely.
            return;
        }

        // The scope is indexed by kind, and the 0..4 check at the top keeps that index in bounds.
        String scope[] = {"tw", "lw", "tm", "lm", "tt"};
        final PoyoRankingXmlData data = new PoyoRankingXmlData();
        ((BaseActivity)mActivity).executeApi(ApiUrlRequest.getPoyoRankingUrl(CommonData.getUserId(mActivity.getApplicationContext()), scope[kind]), new PoyoRankingXmlParser(), data, mActivity, -1,null, new XmlResourceManager.OnXmlDownloadedListener() {
            // ダウンロード完了
            @Override
            public void onDownloaded() {
                // The parser fills data, which then replaces whatever mXmlData held, including a
                // cached result.
                mXmlData = data;
                if (mXmlData != null) {
                    Calendar now = Calendar.getInstance();
                    // Writing today's date lets later requests for this character and kind on the
                    // same day be served from the cache.
                    CommonData.setMinigamePreviousRankingDate(mActivity.getApplicationContext(), xd.getTarget(), kind, now.get(Calendar.YEAR) + "," + now.get(Calendar.MONTH) + "," + now.get(Calendar.DATE));
                    CommonData.setMinigamePreviousRankingMyrank(mActivity.getApplicationContext(), xd.getTarget(), kind, mXmlData.getMyRank());
                    ArrayList<PoyoRankingXmlData.Ranking> rankings = mXmlData.getRankings();
                    if (rankings != null) {
                        PoyoRankingXmlData.Ranking ranking;
                        for(int i = 0; i < rankings.size(); i++) {
                            ranking = rankings.get(i);
                            if (ranking != null) {
                                // Row i is stored as "rank,name1,name2,lovepoint", the layout the
                                // cache loop parses. A null entry is skipped, so the old row at
                                // that index stays.
                                CommonData.setMinigamePreviousRankingData(mActivity.getApplicationContext(), xd.getTarget(), kind, i, ranking.getRank() + "," + ranking.getName1() + "," + ranking.getName2() + "," + ranking.getLovePoint());
                            }
                        }
                    }
                    // Rows kept from an earlier, longer result are blanked so the cache loop skips them.
                    // A row never stored reads as "", which ends them.
                    for(int j = (rankings != null) ? rankings.size() : 0; j < 100 && !"".equals(CommonData.getMinigamePreviousRankingData(mActivity.getApplicationContext(), xd.getTarget(), kind, j)); j++) {
                        // Example: if the cache held 50 rows and the download returned 30, rows 30
                        // to 49 are set to "". Row 50 already reads "", so the loop stops there.
                        CommonData.setMinigamePreviousRankingData(mActivity.getApplicationContext(), xd.getTarget(), kind, j, "");
                    }
                    // The tab styling and list refresh run only after mXmlData and the cache are
                    // both updated.
                    updateKind(kind);
                    if (initial) {
                        RankingPopup.super.show();
                    }
                }
            }
        });
    }

    /** Rankingの種別テキストを更新.
     * @param kind 種別 */
    private void updateKind(int kind) {
        // The array index equals kind, so the order must match the tab mapping in
        // setOnClickListener.
        TextView ts[] = new TextView[5];
        ts[0] = (TextView)find(R.id.minigame_ranking_text_this_week);
        ts[1] = (TextView)find(R.id.minigame_ranking_text_last_week);
        ts[2] = (TextView)find(R.id.minigame_ranking_text_this_month);
        ts[3] = (TextView)find(R.id.minigame_ranking_text_last_month);
        ts[4] = (TextView)find(R.id.minigame_ranking_text_account);
        for(int i = 0; i < 5; i++) {
            if (i != kind) {
                // Every unselected tab is turned black and underlined across its whole text.
                ts[i].setTextColor(0xff000000);
                // アンダーラインの設定
                String text = ts[i].getText().toString();
                Spannable t = Spannable.Factory.getInstance().newSpannable(text);
                UnderlineSpan us = new UnderlineSpan();
                // The span flags are taken from the new, not yet attached span.
                t.setSpan(us, 0, text.length(), t.getSpanFlags(us));
                ts[i].setText(t, TextView.BufferType.SPANNABLE);
            }else {
                ts[i].setTextColor(0xff0000ff);
                // Setting the text back as a plain String drops any underline span left from an
                // earlier call, leaving the selected tab blue with no underline.
                ts[i].setText(ts[i].getText().toString());
            }
        }
        // リスト更新
        ((ListView)find(R.id.minigame_ranking_list)).invalidateViews();
        // Scrolls back to the top only when there are rows to show.
        if (mXmlData != null && mXmlData.getRankings() != null && mXmlData.getRankings().size() > 0) {
            ((ListView)find(R.id.minigame_ranking_list)).setSelection(0);
        }
        // ランキング表示を読み込む
        loadRankText();
        // 説明文を読み込み
        loadDisplayData();
    }

    /** ランクテキストを読み込む. */
    private void loadRankText() {
        // The name shown is the current character's name1 and name2 joined together, or "Error" if
        // status data or either part is missing.
        PoyoStatusXmlData xd = MinigameActivity.getXmlData();
        String name = "Error";
        if (xd != null && xd.getName1() != null && xd.getName2() != null) {
            name = "" + xd.getName1() + xd.getName2();
        }
        int rank = -1;
        if (mXmlData != null) {
            rank = mXmlData.getMyRank();
        }
        String rank_text = "Error";
        // Rank cases: above 1000 shows the out-of-ranking label with no rank suffix. Negative,
        // including -1 when there is no data, shows "Error" with the suffix. Zero shows only the
        // suffix. Anything else (1..1000) shows the number in blue, e.g. rank 7 shows as a blue 7
        // followed by the suffix.
        if (rank > 1000) {
            rank_text = "<font color=#0000ff>圏外" + "</font>";
        }else if (rank < 0) {
            rank_text = "<font color=#0000ff>Error" + "</font>位";
        }else if (rank == 0) {
            rank_text = " 位";
        }else {
            rank_text = "<font color=#0000ff>" + rank + "</font>位";
        }
        ((TextView)find(R.id.minigame_ranking_text_rank)).setText(Html.fromHtml(name + "の順位：" + rank_text));
    }

    /** 説明文を読み込み. */
    private void loadDisplayData() {
        // The description text is visible only when there are no ranking rows, covering both a
        // null and an empty list.
        if (mXmlData == null || mXmlData.getRankings() == null || mXmlData.getRankings().size() == 0) {
            ((TextView)find(R.id.minigame_ranking_text_description)).setVisibility(View.VISIBLE);
        }else {
            ((TextView)find(R.id.minigame_ranking_text_description)).setVisibility(View.INVISIBLE);
        }
    }

    /** リストのアダプタ */
    private class ListAdapter extends BaseAdapter {
        /** アイテムを選択不可にする */
        @Override
        public boolean isEnabled(int position) {
            // Returning false for every position makes all rows unclickable.
            return false;
        }

        @Override
        public int getCount() {
            // The count is read from mXmlData at call time, so it follows whichever request
            // finished last.
            return (mXmlData == null || mXmlData.getRankings() == null) ? 0 : mXmlData.getRankings().size();
        }

        @Override
        public String getItem(int position) {
            // Every item is returned as "", because getView reads its row straight from mXmlData.
            return "";
        }

        @Override
        public long getItemId(int position) {
            // The ID is simply the list position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Reuses convertView when one is given, so every view property set below must be
                // set on each call.
                view = ((LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.minigame_popup_ranking_list_content, null);
            }

            // アイコン
            int image_id;
            // The icon depends on list position, not on the rank value. Positions 0 to 2 get the
            // first, second and third icons, and every later row gets the fourth.
            switch(position) {
            case 0:
                image_id = R.drawable.minigame_ranking_image_rank_first;
                break;
            case 1:
                image_id = R.drawable.minigame_ranking_image_rank_second;
                break;
            case 2:
                image_id = R.drawable.minigame_ranking_image_rank_third;
                break;
                default:
                    image_id = R.drawable.minigame_ranking_image_rank_forth;
                    break;
            }
            ((ImageView)view.findViewById(R.id.minigame_ranking_list_image_rank)).setImageResource(image_id);

            // 順位、名前、愛情数
            int rank = -1;
            // These defaults stay when the row is missing or null, and they then show as "Error".
            String name = "Error";
            int love = -1;
            if (mXmlData != null) {
                ArrayList<PoyoRankingXmlData.Ranking> rankings = mXmlData.getRankings();
                if (rankings != null && rankings.size() > position) {
                    PoyoRankingXmlData.Ranking ranking = rankings.get(position);
                    if (ranking != null) {
                        rank = ranking.getRank();
                        name = "" + ranking.getName1() + ranking.getName2();
                        love = ranking.getLovePoint();
                    }
                }
            }

            String rank_text = "Error";
            // A rank of 0 or below shows "Error"; any positive rank shows as its number.
            if (rank > 0) {
                rank_text = "" + rank;
            }
            ((TextView)view.findViewById(R.id.minigame_ranking_list_text_rank)).setText(rank_text);
            ((TextView)view.findViewById(R.id.minigame_ranking_list_text_name)).setText(name);

            // 愛情数
            String love_text = "Error";
            // A love point of 0 still shows as 0; only negative values show "Error".
            if (love >= 0) {
                love_text = "" + love;
            }
            ((TextView)view.findViewById(R.id.minigame_ranking_list_text_love)).setText("愛情数：" + love_text);

            // 自分だったら文字青くする
            PoyoStatusXmlData xd = MinigameActivity.getXmlData();
            String my_name = null;
            if (xd != null && xd.getName1() != null && xd.getName2() != null) {
                my_name = "" + xd.getName1() + xd.getName2();
            }
            // A row is highlighted only when its rank equals my rank and its joined name equals
            // the current character's. For example, a row ranked 5 when my rank is 5 but with a
            // different name keeps the normal colour. Both branches set colours because views are
            // recycled, so a blue row would otherwise carry its colour over.
            boolean my = (mXmlData != null && rank > 0 && rank == mXmlData.getMyRank() && my_name != null && my_name.equals(name));
            if (my) {
                ((TextView)view.findViewById(R.id.minigame_ranking_list_text_name)).setTextColor(0xff0000ff);
                ((TextView)view.findViewById(R.id.minigame_ranking_list_text_love)).setTextColor(0xff0000ff);
            }else {
                ((TextView)view.findViewById(R.id.minigame_ranking_list_text_name)).setTextColor(0xff7b634d);
                ((TextView)view.findViewById(R.id.minigame_ranking_list_text_love)).setTextColor(0xff7b634d);
            }

            // The returned view is the reused convertView or a newly inflated one, filled in for
            // this position.
            return view;
        }
    }

}
