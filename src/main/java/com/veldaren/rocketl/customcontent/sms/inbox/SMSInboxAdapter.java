/*
 * Turns a paged list of SMS threads into an inbox list that can mix in sponsored rows and switch
 * into a multi-select delete mode. Each list position passes through getAdAwarePosition to reach
 * the right paged-list index, while getItemCount and getItemViewType decide where ad rows sit, all
 * driven by getDisplayType. Message rows are filled by bindSMSThread and bindDate. A long press
 * toggles delete mode, and the chosen thread IDs live in one shared list that is reported to
 * SMSThreadDeleteListener after each change. onCreateViewHolder wraps a sponsored view only when
 * both an ad unit and an ad manager are already set.
 */
package com.veldaren.rocketl.customcontent.sms.inbox;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zaldario.sms.R;
import com.veldaren.rocketl.LauncherAppState;
import com.veldaren.rocketl.ads.AdManager;
import com.veldaren.rocketl.ads.AdUnit;
import com.veldaren.rocketl.customcontent.sms.chat.SMSChatActivity;
import com.veldaren.rocketl.customcontent.sms.model.SMSThread;
import com.veldaren.rocketl.experiments.ExperimentManager;
import com.veldaren.rocketl.settings.SettingsItemPresenter;
import com.veldaren.rocketl.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import timber.log.Timber;

class SMSInboxAdapter extends PagedListAdapter<SMSThread, RecyclerView.ViewHolder> {

    /**
     * Rows are matched by thread ID, and a matched row is redrawn only when SMSThread.equals
     * reports a change, so the paging library can update single rows rather than the whole list.
     */
    private static DiffUtil.ItemCallback<SMSThread> DIFF_CALLBACK = new DiffUtil.ItemCallback<SMSThread>() {
        @Override
        public boolean areItemsTheSame(SMSThread oldSMSThread, SMSThread newSMSThread) {
            return Objects.equals(oldSMSThread.getId(), newSMSThread.getId());
        }

        @Override
        public boolean areContentsTheSame(SMSThread oldSMSThread,
                                          SMSThread newSMSThread) {

            return Objects.equals(oldSMSThread, newSMSThread);
        }
    };

    private SMSThreadDeleteListener smsThreadDeleteListener;
    private SMSInboxDataImpl inboxDataImpl;

    /**
     * Both calendars are created on the first bindDate call and then reused. currentCalendar is
     * never refreshed, so "now" for the relative time label is the moment of that first bind.
     */
    private Calendar formattingCalendar;
    private Calendar currentCalendar;
    /**
     * Both formats are pinned to Locale.US, so the 12-hour time with AM/PM marker and the
     * month/day/year date look the same whatever the device language.
     */
    private SimpleDateFormat timeSdf = new SimpleDateFormat("hh:mm aa", Locale.US);
    private SimpleDateFormat dateSdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    private LayoutInflater layoutInflater;
    private final RequestManager glide;
    private RequestOptions options;
    private CircleCrop transformation;

    /**
     * While mAdUnit is null, getDisplayType returns NO_ADS, so the list holds only message rows.
     */
    private AdUnit mAdUnit = null;
    private AdManager mAdManager = null;
    private SettingsItemPresenter settingsItemPresenter;
    private final TextDrawable.IBuilder builder;
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    private ExperimentManager experimentManager;

    /**
     * These are set only in the constructor, and only when the experiment asks for multiple ads
     * with an insert position above 1. Otherwise adPos stays 0 and multiple-ad display is never
     * chosen, which keeps the modulo and divisions by adPos and adPos - 1 away from zero.
     */
    private boolean showMultipleAds = false;
    private int adPos = 0;
    private boolean isDeleteMode = false;
    /**
     * Holds the thread IDs chosen in delete mode. The same list object is passed to the listener
     * and returned by getSMSThreadsToDelete, so holders of it see later changes until
     * resetThreadToDelete swaps in a new list.
     */
    private ArrayList<String> SMSThreadsToDelete;

