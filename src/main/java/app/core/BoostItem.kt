/*
 * Data holder pairing an icon int with a name and description.
 */
package app.core

data class BoostItem(val icon: Int, val name: String, val desc: String)
