/*
 * Suggests canned English replies for a typed prefix: fetchPredictions scans a fixed phrase list
 * and passes every phrase that starts with the text, ignoring case, to a callback. The callback
 * runs synchronously on the caller's thread before the method returns, and no state changes
 * between calls.
 */
package com.veldaren.rocketl.customcontent.sms.prediction

import kotlin.text.startsWith

class PredictionInteractor {

    /**
     * Phrases are scanned in this order, so results keep it; "Sure!", "No problem." and "No way!"
     * each appear twice here and are returned twice when they match.
     */
    private val dictionary = listOf(
            "Hello", "Hi", "Hey", "Hi there", "Howdy",
            "Bye", "Bye-bye", "See ya later", "Take care", "Have a good one",
            "Yeah", "Yup", "Mm-hmmm!", "Uh-huh!", "Sure!", "Nope", "Nah", "Mm-mm", "Uh-uh", "No way!",
            "How are you?", "How's it going?", "How ya doing?", "How are things?",
            "How's life?", "How have you been?", "How's your family?",
            "What's up?", "What's new?", "What have you been up to lately?",
            "I'm fine, thanks. How about you?", "Pretty good.", "Not bad.", "Great!",
            "Couldn't be better!", "Can't complain.", "I've been busy.", "Same as always.",
            "Not so great.", "Could be better.",
            "Thanks", "Thanks a lot.", "Thank you so much.", "Thanks a million!",
            "Thanks for your help.", "I really appreciate it.", "I'm really grateful.",
            "That's so kind of you.", "I can't thank you enough.", "I owe you one.",
            "You're welcome.", "No problem.", "No worries.", "Don't mention it.",
            "My pleasure.", "Anytime.", "It was the least I could do.", "Glad to help.",
            "Sure!", "Thank you.",
            "It's my fault", "Oops, sorry.", "That's OK.", "It happens.", "No problem.",
            "Don't worry about it.", "I forgive you.",
            "Really?", "That's interesting.", "Uh-huh.", "Right.", "Gotcha.", "Sure.",
            "I have no idea.", "I can't help you there.", "Beats me.",
            "I'm not really sure.", "I've been wondering that, too.", "Exactly.", "Absolutely.",
            "That's so true.", "That's for sure.", "I agree 100%", "I couldn't agree with you more.",
            "That's exactly what I think.", "Tell me about it!", "I'll say!", "I suppose so.",
            "I don't think so", "I beg to differ.", "I'm afraid I don't agree.", "Not necessarily.",
            "On the contrary.", "No way!", "I totally disagree.",
            "Congratulations!", "That's great!", "How wonderful!",
            "Awesome!", "I'm so happy for you!"
    )

    fun fetchPredictions(text: String, callback: (List<String>) -> Unit) {
        // Every string starts with the empty string, so without this check an empty prefix would
        // return the whole list.
        if (text.isEmpty()) {
            callback.invoke(listOf())
            return
        }

        val predictionsSet = mutableListOf<String>()
        for (sentence in dictionary) {
            // Only the start of the whole phrase is tested, not the start of each word: "how"
            // matches "Howdy" and "How are you?" but not "Hi" or "Not bad.".
            if (sentence.startsWith(text, ignoreCase = true)) {
                predictionsSet.add(sentence)
            }
        }

        // When nothing matches, the callback still runs, with an empty list.
        callback.invoke(predictionsSet)
    }
}
