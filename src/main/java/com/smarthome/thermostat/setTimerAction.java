/*
 * Edits a timer's action and target temperature, which arrive as the "action" and "temp" extras
 * and go back in the result intent. The toggle, the plus and minus buttons and the seek bar all
 * change the fields action and temp. updataView then copies both fields back onto every widget. OK
 * returns RESULT_OK with the current values, and cancel returns RESULT_CANCELED.
 */
package com.smarthome.thermostat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smarthome.thermostat.Utils.publicValues;

public class setTimerAction extends Activity {
	private Intent mIntent;
	/**
	 * 0 means off and any other value on; the toggle only ever stores 0 or 1.
	 */
	private int action = 0;
	/**
	 * Kept between 0 and publicValues.TempMax by the buttons and by the seek bar's maximum.
	 */
	private int temp = 0;
	private TextView tv_targetTemp,tv_targetTemp1;
	private Button btn_add,btn_min;
	private ToggleButton onoffTogbtn;	
	private Typeface typeFace;
	private SeekBar mySeekBarTemp;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_temperature);
        mIntent=this.getIntent();
		Bundle bundle = mIntent.getExtras();
		action = bundle.getInt("action");
		temp = bundle.getInt("temp");

		InitControls();
		updataView();

    }
    
	private void InitControls() {
	
		tv_targetTemp = (TextView) findViewById(R.id.tv_tragetTemp);
		tv_targetTemp1 = (TextView) findViewById(R.id.tv_tragetTemp1);
		typeFace =Typeface.createFromAsset(getAssets(),"fonts/led.ttf");
		tv_targetTemp.setTypeface(typeFace);		
		tv_targetTemp1.setTypeface(typeFace);		

		onoffTogbtn = (ToggleButton) findViewById(R.id.toggleButton_onoff);
		onoffTogbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onoffTogbtn.isChecked()) {
					action = 1;
					updataView();
				} else {
					action = 0;
					updataView();
				}
			}
		});

		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The plus button stops at publicValues.TempMax, the same value used as the seek
				// bar's maximum.
				if (temp < publicValues.TempMax) {
					temp++;
					updataView();
				}
			}
		});

		btn_min = (Button) findViewById(R.id.btn_min);
		btn_min.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (temp > 0) {
					temp--;
					updataView();
				}
			}
		});
		
		mySeekBarTemp = (SeekBar) findViewById(R.id.seekBar1);
		mySeekBarTemp.setMax(publicValues.TempMax);
		mySeekBarTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Dragging changes temp directly but only updates the text field, since
						// the bar already shows the new value.
						temp = progress;
						tv_targetTemp.setText(temp + "");
					}
				});

		
		Button btnok = (Button) findViewById(R.id.back);
		Button btncancel = (Button) findViewById(R.id.cancel);
		btnok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
   				// The result carries the same keys it was started with, which is what
   				// TimerSettingActivity reads back.
   				bundle.putInt("action",action);
   				bundle.putInt("temp",temp);
   				mIntent.putExtras(bundle);
   				
   				setTimerAction.this.setResult(Activity.RESULT_OK, mIntent);
				finish();
	    	}});
		
		btncancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				setTimerAction.this.setResult(RESULT_CANCELED,mIntent);
				finish();
	    	}});


	}

	private void updataView() {

		// When off, the temperature controls are disabled so that only an on timer can have its
		// temperature changed.
		if (action == 0) {
			onoffTogbtn.setChecked(false);
			mySeekBarTemp.setEnabled(false);
			btn_min.setBackgroundResource(R.drawable.btn_min);
			btn_add.setBackgroundResource(R.drawable.btn_add);
			btn_min.setEnabled(false);
			btn_add.setEnabled(false);
		} else {
			onoffTogbtn.setChecked(true);
			mySeekBarTemp.setEnabled(true);
			btn_min.setBackgroundResource(R.drawable.mingray);
			btn_add.setBackgroundResource(R.drawable.addgray);
			btn_min.setEnabled(true);
			btn_add.setEnabled(true);
		}

		
		tv_targetTemp.setText(temp + "");
		// SeekBar limits progress to its maximum, and a changed progress calls onProgressChanged,
		// so an incoming temp above TempMax gets cut down to TempMax here.
		mySeekBarTemp.setProgress(temp);
		
	}



}
