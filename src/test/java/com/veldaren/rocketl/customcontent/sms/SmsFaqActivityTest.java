/*
 * Checks that the FAQ screen builds one row per question in the questions string array, and that a
 * row's answer starts hidden and becomes visible when its question is tapped.
 */
package com.veldaren.rocketl.customcontent.sms;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.zaldario.sms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsFaqActivityTest {

    @Test
    public void showsEveryQuestionAndOpensItsAnswerOnTap() {
        SmsFaqActivity activity = Robolectric.buildActivity(SmsFaqActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.faq_list);
        // The row count comes from the resource array, so adding a question needs no change to
        // this test.
        assertEquals(activity.getResources().getStringArray(R.array.sms_faq_questions).length, list.getChildCount());

        View first = list.getChildAt(0);
        View answer = first.findViewById(R.id.faq_answer);
        // Answers start GONE, taking no space, until their question is tapped.
        assertEquals(View.GONE, answer.getVisibility());
        first.findViewById(R.id.faq_question).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
    }
}
