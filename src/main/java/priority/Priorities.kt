package priority

enum class Priority { DEFAULT, VERY_LOW, HIGHEST }

object Priorities {
    /** The priority stored under its ordinal. */
    fun fromValue(value: Int): Priority =
        Priority.values().getOrNull(value) ?: throw IllegalArgumentException("Unknown Priority for value $value")
}
