// Part of the small replacement for the statistics SDK (its server cannot be had): one finished round.
package com.dsstate.v2.vo;

public class RoundVo {
    private int battleID, battleType, result, roundTime, roundScore;

    public void setBattleID(int v) { battleID = v; }
    public void setBattleType(int v) { battleType = v; }
    public void setResult(int v) { result = v; }
    public void setRoundTime(int v) { roundTime = v; }
    public void setRoundScore(int v) { roundScore = v; }

    public int getBattleID() { return battleID; }
    public int getBattleType() { return battleType; }
    public int getResult() { return result; }
    public int getRoundTime() { return roundTime; }
    public int getRoundScore() { return roundScore; }

    @Override
    public String toString() {
        return "battleID=" + battleID + " battleType=" + battleType + " result=" + result
                + " roundTime=" + roundTime + " roundScore=" + roundScore;
    }
}
