/*
 * Edits a set of seven colors in a dialog and saves them to a named file. The constructor keeps
 * the caller's array itself, reads the screen size and scale from the application singleton, and
 * then builds the view. Clicking a swatch opens a color picker seeded with that slot's color, and
 * the picker's callback writes the chosen color into both the swatch and the array. Because the
 * array is shared, every pick is visible to the caller even if this dialog is then cancelled. The
 * OK button asks for a file name, writes the seven colors to a .bin file in the medium-colors
 * directory, and then tells the registered listener.
 */
package zallarex.CiroShockandAwe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

public class AddEditMediumColor extends Dialog implements View.OnClickListener {
	private TextView the_tvtext=null,
			the_color1=null,the_color2=null,the_color3=null,the_color4=null,
			the_color5=null,the_color6=null,the_color7=null;
	private Button the_btsetok=null,the_btsetcancel=null;
	/**
	 * Scratch reference reused for whichever swatch background is being recolored; it holds no
	 * lasting state.
	 */
	public GradientDrawable myGrad;
	/**
	 * Copied from the application singleton in the constructor; every size in this dialog is a
	 * fraction of these pixel values.
	 */
	public int screenwidth = 0, screenheight = 0;
	public float scale = 0;
	/**
	 * The caller's array object, not a copy. It must hold at least seven entries, with indexes 0
	 * to 6 matching swatches color1 to color7, or init throws ArrayIndexOutOfBoundsException.
	 */
	public int[] mColor;
	OnAddEditOkListener monAddEditOkListener=null;
	myaplication mainapp=myaplication.getInstance();
	Context context;
	public AddEditMediumColor(Context context,int[] color) {
		super(context);
		this.context=context;
		this.mColor=color;
		myaplication instance = myaplication.getInstance();
		screenwidth = instance.getScreenwidth();
		screenheight = instance.getScreenheight();
		scale = instance.getScale();
		// init runs last because every layout size it sets is derived from the screen fields
		// assigned just above.
		init();
	}
   public void setOnAddEditOkListener(OnAddEditOkListener monAddEditOkListener) {
		this.monAddEditOkListener=monAddEditOkListener;
	}
	private void init() {
		getWindow().setFormat(PixelFormat.RGBA_8888);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_addeditmediumcolor, null);// 为这个dialog设置布局
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 此处可以设置dialog显示的效果(这里是标题栏隐藏)
		setContentView(view);
		// With a transparent window background, only the layout's own drawn shapes are visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		the_tvtext=(TextView) findViewById(R.id.tvtext);

		the_color1=(TextView) findViewById(R.id.color1);
		the_color2=(TextView) findViewById(R.id.color2);
		the_color3=(TextView) findViewById(R.id.color3);
		the_color4=(TextView) findViewById(R.id.color4);
		the_color5=(TextView) findViewById(R.id.color5);
		the_color6=(TextView) findViewById(R.id.color6);
		the_color7=(TextView) findViewById(R.id.color7);

		the_btsetok=(Button)findViewById(R.id.btsetok);
		the_btsetcancel=(Button) findViewById(R.id.btsetcancel);


		ViewGroup.LayoutParams parms = the_tvtext.getLayoutParams();
		// Text size is 4% of the screen height passed through px2dip. For a 1920-pixel-high screen
		// at scale 3.0, that is 76.8 px, then 76.8 / 3.0 + 0.5 = 26.1, which truncates to 26.
		the_tvtext.setTextSize(px2dip((float)(screenheight*0.04), scale));

		// Each swatch is a square whose side is 12% of the screen width; for example, 1080 * 0.12
		// = 129.6 truncates to 129 px. The casts assume each swatch background is a
		// GradientDrawable; any other type throws ClassCastException.
		parms =the_color1.getLayoutParams();
		parms.width= (int) (screenwidth*0.12);
		parms.height=(int)(screenwidth*0.12);
		myGrad = (GradientDrawable) the_color1.getBackground();
		myGrad.setColor(Color.WHITE);

		parms =the_color2.getLayoutParams();
		parms.width= (int) (screenwidth*0.12);
		parms.height=(int)(screenwidth*0.12);
		myGrad = (GradientDrawable) the_color2.getBackground();
		myGrad.setColor(Color.WHITE);

		parms =the_color3.getLayoutParams();
		parms.width= (int) (screenwidth*0.12);
		parms.height=(int)(screenwidth*0.12);
		myGrad = (GradientDrawable) the_color3.getBackground();
		myGrad.setColor(Color.WHITE);

		parms =the_color4.getLayoutParams();
		parms.width= (int) (screenwidth*0.12);
		parms.height=(int)(screenwidth*0.12);
		myGrad = (GradientDrawable) the_color4.getBackground();
		myGrad.setColor(Color.WHITE);

		parms =the_color5.getLayoutParams();
		parms.width= (int) (screenwidth*0.12);
		parms.height=(int)(screenwidth*0.12);
		myGrad = (GradientDrawable) the_color5.getBackground();
		myGrad.setColor(Color.WHITE);

