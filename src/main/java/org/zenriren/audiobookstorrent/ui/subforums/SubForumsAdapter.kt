/*
 * Binds each DBSubForum to a card showing its title and up to four preview images, and reports
 * taps through a SubSectionListener. onCreateViewHolder inflates a card and gives the holder the
 * view model. onBindViewHolder passes the item and listener to bind. bind sets the title and click
 * handler, then subscribes to the repository's image paths for the sub-forum's href and loads them
 * with Glide. Each holder keeps one image subscription, replaced on every bind. DiffCallback
 * identifies rows by href and treats them as unchanged while the title matches.
 */
package org.zenriren.audiobookstorrent.ui.subforums

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.common.DBSubForum
import org.zenriren.audiobookstorrent.databinding.SectionRutrackerBinding
import org.zenriren.audiobookstorrent.ui.RutrackerLibViewModel

private const val TAG = "SUBFORUMS_A"

/**
 * The view model is handed to every holder so each can reach the repository for its own image
 * query.
 */
class SubForumsAdapter(
    val clickListener: SubSectionListener,
    val rutrackerLibViewModel: RutrackerLibViewModel
) :
    ListAdapter<DBSubForum, SubForumsAdapter.SubForumsViewHolder>(DiffCallback) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubForumsViewHolder {

        val binding = SectionRutrackerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return SubForumsViewHolder(binding, rutrackerLibViewModel)
    }

    override fun onBindViewHolder(holder: SubForumsViewHolder, position: Int) {
        val subForums = getItem(position)

        holder.bind(subForums, clickListener)
    }


    class SubForumsViewHolder(
        private val binding: SectionRutrackerBinding,
        val rutrackerLibViewModel: RutrackerLibViewModel
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Disposable of this holder's current image query; replaced whenever the holder is bound
         * to another item.
         */
        private var images: Disposable? = null

        fun bind(subForum: DBSubForum, clickListener: SubSectionListener) {
            // Removes every occurrence of the literal prefix, so "[Аудио] Фантастика" is shown as
            // "Фантастика".
            binding.forumTitle.text = subForum.title.replace("[Аудио] ", "")
            // The listener is set again on each bind, so a recycled card reports the item it shows
            // now rather than an earlier one.
            binding.card.setOnClickListener {
                clickListener.onClick(subForum)
            }

            // A new image query starts on every bind, including rebinds of recycled holders; the
            // previous item's query is disposed and its images cleared first.
            images?.dispose()
            // Glide's clear cancels any load still pending for the view, so a slow image of the
            // previous item cannot land in this card.
            listOf(binding.forumImg1, binding.forumImg2, binding.forumImg3, binding.forumImg4).forEach { Glide.with(it.context).clear(it); it.setImageDrawable(null) }
            // A null repository leaves all four slots empty.
            images = rutrackerLibViewModel.rutrackerReprository?.getSubForumImages(subForum.href)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { paths ->
                    Log.d(TAG, "requesting images from database for subforum ${subForum.href}")


                    // Null and empty entries are dropped before indexing, so [null, "a", "", "b"]
                    // fills slot 1 with "a" and slot 2 with "b"; paths beyond the fourth are
                    // ignored.
                    val nonNullPaths = paths.filter { !it.isNullOrEmpty() }
                    with(binding) {
                        if (nonNullPaths.size > 0) {
                            // The placeholder animation shows while loading and the broken-image
                            // drawable replaces a failed load.
                            Glide.with(forumImg1.context)
                                .load(nonNullPaths[0])
                                .apply(
                                    RequestOptions()
                                        .placeholder(R.drawable.loading_animation)
                                        .error(R.drawable.ic_broken_image)
                                )
                                .into(forumImg1)
                        }
                        // Slots beyond the list size stay empty, as cleared at bind.
                        if (nonNullPaths.size > 1)
                            Glide.with(forumImg2.context)
                                .load(nonNullPaths[1])
                                .apply(
                                    RequestOptions()
                                        .placeholder(R.drawable.loading_animation)
                                        .error(R.drawable.ic_broken_image)
                                )
                                .into(forumImg2)
                        // Slot n takes nonNullPaths[n-1]; each size check guards that index.
                        if (nonNullPaths.size > 2)
                            Glide.with(forumImg3.context)
                                .load(nonNullPaths[2])
                                .apply(
                                    RequestOptions()
                                        .placeholder(R.drawable.loading_animation)
                                        .error(R.drawable.ic_broken_image)
                                )
                                .into(forumImg3)
                        if (nonNullPaths.size > 3)
                            Glide.with(forumImg4.context)
                                .load(nonNullPaths[3])
                                .apply(
                                    RequestOptions()
                                        .placeholder(R.drawable.loading_animation)
                                        .error(R.drawable.ic_broken_image)
                                )
                                .into(forumImg4)
                    }
                }


        }
    }


    /**
     * Serves as the ListAdapter's item callback, deciding which rows move, stay or rebind after
     * submitList.
     */
    companion object DiffCallback : DiffUtil.ItemCallback<DBSubForum>() {
        override fun areItemsTheSame(oldItem: DBSubForum, newItem: DBSubForum): Boolean {
            // href is an Int, so === compares the values.
            return oldItem.href === newItem.href
        }

        override fun areContentsTheSame(oldItem: DBSubForum, newItem: DBSubForum): Boolean {
            // Only the title is compared, so rows rebind when their title differs and not when
            // other fields alone change.
            return oldItem.title == newItem.title
        }
    }


}
