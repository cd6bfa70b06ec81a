// Stand-in for the CAReward offer-wall SDK: an activity that shows the offer wall request it was opened with.
package jp.co.CAReward_Media;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * CAReward オファーウォール画面
 */
public class CARMIntent extends Activity {
	/** 表示するエクストラ */
	private static final String[] EXTRAS = {"m_id", "m_owner_id", "user_id", "url", "app_key"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder text = new StringBuilder("CAReward offer wall (stand-in)\n");
		String loading = getIntent().getStringExtra("loading_msg");
		if (loading != null) {
			text.append(loading).append('\n');
		}
		for (String key : EXTRAS) {
			text.append(key).append(": ").append(getIntent().getStringExtra(key)).append('\n');
		}
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
