/*
 * Reads the device's audio catalogue from the MediaStore on a background thread and reports each
 * track to a caller-supplied IMediaCallback. GetMusic first checks external storage. If it is
 * mounted, GetMusic starts MyThread, which queries the catalogue, builds a MusicInfo for each row
 * whose file exists, and posts each one to MyHandler with what 1, then posts what 2 at the end.
 * MyHandler turns those messages into onBackMusicLists and onBackMusicListsFinish calls, so
 * setCallback has to come before GetMusic for any results to arrive.
 */
package zallarex.CiroShockandAwe.Music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;

public class MusicLoader {

    private ContentResolver contentResolver;
    private MyHandler handler;
    private MyThread thread;
    private IMediaCallback m_callback = null;

    public MusicLoader(Context context) {
        contentResolver = context.getContentResolver();
    }

    public void setCallback(IMediaCallback back) {
        m_callback = back;
    }

    /**
     * The Handler is created here on the calling thread, so it binds to that thread's Looper and
     * the callbacks run there rather than on the worker thread; the calling thread therefore needs
     * a Looper, as the main thread has.
     */
    public void GetMusic() {
        if (checkSDCard()) {
            handler = new MyHandler();
            thread = new MyThread();
            thread.start();
        } else {
            m_callback.onCheckSDCard(false);
        }
    }

    /**
     * True only when the state is exactly MEDIA_MOUNTED; a read-only mount reports a different
     * state and counts as unavailable.
     */
    public boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private class MyThread extends Thread {
        @Override
        public void run() {
            String title;
            long duration;
            String album;
            String artist;
            long id;
            String url;

            //确定查询哪些列
            String[] projection = new String[]{MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE};

            //查询
            Cursor cursor = contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        // These column indices follow the order of the projection array, so 0 is
                        // TITLE, 5 is DATA and 7 is SIZE; reordering the projection means
                        // renumbering every read.
                        title = cursor.getString(0); //歌曲名字
                        duration = cursor.getLong(1); //时长
                        album = cursor.getString(2); //专辑
                        artist = cursor.getString(3); //演唱者
                        id = cursor.getLong(4); //id
                        url = cursor.getString(5); //文件路径


                        MusicInfo music = new MusicInfo();
                        music.setTitle(title);
                        music.setId(id);
                        music.setAlbum(album);
                        music.setDuration(duration);
                        music.setSize(cursor.getLong(7));
                        music.setArtist(artist);
                        music.setUrl(url);
                        // Every loaded track starts unselected, which is the state the list
                        // adapters' checkboxes begin from.
                        music.setChecked(false);

                        // Rows whose DATA path does not exist on disk are skipped, so the callback
                        // only receives tracks with an existing file.
                        File file = new File(url);
                        if (file.exists()) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = music;
                            handler.sendMessage(msg);
                        }
                    } while (cursor.moveToNext());

                }

            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // The finish message is sent once, after the rows, also for a null or empty cursor.
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);


        }
    }


    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // what 1 carries one MusicInfo in obj, and what 2 carries nothing and always reports
            // true; any other value is ignored, and with no callback set both are dropped
            // silently.
            if (1 == msg.what) {
                if (m_callback != null) {
                    m_callback.onBackMusicLists((MusicInfo) msg.obj);
                }
            } else if (2 == msg.what) {
                if (m_callback != null) {
                    m_callback.onBackMusicListsFinish(true);
                }
            }
        }
    }

    public interface IMediaCallback {
        public void onCheckSDCard(boolean isSDok);

        public void onBackMusicLists(MusicInfo music);

        public void onBackMusicListsFinish(boolean isfinish);
    }
}
