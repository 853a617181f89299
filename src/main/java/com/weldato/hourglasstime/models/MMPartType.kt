/*
 * Kinds of meeting part, decoded through MMPartTypeSerializer, which is given Unknown as its
 * fallback value.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable(with = MMPartTypeSerializer::class)
enum class MMPartType {
    Treasures,
    Dfg,
    Reading,
    FmDiscussion,
    InitialCall,
    RV,
    StudentBibleStudy,
    StudentTalk,
    LocalNeeds,
    LAC,
    CBS,
    Chairman,
    Chairman2,
    Chairman3,
    AuxChairman,
    HH,
    OpenPrayer,
    ClosePrayer,
    CBSReader,
    Stream,
    /**
     * The serializer's fallback entry, so it must stay defined.
     */
    Unknown,
}
