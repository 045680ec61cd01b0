/*
 * Shows the details of one bill and lets the user edit or delete it. initData copies the bill's
 * fields from the launching Intent into the mutable properties, and updateViews writes them to the
 * text views. updateViews also chooses an icon and a title-bar color from the bill name. The edit
 * button sends every field to AddBillActivity with request code 100. When that screen returns
 * data, onActivityResult overwrites the fields from the returned BillRecord and calls updateViews
 * again. Delete opens a confirmation dialog, and both buttons act only after a permission request.
 */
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
import app.bill.ui.DeleteBillDialog
import common.dialog.util.delete.DeleteListener
import app.permission.helper.PermissionRequester
import common.storage.KeyValueStore
import java.util.concurrent.TimeUnit
import app.location.util.Action

class BillDetailActivity : BaseActivity() {
    /**
     * These properties are the screen's shared state. initData and onActivityResult fill them,
     * updateViews displays them, and the edit action copies them into the next Intent.
     */
    var billId: Long = 0
    /**
     * dailyBillId and chooseMonth are only passed on to the edit screen, and onActivityResult
     * never changes them.
     */
    var dailyBillId: Long = 0
    var billTypeName: String = ""
    var billAmount: String = ""
    var billName: String? = null
    var billDate: String? = null
    var remarks: String? = null
    var chooseMonth: String = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 is the request code used when the edit screen is launched. resultCode is not
        // checked, so any return that carries data refreshes the screen.
        if (requestCode == 100 && data != null) {
            // The cast throws if the singleBillBean extra is missing or holds another type.
            val singleBill = data.getSerializableExtra("singleBillBean") as BillRecord
            val type = singleBill.billType
            // Only billType 1 gives the income label 收入. A null or any other value gives the
            // expense label 支出, which updateViews later compares against.
            billTypeName = if (type != null && type == 1) "收入" else "支出"
            billId = singleBill.id
            billName = singleBill.billName
            // The amount is kept as the String form of the record's value, the same form the
            // launching Intent supplies.
            billAmount = singleBill.billAmount.toString()
            billDate = singleBill.billDate
            remarks = singleBill.remarks
            updateViews()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_bill_detail

    override fun initData(savedInstanceState: Bundle?) {
        KeyValueStore.put("isFirst", true)
        KeyValueStore.put("isFirst3", true)
        MobclickAgent.onEvent(this, "billDetails")
        billId = intent.getLongExtra("billId", 0L)
        // The !! makes a missing billTypeName or billAmount extra throw here. The other string
        // extras may stay null.
        billTypeName = intent.getStringExtra("billTypeName")!!
        billName = intent.getStringExtra("billName")
        billAmount = intent.getStringExtra("billAmount")!!
        billDate = intent.getStringExtra("billDate")
        remarks = intent.getStringExtra("remarks")
        dailyBillId = intent.getLongExtra("dailyBillId", 0L)
        // If this extra is absent, chooseMonth keeps its empty default, and the empty value is
        // still forwarded on edit.
        intent.getStringExtra("chooseMonth")?.let {
            chooseMonth = it
        }
        updateViews()
    }

    /**
     * This runs on first load and again after each edit returns, so it must work from the fields
     * alone. billName must be non-null by this point, because the lookup below uses billName!!.
     */
    fun updateViews() {
        findViewById<TextView>(R.id.tv_type_name).text = billTypeName
        findViewById<TextView>(R.id.tv_bill_name).text = billName
        findViewById<TextView>(R.id.tv_amount).text = billAmount
        findViewById<TextView>(R.id.tv_time).text = billDate
        findViewById<TextView>(R.id.tv_remarks).text = remarks

        // 按账单名称选择图标和标题栏背景
        val name = billName!!
        // Both values are declared without a value. Kotlin requires every branch of the when below
        // to assign both, so a new name case must set iconRes and backgroundRes or it will not
        // compile.
        val backgroundRes: Int
        val iconRes: Int
        when (name) {
            "理财" -> {
                iconRes = R.mipmap.ic_bill_licai
                backgroundRes = R.color.bill_title_teal
            }
            "礼金" -> if (billTypeName == "支出") {
                iconRes = R.mipmap.ic_bill_lijin_expend
                backgroundRes = R.color.bill_title_yellow
            } else {
                iconRes = R.mipmap.ic_bill_lijin_income
                backgroundRes = R.color.bill_title_orange
            }
            "孩子" -> {
                iconRes = R.mipmap.ic_bill_haizi
                backgroundRes = R.color.bill_title_blue
            }
            "长辈" -> {
                iconRes = R.mipmap.ic_bill_zhangbei
                backgroundRes = R.color.bill_title_pink
            }
            "日用" -> {
                iconRes = R.mipmap.ic_bill_riyong
                backgroundRes = R.color.bill_title_green
            }
            "服饰" -> {
                iconRes = R.mipmap.ic_bill_fushi
                backgroundRes = R.color.bill_title_orange
            }
            "其他" -> if (billTypeName == "支出") {
                iconRes = R.mipmap.ic_bill_qita_expend
                backgroundRes = R.color.bill_title_green
            } else {
                iconRes = R.mipmap.ic_bill_qita_income
                backgroundRes = R.color.bill_title_pink
            }
            "餐饮" -> {
                iconRes = R.mipmap.ic_bill_canyin
                backgroundRes = R.color.bill_title_yellow
            }
            "交通" -> {
                iconRes = R.mipmap.ic_bill_jiaotong
                backgroundRes = R.color.bill_title_orange
            }
            "住房" -> {
                iconRes = R.mipmap.ic_bill_zhufang
                backgroundRes = R.color.bill_title_cyan
            }
            "学习" -> {
                iconRes = R.mipmap.ic_bill_xuexi
                backgroundRes = R.color.bill_title_cyan
            }
            "运动" -> {
                iconRes = R.mipmap.ic_bill_yundong
                backgroundRes = R.color.bill_title_blue
            }
            "快递" -> {
                iconRes = R.mipmap.ic_bill_kuaidi
                backgroundRes = R.color.bill_title_yellow
            }
            "旅行" -> {
                iconRes = R.mipmap.ic_bill_lvxing
                backgroundRes = R.color.bill_title_orange
            }
            "社交" -> {
                iconRes = R.mipmap.ic_bill_shejiao
                backgroundRes = R.color.bill_title_teal
            }
            "通讯" -> {
                iconRes = R.mipmap.ic_bill_tongxun
                backgroundRes = R.color.bill_title_teal
            }
            "兼职" -> {
                iconRes = R.mipmap.ic_bill_jianzhi
                backgroundRes = R.color.bill_title_green
            }
            "水果" -> {
                iconRes = R.mipmap.ic_bill_shuiguo
                backgroundRes = R.color.bill_title_cyan
            }
            "美容" -> {
                iconRes = R.mipmap.ic_bill_meirong
                backgroundRes = R.color.bill_title_yellow
            }
            "烟酒" -> {
                iconRes = R.mipmap.ic_bill_yanjiu
                backgroundRes = R.color.bill_title_yellow
            }
            "蔬菜" -> {
                iconRes = R.mipmap.ic_bill_shucai
                backgroundRes = R.color.bill_title_pink
            }
            "零食" -> {
                iconRes = R.mipmap.ic_bill_lingshi
                backgroundRes = R.color.bill_title_purple
            }
            "购物" -> {
                iconRes = R.mipmap.ic_bill_gouwu
                backgroundRes = R.color.bill_title_teal
            }
            "医疗" -> {
                iconRes = R.mipmap.ic_bill_yiliao
                backgroundRes = R.color.bill_title_blue
            }
            "数码" -> {
                iconRes = R.mipmap.ic_bill_shuma
                backgroundRes = R.color.bill_title_green
            }
            "亲友" -> {
                iconRes = R.mipmap.ic_bill_qinyou
                backgroundRes = R.color.bill_title_purple
            }
            "书籍" -> {
                iconRes = R.mipmap.ic_bill_shuji
                backgroundRes = R.color.bill_title_pink
            }
            "办公" -> {
                iconRes = R.mipmap.ic_bill_bangong
                backgroundRes = R.color.bill_title_teal
            }
            "娱乐" -> {
                iconRes = R.mipmap.ic_bill_yule
                backgroundRes = R.color.bill_title_green
            }
            "居家" -> {
                iconRes = R.mipmap.ic_bill_jujia
                backgroundRes = R.color.bill_title_purple
            }
            "宠物" -> {
                iconRes = R.mipmap.ic_bill_chongwu
                backgroundRes = R.color.bill_title_orange
            }
            "工资" -> {
                iconRes = R.mipmap.ic_bill_gongzi
                backgroundRes = R.color.bill_title_yellow
            }
            "捐赠" -> {
                iconRes = R.mipmap.ic_bill_juanzeng
                backgroundRes = R.color.bill_title_pink
            }
            "汽车" -> {
                iconRes = R.mipmap.ic_bill_qiche
                backgroundRes = R.color.bill_title_purple
            }
            "礼物" -> {
                iconRes = R.mipmap.ic_bill_liwu
                backgroundRes = R.color.bill_title_green
            }
            "维修" -> {
                iconRes = R.mipmap.ic_bill_weixiu
                backgroundRes = R.color.bill_title_blue
            }
            else -> {
                iconRes = R.mipmap.ic_bill_qita_expend
                backgroundRes = R.color.bill_title_blue
            }
        }
        // 显示图片
        Glide.with(this).load(iconRes).into(findViewById<ImageView>(R.id.iv_type))
        // 设置标题栏背景
        findViewById<RelativeLayout>(R.id.rl_title).setBackgroundResource(backgroundRes)
    }

    override fun initListeners() {
        PermissionRequester.show(this, findViewById<FrameLayout>(R.id.fl_billdetail_container))
        // 返回按钮
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // 编辑按钮
        val editEvent = object : Action {
            override fun perform() {
                MobclickAgent.onEvent(this@BillDetailActivity, "editBill")
                // The Intent is built and started only inside the callback passed to
                // PermissionRequester.request.
                PermissionRequester.request(this@BillDetailActivity) {
                    val intent = Intent(this@BillDetailActivity, AddBillActivity::class.java)
                    intent.putExtra("isAppend", 2)
                    intent.putExtra("billId", billId)
                    intent.putExtra("dailyBillId", dailyBillId)
                    intent.putExtra("billTypeName", billTypeName)
                    intent.putExtra("billName", billName)
                    intent.putExtra("billAmount", billAmount)
                    intent.putExtra("billDate", billDate)
                    intent.putExtra("remarks", remarks)
                    intent.putExtra("chooseMonth", chooseMonth)
                    startActivityForResult(intent, 100)
                }
            }
        }
        // 两秒内只响应第一次点击
        RxView.clicks(findViewById<TextView>(R.id.tv_editor))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { editEvent.perform() }
        // 删除按钮
        val deleteEvent = object : Action {
            override fun perform() {
                PermissionRequester.request(this@BillDetailActivity) {
                    val deleteDialog = DeleteBillDialog(this@BillDetailActivity)
                    deleteDialog.deleteListener = DeleteListener(this@BillDetailActivity)
                    deleteDialog.show()
                }
            }
        }
        // This uses the same two-second throttleFirst as the edit button. The first tap passes,
        // and later taps within two seconds of it are dropped.
        RxView.clicks(findViewById<TextView>(R.id.tv_delete))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { deleteEvent.perform() }
    }

}
