package com.torbedor.router.api

/** A stateful service (a request builder): the router makes a new instance on every lookup. */
interface RouterApi
