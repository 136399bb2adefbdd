package uk.zalvero.habitspro.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HabitDateAdapter implements Comparable<HabitDateAdapter> {
	protected Date d;
	
	public static final String[] months = { "January" , "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
	
	public HabitDateAdapter(){
		d = new Date(System.currentTimeMillis());
	}
	
	public HabitDateAdapter(long i) {
		d = new Date(i);
	}
	
	public HabitDateAdapter(String sqlString){
		if (sqlString == null)
			throw new IllegalArgumentException("null sql date value supplied");
			
		// Date.valueOf expects the yyyy-[m]m-[d]d form and throws IllegalArgumentException
		// otherwise.
		d = Date.valueOf(sqlString);
	}
	
	public void incrementDay(){
		int currentDate = d.getDate();
		// Adds a fixed 24 hours, so across a daylight saving change the wall-clock time shifts by
		// an hour.
		d.setTime(d.getTime() + (24*60*60*1000));
		if (d.getDate() == currentDate) {
			// a daylight saving change can leave the date unchanged after adding a day,
			// so step forward another half day to avoid two days with the same name
			d.setTime( d.getTime() + (12*60*60*1000) );
		}
	}
	
	public void decrementDate(){
		// Steps back one calendar day, so a 23- or 25-hour day next to a daylight saving change is
		// neither skipped nor repeated.
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DATE, -1);
		d.setTime(c.getTimeInMillis());
	}
	
	public long time(){
		return d.getTime();
	}
	
	@SuppressLint("SimpleDateFormat")
	public String prettyPrintDate(Context c){
		// Produces only the weekday name followed by a comma and a space, for example "Monday, ".
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, ");
		String dayOfTheWeek = sdf.format(d);
		
		return dayOfTheWeek + DateFormat.getLongDateFormat(c).format(d);
				
	}
	
	public String shortPrettyPrintDate(Context c) {
		return DateFormat.getDateFormat(c).format(d);
		
	}
	public String getSqlString(){
		return d.toString();
	}
	
	/**
	 * getYear counts from 1900 and getMonth from 0, so 15 March 2024 gives 124*10000 + 2*100 + 15
	 * = 1240215.
	 */
	public int getDayOrderingInt(){
		int year = d.getYear();
		int m = d.getMonth() * 100;
		int day = d.getDate();
		return (year*10000) + m + day; // ordering should basically be the right way round
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) 
			return false;
		// Throws ClassCastException for any object that is not a HabitDateAdapter.
		return ((HabitDateAdapter) o).getSqlString().equals(this.getSqlString());
	}
	
	@Override
	public int compareTo(HabitDateAdapter d){
		if (this.getDayOrderingInt() < d.getDayOrderingInt())
			return -1; // this day is earlier than the supplied day
		else if (this.getDayOrderingInt() == d.getDayOrderingInt())
			return 0; // this day is the same as the supplied day
		else
			return 1; // this day is after the supplied day
	}
	
	public boolean isLessThanOrEqualTo(HabitDateAdapter h) {
		return this.getDayOrderingInt() <= h.getDayOrderingInt();
	}
}