    public SMSInboxAdapter(Context context, SMSThreadDeleteListener smsThreadDelete) {
        super(DIFF_CALLBACK);
        smsThreadDeleteListener = smsThreadDelete;
        LauncherAppState launcherState = LauncherAppState.getInstance();
        settingsItemPresenter = new SettingsItemPresenter(context);
        experimentManager = launcherState.getExperimentManager();
        // An insert position of 0 or 1 is ignored, since adPos - 1 is used as a divisor in
        // getItemCount.
        if (experimentManager.showMultipleAdsInList() && experimentManager.adInsertPosition() > 1) {
            showMultipleAds = true;
            adPos = experimentManager.adInsertPosition();
        }
        builder = TextDrawable.builder()
                .beginConfig()
                .withBorder(0)
                .endConfig()
                .round();
        glide =  Glide.with(context);
        inboxDataImpl = new SMSInboxDataImpl(context);
        SMSThreadsToDelete = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // The inflater is built once from the first parent's context and reused for every later
        // row.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }

        // View type 0 is a message row. Any other value, which getItemViewType gives only as 1,
        // builds a sponsored row.
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.item_sms_message, parent, false);
            SMSHolder holder = new SMSHolder(view);
            viewHolder = holder;

            // The checkbox takes no taps itself, so every tap reaches the row's click listener,
            // which toggles the checkbox in code.
            holder.checkbox.setClickable(false);
            // The row's height is known only after layout, so this runs posted. It stretches the
            // checkbox column to the full row height.
            holder.inboxWrapper.post(() -> {
                RelativeLayout.LayoutParams checkboxWrapperParams =
                        (RelativeLayout.LayoutParams) holder.checkboxWrapper.getLayoutParams();
                checkboxWrapperParams.height = holder.inboxWrapper.getHeight();
                holder.checkboxWrapper.setLayoutParams(checkboxWrapperParams);
            });
            // This default click always opens the chat. onBindViewHolder replaces it with a
            // selection-aware listener while delete mode is on.
            holder.itemView.setOnClickListener(v -> openChat(view, holder));
        } else {

            View view = layoutInflater.inflate(R.layout.item_sms_message_sponsored_cta, parent, false);
            // When wrapped, the view returned by the ad unit becomes the holder's item view
            // instead of the inflated layout.
            if (mAdUnit != null && mAdManager != null) {
                view = mAdUnit.wrapView(view.getContext(), view, mAdManager);
            }
            viewHolder = new SponsoredHolder(view);
            // A view that already has a parent cannot be attached to another one, so it is
            // detached first. It is then made visible whatever happened before.
            if (view.getParent() != null){
                ((ViewGroup) view.getParent()).removeView(view);
                view.setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);
        }
        return viewHolder;
    }

    public void setAdUnit(AdUnit adUnit) {
        Timber.d("setAdUnit()");
        mAdUnit = adUnit;
    }

    public void setAdManager(AdManager adManager) {
        Timber.d("setAdManager()");
        mAdManager = adManager;
    }

    /**
     * Gives 0 unless the experiment enabled multiple ads.
     */
    public int getAdPosition() {
        Timber.d("getAdPosition()");
        return adPos;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SponsoredHolder) {
            SponsoredHolder sponsoredHolder = (SponsoredHolder) holder;
            if (mAdUnit != null) {
                // With an HTML override, every native field is hidden, including the label and any
                // CTA button.
                if (!TextUtils.isEmpty(mAdUnit.getHtmlOverride())) {
                    sponsoredHolder.iconIv.setVisibility(View.GONE);
                    sponsoredHolder.senderTv.setVisibility(View.GONE);
                    sponsoredHolder.subjectTv.setVisibility(View.GONE);
                    sponsoredHolder.hotspotTv.setVisibility(View.GONE);
                    sponsoredHolder.labelTv.setVisibility(View.GONE);
                    if (sponsoredHolder.ctaButton != null) {
                        sponsoredHolder.ctaButton.setVisibility(View.GONE);
                    }
                } else {
                    sponsoredHolder.iconIv.setVisibility(View.VISIBLE);
                    sponsoredHolder.senderTv.setVisibility(View.VISIBLE);
                    sponsoredHolder.subjectTv.setVisibility(View.VISIBLE);
                    sponsoredHolder.hotspotTv.setVisibility(View.VISIBLE);
                    sponsoredHolder.labelTv.setVisibility(View.GONE);
                    if (sponsoredHolder.ctaButton != null) {
                        sponsoredHolder.ctaButton.setVisibility(View.VISIBLE);
                    }
                    TextDrawable drawable;
                    // The icon letter comes from the advertiser's first letter, then the
                    // headline's, and falls back to "A". The colour is keyed on the letter, so
                    // every advertiser starting with "B" gets the same colour.
                    String letter = "A";
                    String advertiserText = mAdUnit.getAdvertiser();
                    String headlineText = mAdUnit.getHeadline();

                    if (advertiserText != null) {
                        letter = advertiserText.substring(0, 1).toUpperCase();
                    } else if (headlineText != null) {
                        letter = headlineText.substring(0, 1).toUpperCase();
                    }
                    drawable = builder.build(letter, colorGenerator.getColor(letter));
                    sponsoredHolder.iconIv.setImageDrawable(drawable);
                    sponsoredHolder.senderTv.setText(headlineText);
                    sponsoredHolder.subjectTv.setText(mAdUnit.getSubject() != null ?
                            mAdUnit.getSubject() : "");
                    sponsoredHolder.hotspotTv.setText(mAdUnit.getHotspot() != null ?
                            mAdUnit.getHotspot() : "");
                    if (sponsoredHolder.ctaButton != null) {
                        sponsoredHolder.ctaButton.setText(mAdUnit.getCallToAction());
                    }
                    // The label text is filled, but the label stays hidden because of the GONE set
                    // above.
                    sponsoredHolder.labelTv.setText("Sponsored");
                }
            }
        } else if (holder instanceof SMSHolder) {
            SMSHolder sH = (SMSHolder) holder;
            bindSMSThread(sH, position);
            // A long press calls notifyDataSetChanged, so every visible row passes through here
            // and animates its checkbox column open or closed.
            if (isDeleteMode) {
                animateViewToDeleteMode(true, sH, position);
                // This listener keeps the position captured at bind time. It rechecks isDeleteMode
                // because it stays attached after delete mode ends until the row is rebound; in
                // that case it falls back to openChat.
                sH.itemView.setOnClickListener(v -> {
                    if (isDeleteMode) {
                        SMSThread SMSThreadToDelete =
                                getItem(getAdAwarePosition(position));
                        // The checkbox state decides whether the tap deselects or selects. The
                        // contains checks keep an ID from being added twice or removed when
                        // absent, and each change sends the whole list to the listener.
                        if (sH.checkbox.isChecked()) {
                            if (SMSThreadToDelete != null &&
                                    SMSThreadsToDelete.contains(SMSThreadToDelete.getId())) {
                                sH.checkbox.setChecked(false);
                                sH.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                SMSThreadsToDelete.remove(SMSThreadToDelete.getId());
                                smsThreadDeleteListener.onThreadChange(SMSThreadsToDelete);
                                Timber.d("(isDeleteMode) Remove thread %s %s from " +
                                                "delete list %s", SMSThreadToDelete.getId(),
                                        SMSThreadToDelete.getMsg(),
                                        SMSThreadsToDelete.toString());
                            }
                        } else {
                            if (SMSThreadToDelete != null &&
                                    !SMSThreadsToDelete.contains(SMSThreadToDelete.getId())) {
                                sH.checkbox.setChecked(true);
                                sH.itemView.setBackgroundColor(Color.parseColor("#F7F7F7"));
                                SMSThreadsToDelete.add(SMSThreadToDelete.getId());
                                smsThreadDeleteListener.onThreadChange(SMSThreadsToDelete);
                                Timber.d("(isDeleteMode) Added thread %s %s to delete list %s",
                                        SMSThreadToDelete.getId(), SMSThreadToDelete.getMsg(),
                                        SMSThreadsToDelete.toString());
                            }
                        }
                    } else {
                        openChat(v, sH);
                    }
                });
            } else {
                animateViewToDeleteMode(false, sH, position);
            }
            // A long press toggles delete mode. Leaving clears the selection and reports an empty
            // list; entering preselects the pressed thread. notifyDataSetChanged then rebinds
            // every row so all of them switch mode together.
            sH.itemView.setOnLongClickListener(v -> {
                Timber.d("onLongClick()");
                if (isDeleteMode) {
                    isDeleteMode = false;
                    Timber.d("Is in delete mode: %s", isDeleteMode);
                    SMSThreadsToDelete.clear();
                    smsThreadDeleteListener.onThreadChange(SMSThreadsToDelete);
                } else {
                    isDeleteMode = true;
                    Timber.d("Is in delete mode: %s", isDeleteMode);
                    SMSThread SMSThreadToSelect =
                            getItem(getAdAwarePosition(position));
                    if (SMSThreadToSelect != null &&
                            !SMSThreadsToDelete.contains(SMSThreadToSelect.getId())) {
                        SMSThreadsToDelete.add(SMSThreadToSelect.getId());
                        smsThreadDeleteListener.onThreadChange(SMSThreadsToDelete);
                        Timber.d("Added thread %s %s %s to delete list %s",
                                SMSThreadToSelect.getId(), SMSThreadToSelect.getMsg(),
                                getAdAwarePosition(position), SMSThreadsToDelete.toString());
                    }
                }
                notifyDataSetChanged();
                return true;
            });
        }
    }

    /**
     * This uses the live adapter position. That position is -1 while the row has no current
     * position, and then nothing opens. The row's context must be an Activity for the cast, and
     * the result comes back to it under request code 241.
     */
    private void openChat(View v, SMSHolder sH) {
        Utils.trackEvent("sms_message_tapped", v.getContext());
        int pos = sH.getAdapterPosition();
        if (pos > -1) {
            SMSThread smsThread = getItem(getAdAwarePosition(pos));
            if (smsThread != null) {
                Timber.d("Selected thread %s position %s", smsThread.getId(),
                        getAdAwarePosition(pos));
            }
            Intent intent = new Intent(v.getContext(), SMSChatActivity.class);
            intent.putExtra("thread", smsThread);
            ((Activity) v.getContext()).startActivityForResult(intent, 241);
        }
    }

    /**
     * Opening animates the checkbox column from 0 to 50dp over 200ms, then syncs the check and
     * background (#F7F7F7 when selected, white otherwise) with the selection list. It always
     * starts at 0, so an already-open row rebound in delete mode replays the animation.
     */
    private void animateViewToDeleteMode(boolean open, SMSHolder sH, int position) {
        if (open) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sH.checkboxWrapper.getLayoutParams();
            ValueAnimator anim = ValueAnimator.ofInt(0, Utils.convertDpToPixels(50)).setDuration(200);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addUpdateListener(valueAnimator -> {
                params.width = (int) valueAnimator.getAnimatedValue();
                sH.checkboxWrapper.setLayoutParams(params);
            });
            anim.start();

            SMSThread SMSThreadToSelect =
                    getItem(getAdAwarePosition(position));
            if (SMSThreadToSelect != null) {
                if (SMSThreadsToDelete.contains(SMSThreadToSelect.getId())) {
                    sH.checkbox.setChecked(true);
                    sH.itemView.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    Timber.d("Delete thread %s position %s", SMSThreadToSelect.getId(),
                            getAdAwarePosition(position));
                } else {
                    sH.checkbox.setChecked(false);
                    sH.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
        } else {
            // Closing shrinks the column from its current width to 0 and clears the check and
            // highlight straight away.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sH.checkboxWrapper.getLayoutParams();
            ValueAnimator anim = ValueAnimator.ofInt(params.width, 0).setDuration(200);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addUpdateListener(valueAnimator -> {
                params.width = (int) valueAnimator.getAnimatedValue();
                sH.checkboxWrapper.setLayoutParams(params);
            });
            anim.start();
            sH.checkbox.setChecked(false);
            sH.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getSMSThreadsToDelete() {
        return SMSThreadsToDelete;
    }

    /**
     * Neither rows nor the listener are notified here. Checkbox columns stay as drawn until the
     * rows are rebound.
     */
    public void resetThreadToDelete() {
        isDeleteMode = false;
        SMSThreadsToDelete = new ArrayList<>();
    }

    /**
     * When the item is null, for example a paging placeholder, the method returns before touching
     * any view, so a recycled holder keeps its earlier content.
     */
    private void bindSMSThread(SMSHolder holder, int position) {
        SMSThread smsThread = getItem(getAdAwarePosition(position));

        if (smsThread == null) {
            return;
        }

        String contactName = smsThread.getContactName();
        String senderName;
        String address = "";
        Drawable drawable = null;

        if (smsThread.getAddress() != null) {
            address = smsThread.getAddress();
        }

        // A known contact gets a round initial-letter avatar coloured by the name. Otherwise the
        // generic person drawable is tinted with a colour derived from the address, so the same
        // number always gets the same tint.
        if (contactName != null) {
            String letter = contactName.substring(0, 1).toUpperCase();
            drawable = builder.build(letter, colorGenerator.getColor(contactName));
        } else {
            Drawable defaultDrawable = ContextCompat.getDrawable(holder.itemView.getContext(),
                    R.drawable.bg_sms_person);
            if (defaultDrawable == null) return;

            // Calling mutate gives this drawable its own state, so the tint does not spread to
            // other uses of the same resource.
            drawable = defaultDrawable.mutate();
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY);
            DrawableCompat.setTint(drawable, colorGenerator.getColor(address));
        }

        String contactPhotoUri;
        contactPhotoUri = smsThread.getContactPhotoUri();

        if (TextUtils.isEmpty(contactPhotoUri)) {
            holder.avatarIv.setImageDrawable(drawable);
        } else {
            if (transformation == null) {
                transformation = new CircleCrop();
            }

            // The letter or tinted drawable serves as placeholder, error and fallback image, so a
            // failed or missing photo still shows an avatar. sizeMultiplier 0.7 loads the photo at
            // 70% of the view's size.
            options = new RequestOptions()
                    .centerCrop()
                    .transform(transformation)
                    .placeholder(drawable)
                    .error(drawable)
                    .fallback(drawable)
                    .sizeMultiplier(0.7f);

            Glide.with(holder.avatarIv).setDefaultRequestOptions(options)
                    .load(Uri.parse(contactPhotoUri))
                    .into(holder.avatarIv);
        }

        // Unread threads show a bold sender and the notification dot. INVISIBLE keeps the dot's
        // layout space for read threads.
        if (!smsThread.getReadState()) {
            holder.senderTv.setTypeface(Typeface.DEFAULT_BOLD);
            holder.notificationIv.setVisibility(View.VISIBLE);
        } else {
            holder.senderTv.setTypeface(Typeface.DEFAULT);
            holder.notificationIv.setVisibility(View.INVISIBLE);
        }

        // formatNumber returns null for a number it cannot format, and getSenderName then falls
        // back to the raw address.
        String addressPhoneNumber = PhoneNumberUtils.formatNumber(address,
                Locale.getDefault().getCountry());

        senderName = getSenderName(smsThread, contactName, addressPhoneNumber);
        holder.senderTv.setText(senderName);
        // Message rows never show the subject line.
        holder.subjectTv.setVisibility(View.GONE);
        holder.snippetTv.setText(smsThread.getMsg() != null ? smsThread.getMsg() : "");

        Timber.d("Bind %s and %s to holder", contactName, smsThread.getMsg());

        bindDate(holder, smsThread);
    }

    /**
     * Maps a list position to a paged-list index by removing the ad rows before it. With adPos 4,
     * ads sit at positions 0, 4 and 8; positions 1, 2, 3 map to 0, 1, 2, and position 5 gives 5 -
     * 1 - 1 = 3. With a single ad, position p maps to p - 1, and position 0 maps to 0.
     */
    private int getAdAwarePosition(int position) {
        if (getDisplayType() == SHOW_MULTIPLE_ADS) {
            return position > 0 ? position - position / adPos - 1 : 0;
        } else if (getDisplayType() == SHOW_SINGLE_AD) {
            return position > 0 ? position - 1 : 0;
        } else {
            return position;
        }
    }

    /**
     * Prefers the contact name, then the formatted number, then the raw address.
     */
    private String getSenderName(SMSThread thread, String contactName, String addressPhoneNumber) {
        String senderName;
        if (contactName != null) {
            senderName = contactName;
        } else if (addressPhoneNumber != null) {
            senderName = addressPhoneNumber;
        } else {
            senderName = thread.getAddress();
        }
        return senderName;
    }

    private void bindDate(SMSHolder viewHolder, SMSThread smsThread) {
        if (currentCalendar == null) {
            currentCalendar = Calendar.getInstance();
        }

        if (formattingCalendar == null) {
            formattingCalendar = Calendar.getInstance();
        }

        long currentTime = currentCalendar.getTimeInMillis();
        int currentDayOfYear = currentCalendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = currentCalendar.get(Calendar.YEAR);

        // Threads without a time keep whatever text timeTv already had.
        Long smsTime = smsThread.getTime();
        if (smsTime == null) return;

        formattingCalendar.setTimeInMillis(smsTime);

        int smsDayOfYear = formattingCalendar.get(Calendar.DAY_OF_YEAR);
        int smsYear = formattingCalendar.get(Calendar.YEAR);

        // A thread from 45 seconds before the captured "now" shows R.string.now. A later timestamp
        // gives a negative difference and shows it too. An earlier message on the same day and
        // year shows the clock time, and anything else shows the date.
        if (currentTime - smsTime <= 60000) {
            viewHolder.timeTv.setText(R.string.now);
        } else if (currentDayOfYear == smsDayOfYear
                && currentYear == smsYear) {
            viewHolder.timeTv.setText(timeSdf
                    .format(formattingCalendar.getTime()));
        } else {
            viewHolder.timeTv.setText(dateSdf
                    .format(formattingCalendar.getTime()));
        }
    }

    /**
     * These are display modes, separate from the view types 0 and 1 returned by getItemViewType.
     */
    private static final int SHOW_SINGLE_AD = 2;
    private static final int SHOW_MULTIPLE_ADS = 3;
    private static final int NO_ADS = 0;

    @Override
    public int getItemViewType(int position) {
        if (getDisplayType() == SHOW_MULTIPLE_ADS) {
            // With adPos 4, positions 0, 4 and 8 are ads. The count check passes for every
            // position RecyclerView asks about.
            if (position % adPos == 0) {
                return position < getItemCount() ? 1 : 0;
            }
        } else if (getDisplayType() == SHOW_SINGLE_AD) {
            return position == 0 ? 1 : 0;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        int superCount = super.getItemCount();
        if (getDisplayType() == SHOW_MULTIPLE_ADS) {
            // One ad per adPos - 1 messages, plus the leading ad. With 6 threads and adPos 4, the
            // count is 6 + (6 / 3 + 1) = 9, and the ads take positions 0, 4 and 8.
            return superCount + (superCount / (adPos - 1) + 1);
        } else if (getDisplayType() == SHOW_SINGLE_AD) {
            return superCount + 1;
        } else {
            return superCount;
        }
    }

    /*
    Returns 0 for no ad, 2 for a single ad followed by all messages, or 3 to display
     multiple ads throughout the list at the frequency set by the experimentManager.
     */
    private int getDisplayType() {
        if (mAdUnit != null && !settingsItemPresenter.isIAPSubscribed()) {
            return showMultipleAds ? SHOW_MULTIPLE_ADS : SHOW_SINGLE_AD;
        } else return NO_ADS;
    }

    /**
     * The constructor never assigns ctaButton, and the bind code touches it only when it is
     * non-null.
     */
    class SponsoredHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView senderTv;
        TextView subjectTv;
        TextView hotspotTv;
        Button ctaButton = null;
        TextView labelTv;

        SponsoredHolder(View sponsoredAdView) {
            super(sponsoredAdView);
            iconIv = (ImageView) sponsoredAdView.findViewById(com.veldaren.rocketl.R.id.spon_iv);
            subjectTv = (TextView) sponsoredAdView.findViewById(com.veldaren.rocketl.R.id.spon_subject);
            senderTv = (TextView) sponsoredAdView.findViewById(com.veldaren.rocketl.R.id.spon_sender);
            hotspotTv = (TextView) sponsoredAdView.findViewById(com.veldaren.rocketl.R.id.spon_hotspot);
            labelTv = (TextView) sponsoredAdView.findViewById(com.veldaren.rocketl.R.id.spon_ad_label);
        }
    }

    class SMSHolder extends RecyclerView.ViewHolder {
        ImageView avatarIv;
        ImageView notificationIv;
        TextView subjectTv;
        TextView senderTv;
        TextView snippetTv;
        TextView timeTv;
        RelativeLayout inboxWrapper;
        FrameLayout checkboxWrapper;
        AppCompatCheckBox checkbox;

        SMSHolder(View adapterSMSInbox) {
            super(adapterSMSInbox);
            avatarIv = (ImageView) adapterSMSInbox.findViewById(com.veldaren.rocketl.R.id.avatar);
            notificationIv = (ImageView) adapterSMSInbox.findViewById(R.id.notification);
            subjectTv = (TextView) adapterSMSInbox.findViewById(com.veldaren.rocketl.R.id.subject);
            senderTv = (TextView) adapterSMSInbox.findViewById(com.veldaren.rocketl.R.id.sender);
            snippetTv = (TextView) adapterSMSInbox.findViewById(com.veldaren.rocketl.R.id.snippet);
            timeTv = (TextView) adapterSMSInbox.findViewById(com.veldaren.rocketl.R.id.time);
            inboxWrapper = (RelativeLayout) adapterSMSInbox.findViewById(
                    com.veldaren.rocketl.R.id.rl_adapter_sms_inbox_wrapper);
            checkboxWrapper = (FrameLayout) adapterSMSInbox.findViewById(
                    com.veldaren.rocketl.R.id.fl_adapter_sms_inbox_checkbox_wrapper);
            checkbox = (AppCompatCheckBox) adapterSMSInbox.findViewById(
                    com.veldaren.rocketl.R.id.cb_adapter_sms_inbox);
        }
    }

    /**
     * Receives the live selection list after every add, remove or clear.
     */
    public interface SMSThreadDeleteListener {
        void onThreadChange(ArrayList<String> SMSThreadsToDelete);
    }
}
