package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable(with = HGJobStatusSerializer::class)
enum class HGJobStatus {
    Pending,
    Failed,
    Success,
    /**
     * HGJobStatusSerializer passes this as defaultValue; keep it when changing statuses.
     */
    Unknown
}
