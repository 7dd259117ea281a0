/*
 * Shows the thermostat's stored timers as a list and lets the user add, edit, enable, delete or
 * clear them. Rows are built by getData from Timer_db into mData, and MyAdapter draws each row
 * from mData by position. Every change (returning from TimerSettingActivity, a delete, a clear, or
 * the thermostat broadcast) reloads through updataListview. That method posts UPDATA_LIST to
 * mHandler, which rebuilds mData and redraws the list. Adding or deleting needs
 * ThermostatActivity.myConnect to report a status of 1 or more; the checkbox only writes to the
 * database.
 */
package com.smarthome.thermostat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.thermostat.Buletooth.BtSend;
import com.smarthome.thermostat.Buletooth.ProssData;
import com.smarthome.thermostat.Timer.SwitchTimer;
import com.smarthome.thermostat.Timer.Timer;
import com.smarthome.thermostat.Utils.publicValues;
import com.smarthome.thermostat.database.TimeDBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartHomeSimpleActivity extends Activity{
	/**
	 * Static so every instance of this activity shares it; onCreate replaces it with a new helper
	 * each time the activity is created.
	 */
	public static TimeDBHelper 			Timer_db;
	public static ProssData 			myProssData;
    private ListView 					listview;
    private Button 						back;
    private Button 						addTimerbtn;
    private List<Map<String, Object>> 	mData;
    /**
     * Localized labels stored in each row's "action" entry; getView compares against action_on to
     * choose the on or off look.
     */
    private String						action_on;
    private String						action_off;
    private MyBroadcastReciver			myReceiver;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_timer);
		action_on=getResources().getText(R.string.action_on).toString();
		action_off=getResources().getText(R.string.action_off).toString();
		// Must exist before initUIControls, because getData reads it while building the first
		// list.
		Timer_db = new TimeDBHelper(this);
    	initUIControls();
    									//注册广播接收类 
    	IntentFilter intentFilter = new IntentFilter(); 
    	// Registered here and unregistered in onDestroy; any broadcast with this action reloads
    	// the list.
    	intentFilter.addAction("com.wt.thermostat.broadcast"); 
    	myReceiver = new MyBroadcastReciver();
    	registerReceiver(myReceiver, intentFilter);  
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	
	private void initUIControls() {
		listview = (ListView) findViewById(R.id.listView_show);     //listView控件
        mData = getData();
        MyAdapter adapter = new MyAdapter(this);                    //新建适配器
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The row position indexes mData, not the adapter, so mData must still match what
				// is on screen when the click arrives.
				String _id = (String) mData.get(arg2).get("id");          //在每次获取点击的item时将对应的id存到Intent里随之传到下一个Activity中
				int TimerID = Integer.parseInt(_id);
				Intent newintent=new Intent(SmartHomeSimpleActivity.this,TimerSettingActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("id",TimerID);
				// The row position is passed along with the id; the add button always sends row 0.
				bundle.putInt("row",arg2);
				newintent.putExtras(bundle);
				startActivityForResult(newintent,publicValues.REQUEST_TIMER_RETURN);
			}
        });		
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
        		String _id = (String) mData.get(arg2).get("id");          //长按时弹出删除对应定时器的确认框
        		int TimerID = Integer.parseInt(_id);
				DeleteDialog(TimerID);
        		return true;
        	}
        });
        
		addTimerbtn=(Button)findViewById(R.id.button_timer);
    	addTimerbtn.setOnClickListener(new Button.OnClickListener()
    	{
			public void onClick(View v) {
				if (ThermostatActivity.myConnect.getConnectStatus()>=1)
				{
					int i=0;
					// Scans ids upward from 0 and stops at the first free one. With ids 0, 1 and 3
					// stored, i ends at 2, so gaps are reused before new ids.
					while (Timer_db.getValue(i) != null)
						i++;
					// Ids 0 to 99 are allowed; a scan that reaches 100 shows the list-full toast
					// instead.
					if (i < 100)
					{
						Intent newintent=new Intent(SmartHomeSimpleActivity.this,com.smarthome.thermostat.TimerSettingActivity.class);
						Bundle bundle=new Bundle();
						bundle.putInt("id",i);
						bundle.putInt("row",0);
						newintent.putExtras(bundle);
						startActivityForResult(newintent,publicValues.REQUEST_TIMER_RETURN);
					}
					else
						Toast.makeText(SmartHomeSimpleActivity.this,getResources().getText(R.string.timer_full).toString(), Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(SmartHomeSimpleActivity.this,R.string.not_connected, Toast.LENGTH_SHORT).show();				
			}
    	});	
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener()
    	{
			public void onClick(View v)
			{
				SmartHomeSimpleActivity.this.finish();
			}
    	});
	}	
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		switch (requestCode)
		{
			case publicValues.REQUEST_TIMER_RETURN:
		    	// The timer screen stores or deletes with or without a link, so the list is always
		    	// reloaded.
				updataListview();
				break;
			default:
				break;
		}
	}
	private void updataListview()
	{
		// The list is not rebuilt here but by mHandler. A Handler made with no looper argument
		// binds to the thread that builds the activity, so the rebuild runs there.
		Message message = new Message();        //发送消息到主界面UI刷新
		message.what = publicValues.UPDATA_LIST;
		mHandler.sendMessage(message);
	}
	private final Handler mHandler = new Handler() { 
		
        public void handleMessage(Message msg) { 
            switch (msg.what) {                     
            case publicValues.UPDATA_LIST:
				// Replacing mData is enough, since MyAdapter reads mData for its count and every
				// row; invalidateViews then redraws the visible rows.
				mData = getData();
				listview.invalidateViews();
                break;
        }
    }; 
	};
	private void DeleteDialog(int TimerID)       //   删除定时器选择框
	{
		String reser_del=getResources().getText(R.string.dele).toString();
		String reser_suredel=getResources().getText(R.string.suredele).toString();
		String reser_ok=getResources().getText(R.string.ok).toString();
		String reser_cancel=getResources().getText(R.string.cancel).toString();
		new AlertDialog.Builder(this).setTitle(reser_del).setMessage(reser_suredel)
        .setPositiveButton(reser_ok,
            		new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	if (ThermostatActivity.myConnect.getConnectStatus()<1)
        				Toast.makeText(SmartHomeSimpleActivity.this,R.string.not_connected, Toast.LENGTH_SHORT).show();
                	else
                	{
                		// The timer's own Delete runs before its database row is removed, while
                		// the record can still be read.
                		Timer myTimer=Timer_db.getValue(TimerID);
                		myTimer.Delete();
                		Timer_db.delete(TimerID);
                		updataListview();
                	}
                	}
            }).setNegativeButton(reser_cancel,
            		new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                } }).show();
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver{ 
		public void onReceive(Context context, Intent intent) { 
			// Repeats the action check from the registered filter, then reloads the list.
			if (intent.getAction().equals("com.wt.thermostat.broadcast")) 
				updataListview();
		} 
	} 
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);           //引用layout.xml布局文件用到
		}
		public int getCount() {
			return mData.size();
		}
	
		public Object getItem(int position) {
			return null;
		}
	
		public long getItemId(int position) {
			return 0;
		}
	
										//getView方法初始化应用我们自己写的layout.xml布局文件
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled. The holder keeps the child views found when a row is first
			// inflated, so a reused row skips findViewById.
			ViewHolder viewholder = null;
		    if (convertView == null)
		    {   							//引用自己写的layout.xml文件
		    	viewholder = new ViewHolder();
		    	convertView = mInflater.inflate(R.layout.timerlist,null);
		    	viewholder.action = (TextView) convertView.findViewById(R.id.alarm_tex_action);
		    	viewholder.status = (CheckBox) convertView.findViewById(R.id.checkBox_alarm);
		    	viewholder.time = (TextView) convertView.findViewById(R.id.alarm_tex_top);
		    	viewholder.weekday = (TextView) convertView.findViewById(R.id.alarm_tex_center);
		    	viewholder.name = (TextView) convertView.findViewById(R.id.alarm_tex_bottom);
		    	convertView.setTag(viewholder);
		    }
			else{ viewholder = (ViewHolder) convertView.getTag();}		
			
			// A status of 0 clears the box; any other value checks it. getData has already dropped
			// timers whose status is above 1.
			if (((Integer) mData.get(position).get("status")).intValue() == 0)
				viewholder.status.setChecked(false);
			else
				viewholder.status.setChecked(true);	
			viewholder.time.setText((String) mData.get(position).get("time")); //每一个item的time设置值，下同
			viewholder.weekday.setText((String) mData.get(position).get("weekday"));
			// Ids start at 0 but are shown from 1, so timer 0 appears as "1".
			int showid=Integer.parseInt((String) mData.get(position).get("id"));
			showid=showid+1;
			String strTemp=getResources().getText(R.string.temp).toString();
			if (((String) mData.get(position).get("action")).equals(action_on))
				{
				viewholder.action.setBackgroundResource(R.drawable.on);
				// Only "on" timers show the set temperature after the number and the localized
				// temperature label; "off" timers show the number alone.
				viewholder.name.setText(showid+" "+strTemp+mData.get(position).get("temp"));
				}
			else
				{
				viewholder.action.setBackgroundResource(R.drawable.off);
				viewholder.name.setText(showid+"");
				}
			final CheckBox check=viewholder.status;
			// The listener is set again on every bind because a recycled row now belongs to a
			// different position.
			viewholder.status.setOnClickListener(new View.OnClickListener(){     //点击事件，实现点击过后将状态存到数据表中的功能
				public void onClick(View arg0){
        			String _id = (String) mData.get(position).get("id");
        			int TimerID = Integer.parseInt(_id);
        			Timer myTimer=Timer_db.getValue(TimerID);
					if (check.isChecked()) myTimer.Enable(1);
					else myTimer.Enable(0);
					// The new enabled state and the changed value 0 are written back under the
					// timer's own id, then mData is rebuilt from the database.
					myTimer.setChanged(0);
					Timer_db.update(myTimer.getID(), myTimer);
					mData=getData();
					Message message = new Message();
					// Message code 1 goes to mHandler, whose switch reacts only to
					// publicValues.UPDATA_LIST.
					message.what = 1;
					mHandler.sendMessage(message);
				}	
			});
			return convertView;
		}	
	}
	
	public final class ViewHolder{
			public TextView action;
			public CheckBox status;
		    public TextView time;
		    public TextView weekday;
		    public TextView name;
		    
	}
	
	private List<Map<String, Object>> getData() {   //数据填充功能
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Reads the timers stored for device 0; getData adds only those with status 0 or 1.
		List<Timer> alarm_list = Timer_db.getAllInDevice(0);
		for (int i = 0; i < alarm_list.size(); i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			Timer myTimer =alarm_list.get(i);
			if (myTimer.getStatus() > 1)
				continue;
			map.put("id", ""+myTimer.getID());
			map.put("name", myTimer.getName());
			map.put("temp", myTimer.getSettemp());
			map.put("status",myTimer.getStatus());
			// The time packs the hour in the second byte and the minute in the low byte. For time
			// 2590 (0x0A1E): hour = 10, min = 30, giving "10:30".
			int hour = (myTimer.getTime()/256)%256;    		//闹铃时间（时:分）
			int min = myTimer.getTime()%256;
			String tempString = String.format("%02d", hour)+":"+String.format("%02d", min);
			map.put("time", tempString);
			
			// The date uses the same packing, with a zero-based month. For date 773 (0x0305): mon
			// = 3, day = 5, giving "04-05".
			int mon = (myTimer.getDate()/256)%256;    		//闹铃日期（月-日）
			int day = myTimer.getDate()%256;
			tempString = String.format("%02d", mon+1)+"-"+String.format("%02d", day);
			map.put("date", tempString);
			
			int week = myTimer.getWeekday();
			String weekString="";
			// A set day means a one-off date, so the "MM-dd" string goes in the weekday column
			// instead of day names.
			if ((day > 0) && (mon >= 0))
				map.put("weekday", tempString);
			else{
					// Bits 0 to 6 stand for Sunday to Saturday and are added in that order.
					// Weekday 0x41 yields the Sunday label followed by the Saturday label.
					if ((week&0x01) > 0)
						weekString+=getResources().getText(R.string.alarmsetting_sun).toString();
					if ((week&0x02) > 0) 
						weekString+=getResources().getText(R.string.alarmsetting_mon).toString();
					if ((week&0x04) > 0) 						//判断闹铃重复日期
						weekString+=getResources().getText(R.string.alarmsetting_tues).toString();
					if ((week&0x08) > 0)
						weekString+=getResources().getText(R.string.alarmsetting_wed).toString();
					if ((week&0x10) > 0)
						weekString+=getResources().getText(R.string.alarmsetting_thur).toString();
					if ((week&0x20) > 0)
						weekString+=getResources().getText(R.string.alarmsetting_fri).toString();
					if ((week&0x40) > 0)
						weekString+=getResources().getText(R.string.alarmsetting_sat).toString();
					map.put("weekday", weekString);
			}
			if (myTimer.getAction()==1)
				map.put("action",action_on);
			else
				map.put("action",action_off);
			list.add(map);
		}
		return list;
	}	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The only menu entry; its item id 1 is what onOptionsItemSelected sends to ClearTimers.
        menu.add(0, 1, 1, getResources().getString(R.string.clear));
        return true;
    }

    @Override
    public void openOptionsMenu()
    {
        super.openOptionsMenu();
    }
    
    public boolean onOptionsItemSelected(MenuItem item)
    {   
        switch (item.getItemId())
        {
            case 1:
            	ClearTimers();
                break;
        }
        return false;
    }
    public void addTimers(int num)
    {
    	// One timer object is reused for every insert; only its action and time change each pass,
    	// and the weekday and temperature stay the same.
    	Timer myTimer = new SwitchTimer();
    	Calendar rightNow   = Calendar.getInstance();
    	int i;
    	// 255 sets all eight bits, which covers the seven day bits getData reads.
    	myTimer.setWeekday(255);
    	myTimer.setSettemp(40);
    	for(i = 0;i<num;i++)
    	{
    		// Each pass moves one minute later, rolling over the hour and day as the Calendar
    		// does. From 23:59 the next timer is 00:00, stored as 0.
    		rightNow.add(Calendar.MINUTE, 1);//往后推一分钟
    		int hour=rightNow.get(Calendar.HOUR_OF_DAY);
    		int min=rightNow.get(Calendar.MINUTE);
    		// Actions alternate: even passes switch on, odd passes switch off.
    		if (i%2 == 0)
    			myTimer.setAction(1);
    		else
    			myTimer.setAction(0);
    		myTimer.setTime((hour*256)+min);
            // Stops once addnew reports 500 or more; the list is still refreshed after the loop.
            if (Timer_db.addnew(myTimer) >= 500)
            	break;
            // Enable(1) runs after each insert, so it changes the shared object only for the
            // inserts that follow.
            myTimer.Enable(1);
    	}
    	updataListview();
    }
    public void ClearTimers()
    {
		// Sends the clear-all command to the device before the local records are cleared.
		BtSend.sendClearAllTimer(ThermostatActivity.myConnect);
		Timer_db.ClearAll();    //将数据表中所保存的闹铃数据信息全部清除
		updataListview();
    }
}
