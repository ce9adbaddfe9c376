// Stand-in for ExoPlayer's com.google.android.exoplayer2.ext.cast.CastPlayer (extension-cast is not
// served): MusicService only declares a field of this type and never creates one.
package com.google.android.exoplayer2.ext.cast

class CastPlayer
