package com.dalletor.feature.main

/** Primjer prijevare za [NauciEkran]: poruka, po čemu se prepoznaje i što napraviti. */
data class Primjer(val naslov: String, val poruka: String, val objasnjenje: String, val savjet: String)
