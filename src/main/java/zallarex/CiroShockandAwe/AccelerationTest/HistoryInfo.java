/*
 * One history record: the name, speed and distance modes, the two measured times, the top speed
 * and the units, all stored in the history file. It also holds an in-memory selection flag.
 * History fills the record from one parsed file line, and the adapter reads and sets its flag.
 */
package zallarex.CiroShockandAwe.AccelerationTest;

public class HistoryInfo {
	/**
	 * Stays null until setname is called; GetHistoryInfo always sets it from the first field.
	 */
	private String name;
	private int speedmode=0;
	private int distancemode=0;
	private float tospeedtime=0.0f;
	private float todistancetime=0.0f;
	private int thetopspeed=0;
	/**
	 * Never written to the file: RemoveSelected leaves it out, and GetHistoryInfo resets it to
	 * false on every load.
	 */
	private boolean isChecked=false;
	private int speedunits=0;
	public int getspeedunits() {
		return speedunits;
	}
	public void setspeedunits(int speedunits) {
		this.speedunits = speedunits;
	}
	public String getname() {
		return name;
	}
	public void setname(String name) {
		this.name = name;
	}
	public int getspeedmode() {
		return speedmode;
	}
	public void setspeedmode(int speedmode) {
		this.speedmode = speedmode;
	}
	public int getdistancemode() {
		return distancemode;
	}
	public void setdistancemode(int distancemode) {
		this.distancemode = distancemode;
	}
	public float gettospeedtime() {
		return tospeedtime;
	}
	public void settospeedtime(float tospeedtime) {
		this.tospeedtime = tospeedtime;
	}
	public float gettodistancetime() {
		return todistancetime;
	}
	public void settodistancetime(float todistancetime) {
		this.todistancetime = todistancetime;
	}
	public int getthetopspeed() {
		return thetopspeed;
	}
	public void setthetopspeed(int thetopspeed) {
		this.thetopspeed = thetopspeed;
	}
	public boolean getisChecked() {
		return isChecked;
	}
	public void setisChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
