/*
 * Receives the OK or Cancel choice from AlertHandlerUtil.showSelectDialog.
 */
package com.lanrinex.blueclient.sp.MNNB;

public interface OnSelectClickListener {
    void clickOk();

    void cancel();
}
