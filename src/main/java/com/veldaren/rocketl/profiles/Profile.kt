package com.veldaren.rocketl.profiles

/**
 * Convenience class for the profile apps. When using the apps functionality intended for launcher
 * profiles, a profile can be used in conjunction with the AppFilter class to filter apps for the
 * launcher.
 *
 */
open class Profile(
    var mProfileName: String = "",
    createdAt: Long? = System.currentTimeMillis(),
    private var packagesCommaSeparated: String? = null
) : Comparable<Profile> {

    /**
     * Insertion-ordered, so the comma string keeps packages in the order they were added.
     */
    val packages = LinkedHashSet<String>()

    init {
        initPackages()
    }

    internal fun initPackages() {
        packages.clear()
        // A null string leaves the set empty; an empty string yields one empty package name.
        packagesCommaSeparated?.split(",")?.forEach { packages.add(it) }
    }

    fun addPackage(pkg: String) {
        packages.add(pkg)
        updatePackagesString()
    }

    fun removePackage(pkg: String) {
        packages.remove(pkg)
        updatePackagesString()
    }

    fun containsPackage(pkg: String): Boolean = packages.contains(pkg)

    private fun updatePackagesString() {
        // Kept in sync after every change, e.g. adding "a" then "b" gives "a,b".
        packagesCommaSeparated = packages.joinToString(",")
    }

    override fun compareTo(other: Profile): Int {
        // Orders profiles by their names read as integers: "2" sorts before "10".
        val num1 = Integer.parseInt(this.mProfileName)
        val num2 = Integer.parseInt(other.mProfileName)
        return num1 - num2
    }
}
