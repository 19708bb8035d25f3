/*
 * Offers one lazily built instance, created under a lock; its launcher setup and listener
 * registration methods have empty bodies.
 */
package com.zaldario.inputlauncher

import android.app.Application
import com.zaldario.inputlauncher.callback.LauncherValueListener

class KeyboardConfig {
    fun configLauncher(context: Application, privateServerKey: String) {}

    fun registerLauncherValueListener(launcherValueListener: LauncherValueListener) {}

    companion object {
        val instance: KeyboardConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { KeyboardConfig() }
    }
}
