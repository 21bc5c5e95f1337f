// Stand-in for Torch's com.ak.torch.shell.player.TorchPlayer (gives the video player for an ad key).
package com.ak.torch.shell.player;

import android.app.Activity;
import android.text.TextUtils;

public class TorchPlayer {
    /** Null when there is no ad key to play. */
    public static TorchVideoAdPlayer getVideoAdPlayer(Activity activity, String adKey) {
        return TextUtils.isEmpty(adKey) ? null : new TorchVideoAdPlayer(activity, adKey);
    }
}
