package zallarex.CiroShockandAwe.Music;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.FileTool;
import zallarex.CiroShockandAwe.R;

public class MusicAdd extends Activity implements View.OnClickListener {
    private ImageButton bt_addmusiccancel = null;
    private Button bt_addmusicadd = null;
    private TextView tv_addmusicselected = null;
    private CheckBox cb_addmusiccheckbox = null;
    private ListView lv_addmusiclist = null;
    private PlayListAddAdapter playListAdapter;
    private List<MusicInfo> music_message = new ArrayList<>();
    String AlreadyData="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_musicadd);
        GetID();
        // It must be loaded before initplaylist, because the adapter receives it.
        AlreadyData = GetAlreadyAddMusic();
        initplaylist();
        refreshplaylist();
    }

    void GetID() {
        bt_addmusiccancel = findViewById(R.id.bt_addmusiccancel);
        bt_addmusicadd = findViewById(R.id.bt_addmusicadd);
        tv_addmusicselected = findViewById(R.id.tv_addmusicselected);
        cb_addmusiccheckbox = findViewById(R.id.cb_addmusiccheckbox);
        lv_addmusiclist = findViewById(R.id.lv_addmusiclist);
        bt_addmusiccancel.setOnClickListener(this);
        bt_addmusicadd.setOnClickListener(this);
        cb_addmusiccheckbox.setOnClickListener(this);
    }

    private MusicLoader musicLoader;

    private void initplaylist() {
        music_message.clear();
        // After each selection change, the count of checked tracks is recomputed, and the add
        // button is enabled only when at least one is checked.
        playListAdapter = new PlayListAddAdapter(this, music_message, R.layout.activity_playlist_item, AlreadyData, new PlayListAddAdapter.SelectChangeListenter() {
            @Override
            public void OnSelectChange() {
                int number = GetSelectedNumber();
                tv_addmusicselected.setText(number+" selected");
                if (number>0){
                    bt_addmusicadd.setEnabled(true);
                }
                else bt_addmusicadd.setEnabled(false);
            }
        });
        lv_addmusiclist.setAdapter(playListAdapter);
    }

    private void refreshplaylist() {
        musicLoader = new MusicLoader(this);
        musicLoader.setCallback(mediaCallback);
        // Tracks arrive later through mediaCallback and do not come back from this call.
        musicLoader.GetMusic();
    }

    private MusicLoader.IMediaCallback mediaCallback = new MusicLoader.IMediaCallback() {

        @Override
        public void onCheckSDCard(boolean mounted) {
            if (!mounted) {
                // 没有读到SD卡，显示未找到SD卡
                Toast.makeText(MusicAdd.this, "The memory card was not found!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onBackMusicLists(MusicInfo music) {
            // 获取到音乐后添加到适配器中
            music_message.add(music);
            // The adapter is refreshed with the whole list after every single track.
            playListAdapter.refresh(music_message);
            playListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onBackMusicListsFinish(boolean finish) {
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_addmusiccancel) {
            finish();
        }
        else if (v.getId()==R.id.bt_addmusicadd){
            SaveSelectedMusic();
            // A background thread waits 200 ms, then returns result code 5 with no data and closes
            // the activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        setResult(5, null);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        else if (v.getId()==R.id.cb_addmusiccheckbox){
            // Select-all marks every loaded track and sets the count straight to the list size,
            // including tracks already in the file.
            if (cb_addmusiccheckbox.isChecked()){
                for (int i = 0; i < music_message.size(); i++) {
                    music_message.get(i).setChecked(true);
                }
                bt_addmusicadd.setEnabled(true);
                tv_addmusicselected.setText(music_message.size()+" selected");
            }
            else  {
                for (int i = 0; i < music_message.size(); i++) {
                    music_message.get(i).setChecked(false);
                }
                bt_addmusicadd.setEnabled(false);
                tv_addmusicselected.setText("0 selected");
            }
            playListAdapter.notifyDataSetChanged();
        }
    }

    int GetSelectedNumber(){
        int number=0;
        for (int i = 0; i < music_message.size(); i++) {
         if(  music_message.get(i).getChecked())number++;
        }
        return number;
    }

    void SaveSelectedMusic() {
        String updatestring=AlreadyData;
        for (int i = 0; i < music_message.size(); i++) {
            if (music_message.get(i).getChecked()){
             // Only the list read at startup is checked, not ids appended earlier in this loop.
             if (!IsAlreadyAdd(""+music_message.get(i).getId())){
                 if (updatestring.equals("")){
                     updatestring = updatestring + music_message.get(i).getId();
                 }
                 else {
                     updatestring = updatestring + "\u00a7" + music_message.get(i).getId();
                 }
             }
            }
        }
        if (!updatestring.equals("")){
            try {
                FileTool.DataWriteString_overwrite(FileTool.MusicListPath(this), updatestring);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The method returns "" when the file is absent or when reading it throws.
     */
    String GetAlreadyAddMusic() {
        String mypath = FileTool.MusicListPath(this);
        if (FileTool.FileExists(mypath)) {
            try {
                return FileTool.DataReadString(mypath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * The method compares the whole string against each stored id, so "4" does not match "40", and
     * an empty AlreadyData always gives false.
     */
    boolean IsAlreadyAdd(String find){
        if (!AlreadyData.equals("")){
            String[] AlreadyDataList=AlreadyData.split("\u00a7");
            for (int i = 0; i < AlreadyDataList.length; i++) {
                if (find.equals(AlreadyDataList[i])) return true;
            }
        }
        return false;
    }
}
