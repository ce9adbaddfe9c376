/*
 * Setting names paired with their default values. Every default is stored as a string, including
 * numbers and 0/1 flags.
 */
package org.zenriren.audiobookstorrent.common

enum class UserSettings(val default:String) {
	cookies(""),
	zzz_time("5"),
	zzz_enable("0"),
	zzz_remind("0"),
	lastplayed(""),
	playback_speed("1.0"),
	smallseek_time("10"),
	longseek_time("1"),
	zzz_lastminute("0"),
	booksort("1"),
	listen_port("6881"),
	use_sdcard("0"),
	download_on_add("1");
}
