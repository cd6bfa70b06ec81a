/*
 * Lists news messages passed in the intent as a GetNewsXmlData. Each row shows a blinking marker
 * when the message is newer than what the user last saw. Tapping a row plays a click sound, then
 * opens a popup with that message's date, title and content. The last-seen date and id are read
 * from CommonData before the adapter is built, because the adapter constructor overwrites the
 * stored date. The background slide runs between onResume and onPause.
 */
package jp.galbera.s_ojisama1;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.anim.AnimUtil;
import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.ListContentPopup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.data.GetNewsXmlData;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.TextUtil;

public class NewsActivity extends BaseActivity {
    private ScrollView mScrollBackground;
    private HorizontalScrollView mHscrollBackground;
    private Button mBtnMenu;
    private ListView mListNews;

    private BackgroundSlide mSlide;

    private GetNewsXmlData mData;
    private NewsAdapter mAdapter;
    private String mLatestNewsDate;
    private int mLatestNewsId;
    private ListContentPopup mNewsPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This can be null when the intent lacks ExtraGetNews; the adapter then reports zero rows.
        mData = (GetNewsXmlData) getIntent().getSerializableExtra("ExtraGetNews");
        mLatestNewsId = CommonData.getUserLatestNewsId(this);
        // Must be read before NewsAdapter is constructed. The constructor saves the newest date as
        // read, and rows compare against this earlier value, so unseen messages are still marked
        // on this visit.
        mLatestNewsDate = CommonData.getUserLatestNewsDate(this);

        setContentView(R.layout.news);

        mScrollBackground = (ScrollView) findViewById(R.id.news_scroll_background);
        mHscrollBackground = (HorizontalScrollView) findViewById(R.id.news_hscroll_background);
        mBtnMenu = (Button) findViewById(R.id.news_btn_menu);
        mListNews = (ListView) findViewById(R.id.news_list);

        setHeaderRightButtonLayout(mBtnMenu);
        setOnClickTransit(mBtnMenu, "MenuActivity");

        mAdapter = new NewsAdapter(this);
        mListNews.setFadingEdgeLength(0);
        mListNews.setScrollbarFadingEnabled(false);
        mListNews.setAdapter(mAdapter);

        mListNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                DebugUtil.log("NewsActivity.onCreate() - onItemClick(position = " + position + ")");
                Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
                    @Override
                    public void onSeComplete() {
                        showNewsPopup(position);
                    }
                });
            }
        });

        setBgmParam(R.raw.bgm_menu, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
        mSlide.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSlide.cancel(false);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open news popup first and leaves the activity only when none is showing.
        if (mNewsPopup != null && mNewsPopup.isShowing()) {
            mNewsPopup.hide();
        } else {
            super.onBackPressed();
        }
    }

    private void showNewsPopup(int position) {
        String date = null;
        String title = null;
        String content = null;

        // getItem returns null for a position outside the message list; the null checks below turn
        // any missing part into an empty string for the popup.
        GetNewsXmlData.Message message = mAdapter.getItem(position);

        if (message != null) {
            date = message.getDate();
            title = message.getTitle();
            content = message.getContent();
        }

        if (date == null) {
            date = "";
        }
        if (title == null) {
            title = "";
        }
        if (content == null) {
            content = "";
        }

        mNewsPopup = new ListContentPopup(this, new PopupListener() {
            @Override
            public void onClickYes(View v) {
                mNewsPopup.hide();
            }
        }, date, title, content);
        mNewsPopup.switchShow();
    }

    private class NewsAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        TextView mTextDate;
        TextView mTextTitle;
        ImageView mImageNew;

        public NewsAdapter(Context context) {
            // Storing the newest date here marks everything as read for later visits, while this
            // visit keeps the previous value in mLatestNewsDate.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 最新のお知らせ日付を既読として保存
            CommonData.setUserLatestNewsDate(context, CommonData.getLatestNewsDate(context));
        }

        @Override
        public int getCount() {
            // Zero when there is no data or no message list, so an empty or missing extra shows an
            // empty list.
            int count = 0;

            if (mData != null) {
                if (mData.getMessages() != null) {
                    count = mData.getMessages().size();
                }
            }

            return count;
        }

        @Override
        public GetNewsXmlData.Message getItem(int position) {
            GetNewsXmlData.Message item = null;

            if (mData != null) {
                ArrayList<GetNewsXmlData.Message> messages = mData.getMessages();
                // A position at or past the list size yields null rather than an exception.
                if (messages != null && messages.size() > position) {
                    item = messages.get(position);
                }
            }

            return item;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; messages are not looked up by id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.news_content, null);
            }

            // These shared fields are reassigned on every call and only describe the row being
            // bound at that moment.
            mTextDate = (TextView) convertView.findViewById(R.id.news_content_date);
            mTextTitle = (TextView) convertView.findViewById(R.id.news_content_title);
            mImageNew = (ImageView) convertView.findViewById(R.id.news_content_new);

            // Recycled rows may still carry the marker or blink animation from an earlier message,
            // so both are reset before deciding again.
            mImageNew.setVisibility(View.INVISIBLE);
            mImageNew.clearAnimation();

            GetNewsXmlData.Message message = getItem(position);
            if (message != null) {
                mTextDate.setText(message.getDate());
                mTextTitle.setText(message.getTitle());

                boolean isNew = false;
                try {
                    // With no saved last-seen date, newness falls back to ids. A null id counts as
                    // new. Otherwise an id at or below the saved latest id is not new; for
                    // example, saved id 5 marks "7" as new and "5" as not new.
                    if (mLatestNewsDate.equals("")) {
                        String newsId = message.getId();
                        if (newsId != null && Integer.parseInt(newsId) <= mLatestNewsId) {
                            isNew = false;
                        } else {
                            isNew = true;
                        }
                    } else {
                        // With a saved date, a message is new only when TextUtil.compareDateString
                        // ranks its date after the saved one.
                        if (TextUtil.compareDateString(message.getDate(), mLatestNewsDate) > 0) {
                            isNew = true;
                        }
                    }
                } catch (Exception e) {
                    // A non-numeric id, an unparsable date, or a null mLatestNewsDate throws here
                    // and leaves isNew false, so the row shows no marker.
                    DebugUtil.err("NewsAcivity.getView() - news date format is incorrect");
                }

                if (isNew) {
                    AnimUtil.setBlink(mImageNew);
                    mImageNew.setVisibility(View.VISIBLE);
                }
            } else {
                // Clears text left over from a recycled row when the position has no message.
                mTextDate.setText("");
                mTextTitle.setText("");
            }

            return convertView;
        };
    }
}