		parms =the_color6.getLayoutParams();
		parms.width= (int) (screenwidth*0.12);
		parms.height=(int)(screenwidth*0.12);
		myGrad = (GradientDrawable) the_color6.getBackground();
		myGrad.setColor(Color.WHITE);

		parms =the_color7.getLayoutParams();
		parms.width= (int) (screenwidth*0.12);
		parms.height=(int)(screenwidth*0.12);
		myGrad = (GradientDrawable) the_color7.getBackground();
		myGrad.setColor(Color.WHITE);

		// Both buttons are 20% by 10% of the screen width, so 216 by 108 px on a 1080-pixel-wide
		// screen.
		parms=the_btsetok.getLayoutParams();
		parms.width=(int)(screenwidth*0.2);
		parms.height=(int)(screenwidth*0.1);

		parms=the_btsetcancel.getLayoutParams();
		parms.width=(int)(screenwidth*0.2);
		parms.height=(int)(screenwidth*0.1);

		// All seven swatches and both buttons share this one listener, and onClick tells them
		// apart by view id.
		the_color1.setOnClickListener(this);
		the_color2.setOnClickListener(this);
		the_color3.setOnClickListener(this);
		the_color4.setOnClickListener(this);
		the_color5.setOnClickListener(this);
		the_color6.setOnClickListener(this);
		the_color7.setOnClickListener(this);
		the_btsetok.setOnClickListener(this);
		the_btsetcancel.setOnClickListener(this);

