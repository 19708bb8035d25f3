/*
 * Filters launcher apps by profile. A null name, or a profile with no packages, shows every app;
 * otherwise only apps whose package is listed are shown.
 */
package com.veldaren.rocketl.profiles

import android.content.ComponentName
import com.veldaren.rocketl.AppFilter

class ProfileAppFilter(private val profile: Profile) : AppFilter() {

    override fun shouldShowApp(name: ComponentName?): Boolean =
        name == null
            || profile.packages.isEmpty()
            || profile.containsPackage(name.packageName)

}
