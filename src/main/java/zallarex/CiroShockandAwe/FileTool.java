/*
 * Provides static helpers for files under the app's external files directory, for converting
 * between signed Java bytes and 0–255 ints, and for packing ARGB colour ints into byte arrays and
 * back. Every path method builds on GetBaseDir and appends a fixed name under a BlueToothCiroData
 * folder. None of them creates directories, so CreatDir must run on each parent, base folder
 * first, before files are written there. The stream helpers open a stream, do a single read or
 * write and close it, passing IOException up to the caller, while DataWrite_overwriteobject
 * catches every exception itself.
 */
package zallarex.CiroShockandAwe;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.apache.http.util.EncodingUtils;

public class FileTool {

	public static String GetBaseDir(Context context)
	{
		// getExternalFilesDir returns null when shared storage is unavailable, and the getPath
		// call here then throws NullPointerException.
		return context.getExternalFilesDir(null).getPath()+"/BlueToothCiroData";
	}

	public static void CreatDir(String directoryname) //创建目录
	{
		File file=new File(directoryname);
		// mkdir creates only the last path element, so the base folder must exist before medium or
		// advanced is made inside it; its false result for an existing directory is dropped, so
		// repeating the call is harmless.
		file.mkdir(); //创建目录
	}

	public static void CreatFile(String filename) throws IOException //创建文件路径和文件名
	{
		File file=new File(filename);
		// createNewFile leaves an existing file untouched and throws IOException when the parent
		// directory is missing.
		file.createNewFile();
	}

	public static void ReFileName(String filename) //重命名文件
	{
		File file=new File(filename);
		file.renameTo(file);
	}

	public static void DelectFile(String filename) //删除文件或目录
	{
		File file=new File(filename);
		// A directory is deleted only when it is empty; a missing path is silently ignored.
		file.delete();
	
		
	}
	public static void ScanDirForFile(String dir ,File[] filelist) //扫描某个文件夹下面的所有文件
	{

		File file=new File(dir);
		file.listFiles();
				
		}
	public static Boolean FileExists(String filename)
	{
		    File file=new File(filename);
			if(file.exists())
			{return true;} //文件存在

			return false; //文件不存在

	}

	
	public static void DataWrite(String filename,byte[] data,int append) throws IOException
	{
		//存储的路径       	
    	File f =new File(filename);
    	//创建文件输出流对象
    	FileOutputStream mFileOutputStream= new FileOutputStream(f,append!=0);
    	//将bytes数组里的内容写到文件中
    	mFileOutputStream.write(data, 0, data.length);
    	//关闭输出流
    	mFileOutputStream.close();
	}
	
	/**
	 * For example, offset 2 and a 10-byte file give a 12-byte array whose first two bytes stay
	 * zero and whose file content sits at indexes 2 to 11, leaving room for a header the caller
	 * fills in.
	 */
	public static byte[] DataRead(String filename,int offset) throws IOException
	{
		  
    	File f =new File(filename);
    	FileInputStream mFileInputStream =new FileInputStream(f);
        // Buffer holds offset leading bytes and then the whole file, with the length taken once
        // before reading.
        byte []bytes = new byte[offset+(int)f.length()];
        try {
        mFileInputStream.read(bytes, offset, (int)f.length());
        } finally {
        mFileInputStream.close();   //关闭输入流
        }
        return bytes;
	}
	
	public static void DataWriteString(String filename,String data) throws IOException //追加模式写入文件
	{
	    	File f =new File(filename);
	    	FileOutputStream mFileOutputStream= new FileOutputStream(f,true);
	    	// getBytes uses the platform default charset, which is UTF-8 on Android, matching the
	    	// decoding in DataReadString.
	    	mFileOutputStream.write(data.getBytes()); //将字符串输入
	    	mFileOutputStream.close();//关闭输出流
     }
	
