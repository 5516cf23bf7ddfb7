package com.priratec.hundredmetres.model.event

/**
 * Posted sticky when a CS courier picks a school; the order lists reload for it.
 */
class SelectSchoolEvent {
    var schoolId: String? = null
}
