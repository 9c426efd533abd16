/*
 * Function that ignores its argument and always returns null.
 */
package com.elvidex.dzienniktankowa

val NullValue = { _: Any? -> null }
