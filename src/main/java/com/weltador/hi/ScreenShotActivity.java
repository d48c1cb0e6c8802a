/*
 * Gets screen-capture permission for TouchService. On Lollipop and later it reads the real display
 * metrics and opens the system capture prompt; older versions just finish. While started, it binds
 * to TouchService. When the user grants capture, it creates a MediaProjection and passes it,
 * together with the metrics, to the bound service. It finishes after any result for its request
 * and suppresses transition animations.
 */
package com.weltador.hi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.weltador.floattouch.TouchService;

public class ScreenShotActivity extends Activity {

  /**
   * Matches the capture prompt's result in onActivityResult; any value works as long as both
   * places use it.
   */
  private final int requestCode = 88;
  private  MediaProjectionManager projectionManager;
  private MediaProjection mediaProjection;
  private DisplayMetrics metrics;
  private int densityDpi;

  private boolean serviceBound = false;
  private TouchService screenCaptureService;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
      projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
      metrics = new DisplayMetrics();
      // getRealMetrics includes the system bars, so the metrics describe the full screen.
      getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
      densityDpi = metrics.densityDpi;
      startActivityForResult(
          projectionManager.createScreenCaptureIntent(),requestCode);
    }else{
      finish();
    }
    // disable transtion
    overridePendingTransition(0,0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // If the prompt is denied or cancelled, the activity goes straight to finish and hands nothing
    // over.
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP && requestCode == this.requestCode){
      if (resultCode==RESULT_OK){
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // If the service connection has not arrived yet, the projection is not handed over and
        // is stopped.
        if (serviceBound && screenCaptureService != null){
          screenCaptureService.onProjectionReady(mediaProjection, metrics);
        } else {
          mediaProjection.stop();
        }
      }
      finish();
      overridePendingTransition(0,0);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override
  public void onStart() {
    super.onStart();
    // BIND_AUTO_CREATE creates the service if it is not already running. The connection arrives
    // asynchronously, which is why onActivityResult checks serviceBound.
    bindService(new Intent(this, TouchService.class), serviceConnection, this.BIND_AUTO_CREATE);
  }

  @Override
  public void onPause() {
    super.onPause();
    overridePendingTransition(0,0);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Unbinds only while connected, and clears the flag so that a later result stops the
    // projection instead of handing it to an unbound service.
    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
    }
  }

  // Define a ServiceConnection that monitors the connection with the service
  private ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // The cast relies on TouchService returning its own TouchBinder, which means a local binder
      // in the same process.
      TouchService.TouchBinder binder = (TouchService.TouchBinder) service;
      screenCaptureService = binder.getService();
      serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      serviceBound = false;
    }
  };
}
