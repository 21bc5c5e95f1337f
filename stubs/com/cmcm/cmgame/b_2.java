// Stand-in for the Cheetah game SDK's game-event callback com.cmcm.cmgame.b (not served; named b_2 as its callers write it).
package com.cmcm.cmgame;

public interface b_2 {
    /** A game event, with its parameter. */
    void a(String event, String param);
}
