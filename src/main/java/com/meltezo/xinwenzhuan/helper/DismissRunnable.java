/*
 * Posted after a multi claim to close the overlay, but only while the overlay is non-null and
 * still added.
 */
package com.meltezo.xinwenzhuan.helper;

class DismissRunnable implements Runnable {
    final MultiRedbagClickListener clickListener;

    DismissRunnable(MultiRedbagClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        if (clickListener.overlay != null && clickListener.overlay.isAdded()) {
            clickListener.overlay.dismiss();
        }
    }
}
