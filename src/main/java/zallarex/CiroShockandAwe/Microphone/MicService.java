/*
 * Runs as a foreground service that records the microphone into a throwaway AMR file only to
 * sample its amplitude, and broadcasts that level as 0..255 within the app under the action
 * "MusicWaveData". onCreate calls ChangeToMic, which creates the recorder and starts the polling
 * thread, and then shows the foreground notification. The volatile RecordThreadflag is the stop
 * signal shared by the thread, QuitOutMic and onDestroy. GetMicStrengh and QuitOutMic are
 * synchronized on the service, so the recorder cannot be released in the middle of a read. Bound
 * clients in the same process get the instance through LocalBinder.
 */
package zallarex.CiroShockandAwe.Microphone;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

import zallarex.CiroShockandAwe.FileTool;
import zallarex.CiroShockandAwe.MainActivity;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.Tool;
import zallarex.CiroShockandAwe.myaplication;

public class MicService extends Service {
    private File file;
    private MediaRecorder mARecorder;

    private final IBinder mBinder = new LocalBinder();

    /**
     * The binder hands same-process clients a direct reference to the running service.
     */
    public class LocalBinder extends Binder {
        MicService getService() {
            return MicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public void  onCreate() {
        if (!initialize()) {
            stopSelf();
        }
        // Recording and polling start before startForeground is called.
        ChangeToMic();
        startForegroundService();
        super.onCreate();
    }
    private String notificationId = "Shock&Awe2.0";
    private String notificationName = "Shock&Awe2.0";
    private void startForegroundService() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // 276 is the notification id, and the channel created above must exist first on Android O
        // and later.
        startForeground(276, Tool.getNotification(this,MainActivity.class,notificationId,getString(R.string.bluetoothruninbackground)));
    }

    @Override
    public void onDestroy() {
        Log.d("appdebug", "Mic service quitout!");
        // The notification is removed and the flag cleared so the polling loop exits; QuitOutMic
        // then releases the recorder and deletes the file.
        stopForeground(true);
        RecordThreadflag = false;
        QuitOutMic();
        super.onDestroy();
    }

    /**
     * Both helpers put their value under the same extra key "stringname", one as a String and the
     * other as an int, and deliver it only inside the app.
     */
    private void broadcastUpdate(final String action, final String value) {
        final Intent intent = new Intent(action);
        intent.putExtra("stringname", value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    private void broadcastUpdate2(final String action, final int value) {
        final Intent intent = new Intent(action);
        intent.putExtra("stringname", value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void RecorderInit() {
        mARecorder = new MediaRecorder();
        mARecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mARecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mARecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        file = new File(FileTool.RecordFilePath(this));
        // Any earlier recording is removed so the recorder starts writing a fresh file.
        if (file.exists()) file.delete();
        mARecorder.setOutputFile(FileTool.RecordFilePath(this));
        // A recorder that fails to prepare or start (microphone busy or not allowed) is released,
        // so the level reads 0 and nothing calls stop on it.
        try {
            mARecorder.prepare();
            mARecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mARecorder.release();
            mARecorder = null;
        }
        // The polling thread starts even when the recorder failed, and then broadcasts a steady 0.
        microphoneThread = new MicrophoneThread();
        RecordThreadflag = true;
        microphoneThread.start();
    }

    class MicrophoneThread extends Thread {
        float thesensitivity,angle;

        @Override
        public void run() {
            // Each pass sleeps 10 ms and every sixth pass samples, so a level goes out about every
            // 60 ms, and the file is deleted after 40 samples, about 2.4 s.
            int passes = 0;
            int countdown = 40;
            try {
                // The flag is checked only between sleeps, so the loop ends within about 10 ms of
                // being cleared; an interrupt also ends it through the catch.
                while (RecordThreadflag) {
                    Thread.sleep(10);
                    if (++passes > 5) {
                        int strength = GetMicStrengh();
                        broadcastUpdate2("MusicWaveData", strength);
                        passes = 0;
                        // the recording file is only a sink; remove it once after a short delay
                        if (countdown > 0) {
                            countdown--;
                            if (countdown == 0) {
                                if (file.exists())
                                    file.delete();
                            }
                        }
                    }
                }
                Log.d("appdebug", "mic thread quitout!");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
    MicrophoneThread microphoneThread;
    public volatile boolean RecordThreadflag = false;

    /**
     * getMaxAmplitude gives the peak since the previous call, in 0..32767. For example,
     * micsensitivity 20 gives a gain of 2, and a peak of 8192 gives 2*255*8192/32768 = 127.5,
     * truncated to 127; any micsensitivity below 10 leaves the gain at 1.
     */
    synchronized int GetMicStrengh() {
        int MicStrengh=0;
        if (mARecorder!=null) {
            float sensitivity = myaplication.getInstance().micsensitivity/10.0f;
            if (sensitivity < 1) {
                sensitivity = 1;
            }
            MicStrengh = (int) (sensitivity * 255.0f * mARecorder.getMaxAmplitude() / 32768.0f);
            // Gains above 1 can push loud input past 255, so the result is clamped.
            if (MicStrengh > 255) {
                MicStrengh = 255;
            }
        }
        return MicStrengh;
    }

    /**
     * Clearing the flag here also stops the polling thread. stop is reached only for a recorder
     * that started, because a failed start already nulled the field.
     */
    public synchronized void QuitOutMic() {
        RecordThreadflag = false;
        if (mARecorder != null) {
            mARecorder.stop();
            mARecorder.release();
            mARecorder = null;
        }
        if (file != null&&file.exists()) {
            file.delete();
        }
    }
    /**
     * Each call builds a new recorder and starts another polling thread.
     */
    public  void ChangeToMic(){
        RecorderInit();
    }

    public boolean initialize() {
        return true;
    }
}
