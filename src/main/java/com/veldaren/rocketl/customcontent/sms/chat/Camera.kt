/*
 * Defines two fixed camera setups, one for the back lens and one for the front lens, and each
 * pairs a lens selector with a Fotoapparat configuration so CameraController.switchCamera can
 * apply both at once. Both setups turn the flash off, use the highest preview frame rate, and try
 * a wide-ratio preview at the highest resolution before falling back to standard ratio.
 */
package com.veldaren.rocketl.customcontent.sms.chat

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.back
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.off
import io.fotoapparat.selector.fixed
import io.fotoapparat.selector.front
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.standardRatio
import io.fotoapparat.selector.wideRatio

/**
 * The lens selector picks one position from the lenses the device reports, and returns null when
 * none fits.
 */
sealed class Camera(val lensPosition: Iterable<LensPosition>.() -> LensPosition?, val configuration: CameraConfiguration) {

    /**
     * Tries continuous picture focus first and falls back to auto focus; its frame processor
     * receives preview frames and does nothing with them.
     */
    object Back : Camera(
        lensPosition = back(),
        configuration = CameraConfiguration(
            flashMode = off(),
            focusMode = firstAvailable(
                continuousFocusPicture(),
                autoFocus()
            ),
            frameProcessor = {
                // Frames are ignored
            },
            previewFpsRange = highestFps(),
            previewResolution = firstAvailable(
                wideRatio(highestResolution()),
                standardRatio(highestResolution())
            )
        )
    )

    /**
     * Tries fixed focus first and falls back to auto focus, with no frame processor at all.
     */
    object Front : Camera(
        lensPosition = front(),
        configuration = CameraConfiguration(
            flashMode = off(),
            focusMode = firstAvailable(
                fixed(),
                autoFocus()
            ),
            frameProcessor = null,
            previewFpsRange = highestFps(),
            previewResolution = firstAvailable(
                wideRatio(highestResolution()),
                standardRatio(highestResolution())
            )
        )
    )
}