		// These run after the white fills above, so each swatch ends up showing its mColor entry.
		myGrad = (GradientDrawable) the_color1.getBackground();
		myGrad.setColor(mColor[0]);
		myGrad = (GradientDrawable) the_color2.getBackground();
		myGrad.setColor(mColor[1]);
		myGrad = (GradientDrawable) the_color3.getBackground();
		myGrad.setColor(mColor[2]);
		myGrad = (GradientDrawable) the_color4.getBackground();
		myGrad.setColor(mColor[3]);
		myGrad = (GradientDrawable) the_color5.getBackground();
		myGrad.setColor(mColor[4]);
		myGrad = (GradientDrawable) the_color6.getBackground();
		myGrad.setColor(mColor[5]);
		myGrad = (GradientDrawable) the_color7.getBackground();
		myGrad.setColor(mColor[6]);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.color1){
			// The picker opens on the slot's current color. Its window is 88% by 75% of the
			// screen, for example 950 by 1440 px on 1080 by 1920, and a dimAmount of 0 leaves the
			// screen behind it undimmed.
			ColorPickerDialog dialog = new ColorPickerDialog(getContext(),mColor[0],false,0);
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			attributes.width = (int) (screenwidth * 0.88);
			attributes.height = (int) (screenheight * 0.75);
			System.out.println("--dialogheight=="+(int) (screenheight*0.75));
			attributes.dimAmount = 0.0F;
			dialog.getWindow().setAttributes(attributes);
			dialog.setCanceledOnTouchOutside(true);// 点击外部取消dialog
			dialog.show();
			// Registering after show is enough because the callback only fires on a later pick. It
			// recolors the swatch and overwrites mColor[0] immediately, and nothing restores the
			// old value if this dialog is cancelled.
			dialog.setOnColorChangedListener2(new ColorPickerDialog.OnColorChangedListener2() {
				@Override
				public void onColorChanged2(int color,int who) {
					myGrad = (GradientDrawable) the_color1.getBackground();
					myGrad.setColor(color);
					mColor[0]=color;
				}
				// Left empty, so only onColorChanged2 affects this dialog.
				@Override
				public void onColorChanged3(int color) {
				}
			});
		}else if(v.getId() == R.id.color2){
			ColorPickerDialog dialog = new ColorPickerDialog(getContext(),mColor[1],false,0);
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			attributes.width = (int) (screenwidth * 0.88);
			attributes.height = (int) (screenheight * 0.75);
			attributes.dimAmount = 0.0F;
			dialog.getWindow().setAttributes(attributes);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			dialog.setOnColorChangedListener2(new ColorPickerDialog.OnColorChangedListener2() {
				@Override
				public void onColorChanged2(int color,int who) {
					myGrad = (GradientDrawable) the_color2.getBackground();
					myGrad.setColor(color);
					mColor[1]=color;
					System.out.println("--ok");
				}
				@Override
				public void onColorChanged3(int color) {
				}
			});
		}else if(v.getId() == R.id.color3){
			ColorPickerDialog dialog = new ColorPickerDialog(getContext(),mColor[2],false,0);
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			attributes.width = (int) (screenwidth * 0.88);
			attributes.height = (int) (screenheight * 0.75);
			attributes.dimAmount = 0.0F;
			dialog.getWindow().setAttributes(attributes);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			dialog.setOnColorChangedListener2(new ColorPickerDialog.OnColorChangedListener2() {
				@Override
				public void onColorChanged2(int color,int who) {
					myGrad = (GradientDrawable) the_color3.getBackground();
					myGrad.setColor(color);
					mColor[2]=color;
				}
				@Override
				public void onColorChanged3(int color) {
				}
			});
		}else if(v.getId() == R.id.color4){
			ColorPickerDialog dialog = new ColorPickerDialog(getContext(),mColor[3],false,0);
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			attributes.width = (int) (screenwidth * 0.88);
			attributes.height = (int) (screenheight * 0.75);
			attributes.dimAmount = 0.0F;
			dialog.getWindow().setAttributes(attributes);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			dialog.setOnColorChangedListener2(new ColorPickerDialog.OnColorChangedListener2() {
				@Override
				public void onColorChanged2(int color,int who) {
					myGrad = (GradientDrawable) the_color4.getBackground();
					myGrad.setColor(color);
					mColor[3]=color;
				}
				@Override
				public void onColorChanged3(int color) {
				}
			});
		}else if(v.getId() == R.id.color5){
			ColorPickerDialog dialog = new ColorPickerDialog(getContext(),mColor[4],false,0);
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			attributes.width = (int) (screenwidth * 0.88);
			attributes.height = (int) (screenheight * 0.75);
			attributes.dimAmount = 0.0F;
			dialog.getWindow().setAttributes(attributes);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			dialog.setOnColorChangedListener2(new ColorPickerDialog.OnColorChangedListener2() {
				@Override
				public void onColorChanged2(int color,int who) {
					myGrad = (GradientDrawable) the_color5.getBackground();
					myGrad.setColor(color);
					mColor[4]=color;
				}
				@Override
				public void onColorChanged3(int color) {
				}
			});
		}else if(v.getId() == R.id.color6){
			ColorPickerDialog dialog = new ColorPickerDialog(getContext(),mColor[5],false,0);
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			attributes.width = (int) (screenwidth * 0.88);
			attributes.height = (int) (screenheight * 0.75);
			attributes.dimAmount = 0.0F;
			dialog.getWindow().setAttributes(attributes);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			dialog.setOnColorChangedListener2(new ColorPickerDialog.OnColorChangedListener2() {
				@Override
				public void onColorChanged2(int color,int who) {
					myGrad = (GradientDrawable) the_color6.getBackground();
					myGrad.setColor(color);
					mColor[5]=color;
				}
				@Override
				public void onColorChanged3(int color) {
				}
			});
		}else if(v.getId() == R.id.color7){
			ColorPickerDialog dialog = new ColorPickerDialog(getContext(),mColor[6],false,0);
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			attributes.width = (int) (screenwidth * 0.88);
			attributes.height = (int) (screenheight * 0.75);
			attributes.dimAmount = 0.0F;
			dialog.getWindow().setAttributes(attributes);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			dialog.setOnColorChangedListener2(new ColorPickerDialog.OnColorChangedListener2() {
				@Override
				public void onColorChanged2(int color,int who) {
					myGrad = (GradientDrawable) the_color7.getBackground();
					myGrad.setColor(color);
					mColor[6]=color;
				}
				@Override
				public void onColorChanged3(int color) {
				}
			});
		}else if(v.getId() == R.id.btsetcancel){
			// Closes the dialog only; colors already picked remain in the shared mColor array.
			this.dismiss();
		}else if(v.getId() == R.id.btsetok){
			// The name field starts empty, and the entered name becomes <medium dir>/<name>.bin,
			// so entering palette gives palette.bin.
			FileNameDialog filenamedialog = new FileNameDialog(context,"Please enter to save the file name","","Ok","Cancel");
			filenamedialog.SetOnFileNameDialogSelectResultBackListenter(new FileNameDialog.OnFileNameDialogSelectResultBackListenter() {
				@Override
				public void OnSelectItemBack(String strname) {
					String filename=FileTool.DirPathmediumPath(getContext())+"/"+strname+".bin";
					try {
						FileTool.DataWrite(filename,FileTool.MediumColorToByteA(mColor,7),0);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					// Notifying the listener and closing this dialog both happen only after a
					// write, and only when a listener is registered.
					if(monAddEditOkListener!=null){
						monAddEditOkListener.OnAddEditOk(true);
						AddEditMediumColor.this.dismiss();
					}
				}
			});
			// The name dialog is sized to 70% by 22% of the screen, with no dimming, and a touch
			// outside cancels it.
			WindowManager.LayoutParams attributes = filenamedialog.getWindow().getAttributes();
			attributes.width = (int) (screenwidth * 0.7);
			attributes.height = (int) (screenheight * 0.22);
			attributes.dimAmount = 0.0F;
			filenamedialog.getWindow().setAttributes(attributes);
			filenamedialog.setCanceledOnTouchOutside(true);// 点击外部取消dialog
			filenamedialog.show();
		}
	}
	/**
	 * Divides by the density scale and adds 0.5 before the int cast, which rounds non-negative
	 * values to the nearest whole number; for example, 50 px at scale 3.0 gives 16.67 + 0.5 =
	 * 17.17, which becomes 17. A scale of 0 gives float infinity, which the cast turns into
	 * Integer.MAX_VALUE.
	 */
	public static int px2dip(float pxValue, float scale) {
		return (int) (pxValue / scale + 0.5f);
	}

	//回调接口
	public interface OnAddEditOkListener{
		/**
		 * Called only after the colors are written; this class always passes true.
		 */
		public void OnAddEditOk(boolean isok);
	}
}
