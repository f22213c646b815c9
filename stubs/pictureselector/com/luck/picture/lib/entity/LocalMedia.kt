// Stand-in for PictureSelector's LocalMedia: only the members this app calls.
package com.luck.picture.lib.entity

class LocalMedia(var cutPath: String?, var path: String)
