package com.pelnevia.fgvbcx.llkdfs

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.hzdj.photo.syxjzt.R
import com.jakewharton.rxbinding.view.RxView
import com.umeng.analytics.MobclickAgent
import com.pelnevia.fgvbcx.llkdfs.oooerd.BillRecord
import com.dranevex.ui.base.BaseActivity
import app.common.util.ClickUtil as ClickHelper
import app.bill.ui.DeleteBillDialog
import common.dialog.util.delete.DeleteListener
import app.permission.helper.PermissionRequester
import common.storage.KeyValueStore
import java.util.concurrent.TimeUnit

class BillDetailActivity : BaseActivity() {
    var billId: Long = 0
    var dailyBillId: Long = 0
    var billTypeName: String = ""
    var billAmount: String = ""
    var billName: String? = null
    var billDate: String? = null
    var remarks: String? = null
    var chooseMonth: String = ""

    /**
     * Only request code 100, which the edit button uses, is handled. resultCode is not checked, so
     * any non-null result data replaces the shown bill.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && data != null) {
            // The updated bill comes back as a serializable BillRecord under "singleBillBean".
            val singleBill = data.getSerializableExtra("singleBillBean") as BillRecord
            val type = singleBill.billType
            // A billType of 1 gives the income label "收入". Null or any other value gives the
            // expense label "支出". The "礼金" and "其他" branches in updateViews compare against these
            // labels.
            billTypeName = if (type != null && type == 1) "收入" else "支出"
            // dailyBillId and chooseMonth are not in the result, so they keep the values from the
            // launching intent.
            billId = singleBill.id
            billName = singleBill.billName
            billAmount = singleBill.billAmount.toString()
            billDate = singleBill.billDate
            remarks = singleBill.remarks
            updateViews()
        }
    }

    override fun getLayoutId(): Int = 2131427357

    override fun initData(savedInstanceState: Bundle?) {
        KeyValueStore.put("isFirst", true)
        KeyValueStore.put("isFirst3", true)
        MobclickAgent.onEvent(this, "billDetails")
        // A missing "billId" or "dailyBillId" extra becomes 0.
        billId = intent.getLongExtra("billId", 0L)
        // The "billTypeName" and "billAmount" extras are required. If either is missing, the !!
        // throws.
        billTypeName = intent.getStringExtra("billTypeName")!!
        billName = intent.getStringExtra("billName")
        billAmount = intent.getStringExtra("billAmount")!!
        billDate = intent.getStringExtra("billDate")
        remarks = intent.getStringExtra("remarks")
        dailyBillId = intent.getLongExtra("dailyBillId", 0L)
        // chooseMonth stays empty when the extra is absent, and is passed on unchanged to the edit
        // screen.
        intent.getStringExtra("chooseMonth")?.let {
            chooseMonth = it
        }
        updateViews()
    }

    /**
     * This runs at start and again after each edit result. billName must be non-null here because
     * the category lookup below unwraps it with !!.
     */
    fun updateViews() {
        findViewById<TextView>(R.id.tv_type_name).text = billTypeName
        findViewById<TextView>(R.id.tv_bill_name).text = billName
        findViewById<TextView>(R.id.tv_amount).text = billAmount
        findViewById<TextView>(R.id.tv_time).text = billDate
        findViewById<TextView>(R.id.tv_remarks).text = remarks

        // 按账单名称选择图标和标题栏背景
        val name = billName!!
        val backgroundRes: Int
        val iconRes: Int
        // Matching is on the exact category name. Every branch assigns both vals exactly once. For
        // "礼金" and "其他", the icon and background depend on whether the bill is an expense or
        // income. Any other name falls to the else branch.
        when (name) {
            "理财" -> {
                iconRes = 2131492979
                backgroundRes = 2131034187
            }
            "礼金" -> if (billTypeName == "支出") {
                iconRes = 2131492927
                backgroundRes = 2131034192
            } else {
                iconRes = 2131492964
                backgroundRes = 2131034163
            }
            "孩子" -> {
                iconRes = 2131492963
                backgroundRes = 2131034166
            }
            "长辈" -> {
                iconRes = 2131493054
                backgroundRes = 2131034189
            }
            "日用" -> {
                iconRes = 2131493016
                backgroundRes = 2131034175
            }
            "服饰" -> {
                iconRes = 2131492931
                backgroundRes = 2131034163
            }
            "其他" -> if (billTypeName == "支出") {
                iconRes = 2131492929
                backgroundRes = 2131034175
            } else {
                iconRes = 2131492966
                backgroundRes = 2131034189
            }
            "餐饮" -> {
                iconRes = 2131492922
                backgroundRes = 2131034192
            }
            "交通" -> {
                iconRes = 2131492973
                backgroundRes = 2131034163
            }
            "住房" -> {
                iconRes = 2131493056
                backgroundRes = 2131034190
            }
            "学习" -> {
                iconRes = 2131493043
                backgroundRes = 2131034190
            }
            "运动" -> {
                iconRes = 2131493046
                backgroundRes = 2131034166
            }
            "快递" -> {
                iconRes = 2131492977
                backgroundRes = 2131034192
            }
            "旅行" -> {
                iconRes = 2131492987
                backgroundRes = 2131034163
            }
            "社交" -> {
                iconRes = 2131493026
                backgroundRes = 2131034187
            }
            "通讯" -> {
                iconRes = 2131493036
                backgroundRes = 2131034187
            }
            "兼职" -> {
                iconRes = 2131492969
                backgroundRes = 2131034175
            }
            "水果" -> {
                iconRes = 2131493021
                backgroundRes = 2131034190
            }
            "美容" -> {
                iconRes = 2131492998
                backgroundRes = 2131034192
            }
            "烟酒" -> {
                iconRes = 2131493050
                backgroundRes = 2131034192
            }
            "蔬菜" -> {
                iconRes = 2131493018
                backgroundRes = 2131034189
            }
            "零食" -> {
                iconRes = 2131492983
                backgroundRes = 2131034184
            }
            "购物" -> {
                iconRes = 2131492933
                backgroundRes = 2131034187
            }
            "医疗" -> {
                iconRes = 2131493048
                backgroundRes = 2131034166
            }
            "数码" -> {
                iconRes = 2131493028
                backgroundRes = 2131034175
            }
            "亲友" -> {
                iconRes = 2131493013
                backgroundRes = 2131034184
            }
            "书籍" -> {
                iconRes = 2131493024
                backgroundRes = 2131034189
            }
            "办公" -> {
                iconRes = 2131492900
                backgroundRes = 2131034187
            }
            "娱乐" -> {
                iconRes = 2131493052
                backgroundRes = 2131034175
            }
            "居家" -> {
                iconRes = 2131492971
                backgroundRes = 2131034184
            }
            "宠物" -> {
                iconRes = 2131492920
                backgroundRes = 2131034163
            }
            "工资" -> {
                iconRes = 2131492935
                backgroundRes = 2131034192
            }
            "捐赠" -> {
                iconRes = 2131492974
                backgroundRes = 2131034189
            }
            "汽车" -> {
                iconRes = 2131493011
                backgroundRes = 2131034184
            }
            "礼物" -> {
                iconRes = 2131492985
                backgroundRes = 2131034175
            }
            "维修" -> {
                iconRes = 2131493041
                backgroundRes = 2131034166
            }
            else -> {
                iconRes = 2131492929
                backgroundRes = 2131034166
            }
        }
        // 显示图片
        Glide.with(this).load(iconRes).into(findViewById<ImageView>(R.id.iv_type))
        // 设置标题栏背景
        findViewById<RelativeLayout>(R.id.rl_title).setBackgroundResource(backgroundRes)
    }

