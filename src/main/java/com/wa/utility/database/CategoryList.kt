/*
 * Serializable category with a selection flag and its list of subcategories.
 */
package com.wa.utility.database

import java.io.Serializable

data class CategoryList(
    val id: Int,
    val category_name: String,
    var isCheck: Boolean = false,
    var Subcategory: ArrayList<SubCat>
): Serializable
