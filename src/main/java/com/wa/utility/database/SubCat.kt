/*
 * Serializable subcategory entry whose name and checked state can change while its id stays fixed.
 */
package com.wa.utility.database

import java.io.Serializable

data class SubCat(val id: Int, var subcategory_name: String, var isCheck: Boolean) : Serializable
