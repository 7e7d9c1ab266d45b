/*
 * Demo screen that keeps a camera preview on a SurfaceView and scans a poster on button press. The
 * camera opens once the surface exists, either directly in onStart or later in surfaceCreated, and
 * closes in onStop. A press takes a picture and hands its bytes and picture size to
 * KakaLibPosterDecodeManager. The preview restarts when decoding fails, or when the result page
 * returns its result code.
 */
package com.cyrarex.kakalib.posterscanning;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cyrarex.kakalib.camera.CameraManager;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

import java.io.IOException;

public class KakaLibPosterTestActivity extends FragmentActivity {
    private static final String TAG = "MainActivity";

    private SurfaceView previewView;
    private CameraManager cameraManager;
    
    /**
     * Set by the surface callback. onStart uses it to choose between opening the camera now and
     * waiting for the surface.
     */
    private boolean hasSurface;

    Camera theCamera;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(KakaLibResourceUtil.getLayoutIdByName(this, "kakalib_poster_demo_activity", 2130903060));
        
        previewView = (SurfaceView) findViewById(KakaLibResourceUtil.getIdByName(this, "preview_view", 2131361877));
        
        findViewById(KakaLibResourceUtil.getIdByName(this, "buttonPosterScan", 2131361878)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	cameraManager.takePicture(null,null, new  Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera camera) {
						// On a failed decode the preview is restarted so scanning can continue.
						KakaLibPosterDecodeManager.KakaLibPosterCallback captureCallback = new KakaLibPosterDecodeManager.KakaLibPosterCallback() {
							
							@Override
							public void posterScanResultPageHasStart() {
							}
							
							@Override
							public void posterScanFailed() {
								try {
									cameraManager.startPreviewRetry();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						
						try {
							KakaLibPosterDecodeManager kakaLibPosterDecodeManager = new KakaLibPosterDecodeManager(KakaLibPosterTestActivity.this, captureCallback);
							// The picture size is read from the camera parameters so the decoder
							// knows the dimensions of data. Exceptions are only printed.
							kakaLibPosterDecodeManager.decodePoster(data, camera.getParameters().getPictureSize().width, camera.getParameters().getPictureSize().height);
						} catch (Exception e) {
				            e.printStackTrace();
				        }
					}
				});
            }
        });        
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The scanning result page sets this result code. Returning from it restarts the stopped
		// preview.
		if(resultCode == KakaLibPosterDecodeManager.KAKALIB_ACTIVITY_RESULT_CODE)
		{
			try {
	    		cameraManager.startPreviewRetry();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void onStart() {
        super.onStart();
        // A new manager is created on every start; the camera is released in onStop.
        cameraManager = new CameraManager(getApplicationContext());        
        SurfaceHolder surfaceHolder = previewView.getHolder();
        // When the surface survived a stop, the camera is opened at once. Otherwise it opens in
        // surfaceCreated.
        if (hasSurface) {
            initCameraAndStartPreview(surfaceHolder);
        } else {
            surfaceHolder.addCallback(surfaceHolderCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    
    @Override
    protected void onStop() {
        super.onStop();
        closeCameraDriver();
    }
    
    private void closeCameraDriver() {
        // Closes only an open camera, so a start without a surface followed by a stop does
        // nothing.
        if (cameraManager != null && cameraManager.isOpen()) {
        	cameraManager.stopPreview();
        	cameraManager.closeDriver();
        }
    }
    

    private void initCameraAndStartPreview(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager == null) {
            cameraManager = new CameraManager(this);
        }
        // Returns early when the camera is already open, so a second call does not reopen it.
        if (cameraManager.isOpen()) {
            return;
        }

        // Open failures are logged and not rethrown; the preview starts only if the camera
        // actually opened.
        try {
            cameraManager.openDriver(surfaceHolder, false);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
        
        if(cameraManager.isOpen())
        {
        	try {
        		cameraManager.startPreviewRetry();
				} catch (Exception e) {
				}
        }
    }

    SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            if (!hasSurface) {
                hasSurface = true;
            }
            initCameraAndStartPreview(holder);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Cleared so the next onStart waits for a new surface.
            hasSurface = false;
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    };
    
}
