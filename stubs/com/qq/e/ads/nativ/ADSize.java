// Stand-in for GDT's com.qq.e.ads.nativ.ADSize (requested express ad size; -1 full width, -2 auto height).
package com.qq.e.ads.nativ;

public class ADSize {
    final int width, height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
