package com.dalletor.core.data

/** Informacije o dostupnoj novoj verziji aplikacije. */
data class UpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl:      String,
    val changelog:   String
)