    override fun initListeners() {
        // The container is bound before any PermissionRequester.request call below uses this
        // activity.
        PermissionRequester.bindContainer(this, findViewById<FrameLayout>(R.id.fl_billdetail_container))
        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // 编辑按钮
        val editEvent = object : ClickHelper.OnClickEvent {
            override fun onClick() {
                MobclickAgent.onEvent(this@BillDetailActivity, "editBill")
                // The edit screen opens only from inside the PermissionRequester callback.
                PermissionRequester.request(this@BillDetailActivity) {
                    val intent = Intent(this@BillDetailActivity, AddBillActivity::class.java)
                    // Every current field is forwarded so the edit screen starts filled in.
                    intent.putExtra("isAppend", 2)
                    intent.putExtra("billId", billId)
                    intent.putExtra("dailyBillId", dailyBillId)
                    intent.putExtra("billTypeName", billTypeName)
                    intent.putExtra("billName", billName)
                    intent.putExtra("billAmount", billAmount)
                    intent.putExtra("billDate", billDate)
                    intent.putExtra("remarks", remarks)
                    intent.putExtra("chooseMonth", chooseMonth)
                    // Request code 100 must match the check in onActivityResult, or the edited
                    // bill is never shown here.
                    startActivityForResult(intent, 100)
                }
            }
        }
        // 两秒内只响应第一次点击
        RxView.clicks(findViewById<TextView>(R.id.tv_editor))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { editEvent.onClick() }
        // 删除按钮
        val deleteEvent = object : ClickHelper.OnClickEvent {
            override fun onClick() {
                PermissionRequester.request(this@BillDetailActivity) {
                    val pvDialog = DeleteBillDialog(this@BillDetailActivity)
                    // The delete listener receives this activity, and the dialog opens only
                    // through the permission callback.
                    pvDialog.deleteListener = DeleteListener(this@BillDetailActivity)
                    pvDialog.show()
                }
            }
        }
        // This uses the same 2-second throttle as the edit button, so repeated taps open only one
        // dialog.
        RxView.clicks(findViewById<TextView>(R.id.tv_delete))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { deleteEvent.onClick() }
    }

}
