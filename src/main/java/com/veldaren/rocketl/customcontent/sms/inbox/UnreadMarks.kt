package com.veldaren.rocketl.customcontent.sms.inbox

/**
 * Ids of threads shown as unread until their chat is opened, whatever the provider says.
 */
val unreadMarkSet: MutableSet<String?> = HashSet()
