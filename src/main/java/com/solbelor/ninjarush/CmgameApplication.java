/*
 * Application subclass whose onCreate override does nothing.
 */
package com.solbelor.ninjarush;

import android.app.Application;

public class CmgameApplication extends Application{

	@Override
	public void onCreate() {
	}
	
}
