/*
 * The HTTP verbs a request builder can be set to use.
 */
package com.torbedor.app.net.api

enum class Method { GET, POST, HEAD }
