package com.melranor.api.serializable_items.regions

/**
 * Coarse kind of a place, from the type codes of the places service (its Place.TYPE_* values).
 */
enum class PlaceType(private vararg val codes: Int) {
    COUNTRY(1005),
    REGION(1001, 1002, 1003),
    CITY(1009, 1022),
    STREET(1020),
    HOUSE(1018, 1021),
    OTHER;

    companion object {
        /** Null without codes; OTHER when no code has a known kind. */
        fun getPlaceType(types: List<Int>?): PlaceType? {
            val code = getPlaceCode(types) ?: return null
            return values().firstOrNull { code in it.codes } ?: OTHER
        }

        /** The first code with a known kind, else the first code. */
        fun getPlaceCode(types: List<Int>?): Int? =
                types?.firstOrNull { code -> values().any { code in it.codes } } ?: types?.firstOrNull()
    }
}
