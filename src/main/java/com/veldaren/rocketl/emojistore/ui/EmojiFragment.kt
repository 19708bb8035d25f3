/*
 * Store grid. It gets EmojiViewModel through the Injection factory and shows every emoji in five
 * columns, with a text shown when the list is empty. It asks the repository to fetch packs if this
 * run has not fetched them yet. The placement from create goes on as event_source when a locked
 * emoji opens IapActivity.
 */
package com.veldaren.rocketl.emojistore.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldario.sms.R
import com.veldaren.rocketl.emojistore.EmojiViewModel
import com.veldaren.rocketl.emojistore.Injection
import com.veldaren.rocketl.iap.IapActivity

/**
 * The emoji packs of the store. A tap on an unlocked emoji counts a use; a locked one opens the
 * subscription offer.
 */
class EmojiFragment : Fragment() {

    companion object {
        private const val SPAN_COUNT = 5

        /**
         * Use this instead of the constructor, so the placement is kept in the arguments bundle
         * and survives recreation.
         */
        fun create(placement: String): EmojiFragment {
            return EmojiFragment().apply {
                arguments = Bundle().apply {
                    putString("placement", placement)
                }
            }
        }
    }

    private lateinit var emojiViewModel: EmojiViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_emoji, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // The Injection factory is needed because EmojiViewModel takes a repository, which the
        // default factory cannot provide.
        emojiViewModel = ViewModelProvider(this, Injection.provideViewModelFactory(context)).get(EmojiViewModel::class.java)

        val adapter = EmojiAdapter(context, SPAN_COUNT)
        // An unlocked emoji stores one more use, and the repository publishes the new count to the
        // list. A locked emoji opens the subscription offer instead.
        adapter.onEmojiClick = { emoji ->
            if (emojiViewModel.isUnlocked(emoji)) {
                emojiViewModel.emojiUsed(emoji)
            } else {
                startActivity(Intent(context, IapActivity::class.java)
                    .putExtra("event_source", arguments?.getString("placement")))
            }
        }
        view.findViewById<RecyclerView>(R.id.emoji_rv).apply {
            layoutManager = GridLayoutManager(context, SPAN_COUNT)
            this.adapter = adapter
        }
        val empty = view.findViewById<TextView>(R.id.emoji_empty_tv)
        // Observed with the view's lifecycle, so the observer ends with the view, and a recreated
        // view does not add a second observer to a live one.
        emojiViewModel.getEmojis().observe(viewLifecycleOwner) { emojis ->
            adapter.submitList(emojis)
            empty.visibility = if (emojis.isEmpty()) View.VISIBLE else View.GONE
        }
        // Fetches only if packs have not been fetched in this process yet. Otherwise the list
        // already in the LiveData is shown.
        Injection.provideEmojiRepository(context).doNotForceRefresh()
    }
}
