/*
 * Shows a GPS prompt dialog with OK, cancel and a do-not-remind check box. Either button reports
 * which one was pressed, together with the check box state, to the optional listener and then
 * dismisses. onBackPressed is overridden with an empty body, so the back key does not close the
 * dialog.
 */
package zallarex.CiroShockandAwe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

public class GpsTipDialog extends Dialog implements android.view.View.OnClickListener{
    public interface OngpsdialogBackListenter
    {
    	void OngpsdialogBack(Boolean ok,Boolean noremind);
    }
    
    private Button the_btgpsdialogok=null;
	private Button the_btgpsdialogcancel=null;
	private CheckBox cb_gpsnoremind=null;

	private OngpsdialogBackListenter mgpsdialogBackListenter = null; //为该对话框添加回调监听
	public GpsTipDialog(Context context)
	{          
		 super(context);
		 init();
	}
	public void SetOngpsdialogBackListenter(OngpsdialogBackListenter listener)
	{
		this.mgpsdialogBackListenter = listener;
	}
	/**
	 * requestWindowFeature below must run before setContentView; the order of these calls cannot
	 * be swapped.
	 */
	void init()
	{
		 
		
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 View contentView = inflater.inflate(R.layout.activity_gpstipdialog, null); //动态添加布局
	   	 requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
	   	 setContentView(contentView);
	   	 getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		 
		// These lookups work only because setContentView has already attached the inflated layout.
		the_btgpsdialogok=(Button)findViewById(R.id.btgpsdialogok);
		the_btgpsdialogcancel=(Button)findViewById(R.id.btgpsdialogcancel);
		cb_gpsnoremind=(CheckBox)findViewById(R.id.cb_gpsnoremind);
		the_btgpsdialogok.setOnClickListener(this);
		the_btgpsdialogcancel.setOnClickListener(this);

		
		
		
	}
	
	 
	@Override
	public void onClick(View view) { //监听按键事件

		// The check box state is reported on cancel too, so a caller can keep the do-not-remind
		// choice even when the user declines.
		if(view.getId()==R.id.btgpsdialogcancel) //取消
			{
			if(mgpsdialogBackListenter != null)
				mgpsdialogBackListenter.OngpsdialogBack(false,cb_gpsnoremind.isChecked());
			
			dismiss();
			} 
		else if(view.getId()==R.id.btgpsdialogok) //确认
			{
			if(mgpsdialogBackListenter != null)
				mgpsdialogBackListenter.OngpsdialogBack(true,cb_gpsnoremind.isChecked());
			dismiss();
			}
	}
	
	/**
	 * The empty body replaces Dialog's default cancel on the back key, so pressing back leaves the
	 * dialog open.
	 */
	@Override
	public void onBackPressed() //按下后退键
	{
		
	}

}
