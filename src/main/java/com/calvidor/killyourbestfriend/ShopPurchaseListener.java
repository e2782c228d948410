/*
 * Runs once when a purchase is confirmed, in a fixed order: cash sound, weapon reset, buttons slid
 * in, then at most one price branch for the chosen index. Each branch turns on one mode flag and
 * one weapon flag in gameState, lowers the carried-over money through its getter and setter, and
 * writes the new balance to timerText. Ownership is then recorded in weaponLevels, the icons are
 * reloaded and handed to the adapter, and the dialog is closed last.
 */
package com.calvidor.killyourbestfriend;

import android.content.DialogInterface;

/**
 * Confirm handler for the shop dialog. It buys the weapon whose index is in activity.selectedWeapon,
 * charges its price, marks it owned and refreshes the weapon list.
 */
final class ShopPurchaseListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ShopPurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    // The sound plays only when the first entry of soundSettings is true, the same switch the
    // dismiss handler checks.
    if(activity.soundSettings[0] == true) activity.playSound(activity.soundCash);
    // resetWeapons runs before any flag below is set, so the mode and weapon flags from this
    // purchase are the last values written during this call.
    activity.gameState.resetWeapons();
    activity.gameView.slideInButtons();
    // Prices by index run from 1 = 250 up to 16 = 6000. Indexes 1, 2, 3, 10 and 12 set
    // throwMode and the rest set shootMode. For example, with 1000 money, index 2 leaves
    // 500 and the label reads "500$". An index outside 1..16 charges nothing but still reaches the
    // list update below.
    if (activity.selectedWeapon == 1) {
        // The branches are separate ifs rather than else-ifs, but selectedWeapon is never changed
        // inside them, so only one can run.
        activity.gameState.throwMode=true;
        activity.gameState.screwerActive=true;
        // The price is subtracted whatever the balance is: buying index 1 with 200 money leaves
        // -50, and the label then shows "-50$".
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-250);
        // The label is built from the updated balance, so in every branch it is written after the
        // setter.
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 2) {
        activity.gameState.throwMode=true;
        activity.gameState.knifeActive=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-500);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 3) {
        activity.gameState.throwMode=true;
        activity.gameState.butcherActive=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-1000);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 4) {
        activity.gameState.shootMode=true;
        activity.gameState.revolverActive=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-1500);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 5) {
        activity.gameState.shootMode=true;
        activity.gameState.p38Active=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-1750);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 6) {
        activity.gameState.shootMode=true;
        activity.gameState.coltActive=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-2000);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 7) {
        activity.gameState.shootMode=true;
        activity.gameState.ib38Active=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-2250);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 8) {
        activity.gameState.shootMode=true;
        activity.gameState.thomActive=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-2500);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 9) {
        activity.gameState.shootMode=true;
        activity.gameState.mp40Active=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-3000);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 10) {
        activity.gameState.throwMode=true;
        activity.gameState.axesActive=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-3500);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 11) {
        activity.gameState.shootMode=true;
        activity.gameState.lugerActive=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-3750);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 12) {
        activity.gameState.throwMode=true;
        activity.gameState.shuriActive=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-4000);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 13) {
        activity.gameState.shootMode=true;
        activity.gameState.ppshActive=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-4500);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 14) {
        activity.gameState.shootMode=true;
        activity.gameState.mp44Active=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-4750);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 15) {
        activity.gameState.shootMode=true;
        activity.gameState.ak47Active=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-5000);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    if (activity.selectedWeapon == 16) {
        activity.gameState.shootMode=true;
        activity.gameState.fg42Active=true;
        activity.gameState.setCarryOverValue(activity.gameState.getCarryOverValue()-6000);
        activity.gameView.timerText.setText(Integer.toString(activity.gameState.getCarryOverValue()) + "$");}
    // Level 2 marks the slot as owned. The index goes into weaponLevels directly, so the array
    // needs at least selectedWeapon + 1 entries. Icons are reloaded before the adapter is notified so
    // the list redraws with them.
    activity.weaponLevels[ activity.selectedWeapon ] = 2;
    // loadWeapons runs after the level is written, so anything it reads from weaponLevels already
    // includes this purchase.
    activity.loadWeapons();
    activity.weaponAdapter.setIcons(activity.weaponIcons);
    activity.weaponAdapter.notifyDataSetChanged();
    // Dismissing comes last, so the dialog stays open until the balance, the flags and the list
    // have all been updated.
    dialog.dismiss();
    }
}
