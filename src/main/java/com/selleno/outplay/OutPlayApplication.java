/*
 * Application subclass that logs process start and end and calls Common.init with the application
 * before any activity runs.
 */
package com.selleno.outplay;

import com.example.baseprojct.exception.SelfApplication;
import com.example.baseprojct.util.UtilLog;

public class OutPlayApplication extends SelfApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		UtilLog.log(OutPlayApplication.class, "程序开始了");
		Common.init(this);
	}
	@Override
	public void onTerminate() {
		UtilLog.log(OutPlayApplication.class,"程序结束了");
		super.onTerminate();
	}

}
