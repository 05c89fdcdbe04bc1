/*
 * Launcher activity built on BaseActivity, whose menuExitFlash override only finishes the
 * activity.
 */
package com.gamebb.oeverdream;

import com.solnerio.common.BaseActivity;

/**
 * The game's launcher screen. The Exit menu item ends the game.
 */
public class MobileMain extends BaseActivity {

	@Override
	public void menuExitFlash() {
		finish();
	}
}
