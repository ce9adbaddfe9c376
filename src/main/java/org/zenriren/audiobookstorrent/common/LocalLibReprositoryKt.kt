package org.zenriren.audiobookstorrent.common
