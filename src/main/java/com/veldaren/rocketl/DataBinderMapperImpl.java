/*
 * Maps Android layout resource ids to data-binding classes for 65 layouts, and maps layout tag
 * strings back to resource ids. A static SparseIntArray turns a resource id into a local number
 * from 1 to 65 with no gaps. getDataBinder switches on that number, checks the root view's tag
 * against one exact string per layout, and constructs the matching binding. Numbers above 50 are
 * handed to internalGetViewDataBinding1. getLayoutId and convertBrIdToString read two nested
 * tables that are built on first use, and collectDependencies supplies one library mapper.
 */
package com.veldaren.rocketl;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldaren.rocketl.databinding.ActivityCustomizationSettingsBindingImpl;
import com.veldaren.rocketl.databinding.ActivityFanCameraBindingImpl;
import com.veldaren.rocketl.databinding.ActivityLauncherTipsBindingImpl;
import com.veldaren.rocketl.databinding.ActivityReminderDetailBindingImpl;
import com.veldaren.rocketl.databinding.ActivityTestAdFeedBindingImpl;
import com.veldaren.rocketl.databinding.ActivityVerizonVideoPlayerBindingImpl;
import com.veldaren.rocketl.databinding.AdapterColorPaletteBindingImpl;
import com.veldaren.rocketl.databinding.AdapterHeaderLayoutBindingImpl;
import com.veldaren.rocketl.databinding.DialogCheckSecurityAnswerBindingImpl;
import com.veldaren.rocketl.databinding.EmailAttachmentBindingImpl;
import com.veldaren.rocketl.databinding.EmailWheelListBindingImpl;
import com.veldaren.rocketl.databinding.FragmentAddProfilePictureBindingImpl;
import com.veldaren.rocketl.databinding.FragmentAddTextDialogBindingImpl;
import com.veldaren.rocketl.databinding.FragmentBlockedEmailDetailBindingImpl;
import com.veldaren.rocketl.databinding.FragmentBrushDialogBindingImpl;
import com.veldaren.rocketl.databinding.FragmentCurrencyBindingImpl;
import com.veldaren.rocketl.databinding.FragmentDefaultPromptDialogBindingImpl;
import com.veldaren.rocketl.databinding.FragmentDefaultPromptDialogTestBindingImpl;
import com.veldaren.rocketl.databinding.FragmentDialogStickersBindingImpl;
import com.veldaren.rocketl.databinding.FragmentEmailFaqBindingImpl;
import com.veldaren.rocketl.databinding.FragmentEmailIapPremiumBindingImpl;
import com.veldaren.rocketl.databinding.FragmentEmailIntroItemBindingImpl;
import com.veldaren.rocketl.databinding.FragmentEmailIntroStartBindingImpl;
import com.veldaren.rocketl.databinding.FragmentEmailSettingBindingImpl;
import com.veldaren.rocketl.databinding.FragmentEmojiBindingImpl;
import com.veldaren.rocketl.databinding.FragmentFanCamMainBindingImpl;
import com.veldaren.rocketl.databinding.FragmentFanCameraBindingImpl;
import com.veldaren.rocketl.databinding.FragmentFaqBindingImpl;
import com.veldaren.rocketl.databinding.FragmentFaqDetailBindingImpl;
import com.veldaren.rocketl.databinding.FragmentFootballLiveScoresBindingImpl;
import com.veldaren.rocketl.databinding.FragmentIapPurchaseCancelledBindingImpl;
import com.veldaren.rocketl.databinding.FragmentIapPurchaseFailedBindingImpl;
import com.veldaren.rocketl.databinding.FragmentIapWalkthroughPremiumBindingImpl;
import com.veldaren.rocketl.databinding.FragmentLauncherTipItemBindingImpl;
import com.veldaren.rocketl.databinding.FragmentPasswordRecoveryBindingImpl;
import com.veldaren.rocketl.databinding.FragmentPersonalHubInboxBindingImpl;
import com.veldaren.rocketl.databinding.FragmentPersonalHubRemindersBindingImpl;
import com.veldaren.rocketl.databinding.FragmentPhotoEditingBindingImpl;
import com.veldaren.rocketl.databinding.FragmentSetColorPaletteBindingImpl;
import com.veldaren.rocketl.databinding.FragmentStartFreshBindingImpl;
import com.veldaren.rocketl.databinding.ItemAppsHeaderBindingImpl;
import com.veldaren.rocketl.databinding.ItemBannerAdBindingImpl;
import com.veldaren.rocketl.databinding.ItemBlockedSenderBindingImpl;
import com.veldaren.rocketl.databinding.ItemColorViewBindingImpl;
import com.veldaren.rocketl.databinding.ItemEmailErrorBindingImpl;
import com.veldaren.rocketl.databinding.ItemEmailFaqBindingImpl;
import com.veldaren.rocketl.databinding.ItemEmailLoadingBindingImpl;
import com.veldaren.rocketl.databinding.ItemEmailMessageBindingImpl;
import com.veldaren.rocketl.databinding.ItemFavoriteTeamArticleBindingImpl;
import com.veldaren.rocketl.databinding.ItemFeaturedContentViewBindingImpl;
import com.veldaren.rocketl.databinding.ItemFootballWeekBindingImpl;
import com.veldaren.rocketl.databinding.ItemIapCoinOfferBindingImpl;
import com.veldaren.rocketl.databinding.ItemIapSubscriptionBigSquareBindingImpl;
import com.veldaren.rocketl.databinding.ItemIapSubscriptionDiscountBindingImpl;
import com.veldaren.rocketl.databinding.ItemIapWalkthroughSubscriptionBindingImpl;
import com.veldaren.rocketl.databinding.ItemIapWalkthroughSubscriptionSquareBindingImpl;
import com.veldaren.rocketl.databinding.ItemMessageSponsoredCtaBindingImpl;
import com.veldaren.rocketl.databinding.ItemProductivityContentBindingImpl;
import com.veldaren.rocketl.databinding.ItemReminderTaskBindingImpl;
import com.veldaren.rocketl.databinding.ItemSelectedFavoriteTeamsBindingImpl;
import com.veldaren.rocketl.databinding.ItemStickerBindingImpl;
import com.veldaren.rocketl.databinding.LayoutApplockSuccessDialogBindingImpl;
import com.veldaren.rocketl.databinding.LayoutFavoriteTeamCarouselGroupBindingImpl;
import com.veldaren.rocketl.databinding.LayoutFeaturedContentViewSmsBindingImpl;
import com.veldaren.rocketl.databinding.ViewEmojiUnlimitedBannerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class holds no instance fields, so every instance answers every lookup the same way from the
 * shared static tables. Each overridden method handles one kind of lookup: id to binding, tag to
 * id, numeric id to name, or dependent mappers. All tables are filled once in static initializers
 * and are only read after that.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a key it does not hold,
     * and getDataBinder treats 0 as "not one of ours". A layout given the number 0 could never be
     * reached. Adding a layout takes four matching edits: a new unused positive constant, a put in
     * the static block, a case in one of the two switches, and an entry in InnerLayoutIdLookup.
     */
    private static final int LAYOUT_ACTIVITYCUSTOMIZATIONSETTINGS = 1;
    private static final int LAYOUT_ACTIVITYFANCAMERA = 2;
    private static final int LAYOUT_ACTIVITYLAUNCHERTIPS = 3;
    private static final int LAYOUT_ACTIVITYREMINDERDETAIL = 4;
    private static final int LAYOUT_ACTIVITYTESTADFEED = 5;
    private static final int LAYOUT_ACTIVITYVERIZONVIDEOPLAYER = 6;
    /**
     * The numbers follow the alphabetical order of the layout names. No code depends on that
     * order; it depends only on each number being unique and positive, because the lookup table
     * and both switches work by value.
     */
    private static final int LAYOUT_ADAPTERCOLORPALETTE = 7;
    private static final int LAYOUT_ADAPTERHEADERLAYOUT = 8;
    private static final int LAYOUT_DIALOGCHECKSECURITYANSWER = 9;
    private static final int LAYOUT_EMAILATTACHMENT = 10;
    private static final int LAYOUT_EMAILWHEELLIST = 11;
    private static final int LAYOUT_FRAGMENTADDPROFILEPICTURE = 12;
    private static final int LAYOUT_FRAGMENTADDTEXTDIALOG = 13;
    private static final int LAYOUT_FRAGMENTBLOCKEDEMAILDETAIL = 14;
    private static final int LAYOUT_FRAGMENTBRUSHDIALOG = 15;
    private static final int LAYOUT_FRAGMENTCURRENCY = 16;
    private static final int LAYOUT_FRAGMENTDEFAULTPROMPTDIALOG = 17;
    private static final int LAYOUT_FRAGMENTDEFAULTPROMPTDIALOGTEST = 18;
    private static final int LAYOUT_FRAGMENTDIALOGSTICKERS = 19;
    private static final int LAYOUT_FRAGMENTEMAILFAQ = 20;
    private static final int LAYOUT_FRAGMENTEMAILIAPPREMIUM = 21;
    private static final int LAYOUT_FRAGMENTEMAILINTROITEM = 22;
    private static final int LAYOUT_FRAGMENTEMAILINTROSTART = 23;
    private static final int LAYOUT_FRAGMENTEMAILSETTING = 24;
    private static final int LAYOUT_FRAGMENTEMOJI = 25;
    private static final int LAYOUT_FRAGMENTFANCAMMAIN = 26;
    private static final int LAYOUT_FRAGMENTFANCAMERA = 27;
    private static final int LAYOUT_FRAGMENTFAQ = 28;
    private static final int LAYOUT_FRAGMENTFAQDETAIL = 29;
    private static final int LAYOUT_FRAGMENTFOOTBALLLIVESCORES = 30;
    private static final int LAYOUT_FRAGMENTIAPPURCHASECANCELLED = 31;
    private static final int LAYOUT_FRAGMENTIAPPURCHASEFAILED = 32;
    private static final int LAYOUT_FRAGMENTIAPWALKTHROUGHPREMIUM = 33;
    private static final int LAYOUT_FRAGMENTLAUNCHERTIPITEM = 34;
    private static final int LAYOUT_FRAGMENTPASSWORDRECOVERY = 35;
    private static final int LAYOUT_FRAGMENTPERSONALHUBINBOX = 36;
    private static final int LAYOUT_FRAGMENTPERSONALHUBREMINDERS = 37;
    private static final int LAYOUT_FRAGMENTPHOTOEDITING = 38;
    private static final int LAYOUT_FRAGMENTSETCOLORPALETTE = 39;
    private static final int LAYOUT_FRAGMENTSTARTFRESH = 40;
    private static final int LAYOUT_ITEMAPPSHEADER = 41;
    private static final int LAYOUT_ITEMBANNERAD = 42;
    private static final int LAYOUT_ITEMBLOCKEDSENDER = 43;
    private static final int LAYOUT_ITEMCOLORVIEW = 44;
    private static final int LAYOUT_ITEMEMAILERROR = 45;
    private static final int LAYOUT_ITEMEMAILFAQ = 46;
    private static final int LAYOUT_ITEMEMAILLOADING = 47;
    private static final int LAYOUT_ITEMEMAILMESSAGE = 48;
    private static final int LAYOUT_ITEMFAVORITETEAMARTICLE = 49;
    /**
     * 50 is the highest number handled by the switch inside getDataBinder(DataBindingComponent,
     * View, int). A layout whose constant changes to 51 or more must also move its case into
     * internalGetViewDataBinding1, or it will pass through the first switch unmatched.
     */
    private static final int LAYOUT_ITEMFEATUREDCONTENTVIEW = 50;
    /**
     * From this number through 65, binding happens only in internalGetViewDataBinding1, which
     * getDataBinder calls after its own switch matches nothing.
     */
    private static final int LAYOUT_ITEMFOOTBALLWEEK = 51;
    private static final int LAYOUT_ITEMIAPCOINOFFER = 52;
    private static final int LAYOUT_ITEMIAPSUBSCRIPTIONBIGSQUARE = 53;
    private static final int LAYOUT_ITEMIAPSUBSCRIPTIONDISCOUNT = 54;
    private static final int LAYOUT_ITEMIAPWALKTHROUGHSUBSCRIPTION = 55;
    private static final int LAYOUT_ITEMIAPWALKTHROUGHSUBSCRIPTIONSQUARE = 56;
    private static final int LAYOUT_ITEMMESSAGESPONSOREDCTA = 57;
    private static final int LAYOUT_ITEMPRODUCTIVITYCONTENT = 58;
    private static final int LAYOUT_ITEMREMINDERTASK = 59;
    private static final int LAYOUT_ITEMSELECTEDFAVORITETEAMS = 60;
    private static final int LAYOUT_ITEMSTICKER = 61;
    private static final int LAYOUT_LAYOUTAPPLOCKSUCCESSDIALOG = 62;
    private static final int LAYOUT_LAYOUTFAVORITETEAMCAROUSELGROUP = 63;
    private static final int LAYOUT_LAYOUTFEATUREDCONTENTVIEWSMS = 64;
    /**
     * 65 is both the highest local number and the count of layouts. The same figure is the initial
     * capacity of INTERNAL_LAYOUT_ID_LOOKUP and of InnerLayoutIdLookup.sKeys.
     */
    private static final int LAYOUT_VIEWEMOJIUNLIMITEDBANNER = 65;

    /**
     * Keyed by layout resource id and valued by the local constants above. The keys come from an
     * R.layout class in another package, so their values are whatever that resource class holds.
     * The local numbers are fixed by the constants here. A capacity of 65 matches the 65 puts
     * below, so filling the table does not have to grow its backing arrays.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(65);

    static {
        // The static block runs once, when the class is initialized, before any method can read
        // the table. Each put pairs one resource id with one local number. A second put with the
        // same resource id would overwrite the first and hide that layout. Two layouts sharing a
        // local number would reach the same case, and one of them would always fail the tag check
        // there.
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.activity_customization_settings, LAYOUT_ACTIVITYCUSTOMIZATIONSETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.activity_fan_camera, LAYOUT_ACTIVITYFANCAMERA);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.activity_launcher_tips, LAYOUT_ACTIVITYLAUNCHERTIPS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.activity_reminder_detail, LAYOUT_ACTIVITYREMINDERDETAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.activity_test_ad_feed, LAYOUT_ACTIVITYTESTADFEED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.activity_verizon_video_player, LAYOUT_ACTIVITYVERIZONVIDEOPLAYER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.adapter_color_palette, LAYOUT_ADAPTERCOLORPALETTE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.adapter_header_layout, LAYOUT_ADAPTERHEADERLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.dialog_check_security_answer, LAYOUT_DIALOGCHECKSECURITYANSWER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.email_attachment, LAYOUT_EMAILATTACHMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.email_wheel_list, LAYOUT_EMAILWHEELLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_add_profile_picture, LAYOUT_FRAGMENTADDPROFILEPICTURE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_add_text_dialog, LAYOUT_FRAGMENTADDTEXTDIALOG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_blocked_email_detail, LAYOUT_FRAGMENTBLOCKEDEMAILDETAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_brush_dialog, LAYOUT_FRAGMENTBRUSHDIALOG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_currency, LAYOUT_FRAGMENTCURRENCY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_default_prompt_dialog, LAYOUT_FRAGMENTDEFAULTPROMPTDIALOG);
        // fragment_default_prompt_dialog_test gets its own number, 18, distinct from the 17 used
        // for fragment_default_prompt_dialog. The two names share a prefix, but the SparseIntArray
        // keys are separate resource ids, so they never collide.
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_default_prompt_dialog_test, LAYOUT_FRAGMENTDEFAULTPROMPTDIALOGTEST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_dialog_stickers, LAYOUT_FRAGMENTDIALOGSTICKERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_email_faq, LAYOUT_FRAGMENTEMAILFAQ);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_email_iap_premium, LAYOUT_FRAGMENTEMAILIAPPREMIUM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_email_intro_item, LAYOUT_FRAGMENTEMAILINTROITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_email_intro_start, LAYOUT_FRAGMENTEMAILINTROSTART);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_email_setting, LAYOUT_FRAGMENTEMAILSETTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_emoji, LAYOUT_FRAGMENTEMOJI);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_fan_cam_main, LAYOUT_FRAGMENTFANCAMMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_fan_camera, LAYOUT_FRAGMENTFANCAMERA);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_faq, LAYOUT_FRAGMENTFAQ);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_faq_detail, LAYOUT_FRAGMENTFAQDETAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_football_live_scores, LAYOUT_FRAGMENTFOOTBALLLIVESCORES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_iap_purchase_cancelled, LAYOUT_FRAGMENTIAPPURCHASECANCELLED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_iap_purchase_failed, LAYOUT_FRAGMENTIAPPURCHASEFAILED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_iap_walkthrough_premium, LAYOUT_FRAGMENTIAPWALKTHROUGHPREMIUM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_launcher_tip_item, LAYOUT_FRAGMENTLAUNCHERTIPITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_password_recovery, LAYOUT_FRAGMENTPASSWORDRECOVERY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_personal_hub_inbox, LAYOUT_FRAGMENTPERSONALHUBINBOX);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_personal_hub_reminders, LAYOUT_FRAGMENTPERSONALHUBREMINDERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_photo_editing, LAYOUT_FRAGMENTPHOTOEDITING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_set_color_palette, LAYOUT_FRAGMENTSETCOLORPALETTE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.fragment_start_fresh, LAYOUT_FRAGMENTSTARTFRESH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_apps_header, LAYOUT_ITEMAPPSHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_banner_ad, LAYOUT_ITEMBANNERAD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_blocked_sender, LAYOUT_ITEMBLOCKEDSENDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_color_view, LAYOUT_ITEMCOLORVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_email_error, LAYOUT_ITEMEMAILERROR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_email_faq, LAYOUT_ITEMEMAILFAQ);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_email_loading, LAYOUT_ITEMEMAILLOADING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_email_message, LAYOUT_ITEMEMAILMESSAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_favorite_team_article, LAYOUT_ITEMFAVORITETEAMARTICLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_featured_content_view, LAYOUT_ITEMFEATUREDCONTENTVIEW);
        // item_football_week maps to 51, the first number the main switch does not handle. Views
        // of this layout are therefore bound by internalGetViewDataBinding1.
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_football_week, LAYOUT_ITEMFOOTBALLWEEK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_iap_coin_offer, LAYOUT_ITEMIAPCOINOFFER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_iap_subscription_big_square, LAYOUT_ITEMIAPSUBSCRIPTIONBIGSQUARE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_iap_subscription_discount, LAYOUT_ITEMIAPSUBSCRIPTIONDISCOUNT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_iap_walkthrough_subscription, LAYOUT_ITEMIAPWALKTHROUGHSUBSCRIPTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_iap_walkthrough_subscription_square, LAYOUT_ITEMIAPWALKTHROUGHSUBSCRIPTIONSQUARE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_message_sponsored_cta, LAYOUT_ITEMMESSAGESPONSOREDCTA);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_productivity_content, LAYOUT_ITEMPRODUCTIVITYCONTENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_reminder_task, LAYOUT_ITEMREMINDERTASK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_selected_favorite_teams, LAYOUT_ITEMSELECTEDFAVORITETEAMS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.item_sticker, LAYOUT_ITEMSTICKER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.layout_applock_success_dialog, LAYOUT_LAYOUTAPPLOCKSUCCESSDIALOG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.layout_favorite_team_carousel_group, LAYOUT_LAYOUTFAVORITETEAMCAROUSELGROUP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.layout_featured_content_view_sms, LAYOUT_LAYOUTFEATUREDCONTENTVIEWSMS);
        // The last put stores 65. After this block the table holds exactly 65 pairs, one per
        // constant, and nothing in the class writes to it again.
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zaldario.sms.R.layout.view_emoji_unlimited_banner, LAYOUT_VIEWEMOJIUNLIMITEDBANNER);
    }

    /**
     * Returns the binding for a single inflated root view. layoutId is a resource id, not a local
     * number. The view's tag must be present and must equal the expected string for that layout
     * exactly. The method returns null when layoutId is not in INTERNAL_LAYOUT_ID_LOOKUP. It
     * throws RuntimeException for a missing tag and IllegalArgumentException for a tag that does
     * not match.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Unknown resource ids, including 0, come back as 0 here. Example: the id of item_sticker
        // yields 61 and continues into the branch below. An id not put in the static block yields
        // 0 and goes straight to return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // The tag is read only inside this branch. A view whose layout this mapper does not know
        // is never inspected, so it may be untagged without causing an exception.
        if(localizedLayoutId > 0) {
            // The tag is read once and reused by every case and by internalGetViewDataBinding1, so
            // the view is not queried again along either path.
            final Object tag = view.getTag();
            // Failing here gives a distinct RuntimeException for an untagged view. Without this
            // check, a null tag would reach the case for its layout, "...".equals(null) would be
            // false, and the per-layout IllegalArgumentException would be thrown instead.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // This switch covers local numbers 1 to 50. Each case either returns a new binding or
            // throws, so control never falls through to the next case. In every case the accepted
            // tag is "layout/" followed by the layout name and "_0". Any number without a case
            // here continues past the switch.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYCUSTOMIZATIONSETTINGS: {
                    // The comparison is exact, case-sensitive String.equals, called on the literal
                    // so that a tag of another type simply compares unequal. Example: the tag
                    // "layout/activity_customization_settings_0" returns a new binding. The tag
                    // "layout/activity_customization_settings_1", or an Integer tag, reaches the
                    // throw below.
                    if("layout/activity_customization_settings_0".equals(tag)) {
                        // A new binding object is built on every call and nothing is stored in
                        // this class. Calling twice for the same view therefore produces two
                        // separate binding instances.
                        return new ActivityCustomizationSettingsBindingImpl(component, view);
                    }
                    // The message names the layout and echoes the received tag through string
                    // concatenation, which calls toString on the tag object. This is the error
                    // raised when a view tagged for one layout is bound with another layout's
                    // resource id.
                    throw new IllegalArgumentException("The tag for activity_customization_settings is invalid. Received: " + tag);
                }
                // activity_fan_camera (2) and fragment_fan_camera (27) are separate layouts with
                // separate tags and binding classes. Binding a view with the wrong one of the two
                // ids fails the tag check here or in case 27.
                case  LAYOUT_ACTIVITYFANCAMERA: {
                    if("layout/activity_fan_camera_0".equals(tag)) {
                        return new ActivityFanCameraBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_fan_camera is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYLAUNCHERTIPS: {
                    if("layout/activity_launcher_tips_0".equals(tag)) {
                        return new ActivityLauncherTipsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_launcher_tips is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYREMINDERDETAIL: {
                    if("layout/activity_reminder_detail_0".equals(tag)) {
                        return new ActivityReminderDetailBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_reminder_detail is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYTESTADFEED: {
                    if("layout/activity_test_ad_feed_0".equals(tag)) {
                        return new ActivityTestAdFeedBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_test_ad_feed is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYVERIZONVIDEOPLAYER: {
                    if("layout/activity_verizon_video_player_0".equals(tag)) {
                        return new ActivityVerizonVideoPlayerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_verizon_video_player is invalid. Received: " + tag);
                }
                case  LAYOUT_ADAPTERCOLORPALETTE: {
                    if("layout/adapter_color_palette_0".equals(tag)) {
                        return new AdapterColorPaletteBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for adapter_color_palette is invalid. Received: " + tag);
                }
                case  LAYOUT_ADAPTERHEADERLAYOUT: {
                    if("layout/adapter_header_layout_0".equals(tag)) {
                        return new AdapterHeaderLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for adapter_header_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGCHECKSECURITYANSWER: {
                    if("layout/dialog_check_security_answer_0".equals(tag)) {
                        return new DialogCheckSecurityAnswerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_check_security_answer is invalid. Received: " + tag);
                }
                // email_attachment and email_wheel_list have no activity_ or fragment_ prefix. The
                // tag pattern is still "layout/" followed by the name and "_0".
                case  LAYOUT_EMAILATTACHMENT: {
                    if("layout/email_attachment_0".equals(tag)) {
                        return new EmailAttachmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for email_attachment is invalid. Received: " + tag);
                }
                case  LAYOUT_EMAILWHEELLIST: {
                    if("layout/email_wheel_list_0".equals(tag)) {
                        return new EmailWheelListBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for email_wheel_list is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTADDPROFILEPICTURE: {
                    if("layout/fragment_add_profile_picture_0".equals(tag)) {
                        return new FragmentAddProfilePictureBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_add_profile_picture is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTADDTEXTDIALOG: {
                    if("layout/fragment_add_text_dialog_0".equals(tag)) {
                        return new FragmentAddTextDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_add_text_dialog is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTBLOCKEDEMAILDETAIL: {
                    if("layout/fragment_blocked_email_detail_0".equals(tag)) {
                        return new FragmentBlockedEmailDetailBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_blocked_email_detail is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTBRUSHDIALOG: {
                    if("layout/fragment_brush_dialog_0".equals(tag)) {
                        return new FragmentBrushDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_brush_dialog is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTCURRENCY: {
                    if("layout/fragment_currency_0".equals(tag)) {
                        return new FragmentCurrencyBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_currency is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTDEFAULTPROMPTDIALOG: {
                    if("layout/fragment_default_prompt_dialog_0".equals(tag)) {
                        return new FragmentDefaultPromptDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_default_prompt_dialog is invalid. Received: " + tag);
                }
                // The tags for fragment_default_prompt_dialog and
                // fragment_default_prompt_dialog_test differ only in the "_test" part. Because
                // equals is exact, neither case accepts the other's tag.
                case  LAYOUT_FRAGMENTDEFAULTPROMPTDIALOGTEST: {
                    if("layout/fragment_default_prompt_dialog_test_0".equals(tag)) {
                        return new FragmentDefaultPromptDialogTestBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_default_prompt_dialog_test is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTDIALOGSTICKERS: {
                    if("layout/fragment_dialog_stickers_0".equals(tag)) {
                        return new FragmentDialogStickersBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_dialog_stickers is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTEMAILFAQ: {
                    if("layout/fragment_email_faq_0".equals(tag)) {
                        return new FragmentEmailFaqBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_email_faq is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTEMAILIAPPREMIUM: {
                    if("layout/fragment_email_iap_premium_0".equals(tag)) {
                        return new FragmentEmailIapPremiumBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_email_iap_premium is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTEMAILINTROITEM: {
                    if("layout/fragment_email_intro_item_0".equals(tag)) {
                        return new FragmentEmailIntroItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_email_intro_item is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTEMAILINTROSTART: {
                    if("layout/fragment_email_intro_start_0".equals(tag)) {
                        return new FragmentEmailIntroStartBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_email_intro_start is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTEMAILSETTING: {
                    if("layout/fragment_email_setting_0".equals(tag)) {
                        return new FragmentEmailSettingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_email_setting is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTEMOJI: {
                    if("layout/fragment_emoji_0".equals(tag)) {
                        return new FragmentEmojiBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_emoji is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTFANCAMMAIN: {
                    if("layout/fragment_fan_cam_main_0".equals(tag)) {
                        return new FragmentFanCamMainBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_fan_cam_main is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTFANCAMERA: {
                    if("layout/fragment_fan_camera_0".equals(tag)) {
                        return new FragmentFanCameraBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_fan_camera is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTFAQ: {
                    if("layout/fragment_faq_0".equals(tag)) {
                        return new FragmentFaqBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_faq is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTFAQDETAIL: {
                    if("layout/fragment_faq_detail_0".equals(tag)) {
                        return new FragmentFaqDetailBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_faq_detail is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTFOOTBALLLIVESCORES: {
                    if("layout/fragment_football_live_scores_0".equals(tag)) {
                        return new FragmentFootballLiveScoresBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_football_live_scores is invalid. Received: " + tag);
                }
                // The cases for purchase_cancelled (31) and purchase_failed (32) are independent.
                // Each one accepts only its own tag and builds only its own binding class.
                case  LAYOUT_FRAGMENTIAPPURCHASECANCELLED: {
                    if("layout/fragment_iap_purchase_cancelled_0".equals(tag)) {
                        return new FragmentIapPurchaseCancelledBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_iap_purchase_cancelled is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTIAPPURCHASEFAILED: {
                    if("layout/fragment_iap_purchase_failed_0".equals(tag)) {
                        return new FragmentIapPurchaseFailedBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_iap_purchase_failed is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTIAPWALKTHROUGHPREMIUM: {
                    if("layout/fragment_iap_walkthrough_premium_0".equals(tag)) {
                        return new FragmentIapWalkthroughPremiumBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_iap_walkthrough_premium is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTLAUNCHERTIPITEM: {
                    if("layout/fragment_launcher_tip_item_0".equals(tag)) {
                        return new FragmentLauncherTipItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_launcher_tip_item is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPASSWORDRECOVERY: {
                    if("layout/fragment_password_recovery_0".equals(tag)) {
                        return new FragmentPasswordRecoveryBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_password_recovery is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPERSONALHUBINBOX: {
                    if("layout/fragment_personal_hub_inbox_0".equals(tag)) {
                        return new FragmentPersonalHubInboxBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_personal_hub_inbox is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPERSONALHUBREMINDERS: {
                    if("layout/fragment_personal_hub_reminders_0".equals(tag)) {
                        return new FragmentPersonalHubRemindersBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_personal_hub_reminders is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPHOTOEDITING: {
                    if("layout/fragment_photo_editing_0".equals(tag)) {
                        return new FragmentPhotoEditingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_photo_editing is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSETCOLORPALETTE: {
                    if("layout/fragment_set_color_palette_0".equals(tag)) {
                        return new FragmentSetColorPaletteBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_set_color_palette is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSTARTFRESH: {
                    if("layout/fragment_start_fresh_0".equals(tag)) {
                        return new FragmentStartFreshBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_start_fresh is invalid. Received: " + tag);
                }
                // First case for an item_ layout, number 41. It follows the same exact-tag rule as
                // every fragment and activity case above.
                case  LAYOUT_ITEMAPPSHEADER: {
                    if("layout/item_apps_header_0".equals(tag)) {
                        return new ItemAppsHeaderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_apps_header is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMBANNERAD: {
                    if("layout/item_banner_ad_0".equals(tag)) {
                        return new ItemBannerAdBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_banner_ad is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMBLOCKEDSENDER: {
                    if("layout/item_blocked_sender_0".equals(tag)) {
                        return new ItemBlockedSenderBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_blocked_sender is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCOLORVIEW: {
                    if("layout/item_color_view_0".equals(tag)) {
                        return new ItemColorViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_color_view is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMEMAILERROR: {
                    if("layout/item_email_error_0".equals(tag)) {
                        return new ItemEmailErrorBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_email_error is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMEMAILFAQ: {
                    if("layout/item_email_faq_0".equals(tag)) {
                        return new ItemEmailFaqBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_email_faq is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMEMAILLOADING: {
                    if("layout/item_email_loading_0".equals(tag)) {
                        return new ItemEmailLoadingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_email_loading is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMEMAILMESSAGE: {
                    if("layout/item_email_message_0".equals(tag)) {
                        return new ItemEmailMessageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_email_message is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFAVORITETEAMARTICLE: {
                    if("layout/item_favorite_team_article_0".equals(tag)) {
                        return new ItemFavoriteTeamArticleBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_favorite_team_article is invalid. Received: " + tag);
                }
                // Number 50 is the last case in this switch. Numbers 51 to 65 match none of these
                // cases and continue to the call below the switch.
                case  LAYOUT_ITEMFEATUREDCONTENTVIEW: {
                    if("layout/item_featured_content_view_0".equals(tag)) {
                        return new ItemFeaturedContentViewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_featured_content_view is invalid. Received: " + tag);
                }
            }
            // Layouts beyond the first fifty are resolved in a separate method.
            return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
        // Reached only when the lookup returned 0, because every stored number is positive.
        // Returning null tells the caller that this mapper has no binding for the resource id.
        return null;
    }

    /**
     * The array form of getDataBinder. It returns null for a null or empty array and otherwise
     * looks up the same local number as the single-view form. Only views[0] is read, and only to
     * check that it has a tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The null-or-empty check comes first so that views[0] below cannot be out of bounds. If
        // views[0] is itself null for a known layout, getTag throws NullPointerException.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // When the id is known, views[0] must carry a tag or a RuntimeException is thrown. The
            // tag's value is not compared with anything.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Every path that does not throw ends here, so this overload returns null for known and
        // unknown layouts alike.
        return null;
    }

    /**
     * Reverse lookup from a tag string to a layout resource id, read from InnerLayoutIdLookup. It
     * returns 0 for a null tag or for any string not in the table. That matches the 0 that
     * getDataBinder receives from SparseIntArray for an absent id.
     */
    @Override
    public int getLayoutId(String tag) {
        // Returning before InnerLayoutIdLookup is touched means a null tag does not force that
        // nested class's static initializer to run.
        if (tag == null) {
            return 0;
        }
        // Example: "layout/item_sticker_0" returns the item_sticker resource id, while
        // "layout/item_sticker" without the suffix is absent and gives 0. The first access to
        // InnerLayoutIdLookup.sKeys builds the 65-entry map, so the map exists only once this
        // method has received a non-null tag.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // Returning the Integer directly as an int would unbox it and throw NullPointerException
        // on a missing key. The ternary turns null into 0 first.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Turns a numeric id into its name through InnerBrLookup. Only 0 and 1 are present. Any other
     * id, negative ones included, returns null, because SparseArray.get yields null for a missing
     * key rather than throwing. Callers must handle that null.
     */
    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Returns one mapper from the androidx databinding baseAdapters library. A new list and a new
     * mapper instance are created on every call, so changes a caller makes to the returned list do
     * not affect later calls.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // An initial capacity of 1 matches the single add below, so the ArrayList does not need to
        // grow.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * The second half of the dispatch, for local numbers 51 to 65. It is called only from
     * getDataBinder after the tag has been found non-null, so it has no null check of its own.
     * Tags are compared with the same exact equals as in the first switch.
     */
    private final ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component, View view, int localizedLayoutId, Object tag) {
        // Example: the item_sticker id maps to 61 in getDataBinder, matches no case in the first
        // switch, and lands on the LAYOUT_ITEMSTICKER case here. With the tag
        // "layout/item_sticker_0" it returns an ItemStickerBindingImpl.
        switch(localizedLayoutId) {
                // Number 51 is the lowest number handled here. It pairs with the boundary after
                // case 50 in getDataBinder.
                case  LAYOUT_ITEMFOOTBALLWEEK: {
                    if("layout/item_football_week_0".equals(tag)) {
                        return new ItemFootballWeekBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_football_week is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMIAPCOINOFFER: {
                    if("layout/item_iap_coin_offer_0".equals(tag)) {
                        return new ItemIapCoinOfferBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_iap_coin_offer is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMIAPSUBSCRIPTIONBIGSQUARE: {
                    if("layout/item_iap_subscription_big_square_0".equals(tag)) {
                        return new ItemIapSubscriptionBigSquareBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_iap_subscription_big_square is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMIAPSUBSCRIPTIONDISCOUNT: {
                    if("layout/item_iap_subscription_discount_0".equals(tag)) {
                        return new ItemIapSubscriptionDiscountBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_iap_subscription_discount is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMIAPWALKTHROUGHSUBSCRIPTION: {
                    if("layout/item_iap_walkthrough_subscription_0".equals(tag)) {
                        return new ItemIapWalkthroughSubscriptionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_iap_walkthrough_subscription is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMIAPWALKTHROUGHSUBSCRIPTIONSQUARE: {
                    if("layout/item_iap_walkthrough_subscription_square_0".equals(tag)) {
                        return new ItemIapWalkthroughSubscriptionSquareBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_iap_walkthrough_subscription_square is invalid. Received: " + tag);
                }
                // The sponsored-cta item follows the same rule as every other case: one exact tag,
                // one binding class, and an IllegalArgumentException naming the layout on any
                // other tag.
                case  LAYOUT_ITEMMESSAGESPONSOREDCTA: {
                    if("layout/item_message_sponsored_cta_0".equals(tag)) {
                        return new ItemMessageSponsoredCtaBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_message_sponsored_cta is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMPRODUCTIVITYCONTENT: {
                    if("layout/item_productivity_content_0".equals(tag)) {
                        return new ItemProductivityContentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_productivity_content is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMREMINDERTASK: {
                    if("layout/item_reminder_task_0".equals(tag)) {
                        return new ItemReminderTaskBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_reminder_task is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSELECTEDFAVORITETEAMS: {
                    if("layout/item_selected_favorite_teams_0".equals(tag)) {
                        return new ItemSelectedFavoriteTeamsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_selected_favorite_teams is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSTICKER: {
                    if("layout/item_sticker_0".equals(tag)) {
                        return new ItemStickerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_sticker is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTAPPLOCKSUCCESSDIALOG: {
                    if("layout/layout_applock_success_dialog_0".equals(tag)) {
                        return new LayoutApplockSuccessDialogBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_applock_success_dialog is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTFAVORITETEAMCAROUSELGROUP: {
                    if("layout/layout_favorite_team_carousel_group_0".equals(tag)) {
                        return new LayoutFavoriteTeamCarouselGroupBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_favorite_team_carousel_group is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTFEATUREDCONTENTVIEWSMS: {
                    if("layout/layout_featured_content_view_sms_0".equals(tag)) {
                        return new LayoutFeaturedContentViewSmsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_featured_content_view_sms is invalid. Received: " + tag);
                }
                // Number 65 is the last case. Together with the first switch, every number from 1
                // to 65 stored in INTERNAL_LAYOUT_ID_LOOKUP has exactly one case.
                case  LAYOUT_VIEWEMOJIUNLIMITEDBANNER: {
                    if("layout/view_emoji_unlimited_banner_0".equals(tag)) {
                        return new ViewEmojiUnlimitedBannerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_emoji_unlimited_banner is invalid. Received: " + tag);
                }
        }
        // Reached only for a local number with no case in this switch. Since the lookup stores
        // only 1 to 65 and each has a case in one switch, this is hit only if a number is added to
        // the lookup without a matching case. getDataBinder then returns this null unchanged.
        return null;
    }

    /**
     * A nested holder, so its table is built on first use by convertBrIdToString rather than when
     * the outer class loads. Java initializes a nested static class only when one of its static
     * members is first accessed.
     */
    private static class InnerBrLookup {
        /**
         * Capacity 2 matches the two puts in the static block.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(2);

        static {
            // Id 0 maps to "_all" and id 1 to "adUnit". These two strings are the only names
            // convertBrIdToString can return.
            sKeys.put(0, "_all");
            sKeys.put(1, "adUnit");
        }
    }

    /**
     * Each key is the exact tag string that one case in getDataBinder or
     * internalGetViewDataBinding1 accepts, and each value is that layout's resource id. A tag
     * string changed in a case must be changed here too, or getLayoutId and getDataBinder will
     * disagree about the same view.
     */
    private static class InnerLayoutIdLookup {
        /**
         * A HashMap with initial capacity 65. With the default load factor of 0.75, the table is
         * rounded up so that the 65 entries fit without a rehash.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(65);

        static {
            // Keys must be unique. A repeated key would replace the earlier value, leaving
            // getLayoutId to return only the later layout's resource id for that tag.
            sKeys.put("layout/activity_customization_settings_0", com.zaldario.sms.R.layout.activity_customization_settings);
            sKeys.put("layout/activity_fan_camera_0", com.zaldario.sms.R.layout.activity_fan_camera);
            sKeys.put("layout/activity_launcher_tips_0", com.zaldario.sms.R.layout.activity_launcher_tips);
            sKeys.put("layout/activity_reminder_detail_0", com.zaldario.sms.R.layout.activity_reminder_detail);
            sKeys.put("layout/activity_test_ad_feed_0", com.zaldario.sms.R.layout.activity_test_ad_feed);
            sKeys.put("layout/activity_verizon_video_player_0", com.zaldario.sms.R.layout.activity_verizon_video_player);
            sKeys.put("layout/adapter_color_palette_0", com.zaldario.sms.R.layout.adapter_color_palette);
            sKeys.put("layout/adapter_header_layout_0", com.zaldario.sms.R.layout.adapter_header_layout);
            sKeys.put("layout/dialog_check_security_answer_0", com.zaldario.sms.R.layout.dialog_check_security_answer);
            sKeys.put("layout/email_attachment_0", com.zaldario.sms.R.layout.email_attachment);
            sKeys.put("layout/email_wheel_list_0", com.zaldario.sms.R.layout.email_wheel_list);
            sKeys.put("layout/fragment_add_profile_picture_0", com.zaldario.sms.R.layout.fragment_add_profile_picture);
            sKeys.put("layout/fragment_add_text_dialog_0", com.zaldario.sms.R.layout.fragment_add_text_dialog);
            sKeys.put("layout/fragment_blocked_email_detail_0", com.zaldario.sms.R.layout.fragment_blocked_email_detail);
            sKeys.put("layout/fragment_brush_dialog_0", com.zaldario.sms.R.layout.fragment_brush_dialog);
            sKeys.put("layout/fragment_currency_0", com.zaldario.sms.R.layout.fragment_currency);
            sKeys.put("layout/fragment_default_prompt_dialog_0", com.zaldario.sms.R.layout.fragment_default_prompt_dialog);
            sKeys.put("layout/fragment_default_prompt_dialog_test_0", com.zaldario.sms.R.layout.fragment_default_prompt_dialog_test);
            sKeys.put("layout/fragment_dialog_stickers_0", com.zaldario.sms.R.layout.fragment_dialog_stickers);
            sKeys.put("layout/fragment_email_faq_0", com.zaldario.sms.R.layout.fragment_email_faq);
            sKeys.put("layout/fragment_email_iap_premium_0", com.zaldario.sms.R.layout.fragment_email_iap_premium);
            sKeys.put("layout/fragment_email_intro_item_0", com.zaldario.sms.R.layout.fragment_email_intro_item);
            sKeys.put("layout/fragment_email_intro_start_0", com.zaldario.sms.R.layout.fragment_email_intro_start);
            sKeys.put("layout/fragment_email_setting_0", com.zaldario.sms.R.layout.fragment_email_setting);
            sKeys.put("layout/fragment_emoji_0", com.zaldario.sms.R.layout.fragment_emoji);
            sKeys.put("layout/fragment_fan_cam_main_0", com.zaldario.sms.R.layout.fragment_fan_cam_main);
            sKeys.put("layout/fragment_fan_camera_0", com.zaldario.sms.R.layout.fragment_fan_camera);
            sKeys.put("layout/fragment_faq_0", com.zaldario.sms.R.layout.fragment_faq);
            sKeys.put("layout/fragment_faq_detail_0", com.zaldario.sms.R.layout.fragment_faq_detail);
            sKeys.put("layout/fragment_football_live_scores_0", com.zaldario.sms.R.layout.fragment_football_live_scores);
            sKeys.put("layout/fragment_iap_purchase_cancelled_0", com.zaldario.sms.R.layout.fragment_iap_purchase_cancelled);
            sKeys.put("layout/fragment_iap_purchase_failed_0", com.zaldario.sms.R.layout.fragment_iap_purchase_failed);
            sKeys.put("layout/fragment_iap_walkthrough_premium_0", com.zaldario.sms.R.layout.fragment_iap_walkthrough_premium);
            sKeys.put("layout/fragment_launcher_tip_item_0", com.zaldario.sms.R.layout.fragment_launcher_tip_item);
            sKeys.put("layout/fragment_password_recovery_0", com.zaldario.sms.R.layout.fragment_password_recovery);
            sKeys.put("layout/fragment_personal_hub_inbox_0", com.zaldario.sms.R.layout.fragment_personal_hub_inbox);
            sKeys.put("layout/fragment_personal_hub_reminders_0", com.zaldario.sms.R.layout.fragment_personal_hub_reminders);
            sKeys.put("layout/fragment_photo_editing_0", com.zaldario.sms.R.layout.fragment_photo_editing);
            sKeys.put("layout/fragment_set_color_palette_0", com.zaldario.sms.R.layout.fragment_set_color_palette);
            sKeys.put("layout/fragment_start_fresh_0", com.zaldario.sms.R.layout.fragment_start_fresh);
            sKeys.put("layout/item_apps_header_0", com.zaldario.sms.R.layout.item_apps_header);
            sKeys.put("layout/item_banner_ad_0", com.zaldario.sms.R.layout.item_banner_ad);
            sKeys.put("layout/item_blocked_sender_0", com.zaldario.sms.R.layout.item_blocked_sender);
            sKeys.put("layout/item_color_view_0", com.zaldario.sms.R.layout.item_color_view);
            sKeys.put("layout/item_email_error_0", com.zaldario.sms.R.layout.item_email_error);
            sKeys.put("layout/item_email_faq_0", com.zaldario.sms.R.layout.item_email_faq);
            sKeys.put("layout/item_email_loading_0", com.zaldario.sms.R.layout.item_email_loading);
            sKeys.put("layout/item_email_message_0", com.zaldario.sms.R.layout.item_email_message);
            sKeys.put("layout/item_favorite_team_article_0", com.zaldario.sms.R.layout.item_favorite_team_article);
            sKeys.put("layout/item_featured_content_view_0", com.zaldario.sms.R.layout.item_featured_content_view);
            // Put order has no effect on HashMap lookups. These entries simply follow the local
            // numbers, and item_football_week here corresponds to 51.
            sKeys.put("layout/item_football_week_0", com.zaldario.sms.R.layout.item_football_week);
            sKeys.put("layout/item_iap_coin_offer_0", com.zaldario.sms.R.layout.item_iap_coin_offer);
            sKeys.put("layout/item_iap_subscription_big_square_0", com.zaldario.sms.R.layout.item_iap_subscription_big_square);
            sKeys.put("layout/item_iap_subscription_discount_0", com.zaldario.sms.R.layout.item_iap_subscription_discount);
            sKeys.put("layout/item_iap_walkthrough_subscription_0", com.zaldario.sms.R.layout.item_iap_walkthrough_subscription);
            sKeys.put("layout/item_iap_walkthrough_subscription_square_0", com.zaldario.sms.R.layout.item_iap_walkthrough_subscription_square);
            sKeys.put("layout/item_message_sponsored_cta_0", com.zaldario.sms.R.layout.item_message_sponsored_cta);
            sKeys.put("layout/item_productivity_content_0", com.zaldario.sms.R.layout.item_productivity_content);
            sKeys.put("layout/item_reminder_task_0", com.zaldario.sms.R.layout.item_reminder_task);
            sKeys.put("layout/item_selected_favorite_teams_0", com.zaldario.sms.R.layout.item_selected_favorite_teams);
            sKeys.put("layout/item_sticker_0", com.zaldario.sms.R.layout.item_sticker);
            sKeys.put("layout/layout_applock_success_dialog_0", com.zaldario.sms.R.layout.layout_applock_success_dialog);
            sKeys.put("layout/layout_favorite_team_carousel_group_0", com.zaldario.sms.R.layout.layout_favorite_team_carousel_group);
            sKeys.put("layout/layout_featured_content_view_sms_0", com.zaldario.sms.R.layout.layout_featured_content_view_sms);
            // The last entry. The map now holds 65 tag strings, one for each case across the two
            // switches, and nothing in the class writes to it afterwards.
            sKeys.put("layout/view_emoji_unlimited_banner_0", com.zaldario.sms.R.layout.view_emoji_unlimited_banner);
        }
    }
}
