package com.dalletor.feature.onboarding

private data class Korak(val naslov: String, val opis: String)
