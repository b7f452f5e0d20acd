/*
 * Launcher activity that shows a start toast, then opens the system live wallpaper chooser and
 * closes itself once the chooser returns or when no chooser can be found.
 */
package com.galrotor.bubbles;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class App extends Activity {
    /**
     * Request code for the chooser launch. onActivityResult compares against it, so only the
     * chooser's result closes the activity.
     */
    private int requestCode = 1;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so cancelling the chooser and picking a wallpaper both close
        // the activity.
        if (requestCode == this.requestCode) {
            finish();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this,getString(R.string.start, getString(R.string.app_name)) , Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        try {
            // If no chooser exists, this activity finishes, leaving only the toast.
            startActivityForResult(intent, requestCode);
        }catch (ActivityNotFoundException ex) {
            finish();
        }
    }
}
