/*
 * Draws each HistoryInfo as a row showing its name and a checkbox, which is visible only in edit
 * mode. Ticking a box writes the new state back into that record and tells History through
 * SelectChangeListenter, so History can update its buttons. The adapter reads the list History
 * owns, and refresh swaps in the list and the mode before redrawing.
 */
package zallarex.CiroShockandAwe.AccelerationTest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.R;
import zallarex.CiroShockandAwe.myaplication;

public class HistoryListAdapter extends BaseAdapter{
	private LayoutInflater minflater;
	public List<HistoryInfo> mData=new ArrayList<HistoryInfo>();
	private int mResource;
	private Context context;
	myaplication mainapp=myaplication.getInstance();
	SelectChangeListenter listenter=null;
	private boolean iseditmode=false;
	public HistoryListAdapter(Context context,List<HistoryInfo> mData,int mResource,SelectChangeListenter listenter)
	{
		this.context=context;
		this.mData=mData;
		this.mResource=mResource;
		minflater=LayoutInflater.from(context);
		this.listenter=listenter;
	}
	
	/**
	 * Both the list and the edit flag are replaced before notifyDataSetChanged, so redrawn rows
	 * use the new checkbox visibility.
	 */
	public void refresh(List<HistoryInfo> mData,boolean iseditmode)
	{
		this.mData=mData;
		this.iseditmode=iseditmode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call instead of reusing convertView, so no listener or state
		// carries over from another position.
		convertView=minflater.inflate(mResource, parent, false);
		
		TextView tv_name=(TextView) convertView.findViewById(R.id.tv_name);
		CheckBox cb_checkbox=(CheckBox) convertView.findViewById(R.id.cb_checkbox);

		tv_name.setText(mData.get(position).getname());
		
		if(iseditmode){
			cb_checkbox.setVisibility(View.VISIBLE);
		}
		else{
			cb_checkbox.setVisibility(View.INVISIBLE);
		}
		
		// The state is restored before the listener is attached, so setting it here does not call
		// OnSelectChange.
		cb_checkbox.setChecked(mData.get(position).getisChecked());
		
		cb_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Writes into the shared record at this row's position, then lets History recount
				// the selection.
				mData.get(position).setisChecked(isChecked);
				listenter.OnSelectChange();
			}
		});
		
		return convertView;
	}
	
	public interface SelectChangeListenter
	{
		abstract void OnSelectChange();
	}
}
