package com.belrifen.quisr.kids;

import android.view.animation.Animation;

import dalvik.system.CloseGuard;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part that Robolectric leaves out, for the start and the tests.
 */
class Host {

	/** Media can be played: long pieces, as a looping short one floods Robolectric's looper. */
	static void device() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		CloseGuard.setEnabled(false);
	}

	/**
	 * Robolectric runs a view animation's frames at once while it idles, so the endless pulse of
	 * "tap to go on" would never let it finish: the pulse stops after one round.
	 */
	static void onePulse(SinglePlayerView game) throws ReflectiveOperationException {
		((Animation) Play.field(game, "fadeOut")).setAnimationListener(null);
	}
}
