package com.melvodor.nakamap.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvodor.libnakamap.utils.NakamapBroadcastManager;
import com.melvodor.nakamap.sdk.Nakamap;
import com.melvodor.nakamap.sdk.ResourceIdResolver;

public final class NakamapBadgeView extends FrameLayout {

	private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if ("access_token_fetched".equals(action)) {
				Nakamap.sharedClient().startUnreadObserver();
			} else if ("received_new_message".equals(action)) {
				animateUnreadUpdate();
			}
		}
	};

	private final View.OnClickListener badgeClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					ResourceIdResolver.getResourceId("anim", "lobisdk_badge_out"));
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public final void onAnimationEnd(Animation animation) {
					Nakamap.showChatView();
					NakamapBadgeView.this.getContext();
				}

				@Override
				public final void onAnimationRepeat(Animation animation) { }

				@Override
				public final void onAnimationStart(Animation animation) { }
			});
			startAnimation(animation);
			stopUnreadObserver();
		}
	};

	public static void stopUnreadObserver() {
		Nakamap.sharedClient().stopUnreadObserver();
	}

	public NakamapBadgeView(Context context) {
		this(context, null, 0);
	}

	public NakamapBadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NakamapBadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		((LayoutInflater)getContext().getSystemService(context.LAYOUT_INFLATER_SERVICE))
			.inflate(ResourceIdResolver.getResourceId("layout", "lobisdk_badge_view"), this, true);
		setBadgeValue(Nakamap.sharedClient().badgeValue());
	}

	final void animateUnreadUpdate() {
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				ResourceIdResolver.getResourceId("anim", "lobisdk_badge_unread_out"));
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public final void onAnimationEnd(Animation animation) {
				NakamapBadgeView.this.setBadgeValue(Nakamap.sharedClient().badgeValue());
				Animation animation2 = AnimationUtils.loadAnimation(getContext(),
							ResourceIdResolver.getResourceId("anim", "lobisdk_badge_unread_in"));
				animation2.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public final void onAnimationEnd(Animation animation) {
						setOnClickListener(NakamapBadgeView.this.badgeClickListener);
					}

					@Override
					public final void onAnimationRepeat(Animation animation) { }

					@Override
					public final void onAnimationStart(Animation animation) { }
				});
				NakamapBadgeView.this.startAnimation(animation2);
			}

			@Override
			public final void onAnimationRepeat(Animation animation) { }

			@Override
			public final void onAnimationStart(Animation animation) {
				NakamapBadgeView.this.setOnClickListener(null);
			}
		});
		startAnimation(animation);
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction("received_new_message");
		filter.addAction("access_token_fetched");
		NakamapBroadcastManager.getInstance(getContext()).registerReceiver(this.unreadReceiver, filter);
		Nakamap.sharedClient().startUnreadObserver();
		if (Nakamap.isSignedIn() && ((TextView)findViewById(ResourceIdResolver.getResourceId("id", "lobisdk_badge_unread_groups_text"))).getText().equals("!")) {
			setBadgeValue("0");
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		NakamapBroadcastManager.getInstance(getContext()).unregisterReceiver(this.unreadReceiver);
		Nakamap.sharedClient().stopUnreadObserver();
		super.onDetachedFromWindow();
	}

	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			setBadgeValue(Nakamap.sharedClient().badgeValue());
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					ResourceIdResolver.getResourceId("anim", "lobisdk_badge_in"));
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public final void onAnimationEnd(Animation animation) {
					setOnClickListener(NakamapBadgeView.this.badgeClickListener);
				}

				@Override
				public final void onAnimationRepeat(Animation animation) { }

				@Override
				public final void onAnimationStart(Animation animation) {
					setOnClickListener(null);
				}
			});
			startAnimation(animation);
		}
	}

	public final void setBadgeValue(String value) {
		((TextView)findViewById(ResourceIdResolver.getResourceId("id", "lobisdk_badge_unread_groups_text"))).setText(value);
	}
}
