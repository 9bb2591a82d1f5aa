// Stand-in for the AMap SDK forward-geocode result (never produced: the app geocodes in reverse only).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
