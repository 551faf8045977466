/*
 * Shows the splash layout, then moves to MainActivity after SPLASH_TIME_OUT when getCityNumber(0)
 * returns a city. Otherwise it calls CityManager.retry and waits, and MainActivity opens from
 * cityFound after the found city is added. A location-permission result also calls retry: directly
 * when granted, or from the OK button of a message when refused.
 */
package net.zalneno.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity implements CityManager.CityManagerCallback {
	
	// Splash screen duration in milliseconds
	private static int SPLASH_TIME_OUT = 2000;
	private static final int PERMISSION_LOCATION = 123;
	private CityManager cManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		cManager = new CityManager(this);
		cManager.setCallback(this);

		if (cManager.getCityNumber(0) == null) {
			cManager.retry();
		} else {
			// The delayed runnable finishes the splash, so Back from MainActivity does not return
			// here.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(SplashScreen.this, MainActivity.class);
					startActivity(i);
					finish();
				}
			}, SPLASH_TIME_OUT);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Only results for PERMISSION_LOCATION are handled; an empty grantResults, as when the
			// request is interrupted, counts as refused.
			case PERMISSION_LOCATION: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					cManager.retry();
				} else {
					showMessageOKCancel(getString(R.string.gps_needed), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cManager.retry();
						}
					});
				}
				return;
			}
		}
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.create()
				.show();
	}

	@Override
	public void cityFound(String city) {
		// The city is stored before MainActivity starts, and finish removes the splash from the
		// back stack.
		cManager.addCity(city);
		startActivity(new Intent(SplashScreen.this, MainActivity.class));
		finish();
	}
}
