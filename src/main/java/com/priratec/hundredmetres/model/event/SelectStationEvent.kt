package com.priratec.hundredmetres.model.event

/**
 * Posted sticky when a TAM courier picks a station; the order lists reload for it.
 */
class SelectStationEvent {
    var stationId: String? = null
}
