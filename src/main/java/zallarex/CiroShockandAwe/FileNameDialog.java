/*
 * Shows a dialog that asks for a name in a text field prefilled with the old text, under a title
 * and button captions from the caller. Font sizes scale from the application's base font, and the
 * soft keyboard is forced visible. OK with non-empty text passes the text to the listener and
 * dismisses; empty text shows a toast and keeps the dialog open. Both buttons do nothing unless a
 * listener is set, so it has to be registered before the user can close the dialog with either
 * button. The one-argument constructor skips init and leaves the dialog with no content.
 */
package zallarex.CiroShockandAwe;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class FileNameDialog extends Dialog {
   
	public interface OnFileNameDialogSelectResultBackListenter
	{
		void OnSelectItemBack(String name);
	 
	}
   private OnFileNameDialogSelectResultBackListenter mListenter;
   /**
    * Field initializers run before the constructor body, so the application object is already at
    * hand when init reads its base font.
    */
   myaplication mainapp =myaplication.getInstance();
   private Button bt_dialog8ok=null;
   private Button bt_dialog8cancel=null;
   private EditText editText =null;
   private TextView tv_dialog8tittle=null;
    /**
     * No layout is inflated and every view field stays null, so this dialog has no content to
     * show.
     */
    public FileNameDialog(Context context) { 
	    super(context); 
   }
    public FileNameDialog(Context context,String tittle,String oldtext,String okbutton,String cancelbutton){
       super(context);
       init(tittle,oldtext,okbutton,cancelbutton);
     }
    
    public void SetOnFileNameDialogSelectResultBackListenter(OnFileNameDialogSelectResultBackListenter listener)
	{
	   mListenter  = listener;
	}
    
    void init(String tittle,String oldtext,String okbutton,String cancelbutton)
    {
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 View contentView = inflater.inflate(R.layout.activity_dialog8, null); //动态添加布局
		 requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		 setContentView(contentView);
		 getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		 
		 bt_dialog8ok=(Button)findViewById(R.id.bt_dialog8ok);
		 bt_dialog8cancel=(Button)findViewById(R.id.bt_dialog8cancel);
		 editText=(EditText)findViewById(R.id.et_dialog8editText);
		 tv_dialog8tittle=(TextView)findViewById(R.id.tv_dialog8tittle);
		 
		 // SetFont uses all four views, so it must come after the findViewById lookups above.
		 SetFont(mainapp.getBasefont());
		 tv_dialog8tittle.setText(tittle);
		 editText.setText(oldtext);
		 bt_dialog8ok.setText(okbutton);
		 bt_dialog8cancel.setText(cancelbutton);
		 
		 // Focus is requested on the field and the window's soft input mode is set so that the
		 // keyboard opens when the dialog is shown.
		 showSoftInputFromWindow(editText);
	 	 editText.addTextChangedListener(new TextWatcher()
	 	  {

			    public void afterTextChanged(Editable arg0) {}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
 
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

	 	  });
	 	 bt_dialog8ok.setOnClickListener(new View.OnClickListener() { //监听按键事件
  			 @Override
  			 public void onClick(View view){
  				// When no listener is set, the click does nothing and the dialog stays open.
  				if(mListenter !=null )
  					{
  					       // Only an exactly empty string is rejected; text made of spaces, such
  					       // as " ", is passed on.
  					       if(editText.getText().toString().equals("") )
  					       {
  					    	   Toast.makeText(getContext(),
  					    			   "Can not be empty!", Toast.LENGTH_SHORT).show(); 
  					    	   return ;
  					       }
  					       else
  					       {
  					    	   mListenter.OnSelectItemBack(editText.getText().toString());
  					    	   dismiss(); 
  	  					       return ;
  					       }
   					}
  				return ;
  				
   			 	} 
   	   }); 
	 	 
	 	 bt_dialog8cancel.setOnClickListener(new View.OnClickListener() { //监听按键事件
			 @Override
			 public void onClick(View view){
				// Cancel closes the dialog only when a listener is set, and it reports nothing to
				// that listener.
				if(mListenter !=null )
				{

	  					    	   dismiss(); 
				}
			} 
	   }); 
    }
    public void showSoftInputFromWindow(EditText editText){
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
    }
    
    /**
     * setTextSize takes sp units; for example, a base of 20 gives buttons and field 22 and the
     * title 20.
     */
    void SetFont(float basefont)
    {
		 bt_dialog8ok.setTextSize(basefont*(float)1.1); 
		 bt_dialog8cancel.setTextSize(basefont*(float)1.1); 
		 editText.setTextSize(basefont*(float)1.1); 
		 tv_dialog8tittle.setTextSize(basefont*(float)1.0);  
    	
    }
    



}
