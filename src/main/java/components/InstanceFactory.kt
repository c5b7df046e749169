/*
 * Builds an instance from the dependencies that a Container hands out.
 */
package components

interface InstanceFactory {
    fun create(container: Container): Any
}
