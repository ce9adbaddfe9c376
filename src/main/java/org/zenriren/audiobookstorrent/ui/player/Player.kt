/*
 * Runs the audiobook player screen: it looks up the opened book in the local library, shows the
 * current track's art, position and progress, and sends playback commands from the buttons. Media
 * state arrives as LiveData from NowPlayingFragmentViewModel, and playback commands go out through
 * LocalLibViewModel. User settings (seek steps, sleep timer, playback speed) arrive as Rx streams
 * from the repository; they are kept in subscribers and disposed in onDestroyView. onCreateView
 * must run before onViewCreated, because it creates the repository and service connection that
 * onViewCreated then dereferences with !!.
 */
package org.zenriren.audiobookstorrent.ui.player

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.coroutines.launch

import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.common.LocalBook
import org.zenriren.audiobookstorrent.common.UserSettings
import org.zenriren.audiobookstorrent.databinding.FragmentPlayerBinding
import org.zenriren.audiobookstorrent.ui.locallib.LocalLibViewModel
import org.zenriren.audiobookstorrent.ui.player.NowPlayingFragmentViewModel.NowPlayingMetadata
import org.zenriren.audiobookstorrent.utils.InjectorUtils

class Player : Fragment() {


    lateinit var accessibilityManager: AccessibilityManager

    //  from UI elements
    private var _binding: FragmentPlayerBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Length of the current track in milliseconds, taken from the metadata observer. It stays 0
     * until the first metadata arrives, and that value is what blocks the progress math in the
     * position observer.
     */
    private var duration = 0L
    /**
     * Zero-based index of the current track and the number of tracks in the book; both feed the
     * whole-book progress bar and text.
     */
    private var currentTrack: Long = 0
    private var allTracksCnt: Long = 0
    /**
     * Makes the library lookup run once per fragment instance. It is not reset in onDestroyView,
     * so a recreated view does not repeat the lookup.
     */
    private var isInit = false
    private var playingId: String = ""
    /**
     * Short seek step in seconds and long seek step in minutes. These defaults apply until the
     * repository settings streams emit.
     */
    private var smallSeekTime = 10
    private var longSeekTime = 1

    /**
     * Set only when the library lookup finds a matching href; the chapter dialog checks
     * isInitialized before using it.
     */
    lateinit var playingBook: LocalBook

    //  we need a reference to unsubscribe rx subscribers
    var subscribers: MutableList<Disposable> = mutableListOf()


    /**
     * Both view models are scoped to the activity, so other fragments share their connection and
     * state.
     */
    private val nowPlayingViewModel: NowPlayingFragmentViewModel by activityViewModels()

    // Use the LocalLibViewModel to connect with the media session
    private val localLibViewModel: LocalLibViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPlayerBinding.inflate(inflater, container, false)

        // Creates the connection only when none exists, so a shared activity-scoped view model
        // keeps the connection it already has.
        if (localLibViewModel.repository == null) {
            localLibViewModel.initRepo(InjectorUtils.provideMusicServiceConnection(requireContext()))
        }

        if (nowPlayingViewModel.musicServiceConnection == null) {
            nowPlayingViewModel.initConnection(
                InjectorUtils.provideMusicServiceConnection(
                    requireContext()
                )
            )
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing to do without a host activity
        val activity = activity ?: return

        // The href argument is parsed with toLong to match LocalBook.href; cookie and title are
        // only passed on by infoBtn.
        val args = PlayerArgs.fromBundle(requireArguments())

        accessibilityManager =
            requireActivity().getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

        // Need repo for db requests, wait for init
        subscribers.add(
            localLibViewModel.repository!!
                .isInitSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isInitted ->
                    if (isInitted && !isInit) {
                        // Set before the lookup, so a later true emission does not search again,
                        // even when this search finds nothing.
                        isInit = true
                        // Get iplay item
                        localLibViewModel.repository!!.localBooks
                            .find { it.href == args.href.toLong() }
                            ?.let { playingBook = it }
                            ?: let {
                                // Shown when no library book has the requested href; chapter
                                // selection then stays unavailable.
                                Toast.makeText(
                                    context,
                                    "Не могу найти аудиокнигу в библиотеке!",
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                                // Leaves only this emission's handler, so playingBook is not
                                // assigned when no local book matches the href.
                                return@subscribe
                            }
                    }
                }
        )
        subscribers.add(
            localLibViewModel.repository!!.getUserSettingLive(UserSettings.smallseek_time)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The setting value is a string parsed with toInt. Both labels and both
                    // seek-button descriptions are updated, so the step a screen reader announces
                    // matches the step the buttons use.
                    smallSeekTime = it.value.toInt()
                    binding.textView3.text = smallSeekTime.toString() + " с"
                    binding.textView2.text = smallSeekTime.toString() + " c"
                    binding.seekNext10s.contentDescription =
                        (getString(R.string.skip_forward_10s) + " " + smallSeekTime + " сек")
                    binding.seekPrev10s.contentDescription =
                        (getString(R.string.skip_back_10s) + " " + smallSeekTime + " сек")
                }
        )

