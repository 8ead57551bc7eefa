// Stand-in for the ad network SDK (com.chartboost.sdk): not the real SDK; only the error type the
// load-failure callback names (this stand-in never fails a load, so it has no values).
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
    }
}
