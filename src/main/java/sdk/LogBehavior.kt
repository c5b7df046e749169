/*
 * Sdk.isLoggingEnabled reads each constant's name in the property sdk.log.<name>.
 */
package sdk

enum class LogBehavior { APP_EVENTS }
