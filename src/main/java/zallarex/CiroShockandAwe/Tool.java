/*
 * Static helpers used across the app: a hashed device identifier, float rounding and truncation,
 * clock strings, bitmap scaling, colour, byte and hex conversions, a notification builder and a
 * settings-driven server address rewrite. The channel methods form one flow. A stored channel
 * value is a bitmask where 1, 2 and 4 pick single channels and 8 or 7 mean all. ChangeChannelValue
 * normalizes it, GetChannel turns it into a one-byte command and ChvalueChangeChDisplay shows it
 * as text. These methods and the capability checks all branch on the channel number held in the
 * myaplication object. Every method is static and the class keeps no state of its own.
 */
package zallarex.CiroShockandAwe;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Tool {

    /**
     * Prefers the system ANDROID_ID and falls back to brand plus model, then to "00000000" only
     * when that is empty. Whichever source wins is passed through MD5.GetMD5Code, so callers get
     * the hash, not the raw value.
     */
    public static String GetDeivceID(Context context)
    {
        String imsi = android.os.Build.BRAND+android.os.Build.MODEL;
        String android_id = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if(android_id!=null&&!android_id.equals(""))
        {
            imsi = android_id;
        }
        else {
            if (imsi==null||imsi.equals(""))
            {
                imsi = "00000000";
            }
        }

        imsi = MD5.GetMD5Code(imsi);

        return imsi;
    }

    /**
     * Below API 19 nothing changes. From 19 up, both bars become translucent, and the activity's
     * layout then draws under them.
     */
    public static void InitStatus(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * String.valueOf gives the float's short decimal text, so the BigDecimal starts from "2.25"
     * rather than a long binary expansion. HALF_UP to one decimal turns 2.25f into 2.3. The string
     * is parsed back, so the result is the nearest float to that decimal.
     */
    public static  float sishewuru1(float value)
    {
        BigDecimal bdNum = new BigDecimal(String.valueOf(value)); // 原数据
        DecimalFormat df = new DecimalFormat("#0.0");
        df.setRoundingMode(RoundingMode.HALF_UP); // 小数部分四舍五入
        return Float.parseFloat(df.format(bdNum.doubleValue()));
    }

    /**
     * DOWN truncates toward zero at one decimal: 2.29f gives 2.2 and -2.29f gives -2.2.
     */
    public static  float baoliuyiweixiaoshu1(float value)
    {
        BigDecimal bdNum = new BigDecimal(String.valueOf(value)); // 原数据
        DecimalFormat df = new DecimalFormat("#0.0");
        df.setRoundingMode(RoundingMode.DOWN); // 多余的小数位直接舍去，不四舍五入
        return Float.parseFloat(df.format(bdNum.doubleValue()));

    }

    /**
     * Same truncation with two decimals: 1.239f gives 1.23.
     */
    public static  float baoliuliangweixiaoshu1(float value)
    {
        BigDecimal bdNum = new BigDecimal(String.valueOf(value)); // 原数据
        DecimalFormat df = new DecimalFormat("#0.00");
        df.setRoundingMode(RoundingMode.DOWN); // 多余的小数位直接舍去，不四舍五入
        return Float.parseFloat(df.format(bdNum.doubleValue()));

    }



    /**
     * Rounds to a whole number, with halves going away from zero: 2.5f gives 3.0 and -2.5f gives
     * -3.0.
     */
    public static  float sishewuru0(float value)
    {
        BigDecimal bdNum = new BigDecimal(String.valueOf(value)); // 原数据
        DecimalFormat df = new DecimalFormat("#0");
        df.setRoundingMode(RoundingMode.HALF_UP); // 小数部分四舍五入
        return Float.parseFloat(df.format(bdNum.doubleValue()));
    }


    /**
     * Uses the 24-hour clock in the default time zone, for example "14:05".
     */
    public static String GetCureentTime()
    {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(System.currentTimeMillis()));
    }

    public static String GetCureentDateTime()
    {
        // The pattern puts two spaces between the date and the time.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }

    public static long GetTimeCount()
    {
        return System.currentTimeMillis();
    }


    /**
     * 获得"新"的BitmapDrawable
     */
    public static BitmapDrawable getNewDrawable(Activity activity, int id, int newW, int newH) {
        // 得到原始的BitmapDrawable
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), id);
        // 根据所得图片的宽高去计算新的对应宽高的BitmapDrawable
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
        // createScaledBitmap stretches to exactly newW by newH and ignores the aspect ratio.
        // Passing true filters the pixels while scaling.
        BitmapDrawable drawable = new BitmapDrawable(bitmap2);
        return drawable;
    }


    /**
     * With channel number 1 only the single values 1, 2, 4 and 8 survive, and anything else
     * becomes 8: a stored 3 becomes 8. For the multi-select numbers (2, 3, 4, 6, 7) an 8 becomes
     * 7, the mask of all three channels.
     */
    public static int ChangeChannelValue(myaplication app, DataSaveAndGet datasaveandget, int chval)
    {
        //得到当前选择的状态
        if(Tool.OnlyCanSelectOneChannel(app))
        {
            //只能单选通道0
            if(chval==1||chval==2||chval==4||chval==8)
            {
                //不做处理
            }
            else
            {
                //如果存进去的是其他的，料号存起来的是0，只能选0通道
                chval = 8;
            }
        }
        else
        {
            // Channel numbers 0 and 5 fall through both checks, so the value comes back unchanged.
            if(Tool.LightChannelIsCanMultipleCheck(app))
            {
                //灯盘，可以选0-2多选，相当于总共8-1=7种选择
                if(chval==8)
                {
                    chval = 7;
                }
            }
        }
        return chval;
    }

    public static boolean OnlyCanSelectOneChannel(myaplication app)
    {
        return (app.getChannelnumber() == 1);
    }

    public static boolean LightChannelIsCanMultipleCheck(myaplication app)
    {
        // True for 2, 3, 4, 6 and 7; false for 0, 1 and 5.
        return (app.getChannelnumber()==2||app.getChannelnumber()==4||app.getChannelnumber()==3||app.getChannelnumber()==6||app.getChannelnumber()==7);
    }


    /**
     * Reads the saved "Channel" mask and picks a command byte for the current channel number. Any
     * value that matches no case leaves the default 0xA5.
     */
    public static byte GetChannel(myaplication app, DataSaveAndGet datasaveandget)
    {
        byte ch = GetByte(0xA5);
        int realintch = datasaveandget.GetintData("CiroShock", "Channel");
        switch (app.getChannelnumber())
        {
            case 0:
                // Clearing the 4 bit means a stored 5 acts as 1 (0xA5) and a stored 4 becomes 0,
                // which leaves the default.
                realintch &= 0xFB;
                if(realintch == 1)
                {
                    ch = GetByte(0xA5);
                }
                else if(realintch == 2)
                {
                    ch = GetByte(0xA6);
                }
                else if(realintch == 8)
                {
                    ch = GetByte(0xA7);
                }
                break;
            case 1:
                if(realintch == 1)
                {
                    ch = GetByte(0xA5);
                }
                else if(realintch == 2)
                {
                    ch = GetByte(0xA6);
                }
                else if(realintch == 4)
                {
                    ch = GetByte(0xA8);
                }
                else if(realintch == 8)
                {
                    ch = GetByte(0xA7);
                }
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // Clearing the 8 bit makes a stored 15 act as 7 (0xA7), while a bare 8 becomes 0
                // and keeps the default 0xA5.
                realintch &= 0xF7;
                switch (realintch)
                {
                    case 1:
                        ch = GetByte(0xA5);
                        break;
                    case 2:
                        ch = GetByte(0xA6);
                        break;
                    case 3:
                        ch = GetByte(0xA9);
                        break;
                    case 4:
                        ch = GetByte(0xA8);
                        break;
                    case 5:
                        ch = GetByte(0xAA);
                        break;
                    case 6:
                        ch = GetByte(0xAB);
                        break;
                    case 7:
                        // 167 is the same byte as 0xA7, which the other branches send for the
                        // stored value 8.
                        ch = GetByte(167);
                        break;
                }



                break;
        }
        return ch;
    }

    public static boolean IsCanCheckBrakeChannel(myaplication app)
    {
        // Brake-channel checks are allowed for channel numbers 3 to 7. Voltage checks are allowed
        // from 2 up. DFU checks apply to exactly 6 and 7, and the rename restart tip to every
        // other number. Brake voltage adjustment applies to 7 alone.
        return (app.getChannelnumber()==3||app.getChannelnumber()==4||app.getChannelnumber()==5||app.getChannelnumber()==6||app.getChannelnumber()==7);
    }

    public static boolean IsCanCheckVoltage(myaplication app)
    {
        return (app.getChannelnumber()>=2);
    }

    public static boolean IsNeedTipRestartForRename(myaplication app)
    {
        return (app.getChannelnumber()!=6&&app.getChannelnumber()!=7);
    }

    public static boolean IsNeedDfuCheck(myaplication app)
    {
        return (app.getChannelnumber()==6||app.getChannelnumber()==7);
    }

    public static boolean IsCanBrakeVoltAdjust(myaplication app)
    {
        return (app.getChannelnumber()==7);
    }


    /**
     * Maps 0..255 onto the signed byte with the same bits: 200 gives -56. Larger values shift down
     * by 256 before the cast, and negatives are cast directly.
     */
    public static byte GetByte(int val)
    {
        if(val>=128)
        {
            return (byte)(val-256);
        }
        else
        {
            return (byte)(val);
        }
    }

    /**
     * Inverse of GetByte: -56 gives 200, so the result is always in 0..255.
     */
    public static int GetInt(byte val)
    {
        int byt = val;
        if(byt<0)
        {
            byt+=256;
        }
        return byt;
    }

    // 判断是否开启了GPS
    public static boolean checkGPSIsOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is asked; network location being on does not count.
        boolean isGpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGpsEnabled;
    }

    /**
     * Alpha is dropped and the result is always opaque. 0x102030 inverts to 0xFFEFDFCF.
     */
    public static int GetReverseColor(int colorValue)
    {
        int red = (colorValue & 0x00FF0000) >> 16;
        int green =(colorValue & 0x0000FF00) >> 8;
        int blue = (colorValue & 0x000000FF);

        int red1 = 255 - red;
        int green1 = 255 - green;
        int blue1 = 255 - blue;

        int difred = Math.abs(red1 - red);
        int difgreen = Math.abs(green1 - green);
        int difblue = Math.abs(blue1 - blue);

        // The inverse is close to the original only when every channel lies in 103..152. Such mid
        // greys return white instead: 0x808080 gives 0xFFFFFFFF.
        if(difred<50&& difgreen<50&&difblue<50)
        {
            green1 = 255;
            blue1 = 255;
            red1 = 255;
        }

        return (0xFF << 24) | (red1 << 16) | (green1 << 8) | blue1;

    }

    public static int getRandomNumber(final int min, final int max){
        Random random = new Random();
        // Both ends are inclusive: min 1, max 6 gives 1..6. With max below min the bound is not
        // positive and nextInt throws IllegalArgumentException.
        return random.nextInt(max - min + 1) + min;
    }


    public static int getRandomColor(){
        Random random = new Random();
        int[] colors = new int[]{0xffff0000, 0xffffff00, 0xffffffff, 0xff00ffff, 0xff0000ff, 0xffff00ff, 0xff00ff00 };
        // Seven fully saturated opaque colours, each drawn with equal chance.
        int i = random.nextInt(7);
        int color = colors[i];
        return color;
    }

    public static String IntToHexString(int integer)
    {
        String temp = Integer.toHexString(integer);
        // Pads only single digits: 10 gives "0a" and 300 gives "12c". Negatives give eight
        // lower-case digits.
        if(temp.length()==1)
            temp = "0"+temp;
        return temp;
    }

    public static boolean IsBLEProduct(String salt)
    {
        // The comparison is exact and case-sensitive against two fixed strings; a null salt throws
        // NullPointerException.
        if(salt.equals("50eada308883b89f604f15f30100c98e"))
        {
            return true;
        }
        if(salt.equals("9ecadc240ee5a9e093f3a3b50100406e"))
        {
            return true;
        }
        return false;
    }

    public static boolean IsNeedChFlow(float Voltage)
    {
        // Strictly greater, so exactly 1.00 returns false.
        return Voltage>1.00f;
    }

    /**
     * 获取当前应用的版本名字
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Callers get null when the package lookup fails and must handle it.
            return null;
        }

    }


    public static int px2dip(float pxValue, float scale) {

        // scale is the display density. Adding 0.5 before truncation rounds positive results to
        // the nearest integer: 101 px at 2.0 gives 51.
        return (int) (pxValue / scale + 0.5f);

    }


    public  static Notification  getNotification(Context context, Class<?> cls, String channelId, String contentText)
    {
        Notification notification = null;
        //创建一个启动前台service的Notification
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher) //设置应用图标
                .setContentTitle("")
                .setContentText(contentText);



        Intent notificationIntent = new Intent(context, cls);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Launching as MAIN/LAUNCHER with these flags brings an existing task for cls to the front
        // rather than stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // From Android 12 a PendingIntent must state whether it is mutable or immutable, or
        // creation fails.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,notificationIntent,PendingIntent.FLAG_MUTABLE);


        builder.setContentIntent(pendingIntent);


        // From Android O a notification needs a channel to be shown, and the channel with this id
        // must already exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            builder.setChannelId(channelId);
        }
        notification = builder.build();
        return notification;
    }


    public static String ChvalueChangeChDisplay(int chval)
    {
        // Values outside 0..8 return the empty string.
        String chresult = "";
        switch (chval)
        {
            case 0: // nothing saved: GetChannel sends to channel 1
            case 1:
                chresult = "1";
                break;
            case 2:
                chresult = "2";
                break;
            case 3:
                chresult = "1&2";
                break;
            case 4:
                chresult = "3";
                break;
            case 5:
                chresult = "1&3";
                break;
            case 6:
                chresult = "2&3";
                break;
            case 7:
            case 8: // ALL on the codes that select one channel
                chresult = "ALL";
                break;

        }
        return chresult;
    }


    /**
     * The address itself, or, when the "ServerAddress" setting holds a server such as
     * "http://127.0.0.1:8080", the same path on that server: it points the update, information and
     * privacy addresses at another machine.
     */
    public static String ServerAddress(Context context, String address)
    {
        // An empty setting leaves the address as given.
        String server = new DataSaveAndGet(context).GetStringData("CiroShock", "ServerAddress");
        if(server.equals(""))
            return address;
        // The pattern strips the scheme, "://" and the host with any port up to the first slash,
        // so only the path and query are appended to the stored server. An address without a
        // scheme is appended whole.
        return server + address.replaceFirst("^\\w+://[^/]*", "");
    }

}
