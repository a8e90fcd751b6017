/*
 * Declares a module-internal immutable value holding two strings.
 */
package com.dalletor.feature.onboarding

/**
 * Equality and hashing compare both strings.
 */
internal data class Korak(val naslov: String, val opis: String)
