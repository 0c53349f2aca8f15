/*
 * A small dialog for typing the group key: it opens with the current key in a numeric field and
 * forces the soft keyboard visible. OK passes true and the field text to the registered listener
 * and closes the dialog; Cancel closes it without calling back. Both buttons do nothing unless a
 * listener has been set with SetOnDialogSelectResultBackListenter, so the caller must register one
 * for the dialog to close by button.
 */
package zallarex.CiroShockandAwe.Groub;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

public class GroubDialog extends Dialog {

	private Button bt_groubkeyok=null;
	private Button bt_groubkeycancel=null;
	private EditText et_groubkeydialog=null;
	private TextView tv_groubdialogtittle=null;
	
    private OnDialogSelectResultBackListenter mListenter;
 
	 /**
	  * Field initializers run after super(context) returns and before init, so getContext and the
	  * shared app instance are ready when init uses them.
	  */
	 myaplication mainapp=myaplication.getInstance();
	 private DataSaveAndGet dataSaveAndGet = new DataSaveAndGet(getContext());
	 
	 public interface OnDialogSelectResultBackListenter {
			
			/*返回是否确认及输入的内容*/
			void OnSelectItemBack(boolean isok,String edittext);
		 }
	 
	 void SetOnDialogSelectResultBackListenter(OnDialogSelectResultBackListenter Listenter){
			mListenter=Listenter;
		}
	 
 
	    public GroubDialog(Context context,String edittext) {
	        super(context);
	        init(edittext);
	    }
	 
	    @SuppressWarnings({ "deprecation" })
		void init(String edittext) {
	         
	        //启用自定义布局
	        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        //inflate一个View
	        View view=inflater.inflate(R.layout.activity_groubkeydialog, null);
	        //设置无标题显示
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        //置入自定义View
	        setContentView(view);
	        //设置对话框大小透明
	        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	        
	        bt_groubkeyok=(Button)findViewById(R.id.bt_groubkeyok);
	        bt_groubkeycancel=(Button)findViewById(R.id.bt_groubkeycancel);
	        et_groubkeydialog=(EditText) findViewById(R.id.et_groubkeydialog);
	        tv_groubdialogtittle=(TextView)findViewById(R.id.tv_groubdialogtittle);
    	    
	       

	        // Runs after the findViewById calls above because it sets text sizes on those fields.
	        SetFont(mainapp.getBasefont());
	        et_groubkeydialog.setText(edittext);
	        
	        showSoftInputFromWindow(et_groubkeydialog);
	        et_groubkeydialog.setInputType(InputType.TYPE_CLASS_NUMBER);
	        et_groubkeydialog.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					 String temp = s.toString();
				        // Keeps at most one digit after a decimal point by deleting the character
				        // two places after it: "12.34" has the point at 2 and two digits after, so
				        // delete(4,5) gives "12.3". A point at index 0, or no point, is left
				        // alone.
				        int posDot = temp.indexOf(".");
				        if (posDot <= 0) return;
				        if (temp.length() - posDot - 1 > 1)
				        {
				            s.delete(posDot + 2, posDot + 3);
				        }
				}
			});
	        
	        bt_groubkeyok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(mListenter != null)
					{
						String edittext=et_groubkeydialog.getText().toString();
						mListenter.OnSelectItemBack(true,edittext);	
						GroubDialog.this.dismiss();
					}					
				}
			});
	        
	        bt_groubkeycancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(mListenter != null)
					{
						// Cancel does not call the listener, so the caller sees only confirmed
						// entries.
						GroubDialog.this.dismiss();
					}						
				}
			}); 
	    }

	    //显示软键盘
	    public void showSoftInputFromWindow(EditText editText) {  
	    	editText.setFocusable(true);  
	    	editText.setFocusableInTouchMode(true);  
	    	editText.requestFocus();  
	    	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
	    } 
	    
	    void SetFont(float font){
	    	// Sizes are multiples of the app's base font: 1.2 for the buttons, 1.1 for the field,
	    	// 1.4 for the title.
	    	bt_groubkeyok.setTextSize(((float)1.2)*font);
	    	bt_groubkeycancel.setTextSize(((float)1.2)*font);
	    	et_groubkeydialog.setTextSize(((float)1.1)*font);
	    	tv_groubdialogtittle.setTextSize(((float)1.4)*font);
	    }
}
