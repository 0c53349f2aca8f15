/*
 * Shows a borderless two-button confirmation dialog whose title, message and both button captions
 * come from the constructor. Either button first reports the choice to the optional listener, true
 * for the confirm button and false for cancel, and then dismisses the dialog. The listener is read
 * only at click time, so it may be set any time before the user presses a button.
 */
package zallarex.CiroShockandAwe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialog extends Dialog implements android.view.View.OnClickListener{
    public interface OnConfirmDialogBackListenter //为该对话框添加回调监听
    {
    	void OnConfirmDialogBack(Boolean state);
    }

 
	private TextView the_tvdialog7tittle=null;
	private TextView the_tvdialog7tip=null;
	private Button the_btdialog7ok=null;
	private Button the_btdialog7cancel=null;

	private OnConfirmDialogBackListenter mConfirmDialogBackListenter = null; //为该对话框添加回调监听
	public ConfirmDialog(Context context,String texttittle,String texttip,String cancel,String ok)
	{          
		 super(context);
		 init(texttittle,texttip,cancel,ok);
	}
	public void SetOnConfirmDialogBackListenter(OnConfirmDialogBackListenter listener) //为该对话框添加回调监听
	{
		this.mConfirmDialogBackListenter = listener;
	}
	void init(String texttittle,String texttip,String cancel,String ok)
	{
		 
		
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 // The layout is inflated with a null parent, so it is attached only by the setContentView
		 // call below.
		 View contentView = inflater.inflate(R.layout.activity_dialog7, null); //动态添加布局
	   	 // requestWindowFeature must come before setContentView, because Android throws if a
	   	 // window feature is requested after content has been added.
	   	 requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
	   	 setContentView(contentView);
	   	 getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		 
		// findViewById finds these views only because setContentView has already run; before that,
		// each lookup would return null.
		the_tvdialog7tittle=(TextView)findViewById(R.id.tvdialog7tittle);
		the_tvdialog7tip=(TextView)findViewById(R.id.tvdialog7tip);
		the_btdialog7ok=(Button)findViewById(R.id.btdialog7ok);
		the_btdialog7cancel=(Button)findViewById(R.id.btdialog7cancel);
		the_tvdialog7tittle.setText(texttittle);
		the_tvdialog7tip.setText(texttip);
		the_btdialog7ok.setText(ok);
		the_btdialog7cancel.setText(cancel);
		the_btdialog7ok.setOnClickListener(this);
		the_btdialog7cancel.setOnClickListener(this);

		
		
		
	}
	 
	@Override
	public void onClick(View view) { //监听按键事件
		// One listener serves both buttons, so the clicked view's id decides the result.
		if(view.getId()==R.id.btdialog7cancel) //取消
			{
			// Without a listener the dialog still closes and the choice is lost.
			if(mConfirmDialogBackListenter != null)
				mConfirmDialogBackListenter.OnConfirmDialogBack(false);
			dismiss();
			} 
		else if(view.getId()==R.id.btdialog7ok) //确认
			{
			if(mConfirmDialogBackListenter != null)
				mConfirmDialogBackListenter.OnConfirmDialogBack(true);
			dismiss();
			}
	}

}
