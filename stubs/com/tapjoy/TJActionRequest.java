// Stand-in for the ad network SDK (com.tapjoy): not the real SDK; a purchase or reward request from
// content (this stand-in's content makes none).
package com.tapjoy;

public interface TJActionRequest {
}
