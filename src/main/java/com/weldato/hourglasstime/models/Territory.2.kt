package com.weldato.hourglasstime.models

// Looks up a territory by id among the list itself and the direct children
// of its territories.
fun List<Territory>.findById(territoryId: Int): Territory? {
    // Top-level entries come first, so they win on a duplicate id.
    val allTerritories = this + mapNotNull { it.children }.flatten()
    return allTerritories.firstOrNull { it.id == territoryId }
}
