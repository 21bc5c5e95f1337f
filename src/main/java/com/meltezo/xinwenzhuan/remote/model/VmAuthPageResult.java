/*
 * Holds a user's apprentice statistics and an integer auth code, which getAuthLevel turns into an
 * AuthLevel value.
 */
package com.meltezo.xinwenzhuan.remote.model;

public class VmAuthPageResult extends BaseVm {

    public enum AuthLevel {
        NO_APPRENTICE,
        NORMAL,
        GOLD,
        SILVER,
        COPPER,
        PLATINUM
    }

    /**
     * Codes -1 through 4 map in order to NO_APPRENTICE, NORMAL, GOLD, SILVER, COPPER and PLATINUM;
     * any other code, such as 7 or -2, falls back to NORMAL.
     */
    public AuthLevel getAuthLevel() {
        AuthLevel level;
        switch(auth) {
            case -1:
                level = AuthLevel.NO_APPRENTICE;
                break;
            case 0:
                level = AuthLevel.NORMAL;
                break;
            case 1:
                level = AuthLevel.GOLD;
                break;
            case 2:
                level = AuthLevel.SILVER;
                break;
            case 3:
                level = AuthLevel.COPPER;
                break;
            case 4:
                level = AuthLevel.PLATINUM;
                break;
            default:
                level = AuthLevel.NORMAL;
                break;
        }
        return level;
    }

    public int apprenticeTotal;

    public int auth;

    public int totalDevoteAmount;

    public double yesterdayApprenticeDevoteAmount;
}
