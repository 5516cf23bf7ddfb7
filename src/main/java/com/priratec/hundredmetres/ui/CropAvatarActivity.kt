package com.priratec.hundredmetres.ui

/**
 * The crop page of the avatar (UserInfoFragment, request 69): kevin-crop's activity as it is.
 */
class CropAvatarActivity : com.kevin.crop.UCropActivity()
