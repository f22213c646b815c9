// Stand-in for JVerification's JVerifyUIClickCallback: the click callback type of a custom view.
package cn.jiguang.verifysdk.api

interface JVerifyUIClickCallback
