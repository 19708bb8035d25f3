package com.veldaren.rocketl.customcontent.sms.model

/**
 * A phone contact. userRanking orders favourites; Long.MAX_VALUE means not a favourite.
 */
class SMSContact(
    val id: Long?,
    val name: String?,
    val address: String?,
    val lookupKey: String?,
    val photoUri: String?
) {
    var userRanking: Long = Long.MAX_VALUE
}
