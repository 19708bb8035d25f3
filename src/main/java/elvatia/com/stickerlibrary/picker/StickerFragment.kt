/*
 * Declares an empty fragment on the platform Fragment class, without behaviour.
 */
package elvatia.com.stickerlibrary.picker

import android.app.Fragment

class StickerFragment : Fragment()
