/*
 * Serializable record of one Bluetooth device's name, address, signal value, uuid and versions;
 * both versions start at -1.
 */
package zallarex.CiroShockandAwe.BlueTooth;

import java.io.Serializable;

//蓝牙详细信息类，为获取固件版本
public class BlueToothInfo implements Serializable
{
    public String devicename="";
    public String macaddress;//mac地址
    public int hardwareversion=-1;//硬件版本
    public int firmwareversion=-1;//固件版本
    public int devicerssi=0;
    public String uuid="";
}
