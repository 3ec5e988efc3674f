/*
 * Shows a dialog offering the paid upgrade. Its buy button hands the held activity to the billing
 * call and reports the outcome in a short toast, while close just dismisses it.
 */
package com.quasavia.voicerecording.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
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
                .setPositiveButton(R.string.vip_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The purchase runs with the same activity; the alert has already been
                        // dismissed by its button before the listener answers.
                        VipBilling.purchase(activity, new VipBilling.PurchaseListener() {
                            @Override
                            public void onPurchase(boolean paid) {
                                // This listener only shows a toast for the paid flag and changes
                                // no state of its own.
                                Toast.makeText(activity, paid ? R.string.vip_bought : R.string.vip_not_bought,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.close, null)
                .show();
    }
}
