/*
 * Checks a server-hosted XML file for a newer app version and, with the user's consent, downloads
 * the APK and launches the system installer. checkUpdate starts a worker thread that compares the
 * remote version with the installed versionName and posts a message to mHandler. The handler runs
 * on the constructing thread's looper and shows a notice dialog; its OK button opens a progress
 * dialog and starts a downloadThread. The download thread stores progress in a shared field, posts
 * DOWNLOAD messages and then DOWNLOAD_FINISH, which triggers installApk. The static apphaveupdate
 * flag exposes the outcome of the check.
 */
package zallarex.CiroShockandAwe.CheckUpdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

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
import zallarex.CiroShockandAwe.dfu.NoticeDialog;
import zallarex.CiroShockandAwe.dfu.DownloadDialog;

//检查并下载软件更新的类
public class UpdateManager
{

    //列表（xml数组）
    List<String> list;

    //参数设置
    private Context context;
    /**
     * Directory from FileTool.GetBaseDir; both the download thread and installApk resolve the APK
     * file against it.
     */
    private String ApkDownLoadPath = "";             //apk存放路径

    /**
     * Percent written by the download thread and read by the handler when a DOWNLOAD message
     * arrives; the handler shows whatever value was stored last.
     */
    private int progress;//下载进度监测
    /**
     * Checked by the download loop after each written chunk; the progress dialog's cancel button
     * sets it, which ends the loop without posting DOWNLOAD_FINISH.
     */
    private boolean cancelUpdate = false;     //是否取消更新
    /**
     * Created in showDownloadDialog and null until then; the handler's DOWNLOAD and Timeout cases
     * check for null before touching it.
     */
    private DownloadDialog mDownloadDialog = null;

    /* 下载中 */
    private static final int DOWNLOAD = 1;
    /* 下载结束*/
    private static final int DOWNLOAD_FINISH = 2;
    /* 查询有新的版本 */
    private static final int HaveUpdate = 3;
    /* 查询到网络错误或其他没有新的版本 */
    private static final int NoUpdate = 4;
    /* 超时 */
    private static final int Timeout = 5;

    /**
     * Static, so it is shared by all instances. Each constructor resets it to true, and it is set
     * false when the check finds no newer version or throws. It stays true if the XML yields fewer
     * than three entries.
     */
    public static boolean apphaveupdate = true;

    //保存解析的XML信息
    private String apkurl = "";  //apk在网络上的位置（xml文件）
    /**
     * Both are filled from the parsed XML by isUpdate; apkname may be URL-encoded and is decoded
     * before it is used as a file name.
     */
    private String apkname = ""; //apk名字（xml文件）
    /**
     * Default address, passed through Tool.ServerAddress in the constructor before use.
     */
    private String xmlpath = "http://updates.example/ShockandAwe/version.xml"; //apk更新的信息文件（xml）



