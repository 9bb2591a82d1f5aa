// Stand-in for the AMap SDK location device: reports the position of the system properties tracking.location ("lat,lon") and tracking.city on the main thread, once or every 2 s.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            String[] latLon = System.getProperty("tracking.location", "22.5431,114.0579").split(",");
            if (!option.once) {
                // The option's own interval is never read; repeats are always 2 s apart, where the
                // SDK uses the interval that was set.
                handler.postDelayed(this, 2000);
            }
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(Double.parseDouble(latLon[0].trim()),
                        Double.parseDouble(latLon[1].trim()), System.getProperty("tracking.city", "深圳市")));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void onDestroy() {
        handler.removeCallbacks(report);
    }
}
