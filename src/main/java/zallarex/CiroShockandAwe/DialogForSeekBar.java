/*
 * Shows a dialog for picking an integer with a seek bar, starting at the value passed to the
 * constructor. The bar's change listener keeps a text label in step with the progress, so dragging
 * and the one-step add and subtract buttons both refresh it. OK hands the bar's current progress
 * to the optional listener and dismisses. Cancel dismisses without any callback.
 */
package zallarex.CiroShockandAwe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class DialogForSeekBar extends Dialog implements View.OnClickListener { 
	
	public interface OnDialogSeekBarBackListenter //为该对话框添加回调监听
    {
    	void OnDialogSeekBarBack(int state);
    }
	
	private TextView the_tvdialogseekbarprogress=null;
    private SeekBar  the_skdialogseekbar=null;
    private Button   the_btdialogseekbarok=null;
    private Button   the_btdialogseekbarcancel=null;
	private Button tvdiaglog_del=null;
	private Button tvdiaglog_add=null;

	private OnDialogSeekBarBackListenter mDialogSeekBarBackListenter = null; //为该对话框添加回调监听
	public DialogForSeekBar(Context context,int value) { 
	        super(context); 
	     
		 init(value);
	
	  	}	
	public void SetOnDialogSeekBarBackListenter(OnDialogSeekBarBackListenter listener) //为该对话框添加回调监听
	{
		this.mDialogSeekBarBackListenter = listener;
	}
	void init(int value) { 
			this.getWindow().setFormat(PixelFormat.RGBA_8888); //设置Window的像素格式
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			View contentView = inflater.inflate(R.layout.dialogforseekbaractivity, null); //动态添加布局
			requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
			setContentView(contentView);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			
			the_tvdialogseekbarprogress=(TextView)findViewById(R.id.tvdialogseekbarprogress);
			the_skdialogseekbar=(SeekBar)findViewById(R.id.skdialogseekbar);
			the_btdialogseekbarok=(Button)findViewById(R.id.btdialogseekbarok);
			the_btdialogseekbarcancel=(Button)findViewById(R.id.btdialogseekbarcancel);
			tvdiaglog_del=(Button)findViewById(R.id.tvdiaglog_del);
			tvdiaglog_add=(Button)findViewById(R.id.tvdiaglog_add);
			
			// The progress is set before the change listener is attached, so no callback fires for
			// it and the label has to be filled in directly on the next line.
			the_skdialogseekbar.setProgress(value);
			the_tvdialogseekbarprogress.setText(""+value);
			the_btdialogseekbarcancel.setOnClickListener(this);
			the_btdialogseekbarok.setOnClickListener(this);
			tvdiaglog_add.setOnClickListener(this);
			tvdiaglog_del.setOnClickListener(this);
			
			//触控整个seekbar
			the_skdialogseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					the_tvdialogseekbarprogress.setText(""+progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
			});
	}


	@Override
	public void onClick(View view) {
		// Cancel gives the listener nothing, so a caller learns only about confirmed values.
		if(view.getId()==R.id.btdialogseekbarcancel)
			{
			
			dismiss();
			}
		else if(view.getId()==R.id.btdialogseekbarok)
			{
			if(mDialogSeekBarBackListenter != null)
				mDialogSeekBarBackListenter.OnDialogSeekBarBack(the_skdialogseekbar.getProgress());
			dismiss();
			}
		else if(view.getId()==R.id.tvdiaglog_add) //微调按钮
		{
			int tmpprogress=	the_skdialogseekbar.getProgress();
			// Upper bound of 255: progress 254 steps to 255, and 255 stays put.
			if(tmpprogress<255)
			{
				tmpprogress++;
				the_skdialogseekbar.setProgress(tmpprogress);
			}
		}
        else if(view.getId()==R.id.tvdiaglog_del)  //微调按钮
		{
        	int tmpprogress=	the_skdialogseekbar.getProgress();
			// Lower bound of 0: progress 1 steps to 0, and 0 stays put.
			if(tmpprogress>0)
			{
				tmpprogress--;
				the_skdialogseekbar.setProgress(tmpprogress);
			}
		}
	}
	
}
