// Stand-in for the ad network SDK (com.tapjoy): not the real SDK; the error of a failed request
// (this stand-in never fails one).
package com.tapjoy;

public class TJError {
}
