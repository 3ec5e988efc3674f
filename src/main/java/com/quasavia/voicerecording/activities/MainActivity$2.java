package com.quasavia.voicerecording.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the activity, whichever button was pressed.
 */
class MainActivity$2
implements DialogInterface.OnClickListener {
    final MainActivity this$0;

    MainActivity$2(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.this$0.finish();
    }
}
