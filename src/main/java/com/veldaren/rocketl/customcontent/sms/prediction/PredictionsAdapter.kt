/*
 * Shows each prediction string in its own inflated TextView row and reports taps on a row through
 * an optional listener. The owner assigns predictionList and must then call notifyDataSetChanged
 * itself, because assigning the property does not refresh the rows.
 */
package com.veldaren.rocketl.customcontent.sms.prediction

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R

class PredictionsAdapter : RecyclerView.Adapter<PredictionsAdapter.PredictionHolder>() {

    class PredictionHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView)

    var predictionList = listOf<String>()
    var onPredictionClickListener: PredictionsView.OnPredictionClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PredictionHolder {
        val textView = LayoutInflater.from(parent.context).inflate(R.layout.item_text_prediction, parent, false) as TextView
        val holder = PredictionHolder(textView)
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens rather than when the row is bound, so a
            // reused row reports the string it shows now.
            onPredictionClickListener?.onPredictionClick(predictionList[holder.adapterPosition])
        }
        return holder
    }

    override fun getItemCount() = predictionList.size

    override fun onBindViewHolder(holder: PredictionHolder, position: Int) {
        val prediction = predictionList[position]
        (holder.itemView as TextView).text = prediction
    }
}
