package com.telrozo.rpg;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad service, which can't be had here: a plain banner placeholder over the
 * bottom of the game view that shows, hides and fades like the real banner. It serves no ads.
 */
class Ads_AdMob {
	GameMain game;
	TextView banner = null;
	int fade = 0;			// 0 fades in, 1 fades out

	Ads_AdMob(GameMain g) {
		game = g;
	}

	void post(final Runnable r) {
		game.handler.post(new Runnable() {
			public void run() {
				if (banner == null) {
					banner = new TextView(game.activity);
					banner.setText("广告");
					banner.setGravity(Gravity.CENTER);
					banner.setTextColor(Color.BLACK);
					banner.setBackgroundColor(Color.rgb(255, 230, 120));
					banner.setVisibility(View.GONE);
					game.activity.addContentView(banner,
						new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 50, Gravity.BOTTOM));
				}
				r.run();
			}
		});
	}

	void alpha(final float a) {
		post(new Runnable() {
			public void run() {
				banner.setAlpha(a);
			}
		});
	}

	void Show() {
		post(new Runnable() {
			public void run() {
				banner.setVisibility(View.VISIBLE);
			}
		});
	}

	void Hide() {
		post(new Runnable() {
			public void run() {
				banner.setVisibility(View.GONE);
			}
		});
	}

	void FeadOutOrInStart(int type) {
		fade = type;
		alpha(fade == 0 ? 0f : 1f);
	}

	// steps the banner's alpha over about a tenth of a second
	void FeadOutOrIn() {
		for (int k = 1; k <= 5; k++) {
			alpha(fade == 0 ? k / 5f : 1f - k / 5f);
			game.l.sleep(50);
		}
	}

	void FeadOutOrInEnd() {
		alpha(fade == 0 ? 1f : 0f);
	}
}
