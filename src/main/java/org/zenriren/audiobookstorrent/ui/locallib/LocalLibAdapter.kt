/*
 * Renders LocalBook items as cards in a RecyclerView and diffs lists by href. onBindViewHolder
 * passes each item and the shared LocalBookListener to the view holder. The holder wires tap and
 * long press, splits the title into a name and bracketed extra text, loads the cover with Glide,
 * and builds progress and status labels from the book's status code. getItemId returns the href so
 * the list can use stable ids.
 */
package org.zenriren.audiobookstorrent.ui.locallib

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.common.LocalBook
import org.zenriren.audiobookstorrent.common.LocalBooksStatus
import org.zenriren.audiobookstorrent.databinding.AbookcardBinding

private const val TAG = "LOCAL_LIB_ADAPTER"

class LocalLibAdapter(val clickListener: LocalBookListener)
: ListAdapter<LocalBook, LocalLibAdapter.LocalLibViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalLibViewHolder {
        return LocalLibViewHolder(AbookcardBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: LocalLibViewHolder, position: Int) {
        val bookitem = getItem(position)
        holder.bind(bookitem, clickListener)
    }

    override fun onViewRecycled(holder: LocalLibViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    override fun getItemId(position: Int):Long {
        // Stable ids must be unique per row; href also decides identity in DiffCallback.
        return getItem(position).href.toLong()
    }

    class LocalLibViewHolder(private val binding: AbookcardBinding) : RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("SetTextI18n")
        fun bind(localBook: LocalBook, clickListener: LocalBookListener) {
            Log.d(TAG, "Bind book and Click Listener")
            // Listeners are set again on every bind and capture this book, so a recycled card
            // never reports its previous item.
            binding.card.setOnClickListener {
                clickListener.onClick(localBook)
            }
            binding.card.setOnLongClickListener {
                clickListener.onLongPress(localBook)
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
            // Example: "Name [Author, 2h]" gives "Name" here and "Author, 2h" below. With no "[",
            // both come out as the whole title.
            val bookName: String = localBook.title.substringBeforeLast("[").trim()
            // A name over 100 characters is cut to 100 and gets "..", so at most 102 characters
            // are shown.
            binding.cardTitle.text = if (bookName.length > 100) bookName.substring(0, 100) + ".." else bookName

            val extraText = localBook.title.substringAfterLast("[").replace("]", "").trim()
            // Extra text over 60 characters is cut to 60 and gets "..", so at most 62 characters
            // are shown.
            binding.extraInfo.text = if (extraText.length > 60) extraText.substring(0, 60) + ".." else extraText

            binding.cardSize.text = localBook.size

            Glide.with(binding.localBookImage.context)
                .load(localBook.img)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.loading_animation)
                        .error(R.drawable.ic_broken_image))
                .into(binding.localBookImage)

            // A DONE book shows an empty bar; any other status shows the stored progress.
            binding.progressBar.progress = if (localBook.status != LocalBooksStatus.DONE.status) localBook.progress else 0

            val progressValue =
                    if (
                        (localBook.status == LocalBooksStatus.DOWNLOADING.status)
                        || (localBook.status == LocalBooksStatus.HACKING.status)
                        || (localBook.status == LocalBooksStatus.ADDED.status)
                        || (localBook.status == LocalBooksStatus.STOPPED.status)
                    ) {
                        // Progress -1 and -2 map to peer-search labels. Any other value shows as a
                        // percentage with the active peer count, for example 42 with 3 peers gives
                        // "42% (пиров: 3)".
                        if (localBook.progress == -1)
                            "Запрос пиров.."
                        else if (localBook.progress == -2)
                            "Нет пиров :("
                        else
                            localBook.progress.toString() + "%" + " (пиров: ${localBook.activePeers})"

                    }
                    else if (localBook.status == LocalBooksStatus.FINISHED.status) "Прослушанно"
                    else {
                        // Covers DONE, READING, NOFILES and unknown statuses. currentFile indexes
                        // the "|"-split fileNames, and the label shows that entry's last path
                        // part. Example: "A/1.mp3|A/2.mp3" with currentFile 1 and fileCnt 2 shows
                        // "2.mp3 (1/2)".
                        val fullFileName = localBook.fileNames.split("|")[localBook.currentFile.toInt()]
                        val fileName: String = fullFileName.split("/").last()
                        "$fileName (${localBook.currentFile}/${localBook.fileCnt})"
                    }
            binding.progressText.text = progressValue

            // Status codes not listed here get a generic unknown label.
            binding.staus.text = when (localBook.status) {
                LocalBooksStatus.DOWNLOADING.status -> "Идёт загрузка"
                LocalBooksStatus.HACKING.status-> "Обход блокировок"
                LocalBooksStatus.STOPPED.status-> "Пауза закачки"
                LocalBooksStatus.ADDED.status-> "Добавленна в библиотеку"
                LocalBooksStatus.NOFILES.status-> "Пропали файлы :("
                LocalBooksStatus.READING.status-> "Слушаю"
                LocalBooksStatus.FINISHED.status-> "Прочитана"
                LocalBooksStatus.DONE.status-> "Не прослушана"
                else -> "Неизвестный статус"
            }

        }
        /**
         * Called from onViewRecycled. It only logs, because bind registers no observers to
         * release.
         */
        fun unbind() {
            Log.d(TAG, "Remove all localbooks observers")
        }
    }

    /**
     * Items match by href; contents compare only status, currentFile, progress and activePeers, so
     * a change to other fields alone does not rebind the row.
     */
    companion object DiffCallback : DiffUtil.ItemCallback<LocalBook>() {
        override fun areItemsTheSame(oldItem: LocalBook, newItem: LocalBook): Boolean {
            return oldItem.href == newItem.href
        }

        override fun areContentsTheSame(oldItem: LocalBook, newItem: LocalBook): Boolean {
            return oldItem.status == newItem.status && oldItem.currentFile == newItem.currentFile && oldItem.progress == newItem.progress && oldItem.activePeers == newItem.activePeers
        }
    }
}
