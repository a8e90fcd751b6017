package com.dalletor.core.engine

/** Ishod procjene: broj bodova, objašnjenja i eventualna obitelj obrasca. */
data class Nalaz(val bodovi: Int, val objasnjenja: List<String>, val obitelj: String?) {
    val razina: Razina
        get() = when {
            bodovi >= 55 -> Razina.CRVENO
            bodovi >= 25 -> Razina.ZUTO
            else -> Razina.ZELENO
        }
}
