/*
 * Checks a server-hosted XML file for a newer firmware build for this product number, asks the
 * user whether to update, downloads the firmware zip into the DFU directory and then flashes it to
 * the connected Bluetooth device through the Nordic DFU service. Worker threads do the network
 * work and post `what` codes to `mHandler`, which drives the dialogs: `HaveUpdate` opens the
 * notice dialog, `DOWNLOAD` updates progress and `DOWNLOAD_FINISH` starts the countdown and the
 * DFU. Fields such as `updatefilename`, `updatefileurl`, `progress`, `cancelUpdate` and
 * `updatefinish` are shared between those threads, the handlers and the progress listener.
 * `checkUpdate` must be called after construction, and `mDownloadDialog` must exist before any
 * download or DFU callback touches it.
 */
package zallarex.CiroShockandAwe.dfu;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import zallarex.CiroShockandAwe.FileTool;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.Tool;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuUpdateManager {
    /**
     * Download percentage written by the download thread just before it posts `DOWNLOAD`, so the
     * handler reads the value computed for that message or a newer one.
     */
    private int progress;

    private static final int DOWNLOAD = 1;	//更新状态标志

    /**
     * Default server base. The constructor passes it through `Tool.ServerAddress` and stores the
     * result, and the version XML is read from base/productnumber/dfuversion.xml.
     */
    private String dfuxmlpath = "https://dfu.example/ShockandAwe";     //更新文件服务器路径

    /**
     * Local folder for the downloaded firmware, taken from `FileTool.DfuDirPath` in the
     * constructor. It is used both as the save location and as the boundary for the `isInsideDir`
     * checks.
     */
    private String dfufiledir="";

    private static final int DOWNLOAD_FINISH = 2;	//更新状态标志
    private static final int HaveUpdate = 3;	//更新状态标志
    private static final int NoUpdate = 4;	//更新状态标志
    private static final int Timeout = 5;	//更新链接错误;标志
    /**
     * Set by the download dialog button. The download loop checks it after each buffer is written
     * and stops writing once it is true.
     */
    private boolean cancelUpdate = false;
    public NoticeDialog dialog = null;
    private OnDfuUpdateListenter mListenter;
    private DownloadDialog mDownloadDialog=null;

    private Context context;

    private String updatefileurl = "";
    private String updatefilename = "";

    private BluetoothDevice CurrentConnectDevice = null;
    private float CurrentCodeVersion = 0;
    /**
     * Filled from the first XML entry by `Integer.valueOf`, so only whole-number versions parse;
     * any other text throws inside the check thread and ends as a `Timeout` message.
     */
    private float NewCodeVersion = 0;
    private String productnumber = "";
    private String updateinfo="";

    List<String> list;
    /**
     * Set to true once the download has finished and the DFU is being started.
     */
    public boolean updating = false;

    /**
     * True only after `onDfuCompleted`. It stops the countdown loop and suppresses the failure
     * text when the countdown reaches zero; `onError` resets it to false.
     */
    public boolean updatefinish = false;
    /**
     * Seconds left before the DFU is reported as failed, counted down from 60 by the thread
     * started in `StartDfuTimeCount`.
     */
    private int DfuTimeCount = 0;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds this manager, and all dialog changes from the worker threads are routed through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent when the version check or the download throws. Before the download dialog
                // exists there is nothing to show, so a failed check is silent.
                case Timeout: {  //如果查询超时
                    if(mDownloadDialog!= null) {
                        mDownloadDialog.tv_tipdialog2tip.setText(context.getString(R.string.soft_update_fail));
                        mDownloadDialog.tv_tipdialog2tip.setTextColor(Color.RED);
                        mDownloadDialog.bt_tipdialog2.setText(DfuUpdateManager.this.context.getString(R.string.Ok));
                        mDownloadDialog.bt_tipdialog2.setEnabled(true);
                        mDownloadDialog.bt_tipdialog2.setTextColor(Color.BLACK);
                    }
                }
                break;
                case HaveUpdate: {  //确定更新
                    showNoticeDialog();
                }
                break;
                // The installed version is equal or newer, so nothing is shown.
                case NoUpdate: {    //无需更新
                }
                break;
                // The file is flashed only while a device was given to the constructor; otherwise
                // the dialog just shows the finished-download text.
                case DOWNLOAD_FINISH: {    //下载完成
                    try {
                        mDownloadDialog.tv_tipdialog2tip.setText(context.getString(R.string.Dowloadfinish));
                        if(CurrentConnectDevice != null){
                            //开始dfu升级作业
                            Log.d("DfuUpdate","下载完成，开始更新");
                            updating = true;
                            StartDfuTimeCount();    //启动计时
                            // The stored name is URL-decoded here, just as the download thread
                            // decoded it before saving, so this path matches the file that was
                            // written.
                            StartDfu(CurrentConnectDevice,dfufiledir+"/"+URLDecoder.decode(updatefilename, "UTF8"));
                        }
                    } catch (Exception E) {
                    }
                }
                break;
                // Runs once per read in the download loop, showing `progress` both on the bar and
                // as text such as "…50%".
                case DOWNLOAD: {    //下载中
                    try {
                        if(mDownloadDialog != null) {
                            mDownloadDialog.pb_tipdialog2.setProgress(progress);
                            mDownloadDialog.tv_tipdialog2tip.setText(context.getString(R.string.DowloadingForUpdateFile) + progress + "%");
                        }
                    } catch (Exception E) {
                    }
                }
                break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Receives the remaining seconds as `msg.what` from the countdown thread, shows them, and on
     * zero turns the dialog into a failure notice unless the DFU has completed.
     */
    private Handler mDfuTimeOutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mDownloadDialog.tv_timeoutcount.setText(msg.what+"S");
            if(msg.what == 0){//时间归零
                if(!updatefinish){
                    mDownloadDialog.tv_tipdialog2tip.setText(DfuUpdateManager.this.context.getString(R.string.updatefailed));
                    mDownloadDialog.tv_tipdialog2tip.setTextColor(Color.RED);
                    mDownloadDialog.bt_tipdialog2.setEnabled(true);
                    mDownloadDialog.bt_tipdialog2.setTextColor(0xFF0080FF);
                    mDownloadDialog.bt_tipdialog2.setText(DfuUpdateManager.this.context.getString(R.string.Ok));
                }
            }
        }
    };

    /**
     * Must run on the handler thread after `mDownloadDialog` exists. The worker decrements before
     * sleeping, so starting at 60 it posts 59, 58, … 0, one per second, and the last post (what =
     * 0) triggers the failure check.
     */
    void StartDfuTimeCount(){
        DfuTimeCount = 60;
        mDownloadDialog.tv_timeoutcount.setVisibility(View.VISIBLE);
        mDownloadDialog.tv_timeoutcount.setText(DfuTimeCount+"S");

        //启动定时倒计时线程
        new Thread(new Runnable(){
            public void run(){
                // Exits early when `updatefinish` turns true, so a completed DFU stops the ticks
                // and no failure text follows.
                while( DfuTimeCount > 0 && !updatefinish) {
                    try{
                    DfuTimeCount--;
                    Thread.sleep(1000);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mDfuTimeOutHandler.sendEmptyMessage(DfuTimeCount);
                }
            }
        }).start();
    }

    //升级完成监听
    public interface OnDfuUpdateListenter {
        public void OnUpdateFinish();
    }

    /**
     * Registering the progress listener here means the DFU callbacks below reach this instance for
     * any DFU run the library reports through this context.
     */
    public DfuUpdateManager(Context context,BluetoothDevice dev,String newproductnumber, float CodeVersion) {
        this.context = context;
        CurrentConnectDevice = dev;
        CurrentCodeVersion = CodeVersion;
        productnumber = newproductnumber;
        dfufiledir = FileTool.DfuDirPath(context);
        dfuxmlpath = Tool.ServerAddress(context, dfuxmlpath);
        DfuServiceListenerHelper.registerProgressListener(context, dfuProgressListener);
    }

    /**
     * The listener is called when the user presses the download dialog button, whether that button
     * reads Cancel or Ok at that moment.
     */
    public void checkUpdate(OnDfuUpdateListenter listenter) {
        mListenter = listenter;
        isUpdate();
    }

    /**
     * 检查更新
     */
    private void isUpdate() {

        // Resets the per-check state so that a failed or empty XML leaves no stale file name or
        // URL for the download step.
        updatefinish = false;
        updatefilename="";
        updatefileurl="";
        // http请求
        Thread thread = new Thread(new Runnable() {
            HttpURLConnection conn = null;

            public void run() {
                try {
                    //读取xml文件
                    String path = dfuxmlpath+"/" + productnumber+"/dfuversion.xml";
                    URL url = new URL(path);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("GET");
                    ParsedfuXmlService service = new ParsedfuXmlService();

                    // The parsed list is positional: 0 is the version, 1 the file name, 2 the
                    // download URL, 3 an optional date and 4 optional notes. Fewer than three
                    // entries means no message is posted at all.
                    list = service.parseXml(conn.getInputStream());

                    if (list != null) {
                        if (list.size() > 2) {
                            //取出版本号、下载地址和版本说明
                            NewCodeVersion = Integer.valueOf(list.get(0));
                            updatefilename = list.get(1);
                            updatefileurl = list.get(2);

                            // For example, a version of 12, date text d and notes "a#b" build the
                            // version line with 12, the date line with d, then "1. a" and "2. b",
                            // each followed by a blank line.
                            updateinfo = context.getString(R.string.firmwaveversion)+(int)NewCodeVersion+"\n";
                            if (list.size() > 3) {
                                updateinfo += context.getString(R.string.firmwaveupdatedate)+ list.get(3)+"\n\n";
								if(list.size() > 4) {
                                    String[]strsubinfo = list.get(4).split("#");
                                    for (int i = 0; i < strsubinfo.length; i++) {
                                        updateinfo += (i+1) + ". " + strsubinfo[i] + "\n\n";
                                    }
                                }
                            }
                            // Compared as floats, so XML "12" against an installed 11 posts
                            // `HaveUpdate`, while 11 against 11 posts `NoUpdate`.
                            if(NewCodeVersion > CurrentCodeVersion){
                                mHandler.sendEmptyMessage(HaveUpdate);
                            }else{
                                mHandler.sendEmptyMessage(NoUpdate);
                            }
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                } catch (Exception e) {
                    // Any failure here (bad URL, HTTP or parse error, non-integer version) is
                    // reported through `Timeout`.
                    if (conn != null) conn.disconnect();
                    mHandler.sendEmptyMessage(Timeout);
                }
            }
        });
        thread.start();
    }

    /**
     * Removes an earlier download of the advertised file when the user declines, but only if the
     * name resolves inside the DFU folder.
     */
    void DeleteUpdateFile(){
        String filepath = dfufiledir+"/"+updatefilename;
        File updatefile = new File(filepath);
        try {
            if (!isInsideDir(dfufiledir, updatefile)) {
                return;
            }
        } catch (IOException e) {
            return;
        }
        if(updatefile.exists()){
            updatefile.delete();
        }
    }

    private static boolean isInsideDir(String dir, File file) throws IOException {
        // Both paths are made canonical so that "..", "." and symbolic links are resolved before
        // they are compared.
        String base = new File(dir, "").getCanonicalPath();
        // The trailing separator stops a sibling folder from matching by prefix: with base
        // "/data/dfu/", the path "/data/dfuold/a.zip" fails, and "/data/dfu/../x.zip" becomes
        // "/data/x.zip" and fails too.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Built only once per manager because of the null check, so later `HaveUpdate` messages do not
     * open a second prompt.
     */
    private void showNoticeDialog() {
        if (dialog == null) {
            String content = "";
            content += this.context.getString(R.string.dfunewversiontip);
            try {
                dialog = new NoticeDialog(context,context.getString(R.string.firmwareupdate),content,context.getString(R.string.Update),context.getString(R.string.Later),updateinfo);
                dialog.SetOnDialogListenter(new NoticeDialog.OndialogBackListenter() {
                    @Override
                    public void OnSelectBack(boolean ret) {
                        // `ret` false is the Later choice, which only deletes any old download;
                        // true moves on to the download dialog.
                        if(!ret){
                            DeleteUpdateFile();
                            return;
                        }
                        showDownloadDialog();
                    }
                });
                // 设置对话框尺寸
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // The window size comes from dimension resources, and the window layout attributes
                // are changed and written back before `show`.
                lp.width = (int) context.getResources().getDimension(R.dimen.h300dp);
                lp.height = (int) context.getResources().getDimension(R.dimen.h250dp);
                lp.dimAmount = 0.5f;
                dialog.getWindow().setAttributes(lp);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception E) {

            }
        }
    }

    /**
     * 下载文件提示框
     */
    private void showDownloadDialog() {
        // Any exception while building or showing the dialog is swallowed, and then no download is
        // started.
        try {
            mDownloadDialog = new DownloadDialog(context,context.getString(R.string.Update),context.getString(R.string.DowloadingForUpdateFile)+ "0%",context.getString(R.string.Cancel));
            mDownloadDialog.SetOnDialogListenter(new DownloadDialog.OndialogBackListenter() {
                @Override
                public void OnSelectBack() {
                   // The same button is later relabelled Ok by the completion, error and countdown
                   // paths, so this callback also serves as the closing action after a DFU.
                   cancelUpdate = true;
                   if(mListenter != null)mListenter.OnUpdateFinish();
                }
            });
            // 设置对话框尺寸
            WindowManager.LayoutParams lp = mDownloadDialog.getWindow().getAttributes();
            lp.width = (int) context.getResources().getDimension(R.dimen.h280dp);
            lp.height = (int) context.getResources().getDimension(R.dimen.h150dp);
            lp.dimAmount = 0.5f;
            mDownloadDialog.getWindow().setAttributes(lp);
            mDownloadDialog.setCanceledOnTouchOutside(false);
            mDownloadDialog.show();

            //下载文件
            downloadupdatefile();
        } catch (Exception E) {
        }
    }

    /**
     * 下载固件升级文件
     */
    private void downloadupdatefile() {
        File file = new File(dfufiledir);
        if (!file.exists())
            file.mkdir();
        // With no URL or file name from the XML, no download starts and the dialog stays at 0%.
        if(updatefileurl.equals("") || updatefilename.equals(""))
            return;
        // 启动新线程下载升级文件
        new downloadThread(Tool.ServerAddress(context, updatefileurl), updatefilename,dfufiledir).start();
    }

    /**
     * 下载固件升级文件的线程
     */
    private class downloadThread extends Thread {

        private URL url;
        private String SavePath;  //升级文件保存路径位置
        private String filename;
        private HttpURLConnection conn = null;

        /**
         * A malformed URL leaves `url` null, which `run` turns into an `IOException` and so into a
         * `Timeout` message.
         */
        public downloadThread(String url, String name, String path) {
            try {
                this.url = new URL(url);
                filename = name;
                SavePath = path;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            try {
                if (url == null)
                    throw new IOException("Invalid update file address");
                // 连接
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();
                // Content length may be -1 when the server does not send it; it is only used for
                // the percentage.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File file = new File(SavePath);
                if (!file.exists()) {
                    file.mkdir();
                }

                // The name is decoded before the containment check, so encoded separators or ".."
                // sequences in it are resolved and checked.
                filename = URLDecoder.decode(filename, "UTF8");
                File updatefile = new File(SavePath, filename);
                if (!isInsideDir(SavePath, updatefile)) {
                    is.close();
                    throw new IOException("Invalid update file name: " + filename);
                }
                FileOutputStream fos = new FileOutputStream(updatefile);

                int count = 0;
                byte buf[] = new byte[1024];

                // Ends either on a non-positive read, which posts `DOWNLOAD_FINISH`, or on
                // cancellation, which writes nothing more and posts no finish message.
                do {
                    int numread = is.read(buf);
                    count += numread;
                    // For example, with length 2048, a first read of 1024 gives (1024 / 2048) ×
                    // 100 = 50.
                    progress = (int) (((float) count / length) * 100);
                    // 下载进度
                    mHandler.sendEmptyMessage(DOWNLOAD);
                    if (numread <= 0) {
                        // 下载完成通知升级
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!cancelUpdate);// 点击取消就停止下载

                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                //下载出现问题
                mHandler.sendEmptyMessage(Timeout);
            }finally {
                //停止这一次连接
                if (conn != null) {
                    // Runs on success, on failure and on cancellation, so the connection is
                    // released in every case.
                    conn.disconnect();
                    conn = null;
                }
            }
        }
    }

    /**
     * Both the device name and the zip path are passed to the Nordic initiator. A null name
     * returns before anything starts, and the already running countdown then ends in the failure
     * text.
     */
    void StartDfu(BluetoothDevice device, String pathname) {
        String address = device.getAddress();
        String name = device.getName();
        if (name == null)
            return;

        final DfuServiceInitiator starter = new DfuServiceInitiator(address)
                .setDeviceName(name)
                .setKeepBond(false)
                .setForceDfu(false) //是否强制进行DFU过程
                .setPacketsReceiptNotificationsEnabled(false) // 关闭每包投递确认
                .setPacketsReceiptNotificationsValue(12) // 设置无线确认分组间传输的数据包数
                .setPrepareDataObjectDelay(400L) //两个传送包之间的延时时间设置为400ms
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // Notification channels exist from Android O onward, so the DFU notification channel is
        // created only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O 起需要通知渠道
            DfuServiceInitiator.createDfuNotificationChannel(context);
        }
        starter.setZip(pathname);

        // Hands the zip to `DfuService`, and progress then arrives through `dfuProgressListener`.
        starter.start(context, DfuService.class);
    }

    /**
     * The empty overrides keep the adapter defaults, and only start, progress, completion and
     * error change the download dialog.
     */
    private final DfuProgressListener dfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {

        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {

        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            try{
            mDownloadDialog.pb_tipdialog2.setProgress(0);
            mDownloadDialog.tv_tipdialog2tip.setText(context.getString(R.string.startupdatetip));
            mDownloadDialog.bt_tipdialog2.setEnabled(false);
            // The button is disabled and greyed out while flashing, so the user cannot trigger the
            // Cancel/finish callback until completion or error enables it again.
            mDownloadDialog.bt_tipdialog2.setTextColor(0x50000000);
            }catch (Exception E){}
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {

        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            try{
            mDownloadDialog.pb_tipdialog2.setProgress(percent);
            mDownloadDialog.tv_tipdialog2tip.setText(context.getString(R.string.updating)+percent+"%");
            }catch (Exception E){}
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {

        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            try{
            mDownloadDialog.tv_tipdialog2tip.setText(context.getString(R.string.updatefinish));
            mDownloadDialog.bt_tipdialog2.setText(context.getString(R.string.Ok));
            mDownloadDialog.bt_tipdialog2.setEnabled(true);
            mDownloadDialog.bt_tipdialog2.setTextColor(0xFF0080FF);
            // Set last, after the dialog text, so the countdown stops and its zero tick will not
            // overwrite the success text.
            updatefinish = true;
            }catch (Exception E){}
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // Unlike the other callbacks this one has no try block, so it relies on
            // `mDownloadDialog` already existing, and it shows the library's error message as it
            // is.
            mDownloadDialog.tv_tipdialog2tip.setText(message);
            mDownloadDialog.tv_tipdialog2tip.setTextColor(Color.RED);
            mDownloadDialog.bt_tipdialog2.setEnabled(true);
            mDownloadDialog.bt_tipdialog2.setTextColor(0xFF0080FF);
            mDownloadDialog.bt_tipdialog2.setText(context.getString(R.string.Ok));
            updatefinish = false;
        }
    };
}
