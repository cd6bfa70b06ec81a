// Stand-in for the AppDriver ad SDK: the offer wall request and the view that shows it.
package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * オファーウォールのリクエスト
 */
final class J {
	private final Bundle a;

	J(Bundle contents) {
		a = contents;
	}

	/**
	 * リクエストに必要な値が揃っているか
	 */
	boolean a() {
		return a.containsKey("media_id") && a.getString("identifier") != null && a.getString("requestType") != null;
	}

	/**
	 * オファーウォールを表示するViewを作る。タップで閉じる。
	 */
	FrameLayout a_10(Activity activity) {
		final FrameLayout layout = new FrameLayout(activity);
		layout.setBackgroundColor(Color.WHITE);
		TextView text = new TextView(activity);
		text.setTextColor(Color.BLACK);
		text.setText("AppDriver offer wall (stand-in)\nmedia_id: " + a.getInt("media_id")
				+ "\nidentifier: " + a.getString("identifier"));
		layout.addView(text);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) layout.getParent()).removeView(layout);
			}
		});
		return layout;
	}
}
