/*
 * Robolectric tests for the subscription prompt and the discount screen. IapActivity shows its
 * offers in a fragment tagged IapFragment, and offers finds that fragment and lays out its list so
 * rows can be clicked. A click with no registered purchase must leave the ad-free flag off. A
 * click after StandInStore.setPurchase must record the subscription and close the activity, and
 * the no-thanks link must swap in the rewarded fragment.
 */
package com.veldaren.rocketl.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StandInStore;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.zaldario.sms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IapActivityTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measuring and laying out is what makes RecyclerView create its rows; without this step
     * getChildAt returns null.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    static RecyclerView offers(IapActivity activity) {
        // Fails at once if no prompt fragment exists under that tag, instead of with a null
        // pointer later.
        Fragment prompt = activity.getSupportFragmentManager().findFragmentByTag("IapFragment");
        assertNotNull(prompt);
        return laidOut(prompt.requireView().findViewById(R.id.subs_inventory));
    }

    @Test
    public void promptListsSubscriptionsAndAnUnpaidChoiceLeavesAdsOn() {
        Application app = RuntimeEnvironment.getApplication();
        IapActivity activity = Robolectric.buildActivity(IapActivity.class).setup().get();
        idle();

        RecyclerView list = offers(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Premium Monthly", ((TextView) list.getChildAt(0).findViewById(R.id.sku_title)).getText().toString());

        list.getChildAt(0).performClick();
        idle();
        assertFalse(SettingsItemPresenter.getInstance(app).isIapPurchased());
        // mayPurchase staying true means the ad-free status still offers a purchase.
        assertTrue(BillingRepository.Companion.getInstance(app).getAdFreeStatusLiveData().getValue().mayPurchase());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidSubscriptionRecordsThePurchaseAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        IapActivity activity = Robolectric.buildActivity(IapActivity.class).setup().get();
        idle();
        // Registered after the prompt is shown and before the click on the second row. That click
        // must then record the purchase, turn mayPurchase false and finish the activity.
        StandInStore.setPurchase(app, "premium_yearly");

        offers(activity).getChildAt(1).performClick();
        idle();

        assertTrue(SettingsItemPresenter.getInstance(app).isIapPurchased());
        assertFalse(BillingRepository.Companion.getInstance(app).getAdFreeStatusLiveData().getValue().mayPurchase());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noThanksHandsOnToTheRewardedOfferThenCloses() {
        ActivityController<IapActivity> controller = Robolectric.buildActivity(IapActivity.class).setup();
        IapActivity activity = controller.get();
        idle();
        Fragment prompt = activity.getSupportFragmentManager().findFragmentByTag("IapFragment");

        // No thanks must not close the activity. It hands over to a fragment tagged
        // RewardedFragment, and only that fragment's close button finishes the activity.
        prompt.requireView().findViewById(R.id.no_tv).performClick();
        idle();

        Fragment rewarded = activity.getSupportFragmentManager().findFragmentByTag("RewardedFragment");
        assertTrue(rewarded instanceof RewardedFragment);
        assertFalse(activity.isFinishing());

        rewarded.requireView().findViewById(R.id.close_btn).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void discountScreenOffersTheDiscountedSubscription() {
        DiscountActivity activity = Robolectric.buildActivity(DiscountActivity.class).setup().get();
        RecyclerView list = laidOut(activity.findViewById(R.id.subs_inventory));

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("$9.99", ((TextView) list.getChildAt(0).findViewById(R.id.sku_price)).getText().toString());
        // Tapping buy with no purchase registered must keep the discount screen open.
        activity.findViewById(R.id.offer_buy_btn).performClick();
        assertFalse(activity.isFinishing());
    }
}
