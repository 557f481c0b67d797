/*
 * Runs the main screen: it turns on crash reporting, connects the shared location helper and hands
 * the navigation bar any coordinates that came with a notification launch. The navigation bar owns
 * fragment switching, and back presses go to it unless the active fragment is ThingsToDoFragment.
 * If location is on, the check-in service is started; otherwise a dialog offers the system
 * location settings. That settings screen is opened with request code 2010, and its result closes
 * this activity. The location helper connected in onCreate is disconnected in onDestroy.
 */
package com.kwad.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.kwad.geofence.CheckInService;
import com.kwad.server.DataManager;
import com.kwad.ui.widget.NavigationBar;
import com.kwad.utils.AppUtils;
import com.kwad.utils.LocationUtils;
import com.kwad.whatsbumpin.R;

import io.fabric.sdk.android.Fabric;

public class MainKwadActivity extends KwadDrawerActivity
        implements OnFragmentInteractionListener {

    private Intent checkInService;
    private NavigationBar navBar;

    /**
     * Both stay 0.0 unless the activity was started with the isFromNotification extra.
     */
    private Double latitude = 0.0, longitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kwad_main);
        
        // enable crash report
        Fabric.with(this, new Crashlytics());
        // Paired with disconnect() in onDestroy on the same singleton.
        LocationUtils.getInstance(this).connect();
        this.setTitle(R.string.title_things_to_do);
        if(getIntent().hasExtra("isFromNotification")){
            // If the flag is present but a coordinate is not, getDoubleExtra falls back to 0.0.
            latitude = getIntent().getDoubleExtra("latitude", 0.0);
            longitude = getIntent().getDoubleExtra("longitude", 0.0);
        }
        // set up nav bar
        navBar = (NavigationBar) findViewById(R.id.navBar);
        // Must run after the notification coordinates are read, or the navigation bar gets the 0.0
        // defaults.
        navBar.setActivity(this,latitude ,longitude);
        // The check-in service starts only when location is on; if it is off, only the dialog is
        // shown and the service is not started in this call.
        if(isLocationEnabled(this)){
            checkInService =new Intent(this,CheckInService.class);
            startService(checkInService);
        }else{
            AppUtils.simpleAskingDialog(this,
                    "Ooops!",
                    "Please enable location service",
                    "Okay",
                    "Cancel",
                    enableLocationService);
        }

    }

    /**
     * Opens the system location settings with request code 2010, which onActivityResult answers by
     * finishing this activity.
     */
    private DataManager.OnActionPasser enableLocationService = new DataManager.OnActionPasser(){
        @Override
        public void onPassedDatas(Object datas) {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK is added before startActivityForResult, so the 2010 result is not
            // guaranteed to come back as a normal result.
            startActivityForResult(intent, 2010);
        }
    };

    /**
     * activeFragment comes from the superclass; search is cleared only when that fragment is
     * ThingsToDoFragment.
     */
    public void clearSearch(){
        if(activeFragment instanceof ThingsToDoFragment) {
            ((ThingsToDoFragment)activeFragment).clearSearch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen resets any search typed before leaving.
        clearSearch();
    }

    @Override
    public void onBackPressed() {
        // The system back action runs only on the ThingsToDoFragment screen; any other fragment
        // lets the navigation bar step back instead.
        if(activeFragment instanceof ThingsToDoFragment) {
            super.onBackPressed();
        } else {
            navBar.onBackPressed();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * set filter layout is visible or not
     * @param visible
     */
    public void setFilterMode(boolean visible){
        navBar.setCheckInIconSelected(visible);
    }

    /**
     * replace existing sub fragment
     * @param f the sub fragment
     */
    public void startSubFragment(Fragment f){
        navBar.showSubFragment(f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1010 and 9000 are consumed with no action, 2010 closes the activity, and all other codes
        // go to the superclass.
        switch(requestCode) {
            case 1010:
                break;
            case 9000:
                break;
            case 2010:
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On KitKat and later, LOCATION_MODE is read; if the setting is missing, locationMode stays 0,
     * which equals LOCATION_MODE_OFF, so location counts as disabled. Earlier versions treat a
     * null or empty LOCATION_PROVIDERS_ALLOWED list as disabled. Any other case returns the
     * default true.
     */
    public static boolean isLocationEnabled(Context context){
        int locationMode = 0;
        boolean locationEnable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                locationEnable = false;
            }

        }else{
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if(TextUtils.isEmpty(locationProviders)){
                locationEnable = false;
            }
        }
        return locationEnable ;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationUtils.getInstance(this).disconnect();
    }
}
