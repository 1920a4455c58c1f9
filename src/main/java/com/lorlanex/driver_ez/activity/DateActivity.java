/*
 * Lets the user pick a date and time and returns it to the caller as a "yyyy-MM-dd HH:mm" string.
 * The starting value comes from the launching intent's "time" extra, which is parsed in onCreate
 * and again in onResume. onPause writes the pickers' current values back into that same extra.
 * Each change of the time picker forces the minute to 0 or 30, and Save returns the string with
 * result code 20.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lorlanex.driver_ez.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateActivity extends Activity {
	private static final String TAG = "TimeActivity";
	/**
	 * The launching intent, whose "time" extra holds the value the pickers show and is rewritten
	 * by onPause.
	 */
	private Intent intent ;
	private TimePicker timePicker;
	private DatePicker datePicker;
	/**
	 * Scratch calendar that splits the parsed time into fields and rebuilds it from the pickers in
	 * onPause.
	 */
	private Calendar c;
	private Button save ;
	private Button cancle ;
	
	
	@Override
	public void onBackPressed() {
		// Finishes before the default back handling runs, and sets no result, so no time is handed
		// back.
		this.finish();
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.date_dialog);
		intent = getIntent();
		save = (Button) this.findViewById(R.id.save);
		cancle = (Button) this.findViewById(R.id.cancle);
		
		datePicker = (DatePicker) this.findViewById(R.id.date);
		timePicker = (TimePicker) this.findViewById(R.id.time);
		timePicker.setIs24HourView(true);
		
		c = Calendar.getInstance();
		try {
			// The extra must match "yyyy-MM-dd HH:mm"; text that does not parse is caught below,
			// and the pickers keep their defaults.
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(intent.getStringExtra("time"));
			c.setTime(d);
			// Calendar months and DatePicker months are both 0-based, so they pass straight
			// through; the change listener does nothing.
			datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
				
				}
			});
			//TimePicker置0-23
			timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		ClickHandler clickHandler = new ClickHandler();
		save.setOnClickListener(clickHandler);
		cancle.setOnClickListener(clickHandler);
		
		// Snap the minute picker to 0 or 30 by writing its internal fields via reflection
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				try {
					// The fields are looked up by name on the picker's runtime class; if one is
					// absent, the exception is caught below and the minute is left as the widget
					// set it.
					Field minutePickerField = view.getClass().getDeclaredField("mMinutePicker");
					minutePickerField.setAccessible(true);
					Object minutePicker = minutePickerField.get(view);
					Log.i(TAG, minutePicker.getClass() + "");
					Field pickerCurrentField = minutePicker.getClass().getDeclaredField(
							"mCurrent");
					pickerCurrentField.setAccessible(true);
					Field currentMinuteField = view.getClass().getDeclaredField("mCurrentMinute");
					currentMinuteField.setAccessible(true);
					// Worked cases: 15 becomes 30, while 30, 45 and 0 all become 0. A minute of
					// 29, reached by stepping down from 30, first becomes 30, then the check below
					// sets it to 0. A minute of 59, reached by stepping down from 0, first becomes
					// 0, then becomes 30.
					if(minute > 0 && minute < 30){
						pickerCurrentField.set(minutePicker, 30);
						currentMinuteField.set(view, 30);
						}else{
							pickerCurrentField.set(minutePicker, 0);
							currentMinuteField.set(view, 0);
						}
					if(minute == 59){
						pickerCurrentField.set(minutePicker, 30);
						currentMinuteField.set(view, 30);
					}
					else if(minute == 29){
						pickerCurrentField.set(minutePicker, 0);
						currentMinuteField.set(view, 0);
					}
					Class clazz = minutePickerField.getDeclaringClass();	
					Log.i(TAG, "hour:"+hour+" minute:"+minute+"value:"+minutePicker+"clazz:"+clazz.getPackage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	
	}

	
	
	
	
	
	/**
	 * Pads a one-digit number with a zero, so 7 becomes "07" and 12 stays "12".
	 */
	private String format(int x){
		String s = ""+x;
		if(s.length()==1)
			s = "0"+s;
		return s;
	}
	/**
	 * One handler serves both buttons and tells them apart by view id.
	 */
	class ClickHandler implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.save){
				StringBuffer sb = new StringBuffer();
				// DatePicker months run 0-11, hence the +1: January gives getMonth() 0 and is
				// written as "01".
				sb.append(datePicker.getYear()).append("-")
				  .append(format((datePicker.getMonth()+1))).append("-")
				  .append(format(datePicker.getDayOfMonth()));
				sb.append(" ")
				  .append(format(timePicker.getCurrentHour()))
				  .append(":")
				  .append(format(timePicker.getCurrentMinute()));
				Intent intent = new Intent();
				intent.putExtra("time", sb.toString());
				DateActivity.this.setResult(20, intent);
				DateActivity.this.finish();
			}
			else{
				// Any view other than save, including cancle, closes the screen without setting a
				// result.
				DateActivity.this.finish();
			}
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Seconds keep whatever c held before, but the minute-precision format below drops them.
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		intent.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()));
	}
	@Override
	protected void onResume() {
		super.onResume();
		c = Calendar.getInstance();
		intent = getIntent();
		try {
			// This repeats the onCreate setup with the "time" extra, which onPause keeps at the
			// user's selection, so a resume shows the time picked before it.
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(intent.getStringExtra("time"));
			c.setTime(d);
			datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
				
				}
			});
			timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		} catch (ParseException e) {
			e.printStackTrace();
		}
			}
}
