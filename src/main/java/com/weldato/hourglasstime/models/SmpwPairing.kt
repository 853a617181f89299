package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// @Serializable 의미는 객체 <-> JSON 변환 규칙을 붙여두는 것
@Serializable
data class SmpwPairing(
    val id: Long,

    // @SerialName은 변수명 대신 root_zone_id 같은 다른 JSON 키 이름을 쓰고 싶을 때 명시
    @SerialName("root_zone_id") val rootZoneId: Long,
    @SerialName("user_id") val userId: Int,
    @SerialName("other_user_id") val otherUserId: Int,
    val rule: String
)
