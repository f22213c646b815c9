/*
 * Measures and clears the activity's internal cache directory, and the external cache directory
 * too when external storage is mounted. Sizes come from the recursive File.size extension and are
 * turned into text by getFormatSize. Deletion uses the recursive File.clearFile extension. Both
 * extensions are class members, so they can only be used inside this class. A single lazily built
 * instance is shared through util.
 */
package com.soltenia.topik.utils

import android.app.Activity
import android.os.Environment
import java.io.File
import java.math.BigDecimal

class CaCheUtil {

    //伴生对象
    companion object {
        val util: CaCheUtil by lazy (LazyThreadSafetyMode.SYNCHRONIZED){ CaCheUtil() }
    }

    fun getCacheSize(activity: Activity):String{
        var fileDir = activity.cacheDir
        var cacheSize = fileDir.size()
        // The external cache is counted only while storage is mounted, and the !! then throws if
        // externalCacheDir is null.
        if(Environment.getExternalStorageState()== Environment.MEDIA_MOUNTED){
            var exterfileDir = activity.externalCacheDir!!
            cacheSize += exterfileDir.size()
        }
        return  getFormatSize(cacheSize)
    }
    fun clearCache(activity: Activity){
        var fileDir = activity.cacheDir
        fileDir.clearFile()
        if(Environment.getExternalStorageState()== Environment.MEDIA_MOUNTED){
            var exterfileDir = activity.externalCacheDir!!
            exterfileDir.clearFile()
        }
    }




    /**
     * format a byte count as KB or MB
     * @param size
     * *
     * @return
     */
    fun getFormatSize(size: Long): String {
        if (size <= 0) {
            return "0" + "." + "00" + " " + "KB"
        }
        // For example, 512 bytes gives f = 0.5 and "0.50KB", and 3145728 bytes gives f = 3072,
        // then 3.0 and "3.00MB".
        val f = size / 1024.0f
        if (f < 1){
            // Building from f.toString() rounds the float's short decimal text half-up, not its
            // exact binary value.
            var bd = BigDecimal(f.toString())
            val ad = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
            return ad.toPlainString() +"KB"
        }
        val f1 =  f / 1024
        var bd = BigDecimal(f1.toString())
        val ad = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
        return ad.toPlainString() +"MB"
    }

    /**
     * 获取指定文件大小
     * @return size
     */
    fun File.size():Long{
        var size=0L
        try {
            if (isFile) {
                size = size.plus(length())
            }
            // If listFiles() returns null, the loop throws and the catch returns the total summed
            // so far.
            if (isDirectory) {
                for (f in listFiles()){
                    size = size.plus(f.size())
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return size
    }

    //递归删除文件
    fun File.clearFile(){
        // Only files are deleted; directories stay in place, and nothing here catches a failing
        // listFiles().
        if (isFile){
            delete()
        }
        if (isDirectory){
            for (f in listFiles())
                f.clearFile()
        }
    }
}
