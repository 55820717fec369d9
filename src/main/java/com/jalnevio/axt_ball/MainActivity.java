/*
 * Runs the game as an SDL activity and adds Android services around it: two banner ads turned
 * sideways into the strips beside a 1024:768 play area, analytics sessions, and accelerometer
 * tilt. onCreate builds the ads and registers the sensor listener. onPause and onResume pause and
 * resume the ads and the listener, and onDestroy frees the ads and ends the process.
 * onSensorChanged stores the tilt in a static volatile field that getAccelX returns. getDataPath
 * unpacks the bundled asset archive on first use, and it and endProcess reach the activity through
 * SDLActivity's mSingleton.
 */
package com.jalnevio.axt_ball;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.libsdl.app.SDLActivity;

public final class MainActivity extends SDLActivity implements SensorEventListener {
	private AdView leftAd;
	private AdView rightAd;
	
	private SensorManager senSensorManager;
    private Sensor senAccelerometer;

    /**
     * Written in the sensor callback and read through getAccelX, which may run on another thread;
     * volatile makes each new value visible there without locking.
     */
    private static volatile float accel_x = 0;
    /**
     * Display rotation, read once in onCreate; onSensorChanged uses it to pick which axis counts
     * as horizontal tilt.
     */
    private int rotationIndex;
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	FlurryAgent.setLogEnabled(false);
    	FlurryAgent.setVersionName("1.2");
    	FlurryAgent.init(getApplicationContext(), "YOUR_FLURRY_API_KEY");

        senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered here and again in onResume; onPause unregisters it, so readings stop while
        // the activity is paused.
        senSensorManager.registerListener(this, senAccelerometer , SensorManager.SENSOR_DELAY_GAME);
    	
