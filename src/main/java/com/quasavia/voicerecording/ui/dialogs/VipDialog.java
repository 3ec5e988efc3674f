package com.quasavia.voicerecording.ui.dialogs;

import android.app.Activity;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cody.supads.billing.VipBilling;
import com.quasavia.voicerecording.R;

/**
 * Offers VIP, which removes the ads; buying goes through the VIP billing service.
 */
public class VipDialog {
    private final Activity activity;

    public VipDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.vip_title)
                .setMessage(R.string.vip_message)
                .setPositiveButton(R.string.vip_buy, (dialog, which) -> VipBilling.purchase(activity, paid ->
                        Toast.makeText(activity, paid ? R.string.vip_bought : R.string.vip_not_bought,
                                Toast.LENGTH_SHORT).show()))
                .setNegativeButton(R.string.close, null)
                .show();
    }
}