        subscribers.add(
            localLibViewModel.repository!!.getUserSettingLive(UserSettings.longseek_time)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Same idea for the long step, in minutes; for example, a value of 2 makes the
                    // 1m buttons jump 120000 ms.
                    longSeekTime = it.value.toInt()
                    binding.textView.text = "$longSeekTime м"
                    binding.textView4.text = "$longSeekTime м"
                    binding.seekNext1m.contentDescription = (
                            getString(R.string.skip_forward_1m) + " " +
                                    longSeekTime + " мин"
                            )
                    binding.seekPrev1m.contentDescription = (
                        getString(R.string.skip_back_1m) + " " +
                                longSeekTime + " мин"
                        )
                }
        )
        // Stores the track fields that the position observer and seek handlers read later;
        // updateUI then redraws art, subtitle and duration.
        nowPlayingViewModel.mediaMetadata.observe(viewLifecycleOwner) {
            Log.d("PLAYER", "duration: ${it.duration}")
            duration = it.duration
            currentTrack = it.trackNumber
            allTracksCnt = it.trackCount
            playingId = it.id
            updateUI(view, it)
        }

        nowPlayingViewModel.mediaButtonRes.observe(viewLifecycleOwner) { res ->
            binding.mediaButton.setImageResource(res)
            binding.mediaButton.contentDescription = getString(R.string.play_pause_btn)
        }

        nowPlayingViewModel.mediaPosition.observe(viewLifecycleOwner) { pos ->
            // на всякий случай предотвращаем ведение счета до окончания инициализации проигрывателя
            if (
                duration > 0 &&
                duration >= pos
            ) {
                // Percent of the track, computed in Long before toInt. For example, pos 30000 and
                // duration 120000 give 25. Book progress adds whole tracks to the fraction of the
                // current one: currentTrack 2 of 10 at 50% gives 2*100/10 + 50/10 = 25, with
                // integer division at each step.
                binding.seekBar.progress = (pos * 100 / duration).toInt()
                binding.bookProgress.progress =
                    (currentTrack * 100 / allTracksCnt +
                            (pos * 100 / duration) / allTracksCnt
                            ).toInt()
                // Same position as a fractional track count, for example 2 + 60000.0/120000 prints
                // 2.50.
                binding.bookProgressInfo.text = String.format(
                    "Прочитано: %.2f из $allTracksCnt",
                    currentTrack + pos.toDouble() / duration
                )
            }
            // Runs even when the guard above skips, so the time text moves before the duration is
            // known.
            binding.position.text = NowPlayingMetadata.timestampToMSS(
                activity,
                pos
            )
        }

        // Passes the current metadata id to playMediaId; nothing happens before metadata exists.
        binding.mediaButton.setOnClickListener {
            Log.d("PLAYER", "Now playing media data ${nowPlayingViewModel.mediaMetadata.value}")
            nowPlayingViewModel.mediaMetadata.value?.let {
                localLibViewModel.playMediaId(it.id)
            }
        }

        // Next and previous are sent only once some metadata exists.
        binding.nextSong.setOnClickListener {
            Log.d("PLAYER", "Next song ${nowPlayingViewModel.mediaMetadata.value}")
            nowPlayingViewModel.mediaMetadata.value?.let {
                localLibViewModel.nextSong()
            }
        }

        binding.chapterSel.setOnClickListener {
            Log.d("PLAYER", "select chapter")
            if (nowPlayingViewModel.mediaMetadata.value != null && ::playingBook.isInitialized) {
                // Media ids have the form "href-index", so the text after the first dash is the
                // chapter index; for example, "123-4" gives 4. It starts as the current chapter,
                // so confirming without a pick changes nothing.
                var newChapter = nowPlayingViewModel.mediaMetadata.value!!.id.substringAfter("-").toInt()
                // Chapter names are the book's fileNames split on "|", each cut after its first
                // "/"; for example, "dir/01.mp3" is shown as "01.mp3". The current index is
                // preselected.
                AlertDialog.Builder(activity).setTitle("Выбор главы").setSingleChoiceItems(
                    playingBook.fileNames.split("|").map { it.substringAfter("/") }.toTypedArray(),
                    nowPlayingViewModel.mediaMetadata.value!!.id.substringAfter("-").toInt()
                ) { _, newChapterIdx ->
                    Log.d("PLAYER", "On click listener $newChapterIdx")
                    newChapter = newChapterIdx
                }.setPositiveButton("Выбрать") { _, _ ->
                    Log.d("PLAYER", "New chapter is $newChapter")
                    // Compared against the id at confirm time, so choosing the chapter already
                    // playing sends no command.
                    if (nowPlayingViewModel.mediaMetadata.value!!.id.substringAfter("-")
                            .toInt() != newChapter
                    ) {
                        Log.d("PLAYER", "Set new chapter")
                        localLibViewModel.playMediaId("${playingBook.href}-$newChapter")
                    }
                }
                    .setNegativeButton("Отмена") { _, _ -> }
                    .create().show()
            } else {
                Log.w("PLAYER", "now playing nothing!!")
            }
        }

        binding.prevSong.setOnClickListener {
            Log.d("PLAYER", "Prev song ${nowPlayingViewModel.mediaMetadata.value}")
            nowPlayingViewModel.mediaMetadata.value?.let {
                localLibViewModel.prevSong()
            }
        }

        binding.seekNext10s.setOnClickListener {
            Log.d("PLAYER", "add 10 s")
            nowPlayingViewModel.mediaPosition.value?.let {
                // Forward seeks clamp to the track end. With duration 120000, position 115000 and
                // a 10 s step, 125000 exceeds duration, so the seek goes to 120000.
                localLibViewModel.seekToPos(if ((it + smallSeekTime * 1000L) > duration) duration else it + smallSeekTime * 1000L)
            }
        }

        binding.seekNext1m.setOnClickListener {
            Log.d("PLAYER", "add 60 s")
            nowPlayingViewModel.mediaPosition.value?.let {
                // The long step is minutes * 60 * 1000; the L suffix makes the arithmetic Long.
                localLibViewModel.seekToPos(if ((it + longSeekTime * 60 * 1000L) > duration) duration else it + longSeekTime * 60 * 1000L)
            }
        }

        binding.seekPrev10s.setOnClickListener {
            Log.d("PLAYER", "minus 10 s")
            nowPlayingViewModel.mediaPosition.value?.let {
                // Backward seeks clamp at 0. From position 4000 with a 10 s step, -6000 becomes 0.
                localLibViewModel.seekToPos(if ((it - smallSeekTime * 1000L) < 0) 0 else it - smallSeekTime * 1000L)
            }
        }

        binding.seekPrev1m.setOnClickListener {
            Log.d("PLAYER", "minus 60 s")
            nowPlayingViewModel.mediaPosition.value?.let {
                localLibViewModel.seekToPos(if ((it - longSeekTime * 60 * 1000L) < 0) 0 else it - longSeekTime * 60 * 1000L)
            }
        }

        binding.infoBtn.setOnClickListener {
            Log.d("PLAYER", "getting book info torrent")
            // Passes on the href, cookie and title this screen received, for the remote book page.
            val action =
                PlayerDirections.actionPlayerToRemoteBookFragment(args.href, args.cookie, args.title)
            findNavController().navigate(action)
        }

        binding.messagesBtn.setOnClickListener {
            Log.d("PLAYER", "getting book messages")
            Toast.makeText(
                context,
                "Функционал комментариев пока отключен",
                Toast.LENGTH_LONG
            ).show()
        }

        binding.zzzBtn.setOnClickListener {
            Log.d("PLAYER", "Toogle sleeping timer")
            // Run in the fragment's lifecycleScope, so the coroutine is cancelled when the
            // fragment is destroyed.
            lifecycleScope.launch {
                localLibViewModel.toogleZzz()
            }
        }

        binding.zzzBtn.setOnLongClickListener {
            Log.d("PLAYER", "Loong press, show dialog")
            val numberPicker = NumberPicker(activity)
            // The picker allows 1 to 30 minutes and starts at the stored zzz_time value. That
            // value must be present and numeric, or !! and toInt throw.
            numberPicker.minValue = 1
            numberPicker.maxValue = 30
            numberPicker.value =
                localLibViewModel.repository!!.settings[UserSettings.zzz_time]!!.toInt()
            val dialogClickListener =
                DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            Log.d("PLAYER", "new zz time = ${numberPicker.value}")
                            // Only the positive button saves; the negative button just logs.
                            localLibViewModel.setZzzTimeVM(numberPicker.value)
                        }

                        DialogInterface.BUTTON_NEGATIVE -> {
                            Log.d("PLAYER", "New zz time not set")
                        }
                    }
                }
            AlertDialog.Builder(activity).setTitle("Таймер сна").setMessage(
                "Задайте время таймера сна в минутах"
            ).setView(numberPicker).setPositiveButton(
                "Задать", dialogClickListener
            ).setNegativeButton("Отмена", dialogClickListener).create().show()
            // Returning true consumes the long press, so the short-click toggle does not also
            // fire.
            true
        }

        subscribers.add(
            localLibViewModel.repository!!.getUserSettingLive(UserSettings.zzz_enable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Visibility is left alone for accessibility users, because the end of
                    // onViewCreated hides this label for them. Otherwise, "0" hides the remaining
                    // time and any other value shows it.
                    if (!accessibilityManager.isEnabled) {
                        binding.zzzRemindTime.visibility =
                            if (it.value.equals("0")) View.GONE else View.VISIBLE
                    }
                    // Only the value "1" selects the active icon and description.
                    binding.zzzBtn.setImageResource(
                        if (it.value.equals("1")) R.drawable.ic_zzz_active else R.drawable.ic_zzz
                    )
                    binding.zzzBtn.contentDescription = if (it.value.equals("1"))
                        getString(R.string.zzz_active)
                    else
                        getString(R.string.zzz_notactive)
                }
        )
        subscribers.add(
            localLibViewModel.repository!!.getUserSettingLive(UserSettings.zzz_remind)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The stored remaining time is parsed as a Long and formatted like track
                    // positions.
                    binding.zzzRemindTime.text =
                        NowPlayingMetadata.timestampToMSS(activity, it.value.toLong())
                    // The remaining time follows the description only while it reads as active, so
                    // screen readers announce it.
                    if (binding.zzzBtn.contentDescription != null &&
                        binding.zzzBtn.contentDescription.contains(getString(R.string.zzz_active))
                    ) {
                        // Rebuilt from the base string each time, so the remaining time is not
                        // appended more than once.
                        binding.zzzBtn.contentDescription =
                            getString(R.string.zzz_active) +
                                    " " + binding.zzzRemindTime.text
                    }

                }
        )
        subscribers.add(
            localLibViewModel.repository!!.getUserSettingLive(UserSettings.playback_speed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Shows the stored speed text as it is, for example "1.0".
                    binding.playbackSpeedTxt.text = it.value
                    binding.playbackSpeedBtn.contentDescription =
                        "Скорость воспроизведения ${it.value}"
                }
        )
        binding.playbackSpeedBtn.setOnClickListener {
            Log.d("PLAYER", "set playback speed")
            // Values are compared as strings with the stored setting. A stored value missing from
            // this list gives index -1, and the dialog opens with nothing checked.
            val speedOptions = listOf(
                "0.4",
                "0.5",
                "0.6",
                "0.7",
                "0.8",
                "0.9",
                "1.0",
                "1.1",
                "1.2",
                "1.3",
                "1.4",
                "1.5",
                "1.6",
                "1.7",
                "1.8",
                "1.9",
                "2.0",
                "2.1",
                "2.2",
                "2.3",
                "2.4",
                "2.5",
                "2.6",
                "2.7",
                "2.8",
                "2.9",
                "3.0"
            )
            // Starts from the stored speed, or 1 if it is absent or not a number. Confirming
            // without a pick sends that value again.
            var newSpeed =
                localLibViewModel.repository!!.settings[UserSettings.playback_speed]?.toFloatOrNull() ?: 1f
            AlertDialog.Builder(activity).setTitle("Выбор скорости воспроизведения")
                .setSingleChoiceItems(
                    speedOptions.toTypedArray(),
                    speedOptions.indexOf(localLibViewModel.repository!!.settings[UserSettings.playback_speed])
                ) { _, selectedIndex ->
                    Log.d("PLAYER", "On click listener $selectedIndex")
                    newSpeed = speedOptions[selectedIndex].toFloat()
                }.setPositiveButton("Выбрать") { _, _ ->
                    Log.d("PLAYER", "New speed is $newSpeed")
                    localLibViewModel.setPlaybackSpeed(newSpeed)
                }
                .setNegativeButton("Отмена") { _, _ -> }
                .create().show()
        }

        // Seeks only when the drag ends, so moving the thumb sends a single seek rather than one
        // per step.
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // seek В МИЛИСЕКУНДАХ
                nowPlayingViewModel.mediaMetadata.value?.let {
                    if (seekBar != null) {
                        // Percent back to milliseconds, multiplying before dividing: progress 25
                        // with duration 120000 gives 30000.
                        val seekTo = seekBar.progress * duration / 100
                        Log.d(
                            "PLAYER",
                            "seek bar change pos. Moving progress ${seekBar.progress} in ms: ${seekTo}"
                        )
                        localLibViewModel.seekToPos(seekTo)
                    }
                }
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {


            }
        })
        // Zero placeholders until the first metadata and position arrive.
        binding.duration.text = NowPlayingMetadata.timestampToMSS(activity, 0L)
        binding.position.text = NowPlayingMetadata.timestampToMSS(activity, 0L)

        // hide text labels for accessibility users
        if (accessibilityManager.isEnabled) {
            Log.d("PLAYER", "Hide text for accessibility users")
            binding.textView4.visibility = View.GONE
            binding.textView3.visibility = View.GONE
            binding.textView2.visibility = View.GONE
            binding.textView.visibility = View.GONE
            binding.playbackSpeedTxt.visibility = View.GONE
            binding.zzzRemindTime.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Rx subscriptions are disposed here by hand, with the view they update; onViewCreated
        // makes them again. The LiveData observers above are bound to viewLifecycleOwner and are
        // removed automatically.
        subscribers.forEach { it.dispose() }
        // Emptied so the next onViewCreated starts with a fresh list.
        subscribers.clear()
        // Dropping the binding releases the view hierarchy; later reads of binding would throw.
        _binding = null
    }

    /**
     * Inside with(binding), duration and albumArt name the binding's views, not this class's Long
     * field.
     */
    private fun updateUI(view: View, metadata: NowPlayingMetadata) = with(binding) {
        // An empty art URI shows the default album icon. Any other URI is loaded by Glide into the
        // view, with a broken-image icon on error.
        if (metadata.albumArtUri == Uri.EMPTY) {
            albumArt.setImageResource(R.drawable.ic_album_black_24dp)
        } else {
            Glide
                .with(view)
                .load(metadata.albumArtUri)
                .apply(RequestOptions().error(R.drawable.ic_broken_image))
                .into(albumArt)
        }
        currentFile.text = metadata.subtitle
        // The total track time text; it is left null when the fragment has no context.
        duration.text = context?.let { ctx -> NowPlayingMetadata.timestampToMSS(ctx, metadata.duration) }
    }
}
