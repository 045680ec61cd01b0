package com.pelnevia.fgvbcx.llkdfs.oooerd

/**
 * One month of bills in the "billInfoList" store: its "yyyy-MM" date and the month's bean.
 */
class DailyBillEntry {
    var date: String = ""
    var jzHomeBillBean: HomeBillBean? = null
}
