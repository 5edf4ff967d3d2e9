/*
 * Exception type that reports authentication configuration errors as illegal state.
 */
package ru.ixnorix.pair

class AuthConfigurationException(message: String) : IllegalStateException(message)
