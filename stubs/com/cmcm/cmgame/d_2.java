// Stand-in for the Cheetah game SDK's image-loader interface com.cmcm.cmgame.d (not served; named d_2 as its callers write it).
package com.cmcm.cmgame;

import android.content.Context;
import android.widget.ImageView;

public interface d_2 {
    /** Loads url into imageView, with res as placeholder. */
    void a(Context context, String url, ImageView imageView, int res);
}