	/**
	 * Same as DataWriteString except that the file is truncated first, so it holds only data
	 * afterwards.
	 */
	public static void DataWriteString_overwrite(String filename,String data) throws IOException //覆盖模式写入文件
	{
	    	File f =new File(filename);
	    	FileOutputStream mFileOutputStream= new FileOutputStream(f,false);
	    	mFileOutputStream.write(data.getBytes()); //将字符串输入
	    	mFileOutputStream.close();//关闭输出流
     }
	
	
	public static String DataReadString(String filename) throws IOException
	{
	    	File f =new File(filename);
	    	FileInputStream mFileInputStream =new FileInputStream(f);
	        byte []bytes = new byte[(int)f.length()];  //创建合适文件大小的数组
	        mFileInputStream.read(bytes);  //读取文件中的内容到bytes[]
	        mFileInputStream.close();     //关闭输入流
	        // Decodes the whole buffer as UTF-8 with the Apache HTTP EncodingUtils helper.
	        return EncodingUtils.getString(bytes, "UTF-8");
    }
	


	/**
	 * 把0~255的int值转换成byte
	 */
	public static byte GetByte(int i) //注意非常容易写错符号,显示屏显示为负
{
{
	// For example, 200 becomes -56, the byte with bit pattern 0xC8; any value outside 0–255 keeps
	// just its low 8 bits after the cast.
	if(i>=128)  //转换成正数
	{i=i-256;}
return (byte)i;
}
}
	
	/**
	 * 把byte转换成0~255的int值
	 */
	
	public static int GetInt(byte i)
	{int k=i;
	// Reverses GetByte: -56 becomes 256 + -56 = 200, and non-negative bytes pass through
	// unchanged.
	if(k<0)  //恢复成正数
	{k=256+i;}
	return k;
}


	
	/**
	 * 把Medium模式的颜色int型(占4个字节)转换成byte型数组
	 * @param colortmp 颜色数组
	 * @param size 颜色个数
	 * @return 转换后的数组
	 */
	public static byte[] MediumColorToByteA(int[] colortmp,int size)
	{
		// Each colour takes 4 bytes, alpha first and blue last; for example, 0x80FF0010 becomes
		// 0x80, 0xFF, 0x00, 0x10.
		byte[] cBuff=new byte[size*4];

		// size must not exceed colortmp.length, or the loop throws ArrayIndexOutOfBoundsException.
		for(int i=0;i<size;i++)
{
			int tmp=colortmp[i];
			
			// The >> shift keeps the sign, so the shifted values can be negative or above 255; the
			// byte cast keeps only the low 8 bits, e.g. 0x80FF0010>>16 is 0xFFFF80FF, stored as
			// 0xFF.
			cBuff[i*4]= GetByte((tmp&0xffffffff)>>24);;	   //存储透明值alpha
			cBuff[i*4+1]= GetByte((tmp&0xffffffff)>>16);
			cBuff[i*4+2]= GetByte((tmp&0xffffffff)>>8); 
			cBuff[i*4+3]= GetByte(tmp&0xffffffff);
		
}
		return cBuff;		
	}
	
	/**
	 * size is a byte count, and leftover bytes past a multiple of 4 are skipped; for example, size
	 * 10 yields 2 colours.
	 */
	public static int[] MediumByteToColorA(byte[] cBuff,int size)
	{
		int[] colortmp=new int[size/4];

		for(int i=0;i<size/4;i++)
{
			int tmp0=cBuff[i*4];
			int tmp1=cBuff[i*4+1];
			int tmp2=cBuff[i*4+2];
			int tmp3=cBuff[i*4+3];
			
			// Each byte is first turned into 0–255 so that sign extension cannot spill into the
			// higher bytes; an alpha of 0x80 shifted by 24 gives a negative int with the intended
			// bit pattern.
			tmp0=	GetInt((byte) tmp0)<<24;
			tmp1=	GetInt((byte) tmp1)<<16;
			tmp2=	GetInt((byte) tmp2)<<8;
			tmp3=	GetInt((byte) tmp3);
	
			
			// The four parts occupy separate bytes, so adding them gives the same result as OR-ing
			// them.
			colortmp[i]=0x00000000+tmp0+tmp1+tmp2+tmp3;

}
		return colortmp;		
	}
	
	
	/**
	 * The medium and advanced folders are paths only; CreatDir must create them before
	 * DefautFilePath1 or DefautFilePath2 can be written.
	 */
	public static String DirPathmediumPath(Context context)
	{
		return GetBaseDir(context)+"/medium";
	}
	public static String DirPathadvancedPath(Context context)
	{
		return GetBaseDir(context)+"/advanced";
	}
	

	
	public static String DefautFilePath1(Context context)
	{
		return GetBaseDir(context)+"/medium/Default.bin";
	}
	public static String DefautFilePath2(Context context)
	{
		return GetBaseDir(context)+"/advanced/Default.bin";
	}
	
