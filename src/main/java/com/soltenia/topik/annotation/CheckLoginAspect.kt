/*
 * Intercepts every method annotated with CheckLogin through an AspectJ around advice. When
 * TopikAndroid.currentUser is set, the method runs as usual. Otherwise, if the receiver is an
 * Activity or Fragment, the advice opens LoginActivity instead and returns null. The annotation's
 * requestCode chooses between a plain start and a start for result.
 */
package com.soltenia.topik.annotation

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment

import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.ext.logInfo
import com.soltenia.topik.view.activity.LoginActivity

import org.aspectj.lang.ProceedingJoinPoint
import org.aspectj.lang.annotation.Around
import org.aspectj.lang.annotation.Aspect
import org.aspectj.lang.annotation.Pointcut
import org.aspectj.lang.reflect.MethodSignature

/**
 * @Desc 登录检查切片
 */
@Aspect
class CheckLoginAspect {

    @Around("methodCutPoint()")
    fun joinPoint(joinPoint: ProceedingJoinPoint): Any? {
        // The object whose method was intercepted decides where the login screen can be started
        // from.
        val any = joinPoint.`this`
        if (TopikAndroid.currentUser != null) {
            logInfo(this, "检测到已登录！")
            return joinPoint.proceed()//已经登录，直接执行方法
        }
        logInfo(this, "检测到未登录！")
        val signature = joinPoint.signature as MethodSignature
        val checkLogin = signature.method.getAnnotation(CheckLogin::class.java)
        // With the default -1 no result is expected; any other value, e.g. 100, makes
        // LoginActivity report back to onActivityResult with 100.
        var requestCode = checkLogin.requestCode
        when (any) {
            is Activity -> {
                if (requestCode == -1) {
                    any.startActivity(Intent(any, LoginActivity::class.java))
                } else {
                    any.startActivityForResult(Intent(any, LoginActivity::class.java), requestCode)
                }
                // The annotated method body does not run on this path.
                return null
            }
            is Fragment -> {
                if (requestCode == -1) {
                    any.activity!!.startActivity(Intent(any.context, LoginActivity::class.java))
                } else {
                    any.startActivityForResult(Intent(any.context, LoginActivity::class.java), requestCode)
                }
                return null
            }
            else -> return joinPoint.proceed()//无法跳转登录页，直接执行方法

        }

    }


    /**
     *
     * 标识用了CheckLogin注解的方法
     */
    @Pointcut("execution(@com.soltenia.topik.annotation.CheckLogin * *(..))")
    fun methodCutPoint() {
    }

}
