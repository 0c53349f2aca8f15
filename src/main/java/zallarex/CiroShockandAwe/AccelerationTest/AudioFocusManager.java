/*
 * Requests and releases audio focus on behalf of a caller that supplies start and stop callbacks.
 * The AudioManager and the focus listener are created on the first request and reused afterward.
 * Release abandons focus with that same listener, so it does nothing until a request has been
 * made.
 */
package zallarex.CiroShockandAwe.AccelerationTest;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager {
    private Context context;
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    public AudioFocusManager(Context context) {
        // Only the context is kept; the system audio service is looked up on the first focus
        // request.
        this.context = context;

    }

    /**
     * 请求音频焦点的方法
     * <p>
     * 该方法应该在需要播放音频前调用
     */
    public int requestTheAudioFocus(final AudioListener audioListener) {
        // 实例化AudioManger，这个用来获取系统服务
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // 创建一个音频焦点改变事件的监听器
        // 当音频焦点失去或者获取到的时候，这里的回调会被调用
        if (mAudioFocusChangeListener == null) {
            // The listener is built once and keeps the AudioListener from that first call, so
            // audioListener arguments on later calls are not used.
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            // 重新获得了音频焦点，播放音频
                            audioListener.start();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // 失去了音频焦点，停止播放
                            audioListener.stop();
                            break;
                    }
                }
            };
        }
        // STREAM_MUSIC  是音频流类型
        // AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK  是请求短暂的焦点，其他音频可以降低音量继续播放。
        return mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

    }

    /**
     * 在满足以下行一条时，建议放弃音频焦点
     * <p>
     * （1）已经播放完毕当前的音频
     * （2）用户更改当前播放
     * （3）音频可以被暂停时
     */
    public void releaseTheAudioFocus() {
        // Both fields stay null until requestTheAudioFocus runs, so a release before any request
        // is a no-op.
        if (mAudioManager != null && mAudioFocusChangeListener != null) {
            //释放Audio focus，才能播放别的音乐，比如说闹铃，系统声音，短信息
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
    }

    /**
     * Receives start on any focus gain and stop on any focus loss.
     */
    public interface AudioListener {
        void start();

        void stop();
    }
}