    //***********************************************************************************
    //call handler，// 更新桌面UI(说明你是在子线程中更改了ＵＩ,这可能导致你的ＵＩ线程不安全)。
    //***********************************************************************************
    private Handler mHandler = new Handler()
    {
        // The no-argument Handler binds to the looper of the thread that constructs UpdateManager.
        // Messages posted from the worker threads therefore run there, and the dialogs below are
        // created on that thread.
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // Any exception thrown while handling a message, including from decoding or
                // showing dialogs, is swallowed by the surrounding catch.
                switch (msg.what)
                {
                    // 正在下载
                    case DOWNLOAD:
                        if(mDownloadDialog!=null)
                        {
                            // 设置进度条位置
                            mDownloadDialog.pb_tipdialog2.setProgress(progress);
                            // Example: progress 42 shows the Dowloading string followed by "
                            // 42%".
                            mDownloadDialog.tv_tipdialog2tip.setText(context.getString(R.string.Dowloading) + "  " + progress + "%");
                        }
                        break;

                    // 完成下载，安装APK
                    case DOWNLOAD_FINISH:
                        // The name is decoded as UTF-8 the same way downloadThread decodes it, so
                        // both refer to the same file; for example, "My%20App.apk" becomes "My
                        // App.apk".
                        installApk(ApkDownLoadPath, URLDecoder.decode(apkname, "UTF8"));
                        break;

                    // 有更新版本
                    case HaveUpdate:
                        // Runs on the handler's thread, which is where the notice dialog is built
                        // and shown.
                        showNoticeDialog();
                        break;

                    // 有錯誤發生 --->取消消息
                    case Timeout:
                        // Posted on a failed check or a failed download; when no progress dialog
                        // exists yet, as after a failed check, nothing visible happens.
                        if(mDownloadDialog!=null)
                            mDownloadDialog.dismiss();
                        break;


                    // NoUpdate also lands here, so a check that finds no newer version produces no
                    // UI.
                    default:
                        break;
                }
            }
            catch(Exception e)
            {}
        }
    };


    //*******************************************************************************
    //構造方法。
    //*******************************************************************************
    public UpdateManager(Context context)
    {
        this.context = context;
        UpdateManager.apphaveupdate = true;

        ApkDownLoadPath = FileTool.GetBaseDir(context);
        // Later requests use the address returned here, not the literal default.
        xmlpath = Tool.ServerAddress(context, xmlpath);
    }



    //*******************************************************************************
    //檢查軟件更新。
    //*******************************************************************************
    public void checkUpdate()
    {
        //開啟檢查更新
        isUpdate();
    }



    //*******************************************************************************
    //檢查軟件版本更新。
    //*******************************************************************************
    private void isUpdate()
    {
        // Cleared before each check, so downloadApk refuses to start unless this check filled
        // them.
        apkname = "";
        apkurl = "";

        //開始檢查是否有新版本
        new Thread(new Runnable()
        {
            // Held in a field of the Runnable so the catch block can disconnect it.
            HttpURLConnection conn = null;

            @Override
            public void run()
            {
                try
                {
                    // 取得當前版本
                    float CurrentVersion =  getVersionName(context);
                    // CurrentVersion above is the installed versionName parsed as a float; a name
                    // such as "1.2.3" throws NumberFormatException, which the catch below turns
                    // into a Timeout message.
                    URL url = new URL(xmlpath);
                    conn = (HttpURLConnection) url.openConnection();
                    // Only a read timeout is set here, whereas the download thread also sets a
                    // connect timeout.
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("GET");

                    //解析XML檔案 -----------------------------------
                    ParseXmlService service = new ParseXmlService();
                    // getInputStream performs the GET; the first three parsed strings are taken as
                    // the version, the APK name and the APK URL.
                    list = service.parseXml(conn.getInputStream());//開始解析XML文件

                    //解析完成 ---------------------------------------------------
                    float versiontemp = 0;
                    // Fewer than three entries leaves everything untouched: no message is posted
                    // and apphaveupdate keeps its value.
                    if(list!=null && list.size() >2)
                    {
                        //檢查2個不同的版本
                        versiontemp = Float.valueOf( list.get(0));
                        apkname = list.get(1);
                        apkurl =  list.get(2);

                        Log.d("UpdateManager","versiontemp="+versiontemp+"CurrentVersion="+CurrentVersion);

                        // Versions compare as decimal numbers; for example, a remote 1.3 against
                        // an installed 1.2 posts HaveUpdate, while an equal or lower remote
                        // version posts NoUpdate.
                        if(versiontemp > CurrentVersion)
                            mHandler.sendEmptyMessage(HaveUpdate); //提示涵式
                        else
                        {
                            mHandler.sendEmptyMessage(NoUpdate);
                            UpdateManager.apphaveupdate = false;
                        }
                    }

                    if (conn != null)
                    {
                        conn.disconnect();
                        conn = null;
                    }
                }
                catch (Exception e)
                {
                    // Any failure in the check, such as a bad version string or a network error,
                    // posts Timeout and marks no update.
                    if (conn != null) conn.disconnect();
                    mHandler.sendEmptyMessage(Timeout);
                    UpdateManager.apphaveupdate = false;
                }
            }
        }).start();
    }



    //*******************************************************************************
    //软件更新  ---> 进入软件下载页面。
    //*******************************************************************************
    private void updateApp()
    {
        // Builds a market URI from this app's own package name and opens it with ACTION_VIEW.
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="+packageName));
        context.startActivity(intent);
    }


    //*******************************************************************************
    //通知软件更新：“更新”进入下载对话框，“以后再说”关闭。
    //*******************************************************************************
    private void showNoticeDialog()
    {
        try
        {
            // Buttons show the update and later strings; the listener below acts only when IsOk is
            // true.
            NoticeDialog noticeDialog = new NoticeDialog(context, context.getString(R.string.soft_update_title), context.getString(R.string.soft_update_info),
                    context.getString(R.string.soft_update_updatebtn), context.getString(R.string.soft_update_later), "");
            noticeDialog.SetOnDialogListenter(new NoticeDialog.OndialogBackListenter()
            {
                @Override
                public void OnSelectBack(boolean IsOk)
                {
                    if(IsOk)
                        showDownloadDialog();
                }
            });

            //設定提示框大小
            WindowManager.LayoutParams layoutParams = noticeDialog.getWindow().getAttributes();
            // Size comes from dimension resources; a dimAmount of 0.5 dims the screen behind at
            // half strength.
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.h300dp);
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.h250dp);
            layoutParams.dimAmount = 0.5f;
            noticeDialog.getWindow().setAttributes(layoutParams);
            // Outside taps do not close the dialog, so the user must pick a button.
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.show();
        }
        catch(Exception E)
        {}
    }

    //*******************************************************************************
    //显示软件下载对话框。
    //*******************************************************************************
    private void showDownloadDialog()
    {
        try
        {
            mDownloadDialog = new DownloadDialog(context, context.getString(R.string.Dowload), "", context.getString(R.string.Cancel));
            // Cancel closes the dialog and sets cancelUpdate; the download thread notices the flag
            // only after finishing its current chunk.
            mDownloadDialog.SetOnDialogListenter(new DownloadDialog.OndialogBackListenter()
            {
                @Override
                public void OnSelectBack()
                {
                    //關閉對話框
                    mDownloadDialog.dismiss();
                    //取消下載
                    cancelUpdate = true;
                }
            });

            //設定提示框大小, background透明度
            WindowManager.LayoutParams layoutParams;
            layoutParams = mDownloadDialog.getWindow().getAttributes();
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.h280dp);
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.h150dp);
            // A dimAmount of 0 leaves the background undimmed.
            layoutParams.dimAmount = 0.0f;
            mDownloadDialog.getWindow().setAttributes(layoutParams);

            mDownloadDialog.setCanceledOnTouchOutside(false);
            mDownloadDialog.show();
            // The download starts right after the dialog is shown, so progress messages find
            // mDownloadDialog already set.
            downloadApk();
        }
        catch(Exception E)
        {}
    }



    //*******************************************************************************
    //下载apk文件。
    //*******************************************************************************
    private void downloadApk()
    {
        // mkdir creates only the last path level; if a parent is missing, the directory is not
        // made and opening the file later fails with an IOException.
        File File_ApkDownLoadPath = new File(ApkDownLoadPath);
        if(!File_ApkDownLoadPath.exists())
            File_ApkDownLoadPath.mkdir();

        // Returns quietly when the check did not supply both a URL and a name.
        if(apkurl.equals("") || apkname.equals(""))
            return;

        // The APK URL from the XML goes through Tool.ServerAddress, just as the XML address does.
        new downloadThread(Tool.ServerAddress(context, apkurl), apkname, ApkDownLoadPath).start();
    }

    private class downloadThread extends Thread
    {
        private URL url;
        private String filename;
        private String SavePath;
        private HttpURLConnection conn = null;

        public downloadThread(String Url, String Filename, String Savepath)
        {
            try
            {
                // A malformed URL leaves url null; run then throws an IOException, which posts
                // Timeout.
                this.url = new URL(Url);
                this.filename = Filename;
                this.SavePath = Savepath;
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void run()
        {
            try
            {
                if (url == null)
                    throw new IOException("Invalid update file address");
                // Connect and read each time out after 10 seconds, and a timeout surfaces as an
                // IOException.
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.connect();

                // The content length drives the percentage; for example, after 512000 of 1024000
                // bytes, progress is 50.
                int length = conn.getContentLength();

                InputStream is = conn.getInputStream();
                File file = new File(SavePath);

                // 判断文件目录是否存在
                if (!file.exists())
                {
                    file.mkdir();
                }
                // Decoded here so the file on disk matches the name installApk later decodes.
                filename = URLDecoder.decode(filename, "UTF8");

                File ApkFile = new File(SavePath, filename);
                // The target's canonical path must start with the save directory plus a separator,
                // so a decoded name such as "../x.apk" that resolves outside the directory is
                // refused with an IOException.
                if (!ApkFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator))
                {
                    is.close();
                    throw new IOException("Invalid update file name: " + filename);
                }
                FileOutputStream fos = new FileOutputStream(ApkFile);

                int count = 0;
                // 缓存
                byte buf[] = new byte[1024];
                // 写入到文件中
                do
                {
                    // Reads up to 1024 bytes; at end of stream it returns -1, which reaches the
                    // numread <= 0 branch.
                    int numread = is.read(buf);

                    count += numread;
                    // 计算进度条位置
                    progress = (int) (((float) count / length) * 100);

                    // 更新进度
                    mHandler.sendEmptyMessage(DOWNLOAD);
                    // End of stream posts DOWNLOAD_FINISH and leaves the loop. A cancelled
                    // download exits through the while test instead, so no install is triggered
                    // and the partial file stays on disk.
                    if (numread <= 0)
                    {
                        // 下载完成
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }

                    // 写入文件
                    fos.write(buf, 0, numread);
                } while (!cancelUpdate);// 点击取消就停止下载.
                fos.close();
                is.close();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                // Any IOException, including a rejected file name, posts Timeout, which dismisses
                // the progress dialog on the handler's thread.
                mHandler.sendEmptyMessage(Timeout);
            }
            finally
            {
                if (conn != null)
                {
                    conn.disconnect();
                    conn = null;
                }
            }
            // Reached after success, after a cancel and after either caught exception, so the
            // progress dialog is closed in each of those cases.
            if(mDownloadDialog!=null)
                mDownloadDialog.dismiss();
        }
    };

    // 安裝下载后的apk文件
    private void installApk(String FilePath, String FileName)
    {
        File apkfile = new File(FilePath, FileName);
        // A missing file ends the install silently.
        if (!apkfile.exists())
        {
            return;
        }

        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 版本在7.0以上是不能直接通过uri访问的 这里加一个判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", apkfile);
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else
        {
            // Both branches add FLAG_ACTIVITY_NEW_TASK, which startActivity needs when the context
            // is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");        }
            context.startActivity(intent);
    }


    //*****************************************************************************
    //获取当前客户端MainActivity版本号。
    //*****************************************************************************
    private int getVersionCode(Context context)
    {
        // Returns 0 when the package lookup fails.
        int versionCode = 0;
        try
        {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }



    //*****************************************************************************
    //获取当前客户端MainActivity版本号。
    //*****************************************************************************
    private float getVersionName(Context context)
    {
        float  NowVersion;      //apk目前版本
        PackageManager manager = context.getPackageManager();

        try
        {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // versionName must be a plain decimal such as "2.5"; otherwise Float.valueOf throws
            // NumberFormatException, which this method does not catch.
            NowVersion = Float.valueOf(info.versionName);

            return NowVersion;

        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // A return of -1 after a failed lookup makes any remote version above -1 count as newer.
        return -1;
    }
}
