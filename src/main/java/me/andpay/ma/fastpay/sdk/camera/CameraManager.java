package me.andpay.ma.fastpay.sdk.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

import me.andpay.ma.fastpay.sdk.camera.open.CameraFactory;
import me.andpay.ma.fastpay.sdk.log.SdkLog;
import me.andpay.ma.fastpay.sdk.util.DensityUtil2;

/**
 * Owns one camera session: opens, configures, previews and releases the device, and derives the
 * on-screen and in-preview framing rectangles. Stateful methods are synchronized on this instance.
 */
public final class CameraManager {
	
    private static final String TAG = "CameraManager";
    
    
	private final Context context;
	private final CameraConfiguration cameraConfig;
	private Camera camera;
	private AutoFocusManager autoFocusManager;
	private boolean initialized;
	private boolean previewing;
	/**
	 * Passed unchanged to CameraFactory; -1 is never replaced here, so the factory decides which
	 * camera it means.
	 */
	private int cameraId = -1;
	private int cameraOrientation = -1;
	private Rect framingRect;
	private Rect framingRectInPreview;
	
    private int requestedWidth;
    private int requestedHeight;
	
	private Camera.PreviewCallback previewCallback;
	private Camera.PreviewCallback fallbackPreviewCallback;
	
	
	private float frameMarginDp;
	private boolean useCustomFrame;
	
	public CameraManager(Context context) {
	    this.context = context;
	    this.cameraConfig = new CameraConfiguration(context);
	}

	
	public void setFrameMargin(float frameMarginDp) {
		this.frameMarginDp = frameMarginDp;
	}
	
    /**
     * Sets the manual frame rectangle. This overrides the default framing rect you'd get by calling
     * {@link #getFramingRect()}. Before the camera is initialized the size is only stored and
     * applied later.
     *
     * @param width  requested frame width, clamped to the screen width
     * @param height requested frame height, clamped to the screen height
     */
    public synchronized void setRequestedSize(int width, int height) {
        // Before initialization the screen resolution may not be known, so the size is stored and
        // replayed from openAndConfigure.
        if (initialized) {
        	
        	 Point screenResolution = cameraConfig.getScreenResolution();
	         if (width > screenResolution.x) {
	        	 width = screenResolution.x;
	         }
	         if (height > screenResolution.y) {
	        	 height = screenResolution.y;
	         }
	         
             // Centres the frame: on a 1080x1920 screen a 600x400 request gives left 240, top 760.
             int leftOffset = (screenResolution.x - width) / 2;
             int topOffset = (screenResolution.y - height) / 2;
             framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
             SdkLog.debug("Calculated manual framing rect: " + framingRect);
             // Forces the preview-space rect to be recomputed from the new framing rect on next
             // request.
             framingRectInPreview = null;
        	
        } else {
             requestedWidth = width;
             requestedHeight = height;
        }
    }
	
    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param texture The surface object which the camera will draw preview frames into.
     * @throws IOException Indicates the camera driver failed to open.
     */
    public synchronized void openAndConfigure(SurfaceTexture texture) throws IOException {
        // Reuses an already open camera so calling this again only rebinds the preview texture.
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = CameraFactory.openCamera(cameraId);
            if (theCamera == null) {
                throw new IOException();
            }
            camera = theCamera;
        }
        
        theCamera.setPreviewTexture(texture);
        
        // Orientation and any stored requested size are applied once per open; close() resets the
        // flag so a reopen repeats this.
        if (!initialized) {
            initialized = true;
            cameraConfig.initFromCameraParameters(theCamera, cameraOrientation);
            if (requestedWidth > 0 && requestedHeight > 0) {
                setRequestedSize(requestedWidth, requestedHeight);
            }
            
        }
        
