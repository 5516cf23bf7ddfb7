/*
 * Holds one storey's name and alias with the rooms on it; every field is nullable.
 */
package com.priratec.hundredmetres.model

//楼层列表model
data class RoomListEntity(val storey:String?,val storey_alias:String?,val room:ArrayList<Room>?){

    data class Room(val id:String?,val house_id:String?,val storey:String?,val storey_alias:String?,val hostel_name:String?,val hostel_alias:String?)
}
