package org.zenriren.audiobookstorrent.network

/**
 * The token the maker's proxy expects in the Auth-Proxy header of every API request and of the
 * forum's login page. The real token is not known here: this fixed value is what the stub server
 * (stubs/stubserver) checks.
 */
fun authHeader(): String = "audiobookstorrent-proxy-token"
