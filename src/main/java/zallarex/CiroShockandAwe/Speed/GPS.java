package zallarex.CiroShockandAwe.Speed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

/**
 * GPS speed for the speedometer, as the race screen tracks it: location updates from the GPS
 * provider, a 3 s window that counts the fixes to judge the signal, and an observer of location
 * being switched on and off. Every callback runs on the main thread.
 */
public class GPS {
    private Context context;
    private LocationManager locationManager;
    private OnGPSackListenter mListenter;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int gpslocatoncount = 0; //GPS加点计数
    private int gpslocatoncountback = 0; //上一次检测时的计数
    private boolean GpsOpen = false; //定位是否打开
    private boolean started = false;

    public interface OnGPSackListenter {
        /**
         * The fix's speed in metres per second.
         */
        void OnSpeedBack(float speed);

        void GPSSignalIsGoode(boolean val);

        void GPSIsOpen(boolean val);
    }

    public GPS(Context context) {
        this.context = context;
    }

    public void SetOnGPSackListenter(OnGPSackListenter listener) {
        this.mListenter = listener;
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            gpslocatoncount++;
            if (mListenter != null)
                mListenter.OnSpeedBack(location.getSpeed());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Every 3 s: the signal is good when at least one fix came in the window. "Bad" is held back
     * until more than 3 fixes have come in all, so it does not show before the first fixes.
     */
    private Runnable SignalCheck = new Runnable() {
        @Override
        public void run() {
            if (GpsOpen) {
                if (gpslocatoncount - gpslocatoncountback < 1) {
                    if (gpslocatoncount > 3 && mListenter != null)
                        mListenter.GPSSignalIsGoode(false);
                } else if (mListenter != null) {
                    mListenter.GPSSignalIsGoode(true);
                }
                gpslocatoncountback = gpslocatoncount;
            }
            handler.postDelayed(this, 3000);
        }
    };

    private Runnable GpsOpened = new Runnable() {
        @Override
        public void run() {
            OpenGps();
        }
    };

    private Runnable GpsClosed = new Runnable() {
        @Override
        public void run() {
            if (mListenter != null)
                mListenter.GPSIsOpen(false);
            locationManager.removeUpdates(locationListener);
        }
    };

    /**
     * Location switched on starts the updates after 3 s, switched off stops them after 2 s.
     */
    private final ContentObserver mGPSMonitor = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.removeCallbacks(GpsOpened);
            handler.removeCallbacks(GpsClosed);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                GpsOpen = true;
                handler.postDelayed(GpsOpened, 3000);
            } else {
                GpsOpen = false;
                handler.postDelayed(GpsClosed, 2000);
            }
        }
    };

    public void InitGps() {
        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!started) {
            started = true;
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGPSMonitor);
            handler.postDelayed(SignalCheck, 3000);
        }
        OpenGps();
    }

    /**
     * Without either location permission no fixes come and the signal never becomes good.
     */
    void OpenGps() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            GpsOpen = false;
            if (mListenter != null)
                mListenter.GPSIsOpen(false);
            return;
        }
        GpsOpen = true;
        if (mListenter != null)
            mListenter.GPSIsOpen(true);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener, Looper.getMainLooper());
    }

    public void Destroy() {
        handler.removeCallbacksAndMessages(null);
        if (started)
            context.getContentResolver().unregisterContentObserver(mGPSMonitor);
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }
}
