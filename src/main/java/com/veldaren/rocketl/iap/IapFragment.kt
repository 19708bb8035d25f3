/*
 * Shows a non-cancelable purchase dialog listing subscription SKUs from BillingViewModel and keeps
 * the stored "IAP purchased" preference in step with the ad-free status. Callers build it with
 * create(), which stores the placement in the arguments; onCreate reads it back, and the "no
 * thanks" button later passes it on to a RewardedFragment. onViewCreated wires the list adapter
 * and two LiveData observers: SKU updates refill the adapter, and an ad-free status that no longer
 * allows purchase marks the preference true and closes the dialog. Row taps go to onPurchase,
 * which starts the billing flow on the host activity.
 */
package com.veldaren.rocketl.iap

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zaldario.sms.R
import com.veldaren.rocketl.LauncherApp
import com.veldaren.rocketl.ads.Placement
import com.veldaren.rocketl.iap.localdb.AdFreeStatus
import com.veldaren.rocketl.iap.localdb.AugmentedSkuDetails
import com.veldaren.rocketl.settings.SettingsItemPresenter
import com.veldaren.rocketl.util.Utils

import java.util.Objects

import kotlin.TypeCastException

import timber.log.Timber

open class IapFragment : DialogFragment(){


    companion object {
        /**
         * The placement is stored as its toString text under the "placement" key, the same key
         * onCreate reads.
         */
        fun create(placement: Placement): IapFragment {
            return IapFragment().apply {
                arguments = Bundle().apply {
                    putString("placement", placement.toString())
                }
            }
        }
    }

    private lateinit var billingViewModel: BillingViewModel
    private lateinit var placement: String
    internal var listener: OnIapPromptListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before the dialog's content is set, which is why the title bar
        // is removed here and not in onCreateView.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        Objects.requireNonNull<Window>(dialog.window).requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave placement as an empty string, which is still forwarded to
        // RewardedFragment.
        placement = arguments?.getString("placement") ?: ""
    }

    interface OnIapPromptListener {
        fun onIapDialogDismissed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts that do not implement the interface leave listener null, and every call to it is
        // then skipped by the safe call.
        if (context is OnIapPromptListener) {
            listener = context as OnIapPromptListener?
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        dialog?.run {
            // The dialog window exists by onStart; wrap-content sizing plus a transparent
            // background leaves only the layout's own drawing visible.
            window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_iap_prompt, container, false)
        val settingsItemPresenter = SettingsItemPresenter(context)

        val cancelIapView = view.findViewById<Button>(R.id.no_tv)

        // With cancel disabled, back presses and outside taps do nothing, so the dialog closes
        // through the no_tv button, the ad-free observer or an explicit dismiss.
        isCancelable = false

        cancelIapView.setOnClickListener {
            disableIAPSubscription(settingsItemPresenter)
            Utils.trackEvent("iap_no_thanks_clicked", context, false)
            listener?.onIapDialogDismissed()
            dismissAllowingStateLoss()

            // RewardedFragment is shown on the same fragment manager right after this dialog is
            // dismissed, carrying the placement along; a null fragmentManager means nothing
            // follows.
            fragmentManager?.run {
                RewardedFragment.create(placement).show(this, "RewardedFragment")
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An anonymous subclass routes row taps into onPurchase together with this fragment's root
        // view.
        val subscriptionsAdapter = object : SkuDetailsAdapter() {
            override fun onSkuDetailsClicked(item: AugmentedSkuDetails) {
                onPurchase(view, item)
            }
        }
        attachAdapterToRecyclerView(view.findViewById(R.id.subs_inventory), subscriptionsAdapter)

        val settingsItemPresenter = SettingsItemPresenter(context)
        settingsItemPresenter.setIapPromptShown(true)


        billingViewModel = ViewModelProviders.of(this).get(BillingViewModel::class.java)
        // A null status is ignored; otherwise every emission rewrites the preference, true and
        // dialog closed when mayPurchase() is false, false when purchase is still allowed.
        billingViewModel.adFreeStatusLiveData.observe(this, object : Observer<AdFreeStatus> {
            override fun onChanged(t: AdFreeStatus?) {
                t?.run {
                    if (!mayPurchase()) {
                        enableIAPSubscription(settingsItemPresenter)
                        dismissAllowingStateLoss()
                        listener?.onIapDialogDismissed()
                    } else {
                        disableIAPSubscription(settingsItemPresenter)
                    }
                }
            }

        })
        billingViewModel.subsSkuDetailsListLiveData.observe(this, object :
                Observer<List<AugmentedSkuDetails>> {
            // Each non-null emission is handed straight to the adapter's setSkuDetailsList.
            override fun onChanged(t: List<AugmentedSkuDetails>?) {
                t?.run {
                    subscriptionsAdapter.setSkuDetailsList(this)
                }
            }
        })
    }

    private fun attachAdapterToRecyclerView(view: RecyclerView, adapter: SkuDetailsAdapter) {
        view.layoutManager = LinearLayoutManager(requireContext())
        view.adapter = adapter
    }

    fun onPurchase(view: View, details: AugmentedSkuDetails) {

        // Without an attached activity no purchase starts and a TypeCastException is thrown, so
        // the log and tracking below run only after makePurchase has been called.
        activity?.run {
            billingViewModel.makePurchase(this, details)
        } ?: throw TypeCastException("null cannot be cast to non-null type android.app.Activity")

        Timber.d("starting purchase flow for SkuDetail:\n $details")

        // The event name embeds the SKU id, so a sku of "coins_850" is tracked as
        // "iap_clicked_coins_850".
        Utils.trackEvent("iap_clicked_${details.sku}", LauncherApp.application, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * Both hooks are open and can be overridden; the base versions only write the purchased
     * preference flag through SettingsItemPresenter.
     */
    open fun enableIAPSubscription(settingsItemPresenter: SettingsItemPresenter) {
        settingsItemPresenter.setPrefIapPurchased(true)
    }

    open fun disableIAPSubscription(settingsItemPresenter: SettingsItemPresenter) {
        settingsItemPresenter.setPrefIapPurchased(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
