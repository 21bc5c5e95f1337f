package com.meltezo.xinwenzhuan.overlay;

import com.galriria.base.controller.BaseFragment;

/**
 * The share sheet of the test page ("testShare" from its script): the same sheet and share
 * configs as the game page's.
 */
public class TestShareOverlay extends ShareGameOverlay {

    public TestShareOverlay(BaseFragment fragment) {
        super(fragment);
    }
}
