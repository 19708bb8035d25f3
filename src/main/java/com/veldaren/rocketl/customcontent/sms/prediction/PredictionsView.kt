/*
 * Hosts a RecyclerView of predictions and binds it to a MessagePredictionViewModel scoped to the
 * hosting FragmentActivity. Typed text enters through onTextChanged and goes to the view model.
 * The view model's predictionState then drives updateUI, which fills or empties the adapter. The
 * view model exists only while the view is attached inside a FragmentActivity, so onTextChanged
 * calls made before attach or after detach are dropped. Taps go from the adapter rows straight to
 * onPredictionClickListener.
 */
package com.veldaren.rocketl.customcontent.sms.prediction

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import com.veldaren.rocketl.R.id.predictionsRecyclerView
import com.veldaren.rocketl.customcontent.ScreenState
import com.veldaren.rocketl.customcontent.sms.HorizontalSpaceItemDecoration

class PredictionsView : FrameLayout {

    interface OnPredictionClickListener {
        fun onPredictionClick(prediction: String)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private var predictionsViewModel: MessagePredictionViewModel? = null
    private var adapter: PredictionsAdapter? = null

    /**
     * The adapter is created at construction, so a listener set before attach reaches it; after
     * detach the adapter is null and a new value is only stored here.
     */
    var onPredictionClickListener: OnPredictionClickListener? = null
        set(value) {
            field = value
            adapter?.onPredictionClickListener = value
        }

    private val updateUI = Observer<ScreenState<PredictionState>>(::updateUI)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Only a FragmentActivity context gets a view model; in any other context the list stays
        // empty and typed text is ignored.
        context?.let {
            if (it is FragmentActivity) {
                predictionsViewModel = ViewModelProviders.of(it).get(MessagePredictionViewModel::class.java)
                // The activity is passed as the lifecycle owner, so updates arrive according to
                // the activity's lifecycle rather than the view's.
                predictionsViewModel?.predictionState?.observe(it, updateUI)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detach clears the view model, drops the reference and unhooks the adapter's listener, so
        // a later attach fetches the view model again from the activity.
        predictionsViewModel?.onCleared()
        predictionsViewModel = null

        adapter?.onPredictionClickListener = null
        adapter = null
    }

    private fun init() {
        addView(LayoutInflater.from(context).inflate(R.layout.view_predictions, this, false), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        adapter = PredictionsAdapter()
        findViewById<RecyclerView>(predictionsRecyclerView).adapter = adapter
        // The gap between items is half of activity_horizontal_margin, already converted to whole
        // pixels.
        findViewById<RecyclerView>(predictionsRecyclerView).addItemDecoration(HorizontalSpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin) / 2))
    }

    private fun updateUI(state: ScreenState<PredictionState>) {
        when (state) {
            is ScreenState.Loading -> showLoading()
            is ScreenState.Error -> showError()
            is ScreenState.Render -> renderState(state.renderState)
        }
    }

    /**
     * A null render state matches neither branch and leaves the current list on screen.
     */
    private fun renderState(renderState: PredictionState?) {
        when (renderState) {
            is PredictionState.ShowPredictions -> showPredictions(renderState.predictions)
            is PredictionState.HidePredictions -> hidePredictions()
        }
    }

    fun onTextChanged(text: String) {
        predictionsViewModel?.onTextChanged(text)
    }

    private fun showPredictions(predictions: List<String>) {
        adapter?.predictionList = predictions
        adapter?.notifyDataSetChanged()
    }

    /**
     * Hiding empties the list rather than changing visibility, so the view keeps its place in the
     * layout.
     */
    private fun hidePredictions() {
        adapter?.predictionList = listOf()
        adapter?.notifyDataSetChanged()
    }

    private fun showError() {
    }

    private fun showLoading() {
    }
}
