/*
 * Watches the accelerometer and decides every two seconds whether the device has moved long enough
 * to report it. onSensorChanged sets posChanged when the sideways or lengthwise reading is above
 * 1. The timer task runs on the Timer's own thread, turns those flags into counts, and posts the
 * result to a Handler that shows a crouton. The sensor listener and the timer start in onCreate
 * and stop in onDestroy, together with the media player prepared there.
 */
package com.veltanex.alym.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.tools.D;
import com.veltanex.alym.tools.MapLocationProxy;
import com.veltanex.alym.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SensorEventActivity extends BaseHttpActivity implements SensorEventListener {
	
	
	/**
	 * Messages from the timer task to mHandler. A stop means there were too few moving ticks, and
	 * a change means there were enough.
	 */
	private static final int EVENT_POS_STOP = 1;
	private static final int EVENT_POS_CHANGED = 2;
	
	private SensorManager mSensorManager;
	
	private TextView lateralView;
	private TextView longitudinalView;
	private TextView verticalView;
	
	private Timer timer;
	
	/**
	 * continuedCount counts ticks that had movement, and pausedCount counts the quiet ticks that
	 * follow them.
	 */
	private int continuedCount;
	private int pausedCount;
	
	private boolean posChanged;
	
	private Handler mHandler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_event);
		
		lateralView = (TextView) super.findViewById(R.id.lateral);
		longitudinalView = (TextView) super.findViewById(R.id.longitudinal);
		verticalView = (TextView) super.findViewById(R.id.vertical);
		
		// 获得传描器管理对象
		mSensorManager = (SensorManager) super.getSystemService(Context.SENSOR_SERVICE);
		// Registers this activity for accelerometer events at the normal rate; onDestroy
		// unregisters it.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		bindHanlder();
		resetCounter();
		// Timer(true) runs the task on a daemon thread. The task field is set when the object is
		// built, so it already exists when it is scheduled here.
		timer = new Timer(true);
		// 触发事件的任务每过2秒钟执行一次
		// schedule(TimerTask task, long delay, long period)
		// task – 所要安排的任务。
		// delay - 执行任务前的延迟时间，单位是毫秒。
		// period - 执行各后续任务之间的时间间隔，单位是毫秒。
		timer.schedule(task, 2000, 2000);
		
		initBeepVoice();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts location updates each time the screen resumes.
		MapLocationProxy.getInstance().startLocation(mContext);
	}
	
	public void onEvent(String event){
		
	}
	
	private void resetCounter(){
		continuedCount  = 0;
		pausedCount = 0;
		posChanged = false;
	}
	
	/**
	 * Back presses are ignored, so the back key does not leave this screen.
	 */
	@Override
	public void onBackPressed() {
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSensorManager.unregisterListener(this);
		timer.cancel();
		mediaPlayer.release();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		D.loge("onAccuracyChanged:" + accuracy);
		
	}

	private void bindHanlder() {
		// Created on the main thread in onCreate, so crouton messages sent from the timer thread
		// are handled on the UI thread.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case EVENT_POS_STOP:
					UiUtils.showCrouton(getActivity(), "just a joke", Style.INFO);
					break;
				case EVENT_POS_CHANGED:
					UiUtils.showCrouton(getActivity(), "ao ao, you moved the device",
							Style.CONFIRM);
					break;
				default:
					break;
				}
			};
		};
	}
	
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		float X_lateral = Math.abs(sensorEvent.values[0]);
		float Y_longitudinal = Math.abs(sensorEvent.values[1]);
		float Z_vertical = Math.abs(sensorEvent.values[2]);

		// Only X and Y count as movement; Z is displayed but never sets the flag. The flag stays
		// set until the timer task clears it on its next tick.
		if ((X_lateral > 1 || Y_longitudinal > 1)) {
	        //疑似移动
			lateralView.setText("X:" + X_lateral);
			longitudinalView.setText("Y:" + Y_longitudinal);
			verticalView.setText("Z:" + Z_vertical);
			posChanged = true;
		}
	}
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			D.logi("continuedCount:," + continuedCount + "pausedCount:" + pausedCount);
			// Example: movement in six ticks in a row gives continuedCount 6. Two quiet ticks then
			// make pausedCount 2, and because 6 > 5, EVENT_POS_CHANGED is sent; five moving ticks
			// would send EVENT_POS_STOP. Quiet ticks before any movement change nothing, because
			// continuedCount is still 0.
			if (posChanged) {
				continuedCount++;
				pausedCount = 0;
			} else {
				if (continuedCount != 0) {
					pausedCount++;
					if (pausedCount == 2) {
						// 暂停移动，判断连续移动的计数是否>5
						if (continuedCount > 5) {
							mHandler.sendEmptyMessage(EVENT_POS_CHANGED);
						}else{
							mHandler.sendEmptyMessage(EVENT_POS_STOP);
						}
						// Starts the next detection from zero after either message.
						resetCounter();
					}
				}
			}


			// Cleared after every tick, so the next tick sees only readings from the following two
			// seconds.
			posChanged = false;
		}
	};
	private MediaPlayer mediaPlayer;
	/**
	 * Prepares the raw open sound for playback on the music stream at full volume. An IOException
	 * is only logged.
	 */
	private void initBeepVoice() {
		final float BEEP_VOLUME = 1.00f;
		
		mediaPlayer = new MediaPlayer();  
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
  
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
  
            @Override  
            public void onPrepared(MediaPlayer mp) {  
            }  
        });  
  
        AssetFileDescriptor file = super.getResources().openRawResourceFd(  
                R.raw.open);  
        try {  
            mediaPlayer.setDataSource(file.getFileDescriptor(),  
                    file.getStartOffset(), file.getLength());  
            // The descriptor is closed once the player has its data source.
            file.close();  
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);  
            mediaPlayer.prepare();  
        } catch (IOException e) {  
        	D.loge(e.getMessage() + "");
        }
	}
}
