/*
 * Reads the app's manifest meta-data once when the process starts, copies the isOpenObb flag into
 * SDKUtil, and offers getters over the stored Bundle. A failed package lookup is only logged.
 */
package com.branefen.AndroidImp;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.branefen.Util.SDKUtil;

public class MainApplication extends Application{
	private static final String METADATA_PREFIX = "value_";
	private Bundle metaData = null;
	@Override  
    public void onCreate(){  
    	super.onCreate();
    	try{  
    		// The null check means the lookup happens only once per Application instance.
    		if (metaData == null){  
    			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);  
    			metaData = ai.metaData;  
    		}  
    		
    	} catch(PackageManager.NameNotFoundException e){  
    		SDKUtil.logError("读取配置报错---" + e.getMessage());
    	}
    	// Bundle.getBoolean returns false for a missing key, so OBB handling stays off unless the
    	// manifest sets it.
    	SDKUtil.isOpenObb = metaData.getBoolean("isOpenObb");
    }
	
	public String getStringMetaData(String strKey){
        // Drops the first METADATA_PREFIX.length() characters, so "value_abc" becomes "abc".
        return metaData.getString(strKey).substring(METADATA_PREFIX.length());
    } 
	public boolean getBooleanMetaData(String strKey){
        // Returns false when the key is absent.
        return metaData.getBoolean(strKey);
    } 
}
