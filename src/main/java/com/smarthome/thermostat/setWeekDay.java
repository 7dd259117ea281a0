/*
 * Shows a seven-row checklist of weekdays for editing a weekday bitmask passed in the intent extra
 * "weekday". Each row click flips both that row's check icon and its bit in the mask, then posts a
 * message to mHandler, which redraws the list. OK returns the edited mask in the same intent with
 * RESULT_OK. Cancel returns RESULT_CANCELED with the intent as it arrived.
 */
package com.smarthome.thermostat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class setWeekDay extends Activity {
	
	private ListView listview;
	private TextView titleview;
    /**
     * Bit i marks row i as selected, with row 0 as Sunday and row 6 as Saturday; for example, 65
     * (bits 0 and 6) checks Sunday and Saturday.
     */
    int weekday;	
    Intent mIntent;
    private List<Map<String, Object>> mData; 
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timer_setting);
	    titleview =(TextView)findViewById(R.id.textView_title);
		titleview.setText(R.string.weekdaysetting);
		mIntent=getIntent();
		// The starting intent must carry extras; a missing key gives 0, so every day starts
		// unchecked.
		weekday = mIntent.getExtras().getInt("weekday");
	    // mData must be built after weekday is read, because getData reads the mask.
	    mData = getData();
		listview =(ListView)findViewById(R.id.weeks);
	    SimpleAdapter adapter = new SimpleAdapter(this, mData, R.layout.set_weekday, new String[] {"weekdayname", "weekonoff"}, new int[] {R.id.weekdayname, R.id.weekonoff});
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				Map<String, Object> map = mData.get(position);
				mData.remove(position);
				// The drawable ID tells the row's current state. The icon and the bit are toggled
				// together so that they stay in step.
				if((Integer)map.get("weekonoff") == R.drawable.btn_check_on){
					map.put("weekonoff", R.drawable.btn_check_off);
				}else{
					map.put("weekonoff", R.drawable.btn_check_on);
				}
				// toggle the bit of the selected day
				weekday ^= 1 << position;
				// The same map is put back at its old index, so the row order does not change.
				mData.add(position, map);
				// send handler message
				Message message = new Message();
				// What code 1 is the only code mHandler handles; it redraws the rows from mData.
				message.what = 1;
				mHandler.sendMessage(message);
			}});
		Button btnok = (Button) findViewById(R.id.weekok);
		Button btncancel = (Button) findViewById(R.id.weekcancel);
		btnok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
			    bundle.putInt("weekday",weekday);
				mIntent.putExtras(bundle);
				setWeekDay.this.setResult(RESULT_OK,mIntent);
				setWeekDay.this.finish();
			}});
		btncancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The intent still holds the mask it arrived with, since only OK writes the edited
				// value.
				setWeekDay.this.setResult(RESULT_CANCELED,mIntent);
		    	setWeekDay.this.finish();
			}});
	}
    private List<Map<String, Object>> getData() {      
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();   
        // Every entry is overwritten below from string resources, so the shown names always come
        // from resources.
        String [] week={"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
        week[0]=getResources().getText(R.string.alarmsetting_sun).toString();
        week[1]=getResources().getText(R.string.alarmsetting_mon).toString();
        week[2]=getResources().getText(R.string.alarmsetting_tues).toString();
        week[3]=getResources().getText(R.string.alarmsetting_wed).toString();
        week[4]=getResources().getText(R.string.alarmsetting_thur).toString();
        week[5]=getResources().getText(R.string.alarmsetting_fri).toString();
        week[6]=getResources().getText(R.string.alarmsetting_sat).toString();
        for (int i=0;i<7;i++)
        { 
            Map<String, Object> map = new HashMap<String, Object>();  
            map.put("weekdayname", week[i]); 
            // temp is the mask bit for day i: 1, 2, 4 and so on up to 64 for i = 6.
            int temp=1;
            temp<<=i;
            if(( weekday& temp)>0)
            {
            	map.put("weekonoff", R.drawable.btn_check_on);   
            }
            else
            {
            	map.put("weekonoff", R.drawable.btn_check_off);              	
            }
            list.add(map); 
        }      
        return list;                       
    }  	
	/**
	 * Created along with the activity and bound to the thread that constructs it; list clicks
	 * reach it through sendMessage.
	 */
	private final Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {   
	            case 1:
	            	listview.invalidateViews();
	            	break;
	            }
	        }
    };
}
