package zallarex.CiroShockandAwe.Speed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import zallarex.CiroShockandAwe.Tool;

/**
 * The g-meter, as the race screen reads the accelerometer: gravity is filtered out and the
 * sideways and forward readings are taken in units of g. The larger of the two is handed on.
 */
public class Acc {
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private OnAccackListenter mListenter;
    private float[] gravity = new float[3];
    private float[] linear_acceleration = new float[3];

    public interface OnAccackListenter {
        /**
         * The acceleration in g, never negative.
         */
        void OnAccBack(float value);
    }

    public Acc(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void SetOnAccackListenter(OnAccackListenter listener) {
        this.mListenter = listener;
    }

    private SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The same low-pass filter as the race screen: 80% of the old gravity estimate, 20%
            // of the new reading; what is left after taking it away is the movement.
            gravity[0] = 0.8f * gravity[0] + (1 - 0.8f) * event.values[0];
            gravity[1] = 0.8f * gravity[1] + (1 - 0.8f) * event.values[1];
            gravity[2] = 0.8f * gravity[2] + (1 - 0.8f) * event.values[2];

            linear_acceleration[0] = event.values[0] - gravity[0];
            linear_acceleration[1] = event.values[1] - gravity[1];
            linear_acceleration[2] = event.values[2] - gravity[2];

            // m/s² divided by 10 is about g.
            float right = Math.abs(Tool.baoliuliangweixiaoshu1(linear_acceleration[0] / 10));
            float up = Math.abs(Tool.baoliuliangweixiaoshu1(linear_acceleration[1] / 10));
            if (mListenter != null)
                mListenter.OnAccBack(Math.max(right, up));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void InitAcc() {
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mSensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    public void Destroy() {
        mSensorManager.unregisterListener(mSensorListener);
    }
}