        Camera.Parameters parameters = theCamera.getParameters();
        // Kept so the original parameters can be restored if the desired ones are rejected.
        String parametersFlattened = parameters == null ? null : parameters.flatten(); // Save these, temporarily
        try {
        	cameraConfig.setDesiredParameters(theCamera, CameraFactory.getCameraInfo(cameraId), false);
        } catch (RuntimeException re) {
            // Reset:
            if (parametersFlattened != null) {
                // Restores the saved parameters, then retries with the final argument set to true.
                parameters = theCamera.getParameters();
                parameters.unflatten(parametersFlattened);
                try {
                    theCamera.setParameters(parameters);
		        	cameraConfig.setDesiredParameters(theCamera, CameraFactory.getCameraInfo(cameraId), true);
                    
                } catch (RuntimeException re2) {
                    // Well, darn. Give up
                    SdkLog.warn("Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }
        
        
    }
    
    /**
     * Sets the callback that receives one preview frame per {@link #requestPreviewFrame()}.
     */
    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
    	this.previewCallback = previewCallback;
	}
    
    
    // Only the JPEG callback is passed on to the camera.
    public void takePicture(Camera.ShutterCallback shutterListener,
    		Camera.PictureCallback rawListener, Camera.PictureCallback jpegListener) {
    	if (camera != null) {
    		camera.takePicture(null, null, jpegListener);
		}
    }
    
    
    /**
     * Sets or clears camera torch.
     *
     * @param on if true, light will be turned on
     */
    public synchronized void setTorch(boolean on) {
        // Torch state is read before the null check, so isTorchOn must handle a null camera.
        boolean isOn = cameraConfig.isTorchOn(camera);
        if (on != isOn) {
            if (camera != null) {
                // Autofocus is paused around the torch change and resumed afterwards.
                if (autoFocusManager != null) {
                    autoFocusManager.stop();
                }
                cameraConfig.setTorch(camera, on);
                if (autoFocusManager != null) {
                    autoFocusManager.start();
                }
            }
        }
    }
    
    
    /**
     * Tells whether the camera has been opened.
     *
     * @return True if the camera is open.
     */
    public synchronized boolean isOpen() {
        return camera != null;
    }
    
    /**
     * Closes the camera driver if still in use.
     */
    public synchronized void close() {
        // Releasing clears the cached rects and the initialized flag, so the next open reapplies
        // orientation and sizing; previewing is not reset here.
        if (camera != null) {
            camera.release();
            camera = null;
            initialized = false;
            framingRect = null;
            framingRectInPreview = null;
        }
    }
    
    public void setUseCustomFrame(boolean useCustomFrame) {
		this.useCustomFrame = useCustomFrame;
	}
    
    /**
     * Asks the camera hardware to begin drawing preview frames to the screen.
     */
    public synchronized void startPreview() {
        Camera theCamera = camera;
        if (theCamera != null && !previewing) {
            theCamera.startPreview();
            previewing = true;
            
            // A new AutoFocusManager is created on every preview start; stopPreview stops and
            // drops it.
            autoFocusManager = new AutoFocusManager(context, camera);
            
            if (autoFocusManager != null) {
                autoFocusManager.start();
            }
            
        }
    }
    
    /**
     * Tells the camera to stop drawing preview frames.
     */
    public synchronized void stopPreview() {

        
        if (autoFocusManager != null) {
            autoFocusManager.stop();
            autoFocusManager = null;
        }
        

        if (camera != null && previewing) {
            // Clears any repeating fallback callback before stopping so no frame arrives after
            // stop.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            
            previewing = false;
            
            
        }
    }
    
    
    /**
     * Delivers at most one frame per call when previewCallback is set; the fallback instead stays
     * registered for every frame until stopPreview.
     */
    public synchronized void requestPreviewFrame() {
        SdkLog.debug("requestPreviewFrame:     " + previewing);
    	Camera theCamera = camera;
        if (theCamera != null && previewing) {
        	//优先使用单次预览回调
        	if (previewCallback != null) {
                theCamera.setOneShotPreviewCallback(previewCallback);
			} else if (fallbackPreviewCallback != null) {
                theCamera.setPreviewCallback(fallbackPreviewCallback);
			}
            
            
        }
    }
    
    /**
     * Calculates the framing rect which the UI should draw to show the user where to place the card.
     *
     * @return The rectangle to draw on screen in window coordinates.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null) {
                return null;
            }
            Point screenResolution = cameraConfig.getScreenResolution();
            if (screenResolution == null) {
                // Called early, before init even finished
                return null;
            }

            int width;
            int height;
            int leftOffset;
            int topOffset ;
            
            if (useCustomFrame) {
    			
    			// Custom frame spans the screen width minus the margin on both sides, 150dp from
    			// the top, with height 0.6306 of width: 1000px wide gives 630px high.
    			width = screenResolution.x - DensityUtil2.dipToPx(context, this.frameMarginDp) * 2;
    			leftOffset = (screenResolution.x - width) / 2;
    			topOffset = DensityUtil2.dipToPx(context, 150f);
    			height = (int) (width * 0.6306f);
    			
			} else {
				
                // Default frame is 0.71428573 of the screen width, and its height is width divided
                // by 0.6306, so it is taller than wide: 1080 wide gives 771 by 1222, centred.
                int screenWidth = screenResolution.x;
                width = (int) (screenWidth * 0.71428573f);
                height = (int) (width / (0.6306f));
                
                leftOffset = (screenResolution.x - width) / 2;
            	topOffset = (screenResolution.y - height) / 2;
			}
            
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
            
        }
        
        return framingRect;
    }
    
    
    // Maps the on-screen framing rect into preview (camera) coordinates.
    public synchronized Rect getFramingRectInPreview() {
    	
    	// Result is cached until close() or setRequestedSize clears it; nothing is cached while
    	// either resolution is unknown.
    	if (framingRectInPreview == null) {
			Rect framingRect = getFramingRect();
			if (framingRect == null) {
				return null;
			}
			//再拷贝一个，根据预览分辨率重新缩放
			Rect rect = new Rect(framingRect);
			Point previewResolution = cameraConfig.getCameraResolution();
			Point screenResolution = cameraConfig.getScreenResolution();
			
			if (previewResolution != null && screenResolution != null) {
				// Screen x scales by preview y and screen y by preview x, because the preview
				// resolution is reported with its axes swapped relative to the portrait screen.
				rect.left = rect.left * previewResolution.y / screenResolution.x;
				rect.right = rect.right * previewResolution.y / screenResolution.x;
				rect.top = rect.top * previewResolution.x / screenResolution.y;
				rect.bottom = rect.bottom * previewResolution.x / screenResolution.y;
				
				
				framingRectInPreview = rect;
                SdkLog.debug("cameraResolution:"+previewResolution.x +"-->"+previewResolution.y);
                SdkLog.debug("screenResolution:"+screenResolution.x +"-->"+screenResolution.y);
			}
		}
    	
    	return framingRectInPreview;
		
	}

    public Camera.PreviewCallback getPreviewCallback() {
		return previewCallback;
	}
    
    public Camera.PreviewCallback getFallbackPreviewCallback() {
		return fallbackPreviewCallback;
	}
    
    public Camera getCamera() {
		return camera;
	}
    
    public CameraConfiguration getCameraConfig() {
		return cameraConfig;
	}
    
    
}
