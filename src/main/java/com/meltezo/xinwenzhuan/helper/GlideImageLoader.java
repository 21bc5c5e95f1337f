/*
 * Fulfils the one-letter image loading interface by handing the URL to GlideLoader, using the same
 * drawable res both while loading and when the load fails.
 */
package com.meltezo.xinwenzhuan.helper;

import android.content.Context;
import android.widget.ImageView;

import com.cmcm.cmgame.d_2;

public class GlideImageLoader implements d_2{

    @Override
    public void a(Context context, String url, ImageView imageView, int res) {
        GlideLoader.with(context).loadString(url).placeholder(res).error(res).into(imageView);
    }
}
