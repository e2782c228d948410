/*
 * Dialog click handler that plays the activity's finger sound when the first sound setting is on,
 * then dismisses the dialog whichever button was pressed.
 */
package com.calvidor.killyourbestfriend;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if(activity.soundSettings[0] == true) activity.playSound(activity.soundFinger);
        dialog.dismiss();
    }
}
