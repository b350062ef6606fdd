package com.wa.utility.database

    /**
     * Fields GetAllStatus lacks get fixed empty values, and is_like fills isLike.
     */
    fun GetAllStatus.mapToStatus(): Status {
        return Status(
            id = id,
            status_name = thumbImage,
            isPermanent = false,
            lastModifyDate = "",
            downloadTime = "",
            isLike = is_like,
            status_full = fullImage,
            type = type
        )
    }
