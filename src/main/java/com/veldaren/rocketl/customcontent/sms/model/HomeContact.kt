/*
 * Holds one contact's id, name, address, photo URI, contact count, last contact time and read
 * flag; the id and both history fields are private.
 */
package com.veldaren.rocketl.customcontent.sms.model

class HomeContact(private val contactId: Long?,
                  val contactName: String?,
                  val contactAddress : String?,
                  val contactPhotoUri: String?,
                  private var timesContacted: Int?,
                  private var lastContacted: Long?,
                  val readState: Boolean)
