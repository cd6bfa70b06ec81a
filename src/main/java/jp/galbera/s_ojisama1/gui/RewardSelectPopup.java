/*
 * Presents a full-screen choice between two reward destinations, inflated from a layout and
 * attached to the activity during construction, hidden at first. Each button plays a sound effect
 * and, once it finishes, calls the matching method of RewardSelectPopupListener. switchShow raises
 * the view above content added later when it shows it.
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

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

public class RewardSelectPopup {
	/**
	 * Implemented by the caller to carry out the transition for whichever button was chosen.
	 */
	public interface RewardSelectPopupListener{
		public void transitCAReward();
		public void transitAppDriver();
	}

	private View mView;
	private Button mBtnCAReward;
	private Button mBtnAppDriver;

	/**
	 * The listener is dereferenced without a null check, so it must be non-null before either
	 * button is pressed.
	 */
	public RewardSelectPopup(final Context context, final RewardSelectPopupListener listener) {
		Activity act = (Activity) context;
		LayoutInflater inflater = act.getLayoutInflater();
		mView = inflater.inflate(R.layout.rewardselectpopup, null);
		LinearLayout.LayoutParams lpPopup = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		act.addContentView(mView, lpPopup);
		mBtnCAReward 	= (Button)mView.findViewById(R.id.reward_btn_ca);
		mBtnCAReward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				Se.getInstance().play(context, R.raw.appli01b,
					new OnSeCompleteListener() {
						@Override
						public void onSeComplete() {
							listener.transitCAReward();
						}
					});
			}
		});
		mBtnAppDriver	= (Button)mView.findViewById(R.id.reward_btn_appdriver);
		mBtnAppDriver.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				Se.getInstance().play(context, R.raw.appli01b,
					new OnSeCompleteListener() {
						@Override
						public void onSeComplete() {
							listener.transitAppDriver();
						}
					});
			}
		});
		// Starts hidden until switchShow is called.
		mView.setVisibility(View.INVISIBLE);
	}

	public boolean isShowing() {
		return (mView.getVisibility() == View.VISIBLE);
	}

	public void switchShow() {
		if (mView.getVisibility() == View.INVISIBLE) {
			mView.setVisibility(View.VISIBLE);
			// Needed because views added to the content after this popup would otherwise draw over
			// it and get touches first.
			mView.bringToFront();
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

	/**
	 * Hides unconditionally; harmless if already hidden.
	 */
	public void hide() {
		mView.setVisibility(View.INVISIBLE);
	}

}
