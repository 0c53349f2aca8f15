/*
 * Gives typed save and read access to Android SharedPreferences, where each call names a
 * preference file (User) and a key (Item) inside it. Every save opens the file, puts one value and
 * commits it. Every read returns the stored value or a default when the key is absent. The only
 * shared state is the Context, so calls need no order. A key should be read with the same type it
 * was saved with, because SharedPreferences getters throw ClassCastException when the stored type
 * differs. SaveData and SaveintData both store ints, as GetData and GetintData both read them, so
 * these pairs can be mixed.
 */
package zallarex.CiroShockandAwe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class DataSaveAndGet {
	
	/**
	 * Used only to open preference files by name on each call.
	 */
	private Context context;  

	
	public DataSaveAndGet(Context context) {  
        this.context = context;  
    }  
	
	/**
	 * Writes exactly what SaveintData writes, so either one can be read with GetData or
	 * GetintData.
	 */
	public void SaveData(String User,String Item,int S) 
	{
	 	SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE);//按名称User获取属性
        Editor ed = sP.edit();//修改SharedPreferences 
        ed.putInt(Item, S);//添加名称为Item的int型 
        // commit writes to storage synchronously on the calling thread before it returns, so a
        // read that follows sees the value.
        ed.commit();//提交对数据的操作    
	}
	 /**
     * 读取数据
     * @param User 属性名称
     * @param Item 字段名称
     * @return 保存的值,没有保存时为0
      */
    public int GetData(String User,String Item)
    {
        
        SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE); //按名称User获取属性
        int a=sP.getInt(Item, 0);
        return a;
        
       

    }
    /**
     * Default is returned only when the key is absent; for example, GetData("u","k",5) gives 5
     * until a value is saved under k.
     */
    public int GetData(String User,String Item,int Default)
    {
        
        SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE); //按名称User获取属性
        int a=sP.getInt(Item, Default);
        return a;
        
       

    }
    
    /**
     * A null S is accepted by putString and acts like removing the key.
     */
    public void SaveStringData(String User,String Item,String S) 
	{	
    SharedPreferences sp = context.getSharedPreferences(User, Context.MODE_PRIVATE);//按名称User获取属性
    Editor ed  = sp.edit();//修改SharedPreferences 
    ed.putString(Item, S);//添加名称为Item的String型 
    ed.commit();//提交对数据的操作  
	}
    /**
     * Must be read back with GetfloatData, since getInt on a float key throws ClassCastException.
     */
    public void SavefloatData(String User,String Item,float S) 
	{
	 	SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE);//按名称User获取属性
        Editor ed = sP.edit();//修改SharedPreferences 
        ed.putFloat(Item, S);//添加名称为Item的float型 
        ed.commit();//提交对数据的操作    
	}
    public void SaveintData(String User,String Item,int S) 
	{
	 	SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE);//按名称User获取属性
        Editor ed = sP.edit();//修改SharedPreferences 
        ed.putInt(Item, S);//添加名称为Item的int型 
        ed.commit();//提交对数据的操作  
	      
	}
    public void SavebooleanData(String User,String Item,boolean S) 
	{	
    SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE);//按名称User获取属性
    Editor ed = sP.edit();//修改SharedPreferences 
    ed.putBoolean(Item, S);//添加名称为Item的boolean型 
    ed.commit();//提交对数据的操作      
	}
    public float GetfloatData(String User,String Item,float Default)
    {
        
        SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE); //按名称User获取属性
        float a=sP.getFloat(Item, Default);
        return a;     
    }
    
    /**
     * Returns 0 for an absent key, which cannot be told apart from a stored 0.
     */
    public float GetfloatData(String User,String Item)
    {  
        SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE); //按名称User获取属性
        float a=sP.getFloat(Item, 0);
        return a;     
    }
    
    public int GetintData(String User,String Item)
    {
        
        SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE); //按名称User获取属性
        int a=sP.getInt(Item, 0);
        return a;
        
       

    }
    public int GetintData(String User,String Item,int Default)
    {
        
        SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE); //按名称User获取属性
        int a=sP.getInt(Item, Default);
        return a;
        
       

    }
    public boolean GetbooleanData(String User,String Item,boolean Default)
    {
        
        SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE); //按名称User获取属性
        boolean a=sP.getBoolean(Item, Default);
        return a;
        
       

    }
    /**
     * Returns false for an absent key, the same as a stored false.
     */
    public boolean GetbooleanData(String User,String Item)
    {
        
        SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE); //按名称User获取属性
        boolean a=sP.getBoolean(Item, false);
        return a; 
    }
    
    
    /**
     * An absent key gives an empty string, so an absent key and a saved empty string read the
     * same.
     */
    public String GetStringData(String User,String Item)
    {
        
        SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE); //按名称User获取属性
        String a=sP.getString(Item, "");
        return a;
    }
    
    /**
     * After removal, every getter for this key returns its default until the key is saved again.
     */
    public void RemoveData(String User,String Item) 
	{
	 	SharedPreferences sP = context.getSharedPreferences(User, Context.MODE_PRIVATE);//按名称User获取属性
        Editor ed = sP.edit();//修改SharedPreferences 
        ed.remove(Item);//删除名称为Item的数据 
        ed.commit();//提交对数据的操作    
	}
    
    
    
}
