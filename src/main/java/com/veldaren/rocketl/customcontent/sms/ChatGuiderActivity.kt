/*
 * Shows a tip screen that picks one of five tips at random, logs which one was shown through
 * Utils.trackEvent, fills the layout's title, body text and image for it, and closes itself five
 * seconds later. The tip index comes from getRandom0to5, and in each when branch the string passed
 * as the tracked event label is the same text set as the title. finish is overridden, so every
 * close, whether from the timer or otherwise, ends with the fade-out transition.
 */
package com.veldaren.rocketl.customcontent.sms

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.zaldario.sms.R
import com.veldaren.rocketl.MainLauncher
import com.veldaren.rocketl.R.id
import com.veldaren.rocketl.base.RxActivity
import com.veldaren.rocketl.util.Utils
import java.util.Timer
import java.util.TimerTask
import kotlin.random.Random

class ChatGuiderActivity : RxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_guider)

        // Cleared before the tip is picked, so the flag is already false even if filling the views
        // below throws.
        MainLauncher.showChatGuiderFlag = false
        // Any exception while filling the views is only printed; the screen still schedules its
        // own close and keeps whatever the layout shows by default.
        try {
            // The range is 0 until 5, so each value from 0 to 4 matches exactly one branch and no
            // else is needed; a draw of 3, for example, shows the quick-reply tip.
            when (getRandom0to5()){
                0 -> {
                    Utils.trackEvent("messenger_inbox_chat_guider", "CUSTOMIZE YOUR CHAT")

                    findViewById<TextView>(id.chat_guider_title).text = "CUSTOMIZE YOUR CHAT"
                    findViewById<TextView>(id.chat_guider_content).text = "If you tap the 3 dots in the upper right hand corner of your inbox, you can select Chat Customization where you can choose different fonts, colors, texts sizes, and backgrounds!"
                    findViewById<ImageView>(id.chat_guider_image).setImageResource(R.drawable.chat_guider_one_img)
                }
                1 -> {
                    Utils.trackEvent("messenger_inbox_chat_guider", "ACTIVATE EDIT MODE")

                    findViewById<TextView>(id.chat_guider_title).text = "ACTIVATE EDIT MODE"
                    findViewById<TextView>(id.chat_guider_content).text = "Tap and hold a message to activate. In edit mode, you can pin a message so it appears at the top of your inbox or delete unwanted messages."
                    findViewById<ImageView>(id.chat_guider_image).setImageResource(R.drawable.chat_guider_two_img)
                }
                2 -> {
                    Utils.trackEvent("messenger_inbox_chat_guider", "EASILY ADD EVENTS")

                    findViewById<TextView>(id.chat_guider_title).text = "EASILY ADD EVENTS"
                    findViewById<TextView>(id.chat_guider_content).text = "Add events to your calendar or open maps with a tap. Messenger Home can now detect whether an event or location is in a message."
                    findViewById<ImageView>(id.chat_guider_image).setImageResource(R.drawable.chat_guider_three_img)
                }
                3 -> {
                    Utils.trackEvent("messenger_inbox_chat_guider", "QUICK REPLY MESSAGES")

                    findViewById<TextView>(id.chat_guider_title).text = "QUICK REPLY MESSAGES"
                    findViewById<TextView>(id.chat_guider_content).text = "Answer messages with a single tap with quick reply. Messenger Home gives you the option of predicted text for simple messages so you can reply quickly!"
                    findViewById<ImageView>(id.chat_guider_image).setImageResource(R.drawable.chat_guider_four_img)
                }
                4 -> {
                    Utils.trackEvent("messenger_inbox_chat_guider", "EDIT FAVORITE CONTACTS")

                    findViewById<TextView>(id.chat_guider_title).text = "EDIT FAVORITE CONTACTS"
                    findViewById<TextView>(id.chat_guider_content).text = "Edit your favorite contacts widget by pressing and holding the ‘contact’ icon on your home screen. Here, you’ll be able to edit which contacts you see on your home screen."
                    findViewById<ImageView>(id.chat_guider_image).setImageResource(R.drawable.chat_guider_five_img)
                }
            }
        }
        catch (e: Exception){
            e.printStackTrace()
        }

        // A one-shot Timer fires once after 5000 ms and calls finish, so the tip stays up for
        // about five seconds unless it is closed sooner.
        Timer().schedule(object: TimerTask() {
            override fun run() {
                finish()
            }
        }, 5000)
    }

    // Picks one of the five guide screens (0..4)
    private fun getRandom0to5(): Int {

        return Random.nextInt(0,5)
    }

    /**
     * Applies no enter animation to the screen underneath and fades this one out;
     * overridePendingTransition is called right after super.finish so that it applies to this
     * close.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_anim, R.anim.fadeout)
    }
}
