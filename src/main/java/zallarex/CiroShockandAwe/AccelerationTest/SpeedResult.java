/*
 * Shows the result of one acceleration run that arrives as Intent extras, and lets the user save,
 * share or leave it. Init reads the extras and picks button labels from speedmode and distancemode
 * (codes 1 to 4) together with speedunits (0 gives miles, anything else kilometres). Saving puts
 * one record in front of the text history file and then disables the save button. Sharing uses a
 * bitmap of re_main captured on the first focus change; a background thread waits 100 ms and posts
 * message 1, and MyHandler then passes the bitmap to the chooser. Results opened from history have
 * saving disabled from the start.
 */
package zallarex.CiroShockandAwe.AccelerationTest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import zallarex.CiroShockandAwe.BlueTooth.BlueToothDefine;
import zallarex.CiroShockandAwe.FileTool;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.Tool;

public class SpeedResult extends Activity implements View.OnClickListener {
    private ImageButton iv_speedresult_back = null,
            iv_speedresult_save = null,
            iv_speedresult_share = null;
    private Button bt_speedresults_060 = null, bt_speedresults_topspeed = null, bt_speedresults_14mile = null;
    private TextView tv_speedresults_060value = null, tv_speedresults_topspeedvalue = null, tv_speedresults_14milevalue = null;
    /**
     * Drawing-cache bitmap of re_main, taken once in onWindowFocusChanged; until then it is null,
     * and sharing hands on whatever it holds.
     */
    private Bitmap sharebitmap;

    //accept value from intent
    int speedmode = 0;
    int distancemode = 0;
    float tospeedtime = 0;
    float todistancetime = 0;
    int thetopspeed = 0;
    boolean ishistory = false;
    /**
     * Becomes true only after the history file write succeeds, so a failed save can be tried
     * again.
     */
    boolean isalreadysave = false;
    String imagePath = "";

    private LinearLayout linearLayout = null;
    private RelativeLayout re_main = null;
    private android.widget.ImageView result_logo = null;
    /**
     * Built during field initialisation, which runs on the main thread, so the no-argument Handler
     * binds to the main Looper and handleMessage runs on the UI thread.
     */
    private MyHandler handler = new MyHandler();
    /**
     * Lets the bitmap capture run on only one focus change; hasFocus is not checked, so the first
     * call takes the capture whether focus is gained or lost.
     */
    private boolean firstin=true;

    /**
     * 0 selects MPH and mile labels; any other value selects KPH and kilometre labels.
     */
    int speedunits=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // this order must stay.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //remove Title
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //remove title
        setContentView(R.layout.activity_speedresult);

