/*
 * Handles taps on the weapon grid according to MainActivity.weaponLevels at the tapped position.
 * Level 0 opens the credits dialog. Level 1 opens the dialog whose id is the position, once the
 * player's credits reach that weapon's price. Level 2 makes the weapon current by setting its flag
 * and either throw or shoot mode in gameState. Nothing happens while activity.launched is true.
 */
package com.calvidor.killyourbestfriend;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

final class MenuItemClickListener implements OnItemClickListener {
	
	final MainActivity activity;
	
	MenuItemClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {

		// The tap sound depends on soundSettings[0], and selectedWeapon records the position
		// whatever its level.
		if (!activity.launched) {
			if (activity.soundSettings[0])
				activity.playSound(activity.soundFinger);

			activity.gameState.resetWeapons();
			activity.selectedWeapon = position;

			// The three level checks are separate ifs on the same array entry.
			if (activity.weaponLevels[position] == 0)
			{
				
				// The side buttons slide out first only if they are on screen.
				if(activity.gameView.leftButton.isShown()){
					activity.gameView.slideOutButtons();
				}
				activity.showDialog(MainActivity.DIALOG_CREDITS);
					
			}

			if (activity.weaponLevels[position] == 1) {

				// check current credits
				int credits = activity.gameState.getCarryOverValue();

				if (position == 1) {
					if (credits >= 250) {
						activity.showDialog(position);
					}

				}
				if (position == 2) {
					if (credits >= 500) {
						activity.showDialog(position);
					}
				}
				if (position == 3) {
					if (credits >= 1000) {
						activity.showDialog(position);
					}
				}
				if (position == 4) {
					if (credits >= 1500) {
						activity.showDialog(position);
					}
				}
				if (position == 5) {
					if (credits >= 1750) {
						activity.showDialog(position);
					}
				}
				if (position == 6) {
					if (credits >= 2000) {
						activity.showDialog(position);
					}
				}
				if (position == 7) {
					if (credits >= 2250) {
						activity.showDialog(position);
					}
				}
				if (position == 8) {
					if (credits >= 2500) {
						activity.showDialog(position);
					}
				}
				if (position == 9) {
					if (credits >= 3000) {
						activity.showDialog(position);
					}
				}
				if (position == 10) {
					if (credits >= 3500) {
						activity.showDialog(position);
					}
				}
				if (position == 11) {
					if (credits >= 3750) {
						activity.showDialog(position);
					}
				}
				if (position == 12) {
					if (credits >= 4000) {
						activity.showDialog(position);
					}
				}
				if (position == 13) {
					if (credits >= 4500) {
						activity.showDialog(position);
					}
				}
				if (position == 14) {
					if (credits >= 4750) {
						activity.showDialog(position);
					}
				}
				if (position == 15) {
					if (credits >= 5000) {
						activity.showDialog(position);
					}
				}
				if (position == 16) {
					if (credits >= 6000) {
						activity.showDialog(position);
					}
				}

			}

			if (activity.weaponLevels[position] == 2) {
				activity.gameState.resetWeapons();
				// Positions 0 to 3, 10 and 12 set throwMode, and every other position from 4 to 16
				// sets shootMode, each with its own Active flag.
				if (position == 0) {
					activity.gameState.throwMode = true;
					activity.gameState.bananaActive = true;
				}
				if (position == 1) {
					activity.gameState.throwMode = true;
					activity.gameState.screwerActive = true;
				}
				if (position == 2) {
					activity.gameState.throwMode = true;
					activity.gameState.knifeActive = true;
				}
				if (position == 3) {
					activity.gameState.throwMode = true;
					activity.gameState.butcherActive = true;
				}
				if (position == 4) {
					activity.gameState.shootMode = true;
					activity.gameState.revolverActive = true;
				}
				if (position == 5) {
					activity.gameState.shootMode = true;
					activity.gameState.p38Active = true;
				}
				if (position == 6) {
					activity.gameState.shootMode = true;
					activity.gameState.coltActive = true;
				}
				if (position == 7) {
					activity.gameState.shootMode = true;
					activity.gameState.ib38Active = true;
				}
				if (position == 8) {
					activity.gameState.shootMode = true;
					activity.gameState.thomActive = true;
				}
				if (position == 9) {
					activity.gameState.shootMode = true;
					activity.gameState.mp40Active = true;
				}
				if (position == 10) {
					activity.gameState.throwMode = true;
					activity.gameState.axesActive = true;
				}
				if (position == 11) {
					activity.gameState.shootMode = true;
					activity.gameState.lugerActive = true;
				}
				if (position == 12) {
					activity.gameState.throwMode = true;
					activity.gameState.shuriActive = true;
				}
				if (position == 13) {
					activity.gameState.shootMode = true;
					activity.gameState.ppshActive = true;
				}
				if (position == 14) {
					activity.gameState.shootMode = true;
					activity.gameState.mp44Active = true;
				}
				if (position == 15) {
					activity.gameState.shootMode = true;
					activity.gameState.ak47Active = true;
				}
				if (position == 16) {
					activity.gameState.shootMode = true;
					activity.gameState.fg42Active = true;
				}
				// Once the weapon is set, level bitmaps are recycled and the side buttons slide
				// in.
				activity.gameState.recycleLevelBitmaps();
				
				activity.gameView.slideInButtons();
			}
		}
	}
}
