package com.wa.utility.database

    /**
     * Fields GetAllStatus lacks get fixed empty values, and is_like fills numberOfLikes.
     */
    fun GetAllStatus.mapToStatus(): Status {
        return Status(
            fileId = id,
            thumbNail = thumbImage,
            messageIds = 0,
            isPermanentSave = false,
            deleteTime = "",
            dateMills = "",
            downloadTime = "",
            numberOfLikes = is_like,
            filePath = fullImage,
            messageId = "",
            fileType = type
        )
    }