        // GetID must run first because Init uses the views it finds; if the order is swapped, Init
        // hits null fields.
        GetID();
        Init();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(firstin)
        {
            firstin=false;
        // Runs at focus time rather than in onCreate because by then the views have been laid out
        // and have a size to draw.
        sharebitmap = convertViewToBitmap(re_main);
        }
    }

    void GetID() {
        iv_speedresult_back = (ImageButton) findViewById(R.id.iv_speedresult_back);
        iv_speedresult_save = (ImageButton) findViewById(R.id.iv_speedresult_save);
        iv_speedresult_share = (ImageButton) findViewById(R.id.iv_speedresult_share);
        bt_speedresults_060 = (Button) findViewById(R.id.bt_speedresults_060);
        tv_speedresults_060value = (TextView) findViewById(R.id.tv_speedresults_060value);
        bt_speedresults_topspeed = (Button) findViewById(R.id.bt_speedresults_topspeed);
        tv_speedresults_topspeedvalue = (TextView) findViewById(R.id.tv_speedresults_topspeedvalue);
        bt_speedresults_14mile = (Button) findViewById(R.id.bt_speedresults_14mile);
        tv_speedresults_14milevalue = (TextView) findViewById(R.id.tv_speedresults_14milevalue);
        result_logo = (android.widget.ImageView) findViewById(R.id.result_logo);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        re_main = (RelativeLayout) findViewById(R.id.re_main);

    }

    void Init() {
        iv_speedresult_back.setOnClickListener(this);
        iv_speedresult_save.setOnClickListener(this);
        iv_speedresult_share.setOnClickListener(this);
        result_logo.setOnClickListener(this);

        // getExtras gives null when the caller attached no extras, and the next line would then
        // throw; missing keys fall back to 0, 0f or false.
        Bundle b = this.getIntent().getExtras();
        speedmode = b.getInt(BlueToothDefine.speedmode);
        distancemode = b.getInt(BlueToothDefine.distancemode);
        tospeedtime = b.getFloat("tospeedtime");
        todistancetime = b.getFloat("todistancetime");
        thetopspeed = b.getInt("topspeed");
        ishistory = b.getBoolean("ishistory");
        speedunits=b.getInt("speedunits");


        // A result shown from history is already stored, so its save button is greyed out and
        // disabled.
        if (ishistory) {
            iv_speedresult_save.setImageResource(R.drawable.speedresultsavegray);
            iv_speedresult_save.setEnabled(false);

        } else {
            iv_speedresult_save.setImageResource(R.drawable.speedresultsave);
            iv_speedresult_save.setEnabled(true);
        }

        // Example: speedmode 2 with speedunits 1 labels the button "0-100 KPH"; any code outside 1
        // to 4 leaves the layout's own text.
        switch (speedmode) {
            case 1:
                if(speedunits==0)
                { bt_speedresults_060.setText("0-30 MPH");}
                else
                { bt_speedresults_060.setText("0-50 KPH");}

                break;
            case 2:
                if(speedunits==0)
                { bt_speedresults_060.setText("0-60 MPH");}
                else
                { bt_speedresults_060.setText("0-100 KPH");}
                break;
            case 3:
                if(speedunits==0)
                { bt_speedresults_060.setText("0-100 MPH");}
                else
                { bt_speedresults_060.setText("0-160 KPH");}

                break;
            case 4:
                if(speedunits==0)
                { bt_speedresults_060.setText("0-120 MPH");}
                else
                { bt_speedresults_060.setText("0-200 KPH");}

                break;
        }
        // Example: distancemode 3 with speedunits 0 gives "1/2 MILE"; the kilometre labels are
        // given in fifths, such as "4/5 KM" for the same code.
        switch (distancemode) {
            case 1:
                if(speedunits==0)
                { bt_speedresults_14mile.setText("1/8 MILE");}
                else
                { bt_speedresults_14mile.setText("1/5 KM");}

                break;
            case 2:
                if(speedunits==0)
                { bt_speedresults_14mile.setText("1/4 MILE");}
                else
                { bt_speedresults_14mile.setText("2/5 KM");}

                break;
            case 3:
                if(speedunits==0)
                { bt_speedresults_14mile.setText("1/2 MILE");}
                else
                { bt_speedresults_14mile.setText("4/5 KM");}

                break;
            case 4:
                if(speedunits==0)
                { bt_speedresults_14mile.setText("1 MILE");}
                else
                { bt_speedresults_14mile.setText("8/5 KM");}

                break;
        }

        // Float concatenation prints the value unrounded, so 4.5f shows as "4.5   SEC".
        tv_speedresults_060value.setText(tospeedtime + "   SEC");
        if(speedunits==0)
        {
            tv_speedresults_topspeedvalue.setText(thetopspeed + "   MPH");
        }else
        {
            tv_speedresults_topspeedvalue.setText(thetopspeed + "   KPH");
        }

        tv_speedresults_14milevalue.setText(todistancetime + "   SEC");
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_speedresult_back) {
            SpeedResult.this.finish();

        } else if (v.getId() == R.id.iv_speedresult_save) {
            if (!isalreadysave) {
                SaveCurentResult();

            } else {
                Toast.makeText(SpeedResult.this, "Already Saved", Toast.LENGTH_LONG).show();
            }


        } else if (v.getId() == R.id.iv_speedresult_share) {

            // The click only starts a thread, which sleeps 100 ms and then posts message 1; the
            // share itself runs later on the UI thread through MyHandler.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                        handler.sendEmptyMessage(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        else if (v.getId() ==R.id.result_logo){
            OpenWeb();
        }
    }

    void SaveCurentResult() {
        // One record has seven "&"-separated fields: date-time, speedmode, distancemode,
        // tospeedtime, todistancetime, topspeed and speedunits, for example
        // "<time>&2&2&4.5&12.3&98&0".
        String curentresult = Tool.GetCureentDateTime() + "&" + speedmode + "&"
                + distancemode + "&" + tospeedtime + "&" + todistancetime
                + "&" + thetopspeed+"&"+speedunits;

        String oldandnewsavestring;
        String allsave = GetHistoryString();
        // A history that could not be read is not overwritten.
        if (allsave == null) {
            Toast.makeText(SpeedResult.this, "Save Failed", Toast.LENGTH_LONG).show();
            return;
        }
        // The newest record goes first, joined with "§"; an empty history gives just the record,
        // with no separator in front.
        if (!allsave.equals("")) {
            oldandnewsavestring = curentresult + "§" + allsave;
        } else {
            oldandnewsavestring = curentresult;
        }
        try {
            // The whole file is replaced by the combined text, so the history read just before
            // must be complete or older records are lost.
            FileTool.DataWriteString_overwrite(FileTool.SpeedHistoryPath(SpeedResult.this), oldandnewsavestring);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(SpeedResult.this, "Save Failed", Toast.LENGTH_LONG).show();
            return;
        }

        // Reached only after a successful write; the save button is disabled the same way as for
        // history results.
        isalreadysave = true;
        iv_speedresult_save.setImageResource(R.drawable.speedresultsavegray);
        iv_speedresult_save.setEnabled(false);

        Toast.makeText(SpeedResult.this, "Save Success", Toast.LENGTH_LONG).show();


    }

    /**
     * Returns the stored history text. It gives "" when FileTool.FileExists returns false and
     * null when the read throws.
     */
    String GetHistoryString() {
        // Stays "" when the file does not exist, so a first save writes just the new record.
        String ss = "";
        String path = FileTool.SpeedHistoryPath(SpeedResult.this);
        if (FileTool.FileExists(path)) {
            try {
                ss = FileTool.DataReadString(path);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return ss;

    }


    public Bitmap convertViewToBitmap(View view) {
        // Measuring with UNSPECIFIED lets the view report its natural size; the bitmap returned is
        // the view's own drawing cache rather than a separate copy.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Only message 1 is acted on; it matches the sendEmptyMessage(1) call made by the
            // share thread.
            if (msg.what == 1) {

                shareMultipleImage(sharebitmap);
            }
        }
    }

    public void shareMultipleImage(Bitmap shareBitmap) {
        // insertImage stores the bitmap in the device's image store, with no title or description,
        // and returns the new item's content URI as a string.
        String inserted = MediaStore.Images.Media.insertImage(
                getContentResolver(), shareBitmap, null, null);
        // insertImage gives null when the image store refuses the picture.
        if (inserted == null) {
            Toast.makeText(SpeedResult.this, "Share Failed", Toast.LENGTH_LONG).show();
            return;
        }
        Uri imageUri = Uri.parse(inserted);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        imageUris.add(imageUri);

        Intent shareIntent = new Intent();
        // Sends with ACTION_SEND_MULTIPLE even though the list holds one URI; EXTRA_STREAM
        // therefore has to be a ParcelableArrayList.
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }
    void OpenWeb() {
        // Opens a fixed web address with ACTION_VIEW, which the system hands to whichever app
        // handles http links.
        Uri uri = Uri.parse("http://vendor.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

    }
}
