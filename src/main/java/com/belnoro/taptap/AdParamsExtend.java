/*
 * Holds one ad unit's RewardVideoAD, its load and play state, and whether it should play as soon
 * as it loads.
 */
package com.belnoro.taptap;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

class AdParamsExtend {
    public String fxAdUnitId;
    EAdParamsExtend state = EAdParamsExtend.NONE;

    RewardVideoAD rewardVideoAD;

    boolean isAutoPlay = false;

    public AdParamsExtend() {
    }

    public void initExtend() {
        this.state = EAdParamsExtend.NONE;
        this.isAutoPlay = false;
    }


}
