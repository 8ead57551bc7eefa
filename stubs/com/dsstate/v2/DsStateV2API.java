// Small replacement for the statistics SDK (its server cannot be had): keeps the rounds it is given, in order, and logs them.
package com.dsstate.v2;

import android.util.Log;

import com.dsstate.v2.vo.RoundVo;

import java.util.ArrayList;
import java.util.List;

public class DsStateV2API {
    /** Rounds recorded, in order. */
    public static final List<RoundVo> ROUNDS = new ArrayList<>();

    public static void RoundFlow(RoundVo round) {
        Log.d("DsStateV2API", "RoundFlow " + round);
        ROUNDS.add(round);
    }
}
