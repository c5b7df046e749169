package components

/** Hands out the instances a component depends on; the component runtime passes it in. */
interface Container {
    fun <T> get(type: Class<T>): T
}
