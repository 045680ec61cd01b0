package com.pelnevia.fgvbcx.llkdfs.oooerd

/**
 * A row of the month list: a day header (dailyBillDetail) or one of its entries (userAccountBook).
 */
class BillListItem {
    var isHeader: Boolean = false
    var dailyBillDetail: HomeBillBean.DailyBillDetail? = null
    var userAccountBook: HomeBillBean.DailyBillDetail.UserAccountBook? = null

    constructor(isHeader: Boolean, dailyBillDetail: HomeBillBean.DailyBillDetail) {
        this.isHeader = isHeader
        this.dailyBillDetail = dailyBillDetail
    }

    constructor(userAccountBook: HomeBillBean.DailyBillDetail.UserAccountBook) {
        this.userAccountBook = userAccountBook
    }
}
