/*
 * Wraps one Fotoapparat session that draws into a CameraView: the constructor builds the session,
 * startCamera and stopCamera drive it, and switchCamera changes lens and settings to one of the
 * Camera setups. takeAPhoto focuses and captures first, then checks storage permissions. Only when
 * write and read access are both granted is the picture written to a timestamped JPEG under
 * DCIM/Camera, and the listener then gets its path. If a permission is missing, the hosting
 * Activity is asked for it and that capture is not saved.
 */
package com.veldaren.rocketl.customcontent.sms.chat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.fotoapparat.Fotoapparat
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.concurrent.CameraExecutor
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.log.logcat
import io.fotoapparat.log.loggers
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.view.CameraView
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Locale
import timber.log.Timber

/**
 * context must be an Activity whenever takeAPhoto can run, because a missing permission makes it
 * cast context to Activity.
 */
class CameraController(
    private val context: Context,
    cameraView: CameraView,
    lensPosition: Iterable<LensPosition>.() -> LensPosition?,
    private val cameraEventListener: CameraEventListener?

) {

    interface CameraEventListener {
        fun onPhotoCaptured(path: String)
    }

    private var camera: Fotoapparat
    /**
     * Points at the Camera folder inside public DCIM storage, which takeAPhoto creates the first
     * time it is needed.
     */
    private val cameraDirectory =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")

    init {
        // The session starts with the library's default configuration rather than a Camera setup,
        // until switchCamera applies one, and camera errors are only logged.
        camera = Fotoapparat(
                context = context,
                view = cameraView, // view which will draw the camera preview
                focusView = null,
                lensPosition = lensPosition,
                scaleType = ScaleType.CenterCrop, // (optional) we want the preview to fill the view
                cameraConfiguration = CameraConfiguration.default(),
                cameraErrorCallback = { Timber.e(it) }, // (optional)
                executor = CameraExecutor(), // camera session processor
                logger = loggers(logcat())
        )
    }

    fun startCamera() {
        camera.start()
    }

    fun stopCamera() {
        camera.stop()
    }

    /**
     * Applies the lens selector and the configuration together, so the new lens never runs with
     * the previous lens's settings.
     */
    fun switchCamera(activeCamera: Camera) {
        camera.switchTo(activeCamera.lensPosition, activeCamera.configuration)
    }

    fun takeAPhoto() {
        // The picture is captured before any permission check, so a shot is still taken when the
        // check later stops it from being saved.
        val photoResult = camera
                .autoFocus()
                .takePicture()

        val writePermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readPermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)


        // Write access is checked before read access and only one permission is requested per
        // call, using ChatGalleryFragment's request codes so its result handling can match them;
        // after granting, the user has to take the photo again.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ChatGalleryFragment.WRITE_REQUEST_CODE)
        } else if (readPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), ChatGalleryFragment.READ_REQUEST_CODE)
        }else {
            try {
                if (!cameraDirectory.exists()) {
                    cameraDirectory.mkdirs()
                }
                val photo = File(cameraDirectory, getPhotoName())
                // If a file with the same name already exists, for example from a second capture
                // within the same second, that file is reused as the target.
                if (!photo.exists()) {
                    photo.createNewFile()
                }
                // The save runs asynchronously, and the listener is called with the file path only
                // once the result is available.
                photoResult.saveToFile(photo).whenAvailable { _ -> cameraEventListener?.onPhotoCaptured(photo.path) }
            } catch (io: IOException) {
                Timber.d(io.message.toString())
            }
        }
    }

    /**
     * Builds the name as year, padded month, padded day, an underscore, then hour unpadded with
     * padded minute and second; for example year Y, month 3, day 5 at 9:07:03 gives
     * "Y0305_90703.jpg".
     */
    private fun getPhotoName(): String {
        var date = ""
        var time = ""
        Calendar.getInstance(Locale.ENGLISH).apply {
            // DATE PART OF DATE_TIME
            val year = get(Calendar.YEAR)
            // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, and months 1 to 9 then get
            // a leading zero.
            val month = get(Calendar.MONTH) + 1
            val correctedMonth: String = if (month in 1..9) "0$month" else month.toString()
            val day = get(Calendar.DAY_OF_MONTH)
            val correctedDay: String = if (day in 1..9) "0$day" else day.toString()
            date = year.toString() + correctedMonth + correctedDay

            // TIME PART OF DATE_TIME
            val hour = get(Calendar.HOUR_OF_DAY)
            val minute = get(Calendar.MINUTE)
            val correctedMinute: String = if (minute in 0..9) "0$minute" else minute.toString()
            val second = get(Calendar.SECOND)

            val correctedSecond: String = if (second in 0..9) "0$second" else second.toString()
            time = hour.toString() + correctedMinute + correctedSecond
        }


        return "${date}_$time.jpg"
    }


}
