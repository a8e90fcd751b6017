/*
 * Defines three levels whose declared order fixes their ordinals and comparisons.
 */
package com.dalletor.core.engine

enum class Razina { ZELENO, ZUTO, CRVENO }
