/*
 * Fetches the version XML over HTTP on a background thread and hands the parsed entries to a
 * listener on the thread that created this object. The constructor starts the fetch at once. The
 * worker stores its result in the list field and posts Finish or Fail to mHandler, whose
 * handleMessage then delivers either that list or null.
 */
package zallarex.CiroShockandAwe.About;

import android.os.Handler;
import android.os.Message;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GetAppInfo {

    private static final int Finish = 1;
    private static final int Fail = 2;
    private OnGetAppInfo mListenter;
    List<AppInfoData> list;

    /**
     * Created without a Looper argument, so it binds to the constructing thread's looper, and that
     * thread must have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Finish:
                    if (mListenter != null) {
                        // The worker sets list before sending this message, so the value read here
                        // is the parsed result.
                        mListenter.OnGetAppInfoFinish(list);
                    }
                    break;
                case Fail:
                    mListenter.OnGetAppInfoFinish(null);
                    break;
            }
        }
    };


    public GetAppInfo(String URL, OnGetAppInfo mOnGetAppInfo) {
        mListenter = mOnGetAppInfo;
        StartGetInfoFromServer(URL);
    }

    private void StartGetInfoFromServer(final String xmlpath) {


        new Thread(new Runnable() {

            HttpURLConnection conn=null;

            @Override
            public void run() {
                try {
                    URL url = new URL(xmlpath);
                    conn = (HttpURLConnection) url.openConnection();
                    // Only a 10 second read timeout is set here.
                    conn.setReadTimeout(1000 * 10);
                    conn.setRequestMethod("GET");
                    // 提交模式
                    // 获得服务器端的响应
                    ParseAppInfoXmlService mParseAppInfoXmlService = new ParseAppInfoXmlService();
                    list = mParseAppInfoXmlService.parseXml(conn.getInputStream());

                    // A null or empty result counts as failure, so the listener sees null rather
                    // than an empty list.
                    if (list != null && list.size() > 0) {

                        mHandler.sendEmptyMessage(Finish);


                    } else {
                        mHandler.sendEmptyMessage(Fail);
                    }

                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }


                } catch (Exception e) {
                    // Any exception ends in Fail, including parse errors and an HTTP error status,
                    // which getInputStream reports by throwing.
                    if (conn != null) conn.disconnect();
                    mHandler.sendEmptyMessage(Fail);
                }
            }
        }).start();
    }


    public interface OnGetAppInfo {
        void OnGetAppInfoFinish(List<AppInfoData> list);
    }
}
