/*
 * Load and play states of a reward video unit; getValue gives the int code returned by
 * rewardVideoStatus, for example 13 for LOADSUCC.
 */
package com.belnoro.taptap;

enum EAdParamsExtend {
    NONE(0),
    // 加载状态
    LOADING(11),
    LOADFAIL(12),
    LOADSUCC(13),

    // 播放状态
    PLAYING(21),
    PLAYFAIL(22),
    PLAYSUCC(23),

    DISABLED(30),
    ;

    private int value;

    EAdParamsExtend(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
