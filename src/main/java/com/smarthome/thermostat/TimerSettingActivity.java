/*
 * Edits one thermostat timer, chosen by the "id" extra, as four list rows: time, action, weekdays
 * and date. getData loads the timer from SmartHomeSimpleActivity.Timer_db, or builds a new
 * SwitchTimer, into myTimer and builds the row maps. Each row's picker or sub-activity edits
 * myTimer, rewrites that row's "iteminfo" and posts message 1 to mHandler, which re-attaches the
 * adapter. Choosing weekdays clears the date and choosing a date clears the weekdays. Only the OK
 * button writes myTimer to Timer_db; the options menu deletes the timer instead.
 */
package com.smarthome.thermostat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import com.smarthome.thermostat.Timer.SwitchTimer;
import com.smarthome.thermostat.Timer.Timer;
import com.smarthome.thermostat.Utils.publicValues;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerSettingActivity extends Activity {
	SimpleAdapter adapter;
	private List<Map<String, Object>> mData;
	private ListView listview;
	/**
	 * Key of the timer in Timer_db, read from the launching intent; the OK button refuses to save
	 * when it is 100 or more.
	 */
	int   id = 0;
	int   row = 0;
	private static final int REQUEST_SET_WEEK   = 2;
	private static final int REQUEST_SET_ACTION = 3;
	/**
	 * Working copy that every handler edits; nothing reaches Timer_db until OK is pressed.
	 */
	private Timer myTimer;
	Intent mIntent;
	private static final int ID_TIMEPICKER = 0;
	private static final int ID_DATEPICKER = 1;
	private int hour;//保存創建選項時的小時
	private int minute;//保存創建選項時的分鐘
	private int year;//保存創建選項時的年
	private int mon;//保存創建選項時的月
	private int day;//保存創建選項時的日
	private static final int DEL_ALARM = Menu.FIRST;
	 
    private TimePickerDialog.OnTimeSetListener timeSetListener =
    	new TimePickerDialog.OnTimeSetListener() {
	          public void onTimeSet(TimePicker timePicker, int hour, int min) {
	              int time;
	              // Time is packed as hour*256+minute, so 7:30 becomes 1822, and it unpacks as
	              // (1822/256)%256 = 7 and 1822%256 = 30.
	              time = hour * 256 + min;
	              myTimer.setTime(time);
	              // The row map is taken out, changed and put back at the same index, so the order
	              // of the four rows stays fixed.
	              Map<String, Object> map = mData.get(0);
	              mData.remove(0);
					int hours = (myTimer.getTime() / 256) % 256;
					int mins = myTimer.getTime() % 256;

					String info = String.format("%02d:%02d", hours,mins);
					map.put("iteminfo", info);
				mData.add(0, map);

				
				// Message 1 makes mHandler re-attach the adapter so the changed row text is shown.
				Message message = new Message();
				message.what = 1; 
				mHandler.sendMessage(message);
	          }
	      };
	    
	      
    private DatePickerDialog.OnDateSetListener dateSetListener =
    	new DatePickerDialog.OnDateSetListener() {
	          public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
	              int date;
	              // Packs year*65536 + month*256 + day, with the month zero-based as DatePicker
	              // gives it, which is why the display adds 1 to it.
	              date = year * 65536 + monthOfYear * 256 + dayOfMonth;
	              myTimer.setDate(date);
	              // A one-off date and a weekday repeat exclude each other, so setting a date
	              // clears the weekday mask and then blanks the week row.
	              myTimer.setWeekday(0);
	              Map<String, Object> map = mData.get(3);
	              mData.remove(3);
	              int mons = (myTimer.getDate() / 256) % 256;
					int days = myTimer.getDate() % 256;
					String info="";
				// A day of 0 means no date is set, and the row is left empty.
				if ((days != 0)&&(mons>=0)){	
					info = String.format("%02d-%02d", mons+1,days);
				}
				map.put("iteminfo", info);
				mData.add(3, map);
				
				map = mData.get(2);
				mData.remove(2);
				info =  "";
				
				map.put("iteminfo", info);
				mData.add(2, map); 
				
				Message message = new Message();
				message.what = 1; 
				mHandler.sendMessage(message);
	          }
	      };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timer_setting);
        mIntent=this.getIntent();
		Bundle bundle = mIntent.getExtras();
		id = bundle.getInt("id");
		row = bundle.getInt("row");
		// getData also sets myTimer, so it has to run before any listener below can use the timer.
		mData = getData(id);
		listview = (ListView) findViewById(R.id.weeks);
		adapter = new SimpleAdapter(this,
				mData, 
				R.layout.timer_setting_item,
				new String[] { "itemname", "iteminfo", "itemimg"},     
                new int[] { R.id.alarmSeting_top,R.id.alarmSeting_bottom, R.id.alarmSeting_img } );
	    listview.setAdapter(adapter);
		
	    listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A long press acts only on the date row, where it offers to clear the date and
				// consumes the press, so the date picker doesn't open as well.
				switch(position){
				// A long press acts only on the date row, where it offers to clear the date and
				// consumes the press so the date picker does not open as well.
				case 3: 
					DeleteDialog(); 
					return true;
	    			default:
	    				break;
				}
				return false;
			}
	    	 
	     });
	    
		listview.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Calendar c = Calendar.getInstance();
	    			switch(position){
				case 0:
					// The current time is stored for onCreateDialog to use as the picker's start
					// value.
					hour = c.get(Calendar.HOUR_OF_DAY);
					minute = c.get(Calendar.MINUTE);
					showDialog(ID_TIMEPICKER);
					break;
				case 1: 
					{
					// The current action and set temperature go to setTimerAction, and the answer
					// comes back in onActivityResult under REQUEST_SET_ACTION.
					Intent intent = new Intent(TimerSettingActivity.this, setTimerAction.class);
					Bundle bundle = new Bundle();
					bundle.putInt("action", myTimer.getAction());
					bundle.putInt("temp", myTimer.getSettemp());
					intent.putExtras(bundle);
					startActivityForResult(intent,REQUEST_SET_ACTION);
					}
		    		break;
				case 2: 
					{
		    		Intent intent = new Intent(TimerSettingActivity.this, setWeekDay.class);
		    		Bundle bundle = new Bundle();
		    		bundle.putInt("weekday", myTimer.getWeekday());
		    		intent.putExtras(bundle);
					startActivityForResult(intent,REQUEST_SET_WEEK);
					}
	    		break;
				case 3: 
					year = c.get(Calendar.YEAR);// 返回年份保存到變量year 中
					mon = c.get(Calendar.MONTH);// 返回月份保存到變量month 中
					day = c.get(Calendar.DAY_OF_MONTH);// 返回日期保存到變量day 中
					showDialog(ID_DATEPICKER);
					break;

            	default: 
           
            }	
			}
		});
		
		Button btnok = (Button) findViewById(R.id.weekok);
		Button btncancel = (Button) findViewById(R.id.weekcancel);
		btnok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {	
				// 100 or more is treated as a full timer table, and a toast is shown instead of
				// saving.
				if(id>=100){
					Toast.makeText(				
							TimerSettingActivity.this,getResources().getText(R.string.timer_full).toString(),
							Toast.LENGTH_SHORT).show();		
				}else{
					int time,date;
					Calendar c = Calendar.getInstance();
					// The current time is packed the same way as the timer's time so the two can
					// be compared as plain ints.
					time = c.get(Calendar.HOUR_OF_DAY)*256 + c.get(Calendar.MINUTE);
					// The test is strictly greater, so a timer set to the current minute or
					// earlier is dated tomorrow; a 7:30 timer (1822) at 8:00 (2048) gets
					// tomorrow's date.
					if (myTimer.getTime() > time){
						// This default date holds month*256+day with no year part, unlike the
						// value the date picker stores.
						date = c.get(Calendar.MONTH)*256 + c.get(Calendar.DATE);//如果设定时间大于当前时间就激活当天
					}
					else{
						c.add(Calendar.DAY_OF_MONTH,1);//加一天
						date = c.get(Calendar.MONTH)*256 + c.get(Calendar.DATE);//否则激活明天
					}
					// A default date is filled in only when none of the seven day bits is set and
					// no date was chosen.
					if (((myTimer.getWeekday()&0x7f)==0) && (myTimer.getDate()==0)){
						myTimer.setDate(date);
					}
					
					if ((myTimer.getWeekday()==0) && (myTimer.getDate()==0)){
						Toast.makeText(				
								TimerSettingActivity.this,R.string.weekdatatip,
								1000).show();		
					}else{
						// The timer is enabled, then inserted when Timer_db has no entry for this
						// id and updated otherwise.
						myTimer.Enable(1);
						if(SmartHomeSimpleActivity.Timer_db.getValue(id)==null){
							SmartHomeSimpleActivity.Timer_db.insert(myTimer);
						}else{					
							SmartHomeSimpleActivity.Timer_db.update(id 
									, myTimer);					
						}
						
						
						myTimer.getSettemp();
						// myTimer is reloaded from Timer_db right after the write.
						myTimer = SmartHomeSimpleActivity.Timer_db.getValue(id);

						myTimer.getSettemp();
						finish();
					}					
				}
	    	}});
		
		btncancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Cancel returns the launching intent unchanged with RESULT_CANCELED and writes
				// nothing to Timer_db.
				TimerSettingActivity.this.setResult(RESULT_CANCELED,mIntent);	
				finish();
	    	}});
    }

    private void DeleteDialog()
	{
    	//Add the dialog to confirm the change
		new AlertDialog.Builder(TimerSettingActivity.this)
				.setTitle(R.string.alarmsetting_deletedate)
				.setMessage(R.string.alarmsetting_ask)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								Map<String, Object> map = mData.get(3);
								mData.remove(3);
								
								String info =  "";
								// Date 0 is the "no date" value that getData and the date listener
								// show as an empty row.
								myTimer.setDate(0);
								map.put("iteminfo", info);
							mData.add(3, map);

								Message message = new Message();
								message.what = 1; 
							mHandler.sendMessage(message);
							}
						}).setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog=null;
    	// Android calls onCreateDialog only the first time each id is shown and reuses that dialog
    	// afterwards, so the stored hour, minute, year, mon and day set the start values only on
    	// first opening.
    	switch(id){
    	case ID_TIMEPICKER:
     	    dialog = new TimePickerDialog(
	              this, 
	              timeSetListener  , hour, minute, true);
    		break;
    	case ID_DATEPICKER:
     	    dialog = new DatePickerDialog(
	              this, 
	              dateSetListener  , year,mon,day);
    		break;
    	}
    	
		return dialog;
     } 
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Map<String, Object> map;
		String info;

		switch (requestCode) {

		case REQUEST_SET_WEEK: {
			if (resultCode == RESULT_OK) {
				int week;

				Bundle bundle = data.getExtras();

				week = bundle.getInt("weekday");
				// A weekday choice clears any one-off date and blanks the date row, the reverse of
				// the date listener.
				myTimer.setWeekday(week);
				myTimer.setDate(0);

				map = mData.get(2);
				mData.remove(2);

				info =  getWeekStr(this , week);
				map.put("iteminfo", info);
			mData.add(2, map);
				
				map = mData.get(3);
				mData.remove(3);
				info =  "";
				
				map.put("iteminfo", info);
				mData.add(3, map); 
				
				Message message = new Message();
				message.what = 1; 
				mHandler.sendMessage(message);

			}
		}
			break;	
		case REQUEST_SET_ACTION: {
			if (resultCode == RESULT_OK) {
				int action,temp;

				Bundle bundle = data.getExtras();

				action = bundle.getInt("action");
				temp = bundle.getInt("temp");
				
				myTimer.setAction(action);
				myTimer.setSettemp(temp);

				String strOn = getResources().getText(R.string.action_on).toString();
				String strOff = getResources().getText(R.string.action_off).toString();
				String strTemp = getResources().getText(R.string.temp).toString();
				// Action 0 shows the "off" text; any other value shows "on" with the temperature
				// text and value.
				info = myTimer.getAction()==0? strOff:(strOn +" "+strTemp+temp);
				
				map = mData.get(1);
				mData.remove(1);
				
				map.put("iteminfo", info);
				mData.add(1, map);
				
				Message message = new Message();
				message.what = 1; 
				mHandler.sendMessage(message);

			}
		}
			break;	
			
		default:
			break;
		}

	}
	
	//將byte型數據轉成日期字符串
			public static String getWeekStr(Context ctx , int week){
				// Adds the day names in order, Sunday for bit 0 through Saturday for bit 6, with
				// no separator; week 65 (bits 0 and 6) gives the Sunday text then the Saturday
				// text, and 0 gives an empty string.
				String weekString = "";
				if ((week & 1) > 0)
					weekString = weekString + ctx.getResources().getText(R.string.alarmsetting_sun).toString();
				if ((week & 2) > 0)
					weekString = weekString + ctx.getResources().getText(R.string.alarmsetting_mon).toString();
				if ((week & 4) > 0)
					weekString = weekString + ctx.getResources().getText(R.string.alarmsetting_tues).toString();
				if ((week & 8) > 0)
					weekString = weekString + ctx.getResources().getText(R.string.alarmsetting_wed).toString();
				if ((week & 16) > 0)
					weekString = weekString + ctx.getResources().getText(R.string.alarmsetting_thur).toString();
				if ((week & 32) > 0)
					weekString = weekString + ctx.getResources().getText(R.string.alarmsetting_fri).toString();
				if ((week & 64) > 0)
					weekString = weekString + ctx.getResources().getText(R.string.alarmsetting_sat).toString();
				return weekString;
			}

    
    private List<Map<String, Object>> getData(int id) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	    String info;

		// A new timer takes this id, device id 0 and publicValues.MAIN_OFF_CODE as its code.
		if(SmartHomeSimpleActivity.Timer_db.getValue(id)==null){
			myTimer = new SwitchTimer();
			myTimer.setID(id);
			//################添加从哪一个设备添加的设定#######################
			myTimer.setDeviceid(0);
			myTimer.setCode(publicValues.MAIN_OFF_CODE);
		}else{
			myTimer = SmartHomeSimpleActivity.Timer_db.getValue(id);				
		}
		String item[] = {	
				getResources().getText(R.string.alarmsetting_time).toString(),	
				getResources().getText(R.string.alarmsetting_action).toString(),
				getResources().getText(R.string.alarmsetting_week).toString(),
				getResources().getText(R.string.alarmsetting_date).toString()
				};
        // Rows are built in the fixed order time, action, week, date, and the click handlers and
        // result handlers depend on these indexes 0 to 3.
        for (int i = 0; i < 4; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("itemname", item[i]);

            if(i==0){
				int hour = (myTimer.getTime() / 256) % 256;
				int min = myTimer.getTime() % 256;

				info = String.format("%02d:%02d", hour,min);
				map.put("iteminfo", info);
  
        }else if(i==1){
        		int action = myTimer.getAction();
				String strOn = getResources().getText(R.string.action_on).toString();
				String strOff = getResources().getText(R.string.action_off).toString();
				String strTemp = getResources().getText(R.string.temp).toString();
				int temp = myTimer.getSettemp();
				// In this list only action 1 counts as on, and the on text here has no spaces,
				// unlike the text built in onActivityResult.
				info = action==1? (strOn +strTemp + temp):strOff;			
				map.put("iteminfo", info);
        }else if(i==2){
        		int week = myTimer.getWeekday();
				String weekString = "";
				// Same bit-to-day mapping as getWeekStr, built here with this activity's
				// resources.
				if ((week & 1) > 0)
					weekString = weekString + getResources().getText(R.string.alarmsetting_sun).toString();
				if ((week & 2) > 0)
					weekString = weekString + getResources().getText(R.string.alarmsetting_mon).toString();
				if ((week & 4) > 0)
					weekString = weekString + getResources().getText(R.string.alarmsetting_tues).toString();
				if ((week & 8) > 0)
					weekString = weekString + getResources().getText(R.string.alarmsetting_wed).toString();
				if ((week & 16) > 0)
					weekString = weekString + getResources().getText(R.string.alarmsetting_thur).toString();
				if ((week & 32) > 0)
					weekString = weekString + getResources().getText(R.string.alarmsetting_fri).toString();
				if ((week & 64) > 0)
					weekString = weekString + getResources().getText(R.string.alarmsetting_sat).toString();
				info = weekString;
				map.put("iteminfo", info);

        }
        else if(i==3){
        		int mons = (myTimer.getDate() / 256) % 256;
				int days = myTimer.getDate() % 256;
				
				if ((days != 0)&&(mons>=0)){	
					info = String.format("%02d-%02d", mons+1,days);
				}else {
					info = "";				
				}				
				map.put("iteminfo", info);
  
        }
			map.put("itemimg",R.drawable.arrow_down_float);
            list.add(map);
        }
		return list;
	} 
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    		// The only menu entry, which deletes this timer.
    		menu.add(0, DEL_ALARM, 0, getResources().getText(R.string.alarmsetting_delete).toString());

		return true;
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle;
   		switch (item.getItemId()) {  				
			case DEL_ALARM:
					myTimer.Delete();
					// The timer is removed from Timer_db, and the caller gets RESULT_OK with the
					// id and mode 0 to show that it was deleted.
					SmartHomeSimpleActivity.Timer_db.delete(id);
   				bundle=new Bundle();	    			
	    			bundle.putInt("id", id);
	    			bundle.putInt("mode", 0);//删除定时
	    			
    				mIntent.putExtras(bundle);
    				
				setResult(RESULT_OK,mIntent);
	    			finish();
				finish();
				return true;
		}
		return false;
	}
 
  /**
   * Runs on the main thread; message 1 re-attaches the adapter and redraws the list after any
   * row's "iteminfo" changes.
   */
  private final Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
          switch (msg.what) {
              case 1:
      			listview.setAdapter(adapter);					
      			listview.invalidateViews();
                break;

          }
      }
  };
}
