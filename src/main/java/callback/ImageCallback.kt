package callback

/** Caller's handle for a load of a URL, kept in [ImageUrlRegistry] while the load runs. */
interface ImageCallback
