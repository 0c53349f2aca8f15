/*
 * Lets the user create or edit a named list of colors and save it as one record in the theme file.
 * onCreate finds the views, wires the listeners, then InitColor loads colors from the "keystr"
 * extra (or three random ones) into ColorEditCtr and the picker. The picker, the three RGB seek
 * bars and ColorEditCtr keep each other in step through listeners, all writing into the currently
 * selected slot, and edits mark the screen as unsaved. SaveCurent encodes the name and colors and
 * rewrites the '#'-separated file at editposition. Leaving reports result 1 if anything was edited
 * and 0 otherwise, asking first while unsaved edits remain.
 */
package zallarex.CiroShockandAwe.MyTheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import zallarex.CiroShockandAwe.ColorPickerView;
import zallarex.CiroShockandAwe.ConfirmDialog;
import zallarex.CiroShockandAwe.FileTool;
import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

public class AddTheme extends Activity implements View.OnClickListener  {
	/**
	 * Supplies the screen size used to size the picker and the confirm dialog.
	 */
	myaplication mainapp=myaplication.getInstance();
	
	private ColorPickerView mColorPickerView=null;
	private ColorEditCtr mColorEditCtr=null;
	private SeekBar skthemered=null;
	private SeekBar skthemegreen=null;
	private SeekBar skthemeblue=null;
	private TextView tv_theme_redvalue=null;
	private TextView tv_theme_greenvalue=null;
	private TextView tv_theme_bluevalue=null;
	private EditText et_colorname=null;
	private ImageButton iv_themeback=null;
	private ImageButton iv_themesave=null;
	/**
	 * Slot being edited; InitColor sets it to the list size and reads index CurentSelected-1, so
	 * it counts from 1 there, and it is passed unchanged to ColorEditCtr.
	 */
	private int CurentSelected=0;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, so the seek-bar listeners
	 * act on user drags and ignore setProgress calls made from code.
	 */
	private boolean SeekSelfChange=false;
	/**
	 * Longest colour name kept by afterTextChanged.
	 */
	private int mMaxLenth=25;
	private boolean edittextfocus=false;
	/**
	 * Unsaved edits exist; drives the save icon and whether leaving asks first.
	 */
	private boolean isneedsave=false;
	/**
	 * Set by any edit and never cleared, so result code 1 still reaches the caller after a later
	 * save.
	 */
	private boolean isneedtorefreshtheme=false;
	/**
	 * Index of the '#'-separated record to overwrite, negative to insert in front; Bundle.getInt
	 * gives 0 when "position" is absent.
	 */
	private int editposition=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_addmytheme);
		this.mColorPickerView =(ColorPickerView) findViewById(R.id.colordialogview3);
		this.mColorEditCtr =(ColorEditCtr) findViewById(R.id.mColorEditCtr);
		
		this.skthemered =(SeekBar) findViewById(R.id.skthemered);
		this.skthemegreen =(SeekBar) findViewById(R.id.skthemegreen);
		this.skthemeblue =(SeekBar) findViewById(R.id.skthemeblue);
		this.tv_theme_redvalue =(TextView) findViewById(R.id.tv_theme_redvalue);
		this.tv_theme_greenvalue =(TextView) findViewById(R.id.tv_theme_greenvalue);
		this.tv_theme_bluevalue =(TextView) findViewById(R.id.tv_theme_bluevalue);		
		this.iv_themeback=(ImageButton)findViewById(R.id.iv_themeback);
		this.iv_themesave=(ImageButton)findViewById(R.id.iv_themesave);
		this.et_colorname=(EditText)findViewById(R.id.et_colorname);
		
		ViewGroup.LayoutParams layoutParams = this.mColorPickerView.getLayoutParams();  
		// Picker is sized to 99% of screen width and 40% of height by changing its params object
		// in place before the first layout.
		layoutParams.width =(int) (this.mainapp.getScreenwidth()*0.99f);
		layoutParams.height =(int) (this.mainapp.getScreenheight()*0.4f);
		
		ImplementsInterface();
		
		InitColor();		
		
		InitEditView();
		
	}
	
	/**
	 * Removes '#' and '&', the record and field separators of the saved theme text, so a name
	 * cannot split a record: "Sea#1&2" becomes "Sea12".
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
        String regEx = "[#&]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }
	
	void InitEditView(){		
		// Keyboard starts hidden and opens only when the name field is tapped.
		hideSoftInputFromWindow(this.et_colorname);
		this.et_colorname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSoftInputFromWindow(AddTheme.this.et_colorname);
			}
		});

		this.et_colorname.addTextChangedListener(new TextWatcher() {  
            private int cou=0;  
            int selectionEnd=0;
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
                cou = count + before;  
                // When filtering removed characters, setText replaces the text and re-enters this
                // watcher with the filtered text; cou ends as the full length for
                // afterTextChanged.
                String getnameString=AddTheme.this.et_colorname.getText().toString();
                String filterstr=stringFilter(getnameString);
                if(!getnameString.equals(filterstr))
                	AddTheme.this.et_colorname.setText(filterstr);
                AddTheme.this.et_colorname.setSelection(AddTheme.this.et_colorname.length());
                cou=AddTheme.this.et_colorname.length();
            }  
  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
                  
            }  
  
            public void afterTextChanged(Editable s) {  
            	// Any edit marks the screen unsaved, but an empty name greys the save icon again
            	// so the button cannot save a nameless theme.
            	if(!isneedsave)
            		SetSaveIcon(true);
        		if(s.toString().equals("")) SetSaveIcon(false);
                //---------字符个数限制      
                if (cou > mMaxLenth ) {//如果输入的字符超过限定最大数，删除掉已输入字符中后来新加部分  
                    // With 27 characters and the cursor at the end, delete(25, 27) keeps the first
                    // 25; setText then runs the watcher again on 25 characters.
                    selectionEnd = AddTheme.this.et_colorname.getSelectionEnd();  
                    s.delete(mMaxLenth, selectionEnd);  
                    AddTheme.this.et_colorname.setText(s.toString());  
                }
            }  
        });
	}
	/**
	 * Focus and cursor are restored because hideSoftInputFromWindow clears them; the keyboard is
	 * forced visible through the window's soft input mode.
	 */
	void showSoftInputFromWindow(EditText editText) { 
	    edittextfocus=true;
		editText.setFocusable(true); 
	    editText.setFocusableInTouchMode(true); 
	    editText.requestFocus(); 
	    editText.setCursorVisible(true);
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
	} 
	/**
	 * Focus and cursor are always cleared on et_colorname, whatever field is passed; only the
	 * window token comes from the argument.
	 */
	void hideSoftInputFromWindow(EditText editText) { 
		edittextfocus=false;
		this.et_colorname.clearFocus();
        this.et_colorname.setCursorVisible(false);
        InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	void InitColor(){
		// keystr is "" for a new theme, otherwise "name&c1&c2…" with each colour a decimal
		// unsigned 32-bit value as SaveCurent writes it.
		Bundle getbundle = this.getIntent().getExtras();
		String keystr=getbundle.getString("keystr");	
		this.editposition=getbundle.getInt("position");
		List<Integer> getcolors=new ArrayList<Integer>();
		if(keystr.equals("")){			
			// A new theme gets three random colours, selects the last one and counts as unsaved at
			// once.
			getcolors.add(this.mColorEditCtr.GetRandomColor());
			getcolors.add(this.mColorEditCtr.GetRandomColor());
			getcolors.add(this.mColorEditCtr.GetRandomColor());
			this.CurentSelected=3;
			SetSaveIcon(true);
		}
		else{
			String[] colorarr =keystr.split("&");
			// At least one colour must follow the name, because the call below reads index
			// CurentSelected-1.
			if(colorarr.length>1){
				this.et_colorname.setText(colorarr[0]);
				// Parsing as long and casting to int turns "4281558732" (0xFF3366CC) back into the
				// int -13408564, alpha included.
				for(int i=1;i<colorarr.length;i++)
					getcolors.add(((int)Long.parseLong(colorarr[i])));
			}
			this.CurentSelected=getcolors.size();
			// A loaded theme starts with nothing to save.
			SetSaveIcon(false);		
		}
		this.mColorEditCtr.SetColor(getcolors,this.CurentSelected);
		SetColorPickerColor(getcolors.get(this.CurentSelected-1));
	}
	/**
	 * Passing false clears only isneedsave; isneedtorefreshtheme stays set.
	 */
	void SetSaveIcon(boolean isneedsaveicon){
		if(isneedsaveicon){
			this.isneedtorefreshtheme=true;
			this.isneedsave=true;
			this.iv_themesave.setImageResource(R.drawable.save2normal);
		}
		else{
			this.isneedsave=false;
			this.iv_themesave.setImageResource(R.drawable.save2gray);
		}
	}
	void SetColorPickerColor(int color){
		this.mColorPickerView.setColor(color);
		// For 0xFF3366CC this gives red 51, green 102, blue 204; alpha is dropped.
		int red =(color & 0x00FF0000)>> 16;
		int green =(color & 0x0000FF00)>> 8;
		int blue =color  & 0x000000FF;
		// Kept false so the seek-bar listeners ignore the setProgress calls below and do not write
		// back into ColorEditCtr.
		this.SeekSelfChange=false;
		this.skthemered.setProgress(red);
		this.skthemegreen.setProgress(green);
		this.skthemeblue.setProgress(blue);
		this.tv_theme_redvalue.setText(""+red);
		this.tv_theme_greenvalue.setText(""+green);
		this.tv_theme_bluevalue.setText(""+blue);
	}
	
	void ImplementsInterface(){
		this.iv_themeback.setOnClickListener(this);
		this.iv_themesave.setOnClickListener(this);
		
		this.mColorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener(){
			@Override
			public void onColorChanged(int color) {
				// The bars are updated while SeekSelfChange is false, so they only mirror the
				// picker; the colour then goes into the selected slot and the screen counts as
				// unsaved.
				if(edittextfocus)hideSoftInputFromWindow(AddTheme.this.et_colorname);
				int red =(color & 0x00FF0000)>> 16;
				int green =(color & 0x0000FF00)>> 8;
				int blue = color  & 0x000000FF;
				AddTheme.this.skthemered.setProgress(red);
				AddTheme.this.skthemegreen.setProgress(green);
				AddTheme.this.skthemeblue.setProgress(blue);
				AddTheme.this.tv_theme_redvalue.setText(""+red);
				AddTheme.this.tv_theme_greenvalue.setText(""+green);
				AddTheme.this.tv_theme_bluevalue.setText(""+blue);
				AddTheme.this.mColorEditCtr.SetSelectedColor(color,CurentSelected);
				if(!isneedsave)
					SetSaveIcon(true);
			}
        });
		
		// All three callbacks move the selection and reload picker and bars; only removing or
		// adding a colour marks the screen unsaved, since selecting alone changes nothing.
		this.mColorEditCtr.SetOnColorEditCtrButtonBackListenter(new ColorEditCtr.OnColorEditCtrButtonBackListenter(){
			@Override
			public void OnColorEditCtrSubButtonBack(int currentseclet, int selectedcolor) {
				AddTheme.this.CurentSelected=currentseclet;
				SetColorPickerColor(selectedcolor);
				if(!isneedsave)
					SetSaveIcon(true);
			}
			@Override
			public void OnColorEditCtrAddButtonBack(int currentseclet, int selectedcolor) {
				AddTheme.this.CurentSelected=currentseclet;
				SetColorPickerColor(selectedcolor);
				if(!isneedsave)
					SetSaveIcon(true);
			}
			@Override
			public void OnColorEditCtrCurentSelectedBack(int currentseclet, int selectedcolor) {
				AddTheme.this.CurentSelected=currentseclet;
				SetColorPickerColor(selectedcolor);
			}
		});
		
		this.skthemered.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromuser) {
				// Only during a drag: builds an opaque colour from this bar and the other two, so
				// red 51, green 102, blue 204 gives 0xFF3366CC.
				if(AddTheme.this.SeekSelfChange){
					int red = progress;
					int green = AddTheme.this.skthemegreen.getProgress();
					int blue = AddTheme.this.skthemeblue.getProgress();
					int setcolor  =  0xFF000000   | (red << 16)   | (green << 8)  | blue ;
					AddTheme.this.mColorPickerView.setColor(setcolor);
					AddTheme.this.mColorEditCtr.SetSelectedColor(setcolor,CurentSelected);
					AddTheme.this.tv_theme_redvalue.setText("" + progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Starting a drag counts as an edit even if the value ends where it began.
				AddTheme.this.SeekSelfChange=true;
				if(edittextfocus)hideSoftInputFromWindow(AddTheme.this.et_colorname);
				if(!isneedsave)
					SetSaveIcon(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				AddTheme.this.SeekSelfChange=false;
			}
		});
		
		this.skthemegreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromuser) {
				// Same as the red bar, with green as the moving component.
				if(AddTheme.this.SeekSelfChange){
					int red = AddTheme.this.skthemered.getProgress();
					int green = progress;
					int blue = AddTheme.this.skthemeblue.getProgress();
					int setcolor  =  0xFF000000   | (red << 16)   | (green << 8)  | blue ;
					AddTheme.this.mColorPickerView.setColor(setcolor);
					AddTheme.this.mColorEditCtr.SetSelectedColor(setcolor,CurentSelected);
					AddTheme.this.tv_theme_greenvalue.setText("" + progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				AddTheme.this.SeekSelfChange=true;
				if(!isneedsave)
					SetSaveIcon(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				AddTheme.this.SeekSelfChange=false;
			}
		});
		
		this.skthemeblue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromuser) {
				// Same as the red bar, with blue as the moving component.
				if(AddTheme.this.SeekSelfChange){
					int red = AddTheme.this.skthemered.getProgress();
					int green = AddTheme.this.skthemegreen.getProgress();
					int blue = progress;
					int setcolor  =  0xFF000000   | (red << 16)   | (green << 8)  | blue ;
					AddTheme.this.mColorPickerView.setColor(setcolor);
					AddTheme.this.mColorEditCtr.SetSelectedColor(setcolor,CurentSelected);
					AddTheme.this.tv_theme_bluevalue.setText("" + progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				AddTheme.this.SeekSelfChange=true;
				if(!isneedsave)
					SetSaveIcon(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				AddTheme.this.SeekSelfChange=false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Without unsaved edits the screen closes at once, returning 1 if anything was edited
		// earlier and 0 if not.
		if(v.getId() == R.id.iv_themeback){
			hideSoftInputFromWindow(this.et_colorname);
			if(!isneedsave){			
				Intent intent = new Intent();
				if(this.isneedtorefreshtheme)
					this.setResult(1, intent);
				else
					this.setResult(0, intent);
				finish();
			}
			else{
				ShowWarnTip();
			}
		}
		else if(v.getId() == R.id.iv_themesave){
			if(edittextfocus)hideSoftInputFromWindow(AddTheme.this.et_colorname);
			// The icon is greyed before writing; SaveCurent turns it back on if the write throws
			// IOException.
			if(isneedsave){
				SetSaveIcon(false);
				SaveCurent();			
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		// Same exit rule as the back icon.
		hideSoftInputFromWindow(this.et_colorname);
		if(!isneedsave){
			Intent intent = new Intent();
			if(this.isneedtorefreshtheme)
				this.setResult(1, intent);
			else
				this.setResult(0, intent);
			finish();
		}
		else{
			ShowWarnTip();
		}		
	}
	
	void ShowWarnTip(){
		// isNo in the callback tells which of the two buttons was pressed.
		ConfirmDialog builder = new ConfirmDialog(this,"Tip","Do you need to save current data?","Yes","No");
		builder.SetOnConfirmDialogBackListenter(new ConfirmDialog.OnConfirmDialogBackListenter() {		
			@Override
			public void OnConfirmDialogBack(Boolean isNo) {
				// isNo false means "Yes": save and report a change. "No" finishes, reporting a
				// change only as the back button does.
				if(!isNo){
					SetSaveIcon(false);
					// Result 1 and finish follow even when SaveCurent caught an IOException.
					SaveCurent();						
					Intent intent=new Intent();
					AddTheme.this.setResult(1, intent); 
					finish();
				}
				else{
					if(AddTheme.this.isneedtorefreshtheme)
						AddTheme.this.setResult(1, new Intent());
					finish();
				}
			}
		});
    	Window window = builder.getWindow();  	
        WindowManager.LayoutParams params = window.getAttributes();  
        // Dialog takes 70% by 22% of the screen with no background dim, and a touch outside
        // dismisses it.
        params.width =(int) (this.mainapp.getScreenwidth()*0.7);
        params.height =(int) (this.mainapp.getScreenheight()*0.22);  
        params.dimAmount=0.0f;
        window.setAttributes(params);  
        builder.setCanceledOnTouchOutside(true);
     	builder.show();
	}
	
	/**
	 * Returns "0xffrrggbb" in lowercase hex with alpha always ff, each component padded to two
	 * digits: red 5 becomes "05".
	 */
	String ColorChangeToString(int color){
		int red =(color & 0x00FF0000)>> 16;
		int green =(color & 0x0000FF00)>> 8;
		int blue =color  & 0x000000FF;
		// each component is written as two hex digits
		String redstr=Integer.toHexString(red);
		if(redstr.length()==1)
			redstr="0"+redstr;
		String greenstr=Integer.toHexString(green);
		if(greenstr.length()==1)
			greenstr="0"+greenstr;
		String bluestr=Integer.toHexString(blue);
		if(bluestr.length()==1)
			bluestr="0"+bluestr;
		return "0xff"+redstr+greenstr+bluestr;
	}

	void SaveCurent(){
		String path=FileTool.MyThemePath(this);	
		// The write happens only when FileTool.FileExists returns true for the theme path.
		if(FileTool.FileExists(path)){
			try{		
				List<Integer> collist=this.mColorEditCtr.GetColor();
				String SaveString=et_colorname.getText().toString();
				for(int i=0;i<collist.size();i++){
					// Each colour becomes "ffrrggbb" read as a base-16 long, so 0xFF3366CC is
					// appended as "&4281558732", the decimal form InitColor reads back.
					int colstr=collist.get(i);
					String tempstr=ColorChangeToString(colstr);
					tempstr=tempstr.replace( "0x", "");
					long i_num = Long.parseLong(tempstr, 16);
					SaveString+="&"+i_num;
				}
				
				// Records are separated by '#'; empty text splits into one empty record.
				String[] allthemestr=FileTool.DataReadString(path).split("#");

				// A non-negative editposition overwrites that record in place; a negative one puts
				// the new record in front of all existing ones, where later saves overwrite it.
				if(this.editposition>=0){
					// editposition must be below the record count; otherwise this store throws
					// ArrayIndexOutOfBoundsException, which the IOException catch does not handle.
					allthemestr[this.editposition]=SaveString;
					String ToAllString="";

					// Rejoins with '#' only between records: ["A&1", "Sea&2"] becomes "A&1#Sea&2".
					for(int j=0;j<allthemestr.length;j++){
						if(j==0)
							ToAllString+=allthemestr[j];
						else
							ToAllString+="#"+allthemestr[j];
					}
					
					FileTool.DataWriteString_overwrite(path, ToAllString);
					Toast.makeText(AddTheme.this, "Save successfully", Toast.LENGTH_LONG).show();
				}
				else{
					String ToAllString=SaveString;
					// Existing text "A&1#B&2" becomes "Sea&…#A&1#B&2"; an empty file gives the new
					// record followed by '#'.
					for(int j=0;j<allthemestr.length;j++)
						ToAllString+="#"+allthemestr[j];
					
					FileTool.DataWriteString_overwrite(path, ToAllString);
					this.editposition=0;
					Toast.makeText(AddTheme.this, "Save successfully", Toast.LENGTH_LONG).show();
				}
				
			
			}
			catch(IOException e){
				e.printStackTrace();
				// A failed write marks the screen unsaved again, so the save icon re-enables and
				// leaving still asks.
				SetSaveIcon(true);
			}				
		}
	}
	

}
