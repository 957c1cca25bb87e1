/*
 * Declares a class annotation holding one string, readable at runtime through reflection.
 */
package com.torbedor.router.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Module(val value: String)
