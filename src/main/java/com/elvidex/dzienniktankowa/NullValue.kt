package com.elvidex.dzienniktankowa

/**
 * Ignores its argument and always yields null.
 */
private val NullValue = { _: Any? -> null }
