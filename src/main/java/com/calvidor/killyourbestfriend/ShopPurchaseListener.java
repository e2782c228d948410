package com.calvidor.killyourbestfriend;

import android.content.DialogInterface;

/**
 * Confirm handler for the shop dialog. It buys the weapon whose index is in activity.unusedIndex,
 * charges its price, marks it owned and refreshes the weapon list.
 */
final class ShopPurchaseListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ShopPurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    // The cash sound plays only when the first sound setting is on.
    if(activity.soundSettings[0] == true) activity.playSound(activity.soundCash);
    // The reset and refresh run before this purchase's flags are set below.
    activity.gameState.resetPurchase();
    activity.gameView.refresh();
    // Prices by index run from 1 = 250 up to 16 = 6000. Indexes 1, 2, 3, 10 and 12 set
    // groupOneBought and the rest set groupTwoBought. For example, with 1000 money, index 2 leaves
    // 500 and the label reads "500$". An index outside 1..16 charges nothing but still reaches the
    // list update below.
    if (activity.unusedIndex == 1) {
        activity.gameState.groupOneBought=true;
        activity.gameState.weapon1Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-250);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 2) {
        activity.gameState.groupOneBought=true;
        activity.gameState.weapon2Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-500);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 3) {
        activity.gameState.groupOneBought=true;
        activity.gameState.weapon3Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-1000);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 4) {
        activity.gameState.groupTwoBought=true;
        activity.gameState.weapon4Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-1500);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 5) {
        activity.gameState.groupTwoBought=true;
        activity.gameState.weapon5Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-1750);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 6) {
        activity.gameState.groupTwoBought=true;
        activity.gameState.weapon6Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-2000);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 7) {
        activity.gameState.groupTwoBought=true;
        activity.gameState.weapon7Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-2250);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 8) {
        activity.gameState.groupTwoBought=true;
        activity.gameState.weapon8Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-2500);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 9) {
        activity.gameState.groupTwoBought=true;
        activity.gameState.weapon9Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-3000);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 10) {
        activity.gameState.groupOneBought=true;
        activity.gameState.weapon10Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-3500);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 11) {
        activity.gameState.groupTwoBought=true;
        activity.gameState.weapon11Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-3750);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 12) {
        activity.gameState.groupOneBought=true;
        activity.gameState.weapon12Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-4000);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 13) {
        activity.gameState.groupTwoBought=true;
        activity.gameState.weapon13Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-4500);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 14) {
        activity.gameState.groupTwoBought=true;
        activity.gameState.weapon14Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-4750);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 15) {
        activity.gameState.groupTwoBought=true;
        activity.gameState.weapon15Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-5000);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    if (activity.unusedIndex == 16) {
        activity.gameState.groupTwoBought=true;
        activity.gameState.weapon16Bought=true;
        activity.gameState.setMoney(activity.gameState.getMoney()-6000);
        activity.gameView.moneyText.setText(Integer.toString(activity.gameState.getMoney()) + "$");}
    // Level 2 marks the slot as owned. The index goes into weaponLevels directly, so the array
    // needs at least unusedIndex + 1 entries. Icons are reloaded before the adapter is notified so
    // the list redraws with them.
    activity.weaponLevels[ activity.unusedIndex ] = 2;
    activity.loadWeapons();
    activity.weaponAdapter.setIcons(activity.weaponIcons);
    activity.weaponAdapter.notifyDataSetChanged();
    // The dialog closes only after the state and the list are updated.
    dialog.dismiss();
    }
}
