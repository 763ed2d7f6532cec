/*
 * Builds, fills and shows the app's dialogs from one place, each helper wrapping one dialog class.
 * Every helper creates the dialog with the caller's context, sets its texts, calls show(), and
 * only then passes the shown dialog to the DialogListener through setDialog, so the listener's
 * click callbacks receive that dialog. Most helpers show without checking the context's state. The
 * Spannable two-button variant shows only when its Activity exists and is not finishing. Several
 * helpers also give the same listener to the dialog twice, once in the constructor and once
 * through setDialogListener.
 */
package com.seltalia.gnews.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Spannable
import android.text.Spanned
import android.view.Gravity
import android.view.View
import com.seltalia.gnews.ad.express.ExpressAdLoader
import java.lang.ref.WeakReference

object DialogUtils {



    /**     弹窗确定左右
     * 2个按钮
     */
    fun showDialog(ctx: Context, title: String, content: String, leftStr:String,rightStr:String, dialogListener: DialogListener) {
        val ref = WeakReference(ctx)
        // The listener goes into the constructor here and is set again on the dialog after show(),
        // so both routes point at the same object.
        val mDialog = CustomDialogAsApple(ref.get(),dialogListener)
        mDialog.setTitle(title)
        mDialog.setContent(content)
        mDialog.setLeft(leftStr)
        mDialog.setRight(rightStr)
        mDialog.show()
        // The listener receives the dialog only after show(), so anything it does with the dialog
        // is meant for the visible instance.
        dialogListener.setDialog(mDialog)
        mDialog.setDialogListener(dialogListener)
    }

    /**     弹窗确定
     * 1个按钮
     */
    fun showDialog(ctx: Context, title: String, content: Spanned, leftStr:String, dialogListener: DialogListener) {
        val ref = WeakReference(ctx)
        val mDialog = CustomDialogAsApple(ref.get(),dialogListener)
        mDialog.setTitle(title)
        mDialog.setContent(content)
        mDialog.setLeft(leftStr)
        // This variant supplies only left text, and calls setSingleBtn where the first overload
        // calls setRight.
        mDialog.setSingleBtn()
        mDialog.show()
        dialogListener.setDialog(mDialog)
        mDialog.setDialogListener(dialogListener)
    }

    /**     弹窗确定左右
     * 2个按钮
     */
    fun showDialog(activity: Activity, content: Spannable, title: String="提示", rightStr:String?="确定",
                   rightAction:DialogListener=object:DialogListener(){
                       // By default, both buttons only dismiss the dialog. The safe call tolerates
                       // a listener that has not been given its dialog yet.
                       override fun onClick(dialog: Dialog?, view: View?) {
                           dialog?.dismiss()
                       }
                   }
                   , leftStr:String?="取消",
                   leftAction:DialogListener=object:DialogListener(){
                       override fun onClick(dialog: Dialog?, view: View?) {
                           dialog?.dismiss()
                       }
                   },
                   gravity: Int = Gravity.CENTER) {
        val ref = WeakReference(activity)
        val dialog = CustomDialogAsApple(ref.get())
        // When the Activity is finishing, the dialog is constructed but never shown, and no
        // listeners are attached to it.
        if(ref.get()!=null && !(ref.get() as Activity).isFinishing){
            dialog.apply {
                setTitle(title)
                setContent(content)
                setContentGravity(gravity)
                setLeft(leftStr)
                setRight(rightStr)
                show()
                // Click listeners are attached after show(), and each action is given this dialog
                // so its onClick can dismiss it.
                setLeftClickListener(leftAction)
                setRightClickListener(rightAction)
                leftAction.setDialog(this)
                rightAction.setDialog(this)
            }
        }
    }

    /**     弹窗新手
     */
    fun showNewcomer(ctx: Context, dialogListener: DialogListener,coins:Int,coupons:Int) {
        val ref = WeakReference(ctx)
        // The non-null assertion throws if get() returns null, and in that case nothing is shown.
        val dialog = NewcomerDialog(ref.get()!!,dialogListener,coins,coupons)
        dialog.show()
        dialogListener.setDialog(dialog)
    }

    /**     弹窗提现任务完成
     */
    fun showGetMoneyAgainDialog(ctx: Context, dialogListener: DialogListener){
        val ref = WeakReference(ctx)
        val dialog = WithdrawalTaskDialog(ref.get()!!,dialogListener)
        dialog.show()
        dialogListener.setDialog(dialog)
    }

    /**     弹窗签到奖励
     */
    fun showSignDialog(ctx: Context, dialogListener: DialogListener,signDay:Int){
        val ref = WeakReference(ctx)
        val dialog = SignDialog(ref.get()!!,dialogListener,signDay)
        dialog.show()
        dialogListener.setDialog(dialog)
    }

    /**     弹窗倒计时提示
     */
    fun showHighTint(ctx: Activity, dialogListener: DialogListener){
        val ref = WeakReference(ctx)
        val dialog = HighTintDialog(ref.get()!!,dialogListener)
        dialog.show()
        dialogListener.setDialog(dialog)
    }

    /**     弹窗转盘提现
     */
    fun showDialog(ctx: Activity, title: String, content: String, leftStr:String, dialogListener: DialogListener) {
        val ref = WeakReference(ctx)
        // A call with an Activity, three Strings and a listener resolves to this overload, not to
        // the Context overloads. Those overloads need either a Spanned content or a separate
        // right-button string.
        val mDialog = TurntableDrawcashDialog(ref.get(),dialogListener)
        mDialog.setTitle(title)
        mDialog.setContent(content)
        mDialog.setLeft(leftStr)
        mDialog.show()
        dialogListener.setDialog(mDialog)
        mDialog.setDialogListener(dialogListener)
        // After the dialog is shown, the express ad loader is released.
        ExpressAdLoader.release("")
    }

    /**     弹窗提现低
     */
    fun showMoneyLowDialog(ctx: Context,title:String?="恭喜您，提现成功！",btnStr:String?="再次提现", dialogListener: DialogListener) {
        val ref = WeakReference(ctx)
        // Nullable title and button text are passed through unchanged, and the defaults apply only
        // when the caller omits them.
        val mDialog = MoneyLowDialog(ref.get()!!,title,btnStr,dialogListener)
        mDialog.show()
        dialogListener.setDialog(mDialog)
    }

    /**     弹窗动力
     */
    fun showPowerDialog(ctx: Context, dialogListener: DialogListener) {
        val ref = WeakReference(ctx)
        val mDialog = PowerDialog(ref.get()!!,dialogListener)
        mDialog.show()
        dialogListener.setDialog(mDialog)
    }

    /**     奖励弹窗
     */
    fun showBonusDialog(ctx: Context, title:String,content: String, btnStr:String, dialogListener: DialogListener) {
        val ref = WeakReference(ctx)
        // Unlike the CustomDialogAsApple helpers, this one never calls setDialogListener; the
        // listener goes in only through the constructor and setDialog.
        val mDialog = BonusDialog(ref.get()!!,dialogListener,false)
        mDialog.setTitle(title)
        mDialog.setContent(content)
        mDialog.setBtnStr(btnStr)
        mDialog.show()
        dialogListener.setDialog(mDialog)
    }


}
