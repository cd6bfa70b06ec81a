/*
 * Shows a full-screen progress overlay inflated from a layout resource, with a bar, two percentage
 * texts, a step count and a cancel button. The constructor attaches it to the activity and hides
 * it. Callers toggle it with switchShow and push updates through setProgress and setCount. Cancel
 * plays a sound effect, then passes the button to the listener's onClickYes.
 */
package jp.galbera.s_ojisama1.gui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

public class ProgressPopup {

	private View mView;
	private ProgressBar mBar;
	private TextView mTextProgress1;
	private TextView mTextProgress2;
	private TextView mTextCount;
	private Button mBtnCancel;

	/**
	 * The context must be an Activity, since its inflater builds the view and its content receives
	 * it.
	 */
	public ProgressPopup(final Context context, final PopupListener listener) {
		Activity act = (Activity) context;
		LayoutInflater inflater = act.getLayoutInflater();
		mView = inflater.inflate(R.layout.progress, null);
		LinearLayout.LayoutParams lpPopup = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		act.addContentView(mView, lpPopup);

		mBar = (ProgressBar)mView.findViewById(R.id.progress_bar);
		mTextProgress1 = (TextView)mView.findViewById(R.id.progress_text_progress1);
		mTextProgress2 = (TextView)mView.findViewById(R.id.progress_text_progress2);
		mTextCount = (TextView)mView.findViewById(R.id.progress_text_count);
		mBtnCancel = (Button)mView.findViewById(R.id.progress_btn_cancel);

		// Starts at 0 of a fixed maximum of 100, which is why setProgress formats values out of
		// 100.
		mBar.setProgress(0);
		mBar.setMax(100);
		mTextProgress1.setText("0%");
		mTextProgress2.setText("0/100");
		mTextCount.setText("");

		mBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				Se.getInstance().play(context, R.raw.appli01b,
					new OnSeCompleteListener() {
						@Override
						public void onSeComplete() {
							// The listener is optional; with null, a press only plays the sound.
							if (listener != null) listener.onClickYes(v);
						}
					});
			}
		});
		// Hidden at creation so it appears only after switchShow.
		hide();
	}

	public boolean isShowing() {
		return (mView.getVisibility() == View.VISIBLE);
	}

	public void switchShow() {
		if (mView.getVisibility() == View.INVISIBLE) {
			mView.setVisibility(View.VISIBLE);
			// consume touches so they don't reach views behind the popup
			mView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		} else {
			mView.setVisibility(View.INVISIBLE);
		}
	}

	public void hide() {
		mView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The value is treated as a percentage: 42 sets the bar to 42 and the texts to "42%" and
	 * "42/100". The bar clamps to 0..100, but the texts show the value as given.
	 */
	public void setProgress(int value) {
		mBar.setProgress(value);
		mTextProgress1.setText(String.valueOf(value) + "%");
		mTextProgress2.setText(String.valueOf(value) + "/100");
	}

	/**
	 * The denominator is fixed at 2, so 1 shows as "1/2"; count is not checked against it.
	 */
	public void setCount(int count) {
		mTextCount.setText(String.valueOf(count) + "/2");
	}
}
