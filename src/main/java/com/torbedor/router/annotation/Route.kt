package com.torbedor.router.annotation

/** Path under which [com.torbedor.router.api.Router] finds the annotated service. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Route(val path: String)
