/*
 * Top-level compile-time integer constants, inlined at every use site.
 */
package com.wa.utility.utils

const val PER_PAGE = 15
const val ADS_GAP = 4
const val BIG_ADS_GAP = 10
