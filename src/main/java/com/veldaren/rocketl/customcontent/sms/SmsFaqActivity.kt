/*
 * Builds the FAQ screen from two parallel string-array resources. It inflates one row per question
 * into a vertical container and wires each question to toggle its own answer. The question array
 * sets the row count; a question with no matching answer gets an empty answer. Opening the screen
 * and each expansion of an answer are sent as events.
 */
package com.veldaren.rocketl.customcontent.sms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.veldaren.rocketl.util.Utils
import com.zaldario.sms.R

/**
 * Questions and answers about the messenger; a tap on a question shows or hides its answer.
 */
class SmsFaqActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_faq)
        findViewById<View>(R.id.faq_back).setOnClickListener { finish() }
        val list = findViewById<LinearLayout>(R.id.faq_list)
        val questions = resources.getStringArray(R.array.sms_faq_questions)
        val answers = resources.getStringArray(R.array.sms_faq_answers)
        val inflater = LayoutInflater.from(this)
        for (i in questions.indices) {
            // Inflates with the list as parent but not attached, so the row gets the container's
            // layout params and is added only once, by addView below.
            val item = inflater.inflate(R.layout.item_sms_faq, list, false)
            val question = item.findViewById<TextView>(R.id.faq_question)
            val answer = item.findViewById<TextView>(R.id.faq_answer)
            question.text = questions[i]
            answer.text = answers.getOrElse(i) { "" }
            question.setOnClickListener {
                if (answer.visibility == View.VISIBLE) {
                    answer.visibility = View.GONE
                } else {
                    answer.visibility = View.VISIBLE
                    // Only expanding reports, never collapsing. Each listener captures its own i,
                    // so the event names the tapped row; for example, "2" for the third question.
                    Utils.trackEvent("sms_faq_question_opened", i.toString())
                }
            }
            list.addView(item)
        }
        Utils.trackEvent("sms_faq_opened")
    }
}
