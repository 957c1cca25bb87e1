/*
 * Holds one tag's display name, which SectionInfo.tags() joins.
 */
package model

data class TagInfo(val name: String)
