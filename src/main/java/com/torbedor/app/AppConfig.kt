package com.torbedor.app

/** Server base URLs, from the system property "ireader.server" read on each use. */
object AppConfig {
    private const val DEFAULT_SERVER = "https://placeholder.invalid"

    val BASE_URL: String get() = System.getProperty("ireader.server", DEFAULT_SERVER)

    val BASE_DJ_URL: String get() = BASE_URL

    const val p29Param = ""
}
