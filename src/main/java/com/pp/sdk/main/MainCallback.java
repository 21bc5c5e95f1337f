package com.pp.sdk.main;

import android.os.Bundle;
import android.view.View;

/**
 * Implemented by the Activity hosting the store's pages: takes the clicks a page leaves and opens
 * or closes its dialogs.
 */
public interface MainCallback {
    void onClick(View view, Bundle bundle);

    boolean onLongClick(View view, Bundle bundle);

    void showBaseDialog(int dialogId, Bundle bundle);

    void dismissBaseDialog(int dialogId);
}
