package com.quasavia.voicerecording.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that reruns the permission check and pager setup.
 */
class MainActivity$3
implements DialogInterface.OnClickListener {
    final MainActivity this$0;

    MainActivity$3(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.this$0.checkPermissionsAndSetup();
    }
}
