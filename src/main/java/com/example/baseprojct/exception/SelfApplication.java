/*
 * At application start, installs ExceptionCatch as the default crash handler, using the
 * application context.
 */
package com.example.baseprojct.exception;

import android.app.Application;

/**
 * 初始自己的类继承该类
 * 
 * 
 */
public class SelfApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ExceptionCatch mException = ExceptionCatch.newInstance();
		mException.init(getApplicationContext());
		
	}
	

}
