// Stand-in for the Tencent street-view SDK camera (the plain view has no camera, so none is ever made).
package com.tencent.tencentmap.streetviewsdk;

public class StreetViewPanoramaCamera {
}
