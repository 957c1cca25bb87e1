package com.torbedor.router.api

/** A service the router keeps one instance of per path. */
interface RouterService
