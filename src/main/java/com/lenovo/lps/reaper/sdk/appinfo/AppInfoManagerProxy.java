/*
 * Wraps an object obtained by reflection from a static getDefault(Context) factory and forwards
 * init and unInit calls to it. While that stored object is null, initialize and uninitialize do
 * nothing, and any exception from a forwarded call is swallowed.
 */
package com.lenovo.lps.reaper.sdk.appinfo;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.sdac.ReflectionHelper;

public final class AppInfoManagerProxy {

	  private static AppInfoManagerProxy instance = null;
	  private Object appInfoManager;
	  
	  private AppInfoManagerProxy(Context context){
		  Class<?>[] pTypes = new Class<?>[]{Context.class};
		  Object[] pValues = new Object[]{context};
		  appInfoManager = ReflectionHelper.invokeStatic("com.lenovo.reaper.AppInfoManager", "getDefault", pTypes, pValues);
	  }
	  
	  /**
	   * The context passed on the first call is the one kept; later calls ignore their argument
	   * and return the same instance.
	   */
	  public synchronized static AppInfoManagerProxy getInstance(Context context) {
		    if(instance == null){
		    	instance = new AppInfoManagerProxy(context);
		    }
		    return instance;
		  }
	  
	  private Object invoke(String method){
		  Object obj = null;
		  if(appInfoManager != null ){ 
			  try{
			    obj = ReflectionHelper.invokeMethod(appInfoManager,method);
			  }
			  catch(Exception e){
			
			  }
		  }
		  return obj;
	  }
	  
	  public void initialize(){
		  if(appInfoManager != null){
			  invoke("init");
		  }
	    
	  }
	
	  public void uninitialize(){
		  if(appInfoManager != null){
			  invoke("unInit");
		  }
	  }
 
}