	public static String BackMediumFilePath(Context context)
	{
		return GetBaseDir(context)+"/MediumBack.bin";
	}

	public static String BackAdvancedFilePath(Context context)
	{
		return GetBaseDir(context)+"/AdvancedBack.bin";
	}

	public static String BackDataFilePath(Context context)
	{
		return GetBaseDir(context)+"/Data.bin";
	}
	
    public static String BackDataChannalFilePath(Context context)
    {
		return GetBaseDir(context)+"/DataChannal.bin";
    }
    
    
    public static String DeviceDataFilePath(Context context)
    {
		return GetBaseDir(context)+"/Device.bin";
    }

    public static String RevDataFilePath(Context context)
    {
		return GetBaseDir(context)+"/Rev.bin";
    }

    
    public static String BackMediumFilePath2(Context context)
    {
		return GetBaseDir(context)+"/MediumBack2.bin";
    }

    public static String BackAdvancedFilePath2(Context context)
    {
		return GetBaseDir(context)+"/AdvancedBack2.bin";
    }

    public static String BackDataFilePath2(Context context)
    {
		return GetBaseDir(context)+"/Data2.bin";
    } 
    
    public static String BackMediumFilePath3(Context context)
    {
		return GetBaseDir(context)+"/MediumBack3.bin";
    }

    public static String BackAdvancedFilePath3(Context context)
    {
		return GetBaseDir(context)+"/AdvancedBack3.bin";
    }

    public static String BackDataFilePath3(Context context)
    {
		return GetBaseDir(context)+"/Data3.bin";
    } 
    
    public static String MusicListPath(Context context)
    {
		return GetBaseDir(context)+"/MusicList.bin";
    }
    
    public static String SpeedHistoryPath(Context context)
    {
		return GetBaseDir(context)+"/SpeedHistory.bin";
    }
  
    
    public static String MyThemePath(Context context)
    {
		return GetBaseDir(context)+"/MyTheme.bin";
    }
    
    public static String SpeedHistorySharePath(Context context)
    {
		return GetBaseDir(context)+"/Share.jpg";
    }
    
    
    public static String DirPathGroubPath(Context context)
    {
		return GetBaseDir(context)+"/Groub";
    }
    
    public static String RecordFilePath(Context context)
    {
		return GetBaseDir(context)+"/recordtemp.amr";
    }
    
    public static String DfuDirPath(Context context)
    {
		return GetBaseDir(context)+"/dfu";
    }
    
    
    
    public static String GetSaveFlag(Context context)
    {
		return GetBaseDir(context)+"/saveflag1.bin";
    }
    
    
	
    /**
     * Serializes data with Java object serialization, replacing any existing file; data must be
     * Serializable. Every exception, including NotSerializableException and missing folders, is
     * caught here, so the caller cannot tell whether the write succeeded.
     */
    public static void DataWrite_overwriteobject(String filename,Object data) 
   	{
   	      try {
   	    	  File f =new File(filename);
     		  FileOutputStream mFileOutputStream= new FileOutputStream(f,false);
     		  ObjectOutputStream oos= new ObjectOutputStream(mFileOutputStream);
     		  try {
     		  oos.writeObject(data);
     		  } finally {
     		 oos.close();
     		  }
     		 oos.close();
               } catch (Exception e) {
         }
           }
	
}
