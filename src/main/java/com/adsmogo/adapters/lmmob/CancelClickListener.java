/*
 * Negative-button handler for the download confirmation dialog: pressing it only cancels the
 * dialog.
 */
package com.adsmogo.adapters.lmmob;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(ClickWebViewClient webClient) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
