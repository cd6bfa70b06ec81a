/*
 * Builds a full-screen overlay that announces a received present and adds it to the activity's
 * content during construction, hidden at first. A FrameLayout stacks two vertical layers. The
 * lower layer carries the translucent black backdrop, a header image and the OK button. The upper
 * layer holds the present's image and name text further down the screen. switchShow and hide only
 * change the frame's visibility, so the views stay attached to the activity, and pressing OK plays
 * a sound effect and notifies the PopupListener only after that sound completes.
 */
package jp.galbera.s_ojisama1.gui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DisplayUtil;

public class PresentCodePopup extends Popup {

	/**
	 * Receives onClickYes when OK is pressed; may be null, in which case a press only plays the
	 * sound.
	 */
	private PopupListener mListener;

	private FrameLayout mFrameLayout;
	private LinearLayout mMainLayout;
	private LinearLayout mInnerLayout1;
	private LinearLayout mInnerLayout2;
	private LinearLayout mMainLayout2;
	private LinearLayout mInnerLayout3;
	private LinearLayout mInnerLayout4;
	private ImageView mImageDesc;
	private ImageView mImagePresent;
	private TextView mTextPresent;
	private Button mBtnOk;

	/**
	 * The context must be an Activity because it is cast to attach the overlay; resPresent is the
	 * drawable shown as the present and presentName is the text placed beneath it.
	 */
	public PresentCodePopup(final Context context, int resPresent, PopupListener listener, String presentName) {
		super(context, Popup.KIND_BUTTON_ONE, 0, 0, 0, null);
		Activity act = (Activity) context;
		mListener = listener;

		mFrameLayout = new FrameLayout(context);
		LinearLayout.LayoutParams lpFrame = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mMainLayout = new LinearLayout(context);
		mMainLayout.setBackgroundResource(R.drawable.common_translucent_black);
		LinearLayout.LayoutParams lpMain = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A weight sum of 4 with children weighted 3 and 1 splits the spare height 3:1, so the
		// header image area sits above a smaller button area near the bottom.
		mMainLayout.setWeightSum(4);
		mMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		mFrameLayout.addView(mMainLayout, lpMain);

		mInnerLayout1 = new LinearLayout(context);
		LinearLayout.LayoutParams lpInner1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpInner1.weight = 3;
		mInnerLayout1.setOrientation(LinearLayout.VERTICAL);
		mInnerLayout1.setGravity(Gravity.CENTER_VERTICAL);
		mMainLayout.addView(mInnerLayout1, lpInner1);

		mInnerLayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams lpInner2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpInner2.weight = 1;
		mInnerLayout2.setOrientation(LinearLayout.VERTICAL);
		mInnerLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
		mMainLayout.addView(mInnerLayout2, lpInner2);

		// Second layer fills the same frame on top of the first and has no background, so the
		// backdrop shows through behind the present.
		mMainLayout2 = new LinearLayout(context);
		LinearLayout.LayoutParams lpMain2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A weight sum of 3 with an empty 1-weight spacer above the 2-weight content pushes the
		// present image and name down from the top.
		mMainLayout2.setWeightSum(3);
		mMainLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
		mMainLayout2.setOrientation(LinearLayout.VERTICAL);
		mFrameLayout.addView(mMainLayout2, lpMain2);

		mInnerLayout3 = new LinearLayout(context);
		LinearLayout.LayoutParams lpInner3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpInner3.weight = 1;
		mMainLayout2.addView(mInnerLayout3, lpInner3);

		mInnerLayout4 = new LinearLayout(context);
		LinearLayout.LayoutParams lpInner4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpInner4.weight = 2;
		mInnerLayout4.setOrientation(LinearLayout.VERTICAL);
		mInnerLayout4.setGravity(Gravity.CENTER_HORIZONTAL);
		mMainLayout2.addView(mInnerLayout4, lpInner4);

		// Places the frame over the activity's existing content; views added below still appear
		// because they join layouts that are already attached.
		act.addContentView(mFrameLayout, lpFrame);

		mImageDesc = new ImageView(context);
		LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mImageDesc.setImageResource(R.drawable.popup_got_present);
		mInnerLayout1.addView(mImageDesc, lpImage);

		mBtnOk = new Button(context);

		mBtnOk.setBackgroundResource(R.drawable.popup_btn_ok);

		mBtnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called from the sound's completion callback, not directly, so
				// the reaction waits for the effect to finish; the popup does not hide itself
				// here.
				Se.getInstance().play(context, R.raw.appli01b,
					new OnSeCompleteListener() {
						@Override
						public void onSeComplete() {
							if (mListener != null)	mListener.onClickYes(mBtnOk);
						}
					});
			}
		});

		mInnerLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
		mInnerLayout2.addView(mBtnOk);


		mImagePresent = new ImageView(context);
		mImagePresent.setImageResource(resPresent);
		LinearLayout.LayoutParams lpImage2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mInnerLayout4.addView(mImagePresent, lpImage2);

		mTextPresent = new TextView(context);
		mTextPresent.setTextColor(Color.WHITE);
		mTextPresent.setText(presentName);
		mTextPresent.setGravity(Gravity.CENTER_HORIZONTAL);

		// Fixed 300 by 35 size scaled by the value from DisplayUtil: a factor of 2.0 gives 600 by
		// 70 pixels, and 1.5 gives 450 by 52 after the cast truncates 52.5.
		float d = DisplayUtil.getDisplayDesity(context);
		LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams((int)(300 * d), (int)(35 * d));
		mInnerLayout4.addView(mTextPresent, lpText);

		// Starts hidden until a caller uses switchShow.
		mFrameLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * True only for VISIBLE, so the INVISIBLE state used throughout this class reads as not
	 * showing.
	 */
	@Override
	public boolean isShowing() {
		return (mFrameLayout.getVisibility() == View.VISIBLE);
	}

	/**
	 * Any state other than INVISIBLE falls to the else branch and becomes INVISIBLE; showing also
	 * installs a touch listener that swallows every event.
	 */
	@Override
	public void switchShow() {
		if (mFrameLayout.getVisibility() == View.INVISIBLE) {
			mFrameLayout.setVisibility(View.VISIBLE);
			// consume touches so they don't reach views behind the popup
			mFrameLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		} else {
			mFrameLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides unconditionally, so calling it while already hidden changes nothing.
	 */
	@Override
	public void hide() {
		mFrameLayout.setVisibility(View.INVISIBLE);
	}
}
