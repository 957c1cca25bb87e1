package display

/** The same helper under the name some files use. */
typealias DensityUtil = util.DensityUtil
