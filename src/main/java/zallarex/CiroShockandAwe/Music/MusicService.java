/*
 * A bound service that owns one MediaPlayer and plays tracks from a list supplied by SetMusicInfo.
 * It uses the shared app object's index, getPlaywitchmusic, to know which track is current.
 * Clients bind through LocalBinder and then call playMusic, pauseMusic, continueMusic or
 * stopMusic, and each change is announced as a local broadcast. When a track ends, the completion
 * listener picks the next one from the stored "playmode" value and calls playMusic again, so
 * automatic advance needs both the list and the index set first.
 */
package zallarex.CiroShockandAwe.Music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.myaplication;

public class MusicService extends Service {

    private final IBinder mBinder = new LocalBinder();



    myaplication mainapp = myaplication.getInstance();
    private DataSaveAndGet dataSaveAndGet = new DataSaveAndGet(this);

    // 播放器
    final MediaPlayer mediaPlayer = new MediaPlayer();
    private List<MusicInfo> music_message = new ArrayList<>();
    /**
     * The completion listener checks this flag, so clearing it through stop or pause prevents
     * automatic advance to the next track.
     */
    private Boolean play = false; // 播放状态flag

    public boolean isplayed = false;



    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    // 设置音乐列表
    public void SetMusicInfo(List<MusicInfo> data) {
        music_message = data; // 获取音乐信息列表
    }

    // 摧毁服务
    @Override
    public void onDestroy() {
        mediaPlayer.stop();
        mediaPlayer.release();
        super.onDestroy();

    }

    // 获取当前音乐控制器
    public MediaPlayer GetCurentMediaPlayer() {
        return mediaPlayer;
    }

    // 获取当前音乐的播放状态
    public Boolean GetPlayState() {
        return play;
    }
    public Boolean isplaying() {
        if (mediaPlayer.isPlaying()) {
            return true;
        } else {
            return false;
        }
    }

    // 停止播放
    public void stopMusic() {
        // Both stop and pause act only while the player is playing; in any other state they change
        // neither the flag nor the player.
        if (mediaPlayer.isPlaying()) {
            play = false;
            mediaPlayer.stop();
        }
    }
    // pause播放
    public void pauseMusic() {
        if (mediaPlayer.isPlaying()) {
            play = false;
            mediaPlayer.pause();
            broadcastUpdate("VisualizersetEnabledfalse",null);
        }
    }

    /**
     * Starts the player without checking its state, which resumes from the position where
     * pauseMusic left it.
     */
    public void continueMusic() {
        play=true;
        mediaPlayer.start();
        broadcastUpdate("VisualizersetEnabledture",null);
    }


    // 播放音乐，isonlycontinue为0时发送开始播放广播
    public void playMusic(String musicName, int isonlycontinue) {
        isplayed=true;


        broadcastUpdate("VisualizersetEnabledture",null);

        try {
            // reset, setDataSource, prepare and then start follow MediaPlayer's required state
            // order; prepare is synchronous, so this call blocks until the file is ready.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicName);
            mediaPlayer.prepare();
            mediaPlayer.start();
            play = true;// 播放状态
            if (isonlycontinue == 0) {
                broadcastUpdate("StartPlay",null);

            }
            // Stores the id of the track at the shared index, not of musicName, so the list from
            // SetMusicInfo must hold that index when this runs.
            dataSaveAndGet.SaveStringData("musicdata","CurentPlayMusicID",""+music_message.get(mainapp.getPlaywitchmusic()).getId());

            // Each playMusic call registers a new listener, which replaces the previous one.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    if (play == true) {

                        play = false; // 当前音乐播放完，音乐播放状态设置为false


                        broadcastUpdate("PlayCurentFinish", null);


                        int playwitchmusic = mainapp.getPlaywitchmusic();
                        // Example with three tracks and current index 2: mode 0 computes 3, wraps
                        // to 0 and plays the first track; mode 1 finds 3 past the end, disables
                        // the Visualizer and sets the index to 9999 without playing; mode 2
                        // replays track 2.
                        if (dataSaveAndGet.GetData("musicdata", "playmode", 0) == 0) {
                            int m = playwitchmusic + 1;
                            if (m >= music_message.size()) {
                                m = 0; // 变成第一首歌
                            }
                            mainapp.setPlaywitchmusic(m);
                            playMusic(music_message.get(m).getUrl(), 0);
                        } else if (dataSaveAndGet.GetData("musicdata", "playmode", 0) == 1) {
                            int m = playwitchmusic + 1;
                            if (m >= music_message.size()) {
                                broadcastUpdate("VisualizersetEnabledfalse",null);
                                play = false;
                                mainapp.setPlaywitchmusic(9999);
                            } else {
                                mainapp.setPlaywitchmusic(m);
                                playMusic(music_message.get(m).getUrl(), 0);
                            }
                        } else if (dataSaveAndGet.GetData("musicdata", "playmode", 0) == 2) {
                            playMusic(music_message.get(mainapp.getPlaywitchmusic()).getUrl(), 0);
                        }

                    }


                }
            });


        } catch (IOException e) {
            // A missing or unreadable track leaves the player idle: nothing plays, so callers
            // see it as not played and the Visualizer is disabled again.
            isplayed = false;
            play = false;
            broadcastUpdate("VisualizersetEnabledfalse",null);
        }

    }


    //广播发送
    private void  broadcastUpdate(final String action,String message ){
        // Every broadcast carries the message under the extra "stringname"; each call in this
        // service passes null.
        final  Intent  intent =new Intent(action);
        intent.putExtra("stringname",message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        return;
    }


    public class LocalBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }

    public boolean initialize() {//初始化
        return true;
    }





}
