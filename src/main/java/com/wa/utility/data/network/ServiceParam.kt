/*
 * Lists the literal key names the server reads when callers fill the FieldMap and PartMap
 * arguments of RequestInterface.
 */
package com.wa.utility.data.network

//param
const val PARAM_ENV = "env"
const val PARAM_AUTH_TYPE = "auth_type"
const val PARAM_PASSWORD = "password"
const val PARAM_EMAIL = "email"
const val PARAM_GOOGLE_ID = "google_id"
const val PARAM_DEVICE_TYPE = "device_type"
const val PARAM_DEVICE_TOKEN = "device_token"
const val PARAM_PROFILE_PIC = "avatar"
const val PARAM_TYPE = "type"
const val PARAM_NAME = "name"
const val PARAM_IMAGE = "image"
const val PARAM_PROFILE = "profile"
/**
 * This key and PARAM_SUB_CATEGORY_ID are different strings, so one cannot replace the other.
 */
const val PARAM_SUBCATEGORY_ID="subcategory_id"
const val PARAM_USER_ID="user_id"
const val PARAM_SUB_CATEGORY_ID="sub_category_id"
const val PARAM_PAGESIZE="pageSize"
const val PARAM_LIMIT="limit"
