/*
 * Defines a callback set for an activity's results, lifecycle steps, back presses, configuration
 * changes and new intents, so that another object can receive the events that MainActivity
 * forwards.
 */
package com.branefen.AndroidImp;

import android.content.Intent;
import android.content.res.Configuration;

public interface ActivityListener {
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void onStart();
    public void onRestart();
    public void onResume();
    public void onPause();
    public void onStop();
    public void onDestroy();
    public void onBackPressed();
    public void onConfigurationChanged(Configuration newConfig);
    public void onNewIntent(Intent intent);
}
