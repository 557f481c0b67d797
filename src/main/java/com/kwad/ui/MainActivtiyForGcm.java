package com.kwad.ui;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.kwad.utils.PrefsManager;
import com.kwad.whatsbumpin.R;

public class MainActivtiyForGcm {
	
	private static PrefsManager prefsManager;

	/*
     * Registers the app with GCM if no registration id exists yet,
     * otherwise stores the existing registration id as the device token.
     */
	
	public String RegisterWithGCM(Context ctx){
		// Returns "valid" after sending a registration request or storing a token. On any
		// exception it returns the string "null", not a null reference.
		try{
	        GCMRegistrar.checkDevice(ctx);
	        GCMRegistrar.checkManifest(ctx);
	        final String regId = GCMRegistrar.getRegistrationId(ctx);
	        
	        // An empty id means the device is not registered yet. That path stores no token.
	        if (regId.equals("")) {
	          GCMRegistrar.register(ctx, ctx.getString(R.string.project_number));
	        } else {
	          prefsManager = PrefsManager.getInstance(ctx);
	          prefsManager.setValue("deviceToken", regId);
	        } 
	        return "valid";
		}catch(Exception e){
			e.printStackTrace();
			try{
			return "null";
			}catch(Exception er){
				er.printStackTrace();
			}
		}
		return "null";
	}

}
