/*
 * Controls the camera flash torch for the first camera id that CameraManager reports. The
 * constructor gets the manager, builds a torch callback and then calls initTorch. initTorch picks
 * the first id, switches its torch off and registers the callback. setTorchMode only requests a
 * change; torchIsOn and the listener are updated later by the callback, and only for that id. Call
 * destroyTorchReceiver when done to unregister the callback. Camera errors are logged, not thrown.
 */
package com.veldaren.rocketl.notifications

import android.content.Context
import android.hardware.camera2.CameraManager
import timber.log.Timber

class TorchController(context: Context, private val onTorchEvent: OnTorchEvent?) {
    var cameraManager : CameraManager? = null
        private set

    var camId: String? = null
        private set

    /**
     * Reflects the last mode reported by the callback, not the last setTorchMode request.
     */
    var torchIsOn = false
    private var torchCallback: CameraManager.TorchCallback? = null

    init {
        cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Must be built before initTorch runs, because initTorch registers it.
        torchCallback = object: CameraManager.TorchCallback() {
            override fun onTorchModeChanged(cameraId: String, enabled: Boolean) {
                // Events that arrive before camId is set, or that concern other camera ids, are
                // ignored.
                camId?.apply {
                    super.onTorchModeChanged(this, enabled)
                    if (cameraId == this) {
                        torchIsOn = enabled
                        onTorchEvent?.onTorchModeChanged(enabled)
                    }
                }
            }
        }
        initTorch()
    }

    fun setTorchMode(enabled : Boolean) {
        try{
            // With no camera, camId is null and this is a no-op; access errors are printed and
            // swallowed.
            camId?.apply { cameraManager!!.setTorchMode(this, enabled) }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    fun destroyTorchReceiver() {
        torchCallback?.let{
            if ( it != null ) {
                try {
                    cameraManager!!.unregisterTorchCallback(it)
                } catch (e : Exception) {
                    Timber.e(e)
                }
            }
        }
    }

    private fun initTorch() {
        try {
            // With no cameras, camId stays null and the callback is never registered.
            if (cameraManager!!.getCameraIdList().isNotEmpty()) {
                camId = cameraManager!!.getCameraIdList().get(0)
                // Forces a known off state, so torchIsOn starts out consistent with the hardware.
                camId?.let { cameraManager!!.setTorchMode(it, false) }

                torchIsOn = false
                // A null handler delivers callbacks on the calling thread's looper.
                torchCallback?.let{cameraManager!!.registerTorchCallback(it, null)}
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    interface OnTorchEvent {
        fun onTorchModeChanged(enabled: Boolean)
    }
}