    	// Ads are added only when the layout is an AbsoluteLayout, since they are placed by
    	// coordinates; otherwise leftAd and rightAd stay null, which the lifecycle methods check.
    	if (mLayout instanceof AbsoluteLayout) {
    		DisplayMetrics dm = getResources().getDisplayMetrics();
    		int height = dm.heightPixels;
    		int width = dm.widthPixels;

    		// Scales a 1024 by 768 area to the full screen height and splits the leftover width
    		// into two side strips. On a 1920x1080 screen hcoeff is 1.40625, wused is 1440,
    		// emptySpace is 480 and banner_width is 240.
    		float hcoeff = 1.0f * height / 768.0f;
    		float wused = 1024.0f * hcoeff;
    		
    		int emptySpace = width - (int)wused;
    		int banner_width = emptySpace / 2;
    		
    		AdSize adSize = AdSize.BANNER;
    		AdRequest adRequest;
    		
    		leftAd = new AdView(this);
    		leftAd.setId(1000);
    		leftAd.setPadding(0, 0, 0, 0);
    		// The view is laid out height wide and banner_width tall. Rotating it 270 degrees
    		// about its top-left corner swings it upward off the screen, and translating it down
    		// by height brings it back as a strip on the left edge.
    		leftAd.setPivotX(0);
    		leftAd.setPivotY(0);
    		leftAd.setRotation(270.0f);
    		leftAd.setTranslationY(height);
    		leftAd.setAdSize(adSize);
    		leftAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id_left));
    		adRequest = new AdRequest.Builder().build();
    		leftAd.loadAd(adRequest);
    		
    		rightAd = new AdView(this);
    		rightAd.setId(1001);
    		rightAd.setPadding(0, 0, 0, 0);
    		// Rotating 90 degrees about the top-left corner swings the view to the left of its
    		// origin, so the translation by banner_width moves it back into the right strip at x =
    		// width - banner_width.
    		rightAd.setPivotX(0);
    		rightAd.setPivotY(0);
    		rightAd.setRotation(90.0f);
    		rightAd.setTranslationX(banner_width);
    		rightAd.setAdSize(adSize);
    		rightAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id_right));
    		adRequest = new AdRequest.Builder().build();
    		rightAd.loadAd(adRequest);

    		// AbsoluteLayout.LayoutParams takes width, height, x and y. The unrotated size is
    		// height by banner_width, so after rotation each ad fills a strip banner_width wide
    		// and height tall.
    		mLayout.addView(leftAd, new AbsoluteLayout.LayoutParams(height, banner_width, 0, 0));
    		mLayout.addView(rightAd, new AbsoluteLayout.LayoutParams(height, banner_width, width - banner_width, 0));
    	}
    	
    	WindowManager windowMgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	rotationIndex = windowMgr.getDefaultDisplay().getRotation();
    }
    
    /** Called when the activity is going to be paused. */
    @Override
    public void onPause() {
    	super.onPause();
    	if (leftAd != null)
    		leftAd.pause();
    	if (rightAd != null)
    		rightAd.pause();
    	senSensorManager.unregisterListener(this);
    }

    /** Called when the activity is resumed. */
    @Override
    protected void onResume() {
    	super.onResume();
    	if (leftAd != null)
    		leftAd.resume();
    	if (rightAd != null)
    		rightAd.resume();
        senSensorManager.registerListener(this, senAccelerometer , SensorManager.SENSOR_DELAY_GAME);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	FlurryAgent.onStartSession(this);
    }
    
    @Override
    protected void onStop() {
        // Ends the analytics session before the activity stops, pairing with onStartSession in
        // onStart.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    /** Called when the activity is going to be destroyed. */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (leftAd != null)
    		leftAd.destroy();
    	if (rightAd != null)
    		rightAd.destroy();
    	// Ends the whole process after the ads are destroyed, instead of leaving it cached.
    	System.exit(0);
    }
    
    /**
     * Posts finish() to the UI thread, so callers on other threads can close the activity;
     * onDestroy then runs and exits the process.
     */
    final static public void endProcess() {
    	mSingleton.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	mSingleton.finish();
			}
		});
    }
    
    @Override
    protected String[] getLibraries() {
     // SDLActivity loads these native libraries in array order, with main last.
     return new String[] { "SDL2", "mikmod", "smpeg2", "SDL2_image", "SDL2_mixer", "SDL2_ttf", "main" };
    }
    
    final static public float getAccelX() {
    	return accel_x;
    }
    
    final static public String getDataPath() {
    	File dir = mSingleton.getFilesDir();
    	// The .unpacked marker is created only after every entry has been written. A run that
    	// fails partway leaves no marker, so the archive is unpacked again on the next call.
    	if (new File(dir, ".unpacked").isFile() == false) {
    		byte []buffer = new byte [16384];
    		AssetManager am = mSingleton.getAssets();
    		try {
    			InputStream is = am.open("assets.zip");
    			try {
    				ZipInputStream zi = new ZipInputStream(is);
    				try {
    					ZipEntry z = null;
    					// Entry names become paths under the files directory. Directory entries
    					// are created, and each file entry first gets its parent folders made,
    					// because an archive can list a file before its folder.
    					while ((z = zi.getNextEntry()) != null) {
    						String name = z.getName();
    						if (z.isDirectory()) {
    							new File(dir, name).mkdirs();
    						}
    						else {
    							File f = new File(dir, name);
    							File fdir = f.getParentFile();
    							if (fdir != null) {
        							fdir.mkdirs();
    							}
    							FileOutputStream fout = new FileOutputStream(f);
    							try {
        							// Copies the current entry in 16 KB chunks; read returns -1 at
        							// the end of this entry, not at the end of the archive.
        							for (;;) {
        								int nread = zi.read(buffer);
        								if (nread < 0) {
        									break;
        								}
        								fout.write(buffer, 0, nread);
        							}
    							}
    							finally {
									fout.close();
    							}
    						}
    					}
    					new File(dir, ".unpacked").createNewFile();
    				}
    				finally {
    					zi.close();
    				}
    			}
    			finally {
    				is.close();
    			}
    		}
    		catch (IOException e) {
    			Log.e("AXT", "Cannot unpack assets!", e);
    			System.exit(1);
    		}
    	}
    	return dir.getAbsolutePath();
    }
    
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
	    Sensor mySensor = sensorEvent.sensor;
	    if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
	    	// Maps device axes to horizontal tilt for the rotation read in onCreate. ROTATION_90
	    	// and ROTATION_270 use values[1], and the others use values[0]; the sign is flipped
	    	// for ROTATION_270 and for the default case.
	    	switch (rotationIndex) {
		    	case Surface.ROTATION_90:
	    			accel_x = sensorEvent.values[1];
	    			break;
		    	case Surface.ROTATION_180:
	    			accel_x = sensorEvent.values[0];
	    			break;
		    	case Surface.ROTATION_270:
	    			accel_x = -sensorEvent.values[1];
	    			break;
		    	default:
	    			accel_x = -sensorEvent.values[0];
	    			break;
	    	}
	    }
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
}
